/*
 * Shows a month of the user's daily average scores as an animated line chart and lets the user
 * share a link to it on social platforms. The scores arrive through the launching Intent. onCreate
 * reads the stored login credentials, fills the label and value arrays, and tracks the highest
 * score; showChart then draws the chart through produceThree. Each share choice writes a platform
 * code to preferences before starting ShareTask. ShareTask's onPreExecute reads that code back
 * into its request, so the write must come first. The task reports the share to the server, shows
 * any error, and sends the user to login on a 401 result.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;
import com.db.chart.view.animation.Animation;
import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.model.UserAvgScoreInOneMonth;
import com.allaren.pref.sPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LineFragment extends Activity{
	private String message;
	private LineChartView mChartThree;
	private TextView tv_socialityName, tv_max, tv_min;
	private ImageButton mPlayThree;
	private String [] mLabelsThree;
	private float [] mValuesThree;
	private boolean mUpdateThree;
	private LinearLayout ll_back, ll_fx;
	private UserAvgScoreInOneMonth userAvgScoreInOneMonth;
	/**
	 * Highest daily average score found in onCreate. It starts at 0, so if no score is positive it
	 * stays 0. produceThree later overwrites it with a rounded axis ceiling.
	 */
	private int max = 0;
	private boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;
	private MessageErr messageErr;
	private CommonResult commonResult;
	private sPreferences isPreferences;
	/**
	 * Share-report task currently running, or null when none is. Handlers start a new task only
	 * while this is null, and onPostExecute clears it, so repeated taps during a request send just
	 * one report.
	 */
	private ShareTask iShareTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line);
		ShareSDK.initSDK(LineFragment.this);
		isPreferences = new sPreferences(LineFragment.this);
		// Both credentials are read once here and passed to every ShareTask request; a missing key
		// gives an empty string.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		//得到上个Activity传递过来的数据
		userAvgScoreInOneMonth = (UserAvgScoreInOneMonth) this.getIntent().getSerializableExtra("userAvgScoreInOneMonth");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_fx = (LinearLayout) findViewById(R.id.ll_fx);
		ll_fx.setVisibility(View.VISIBLE);
		ll_fx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		tv_socialityName = (TextView) findViewById(R.id.tv_socialityName);
		tv_socialityName.setText(getString(R.string.tv_monthly_score));
		tv_max = (TextView) findViewById(R.id.tv_max);
		tv_max.setText(getString(R.string.tv_monthly_max_score) + userAvgScoreInOneMonth.getMaxScore());
		tv_min = (TextView) findViewById(R.id.tv_min);
		tv_min.setText(getString(R.string.tv_monthly_min_score) + userAvgScoreInOneMonth.getMinScore());
		//返回键的点击事件
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//数据个数
		int s = userAvgScoreInOneMonth.getDailyAvgScore().size();
		//折线图的X轴日期
		mLabelsThree = new String[s];
		//折线图的具体数值
		mValuesThree = new float[s];
		// Each label swaps the first two characters of the date with the next two, so a date
		// string "1203" becomes "03-12". Each date needs at least four characters, or substring
		// throws.
		for(int i=0; i<s; i++){
			String date =  userAvgScoreInOneMonth.getDailyAvgScore().get(i).getDate();
			mLabelsThree[i] = date.substring(2, 4)+"-"+date.substring(0, 2);
			mValuesThree[i] = userAvgScoreInOneMonth.getDailyAvgScore().get(i).getAvgScore();
			// The score is compared and stored as an int in max, while the chart array keeps it as
			// a float.
			if(max < userAvgScoreInOneMonth.getDailyAvgScore().get(i).getAvgScore()){
				max = userAvgScoreInOneMonth.getDailyAvgScore().get(i).getAvgScore();
			}
		}
		mUpdateThree = true;
		mChartThree = (LineChartView) findViewById(R.id.linechart3);
		mPlayThree = (ImageButton) findViewById(R.id.play3);
		// Tag 2 is the only case that showChart, updateChart and dismissChart handle, and it
		// routes to the "Three" chart methods.
		showChart(2, mChartThree, mPlayThree);
	}

	//分享
	private void showShare() {
		LayoutInflater mflater = LayoutInflater.from(this);
		View mView = mflater.inflate(R.layout.share_dialog, null);
		LinearLayout ll_wechat = (LinearLayout) mView.findViewById(R.id.ll_wechat);
		LinearLayout ll_qq = (LinearLayout) mView.findViewById(R.id.ll_qq);
		LinearLayout ll_moment = (LinearLayout) mView.findViewById(R.id.ll_moment);
		LinearLayout ll_sina = (LinearLayout) mView.findViewById(R.id.ll_sina);
		LinearLayout ll_qzone = (LinearLayout) mView.findViewById(R.id.ll_qzone);
		LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
		final Dialog mDialog = new Dialog(LineFragment.this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		// yyyyMM gives six digits: the year followed by the zero-padded month. All handlers share
		// this one params map, so every platform shares the same month_score URL built from user,
		// month and language.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		String str = format.format(new Date());
		final Map < String, Object > params = new HashMap<String, Object>();
		params.put("userId", isPreferences.getSp().getString("m_userId", ""));
		params.put("month", str);
		params.put("language", isPreferences.getSp().getInt("i_language", 1));
		// 新浪
		ll_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Weibo and WeChat paths check that the app is installed; QQ and QZone
				// share without checking.
				boolean issina = comFunction.isAppInstalled(LineFragment.this, "com.sina.weibo");
				if (issina) {
					Platform.ShareParams sp = new SinaWeibo.ShareParams();
					sp.setText(comFunction.shareUrl(params, "month_score"));
					Platform sina = ShareSDK.getPlatform(LineFragment.this,SinaWeibo.NAME);
					// The platform code must be stored before execute, because
					// ShareTask.onPreExecute reads "i_platform" from preferences. Codes used here
					// are 3 for Weibo, 2 for WeChat and Moments, and 1 for QQ and QZone.
					isPreferences.updateSp("i_platform", 3);
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}
					// The server report is started before the share call and does not wait for the
					// share to succeed.
					sina.share(sp);
				} else {
					comFunction.toastMsg(getString(R.string.tv_not_installed),LineFragment.this);
				}
				// The dialog closes whether or not the app was installed.
				mDialog.dismiss();
			}
		});
		// 朋友圈
		ll_moment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isWechat = comFunction.isAppInstalled(LineFragment.this,"com.tencent.mm");
				if (isWechat) {
					Platform.ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");  
					sp.setUrl(comFunction.shareUrl(params, "month_score"));
					Platform moments = ShareSDK.getPlatform(LineFragment.this,WechatMoments.NAME);
					isPreferences.updateSp("i_platform", 2);
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}
					moments.share(sp);
				} else {
					comFunction.toastMsg(getString(R.string.tv_not_installed),LineFragment.this);
				}
				mDialog.dismiss();
			}
		});
		// 微信
		ll_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isWechat = comFunction.isAppInstalled(LineFragment.this,"com.tencent.mm");
				if (isWechat) {
					Platform.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(getString(R.string.tv_detail));
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png"); 
					sp.setText(getString(R.string.tv_detail));
					sp.setUrl(comFunction.shareUrl(params, "month_score"));
					Platform wechat = ShareSDK.getPlatform(LineFragment.this,Wechat.NAME);
					isPreferences.updateSp("i_platform", 2);
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}
					wechat.share(sp);
					// Unlike the other handlers, WeChat dismisses only on success, so the dialog
					// stays open after the not-installed toast.
					mDialog.dismiss();
				} else {
					comFunction.toastMsg(getString(R.string.tv_not_installed),LineFragment.this);
				}
			}
		});
		// QQ
		ll_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform.ShareParams sp = new QQ.ShareParams();
				sp.setText(getString(R.string.tv_detail));
				sp.setTitleUrl(comFunction.shareUrl(params, "month_score"));
				sp.setTitle(getString(R.string.tv_detail));
				Platform qq = ShareSDK.getPlatform(LineFragment.this,QQ.NAME);
				isPreferences.updateSp("i_platform", 1);
				if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
				}
				qq.share(sp);
				mDialog.dismiss();
			}
		});
		// qqzone
		ll_qzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				Platform.ShareParams sp = new QZone.ShareParams();
				sp.setText(getString(R.string.tv_detail));
				sp.setTitle(getString(R.string.tv_detail));
				sp.setTitleUrl(comFunction.shareUrl(params, "month_score"));
				isPreferences.updateSp("i_platform", 1);
				if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
				}
				qzone.share(sp);
				mDialog.dismiss();
			}
		});
		// cancel
		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	//显示折线图及动画效果
	private void showChart(int tag, LineChartView chart, final ImageButton btn) {
		// The play button is disabled and shrunk while the chart animates. The action passed on as
		// the animation's end action brings it back 500 ms after the chart finishes.
		dismissPlay(btn);
		Runnable action = new Runnable() {
			@Override
			public void run() {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showPlay(btn);
					}

				}, 500);
			}
		};
		switch (tag) {
		case 2:
			produceThree(chart, action);
			break;
		}
	}

	//更新折线图
	private void updateChart(int tag, LineChartView chart, ImageButton btn) {
		dismissPlay(btn);
		switch (tag) {
		case 2:
			updateThree(chart);
			break;
		}
	}

	//折线图的消失及动画效果
	private void dismissChart(final int tag, final LineChartView chart, final ImageButton btn) {
		dismissPlay(btn);
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// After the dismiss animation ends and 500 ms pass, the button is restored and the
				// chart is rebuilt through showChart.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showPlay(btn);
						showChart(tag, chart, btn);
					}

				}, 500);
			}
		};
		switch (tag) {
		case 2:
			dismissThree(chart, action);
			break;
		}
	}

	//显示动画按钮
	private void showPlay(ImageButton btn) {
		btn.setEnabled(true);
		// From API 14 the button animates alpha and scale back to 1; older versions just switch
		// visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			btn.animate().alpha(1).scaleX(1).scaleY(1);
		} else {
			btn.setVisibility(View.VISIBLE);
		}
	}

	//消失动画按钮
	private void dismissPlay(ImageButton btn) {
		btn.setEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Alpha 0 with scale 0 hides the button on API 14 and above, while setEnabled(false)
			// blocks taps during the animation.
			btn.animate().alpha(0).scaleX(0).scaleY(0);
		} else {
			btn.setVisibility(View.INVISIBLE);
		}
	}

	//生成折线图并显示动画效果
	public void produceThree(LineChartView chart, Runnable action) {
		//展示用户触屏的具体数字
		Tooltip tip = new Tooltip(LineFragment.this, R.layout.linechart_three_tooltip, R.id.value);
		//显示动画
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The tooltip's enter and exit animations are set only where property animation is
			// available; older versions show the tooltip without them.
			tip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
					PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
			tip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
					PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
		}
		//设置自己的Tool Tip 到折线图上
		chart.setTooltips(tip);
		// mLabelsThree and mValuesThree are index-aligned, since both are filled in the same
		// onCreate loop.
		LineSet dataset = new LineSet(mLabelsThree, mValuesThree);
		//设置线的颜色，具体数字的颜色等信息
		dataset.setColor(Color.parseColor("#FF58C674"))
			.setDotsStrokeThickness(Tools.fromDpToPx(2))
			.setDotsStrokeColor(Color.parseColor("#FF58C674"))
			.setDotsColor(Color.parseColor("#eef1f6"));
		chart.addData(dataset);
		//设置日期与线之间的网格
		Paint gridPaint = new Paint();
		gridPaint.setColor(Color.parseColor("#308E9196"));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setAntiAlias(true);
		gridPaint.setStrokeWidth(Tools.fromDpToPx(1f));
		// The peak score is rounded up to a fixed ceiling with a step giving five bands. For
		// example, max 73 becomes 80 with step 16, so gridlines fall at 0, 16, 32, 48, 64 and 80.
		// Above 200, max is kept as is and step stays 10. Rerunning this on an already-rounded max
		// lands in the same bracket.
		int step = 10;
		if(max <= 50){
			max = 50;
			step = 10;
		}else if(max <= 80){
			max = 80;
			step = 16;
		}else if(max <= 100){
			max = 100;
			step = 20;
		}else if(max <= 200){
			max = 200;
			step = 40;
		}
		//设置折线图的边距及网格分类，边距具体数值
		chart.setBorderSpacing(1)
			.setAxisBorderValues(0, max, step)
			.setXLabels(AxisController.LabelPosition.OUTSIDE)
			.setYLabels(AxisController.LabelPosition.OUTSIDE)
			.setLabelsColor(Color.parseColor("#FF8E9196"))
			.setXAxis(false)
			.setYAxis(false)
			.setBorderSpacing(Tools.fromDpToPx(5))
			.setGrid(ChartView.GridType.VERTICAL, gridPaint);
		//设置折线图动画显示方式
		Animation anim = new Animation().setEndAction(action);
		chart.show(anim);
	}

	//更新折线图
	public void updateThree(LineChartView chart) {
		chart.dismissAllTooltips();
		chart.updateValues(0, mValuesThree);
		chart.updateValues(1, mValuesThree);
		chart.updateValues(2, mValuesThree);
		chart.notifyDataUpdate();
	}

	//折线图销毁动画
	public static void dismissThree(LineChartView chart, Runnable action) {
		chart.dismissAllTooltips();
		chart.dismiss(new Animation().setEndAction(action));
	}
	
	/**
	 * Reports a completed share to the server in the background. errorString stays null on success
	 * and otherwise holds the text to show.
	 */
	private class ShareTask extends AsyncTask<String, Void, String> {

		String errorString = null;
		Gson gson = new Gson();
		JSONObject js_input;

		@Override
		protected void onPreExecute() {
			// Built on the UI thread from preferences, so it picks up the i_platform code the
			// click handler just wrote. responseCode is always sent as 200.
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("platform", isPreferences.getSp().getInt("i_platform", 0));
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "===============");
			// As the checks below use it, element 0 holds the status string and element 1 holds
			// the response body or error text.
			String[] requery = comFunction.getDataFromServer_P(LineFragment.this, "/sociality/shareAccumulatePoints", js_input, isCheckHeader, userLoginId, accessToken);
			// On a 200 transport status, the body's own code decides the outcome. Code 401 becomes
			// the "401" marker; any other non-200 code uses the server message, or a fixed
			// fallback text when the message is null.
			if (requery[0] != null && "200".equals(requery[0])) {
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200) {
					if (commonResult.getCode() == 401) {
						errorString = "401";
					} else {
						message = commonResult.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			// The result value is unused; the outcome is passed to onPostExecute through
			// errorString.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so a later share can start a new report even if showing the error
			// throws.
			iShareTask = null;
			try {
				if (errorString != null) {
					// The "401" marker closes this screen and opens LoginActivity. A server
					// message that is literally "401" takes the same path.
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login), LineFragment.this);
						LineFragment.this.finish();
						startActivity(new Intent(LineFragment.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, LineFragment.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}

		}

	}
}
