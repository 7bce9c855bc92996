/*
 * Shows a line chart of per-item scores handed in by the launching intent, lets the user share a
 * score link to several social platforms, and on back navigation refreshes the user profile and
 * monthly stats before opening SandbagActivity. onCreate turns each score string into a number and
 * fills the label and value arrays, and produceThree draws them; the play button stays hidden
 * while the chart animates and comes back 500 ms after the animation ends. The back key and the
 * back layout both start QueryTask, whose success chains into StatTask, which saves month stats to
 * preferences and starts SandbagActivity with the fetched MainUser. Each share option writes a
 * platform number to preferences that ShareTask then reports to the server. The three task fields
 * are cleared in onPostExecute, and the null checks keep a second instance of a task from starting
 * while one is pending.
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
import android.view.KeyEvent;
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
import com.allaren.model.MainStat;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ScoreActivity  extends Activity {

	/**
	 * Holds exactly one data set, built in produceThree from mLabelsThree and mValuesThree.
	 */
	private LineChartView mChartThree;
    /**
     * Parallel to mValuesThree; both arrays have the length of listScore, and index i pairs a name
     * with its numeric score.
     */
    private String[] mLabelsThree;
    private float[] mValuesThree;
	/**
	 * Enabled and shown only after a chart animation finishes, through showPlay; dismissPlay hides
	 * it again.
	 */
	private ImageButton mPlayThree;
	
	/**
	 * Written by QueryTask on its background thread, then read on the UI thread by
	 * StatTask.onPostExecute, which passes it to SandbagActivity.
	 */
	private MainUser mainUser;
    private QueryTask iQueryTask;
    private ShareTask iShareTask;
    private StatTask iStatTask;
    /**
     * Filled by StatTask from the monthly report response; its averages, rank and energy are
     * copied into preferences.
     */
    private MainStat mainStat;
    private CommonResult commonResult;
    
    private MessageErr messageErr;
    
	/**
	 * Both lists are replaced in onCreate by intent extras, so these initial empty lists are only
	 * placeholders until then.
	 */
	private List<String> listScore = new ArrayList<String>();
	private List<String> listName = new ArrayList<String>();
	private TextView tv_socialityName; //标题名称
	private TextView tv_max,tv_min;
	private boolean mUpdateThree;
	
	private LinearLayout ll_back;
	private LinearLayout ll_fx;
	
	/**
	 * Passed unchanged to every server call made by the three tasks.
	 */
	private boolean isCheckHeader = true;
	/**
	 * Read in onCreate and sent with every request; StatTask re-reads both from preferences and
	 * writes them back after a successful stat query.
	 */
	private String userLoginId = null;
	private String accessToken = null;
	
	private sPreferences isPreferences;
	/**
	 * Shared by all three tasks; holds the last server message from a failed business code, or
	 * null.
	 */
	private String message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.line);
		 comFunction.notification(this, R.color.zhu_zi);
		 
		 isPreferences = new sPreferences(ScoreActivity.this);
        
		 // Missing keys give empty strings, which are still sent as credentials.
		 userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
	     accessToken = isPreferences.getSp().getString("m_accessToken", "");
		 
		 // Both extras must be present and listName must have at least as many entries as
		 // listScore, because the loop below indexes listName by position in listScore.
		 listName = getIntent().getStringArrayListExtra("m_listName");
   		 listScore = getIntent().getStringArrayListExtra("m_listScore");
			 
		 ll_back = (LinearLayout) findViewById(R.id.ll_back);
	     ll_fx = (LinearLayout) findViewById(R.id.ll_fx);
	     // The share area is hidden by default in the layout, so it is made visible here; tapping
	     // it opens the share dialog.
	     ll_fx.setVisibility(View.VISIBLE);
	     ll_fx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShare();	
				}
			});
	     tv_socialityName = (TextView) findViewById(R.id.tv_socialityName);
	     tv_socialityName.setText(getString(R.string.tv_baobiao_cal));
	     
	     tv_max = (TextView) findViewById(R.id.tv_max);
	     tv_max.setVisibility(View.GONE);
	     tv_min = (TextView) findViewById(R.id.tv_min);
	     tv_min.setVisibility(View.GONE);
	     
	     // Behaves like the back key: the first tap starts QueryTask instead of closing the
	     // activity, and further taps are ignored until that task finishes.
	     ll_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iQueryTask == null) {
   	      		    	iQueryTask = new QueryTask();
   	      		    	iQueryTask.execute();
   	                }
				}
			});
		 
	        int size=listScore.size();
	     	mLabelsThree=new String[size];
	     	mValuesThree=new float[size];
	     	
	     	 // Each score has every non-digit character removed before parsing, for example "85
	     	 // pts" becomes "85" and then 85.0f; a score with no digits at all leaves an empty
	     	 // string and Integer.valueOf throws NumberFormatException.
	     	 for(int i=0;i<size;i++)
		         {
		    	     String score=listScore.get(i);
		    	     String regEx="[^0-9]"; //非数字字符
		             Pattern p = Pattern.compile(regEx);
		             Matcher m = p.matcher(score);
		             mLabelsThree[i]=listName.get(i);
		             mValuesThree[i]=Integer.valueOf(m.replaceAll("").trim());
		         }
    	        mUpdateThree = true;
    	        mChartThree = (LineChartView) findViewById(R.id.linechart3);
    	        mPlayThree = (ImageButton) findViewById(R.id.play3);
    	        // Tag 2 is the only value handled by showChart, and it draws this chart with the
    	        // play button hidden until the animation ends.
    	        showChart(2, mChartThree, mPlayThree);
	}
	
	/**
	 * Hides the button now and builds the end action that the chart animation runs when it
	 * finishes; that action posts a second runnable on a new Handler for the current thread, which
	 * shows the button 500 ms later. Any tag other than 2 draws nothing and leaves the button
	 * hidden.
	 */
	private void showChart(final int tag,final LineChartView  chart,final ImageButton btn) {
        dismissPlay(btn);
        Runnable action = new Runnable() {

            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPlay(btn);
                    }
                }, 500);
            }
        };

        switch (tag) {

            case 2:
                produceThree(chart,action);
                break;
        }
    }
	
	/**
	 * Builds a bottom dialog of share targets; all targets share one params map turned into a link
	 * by comFunction.shareUrl with the "plan_score" page, and each records a platform number
	 * before starting ShareTask.
	 */
	private void showShare() {
		LayoutInflater mflater = LayoutInflater.from(ScoreActivity.this);
		View mView = mflater.inflate(R.layout.share_dialog, null);
		LinearLayout ll_wechat = (LinearLayout) mView.findViewById(R.id.ll_wechat);
		LinearLayout ll_qq = (LinearLayout) mView.findViewById(R.id.ll_qq);
		LinearLayout ll_moment = (LinearLayout) mView.findViewById(R.id.ll_moment);
		LinearLayout ll_sina = (LinearLayout) mView.findViewById(R.id.ll_sina);
		LinearLayout ll_qzone = (LinearLayout) mView.findViewById(R.id.ll_qzone);
		LinearLayout ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

		final Dialog mDialog = new Dialog(ScoreActivity.this,R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		
		// Day, month and four-digit year with no separators, so the shared link points at today's
		// score page.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		String dateStr = format.format(new Date());
		
		final Map params = new HashMap();
		params.put("traineeProgramId",isPreferences.getSp().getString("m_traineeProgramId", ""));
		params.put("date",dateStr);
		// Language defaults to 1 and goes into the map as an Integer, while the other two values
		// are strings.
		params.put("language",isPreferences.getSp().getInt("i_language", 1));

		ll_sina.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks for the client's package name first; if it is missing, a toast is shown
				// and nothing is shared or reported.
				if (!comFunction.isAppInstalled(ScoreActivity.this, "com.sina.weibo")) {
					comFunction.toastMsg("没有安装客户端",ScoreActivity.this);
				}else {
					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					sp.setText(comFunction.shareUrl(params,"plan_score"));
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
			        Platform sina = ShareSDK.getPlatform(ScoreActivity.this, SinaWeibo.NAME);

			        // The platform number must be stored before execute(), because
			        // ShareTask.onPreExecute runs synchronously inside execute() and reads
			        // "i_platform" from preferences at that moment; Sina uses 3, WeChat and
			        // Moments use 2, QQ and QZone use 1.
			        isPreferences.updateSp("i_platform", 3);
			        if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
			        }

			        // The share request is issued after ShareTask starts, so the server report
			        // does not depend on whether the share itself succeeds.
			        sina.share(sp);
				}	
				// Runs whether or not the client is installed, so the dialog closes in both cases.
				mDialog.dismiss();
			}	
		});

		ll_moment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!comFunction.isAppInstalled(ScoreActivity.this, "com.tencent.mm")) {
					comFunction.toastMsg("没有安装客户端",ScoreActivity.this);
				}else {
					// Moments shares a web page: the generated link goes in setUrl and the detail
					// string as the text, with the same fixed image as the other targets.
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
					sp.setText(getString(R.string.tv_detail));	
					sp.setUrl(comFunction.shareUrl(params, "plan_score"));
					Platform moments = ShareSDK.getPlatform(ScoreActivity.this, WechatMoments.NAME);
					
					isPreferences.updateSp("i_platform", 2);
			        if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
			        }
					moments.share(sp);
				}	
				mDialog.dismiss();
			}	
		});
		// Unlike the Sina and Moments handlers, this one dismisses the dialog only inside the
		// installed branch, so a missing WeChat client leaves the dialog open after the toast.
		ll_wechat.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        if (!comFunction.isAppInstalled(ScoreActivity.this, "com.tencent.mm")) {
		        	comFunction.toastMsg("没有安装客户端",ScoreActivity.this);
				}else {
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(getString(R.string.tv_detail));
					sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
					sp.setText(getString(R.string.tv_detail));
					sp.setUrl(comFunction.shareUrl(params, "plan_score"));
					Platform wechat = ShareSDK.getPlatform(ScoreActivity.this, Wechat.NAME);
					
					isPreferences.updateSp("i_platform", 2);
			        if (iShareTask == null) {
						iShareTask = new ShareTask();
						iShareTask.execute();
			        }
					wechat.share(sp);
					mDialog.dismiss();
		        }
			}	
		});
		// QQ has no installed-app check; the link is sent as the title URL and the platform number
		// is 1.
		ll_qq.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				QQ.ShareParams sp = new QQ.ShareParams();
				sp.setText(getString(R.string.tv_detail));
				sp.setTitleUrl(comFunction.shareUrl(params, "plan_score"));
				sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
		        Platform qq = ShareSDK.getPlatform(ScoreActivity.this, QQ.NAME);
		        
		        isPreferences.updateSp("i_platform", 1);
		        if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
		        }
		        qq.share(sp);
		        mDialog.dismiss();
			}	
		});
		ll_qzone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Obtains the platform without passing a context, unlike the other targets, and
				// shares under the same platform number as QQ.
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				QZone.ShareParams sp = new QZone.ShareParams();
				sp.setText(getString(R.string.tv_detail));
				sp.setTitleUrl(comFunction.shareUrl(params, "plan_score"));
				sp.setImageUrl(httpUtil.server+"/sandbag/pictures/uploadPictures/sandbag.png");
				
				isPreferences.updateSp("i_platform", 1);
		        if (iShareTask == null) {
					iShareTask = new ShareTask();
					iShareTask.execute();
		        }
		        qzone.share(sp);
				mDialog.dismiss();
			}	
		});
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	 }
	
	 /**
	  * Hides the play button and, for tag 2, pushes new values into the existing chart; nothing
	  * here shows the button again.
	  */
	 private void updateChart(int tag,final LineChartView  chart,final ImageButton btn) {
	        dismissPlay(btn);
	        switch (tag) {
	            case 2:
	                updateThree(chart);
	                break;
	        }
	 }
	 
	 /**
	  * Hides the button and animates the chart away; 500 ms after that animation ends, the button
	  * is shown and showChart redraws the chart, which hides the button again until the new show
	  * animation finishes.
	  */
	 private void dismissChart(final int tag,final LineChartView  chart,final ImageButton btn) {
	        dismissPlay(btn);

	        Runnable action = new Runnable() {

	            @Override
	            public void run() {
	                Handler handler = new Handler();
	                handler.postDelayed(new Runnable() {

	                    @Override
	                    public void run() {
	                        showPlay(btn);
	                        showChart(tag,chart,btn);
	                    }
	                }, 500);
	            }
	        };

	        switch (tag) {
	            case 2:
	                dismissThree(chart,action);
	                break;
	        }
	 }
	 
	 /**
	  * On API 14 and later the button fades and scales up to full size; on older versions it only
	  * becomes visible.
	  */
	 private void showPlay(ImageButton btn) {
	        btn.setEnabled(true);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            btn.animate().alpha(1).scaleX(1).scaleY(1);
	        } else {
	            btn.setVisibility(View.VISIBLE);
	        }
	 }

	 /**
	  * The button is disabled first, so taps during the fade-out or while invisible do nothing.
	  */
	 private void dismissPlay(ImageButton btn) {
	        btn.setEnabled(false);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            btn.animate().alpha(0).scaleX(0).scaleY(0);
	        } else {
	            btn.setVisibility(View.INVISIBLE);
	        }
	 }

	 
	 /**
	  * Sets up the tooltip, with enter and exit fade and scale animations on API 14 and later,
	  * then builds one green line set from the label and value arrays, adds it to the chart, and
	  * styles the chart before starting the show animation.
	  */
	 public void produceThree(final LineChartView  chart,Runnable action) { 
	    	Tooltip tip = new Tooltip(ScoreActivity.this, R.layout.linechart_three_tooltip, R.id.value);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            tip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
	                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
	                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));

	            tip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
	                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
	                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
	        }
	    	chart.setTooltips(tip);

	        LineSet dataset = new LineSet(mLabelsThree, mValuesThree);
	        dataset.setColor(Color.parseColor("#FF58C674"))
	                .setDotsStrokeThickness(Tools.fromDpToPx(2))
	                .setDotsStrokeColor(Color.parseColor("#FF58C674"))
	                .setDotsColor(Color.parseColor("#eef1f6"));
	        chart.addData(dataset);

	        Paint gridPaint = new Paint();
	        gridPaint.setColor(Color.parseColor("#308E9196"));
	        gridPaint.setStyle(Paint.Style.STROKE);
	        gridPaint.setAntiAlias(true);
	        gridPaint.setStrokeWidth(Tools.fromDpToPx(1));

	        // The Y axis is fixed from 0 to 100 in steps of 20, so scores are expected to lie in
	        // that range; only vertical grid lines are drawn and both axis lines are turned off.
	        chart.setBorderSpacing(1) //Space around the graph
	                .setAxisBorderValues(0,100,20)
	                .setXLabels(AxisController.LabelPosition.OUTSIDE)
	                .setYLabels(AxisController.LabelPosition.OUTSIDE)
	                .setLabelsColor(Color.parseColor("#FF8E9196"))
	                .setXAxis(false)
	                .setYAxis(false)
	                .setBorderSpacing(Tools.fromDpToPx(5))
	                .setGrid(ChartView.GridType.VERTICAL, gridPaint);

	        // The action given by showChart runs when this show animation ends, which is what
	        // brings the play button back.
	        Animation anim = new Animation().setEndAction(action);
	        chart.show(anim);
	     }

	     /**
	      * Clears tooltips, writes the current mValuesThree into the data sets at indices 0, 1 and
	      * 2, and then calls notifyDataUpdate so the chart redraws with those values.
	      */
	     public void updateThree(final LineChartView  chart) {
	        chart.dismissAllTooltips();
	        chart.updateValues(0, mValuesThree);
	        chart.updateValues(1, mValuesThree);
	        chart.updateValues(2, mValuesThree);
	        chart.notifyDataUpdate();
	     }

	     /**
	      * Static because it uses only its arguments; tooltips are cleared before the dismiss
	      * animation, and the action runs when that animation ends.
	      */
	     public static void dismissThree(final LineChartView  chart,Runnable action) {
	        chart.dismissAllTooltips();
	        chart.dismiss(new Animation().setEndAction(action));
	     }
	     
	     /**
	      * Only the first back press, with repeat count 0, is taken over: it starts QueryTask and
	      * returns true so the activity is not closed by default. Held-key repeats and all other
	      * keys fall through to the default handling.
	      */
	     @Override
	     public boolean onKeyDown(int keyCode, KeyEvent event) {
	 		boolean bReturn = false;
	 		switch (keyCode) {
	 		case KeyEvent.KEYCODE_BACK:
	 			if (event.getRepeatCount() == 0) {

	 				if (iQueryTask == null) {
	 	   	      		    	iQueryTask = new QueryTask();
	 	   	      		    	iQueryTask.execute();
	 	   	                }
	 				bReturn = true;
	 			} else {
	 				bReturn = super.onKeyDown(keyCode, event);
	 			}
	 			break;
	 		default:
	 			bReturn = super.onKeyDown(keyCode, event);
	 			break;
	 		}
	 		return bReturn;
	    }
	     
	     /**
	      * Fetches the current user by id with a GET request. comFunction.getAllFromServer_G
	      * returns a status string and a body; on status 200 the body is parsed into mainUser, and
	      * a business code other than 200 becomes the "401" marker or the server message, with a
	      * fixed fallback text when the message is null. Status "500" or "net_error" uses the body
	      * as the error text; any other status leaves errorString null, so onPostExecute goes on
	      * as on success.
	      */
	     private class QueryTask extends AsyncTask<String, Void, String> {

	    		String act;
	    		JSONObject jobj = null;
	    	    JSONObject js_input = null;
	    		String errorString = null;
	    		Gson gson = new Gson();
	    		Map params = new HashMap();

	    		@Override
	    		protected void onPreExecute() {
	    		    // Parameters are built here on the UI thread from preferences; userId defaults
	    		    // to an empty string and language to 1.
	    		    act = "/users/queryMainUserById";	
	    			params.put("userId",isPreferences.getSp().getString("m_userId", ""));
	    			params.put("language", isPreferences.getSp().getInt("i_language",1));
	    			js_input = new JSONObject();
	    		}

	    		@Override
	    		protected String doInBackground(String... values) {
	    			String[] requery = comFunction.getAllFromServer_G(ScoreActivity.this,
	    					params, act,isCheckHeader,userLoginId,accessToken);

	    			if (requery[0] != null && "200".equals(requery[0])) {
	    				mainUser = gson
	    							.fromJson(requery[1], MainUser.class);
	    				if (mainUser.getCode() != 200) {
	    						if (mainUser.getCode() == 401) {
	    							errorString = "401";
		    					}else {
		    						message = mainUser.getMessage();
			    					if (message == null) {
			    						errorString = "抱歉，执行有误";
			    					}else {
			    						errorString = message;
			    					}
		    					}		 			
	    				} 
	  		
	    			} else {
	    				if ("500".equals(requery[0])) {
	    						errorString = requery[1];
	    				}else if ("net_error".equals(requery[0])) {
	    							errorString = requery[1];	
	                    }
	    			}
	    			return null;
	    		}

	    		@Override
	    		protected void onPostExecute(String result) {
	    			// The field is cleared first, so the back layout or back key can start a new
	    			// query whatever the outcome of this one.
	    			iQueryTask = null;
	    			// Success chains straight into StatTask, and only when none is already
	    			// pending; SandbagActivity is opened from there.
	    			if (errorString == null) {
	    				if (iStatTask == null) {
				    		iStatTask = new StatTask();
				    		iStatTask.execute();
						}
					} else if(errorString.equals("401")){
						comFunction.toastMsg(getString(R.string.tv_also_login),ScoreActivity.this);
						finish();
						startActivity(new Intent(ScoreActivity.this, LoginActivity.class));
					}else {
						comFunction.toastMsg(errorString,ScoreActivity.this);
						errorString = null;
					} 
	    		}
	     }
		 
	     /**
	      * Fetches this month's main statistics for the user, with the month sent as a four-digit
	      * year followed by a two-digit month and a fixed responseCode of 200. It uses the same
	      * status and error mapping as QueryTask, and on success it stores the stats and opens
	      * SandbagActivity.
	      */
	     private class StatTask extends AsyncTask<String, Void, String> {

		    	 String act;
		    		JSONObject jobj = null;
		    	    JSONObject js_input = null;
		    		String errorString = null;
		    		Gson gson = new Gson();
		    		Map params = new HashMap();

		    		@Override
		    		protected void onPreExecute() {
		    		    act = "/reports/queryMainStat";
		    			params.put("userId",isPreferences.getSp().getString("m_userId", ""));
		    			Date date = new Date();
		    			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		    			String currentDate =  sdf.format(date);
		    			params.put("language", isPreferences.getSp().getInt("i_language",1));
		    			params.put("month", currentDate);
		    			params.put("responseCode",200);
		    			// Credentials are refreshed from preferences before the request, so the
		    			// call uses the latest stored values and not the ones read in onCreate.
		    			userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		    	        accessToken = isPreferences.getSp().getString("m_accessToken", "");
		    			js_input = new JSONObject();
		    		}

		    		@Override
		    		protected String doInBackground(String... values) {
		    			String[] requery = comFunction.getAllFromServer_G(ScoreActivity.this,
		    					params, act,isCheckHeader,userLoginId,accessToken);

		    			if (requery[0] != null && "200".equals(requery[0])) {
		    				mainStat = gson
		    							.fromJson(requery[1], MainStat.class);
		    				if (mainStat.getCode() != 200) {
		    						if (mainStat.getCode() == 401) {
		    							errorString = "401";
			    					}else {
			    						message = mainStat.getMessage();
				    					if (message == null) {
				    						errorString = "抱歉，执行有误";
				    					}else {
				    						errorString = message;
				    					}
			    					}		 			
	 				} 
			  		
		    		} else {
		    				if ("500".equals(requery[0])) {
		    						errorString = requery[1];
		    				}else if ("net_error".equals(requery[0])) {
		    							errorString = requery[1];	
		                    }
		    			}
		    			return null;
		    		}

		    		@Override
		    		protected void onPostExecute(String result) {
		    			iStatTask = null;
		    			if (errorString == null) {
		    				// Each stat is stored as a string by concatenating it with an empty
		    				// string, whatever its numeric type in MainStat.
		    				isPreferences.updateSp("m_currMonthAvgScore",""+mainStat.getCurrMonthAvgScore());
		    				isPreferences.updateSp("m_currMonthRank",""+mainStat.getCurrMonthRank());
		    				isPreferences.updateSp("m_currMonthConsumeEnergy",""+mainStat.getCurrMonthConsumeEnergy());
		    				Intent intent = new Intent();
		    				Bundle bundle = new Bundle();
		    				// Writes back the same credentials read in onPreExecute, so
		    				// preferences and the fields agree before the next screen opens.
		    				isPreferences.updateSp("m_userLoginId",userLoginId);
		    			    isPreferences.updateSp("m_accessToken",accessToken);
		    			    // Hands over the MainUser fetched by QueryTask; this activity is not
		    			    // finished here, so it stays on the back stack beneath
		    			    // SandbagActivity.
		    			    bundle.putSerializable("reg_mainUser", mainUser);
		    			    intent.setClass(ScoreActivity.this, SandbagActivity.class);
		    			    intent.putExtras(bundle);
		    			    startActivity(intent);
						} else {	
							comFunction.toastMsg(errorString,ScoreActivity.this);
							errorString = null;
						}
		    		}
		    	}
	     
		/**
		 * Reports a completed share to the server with a JSON POST so the user earns share points.
		 * The platform number comes from preferences, where the share click handler stored it just
		 * before execute(); the default is 0 if it was never set.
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
					// Read here and not when the task is built, which is why every click handler
					// updates "i_platform" before calling execute().
					js_input.put("platform",isPreferences.getSp().getInt("i_platform",0));
					js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
					js_input.put("responseCode", 200);
				} catch (Exception e) {
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				Log.i("qwert", js_input+"===============");
				String[] requery = comFunction.getDataFromServer_P(
						ScoreActivity.this, "/sociality/shareAccumulatePoints",
						js_input,isCheckHeader,userLoginId,accessToken);
				
					// Uses the same status and error mapping as the other tasks, but the parsed
					// result is only checked for its code.
					if (requery[0] != null && "200".equals(requery[0])) {
						commonResult = gson.fromJson(requery[1],
								CommonResult.class);
						if (commonResult.getCode() != 200) {
							if (commonResult.getCode() == 401) {
		    							errorString = "401";
		    					}else {
		    						message = commonResult.getMessage();
		    						if (message == null) {
			    						errorString = "抱歉，执行有误";	
									}else {
										errorString = message;
									}
		    					}
						}
					} else {
						if ("500".equals(requery[0])) {
    						errorString = requery[1];
						}else if ("net_error".equals(requery[0])) {
							errorString = requery[1];	
                    }
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Only failures are shown to the user; a successful report finishes silently, and
				// a 401 leads to LoginActivity as in QueryTask.
				iShareTask = null;
				try {
					if (errorString != null) {
						if (errorString.equals("401")) {
							comFunction.toastMsg(getString(R.string.tv_also_login), ScoreActivity.this);
							finish();
							startActivity(new Intent(ScoreActivity.this, LoginActivity.class));
						}else {
							comFunction.toastMsg(errorString,ScoreActivity.this);
							errorString = null;
						}	
					}
				} catch (Exception e) {
				}
			}
		}
	     
}
