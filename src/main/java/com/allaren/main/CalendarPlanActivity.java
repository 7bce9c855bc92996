/*
 * Shows an already joined plan on the same calendar screen. It reuses the parent's setup but hides
 * the join button and ignores taps. CalendarTask loads the plan calendar by trainee program id. On
 * success it puts the plan name in the start-date text and gives the calendar per-day score and
 * weight maps keyed by date. A 401 goes to login as in the parent.
 */
package com.allaren.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.allaren.function.comFunction;
import com.allaren.model.ProgramWithExerciseAndCalendar;
import com.allaren.wgt.CalendarView2;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 已加入计划的训练日历：每天的沙袋重量和平均得分（与选择开始日期共用日历界面）
 */
public class CalendarPlanActivity extends CalendarActivity {

	private String traineeProgramId;
	private ProgramWithExerciseAndCalendar programWithExerciseAndCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the inherited views and credentials exist before they are
		// changed here.
		super.onCreate(savedInstanceState);
		traineeProgramId = getIntent().getStringExtra("yujian_traineeProgramId");
		btn_join.setVisibility(View.GONE);
		// Replacing the listener stops taps from setting the parent's start date.
		calendarView.setOnItemClickListener(new CalendarView2.OnItemClickListener() {
			@Override
			public void OnItemClick(Date downDate, boolean isselect) {
			}
		});
		new CalendarTask().execute();
	}

	private class CalendarTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			// traineeProgramId comes from the launching intent and is null if the extra is absent.
			params.put("traineeProgramId", traineeProgramId);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		protected String doInBackground(String... params1) {
			String[] requery = comFunction.getAllFromServer_G(CalendarPlanActivity.this, params, "/programs/queryCalendar", isCheckHeader, userLoginId, accessToken);
			if (("200").equals(requery[0])) {
				programWithExerciseAndCalendar = new Gson().fromJson(requery[1], ProgramWithExerciseAndCalendar.class);
				if (programWithExerciseAndCalendar.getCode() != 200) {
					// Same error mapping as the parent's JoinTask: "401" marks a login problem,
					// otherwise the server message or a fixed fallback is used.
					errorString = programWithExerciseAndCalendar.getCode() == 401 ? "401" : programWithExerciseAndCalendar.getMessage() == null ? "抱歉，执行有误" : programWithExerciseAndCalendar.getMessage();
				}
			} else {
				errorString = requery[1];
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (errorString == null) {
				tv_startDate.setText(programWithExerciseAndCalendar.getProgram().getName());
				//日期键为ddMMyyyy
				HashMap<String, Object> avgScoreMap = new HashMap<String, Object>();
				HashMap<String, Object> sbWeightMap = new HashMap<String, Object>();
				for (ProgramWithExerciseAndCalendar.DayRecord day : programWithExerciseAndCalendar.getCalendar()) {
					avgScoreMap.put(day.getDate(), day.getAvgScore());
					// Weights become display text such as "20kg", while scores are passed as they
					// come.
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
