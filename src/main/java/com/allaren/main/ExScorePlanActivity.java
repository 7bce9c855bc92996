/*
 * Shows the results of a planned workout. onCreate reads the login id, token and workout state
 * from shared preferences and the score and name lists from the launching intent, then chooses one
 * of three displays. If e_iseplay is not 1, or the noScore flag is 1, it shows zero calories and
 * points with a message. Otherwise it lists each score on its own line and starts GainTask, which
 * asks the server for calories and points and fills them in on the UI thread. Each button listener
 * finishes StartPlansActivity through its static instance and then this activity; the normal path
 * first opens ScoreActivity with both lists.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.ExerciseResult;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计划运动成绩
 */
public class ExScorePlanActivity extends Activity {
	private TextView tv_cal,   //累计卡路里
	                 tv_point, //累计积分
	                 tv_score, //本次累计打击力量:
	                 tv_name,  //训练名称
	                 tv_times; //训练所用几时
	private ExerciseResult exerciseResult;
	private Button btn_published; //发布
	private MessageErr messageErr;
	private sPreferences isPreferences;
	private String message;
	private List<String> listScore=new ArrayList<String>();
	/**
	 * Collects the scores as one block of text, one score per line, for tv_score.
	 */
	private StringBuffer score=new StringBuffer();
	private List<String> listName=new ArrayList<String>();
	private boolean isCheckHeader=true;	
	private GainTask iGainTask=null;
	private String userLoginId=null;
	private String accessToken=null;
	private int e_iseplay=0;   //定义个状态来区分是默认状态还是结束了或计划运动（0为无，1为有）
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_score);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);//bugly 异常捕获
		isPreferences=new sPreferences(ExScorePlanActivity.this);
		comFunction.notification(ExScorePlanActivity.this,R.color.zhu_zi);
	    userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// Only the value 1 counts as a started or finished workout; any other value, including the
		// default 0, takes the not-started branch.
		e_iseplay=isPreferences.getSp().getInt("ex_not_rp", 0);
		// listName is not shown here; it is only forwarded to ScoreActivity together with
		// listScore.
		listScore=getIntent().getStringArrayListExtra("m_listScore");  //拿到得分集合
		listName=getIntent().getStringArrayListExtra("m_listName");    //拿到拳名字集合
		btn_published=(Button)findViewById(R.id.btn_published);        //发布
		tv_cal=(TextView)findViewById(R.id.tv_cal);          	//累计卡路里
		tv_point=(TextView)findViewById(R.id.tv_point);         	//累计积分
		tv_score=(TextView)findViewById(R.id.tv_score);         			//本次累计打击力量：
		tv_name=(TextView)findViewById(R.id.tv_name);        		//训练名称
		tv_times=(TextView)findViewById(R.id.tv_times);    			//训练所用几时
		// The stored time is an int in seconds, so a saved 95 shows as "95s".
		tv_times.setText(isPreferences.getSp().getInt("m_currLastTime", 0)+"s");   //让所用几时跟sp取的值连起来
		//取sp设备中的名字 填到这里来
		tv_name.setText(isPreferences.getSp().getString("ScorePlanName", ""));
		if(e_iseplay==1){ //如果是正在运动或已经结束了，判断板子是否有电
			if(isPreferences.getSp().getInt("noScore", 0)==1){//如果板子没电的话
				tv_cal.setText("0cal");    //累计卡路里
				tv_point.setText("0");   //累计积分
				tv_score.setText(getString(R.string.tv_plan_noScore)); //传入板子没电了！//本次累计打击力量：
				// The flag is reset to 0 here, so a later visit shows normal results unless the
				// flag is set to 1 again.
				isPreferences.updateSp("noScore", 0);    //再恢复正常
				btn_published.setText(R.string.tv_scorePlan);       //发布
				btn_published.setOnClickListener(new View.OnClickListener() {  //给不同的button设置不同的监听事件
					@Override
					public void onClick(View v) {
						// Finishing the plan page first means going back does not return to the
						// running workout.
						StartPlansActivity.instance.finish();  
						finish();
					}
				});
			}else{
			Log.i("qwert", listScore.size()+"!!!!!!!!!!!!!!!!!!!!!!!!!!");
		    // GainTask replaces this object with the server result when the status is 200.
		    exerciseResult=(ExerciseResult) getIntent().getSerializableExtra("ser_exerciseResult");
			// For scores ["120", "98"] the buffer becomes "120\r\n98\r\n", so each score sits on
			// its own line.
			for(int i=0;i<listScore.size();i++){
				score.append(listScore.get(i));
				score.append("\r\n");
			}
			//本次累计打击力量
			Log.i("qwert", score+"???????????");
			tv_score.setText(score);
			if(tv_score.getText().equals("")){//如果中间链接板子失败了的话
				btn_published.setText(R.string.tv_scorePlan);       //发布
				btn_published.setOnClickListener(new View.OnClickListener() {  //给不同的button设置不同的监听事件
					@Override
					public void onClick(View v) {
						StartPlansActivity.instance.finish();  //结束其他页面
						finish();
					}
				});
				comFunction.toastMsg(getString(R.string.tv_no_lianjie), ExScorePlanActivity.this);
			}else{	
				btn_published.setOnClickListener(new View.OnClickListener() {  //给不同的button设置不同的监听事件
				@Override
				public void onClick(View v) {
					// With no scores it only closes both pages. Otherwise it hands both lists to
					// ScoreActivity before closing.
					if(listScore.size()==0){
						btn_published.setText(R.string.tv_more_ex);
						StartPlansActivity.instance.finish();
						finish();
					}else{
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						// The casts hold because getStringArrayListExtra returns an ArrayList.
						bundle.putStringArrayList("m_listName", (ArrayList<String>) listName);
						bundle.putStringArrayList("m_listScore", (ArrayList<String>) listScore);
						intent.setClass(ExScorePlanActivity.this, ScoreActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						StartPlansActivity.instance.finish();
						finish();
					}
				}
			}); //注册button监听事件     
			}
			isPreferences.updateSp("m_score", "");//用完后清空
			//得到活动获取到的分数
			if(iGainTask==null){
				iGainTask=new GainTask();   //得到分数
				iGainTask.execute();
			}
		  }
		}else{//当未开始运动时
			tv_cal.setText("0cal");    //累计卡路里
			tv_point.setText("0");   //累计积分
			tv_score.setText(getString(R.string.tv_mokuaimeilian)); //传入模块没连接//本次累计打击力量：
			btn_published.setText(R.string.tv_scorePlan);       //发布
			btn_published.setOnClickListener(new View.OnClickListener() {  //给不同的button设置不同的监听事件
				@Override
				public void onClick(View v) {
					StartPlansActivity.instance.finish();  
					finish();
				}
			});
		  }
	}
	
	
	/**
	 * 向服务器获取本次运动的卡路里和积分
	 */
	private class GainTask extends AsyncTask<String, Void, String> {
		String act;			
		String errorString = null; 
		Gson gson=new Gson();
		/**
		 * Raw map sent as query parameters: the joined exercise data ids and the language code,
		 * which defaults to 1.
		 */
		Map params=new HashMap();
		@Override
		protected void onPreExecute(){
			act="/programs/gain";;
			params.put("exerciseInitDataIds", isPreferences.getSp().getString("sbExerciseInitDataIds", ""));				
			// The stored score data id is cleared before the request is sent.
			isPreferences.updateSp("m_scoreDataId", "");							
			params.put("language", isPreferences.getSp().getInt("i_language", 1));	
		} 
		@Override
		protected String doInBackground(String... paramsS) {		
			String[] requery=comFunction.getAllFromServer_G(ExScorePlanActivity.this, params, act, isCheckHeader, userLoginId, accessToken);		
			Log.i("qwert", requery[1]+"+++++++++++++++++++++++++++");
			// The body is parsed only for status "200". A body code of 401 becomes "401", and any
			// other code except 200 becomes the server message or a fixed fallback text. Status
			// "500" or "net_error" passes the text in requery[1] on as the error. Any other status
			// leaves errorString null.
			if(requery[0]!=null&&"200".equals(requery[0])){
				 exerciseResult =gson.fromJson(requery[1],ExerciseResult.class);			
				 if(exerciseResult.getCode()!=200){
					 if(exerciseResult.getCode()==401){
						 errorString="401";
					 }else{
						 message=exerciseResult.getMessage();				 
						 if(message==null){
							 errorString="抱歉，执行有误";
						 }else{
							 errorString=message;
						 }
					 }
				 }
			}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
			     errorString=requery[1];
			}			        
			return  null;
		}
		
		protected void onPostExecute(String result){
			iGainTask=null;
			if(errorString==null){				
				// A consumeEnergy of -1 marks a virtual result, which always shows the fixed
				// values 1cal and 10 points.
				if(exerciseResult.getConsumeEnergy()==-1){//如果是虚拟成绩则置为1 显示  
					tv_cal.setText("1cal");
					tv_point.setText("10");  
				}else{
					tv_cal.setText(exerciseResult.getConsumeEnergy()+"cal");
					tv_point.setText(exerciseResult.getAccumulatePoints()+"");  
				}
			}else {
				comFunction.toastMsg(errorString, ExScorePlanActivity.this);   
				errorString=null;								
			}		
		}
	}
}
