/*
 * Sends the user's feedback text to the server. onCreate loads the login id and token from
 * preferences and wires the back and send buttons. Send starts DataTask unless one is already
 * running. DataTask builds a JSON body with the user id, the text and the language, posts it to
 * /users/feedback and turns the reply into errorString. On success it shows a toast and opens
 * SetActivity. On "401" it opens LoginActivity. Any other error is shown as a toast and the page
 * stays open so the user can send again.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back, //返回
	                     ll_imagePlan, //计划图片
	                     ll_send;     //发送
	
	private EditText et_feedback;  //反馈意见
	private DataTask iDataTask=null;
	private MessageErr messageErr;
	private sPreferences isPreferences;
	private CommonResult commonResult;
	private String message;
	private boolean isCheckHeader=true;	
	private String userLoginId=null;
	private String accessToken=null;
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_feenback);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);//bugly 异常捕获
		isPreferences=new sPreferences(FeedbackActivity.this);
		comFunction.notification(FeedbackActivity.this,R.color.zhu_zi);
	    userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		ll_back=(LinearLayout)findViewById(R.id.ll_back);    //返回
		ll_back.setOnClickListener(this);
		et_feedback=(EditText)findViewById(R.id.et_feedback);      //反馈意见
		ll_send=(LinearLayout)findViewById(R.id.ll_send);      //发送
		ll_send.setOnClickListener(this);
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_send:  //发送
			// While a request is running, more taps on send are ignored. onPostExecute clears the
			// field, which allows a new send.
			if(iDataTask==null){
				 iDataTask=new DataTask();
				 iDataTask.execute(); 
			}
			break;
		}
	}
	
	/**
	 * 异步提交反馈意见
	 */
	private class DataTask extends AsyncTask<String, Void, String> {
		JSONObject js_input,jobj=null;	
		String errorString = null; 
		Gson gson=new Gson();
		@Override
		protected void onPreExecute(){			
			js_input=new JSONObject();
			// Any failure while building the JSON is swallowed, and the body is sent with whatever
			// fields were already added.
			try{
				js_input.put("userId",isPreferences.getSp().getString("m_userId", "")); 
				// The text is not checked here, so an empty suggestion is still posted.
				js_input.put("suggestion", et_feedback.getText());
				// The language code defaults to 1 when none is stored.
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			}catch(Exception e){}
		} 
		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input+"");
			String[] requery=comFunction.getDataFromServer_P(FeedbackActivity.this, 
					"/users/feedback", js_input,isCheckHeader, userLoginId, accessToken);
			// The body is parsed only with status 200, and its code of 200 alone means success.
			if("200".equals(requery[0])&&(commonResult =gson.fromJson(requery[1],CommonResult.class)).getCode()!=200){
				if(commonResult.getCode()==401){
					 errorString="401";
				}else{
					message=commonResult.getMessage(); 
					 if(message==null){				
						 errorString="抱歉，执行有误";
					 }else{
						 errorString=message;
					 }	
				 }						 
			 }else if("500".equals(requery[0])||"net_error".equals(requery[0])){
				// Status "500" or "net_error" uses requery[1] as the message. Any other status
				// leaves errorString null, and onPostExecute then reports success.
				errorString=requery[1];
			}
			return  null;
		}
		protected void onPostExecute(String result){
			// Clearing the field first lets the user tap send again after an error.
			iDataTask=null;
			try{
				 if(errorString==null){
					 comFunction.toastMsg(getString(R.string.tv_post_ok), FeedbackActivity.this);
					 // The feedback page is closed before SetActivity is opened, so going back
					 // does not return to it.
					 finish();
					 startActivity(new Intent(FeedbackActivity.this, SetActivity.class));
				 }else if(errorString.equals("401")){
					 comFunction.toastMsg(getString(R.string.tv_also_login), FeedbackActivity.this); 
					 finish();
					 startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
				 }else {
					 comFunction.toastMsg(errorString, FeedbackActivity.this); 
					 errorString=null; 
				 }
			}catch(Exception e){}		
		}
	}
}
