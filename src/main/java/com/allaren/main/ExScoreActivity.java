/*
 * Shows an exercise's result screen, filling the name, time and score labels from values stored in
 * shared preferences. When a game was played and a score is stored, it starts a background request
 * to "/exercises/gain" with the stored score data id and language, and the reply fills the
 * calories and points on the UI thread. The one-shot keys noScore, m_score and m_scoreDataId are
 * cleared once read, so a later visit does not reuse them. The button only closes the screen.
 */
package com.allaren.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.ExerciseResult;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class ExScoreActivity extends Activity implements View.OnClickListener {
	private TextView tv_cal, tv_point, tv_score, tv_name, tv_times;
	private Button btn_published;
	private GainTask iGainTask;
	/**
	 * Passed to the request helper on each call and never changed here.
	 */
	private boolean isCheckHeader = true;
	private sPreferences isPreferences;
	private String userLoginId = null;
	private String accessToken = null,message;
	private ExerciseResult exerciseResult;
	private MessageErr messageErr;
	/**
	 * Only 1 selects the score path; a missing key reads as 0.
	 */
	private int e_iseplay=0;//游戏界面有无数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_score);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(ExScoreActivity.this);
		comFunction.notification(ExScoreActivity.this, R.color.zhu_zi);
		
		e_iseplay =isPreferences.getSp().getInt("ex_not_rp", 0);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		btn_published = (Button) this.findViewById(R.id.btn_published);
		btn_published.setText(R.string.tv_more_ex);// 文本更改
		btn_published.setOnClickListener(this);// 点击

		tv_cal = (TextView) this.findViewById(R.id.tv_cal);	
		tv_point = (TextView) this.findViewById(R.id.tv_point);	
		tv_score = (TextView) this.findViewById(R.id.tv_score);	
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_times = (TextView) this.findViewById(R.id.tv_times);
		tv_times.setText(isPreferences.getSp().getInt("m_millisUntilFinished", 0)+"s");//时间
		tv_name.setText(isPreferences.getSp().getString("m_exerciseName", ""));//练习名称
		
		if(e_iseplay == 1){
			//无数据返回
			if(isPreferences.getSp().getInt("noScore", 0) == 1){
				tv_cal.setText(0+"cal");	
				tv_point.setText(0+"");	
				tv_score.setText(getResources().getString(R.string.tv_no_sc));
				// Reset so the next opening does not show the no-score text again.
				isPreferences.updateSp("noScore", 0);
			}else {//有数据返回
				tv_score.setText(isPreferences.getSp().getString("m_score", ""));//分数
				// Cleared before the empty check, so a stored score is used once; an empty value
				// means no score came back and only a toast is shown.
				isPreferences.updateSp("m_score", "");
				if(tv_score.getText().equals("")){
					comFunction.toastMsg(getResources().getString(R.string.tv_no_lianjie),
							ExScoreActivity.this);	
				}else if(iGainTask == null){//游戏联网
					iGainTask = new GainTask();
					iGainTask.execute();
				}	
			}
		}else {//不进行游戏
			tv_cal.setText(0+"cal");	
			tv_point.setText(0+"");	
			tv_score.setText(getResources().getString(R.string.tv_mokuaimeilian));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_published:// 返回
			finish();
			break;

		default:
			break;
		}

	}
	
	private class GainTask extends AsyncTask<String, Void, String> {
		/**
		 * Null means success; it is set in the background and read in onPostExecute.
		 */
		String errorString = null;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			act = "/exercises/gain";
			params.put("scoreDataId", isPreferences.getSp().getString("m_scoreDataId", ""));
			// Cleared after reading, so each id is sent once.
			isPreferences.updateSp("m_scoreDataId", "");
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... arg0) {
			String[] requery =  comFunction.getAllFromServer_G(ExScoreActivity.this,params, act, isCheckHeader,
					userLoginId, accessToken);
			// The helper returns the status in element 0 and the body in element 1.
			if(requery[0] != null && "200".equals(requery[0])){
				exerciseResult = gson.fromJson(requery[1], ExerciseResult.class);
				// A 401 reply is kept as the text "401"; other codes use the server message, or
				// the fixed text when that is null.
				if(exerciseResult.getCode() != 200){
					if(exerciseResult.getCode() == 401){
						errorString = "401";
					}else {
						message = exerciseResult.getMessage();
						if(message == null){
							errorString = "抱歉，执行有误";
						}else {
							errorString = message;
						}
					}
				}
			}else if ("500".equals(requery[0]) ||"net_error".equals(requery[0])) {
				// Other statuses leave errorString null.
				errorString = requery[1];
			}
			// The outcome travels through errorString and exerciseResult, not the return value.
			return null;
		}
		@Override
		protected void onPostExecute(final String result) {
			iGainTask = null;
			if (errorString == null) {
				// For example, an energy of -1 shows "100cal" and 100 points, and accumulatePoints
				// is ignored.
				if(exerciseResult.getConsumeEnergy() == -1){//-1 时显示固定值
					tv_cal.setText(100+"cal");	
					tv_point.setText(100+"");
				}else {
					tv_cal.setText(exerciseResult.getConsumeEnergy()+"cal");	
					tv_point.setText(exerciseResult.getAccumulatePoints()+"");	
				}
			}else {
				comFunction.toastMsg(errorString,ExScoreActivity.this);
				// Reset after the toast is shown.
				errorString = null;
			}	
		}
	}
}
