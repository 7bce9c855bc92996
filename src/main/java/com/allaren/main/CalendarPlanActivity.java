package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.model.ProgramWithExerciseAndCalendar;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.CalendarView2;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 已加入计划的训练日历：每天的沙袋重量和平均得分
 */
public class CalendarPlanActivity extends Activity implements View.OnClickListener {

	private sPreferences isPreferences;
	private CalendarView2 calendarView;
	private TextView tv_month;
	private TextView tv_programName;
	private String traineeProgramId;
	private boolean isCheckHeader = true;
	private String userLoginId, accessToken;
	private ProgramWithExerciseAndCalendar programWithExerciseAndCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		comFunction.notification(this, R.color.zhu_zi);
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		traineeProgramId = getIntent().getStringExtra("yujian_traineeProgramId");
		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);
		findViewById(R.id.btn_join).setVisibility(View.GONE);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_programName = (TextView) findViewById(R.id.tv_startDate);
		calendarView = (CalendarView2) findViewById(R.id.calendarView);
		calendarView.setOnItemClickListener(new CalendarView2.OnItemClickListener() {
			@Override
			public void OnItemClick(Date downDate, boolean isselect) {
			}
		});
		//月份文字在日历布局后才有
		calendarView.post(new Runnable() {
			@Override
			public void run() {
				tv_month.setText(calendarView.getYearAndmonth());
			}
		});
		new CalendarTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_left:
			tv_month.setText(calendarView.clickLeftMonth());
			break;
		case R.id.ll_right:
			tv_month.setText(calendarView.clickRightMonth());
			break;
		default:
			break;
		}
	}

	private class CalendarTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			params.put("traineeProgramId", traineeProgramId);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		protected String doInBackground(String... params1) {
			String[] requery = comFunction.getAllFromServer_G(CalendarPlanActivity.this, params, "/programs/queryCalendar", isCheckHeader, userLoginId, accessToken);
			if (("200").equals(requery[0])) {
				programWithExerciseAndCalendar = new Gson().fromJson(requery[1], ProgramWithExerciseAndCalendar.class);
				if (programWithExerciseAndCalendar.getCode() != 200) {
					errorString = programWithExerciseAndCalendar.getCode() == 401 ? "401" : programWithExerciseAndCalendar.getMessage();
				}
			} else {
				errorString = requery[1];
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (errorString == null) {
				tv_programName.setText(programWithExerciseAndCalendar.getProgram().getName());
				//日期键为ddMMyyyy
				HashMap<String, Object> avgScoreMap = new HashMap<String, Object>();
				HashMap<String, Object> sbWeightMap = new HashMap<String, Object>();
				for (ProgramWithExerciseAndCalendar.DayRecord day : programWithExerciseAndCalendar.getCalendar()) {
					avgScoreMap.put(day.getDate(), day.getAvgScore());
					sbWeightMap.put(day.getDate(), day.getSandbagWeight() + "kg");
				}
				calendarView.setDateProgram(avgScoreMap, sbWeightMap);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), CalendarPlanActivity.this);
				finish();
				startActivity(new Intent(CalendarPlanActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, CalendarPlanActivity.this);
			}
		}
	}
}
