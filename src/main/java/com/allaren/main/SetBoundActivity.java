/*
 * Shows the signed-in user's binding state for six outside accounts and lets the user bind or
 * unbind three of them through ShareSDK and the server. onCreate reads the login credentials from
 * sPreferences and starts DataTask, which queries /users/queryPlatform; on a good reply it stores
 * platformsWithUser and calls initView, which switches each row's pair of views by list index.
 * Clicking ll_qq, ll_wechat or ll_sina with an empty openId starts ShareSDK authorization, and
 * onComplete then posts /users/bindPlatform and reloads the list. With an openId present, the id
 * is saved under reg_openId and CancelTask posts /users/cancelPlatform, then reloads. The static
 * platform field carries the code of the last clicked row into these requests, and a 401 from any
 * of the three tasks sends the user to LoginActivity.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MessageErr;
import com.allaren.model.PlatformsWithUser;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Is its own click listener and ShareSDK action listener, so row clicks and authorization results
 * both arrive in this class.
 */
public class SetBoundActivity extends Activity implements OnClickListener, PlatformActionListener {

	private LinearLayout ll_weixin;
	private LinearLayout ll_weibo;
	private LinearLayout ll_facebook;
	private LinearLayout ll_twitter;
	private LinearLayout ll_google;
	private LinearLayout ll_back;
	private LinearLayout ll_qq;
	private LinearLayout ll_wechat;
	private LinearLayout ll_sina;
	private RelativeLayout rl_no;
	private RelativeLayout rl_off;
	private RelativeLayout rl_wno;
	private RelativeLayout rl_woff;
	private RelativeLayout rl_sno;
	private RelativeLayout rl_soff;
	private RelativeLayout rl_fno;
	private RelativeLayout rl_foff;
	private RelativeLayout rl_tno;
	private RelativeLayout rl_toff;
	private RelativeLayout rl_gno;
	private RelativeLayout rl_goff;
	private String uid="";
	/**
	 * Passed as true, together with userLoginId and accessToken, to every server call in this
	 * class.
	 */
	private boolean isCheckHeader=true;
	private sPreferences isPreferences;
	/**
	 * Read once in onCreate, with an empty string when the preference is absent; later tasks reuse
	 * these values without reading them again.
	 */
	private String userLoginId = "";
	private String accessToken = "";
	private TextView tv_set;
	private BindTask iBindTask;
	/**
	 * A null value means no cancel request is running. onPostExecute sets it back to null, and
	 * each starter checks for null, so at most one cancel request runs at a time.
	 */
	private CancelTask iCancelTask;
	/**
	 * Static, so it is shared by every instance. onClick sets it and the request builders read it
	 * later, so it must hold the right code before a task starts or authorization finishes. The
	 * code is not the list index: the twitter row is index 4 but code 6.
	 */
	private static int platform = 0;
	/**
	 * Holds the same null-means-idle rule as iCancelTask; it is checked by onCreate, onComplete
	 * and CancelTask before a reload starts.
	 */
	private DataTask iDataTask;
	/**
	 * Stays null until the first DataTask reply with code 200, and onClick ignores the three
	 * ShareSDK rows until then.
	 */
	private PlatformsWithUser platformsWithUser;
	private List<Integer> bindingStatusList;

