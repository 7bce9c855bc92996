/*
 * Lets the user pick a start date and join the plan whose id is stored in preferences. JoinTask
 * posts the choice and, on success, fetches the refreshed main user. It then replaces any existing
 * main screen with a new one carrying that user. A 401 in either step sends the user to login, and
 * other errors are shown as a toast. CalendarPlanActivity reuses this layout and the protected
 * fields.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.MainUser;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.CalendarView2;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择开始日期，加入计划（计划id由FitnessPlansActivity存入m_programId）
 */
public class CalendarActivity extends Activity implements View.OnClickListener {

	/**
	 * These fields are protected so CalendarPlanActivity can reuse the preferences, views and
	 * credentials set up in onCreate.
	 */
	protected sPreferences isPreferences;
	protected CalendarView2 calendarView;
	private TextView tv_month;
	protected TextView tv_startDate;
	protected Button btn_join;
	/**
	 * Set only by a calendar tap; while it is null, joining is blocked with a prompt.
	 */
	private Date startDate;
	protected boolean isCheckHeader = true;
	protected String userLoginId, accessToken;
	/**
	 * Non-null while a join request is running, so repeated taps do not start a second one. It is
	 * cleared in onPostExecute.
	 */
	private JoinTask iJoinTask;
	/**
	 * Filled by the second request and handed to the new main screen.
	 */
	private MainUser mainUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		comFunction.notification(this, R.color.zhu_zi);
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_startDate = (TextView) findViewById(R.id.tv_startDate);
		btn_join = (Button) findViewById(R.id.btn_join);
		btn_join.setOnClickListener(this);
		calendarView = (CalendarView2) findViewById(R.id.calendarView);
		calendarView.setOnItemClickListener(new CalendarView2.OnItemClickListener() {
			@Override
			public void OnItemClick(Date downDate, boolean isselect) {
				startDate = downDate;
				// The screen shows yyyy-MM-dd, while the request sends ddMMyyyy.
				tv_startDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(downDate));
			}
		});
		//月份文字在日历布局后才有
		calendarView.post(new Runnable() {
			@Override
			public void run() {
				tv_month.setText(calendarView.getYearAndmonth());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_left:
			// The label returned by the calendar replaces the month header.
			tv_month.setText(calendarView.clickLeftMonth());
			break;
		case R.id.ll_right:
			tv_month.setText(calendarView.clickRightMonth());
			break;
		case R.id.btn_join:
			if (startDate == null) {
				comFunction.toastMsg(getString(R.string.tv_choose_start), this);
			} else if (iJoinTask == null) {
				iJoinTask = new JoinTask();
				iJoinTask.execute();
			}
			break;
		default:
			break;
		}
	}

	//加入计划，然后取用户信息回到主界面
	private class JoinTask extends AsyncTask<String, Void, String> {
		/**
		 * Built with the task on the UI thread, since the task is created in onClick.
		 */
		final ProgressDialog pd = new ProgressDialog(CalendarActivity.this);
		JSONObject js_input = new JSONObject();
		String errorString = null;
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			pd.show();
			// Preferences are read here on the UI thread before the request. A failed put skips
			// the remaining fields.
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("programId", isPreferences.getSp().getString("m_programId", ""));
				// The request sends the date as digits only in ddMMyyyy order, unlike the
				// on-screen format.
				js_input.put("startDate", new SimpleDateFormat("ddMMyyyy").format(startDate));
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		protected String doInBackground(String... params1) {
			String[] requery = comFunction.getDataFromServer_P(CalendarActivity.this, "/programs/choose", js_input, isCheckHeader, userLoginId, accessToken);
			// The second request runs only after the join succeeded at HTTP level and in the
			// body's code.
			if (("200").equals(requery[0])) {
				CommonResult commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200) {
					// A 401 becomes the marker "401", which onPostExecute checks before showing
					// any text. Other codes use the server message or a fixed fallback.
					errorString = commonResult.getCode() == 401 ? "401" : commonResult.getMessage() == null ? "抱歉，执行有误" : commonResult.getMessage();
					return null;
				}
				Map params = new HashMap();
				params.put("userId", isPreferences.getSp().getString("m_userId", ""));
				params.put("language", isPreferences.getSp().getInt("i_language", 1));
				requery = comFunction.getAllFromServer_G(CalendarActivity.this, params, "/users/queryMainUserById", isCheckHeader, userLoginId, accessToken);
				if (("200").equals(requery[0])) {
					mainUser = gson.fromJson(requery[1], MainUser.class);
					if (mainUser.getCode() != 200) {
						errorString = mainUser.getCode() == 401 ? "401" : mainUser.getMessage() == null ? "抱歉，执行有误" : mainUser.getMessage();
					}
					// This returns even on success, so the fall-through below covers only
					// HTTP-level failures of either request.
					return null;
				}
			}
			// requery[1] is the text from reply: a localized network error or, for a 500, the
			// server body.
			errorString = requery[1];
			return null;
		}

		protected void onPostExecute(String result) {
			iJoinTask = null;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (errorString == null) {
				// The old main screen is finished through its static instance before a fresh one
				// is started with the updated user.
				if (SandbagActivity.instance != null) {
					SandbagActivity.instance.finish();
				}
				finish();
				Intent intent = new Intent(CalendarActivity.this, SandbagActivity.class);
				intent.putExtra("reg_mainUser", mainUser);
				startActivity(intent);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), CalendarActivity.this);
				finish();
				startActivity(new Intent(CalendarActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, CalendarActivity.this);
			}
		}
	}
}
