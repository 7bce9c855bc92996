/*
 * Submits the user's application to a trainer. onCreate reads the stored login id, the access
 * token and the trainer id passed in the intent, and the send button starts one DataTask. That
 * task builds the JSON request on the UI thread, posts it to "/trainers/choose" in the background,
 * and reduces the reply to errorString. onPostExecute turns errorString into navigation: null
 * reopens the trainer page, "401" goes to login, and any other text is shown as a toast.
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

public class TrainerApplyActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private LinearLayout ll_imagePlan;
	private EditText et_appReason;
	private LinearLayout ll_send;

	/**
	 * Passed to getDataFromServer_P together with userLoginId and accessToken.
	 */
	private boolean isCheckHeader = true;
	private String userLoginId = null;
	private String accessToken = null;

	private sPreferences isPreferences;
	private String trainerId;

	private MessageErr messageErr;
	private CommonResult commonResult;
	private String message;

	private DataTask iDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainer_apply);
		comFunction.notification(this, R.color.zhu_zi); // 通知栏变色代码
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false); // 腾讯bugly
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		// The same key is used when TrainerActivity is reopened after a successful send.
		trainerId = this.getIntent().getStringExtra("yujian_trainerId"); // 预见教练传来的Id

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		et_appReason = (EditText) findViewById(R.id.et_appReason);

		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		ll_send.setOnClickListener(this);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_send:
			// Allows only one request at a time; the field is cleared again in onPostExecute, so
			// taps during a running request do nothing.
			if (iDataTask == null) {
				iDataTask = new DataTask();
				iDataTask.execute(new String[0]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交教练申请
	 */
	private class DataTask extends AsyncTask<String, Void, String> {

		JSONObject js_input;
		JSONObject jobj = null;
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			// Built in onPreExecute, which runs on the UI thread, so the EditText is read off the
			// background thread.
			js_input = new JSONObject();
			try {
				js_input.put("trainerId", trainerId);
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("applicationReason", et_appReason.getText());
				// Falls back to language 1 when no value is stored.
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", "" + js_input);
			String[] myStr = comFunction.getDataFromServer_P(TrainerApplyActivity.this, "/trainers/choose", js_input,
					isCheckHeader, userLoginId, accessToken);
			// myStr[0] carries the transport status ("200", "500" or "net_error") and myStr[1]
			// carries the body or the error text.
			if (myStr[0] != null && "200".equals(myStr[0])) {
				commonResult = gson.fromJson(myStr[1], CommonResult.class);
				// Code 200 leaves errorString null, which onPostExecute reads as success.
				if (commonResult.getCode() == 200) {

				} else {
					// 401表示没有身份
					if (commonResult.getCode() == 401) {
						// Sentinel string that onPostExecute compares against to route to login.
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

			} else if ("500".equals(myStr[0]) || "net_error".equals(myStr[0])) {
				// The error text from the transport layer is shown to the user as it is.
				errorString = myStr[1];

			}
			// The return value is unused; the outcome travels only through errorString.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so that the send button can start a new task.
			iDataTask = null;
			try {
				if (errorString == null) {
					comFunction.toastMsg(TrainerApplyActivity.this.getString(R.string.tv_sq_ok),
							TrainerApplyActivity.this);
					finish();
					// 关掉申请前的教练主页, 由新打开的主页显示申请后的状态
					if (TrainerActivity.instance != null) {
						TrainerActivity.instance.finish();
					}
					// 预见教练传值给教练主页面
					Intent intent5 = new Intent();
					Bundle bundle5 = new Bundle();
					bundle5.putString("yujian_trainerId", trainerId);
					intent5.setClass(TrainerApplyActivity.this, TrainerActivity.class);
					intent5.putExtras(bundle5);
					TrainerApplyActivity.this.startActivity(intent5);
				} else if (errorString.equals("401")) {
					comFunction.toastMsg(TrainerApplyActivity.this.getString(R.string.tv_also_login),
							TrainerApplyActivity.this);
					finish();
					TrainerApplyActivity.this.startActivity(new Intent(TrainerApplyActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, TrainerApplyActivity.this);
					errorString = null;
				}
			} catch (Exception e) {
			}
		}
	}
}