	private CommonResult commonResult;
	private MessageErr messageErr;
	private String message;
	/**
	 * DataTask creates a new dialog each run and dismisses it in onPostExecute.
	 */
	private CustomProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bound);

		comFunction.notification(this, R.color.zhu_zi);// 设置系统状态栏颜色为主子颜色
		// Crash reporting and ShareSDK are set up before any Platform lookup in onClick needs the
		// SDK.
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID",	false);
		ShareSDK.initSDK(this);
		isPreferences = new sPreferences(this);

		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");		 
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// execute runs onPreExecute at once, but onPostExecute is posted to the main thread, so it
		// runs after onCreate returns and initView finds every view already assigned.
		if(iDataTask==null){
			iDataTask = new DataTask();
			iDataTask.execute();
		}	
		
		ll_weixin = (LinearLayout)findViewById(R.id.ll_weixin);
		ll_weibo = (LinearLayout)findViewById(R.id.ll_weibo);

		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		tv_set = (TextView)findViewById(R.id.tv_set);
		tv_set.setText(getString(R.string.tv_bound));
		ll_qq = (LinearLayout)findViewById(R.id.ll_qq);
		ll_qq.setOnClickListener(this);
		rl_no = (RelativeLayout)findViewById(R.id.rl_no);
		rl_off = (RelativeLayout)findViewById(R.id.rl_off);

		ll_wechat = (LinearLayout)findViewById(R.id.ll_wechat);
		rl_wno = (RelativeLayout)findViewById(R.id.rl_wno);
		rl_woff = (RelativeLayout)findViewById(R.id.rl_woff);

		ll_sina = (LinearLayout)findViewById(R.id.ll_sina);
		rl_sno = (RelativeLayout)findViewById(R.id.rl_sno);
		rl_soff = (RelativeLayout)findViewById(R.id.rl_soff);

		ll_facebook = (LinearLayout)findViewById(R.id.ll_facebook);
		ll_facebook.setOnClickListener(this);
		rl_fno = (RelativeLayout)findViewById(R.id.rl_fno);
		rl_foff = (RelativeLayout)findViewById(R.id.rl_foff);

		ll_twitter = (LinearLayout)findViewById(R.id.ll_twitter);
		ll_twitter.setOnClickListener(this);
		rl_tno = (RelativeLayout)findViewById(R.id.rl_tno);
		rl_toff = (RelativeLayout)findViewById(R.id.rl_toff);

		ll_google = (LinearLayout)findViewById(R.id.ll_google);
		ll_google.setOnClickListener(this);
		rl_gno = (RelativeLayout)findViewById(R.id.rl_gno);
		rl_goff = (RelativeLayout)findViewById(R.id.rl_goff);

		// The wechat and sina rows get a listener only when the matching app package is installed;
		// otherwise their outer layout is hidden and cannot be clicked. The facebook, twitter and
		// google rows are not checked.
		if(comFunction.isAppInstalled(this, "com.tencent.mm")){
			ll_wechat.setOnClickListener(this);
		}else{
			ll_weixin.setVisibility(View.GONE);
		}
		if(comFunction.isAppInstalled(this, "com.sina.weibo")){
			ll_sina.setOnClickListener(this);
		}else{
			ll_weibo.setVisibility(View.GONE);
		}

	}

	/**
	 * Walks the server list by position. Index 0 to 5 map to the qq, wechat, sina, facebook,
	 * twitter and google view pairs. Status 1 shows the *off view and hides the *no view, and any
	 * other status does the reverse. Entries past index 5 change no view. For example, statuses
	 * [1, 0] show rl_off and rl_wno.
	 */
	private void initView() {

		// A new list on each call, so a reload does not add to the statuses of the previous one.
		bindingStatusList = new ArrayList<Integer>();
		for (int i = 0; i < platformsWithUser.getPlatforms().size(); i++) {

			if (platformsWithUser.getPlatforms().get(i).getBindingStatus() == 1) {
				if(i==0){
					rl_off.setVisibility(View.VISIBLE);
					rl_no.setVisibility(View.GONE);
				}else if(i==1){
					rl_woff.setVisibility(View.VISIBLE);
					rl_wno.setVisibility(View.GONE);
				}else if(i==2){
					rl_soff.setVisibility(View.VISIBLE);
					rl_sno.setVisibility(View.GONE);
				}else if(i==3){
					rl_foff.setVisibility(View.VISIBLE);
					rl_fno.setVisibility(View.GONE);
				}else if(i==4){
					rl_toff.setVisibility(View.VISIBLE);
					rl_tno.setVisibility(View.GONE);
				}else if(i==5){
					rl_goff.setVisibility(View.VISIBLE);
					rl_gno.setVisibility(View.GONE);
				}					
			} else {
				if(i==0){
					rl_off.setVisibility(View.GONE);
					rl_no.setVisibility(View.VISIBLE);
				}else if(i==1){
					rl_woff.setVisibility(View.GONE);
					rl_wno.setVisibility(View.VISIBLE);
				}else if(i==2){
					rl_soff.setVisibility(View.GONE);
					rl_sno.setVisibility(View.VISIBLE);
				}else if(i==3){
					rl_foff.setVisibility(View.GONE);
					rl_fno.setVisibility(View.VISIBLE);
				}else if(i==4){
					rl_toff.setVisibility(View.GONE);
					rl_tno.setVisibility(View.VISIBLE);
				}else if(i==5){
					rl_goff.setVisibility(View.GONE);
					rl_gno.setVisibility(View.VISIBLE);
				}				
			}
			bindingStatusList.add(platformsWithUser.getPlatforms().get(i).getBindingStatus());
		}
	}

	@Override
	public void onClick(View v) {

		// Until the list has loaded there is no openId to tell a bind from an unbind.
		if (platformsWithUser == null && (v == ll_qq || v == ll_wechat || v == ll_sina)) {
			return;
		}
		// The facebook, twitter and google cases only set platform and swap their two views on
		// screen; they send no request.
		switch (v.getId()) {

		case R.id.ll_facebook:

			platform = 4;// 绑定facebook

			// The case toggles the pair: if rl_fno is gone it becomes visible and rl_foff is
			// hidden, and if not, the reverse.
			if (rl_fno.getVisibility() == View.GONE) {
				rl_fno.setVisibility(View.VISIBLE);
				rl_foff.setVisibility(View.GONE);
			} else {
				rl_fno.setVisibility(View.GONE);
				rl_foff.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.ll_twitter:

			platform = 6;// 绑定twitter

			if (rl_tno.getVisibility() == View.GONE) {
				rl_tno.setVisibility(View.VISIBLE);
				rl_toff.setVisibility(View.GONE);
			} else {
				rl_tno.setVisibility(View.GONE);
				rl_toff.setVisibility(View.VISIBLE);
			}

			break;

			case R.id.ll_google:

			platform = 5;// 绑定google

			if (rl_gno.getVisibility() == View.GONE) {
				rl_gno.setVisibility(View.VISIBLE);
				rl_goff.setVisibility(View.GONE);
			} else {
				rl_gno.setVisibility(View.GONE);
				rl_goff.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ll_qq:

			platform = 1;// 绑定qq

			// An empty openId at index 0 means the account is not bound, so authorization starts;
			// any other value means an unbind.
			if (platformsWithUser.getPlatforms().get(0).getOpenId().equals("")) {
				Platform plat = ShareSDK.getPlatform(this, QQ.NAME);
				plat.setPlatformActionListener(this);
				plat.authorize();
			} else {
				// Written before CancelTask starts, because its onPreExecute reads reg_openId. If
				// a cancel is already running, the preference still changes but no new task
				// starts.
				isPreferences.updateSp("reg_openId", platformsWithUser
						.getPlatforms().get(0).getOpenId());

				if (iCancelTask == null) {
					iCancelTask = new CancelTask();
					iCancelTask.execute();
				}
			}
			break;
		case R.id.ll_wechat:

			platform = 2;// 绑定wechat

			// Same decision as the qq case, using list index 1.
			if (platformsWithUser.getPlatforms().get(1).getOpenId().equals("")) {
				Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
				plat.setPlatformActionListener(this);
				plat.authorize();

			} else {
				isPreferences.updateSp("reg_openId", platformsWithUser
						.getPlatforms().get(1).getOpenId());
				if (iCancelTask == null) {
					iCancelTask = new CancelTask();
					iCancelTask.execute();
				}
			}

			break;
		case R.id.ll_sina:

			platform = 3;// 绑定sina

			// Same decision as the qq case, using list index 2.
			if (platformsWithUser.getPlatforms().get(2).getOpenId().equals("")) {

				Platform plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				plat.setPlatformActionListener(this);
				plat.SSOSetting(false);
				plat.authorize();

				
			} else {
				isPreferences.updateSp("reg_openId", platformsWithUser
						.getPlatforms().get(2).getOpenId());
				if (iCancelTask == null) {
					iCancelTask = new CancelTask();
					iCancelTask.execute();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {

		// 请求服务端后 进行本地判断提示
		// The flag below is read 4000 ms after this resume, posted to the main thread so that the
		// screen is not blocked meanwhile. A failure that onComplete records within that window is
		// therefore shown.
		ll_back.postDelayed(new Runnable() {
			public void run() {
				// onComplete sets the flag to 1 when the bind request gets a 500 or net_error
				// status.
				if (isPreferences.getSp().getInt("bound_messageErr", 0) == 1) {
					comFunction.toastMsg(getString(R.string.tv_binding), SetBoundActivity.this);
					// Reset after the toast, so one failure is shown only once.
					isPreferences.updateSp("bound_messageErr", 0);
				}
			}
		}, 4000);


		super.onResume();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.i("qwer", "qqqq555");
		Message msg = new Message();
		msg.what = 2;
		msg.obj = plat;
	}

	/**
	 * Called by ShareSDK after authorization succeeds. It sends the platform's user id from
	 * getDb() and the code in platform to /users/bindPlatform.
	 */
	@Override
	public void onComplete(Platform platforms, int action,
			HashMap<String, Object> res) {
		try {
			Gson gson = new Gson();
			JSONObject js_input =new JSONObject();
			js_input.put("userId", ""+isPreferences.getSp().getString("m_userId", ""));
			js_input.put("openId", platforms.getDb().getUserId());
			js_input.put("platform",platform);
			js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			// requery[0] is a status string: "200" with the reply body in requery[1], or "500" or
			// "net_error".
			String[] requery =  comFunction.getDataFromServer_P(SetBoundActivity.this,"/users/bindPlatform",js_input,isCheckHeader,userLoginId,accessToken);
			// A body code of 200 starts a reload, and other body codes get no response on screen.
			// A 500 or net_error status only sets the preference flag that onResume's delayed
			// check turns into a toast.
			if (requery!=null&&"200".equals(requery[0])) {
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if(commonResult.getCode() == 200){
					// This callback may come on another thread; the task starts on the main one.
					runOnUiThread(new Runnable() {
						public void run() {
							if (iDataTask == null) {
								iDataTask = new DataTask();
								iDataTask.execute();
							}
						}
					});
				}
			}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
				isPreferences.updateSp("bound_messageErr", 1);		
			}
		} catch (Exception e) {

			// Any failure while building, sending or parsing the request is only logged.
			Log.i("qwer", e.getMessage() + "222222222222222");

		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = plat;

	}

	@Override
	protected void onDestroy() {
		isPreferences.updateSp("bound_messageErr", 0);
		super.onDestroy();
	}

	/**
	 * Builds a bind request from the openId stored under m_openId rather than from an
	 * authorization result. It reports errors like CancelTask and shows a success toast.
	 */
	private class BindTask extends AsyncTask<String, Void, String> {

		JSONObject jobj = null;
		String errorString = null;
		JSONObject js_input;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", ""+isPreferences.getSp().getString("m_userId", ""));
				js_input.put("openId", ""+isPreferences.getSp().getString("m_openId", ""));
				js_input.put("platform",platform);
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));			

			}catch (Exception e) {}

		}

		@Override
		protected String doInBackground(String... params) {		

				String[] requery =  comFunction.getDataFromServer_P(SetBoundActivity.this,"/users/bindPlatform",js_input,isCheckHeader,userLoginId,accessToken);
				if (requery!=null&&"200".equals(requery[0])) {
					commonResult = gson.fromJson(requery[1], CommonResult.class);
					// A 401 body code becomes the marker "401", which onPostExecute turns into a
					// return to the login screen; other codes show the server message or a fixed
					// text.
					if(commonResult.getCode() != 200){
						if(commonResult.getCode() == 401 ){
							errorString = "401";						
						}else{
							message = commonResult.getMessage();
							if(message==null){
								errorString = "抱歉，执行有误";
							}else{
								errorString = message;
							}
						}
					}
				}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
					errorString=requery[1];
				}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {	

			// Cleared first, so a later bind can start even if the toast code throws.
			iBindTask = null;
			try {
				if(errorString != null){					
					if(errorString.equals("401")){
						comFunction.toastMsg(getString(R.string.tv_also_login),SetBoundActivity.this);
						SetBoundActivity.this.finish();
						startActivity(new Intent(SetBoundActivity.this, LoginActivity.class));						
					}else{
						comFunction.toastMsg(errorString,SetBoundActivity.this);
					}					
				}else{					
					comFunction.toastMsg(getString(R.string.tv_bound_ok),SetBoundActivity.this);					
				}				
			} catch (Exception ex) {}
		}
	}

	/**
	 * Sends the stored reg_openId and platform code, with no userId, to /users/cancelPlatform.
	 */
	private class CancelTask extends AsyncTask<String, Void, String> {

		JSONObject jobj = null;
		String errorString = null;
		JSONObject js_input;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {

				js_input.put("openId", isPreferences.getSp().getString("reg_openId", ""));
				js_input.put("platform",platform);
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			}catch (Exception e) {}
		}

		@Override
		protected String doInBackground(String... params) {
			// Same reply handling as BindTask: "200" with a non-200 body code, or a 500 or
			// net_error status, sets errorString.
			String[] requery =  comFunction.getDataFromServer_P(SetBoundActivity.this,"/users/cancelPlatform",js_input,isCheckHeader,userLoginId,accessToken);
			if (requery!=null&&"200".equals(requery[0])) {
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if(commonResult.getCode() != 200){
					if(commonResult.getCode() == 401 ){
						errorString = "401";						
					}else{
						message = commonResult.getMessage();
						if(message==null){
							errorString = "抱歉，执行有误";
						}else{
							errorString = message;
						}
					}
				}
			}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
				errorString=requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {			
			iCancelTask = null;
			try {
				if(errorString != null){					
					if(errorString.equals("401")){
						comFunction.toastMsg(getString(R.string.tv_also_login),SetBoundActivity.this);
						SetBoundActivity.this.finish();
						startActivity(new Intent(SetBoundActivity.this, LoginActivity.class));						
					}else{
						comFunction.toastMsg(errorString,SetBoundActivity.this);
					}					
				}else{

					// Only a successful unbind reloads the list, so the rows show the new state;
					// no reload starts if one is already running.
					if (iDataTask == null) {
						iDataTask = new DataTask();
						iDataTask.execute();
					}	
				}
			} catch (Exception ex) {}
		}
	}
	private class DataTask extends AsyncTask<String, Void, String> {

		String errorString = null;      
		String act;
		/**
		 * A raw map of query parameters for the GET request, filled in onPreExecute.
		 */
		Map params = new HashMap();
		Gson gson = new Gson();
		@Override
		protected void onPreExecute() {

			// The dialog cannot be cancelled by touch or back, so it blocks the screen until
			// onPostExecute dismisses it.
			pd = CustomProgressDialog.createDialog(SetBoundActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();

			act="/users/queryPlatform";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... args) {

			String[] requery =  comFunction.getAllFromServer_G(SetBoundActivity.this,params,act,isCheckHeader,userLoginId,accessToken);
			if (requery!=null&&"200".equals(requery[0])) {
				PlatformsWithUser reply = gson.fromJson(requery[1], PlatformsWithUser.class);
				// When the code is not 200 and not 401, the server message is shown, or a fixed
				// text when the server sends none. Only a good reply replaces the list the rows use.
				if(reply.getCode() != 200){
					if(reply.getCode() == 401 ){
						errorString = "401";						
					}else{
						message = reply.getMessage();
						if(message==null){
							errorString = "抱歉，执行有误";
						}else{
							errorString = message;
						}
					}
				}else{
					// Set on the background thread. AsyncTask makes the value visible to
					// onPostExecute, where initView reads it.
					platformsWithUser = reply;
				}
			}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
				errorString=requery[1];
			}	
			return null;
		}

		@Override
		protected void onPostExecute(String result) {			
			// Cleared before the result is handled, so the reload guards in onComplete and
			// CancelTask can start a new task.
			iDataTask = null;
			if(pd.isShowing())pd.dismiss();
			if(errorString!=null){
				if(errorString.equals("401")){
					comFunction.toastMsg(SetBoundActivity.this.getString(R.string.tv_also_login),SetBoundActivity.this);
					SetBoundActivity.this.finish();
					startActivity(new Intent(SetBoundActivity.this, LoginActivity.class));
				}
				else {
					comFunction.toastMsg(errorString,SetBoundActivity.this);
					errorString = null;
				}
			}else {
				// The rows are redrawn only after a reply with code 200. On failure they keep
				// their old state, and if the first load fails, clicks on the three ShareSDK rows
				// stay ignored.
				initView();				
			}

		}
	}	
}
