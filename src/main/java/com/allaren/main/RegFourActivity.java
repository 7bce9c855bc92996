/*
 * Finishes a sign-up flow: three buttons record an exercise style in shared preferences, and the
 * confirm button starts a chain of three background requests. DataTask posts the registration,
 * QueryTask fetches the full user record, and StatTask fetches this month's statistics, each task
 * starting the next only when its own step set no error. The tasks share the activity's fields:
 * the parsed responses, the message text, and the authentication values passed to every server
 * call. On success the new identity and statistics are saved to preferences, and SandbagActivity
 * is opened with the user record.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.MainStat;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.SimpleUser;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.md5;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every clickable view is handled by the switch in
 * onClick.
 */
public class RegFourActivity extends Activity implements android.view.View.OnClickListener{
	private LinearLayout ll_back;
	
	/**
	 * Wrapper over the app's preferences. DataTask builds the whole registration body from these
	 * keys, so a key that was never written is sent as its default: an empty string, or -1 for the
	 * integer fields.
	 */
	private sPreferences isPreferences = null;
	private SimpleUser simpleUser;
	private MainUser mainUser;
	/**
	 * checkheader, userLoginId and accessToken go into every server call. They start as false and
	 * null for registration, and QueryTask sets them. StatTask still sees checkheader as true
	 * because QueryTask set it first.
	 */
	private boolean checkheader=false;
	private String userLoginId;
	private String accessToken;
	
	private Button btn_back;
	private Button bt_ok,bt_jianmei,bt_zengji,bt_jianzhi;
	
	/**
	 * Each handle is non-null while its task runs. Code that starts a task checks it first so a
	 * second copy is never started, and each onPostExecute sets its own handle back to null.
	 */
	private DataTask iDataTask=null;
	private QueryTask iQueryTask=null;
	private StatTask iStatTask=null;
	
	private MessageErr messageErr;
	/**
	 * Written by whichever task's background thread last read an error message from the server.
	 */
	private String message;
	
