/*
 * Draws a line chart of one month of daily energy figures handed in through the intent, and lets
 * the user share a monthly link to social platforms. onCreate turns the daily entries into labels,
 * values and a peak, then showChart hands them to produceThree, which rounds the peak up to a
 * y-axis ceiling and animates the chart in. Each share button first stores a platform number in
 * preferences, then starts ShareTask, which reads that number and reports the share to the server.
 * ShareTask passes any failure back through its errorString field, and a 401 sends the user to
 * LoginActivity.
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
import com.allaren.model.UserConsumeEnergyInOneMonth;
import com.allaren.pref.sPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CalActivity extends Activity {
	/**
	 * Chart, its play button and the parallel label/value arrays filled in onCreate; index i of
	 * both arrays describes the same day.
	 */
	private LineChartView mChartThree;
	private ImageButton mPlayThree;
	private String[] mLabelsThree;
	private float[] mValuesThree;
	private TextView tv_max, tv_min;

	private boolean mUpdateThree;

	/**
	 * Running peak of the daily values; produceThree later overwrites it with the rounded axis
	 * ceiling, so it holds raw data only until the chart is built.
	 */
	private int max = 0;
	private int min = 0;

	private CommonResult commonResult;
	private MessageErr messageErr;
	private String message;
	private UserConsumeEnergyInOneMonth userConsumeEnergyInOneMonth;

	private TextView tv_socialityName;
	private LinearLayout ll_back, ll_fx;

	private ShareTask iShareTask;

	/**
	 * Passed unchanged, with the stored login id and token, to every server request made by
	 * ShareTask.
	 */
	private boolean isCheckHeader = true;
	private sPreferences isPreferences;
	private String userLoginId = null;
	private String accessToken = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line);
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		// The extra must be present: the calls below dereference it without a null check.
		userConsumeEnergyInOneMonth = (UserConsumeEnergyInOneMonth) getIntent().getSerializableExtra("userConsumeEnergyInOneMonth");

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
		tv_socialityName.setText(getString(R.string.tv_monthly_cal));

		tv_max = (TextView) findViewById(R.id.tv_max);
		tv_max.setText(getString(R.string.tv_monthly_max_cal) + userConsumeEnergyInOneMonth.getMaxConsumeEnergy());

		tv_min = (TextView) findViewById(R.id.tv_min);
		// This view shows the month's total, not a minimum.
		tv_min.setText(getString(R.string.tv_monthly_total_cal) + userConsumeEnergyInOneMonth.getTotalConsumeEnergy());

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The date string must have at least four characters or substring throws.
		int size = userConsumeEnergyInOneMonth.getDailyConsumeEnergy().size();
		mLabelsThree = new String[size];
		mValuesThree = new float[size];

		for (int i = 0; i < size; i++) {
			String date = userConsumeEnergyInOneMonth.getDailyConsumeEnergy().get(i).getDate();

			// Swaps the first two character pairs, e.g. "0315" becomes "15-03".
			mLabelsThree[i] = date.substring(2, 4) + "-" + date.substring(0, 2);
			mValuesThree[i] = userConsumeEnergyInOneMonth.getDailyConsumeEnergy().get(i).getConsumeEnergy();

			if (max < userConsumeEnergyInOneMonth.getDailyConsumeEnergy().get(i).getConsumeEnergy()) {
				max = userConsumeEnergyInOneMonth.getDailyConsumeEnergy().get(i).getConsumeEnergy();
			}

			if (min > userConsumeEnergyInOneMonth.getDailyConsumeEnergy().get(i).getConsumeEnergy()) {
				min = userConsumeEnergyInOneMonth.getDailyConsumeEnergy().get(i).getConsumeEnergy();
			}
		}

		mUpdateThree = true;
		mChartThree = (LineChartView) findViewById(R.id.linechart3);
		mPlayThree = (ImageButton) findViewById(R.id.play3);

		showChart(2, mChartThree, mPlayThree);
	}

	/**
	 * Disables the play button for the length of the show animation; the end action waits a
	 * further 500 ms before re-enabling it, so the button cannot restart a chart that is still
	 * drawing. Only tag 2 has a chart, and other tags only hide the button.
	 */
	private void showChart(final int tag, final LineChartView chart, final ImageButton btn) {
		dismissPlay(btn);

		// Show the play button again once the chart has been shown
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
		default:
			break;
		}
	}

	/**
	 * Builds and shows the share dialog. The share link for every platform comes from the same
	 * params map: user id, the current month as yyyyMM and the stored language, which falls back
	 * to 1.
	 */
	private void showShare() {
		LayoutInflater mflater = LayoutInflater.from(this);
		View mView = mflater.inflate(R.layout.share_dialog, null);

		LinearLayout ll_wechat = (LinearLayout) mView.findViewById(R.id.ll_wechat);
		LinearLayout ll_qq = (LinearLayout) mView.findViewById(R.id.ll_qq);
		LinearLayout ll_moment = (LinearLayout) mView.findViewById(R.id.ll_moment);
		LinearLayout ll_sina = (LinearLayout) mView.findViewById(R.id.ll_sina);
		LinearLayout ll_qzone = (LinearLayout) mView.findViewById(R.id.ll_qzone);
		LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

		final Dialog mDialog = new Dialog(this, R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		final String month = format.format(new Date());

		final Map<String, Object> params = new HashMap<String, Object>();


		params.put("userId", isPreferences.getSp().getString("m_userId", ""));
		params.put("month", month);
		params.put("language", isPreferences.getSp().getInt("i_language", 1));

		// 新浪微博分享的监听
		ll_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo and both WeChat targets check that the app is installed first; QQ and
				// QZone share without that check.
				if (comFunction.isAppInstalled(CalActivity.this, "com.sina.weibo")) {
					Platform.ShareParams sp = new SinaWeibo.ShareParams();
					sp.setText(comFunction.shareUrl(params, "month_cal"));
					Platform sina = ShareSDK.getPlatform(CalActivity.this, SinaWeibo.NAME);
					// Must come before execute: onPreExecute runs synchronously inside execute and
					// reads i_platform from preferences, so the platform number has to be stored
					// already.
					isPreferences.updateSp("i_platform", 3);

					// A non-null task means a report is still running, so a second tap starts no
					// new request; onPostExecute clears the field.
					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}

					sina.share(sp);
				} else {
					comFunction.toastMsg(getString(R.string.tv_not_installed), CalActivity.this);
				}

				mDialog.dismiss();
			}
		});

		// 微信朋友圈的监听
		ll_moment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comFunction.isAppInstalled(CalActivity.this, "com.tencent.mm")) {
					Platform.ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
					sp.setUrl(comFunction.shareUrl(params, "month_cal"));
					Platform moments = ShareSDK.getPlatform(CalActivity.this, WechatMoments.NAME);
					isPreferences.updateSp("i_platform", 2);

					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}

					moments.share(sp);
				} else {
					comFunction.toastMsg(getString(R.string.tv_not_installed), CalActivity.this);
				}

				mDialog.dismiss();
			}
		});

		// 微信好友的监听
		ll_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comFunction.isAppInstalled(CalActivity.this, "com.tencent.mm")) {
					Platform.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(CalActivity.this.getString(R.string.tv_detail)); // 标题
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
					// 文本
					sp.setText(CalActivity.this.getString(R.string.tv_detail));

					sp.setUrl(comFunction.shareUrl(params, "month_cal"));

					Platform wechat = ShareSDK.getPlatform(CalActivity.this, Wechat.NAME);
					isPreferences.updateSp("i_platform", 2);

					if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
					}

					wechat.share(sp);
					// Here the dialog closes only on success; when WeChat is missing the toast
					// shows and the dialog stays open, unlike the Weibo and Moments buttons.
					mDialog.dismiss();
				} else {
					comFunction.toastMsg(getString(R.string.tv_not_installed), CalActivity.this);
				}
			}
		});

		// QQ好友的监听
		ll_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform.ShareParams sp = new QQ.ShareParams();
				sp.setText(CalActivity.this.getString(R.string.tv_detail));
				sp.setTitleUrl(comFunction.shareUrl(params, "month_cal"));
				sp.setTitle(CalActivity.this.getString(R.string.tv_detail));
				Platform qq = ShareSDK.getPlatform(CalActivity.this, QQ.NAME);
				isPreferences.updateSp("i_platform", 1);

				if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
				}

				qq.share(sp);
				mDialog.dismiss();
			}
		});

		// QQ空间的监听
		ll_qzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetched without a context, unlike the other platforms.
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				Platform.ShareParams sp = new QZone.ShareParams();
				sp.setText(CalActivity.this.getString(R.string.tv_detail));
				sp.setTitle(CalActivity.this.getString(R.string.tv_detail));
				sp.setTitleUrl(comFunction.shareUrl(params, "month_cal"));
				isPreferences.updateSp("i_platform", 1);

				if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
				}

				qzone.share(sp);
				mDialog.dismiss();
			}
		});

		// 取消按钮的监听
		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Like showChart, hides the play button, but it does not restore it, since no end action is
	 * passed for an update.
	 */
	private void updateChart(final int tag, final LineChartView chart, final ImageButton btn) {
		dismissPlay(btn);

		switch (tag) {
		case 2:
			updateThree(chart);
			break;
		default:
			break;
		}
	}

	/**
	 * Animates the chart out; 500 ms after the exit animation ends, the play button comes back and
	 * showChart draws the chart again from the start.
	 */
	private void dismissChart(final int tag, final LineChartView chart, final ImageButton btn) {
		dismissPlay(btn);

		// Start action on dismiss chart
		Runnable action = new Runnable() {
			@Override
			public void run() {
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
		default:
			break;
		}
	}

	/**
	 * From API 14 the button fades and scales back to full size; older versions only toggle
	 * visibility. Both paths re-enable clicks first.
	 */
	private void showPlay(ImageButton btn) {
		btn.setEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			btn.animate().alpha(1).scaleX(1).scaleY(1);
		} else {
			btn.setVisibility(View.VISIBLE);
		}
	}

	private void dismissPlay(ImageButton btn) {
		btn.setEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			btn.animate().alpha(0).scaleX(0).scaleY(0);
		} else {
			btn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Update Line chart data.
	 * 
	 */
	public void updateThree(LineChartView chart) {
		chart.dismissAllTooltips();
		chart.updateValues(0, mValuesThree);
		chart.updateValues(1, mValuesThree);
		chart.updateValues(2, mValuesThree);
		chart.notifyDataUpdate();
	}

	/**
	 * Attaches an animated tooltip, adds the day values as one line set, sets the axis range and
	 * grid, then starts the show animation that runs the given end action.
	 */
	public void produceThree(LineChartView chart, Runnable action) {
		Tooltip tip = new Tooltip(this, R.layout.linechart_three_tooltip, R.id.value);

		// Tooltip enter and exit animations use property animators that need API 14; older devices
		// get the tooltip without them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			tip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1), PropertyValuesHolder.ofFloat(View.SCALE_X, 1), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));

			tip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0), PropertyValuesHolder.ofFloat(View.SCALE_X, 0), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0));
		}

		chart.setTooltips(tip);

		LineSet dataset = new LineSet(mLabelsThree, mValuesThree);
		dataset.setColor(Color.parseColor("#FF58C674"))
				.setDotsStrokeThickness(Tools.fromDpToPx(2))
				.setDotsStrokeColor(Color.parseColor("#FF58C674"))
				.setDotsColor(
						Color.parseColor("#eef1f6"));

		chart.addData(dataset);

		// Chart
		Paint gridPaint = new Paint();
		gridPaint.setColor(Color.parseColor("#308E9196"));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setAntiAlias(true);
		gridPaint.setStrokeWidth(Tools.fromDpToPx(1));

		// Fallback step of 10, used only if the ceiling below were 0.
		int step = 10;

		// Rounds the peak up to the next fixed ceiling so the y-axis ends on a round value; a peak
		// of 0 gives 50, and 1234 gives 1500.
		if (max <= 50) {
			max = 50;
		} else if (max <= 100) {
			max = 100;
		} else if (max <= 500) {
			max = 500;
		} else if (max <= 1000) {
			max = 1000;
		} else if (max <= 1500) {
			max = 1500;
		} else if (max <= 2000) {
			max = 2000;
		} else if (max <= 3000) {
			max = 3000;
		} else if (max <= 4000) {
			max = 4000;
		} else if (max <= 5000) {
			max = 5000;
		} else if (max <= 7000) {
			max = 7000;
		} else if (max <= 10000) {
			max = 10000;
		} else if (max <= 13000) {
			max = 13000;
		} else if (max <= 16000) {
			max = 16000;
		} else if (max <= 20000) {
			max = 20000;
		} else if (max <= 24000) {
			max = 24000;
		} else if (max <= 30000) {
			max = 30000;
		} else if (max <= 35000) {
			max = 35000;
		} else if (max <= 40000) {
			max = 40000;
		} else if (max <= 45000) {
			max = 45000;
		} else if (max <= 50000) {
			max = 50000;
		} else if (max <= 55000) {
			max = 55000;
		} else if (max <= 60000) {
			max = 60000;
		} else if (max <= 70000) {
			max = 70000;
		} else if (max <= 75000) {
			max = 75000;
		} else if (max <= 80000) {
			max = 80000;
		} else if (max <= 85000) {
			max = 85000;
		} else if (max <= 90000) {
			max = 90000;
		} else if (max <= 100000) {
			max = 100000;
		} else {
			// Above 100000 the peak is only rounded up to a multiple of five, e.g. 123456 becomes
			// 123460.
			max = ((max + 4) / 5) * 5;
		}

		// Every branch above leaves max at 50 or more, so the axis always gets five equal steps: a
		// ceiling of 1500 gives a step of 300 and grid lines at 0, 300, …, 1500.
		if (max != 0) {
			step = max / 5;
		}

		chart.setBorderSpacing(1)
				.setAxisBorderValues(0, max, step)
				.setXLabels(AxisController.LabelPosition.OUTSIDE)
				.setYLabels(AxisController.LabelPosition.OUTSIDE)
				.setLabelsColor(Color.parseColor("#FF8E9196"))
				.setXAxis(false)
				.setYAxis(false)
				.setBorderSpacing(Tools.fromDpToPx(5))
				.setGrid(ChartView.GridType.VERTICAL, gridPaint);

		Animation anim = new Animation().setEndAction(action);

		chart.show(anim);
	}

	/**
	 * Closes tooltips first so none stays on screen after the lines are gone; the action runs when
	 * the dismiss animation ends.
	 */
	public static void dismissThree(LineChartView chart, Runnable action) {
		chart.dismissAllTooltips();
		chart.dismiss(new Animation().setEndAction(action));
	}

	/**
	 * Reports one share to the server. It is started only from the share buttons, one at a time
	 * through iShareTask. The result travels in errorString rather than in the return value.
	 */
	private class ShareTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Gson gson = new Gson();
		JSONObject js_input;

		@Override
		protected void onPreExecute() {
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
			// Element 0 carries the status ("200", "500" or "net_error") and element 1 the
			// response body or error text.
			String[] requery = comFunction.getDataFromServer_P(CalActivity.this, "/sociality/shareAccumulatePoints", js_input, isCheckHeader, userLoginId, accessToken);

			// An HTTP 200 can still carry an application failure in the body's code field; only
			// code 200 counts as success and leaves errorString null.
			if (requery[0] != null && "200".equals(requery[0])) {
				commonResult = gson.fromJson(requery[1], CommonResult.class);

				if (commonResult.getCode() != 200) {
					if (commonResult.getCode() == 401) {
						// The marker "401" is turned into a re-login in onPostExecute.
						errorString = "401";
					} else {
						message = commonResult.getMessage();

						if (message == null) {
							// Used when the server sends a failure code without a message.
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so the next share tap can start a new report, whatever the outcome.
			iShareTask = null;

			try {
				if (errorString != null) {
					if (errorString.equals("401")) {
						comFunction.toastMsg(getString(R.string.tv_also_login), CalActivity.this);
						// Closes this screen before opening login, so going back does not return
						// to the chart without a valid session.
						finish();
						startActivity(new Intent(CalActivity.this, LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, CalActivity.this);
						// Reset once shown.
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
