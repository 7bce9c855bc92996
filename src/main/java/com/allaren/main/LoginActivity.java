/*
 * Signs a user in, either with an account (email or phone) and password or through a ShareSDK
 * third-party authorization, and then chains background requests. Account login runs DataTask
 * against /users/login; the third-party path calls /users/platform from onComplete. On success
 * either path starts QueryTask to fetch the main user, and QueryTask then starts StatTask to fetch
 * this month's statistics. StatTask stores the results in preferences and opens SandbagActivity
 * with the user. The tasks hand data along through shared fields (simpleUser, mainUser,
 * checkheader, userLoginId, accessToken) and through preferences, so they must run in this order.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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

public class LoginActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {
	private sPreferences isPreferences;
	private EditText et_email, et_password;
	private TextView tv_login, tv_register, tv_forgotpwd, tv_qq, tv_weixin,
			tv_weibo;
	/**
	 * Each task reference also works as an in-flight flag: a task is created only while its field
	 * is null, and its onPostExecute sets the field back to null.
	 */
	private QueryTask iQueryTask;
	private DataTask iDataTask;
	private StatTask iStatTask;
	private MainUser mainUser;

	private SimpleUser simpleUser;
	private MainStat mainStat;
	private MessageErr messageErr;
	private String message;
	private String uid = "";
	/**
	 * 0 means account login, 1 QQ, 2 WeChat, 3 Weibo; onClick sets it, and onComplete sends it and
	 * stores it as reg_platform. Being static, it is shared by every instance of this activity.
	 */
	private static int platform = 0;
	/**
	 * Set to 2 when the account is an email and 1 when it is a phone number; this class only
	 * writes it.
	 */
	int accountType = -1;
	/**
	 * Passed to every server call; it is false for the login and platform requests and true from
	 * QueryTask on. StatTask never sets it, so it reuses the value QueryTask left.
	 */
	private boolean checkheader = true;
	/**
	 * Empty until QueryTask copies the session values from the login response; StatTask then
	 * reloads them from preferences.
	 */
	private String userLoginId = "", accessToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Crash reporting and ShareSDK are initialised here, before any ShareSDK.getPlatform call
		// in onClick.
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		ShareSDK.initSDK(this);
		isPreferences = new sPreferences(this);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		tv_forgotpwd = (TextView) findViewById(R.id.tv_forgotpwd);
		tv_forgotpwd.setOnClickListener(this);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_qq.setOnClickListener(this);
		tv_weibo = (TextView) findViewById(R.id.tv_weibo);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		// The WeChat and Weibo buttons are hidden when their apps are not installed, so those
		// click cases are reachable only when the app exists.
		if (comFunction.isAppInstalled(this, "com.tencent.mm")) {
			tv_weixin.setOnClickListener(this);
		} else {
			tv_weixin.setVisibility(View.GONE);
		}
		if (comFunction.isAppInstalled(this, "com.sina.weibo")) {
			tv_weibo.setOnClickListener(this);
		} else {
			tv_weibo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// Resets the platform code so a password login is not tagged with a code left over
			// from an earlier third-party attempt.
			uid = "";
			platform = 0;
			if (infoCheck()) {
				// An input containing a valid email is stored as m_email and m_mobilePhone is
				// cleared; anything else that passed infoCheck is taken as a phone number and
				// stored the other way round. These checks use the untrimmed text, while infoCheck
				// uses trimmed text.
				if (comFunction.isEmail(et_email.getText().toString())) {
					isPreferences.updateSp("m_email", et_email.getText()
							.toString());
					isPreferences.updateSp("m_mobilePhone", "");
					accountType = 2;
				} else {
					isPreferences.updateSp("m_email", "");
					isPreferences.updateSp("m_mobilePhone", et_email.getText()
							.toString());
					accountType = 1;
				}
				// Without a network connection only a toast is shown and no task starts.
				if (comFunction.isWiFi_3G(LoginActivity.this)) {
					if (iDataTask == null) {
						iDataTask = new DataTask();
						iDataTask.execute();
					}
				} else {
					comFunction.toastMsg(getString(R.string.err_not_netlink),
							LoginActivity.this);
				}
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(LoginActivity.this, RegOneActivity.class));
			break;
		case R.id.tv_forgotpwd:
			startActivity(new Intent(LoginActivity.this,
					ForgotpwdActivity.class));
			break;
		case R.id.tv_weixin:
			platform = 2;
			Platform plat_weixin = ShareSDK.getPlatform(LoginActivity.this,
					Wechat.NAME);
			plat_weixin.setPlatformActionListener(LoginActivity.this);
			plat_weixin.authorize();
			break;
		case R.id.tv_qq:
			platform = 1;
			Platform plat_qq = ShareSDK.getPlatform(LoginActivity.this,
					QQ.NAME);
			plat_qq.setPlatformActionListener(LoginActivity.this);
			plat_qq.authorize();
			break;
		case R.id.tv_weibo:
			platform = 3;
			Platform plat_weibo = ShareSDK.getPlatform(LoginActivity.this,
					SinaWeibo.NAME);
			plat_weibo.setPlatformActionListener(LoginActivity.this);
			plat_weibo.SSOSetting(false);
			plat_weibo.authorize();

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 信息校验
	 */
	public boolean infoCheck() {
		// Checks run in order: empty account, then an account that is neither email nor phone,
		// then empty password. Only the first failure is toasted, and true is returned only when
		// all three pass.
		boolean isCan = false;
		if (comFunction.isNullorSpace(et_email.getText().toString().trim())) {
			comFunction.toastMsg(getString(R.string.err_empty_email),
					LoginActivity.this);
		} else if (!comFunction
				.isEmail(et_email.getText().toString().trim())
				&& !comFunction
						.isphone(et_email.getText().toString().trim())) {
			comFunction.toastMsg(getString(R.string.err_type_email_phone),
					LoginActivity.this);
		} else if (comFunction.isNullorSpace(et_password.getText().toString()
				.trim())) {
			comFunction.toastMsg(getString(R.string.err_empty_password),
					LoginActivity.this);
		} else {
			isCan = true;
		}
		return isCan;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The activity finishes on the back key press and false is returned rather than the
			// superclass result.
			LoginActivity.this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	/** 请求出错接口回调 */
	public void onError(Platform plat, int action, Throwable arg2) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = plat;
		Log.i("qwe", "qqqq333");
	}

	/** 用户取消授权接口回调接口回调 */
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = plat;
	}

	/** 用户授权接口回调 */
	public void onComplete(Platform platforms, int action,
			HashMap<String, Object> res) {
		try {
			String act;
			Map params = new HashMap();
			Gson gson = new Gson();
			// Runs the platform request synchronously inside this callback, without session
			// credentials.
			checkheader = false;
			act = "/users/platform";
			// The platform's user id is sent as openId and also saved, together with the platform
			// code, under reg_ preference keys.
			params.put("openId", platforms.getDb().getUserId());
			isPreferences.updateSp("reg_openId", platforms.getDb().getUserId());
			params.put("platform", platform);
			isPreferences.updateSp("reg_platform", platform);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
			String[] requery = comFunction.getAllFromServer_G(
					LoginActivity.this, params, act, checkheader, userLoginId,
					accessToken);
			// requery[0] holds a transport status string and requery[1] the body; the parsed JSON
			// carries its own code, which decides the outcome.
			if (requery[0] != null && "200".equals(requery[0])) {
				simpleUser = gson.fromJson(requery[1], SimpleUser.class);
				if (simpleUser.getCode() != 200) {
					// Code 404 sends the user to RegSixActivity and toasts the raw body. Any other
					// non-200 code does nothing.
					if (simpleUser.getCode() == 404) {
						startActivity(new Intent(LoginActivity.this,
								RegSixActivity.class));
						comFunction.toastMsg(requery[1], LoginActivity.this);
					}
				} else {
					// On code 200 the server's password and invitation code are stored, and the
					// flow joins the account login at QueryTask.
					isPreferences.updateSp("m_password",
							simpleUser.getPassword());
					isPreferences.updateSp("m_yqm",
							simpleUser.getInvitationCode());
					if (iQueryTask == null) {
						iQueryTask = new QueryTask();
						iQueryTask.execute();
					}
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				comFunction.toastMsg(requery[1], LoginActivity.this);
			}
		} catch (Exception e) {
			Log.i("qwer", e.getMessage());
		}
	}

	/**
	 * Performs the account login and leaves errorString null on success; onPostExecute reads it on
	 * the UI thread.
	 */
	private class DataTask extends
			AsyncTask<String, Void, String> {
		String errorString;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap();

		protected void onPreExecute() {
			errorString = null;
			act = "/users/login";
			params.put("account", et_email.getText().toString());
			// The password is hashed with md5.MD5 both for the request and for m_password, and it
			// is stored before the server has answered.
			params.put("password",
					md5.MD5(et_password.getText().toString()));
			isPreferences.updateSp("m_password", md5.MD5(et_password.getText()
					.toString()));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
			checkheader = false;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery = comFunction.getAllFromServer_G(
					LoginActivity.this, params, act, checkheader, userLoginId,
					accessToken);
			Log.i("qwert", requery[0] + "=========");
			if (requery[0] != null && "200".equals(requery[0])) {
				simpleUser = gson.fromJson(requery[1], SimpleUser.class);
				// errorString becomes the sentinel "401", the server's message, or a fixed
				// fallback when the message is null. Network and 500 failures take the text in
				// requery[1].
				if (simpleUser.getCode() != 200) {
					if (simpleUser.getCode() == 401) {
						errorString = "401";
					} else {
						message = simpleUser.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// The reference is cleared first, so a later login click can start a new task even if
			// the code below throws.
			iDataTask = null;
			try {
				// A null errorString means success: the invitation code is saved and the profile
				// query starts.
				if (errorString == null) {
					isPreferences.updateSp("m_yqm",
							simpleUser.getInvitationCode());
					if (iQueryTask == null) {
						iQueryTask = new QueryTask();
						iQueryTask.execute();
					}
				} else {
					comFunction.toastMsg(errorString, LoginActivity.this);
					errorString = null;
				}
			} catch (Exception e) {
			}
		}
	}

	private class QueryTask extends
			AsyncTask<String, Void, String> {
		String errorString;
		String act;
		JSONObject js_input = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		protected void onPreExecute() {
			errorString = null;
			act = "/users/queryMainUserById";
			// Reads simpleUser, so this task may start only after DataTask or onComplete has
			// filled it.
			params.put("userId", simpleUser.getUserId());
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
			// From here on requests carry the session id and token returned by the login call.
			checkheader = true;
			userLoginId = simpleUser.getUserLoginId();
			accessToken = simpleUser.getAccessToken();
			js_input = new JSONObject();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery = comFunction.getAllFromServer_G(
					LoginActivity.this, params, act, checkheader, userLoginId,
					accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				// Kept in a field so StatTask can hand it to SandbagActivity.
				mainUser = gson.fromJson(requery[1], MainUser.class);
				if (mainUser.getCode() != 200) {
					if (mainUser.getCode() == 401) {
						errorString = "401";
					} else {
						message = mainUser.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		protected void onPostExecute(String result) {
			iQueryTask = null;
			if (errorString != null) {
				comFunction.toastMsg(errorString, LoginActivity.this);
				errorString = null;
			} else {
				// Session values reach preferences only after the profile query succeeds; StatTask
				// then reads them back from there.
				isPreferences.updateSp("m_userLoginId",
						simpleUser.getUserLoginId());
				isPreferences.updateSp("m_accessToken",
						simpleUser.getAccessToken());
				isPreferences.updateSp("m_userId", simpleUser.getUserId());
				if (iStatTask == null) {
					iStatTask = new StatTask();
					iStatTask.execute();
				}
			}
		}
	}

	private class StatTask extends
			AsyncTask<String, Void, String> {
		String errorString;
		String act;
		JSONObject jobj = null;
		JSONObject js_input = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		protected void onPreExecute() {
			act = "/reports/queryMainStat";
			// userId and the session values come from preferences, which QueryTask wrote just
			// before starting this task.
			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			Date date = new Date();
			// "yyyyMM" gives six digits, a four-digit year followed by a two-digit month, for the
			// month of the statistics.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			String currentDate = sdf.format(date);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("month", currentDate);
			params.put("responseCode", 200);
			userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
			accessToken = isPreferences.getSp().getString("m_accessToken", "");
			js_input = new JSONObject();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery = comFunction.getAllFromServer_G(
					LoginActivity.this, params, act, checkheader, userLoginId,
					accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				mainStat = gson.fromJson(requery[1], MainStat.class);
				if (mainStat.getCode() != 200) {
					if (mainStat.getCode() == 401) {
						errorString = "401";
					} else {
						message = mainStat.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		protected void onPostExecute(String result) {
			iStatTask = null;
			if (errorString == null) {
				// finish() only marks the activity to close, so the preference writes and
				// startActivity below still run.
				finish();
				// The numeric statistics are stored as strings by concatenating them with "".
				isPreferences.updateSp("m_currMonthAvgScore",
						mainStat.getCurrMonthAvgScore() + "");
				isPreferences.updateSp("m_currMonthRank",
						mainStat.getCurrMonthRank() + "");
				isPreferences.updateSp("m_currMonthConsumeEnergy",
						mainStat.getCurrMonthConsumeEnergy() + "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The profile from QueryTask goes to SandbagActivity as a Serializable extra under
				// reg_mainUser.
				bundle.putSerializable("reg_mainUser", mainUser);
				intent.setClass(LoginActivity.this, SandbagActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login),
						LoginActivity.this);
				finish();
				startActivity(new Intent(LoginActivity.this,
						LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, LoginActivity.this);
				errorString = null;
			}
		}
	}

}