	private MainStat mainStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_four);
		
		//设置状态栏颜色
		comFunction.notification(RegFourActivity.this,R.color.zhu_zi); 
		
		//Bugly初始化
		CrashReport.initCrashReport(RegFourActivity.this, "YOUR_BUGLY_APP_ID", false);
		
		//初始化
		isPreferences = new sPreferences(RegFourActivity.this);
		
		ll_back = (LinearLayout)this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		bt_ok=(Button)this.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		
		bt_jianmei=(Button)this.findViewById(R.id.bt_jianmei);
		bt_jianmei.setOnClickListener(this);
		
		bt_zengji=(Button)this.findViewById(R.id.bt_zengji);
		bt_zengji.setOnClickListener(this);
		
		bt_jianzhi=(Button)this.findViewById(R.id.bt_jianzhi);
		bt_jianzhi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_back:
				finish();
				break;
			case R.id.bt_ok:
				// Without a Wi-Fi or mobile connection, nothing is sent and a toast is shown
				// instead.
				if (comFunction.isWiFi_3G(RegFourActivity.this)) {  
					// Extra taps on confirm are ignored while a registration is already running.
					if (iDataTask == null) {
						iDataTask = new DataTask();
						iDataTask.execute();
					}
				}else{
					comFunction.toastMsg(getString(R.string.err_not_netlink), RegFourActivity.this);
				}
				break;
			case R.id.bt_jianzhi:
				// The three style buttons act as one choice: the picked one turns white, the other
				// two gray, and "1", "2" or "3" is stored. If none is tapped, m_exerciseStyle is
				// sent with its default empty value.
				bt_jianzhi.setTextColor(getResources().getColor(R.color.white));
				bt_jianmei.setTextColor(getResources().getColor(R.color.gray));
				bt_zengji.setTextColor(getResources().getColor(R.color.gray));
				
				isPreferences.updateSp("m_exerciseStyle", "1");
				
				break;
			case R.id.bt_jianmei:
				bt_jianmei.setTextColor(getResources().getColor(R.color.white));
				bt_zengji.setTextColor(getResources().getColor(R.color.gray));
				bt_jianzhi.setTextColor(getResources().getColor(R.color.gray));
				
				isPreferences.updateSp("m_exerciseStyle", "2");
				
				break;
			case R.id.bt_zengji:

				bt_zengji.setTextColor(getResources().getColor(R.color.white));
				bt_jianzhi.setTextColor(getResources().getColor(R.color.gray));
				bt_jianmei.setTextColor(getResources().getColor(R.color.gray));
				
				isPreferences.updateSp("m_exerciseStyle", "3");
				
				break;
		default:
			break;
		}
	}
	
	/**注册用户异步访问获得数据**/
	private class DataTask extends AsyncTask<String, Void, String> {
		/**
		 * The dialog can be cancelled, but no cancel listener is set, so cancelling only hides it
		 * and the request keeps running.
		 */
		final ProgressDialog pd = new ProgressDialog(RegFourActivity.this);
		JSONObject js_input;
		JSONObject jobj = null;
		String errorString=null;
		Gson gson=new Gson();
		
		@Override
		protected void onPreExecute() {
			pd.setIndeterminate(true);
			pd.setMessage(getString(R.string.tv_data_loading));
			pd.setCancelable(true);
			pd.show();
			// The body is built on the UI thread before doInBackground runs, so the background
			// step only sends it.
			js_input=new JSONObject();
			try {
				js_input.put("email", ""+isPreferences.getSp().getString("m_email", ""));  
		    	js_input.put("mobilePhone", ""+isPreferences.getSp().getString("m_mobilePhone", ""));  
		    	js_input.put("accountType",   isPreferences.getSp().getInt("i_accountType", -1));
		    	// The stored plain password is passed through md5.MD5, and that result is what
		    	// gets sent.
		    	js_input.put("password", ""+md5.MD5(isPreferences.getSp().getString("m_password", "")));
		    	js_input.put("invitationCode", ""+isPreferences.getSp().getString("m_invitationCode", "")); 
		    	js_input.put("headPhoto", ""+isPreferences.getSp().getString("m_headPhoto", "")); 
		    	js_input.put("nickname", ""+isPreferences.getSp().getString("m_nickname", "")); 
		    	js_input.put("gender",isPreferences.getSp().getInt("i_gender", -1) );
		    	js_input.put("height", isPreferences.getSp().getInt("i_height", -1));
		    	js_input.put("weight", isPreferences.getSp().getInt("i_weight", -1));
		    	js_input.put("birthdate", ""+isPreferences.getSp().getString("m_birthday", "")); 
		    	js_input.put("exerciseStyle",isPreferences.getSp().getString("m_exerciseStyle", "")); 
		    	js_input.put("sandbagWeight",""+isPreferences.getSp().getString("m_sandbagWeight", ""));
		    	// role is always 2; language falls back to 1 when unset.
		    	js_input.put("role", 2);
		    	js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}
		
		@Override
		protected String doInBackground(String... args) {
			// Element 0 is the status text and element 1 the body or error text. A null status
			// sets no error, so onPostExecute goes on to QueryTask as if the request had
			// succeeded.
			String[] requery=comFunction.getDataFromServer_P(RegFourActivity.this,"/users/registration",js_input,checkheader,userLoginId,accessToken);
			if(requery[0] == null){
				// 无响应时不报告错误
			}else if("200".equals(requery[0])){//获取数据 转json
				simpleUser = gson.fromJson(requery[1],SimpleUser.class);
				// An HTTP 200 can still carry a failing code in the body. Code 401 becomes the
				// text "401"; any other code uses the server's message, or the fixed fallback if
				// that is null.
				if(  simpleUser.getCode()  != 200 ){
					if( simpleUser.getCode()  == 401 ){
						errorString = "401";
					}else{
						message = simpleUser.getMessage();
						if( message==null )
							errorString = "抱歉，执行有误";
						else
							errorString = message;
					}
				}
			}else if("500".equals(requery[0])){
				// For a 500 status or a network error, element 1 is shown to the user as it is.
				errorString=requery[1];
			}else if( "net_error".equals(requery[0])  ){
				errorString = requery[1];
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(String result) {
			// The handle is cleared before anything else, so confirm works again after an error
			// toast.
			iDataTask = null;
            if( pd.isShowing() ){
                pd.dismiss();
			}
            try {  
            	if (errorString != null){
            		comFunction.toastMsg(errorString, RegFourActivity.this);
            	}else{
            		if (iQueryTask == null) {
						iQueryTask = new QueryTask();
						iQueryTask.execute();
					}
            	}
			} catch (Exception e) {
				;
			}
        }
	}
	
	/**查询用户异步访问获得数据**/
	private class QueryTask extends AsyncTask<String, Void, String> {
		JSONObject jobj = null;
		JSONObject js_input=null;
		String errorString=null;
		Gson gson=new Gson();
		Map params=new HashMap();
		String act;
		
		@Override
		protected void onPreExecute() {
			act="/users/queryMainUserById";
			// Reads the user id from the registration response that DataTask parsed, so it relies
			// on simpleUser having been set.
			params.put("userId", simpleUser.getUserId());
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			
			// From this step on, requests carry the header flag and the new access token.
			// userLoginId is read from preferences before the save in onPostExecute, so it holds
			// any value stored earlier, or an empty string.
			checkheader=true;
			userLoginId=isPreferences.getSp().getString("m_userLoginId", "");
			accessToken=simpleUser.getAccessToken();
			js_input=new JSONObject();
		}
		
		@Override
		protected String doInBackground(String... args) {
			// Sends params with act as a GET call, using the authentication values set just above.
			String[] requery=comFunction.getAllFromServer_G(RegFourActivity.this, params,act,checkheader,userLoginId,accessToken);
			if(requery[0] == null){
				// 无响应时不报告错误
			}else if("200".equals(requery[0])){
				mainUser=gson.fromJson(requery[1],MainUser.class);
				if( mainUser.getCode() != 200 ){
					if( mainUser.getCode()  == 401 ){
						errorString = "401";
					}else{
						message = mainUser.getMessage();
						if( message==null )
							errorString = "抱歉，执行有误";
						else
							errorString = message;
					}
				}
			}else if("500".equals(requery[0])){
				errorString=requery[1];
			}else if( "net_error".equals(requery[0])  ){
				errorString = requery[1];
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(String result) {
			iQueryTask = null;
            if( errorString != null ){
            	comFunction.toastMsg(errorString, RegFourActivity.this);
            	errorString=null;
            }else{
            	// These must be saved before StatTask starts, because its onPreExecute reads the
            	// user id, login id and token back from preferences.
            	isPreferences.updateSp("m_userLoginId", simpleUser.getUserLoginId());
            	isPreferences.updateSp("m_accessToken",simpleUser.getAccessToken());
            	isPreferences.updateSp("m_userId",simpleUser.getUserId());
            	if (iStatTask == null) {
            		iStatTask = new StatTask();
            		iStatTask.execute();
            	}
            }
        }
	}
	
	/**获取查询统计异步访问获得数据**/
	private class StatTask extends AsyncTask<String, Void, String> {
		JSONObject jobj = null;
		JSONObject js_input=null;
		String errorString=null;
		Gson gson=new Gson();
		Map params=new HashMap();
		String act;
		
		@Override
		protected void onPreExecute() {
			act="/reports/queryMainStat";

			params.put("userId",  isPreferences.getSp().getString("m_userId", ""));
			//得到当前日期
			Date date=new Date();  
			// yyyyMM gives a four-digit year followed by a two-digit month, so the report covers
			// the current month on the device clock.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMM"); 
			String currentDate=sdf.format(date);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("month", currentDate);  
			params.put("responseCode", 200); 
			
			userLoginId=isPreferences.getSp().getString("m_userLoginId", "");
			// The token is read back from preferences, where QueryTask just saved it from the
			// registration response.
			accessToken=isPreferences.getSp().getString("m_accessToken", "");
			
			js_input=new JSONObject();
		}
		
		@Override
		protected String doInBackground(String... args) {
			// checkheader is still true from QueryTask, so this request also sends the header flag
			// with the stored login id and token.
			String[] requery=comFunction.getAllFromServer_G(RegFourActivity.this, params,act,checkheader,userLoginId,accessToken);
			if(requery[0] == null){
				// 无响应时不报告错误
			}else if("200".equals(requery[0])){
				mainStat=gson.fromJson(requery[1],MainStat.class);
				if( mainStat.getCode() != 200 ){
					if( mainStat.getCode()  == 401 ){
						errorString = "401";
					}else{
						message = mainStat.getMessage();
						if( message==null )
							errorString = "抱歉，执行有误";
						else
							errorString = message;
					}
				}
			}else if("500".equals(requery[0])){
				errorString=requery[1];
			}else if( "net_error".equals(requery[0])  ){
				errorString = requery[1];
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(String result) {
			iStatTask = null;
            if( errorString != null ){
            	comFunction.toastMsg(errorString, RegFourActivity.this);
            	errorString=null;
            }else{
            	comFunction.toastMsg(getString(R.string.reg_ok), RegFourActivity.this);
            	// finish() only marks the activity to close, so the rest of this method still
            	// runs, and the next screen is started after it.
            	finish();
            	
            	// Statistics are stored as strings by adding an empty string to each value.
            	isPreferences.updateSp("m_currMonthAvgScore", mainStat.getCurrMonthAvgScore()+"");
            	isPreferences.updateSp("m_currMonthRank", mainStat.getCurrMonthRank()+"");
            	isPreferences.updateSp("m_currMonthConsumeEnergy", mainStat.getCurrMonthConsumeEnergy()+"");
            	
            	Intent intent=new Intent();
            	Bundle bundle=new Bundle();
                // The user record from QueryTask goes to SandbagActivity as a serializable extra
                // under the key reg_mainUser.
                bundle.putSerializable("reg_mainUser", mainUser);
            	intent.setClass(RegFourActivity.this, SandbagActivity.class);
            	intent.putExtras(bundle);
            	RegFourActivity.this.startActivity(intent);
            }
        }
	}
}
