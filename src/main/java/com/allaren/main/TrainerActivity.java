/*
 * Shows one trainer's profile screen, identified by the trainer id passed in the launching intent.
 * onCreate stores the login credentials, then each onResume starts QueryTask, which fetches the
 * trainer over GET into the shared trainer field, builds the views through initView and fills them
 * in on the UI thread. The follow button switches between DataTask (follow) and CancelTask
 * (unfollow) according to its current label. A three-page ViewPager with a sliding underline shows
 * the trainer's sections. Every task clears its own field when it finishes so that a later one can
 * start, and a 401 reply sends the user back to LoginActivity.
 */
package com.allaren.main;

import com.allaren.net.httpUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.Trainer;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.PageTrainerFragment;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrainerActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this activity, so an
	 * older instance being destroyed does not wipe a newer one.
	 */
	public static TrainerActivity instance=null;
	private String trainerId ;
	private TextView tv_trainerName ,tv_fs,tv_gz,tv_xy,
	tv_plans,tv_resume,tv_dynamic,tv_jl;
	private ImageView img_gender,img_back,img_trainerHeard,tabLine;
	private Button btn_appTrainer,btn_addFocus;
	private LinearLayout ll_gz,ll_fs,ll_xy,ll_back;
	
	private String message;
	
	private sPreferences isPreferences;
	private QueryTask iQueryTask = null;
	private SocialityTask iSocialityTask = null;
	private DataTask iDataTask = null;
	private CancelTask iCancelTask = null;
	
	private MessageErr messageErr;
	private Trainer trainer;
	private ViewPager pager;
	/**
	 * A third of the screen width, one slot for each tab; for example 1080 pixels gives 360.
	 * PageListener and the underline bitmap both read it.
	 */
	private static int tabWidth;// 每个选项的宽度
	private DisplayMetrics dm = new DisplayMetrics();
	
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	
	private int pageNumber;
	
	private CommonResult commonResult;
	
	/**
	 * These three values go with every server call made by the tasks below; the credentials are
	 * read from preferences once, in onCreate.
	 */
	private boolean isCheckHeader=true; 
	private String userLoginId=null;
	private String accessToken=null;
	
	private CustomProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainer_mg);
		comFunction.notification(TrainerActivity.this,R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The divisor 3 matches the page count returned by FragmentAdapter.getCount and the three
		// cases in PageListener.
		tabWidth = dm.widthPixels / 3;
		isPreferences = new sPreferences(TrainerActivity.this);
		instance = this;
		
		userLoginId=isPreferences.getSp().getString("m_userLoginId", "");
		accessToken=isPreferences.getSp().getString("m_accessToken", "");
		
		trainerId = getIntent().getStringExtra("yujian_trainerId");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The null check keeps a second query from starting while one is still running; QueryTask
		// resets the field when it finishes, so each later resume fetches the profile again.
		if(iQueryTask == null){
			iQueryTask = new QueryTask();
			iQueryTask.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(instance == this){
			instance = null;
		}
	}
	
	/**
	 * Runs after every successful query, so the lookups and listeners above the adapter check are
	 * repeated each time. The pager adapter, the page listener and the underline bitmap are set up
	 * only on the first call.
	 */
	private void initView(){		
		btn_appTrainer = (Button) findViewById(R.id.btn_appTrainer);
		btn_addFocus = (Button) findViewById(R.id.btn_addFocus);		
		btn_addFocus.setOnClickListener(this);		
		tv_plans = (TextView) findViewById(R.id.tv_plans);
		tv_plans.setOnClickListener(this);
		tv_resume = (TextView) findViewById(R.id.tv_resume);
		tv_resume.setOnClickListener(this);
		tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
		tv_dynamic.setOnClickListener(this);
		
		tv_trainerName = (TextView) findViewById(R.id.tv_trainerName);
		
		tv_fs = (TextView) findViewById(R.id.tv_fs);
		tv_gz = (TextView) findViewById(R.id.tv_gz);		
		tv_xy = (TextView) findViewById(R.id.tv_xy);	
		
		ll_gz = (LinearLayout) findViewById(R.id.ll_gz);		
		ll_gz.setOnClickListener(this);
		ll_fs = (LinearLayout) findViewById(R.id.ll_fs);		
		ll_fs.setOnClickListener(this);
		ll_xy = (LinearLayout) findViewById(R.id.ll_xy);		
		ll_xy.setOnClickListener(this);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		img_gender = (ImageView) findViewById(R.id.img_gender);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_trainerHeard = (ImageView) findViewById(R.id.img_trainerHeard);
		tabLine = (ImageView) findViewById(R.id.tabLine);
		
		pager = (ViewPager) findViewById(R.id.vp_main);
		// An adapter already present means the pager and tab line were set up on an earlier call,
		// so the rest is skipped.
		if(pager.getAdapter()!=null){
			return;
		}
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new PageListener());
		/* 根据屏幕的宽度分辨率，设置tab菜单的宽度 */
		Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.line);
		// Crops the line drawable to tabWidth by 1 pixels from its top-left corner; createBitmap
		// throws IllegalArgumentException if the decoded drawable is narrower than tabWidth.
		Bitmap lineBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, tabWidth, 1);
		tabLine.setImageBitmap(lineBitmap);
	}

	public Trainer getTrainer() {
		return trainer;
	}
	public void setTrainer(Trainer trainer) {
		this.trainer = trainer;
	}

	@Override
	public void onClick(View v) {
		// The three tab labels map to pages 0, 1 and 2, in the same order PageListener uses to
		// colour them.
		switch(v.getId()){
		case R.id.ll_back:
			finish();			
			break;	
		case R.id.tv_resume:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_plans:
			pager.setCurrentItem(1);
			break;
		case R.id.tv_dynamic:
			pager.setCurrentItem(2);
			break;
		case R.id.ll_gz:
			// Each of the three counter rows stores byUser=1 and opens SocialityActivity for this
			// trainer, with queryType 1, 2 or 3 telling the lists apart.
			isPreferences.updateSp("byUser", 1);
			Intent intent_ol=new Intent();
			Bundle bundle_ol=new Bundle();
			bundle_ol.putInt("yujian_queryType", 1);
			bundle_ol.putString("yujian_trainerId", trainerId);
			
			intent_ol.setClass(TrainerActivity.this,SocialityActivity.class);	
			intent_ol.putExtras(bundle_ol);
			startActivity(intent_ol);			
			break;
		case R.id.ll_fs:
			isPreferences.updateSp("byUser", 1);
			Intent intent_of=new Intent();
			Bundle bundle_of=new Bundle();
			bundle_of.putInt("yujian_queryType", 2);
			bundle_of.putString("yujian_trainerId", trainerId);
			
			intent_of.setClass(TrainerActivity.this,SocialityActivity.class);	
			intent_of.putExtras(bundle_of);
			startActivity(intent_of);			
			break;
		case R.id.ll_xy:
			isPreferences.updateSp("byUser", 1);
			Intent intent_close=new Intent();
			Bundle bundle_close=new Bundle();
			bundle_close.putInt("yujian_queryType", 3);
			bundle_close.putString("yujian_trainerId", trainerId);
			
			intent_close.setClass(TrainerActivity.this,SocialityActivity.class);	
			intent_close.putExtras(bundle_close);
			startActivity(intent_close);			
			break;
		case R.id.btn_appTrainer:
			Intent intent_apply=new Intent();
			Bundle bundle_apply=new Bundle();
			bundle_apply.putString("yujian_trainerId", trainerId);
			
			intent_apply.setClass(getApplicationContext(),TrainerApplyActivity.class);	
			intent_apply.putExtras(bundle_apply);
			startActivity(intent_apply);
			break;
		case R.id.btn_addFocus:
			// The button's label acts as the follow state. When it shows the followed text, a
			// click unfollows; otherwise it follows. The null checks stop a second request while
			// one is still pending.
			if(getString(R.string.btn_ygz).equals(btn_addFocus.getText())){
				if(iCancelTask == null){
					iCancelTask = new CancelTask();
					iCancelTask.execute();
				}	
			}else {
				if(iDataTask == null){
					iDataTask = new DataTask();
					iDataTask.execute();
				}
			}
			break;		
		}
	}
	
	/**
	 * Loads the trainer profile and, on success, fills every view of the screen.
	 */
	private class QueryTask extends AsyncTask<String, Void, String> {
		String errorString=null;
		Gson gson = new Gson();
		Map params = new HashMap();
		String act;
		
		@Override
		protected void onPreExecute() {
			// The dialog is stored in the shared pd field so that onPostExecute can dismiss it; it
			// cannot be closed by touching outside it or by pressing Back.
			pd = CustomProgressDialog.createDialog(TrainerActivity.this);
			pd.setCanceledOnTouchOutside(false); //禁止点击其它地方自动消失
			pd.setCancelable(false); //禁用Back键
			pd.show();
			
			act="/trainers/queryById";	
			
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("trainerId", trainerId);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);		
		}
		
		@Override
		protected String doInBackground(String... params) {
			// result[0] carries the status ("200", "500" or "net_error"), and result[1] carries
			// the response body or the error text.
			String result[]=comFunction.getAllFromServer_G(TrainerActivity.this, QueryTask.this.params,
					act,isCheckHeader,userLoginId,accessToken);
			if(result[0]!=null&&"200".equals(result[0])){
					// Written on the worker thread and read in onPostExecute. AsyncTask runs
					// onPostExecute after doInBackground returns, so the value is already set when
					// it is read.
					trainer = gson.fromJson(result[1], Trainer.class);
					// A body code other than 200 becomes the "401" marker, the server's message,
					// or a fixed fallback text when the message is null.
					if(trainer.getCode()!=200){
						if(trainer.getCode()==401){
							errorString="401";
						}else{
							message=trainer.getMessage();
							if(message==null){
								errorString="抱歉，执行有误";
							}else{
								errorString=message;
							}
						}	
					}
			}else if("500".equals(result[0])||"net_error".equals(result[0])){
					errorString=result[1];
			}						
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so that the next onResume can start a new query, whatever the outcome.
			iQueryTask = null;
			
			if(pd.isShowing()){
				pd.dismiss();
			}		    	 
		   	 // errorString stays null only when the status is "200" and the parsed body code is
		   	 // 200, so this branch runs only after a successful parse.
		   	 if(errorString==null){
		   		 initView();
		   		 tv_trainerName.setText(trainer.getNickname());				
		 		 tv_fs.setText(""+trainer.getFansNum());
		 		 tv_gz.setText(""+trainer.getConcernedNum());
		 		 tv_xy.setText(""+trainer.getStudentNum());
		 		 
		 		 // Gender 0 gets the man icon; any other value gets the woman icon.
		 		 if(trainer.getGender()==0){
		 			 img_gender.setImageResource(R.drawable.man);
		 		 }else{
		 			 img_gender.setImageResource(R.drawable.woman);
		 		 }
		 		 
		 		 // Image addresses are built as the server base plus "/sandbag/" plus the relative
		 		 // path returned for the trainer.
		 		 Glide.with(getApplicationContext()).
						load(httpUtil.server+"/sandbag/"+trainer.getBackgroundPhotoUrl()).
						into(img_back);			
				
		 		 Glide.with(getApplicationContext()).
						load(httpUtil.server+"/sandbag/"+trainer.getHeadPhotoUrl()).
						into(img_trainerHeard);
		 		 
		 		 // When isMyTrainer is 1, the button is relabelled and greyed and gets no listener
		 		 // here. Otherwise a click opens TrainerApplyActivity with the trainer id.
		 		 if(trainer.getIsMyTrainer()==1){
		 			btn_appTrainer.setText(getString(R.string.tv_sijiao));
		 			btn_appTrainer.setBackgroundResource(R.drawable.buttongrey);
		 		 }else {
		 			btn_appTrainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent_apply=new Intent();
							Bundle bundle_apply=new Bundle();
							bundle_apply.putString("yujian_trainerId", trainerId);
							
							intent_apply.setClass(getApplicationContext(),TrainerApplyActivity.class);	
							intent_apply.putExtras(bundle_apply);
							startActivity(intent_apply);
						}
					});
				} 
		 		 
		 		 // Sets the followed label that onClick later checks to decide between unfollowing
		 		 // and following.
		 		 if(trainer.getIsConcerned()==1){
		 			btn_addFocus.setText(getString(R.string.btn_ygz));
		 			btn_addFocus.setBackgroundResource(R.drawable.buttongrey);
		 		 } 
		 		 
		 		 // On the user's own profile, both action buttons are hidden; the match is made on
		 		 // the stored m_userId.
		 		 if(trainer.getId().equals(isPreferences.getSp().getString("m_userId", ""))){
		 			 btn_appTrainer.setVisibility(View.GONE);
	 				 btn_addFocus.setVisibility(View.GONE);
		 		 }else {
		 			 btn_appTrainer.setVisibility(View.VISIBLE);
	 				 btn_addFocus.setVisibility(View.VISIBLE);
		 		 }
		 		 
		   	 }else{
		   		 // On "401", the screen closes and the login screen opens. Any other error is
		   		 // shown as a toast and the views are left as they were.
		   		 if(errorString.equals("401")){
		    		 comFunction.toastMsg(getString(R.string.tv_also_login), TrainerActivity.this);
		    		 finish();
					 Intent intent=new Intent(TrainerActivity.this, LoginActivity.class); //重新登录					
					 startActivity(intent);
		    	 }else{
		    		 comFunction.toastMsg(errorString, TrainerActivity.this);
		    		 errorString=null;
		    	 }
		   	 } 
		}
	}
	
	/**
	 * Unfollows the trainer with a POST whose JSON body names the current user and the trainer as
	 * concernedUserId.
	 */
	private class CancelTask extends AsyncTask<String, Void, String> {
		String errorString=null;
		JSONObject js_input;
		Gson gson = new Gson();
		
		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("concernedUserId", trainerId);
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {
				
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result[]=comFunction.getDataFromServer_P(TrainerActivity.this, 
					"/sociality/cancelConcern", js_input,isCheckHeader,userLoginId,accessToken);
			if(result[0]!=null&&"200".equals(result[0])){
					// commonResult and message are activity fields shared with DataTask; the two
					// tasks decode replies the same way.
					commonResult = gson.fromJson(result[1], CommonResult.class);					
					if(commonResult.getCode()!=200){ //判断access_token是否还在有效期
						if(commonResult.getCode()==401){
							errorString="401";
						}else {
							message=commonResult.getMessage();
							if(message==null){
								errorString="抱歉，执行有误";
							}else{
								errorString=message;
							}
						}
					}
			}else if("500".equals(result[0])||"net_error".equals(result[0])){
					errorString=result[1];
			}						
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before the views are touched so the follow button can start a new request
			// even if the update below fails.
			iCancelTask = null; 
			
			// Any exception while updating the views is swallowed, which leaves the button's label
			// as it was.
			try {
				if(errorString==null){
					// Restores the unfollowed label, so the next click on the button runs
					// DataTask.
					btn_addFocus.setText(getString(R.string.btn_gz));	
					btn_addFocus.setBackgroundResource(R.drawable.buttongreen);
				}else{
					if(errorString.equals("401")){
						comFunction.toastMsg(getString(R.string.tv_also_login), TrainerActivity.this);
			    		finish();
						Intent intent=new Intent(TrainerActivity.this, LoginActivity.class); //重新登录					
						startActivity(intent);
			    	 }else {
			    		 comFunction.toastMsg(errorString, TrainerActivity.this);
			    		 errorString=null;
			    	 }
				}
			} catch (Exception e) {
				
			}  
		}
	}
	
	/**
	 * Follows the trainer; it mirrors CancelTask but posts to the concern endpoint.
	 */
	private class DataTask extends AsyncTask<String, Void, String> {
		String errorString=null;
		JSONObject js_input;
		Gson gson = new Gson();
		
		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("concernedUserId", trainerId);
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
				js_input.put("responseCode", 200);
			} catch (Exception e) {
				
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result[]=comFunction.getDataFromServer_P(TrainerActivity.this, 
					"/sociality/concern", js_input,isCheckHeader,userLoginId,accessToken);

			if(result[0]!=null&&"200".equals(result[0])){
					commonResult = gson.fromJson(result[1], CommonResult.class);					
					if(commonResult.getCode()!=200){ //判断access_token是否还在有效期
						if(commonResult.getCode()==401){
							errorString="401";
						}else {
							message=commonResult.getMessage();
							if(message==null){
								errorString="抱歉，执行有误";
							}else{
								errorString=message;
							}
						}
					}
			}else if("500".equals(result[0])||"net_error".equals(result[0])){
					errorString=result[1];
			}						
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iDataTask = null; 
			
			try {
				if(errorString==null){
					// Switches to the followed label, so the next click on the button runs
					// CancelTask.
					btn_addFocus.setText(getString(R.string.btn_ygz));	
					btn_addFocus.setBackgroundResource(R.drawable.buttongrey);
				}else{
					if(errorString.equals("401")){
						comFunction.toastMsg(getString(R.string.tv_also_login), TrainerActivity.this);
						finish();
						Intent intent=new Intent(TrainerActivity.this, LoginActivity.class); //重新登录					
						startActivity(intent);
			    	}else {
			    		 comFunction.toastMsg(errorString, TrainerActivity.this);
			    		 errorString=null;
			    	}
				}
			} catch (Exception e) {
				
			}  
		}
	}
	
	/**
	 * Requests the first page of nine social entries for this trainer, using the query type stored
	 * in preferences, and keeps the parsed page in concernedPersonWithPagePara.
	 */
	private class SocialityTask extends AsyncTask<String, Void, String> {
		String errorString=null;
		Gson gson = new Gson();
		Map params = new HashMap();
		String act;
		
		@Override
		protected void onPreExecute() {
			act="/sociality/queryByTrainerId";
			
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("trainerId", trainerId);
			params.put("queryType", isPreferences.getSp().getInt("i_queryType", 0));
			params.put("pageNumber", 1);
			params.put("pageSize", 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);			
		}
		
		@Override
		protected String doInBackground(String... urls) {			
			String result[]=comFunction.getAllFromServer_G(TrainerActivity.this, 
					params,act,isCheckHeader,userLoginId,accessToken);
			
			if(result[0]!=null&&"200".equals(result[0])){
					concernedPersonWithPagePara = gson.fromJson(result[1], ConcernedPersonWithPagePara.class);
					if(concernedPersonWithPagePara.getCode()!=200){
						if(concernedPersonWithPagePara.getCode()==401){
							errorString="401";
						}else{
							// Unlike the other tasks, there is no fallback text here: a null
							// server message leaves errorString null, so no toast is shown.
							message=concernedPersonWithPagePara.getMessage();
							errorString=message;						
						}	
					}
			}else if("500".equals(result[0])||"net_error".equals(result[0])){
					errorString=result[1];
			}								
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iSocialityTask = null;
			
			// Only errors are handled; a successful reply changes no view.
			if(errorString!=null){
				if(errorString.equals("401")){
		    		 comFunction.toastMsg(getString(R.string.tv_also_login), TrainerActivity.this);
		    		 finish();
					 Intent intent=new Intent(TrainerActivity.this, LoginActivity.class); //重新登录					
					 startActivity(intent);
		    	 }else {
		    		 comFunction.toastMsg(errorString, TrainerActivity.this);
		    		 errorString=null;
		    	 }
			}		    	 
			
		}
	}
	
	public class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the leftmost visible page and arg1 is the fraction scrolled toward the next
			// one. The line moves to arg0 times tabWidth plus tabWidth times arg1; for example,
			// with tabWidth 360, page 1 at 0.5 gives 360 + 180 = 540 pixels.
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
			case 2:
				matrix.setTranslate(tabWidth * 2, 0);
				break;
			}
			float d=tabWidth * arg1;
			matrix.postTranslate(d,0);
			tabLine.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Resets all three labels to grey before highlighting the selected one, so only one
			// label is ever highlighted.
			tv_plans.setTextColor(getResources().getColor(R.color.zhu_gray));
			tv_resume.setTextColor(getResources().getColor(R.color.zhu_gray));
			tv_dynamic.setTextColor(getResources().getColor(R.color.zhu_gray));
			
			switch (arg0) {
			case 0:
				tv_resume.setTextColor(getResources().getColor(R.color.zhu_fense));		
				break;
			case 1:
				tv_plans.setTextColor(getResources().getColor(R.color.zhu_fense));		
				break;
			case 2:
				tv_dynamic.setTextColor(getResources().getColor(R.color.zhu_fense));			
				break;
			}	
		}
	}
	
	/**
	 * Supplies a new PageTrainerFragment for each of the three positions.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PageTrainerFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Must stay in step with the three tab labels, the three cases in PageListener and the
			// divisor used for tabWidth.
			return 3;
		}
	}

}
