/*
 * Shows one fitness program and lets the user add it. onCreate reads programId from the intent,
 * starts FitnessTask behind a progress dialog that cannot be cancelled, and binds the views in
 * initView. FitnessTask queries /programs/queryById with the id and language and keeps the parsed
 * ProgramWithExercise in a field. On success it fills in the name, comment, points, days, calories
 * and image, then builds the day-by-day expandable exercise list. The add-plan button stores the
 * program id and opens CalendarActivity, but only once the program has loaded. A 401 reply sends
 * the user to LoginActivity.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.DayExercises;
import com.allaren.model.ExerciseInProgram;
import com.allaren.model.ProgramWithExercise;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.ExpandableListAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健身计划列表  -在计划列表页面显示 
 */
public class FitnessPlansActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back; //返回
	private ExpandableListView expandableListView;
	private String userLoginId,accessToken;
	private FitnessTask iFitnessTask=null;
	private ImageView img_image,  //计划图片
	                  img_pic;
	private sPreferences isPreferences;
	private ProgramWithExercise programWithExercise;  //平铺数据结构
	private List<DayExercises>  exerciseList;         //平铺数据结构
	/**
	 * Gets one day number as a string per day each time the task succeeds.
	 */
	private ArrayList<String> dayList=new ArrayList<String>();
	private String programId,//计划id
	               message;  //错误信息
	private Button btn_addplans; //添加计划
	private TextView tv_planCal,    //卡路里
	                 tv_planDays,   //计划锻炼 天数
	                 tv_planPoints, //累计积分
	                 tv_programComment, //运动计划说明
	                 tv_programName; //运动计划名称
	/**
	 * Each group map holds only "dayNo"; childs holds exercise maps at the same index as their day
	 * group.
	 */
	private List<Map<String,Object>> groups; //组
	private List<List<Map<String,Object>>> childs; //子项
	private ExpandableListAdapter adapter=null;//组内适配器
	private boolean checkheader=true; //请求时校验头
	private CustomProgressDialog pd =null;//菊花
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plans_fitnessplans_list);
		isPreferences=new sPreferences(FitnessPlansActivity.this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		comFunction.notification(FitnessPlansActivity.this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);//bugly 异常捕获
		
		programId=getIntent().getStringExtra("yujian_programId");
		if(iFitnessTask==null){
			iFitnessTask=new FitnessTask();
			iFitnessTask.execute();    //去向服务器中取数据
		}
		// initView runs after the task is started. This is fine because onPostExecute is posted to
		// the main thread and cannot run before onCreate returns.
		initView();
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_addplans:
			// Until the program has loaded, the button does nothing.
			if(programWithExercise==null||programWithExercise.getProgram()==null) break;
			// The id is saved to preferences before CalendarActivity opens.
			isPreferences.updateSp("m_programId", programWithExercise.getProgram().getId());
			startActivity(new Intent(FitnessPlansActivity.this, CalendarActivity.class)); 
			break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		img_image=(ImageView)findViewById(R.id.img_image);
		img_image.setVisibility(View.GONE);    //把此图片隐藏去
		img_pic=(ImageView)findViewById(R.id.pic);  //计划图片
		tv_planCal=(TextView)findViewById(R.id.tv_planCal);        //卡路里
		tv_planDays=(TextView)findViewById(R.id.tv_planDays);      //计划锻炼 天数
		tv_planPoints=(TextView)findViewById(R.id.tv_planPoints);  //累计积分
		tv_programComment=(TextView)findViewById(R.id.tv_programComment); //运动计划说明
		tv_programName=(TextView)findViewById(R.id.tv_programName);  //运动计划名称
		ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);    
		btn_addplans=(Button)findViewById(R.id.btn_addplans);    //添加计划
		btn_addplans.setOnClickListener(this);  
	}
	/**
	 * 平铺组内子项
	 */
	private void initExpandableListView() {
		// groups and childs are rebuilt on each call from the loaded program. childs gets one list
		// per day, in day order.
		groups = new ArrayList<Map<String,Object>>();
		exerciseList=programWithExercise.getExercises(); 
		// If there is no exercise list, groups stays empty and childs keeps its earlier value.
		if(exerciseList!=null){
			childs=new ArrayList<List<Map<String,Object>>>();
			for(int i=0;i<exerciseList.size();i++){
				Map<String,Object> group=new HashMap<String,Object>();
				DayExercises dayExercises=exerciseList.get(i);
				int dayNo=dayExercises.getDayNo();  //天数
				List<ExerciseInProgram> exerciseInProgrom=dayExercises.getDayExercise();			
				group.put("dayNo", dayNo); 				
				groups.add(group);
				// Each day adds exactly one child list, empty when it has no exercises, so the
				// child index always matches the group index. For example, day 1 with three
				// exercises and day 2 with none gives groups [{dayNo:1},{dayNo:2}] and childs
				// [[three maps],[]].
				if(exerciseInProgrom!=null){
					List<Map<String,Object>> child1=new ArrayList<Map<String,Object>>();					
					for(int j=0;j<exerciseInProgrom.size();j++){
						Map<String,Object> child1Data1 = new HashMap<String,Object>();
						child1Data1.put("groupNum",  exerciseInProgrom.get(j).getGroupNum());//组数
						// Each ExerciseInProgram must carry a non-null exercise, because its name,
						// time and image are read from it.
						child1Data1.put("name", exerciseInProgrom.get(j).getExercise().getName());//练习动作集合1个
						child1Data1.put("lastTime", exerciseInProgrom.get(j).getExercise().getLastTimeOnce());//时间						
						child1Data1.put("exerciseImage", exerciseInProgrom.get(j).getExercise().getExerciseImage());//图片
						child1.add(child1Data1);
					}								
					childs.add(child1);
				}else{
					childs.add(new ArrayList<Map<String,Object>>());
				}
			}
		}
		expandableListView = (ExpandableListView) findViewById(R.id.content_view);
		// A new adapter is created on each call, built from the freshly made lists.
		adapter = new ExpandableListAdapter(getApplicationContext(), groups, childs);
		expandableListView.setAdapter(adapter);
		//点(选)中子项
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			//参数：父容器、子view、组的位置、子的位置、子的ID	   		
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {	   			
				// Returning false leaves the child click unhandled, so a tap only gets the list's
				// default behaviour.
				return false;
			}	
		});
	}

	/**
	 * 异步获得数据
	 */
	private class FitnessTask extends AsyncTask<String, Void, String> {
		String act;			
		String errorString = null; 
		Gson gson=new Gson();
		Map params=new HashMap();
		@Override
		protected void onPreExecute(){
			// The dialog cannot be closed by touching outside it or pressing back. It stays up
			// until onPostExecute dismisses it.
			pd = CustomProgressDialog.createDialog(FitnessPlansActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show(); 		
			act="/programs/queryById";  //根据计划id查询计划
			params.put("programId",programId);					
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		} 
		@Override
		protected String doInBackground(String... paramsS) {		
			String[] requery=comFunction.getAllFromServer_G(FitnessPlansActivity.this, params, act, checkheader, userLoginId, accessToken);			
			if(requery[0]!=null&&"200".equals(requery[0])){
				 programWithExercise =gson.fromJson(requery[1],ProgramWithExercise.class);			
				 if(programWithExercise.getCode()!=200){
					 if(programWithExercise.getCode()==401){
						 errorString="401";
					 }else{
						 message=programWithExercise.getMessage();				 
						 errorString=message;				    	
					 }
				 }
				 // A non-200 code with no message still gives an error: code 403 becomes the text
				 // "403", so the success branch never runs on a failed body.
				 if(programWithExercise.getCode()!=200&&errorString==null){
					 errorString=String.valueOf(programWithExercise.getCode());
				 }
			}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
			     errorString=requery[1];
			}			        
			return  null;
		}
		
		protected void onPostExecute(String result){
			iFitnessTask=null;
		    // The dialog is dismissed first, so it never stays on screen, whether the result is
		    // success or error.
		    if(pd.isShowing()) pd.dismiss();  //菊花不显示了
		    
			if(errorString==null){				
				 // For a three-day program this adds "1", "2" and "3" (or whatever day numbers the
				 // server sends).
				 for(int i=0;i<programWithExercise.getExercises().size();i++){
					 dayList.add(programWithExercise.getExercises().get(i).getDayNo()+"");
				}
				
				exerciseList=programWithExercise.getExercises(); //练习平铺集合
				if(exerciseList!=null){
					for(DayExercises exercises:exerciseList){
						int dayNo=exercises.getDayNo();     //什么天
						List<ExerciseInProgram> listExer=exercises.getDayExercise();
					}
				}
				//运动计划名称
			    tv_programName.setText(programWithExercise.getProgram().getName());
			    //运动计划说明
			    tv_programComment.setText(programWithExercise.getProgram().getComment());
			    //累计积分
			    tv_planPoints.setText(programWithExercise.getProgram().getAccumulatePoints()+"");
			    //计划锻炼 天数
			    tv_planDays.setText(programWithExercise.getProgram().getDays()+getString(R.string.tv_day));
			    //卡路里
			    tv_planCal.setText(programWithExercise.getProgram().getConsumeEnergy()+"cal"); 
			    //加载推过来的图片
			    Glide.with(FitnessPlansActivity.this.getApplicationContext()).load(httpUtil.server+"/sandbag/"+programWithExercise.getProgram().getImageUrl()).into(img_pic); 
			    
			    // The list is built last, after programWithExercise has been checked and shown,
			    // because it reads the same exercises from that field.
			    initExpandableListView();//展开组内子项
			}else{
				// A 401 closes this page and opens the login screen. Any other error is only shown
				// as a toast.
				if(errorString.equals("401")){
					 comFunction.toastMsg(getString(R.string.tv_also_login), FitnessPlansActivity.this);    
					 finish();
					 startActivity(new Intent(FitnessPlansActivity.this, LoginActivity.class));
				 }else {
					 comFunction.toastMsg(errorString, FitnessPlansActivity.this);
				 }				 
			}		
		}
	}
}
