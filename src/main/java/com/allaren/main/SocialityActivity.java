/*
 * Shows a paged list of people tied to a user or trainer, with each row able to follow, unfollow
 * or open a profile. onCreate reads login data and intent extras, sets the title, and starts
 * SocialityTask. SocialityTask loads every page so far in one request, fills
 * concernedPersonListInfo, and then calls initView to attach the adapter and listeners. Scrolling
 * to the end starts SocialityLoadTask, which appends the next 9-item page. Row clicks start
 * DataTask or CancelTask, and either one runs SocialityTask again when it succeeds. All tasks
 * share pageNumber, lastPageSize, concernedPersonWithPagePara and the list through fields of the
 * activity.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommonResult;
import com.allaren.model.ConcernedPersonListInfo;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleSocialityAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialityActivity extends Activity implements View.OnClickListener {
	 private CommonResult commonResult;
	 private MessageErr messageErr;
	 private UserWithConcern userWithConcern;
	 /**
	  * Each task handle is non-null only while its request runs. The null checks before execute()
	  * allow one request of each kind at a time, and each onPostExecute sets its handle back to
	  * null.
	  */
	 private SocialityTask iSocialityTask;
	 private SocialityLoadTask iSocialityLoadTask;
	 private CancelTask iCancelTask;
	 private DataTask iDataTask;
	 private String userLoginId = null;
	 private String accessToken = null;
	 private sPreferences isPreferences;
	 private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	 /**
	  * Comes from the "yujian_queryType" extra. Values 1, 2 and 3 pick the title and empty-list
	  * text, and the value is also sent to the server as queryType.
	  */
	 private int queryType = 0;
	 private String trainerId;
	 /**
	  * Set by a row click just before DataTask or CancelTask starts. Those tasks read it in
	  * onPreExecute.
	  */
	 private String concernedUserId = null;
	
	private RecyclerView mRecyclerView;  
	private List<ConcernedPersonListInfo> concernedPersonListInfo;  

	/**
	 * Holds the last visible adapter position from onScrolled, not a count. The scroll listener
	 * compares it with getItemCount() - 1.
	 */
	private int visibleItemCount;  
	
	 /**
	  * Passed unchanged to every server call in this activity.
	  */
	 private boolean isCheckHeader = true; 
	 
	 private String message;
	 
	 private LinearLayout ll_back;
	 private LinearLayout ll_sociality;
	 private TextView tv_socialityName;
	 
	 private RecycleSocialityAdapter mAdapter;
	 
	 private SwipeRefreshLayout iSwipeRefreshLayout;
	 
	 /**
	  * Counts the 9-item pages loaded so far. A full reload asks for pageNumber*9 items from page
	  * 1, so a refresh keeps everything the user has scrolled through.
	  */
	 private int pageNumber = 1;
	 
	 /**
	  * Page size of the request that last filled concernedPersonWithPagePara.
	  */
	 private int lastPageSize = 9;
	 
	 private CustomProgressDialog pd = null;
	 
	 private TextView tv_nodataName;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sociality);
		
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		tv_socialityName = (TextView)findViewById(R.id.tv_socialityName);
		
		// Preferences Activity
		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		// trainerId is sent as partyId or trainerId, depending on the byUser preference.
		queryType = getIntent().getIntExtra("yujian_queryType", 0);
		trainerId = getIntent().getStringExtra("yujian_trainerId");
		
		mRecyclerView = (RecyclerView) findViewById(R.id.id_socialityRecyclerview);
		iSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.id_sociality_SwipeRefreshLayout);
		tv_nodataName = (TextView)findViewById(R.id.tv_nodataName);
		
		
		//返回
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		//无数据布局
		ll_sociality = (LinearLayout)findViewById(R.id.ll_sociality);
		//设置名字
		if(queryType == 1){
			tv_socialityName.setText(getString(R.string.tv_gz));
			tv_nodataName.setText("暂无关注");
		}else if(queryType == 2){
			tv_socialityName.setText(getString(R.string.tv_fs));
			tv_nodataName.setText("暂无粉丝");
		}else if(queryType == 3){
			
			// With byUser 0, the title and empty text use the tv_jl string and its matching
			// message. Otherwise they use tv_xy.
			if(isPreferences.getSp().getInt("byUser", 0)==0){
				tv_socialityName.setText(getString(R.string.tv_jl));
				tv_nodataName.setText("暂无教练");
			}else {
				tv_socialityName.setText(getString(R.string.tv_xy));
				tv_nodataName.setText("暂无学员");
			}
			
		}
		
		//网络请求，获取列表
		if(iSocialityTask == null){
			iSocialityTask = new SocialityTask();
			iSocialityTask.execute();
		}
		
		

		//顶部状态栏颜色
		comFunction.notification(SocialityActivity.this, R.color.zhu_zi);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	//初始化
	private void initView(){
		// SwipeRefreshLayout的下拉刷新  
        iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
            @Override  
            public void onRefresh() {  
            	// Pull-to-refresh runs a full reload and does nothing while one is already
            	// running, though the spinner stays shown.
            	if(iSocialityTask == null){
            		iSocialityTask = new SocialityTask();
            		iSocialityTask.execute();
    			}
                    
            }  
        });
		
        
        // 设置布局管理器  
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);  
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);  
        // initView runs after each successful non-empty full load, so the layout manager,
        // listeners and a new adapter are installed again over the same list object.
        mRecyclerView.setLayoutManager(layoutManager);

        
        
        // 添加滚动监听  
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {  
                super.onScrollStateChanged(recyclerView, newState);  
                  
                // 判断屏幕状态  
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&   
                        visibleItemCount == mAdapter.getItemCount() - 1) {    
                    // The scroll has stopped with the last item on screen. The spinner is shown
                    // before the check, so both branches below must clear it or leave it to the
                    // load task.
                    iSwipeRefreshLayout.setRefreshing(true);  
                    if(iSocialityLoadTask == null){
                    	// Uses totalPages from the last reply times the page size of that reply,
                    	// compared with the items requested so far. Example: the first load gives
                    	// totalPages 3 with lastPageSize 9, and 27 > 1*9, so page 2 is loaded.
                    	// After a refresh at pageNumber 2, lastPageSize is 18, so totalPages 2
                    	// gives 36 > 18.
                    	if(concernedPersonWithPagePara.getPages().getTotalPages()*lastPageSize>pageNumber*9){
                    		// Increased before the request so onPreExecute sends the new page.
                    		// SocialityLoadTask lowers it again on failure so the same page is
                    		// retried.
                    		pageNumber ++;
                    		iSocialityLoadTask = new SocialityLoadTask();
                    		iSocialityLoadTask.execute();
                		}else {
									comFunction.toastMsg(
											getString(R.string.tv_no_more_load),
											SocialityActivity.this);
									iSwipeRefreshLayout.setRefreshing(false);

								}
						
					}
                }  
            }  
  
            @Override  
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {  
                super.onScrolled(recyclerView, dx, dy);  
                  
                // 最后显示的条目  
                visibleItemCount = layoutManager.findLastVisibleItemPosition();  
            }  
        });  
  
        //添加动画效果  
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());  
        mRecyclerView.setHasFixedSize(true); // 如果RecyclerView尺寸不变而数据可以变化  
        // The adapter is given the same list that the tasks later add to or clear before calling
        // notifyDataSetChanged.
        mAdapter = new RecycleSocialityAdapter(SocialityActivity.this, concernedPersonListInfo);
        mAdapter.setOnItemClickListener(new RecycleSocialityAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClickListener(View view, int position) {
				// With isClick 1, a tap toggles follow state. A tap on the user's own row (same id
				// as m_userId) does nothing.
				if(isPreferences.getSp().getInt("isClick", 3)==1){
				
					concernedUserId = concernedPersonListInfo.get(position).getId();
					
					if(!isPreferences.getSp().getString("m_userId", "").equals(concernedUserId)){
						//不能关注自己
						if("0".equals(concernedPersonListInfo.get(position).getConcernedStatus())){
							// A concernedStatus of "0" posts to /sociality/concern. Any other
							// status posts to /sociality/cancelConcern.
							if(iDataTask == null){
								iDataTask = new DataTask();
								iDataTask.execute();
							}
						}else{
							if(iCancelTask == null){
								iCancelTask = new CancelTask();
								iCancelTask.execute();
							}
						}
					}
					
				}
					
				// With isClick 2, a tap opens a profile: PersonalActivity for the user's own row,
				// otherwise UserActivity with the row id as "yujian_userId".
				if(isPreferences.getSp().getInt("isClick", 3)==2){

					if(isPreferences.getSp().getString("m_userId", "").equals(concernedPersonListInfo.get(position).getId())){
						startActivity(new Intent(SocialityActivity.this,PersonalActivity.class));
					}else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("yujian_userId", concernedPersonListInfo.get(position).getId());
						intent.setClass(SocialityActivity.this, UserActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}); 
        
        mRecyclerView.setAdapter(mAdapter);  
	}
		

	//加载更多
		private class SocialityLoadTask extends AsyncTask<String, Void, String> {
			/**
			 * Requests one 9-item page at index pageNumber and appends its people to the shown
			 * list.
			 */
			String errorString = null;
			Gson gson = new Gson();
			Map params = new HashMap();
			String act ;
			@Override
			protected void onPreExecute() {
				
				// With byUser 0, the query goes to queryByUserId with partyId. Otherwise it goes
				// to queryByTrainerId with trainerId. SocialityTask uses the same choice.
				if(isPreferences.getSp().getInt("byUser", 0)==0){
					params.put("partyId", trainerId);
			    	act = "/sociality/queryByUserId";
				}else {
					params.put("trainerId", trainerId);
					act = "/sociality/queryByTrainerId";
				}
				
			    params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			    params.put("queryType", queryType);
			    params.put("pageNumber", pageNumber);
			    params.put("pageSize", 9);
		    	params.put("language", isPreferences.getSp().getInt("i_language", 1));
			}
			@Override
			protected String doInBackground(String... args) {
				String[] requery = comFunction.getAllFromServer_G(
						SocialityActivity.this, params, act ,
						isCheckHeader, userLoginId, accessToken);

				// requery[0] is a transport status and requery[1] is the body or error text. A
				// "200" body is then checked for its own code: 401 becomes the "401" marker, and
				// other non-200 codes use the server message or a fixed fallback.
				if (requery[0] != null && "200".equals(requery[0])) {					
					ConcernedPersonWithPagePara reply = gson.fromJson(requery[1],
							ConcernedPersonWithPagePara.class);
					if (reply.getCode() != 200) {
						if (reply.getCode() == 401) {
							errorString = "401";
						} else {
							message = reply.getMessage();
							errorString = message == null ? "抱歉，执行有误" : message;
						}
					} else {
						concernedPersonWithPagePara = reply;
					}
				} else if ("500".equals(requery[0])
						|| "net_error".equals(requery[0])) {
					// On "500" or "net_error", the text in requery[1] is shown to the user as is.
					errorString = requery[1];
				}

				return null;
			}
			@Override
			protected void onPostExecute(final String result) {
				// Cleared first so a new scroll can start the next page, whatever the result.
				iSocialityLoadTask = null;
				
				iSwipeRefreshLayout.setRefreshing(false);
				
				if (errorString == null) {

					// This request asked for exactly 9 items, so the next has-more check uses 9.
					lastPageSize = 9;
					for(int i = 0;i<concernedPersonWithPagePara.getConcernedPersons().size();i++){
						concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
					}
					
					mAdapter.notifyDataSetChanged();
					
				} else {
					// Undoes the increase from the scroll listener so the failed page is requested
					// again next time.
					pageNumber --;
					if (errorString.equals("401")) {
						comFunction.toastMsg(
								getString(R.string.tv_also_login),
								SocialityActivity.this);
						// The "401" marker closes this screen and opens LoginActivity.
						finish();
						startActivity(new Intent(SocialityActivity.this,
								LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, SocialityActivity.this);
						errorString = null;
					}

				}
			}
		}

	// 获取列表
	private class SocialityTask extends AsyncTask<String, Void, String> {
		/**
		 * Replaces the list with pages 1..pageNumber fetched as one page of pageNumber*9 items. It
		 * is used for the first load, pull-to-refresh, and after a follow or unfollow.
		 */
		String errorString = null;
		Gson gson = new Gson();
		Map params = new HashMap();
		String act ;
		@Override
		protected void onPreExecute() {
			//显示加载对话框
			pd = CustomProgressDialog.createDialog(SocialityActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd.show();
			
			if(isPreferences.getSp().getInt("byUser", 0)==0){
				params.put("partyId", trainerId);
		    	act = "/sociality/queryByUserId";
			}else {
				params.put("trainerId", trainerId);
				act = "/sociality/queryByTrainerId";
			}
			
		    params.put("userId", isPreferences.getSp().getString("m_userId", ""));
		    params.put("queryType", queryType);
		    params.put("pageNumber", 1);
		    // Example: after two loaded pages, pageNumber is 2, so page 1 with size 18 is
		    // requested, covering both pages at once.
		    params.put("pageSize", pageNumber*9);
	    	params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}
		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(
					SocialityActivity.this, params, act ,
					isCheckHeader, userLoginId, accessToken);
			Log.i("qwer", requery[1]+"!!!");
			if (requery[0] != null && "200".equals(requery[0])) {					
				ConcernedPersonWithPagePara reply = gson.fromJson(requery[1],
						ConcernedPersonWithPagePara.class);
				if (reply.getCode() != 200) {
					if (reply.getCode() == 401) {
						errorString = "401";
					} else {
						message = reply.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				} else {
					concernedPersonWithPagePara = reply;
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}
		@Override
		protected void onPostExecute(final String result) {
			iSocialityTask = null;
			if (errorString == null) {
				// The cast works because pageSize was stored as an autoboxed int. This records the
				// size behind concernedPersonWithPagePara for the has-more check.
				lastPageSize = (Integer) params.get("pageSize");
			}
			
			iSwipeRefreshLayout.setRefreshing(false);
			//关闭'加载请稍后'
			if(pd.isShowing()){
				pd.dismiss();
			}
			if (errorString == null) {
				// An empty reply shows the empty-state layout and hides the list. The old list
				// contents and adapter are left as they were.
				if(concernedPersonWithPagePara.getConcernedPersons().size()==0){
					ll_sociality.setVisibility(View.VISIBLE);
					iSwipeRefreshLayout.setVisibility(View.GONE);
				}else {
					ll_sociality.setVisibility(View.GONE);
					iSwipeRefreshLayout.setVisibility(View.VISIBLE);
					
					if(concernedPersonListInfo == null){
						concernedPersonListInfo = new ArrayList<>();
					}else {
						// Cleared instead of replaced, so an existing adapter keeps pointing at
						// this same list object.
						concernedPersonListInfo.clear();
					}
					
					for(int i = 0;i<concernedPersonWithPagePara.getConcernedPersons().size();i++){
						concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
					}
					
					initView();
				}
					
				
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), SocialityActivity.this);
				finish();
				startActivity(new Intent(SocialityActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, SocialityActivity.this);
				errorString = null;
			}
		}
	}
	
	//关注
		private class DataTask extends AsyncTask<String, Void, String> {
			/**
			 * Posts a follow request for concernedUserId as JSON, then runs a full reload so row
			 * states match the server.
			 */
			String errorString = null;
			
			JSONObject js_input;
			Gson gson = new Gson();
			@Override
			protected void onPreExecute() {
				js_input = new JSONObject();
				try {

					js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
					// Holds the id of the row that was tapped last.
					js_input.put("concernedUserId", concernedUserId);
					js_input.put("language", isPreferences.getSp().getInt("i_language", 1));

				} catch (Exception e) {
				}
			}

			@Override
			protected String doInBackground(String... params) {
				Log.i("qwert", ""+js_input);
				String[] requery = comFunction.getDataFromServer_P(
						SocialityActivity.this, "/sociality/concern", js_input, isCheckHeader, userLoginId, accessToken);
				if (requery[0] != null && "200".equals(requery[0])) {
					// Only a non-200 code inside a "200" body, or a "500"/"net_error" status, sets
					// errorString.
					commonResult = gson.fromJson(requery[1], CommonResult.class);
					if (commonResult.getCode() != 200) {
						if (commonResult.getCode() == 401) {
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
				} else if ("500".equals(requery[0])
						|| "net_error".equals(requery[0])) {
					errorString = requery[1];
				}
				return null;
			}

			@Override
			protected void onPostExecute(final String result) {
				iDataTask = null;
				try {
					if (errorString == null) {
						
						// Skipped if a full reload is already running. That reload may have
						// started before this change.
						if(iSocialityTask == null){
							iSocialityTask = new SocialityTask();
							iSocialityTask.execute();
							
						}
						
						
					} else {
						
						if (errorString.equals("401")) {
							comFunction.toastMsg(getString(R.string.tv_also_login), SocialityActivity.this);
							finish();
							startActivity(new Intent(SocialityActivity.this,
									LoginActivity.class));
						}else{
							comFunction.toastMsg(errorString, SocialityActivity.this);
							errorString = null;
						}
						

					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * 取消关注
		 */
		private class CancelTask extends AsyncTask<String, Void, String> {
			/**
			 * Does the same as DataTask but posts to /sociality/cancelConcern.
			 */
			String errorString = null;
			
			JSONObject js_input;
			Gson gson = new Gson();
			@Override
			protected void onPreExecute() {
				js_input = new JSONObject();
				try {

					js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
					js_input.put("concernedUserId", concernedUserId);
					js_input.put("language", isPreferences.getSp().getInt("i_language", 1));

				} catch (Exception e) {
				}
			}

			@Override
			protected String doInBackground(String... params) {
				Log.i("qwert", ""+js_input);
				String[] requery = comFunction.getDataFromServer_P(
						SocialityActivity.this, "/sociality/cancelConcern", js_input, isCheckHeader, userLoginId, accessToken);
				if (requery[0] != null && "200".equals(requery[0])) {
					commonResult = gson.fromJson(requery[1], CommonResult.class);
					if (commonResult.getCode() != 200) {
						if (commonResult.getCode() == 401) {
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
				} else if ("500".equals(requery[0])
						|| "net_error".equals(requery[0])) {
					errorString = requery[1];
				}
				return null;
			}

			@Override
			protected void onPostExecute(final String result) {
				iCancelTask = null;
				try {
					if (errorString == null) {
						
						// Reloads every loaded page so the tapped row shows its new status.
						if(iSocialityTask == null){
							iSocialityTask = new SocialityTask();
							iSocialityTask.execute();
							
						}
						
						
					} else {
						if (errorString.equals("401")) {
							comFunction.toastMsg(getString(R.string.tv_also_login), SocialityActivity.this);
							finish();
							startActivity(new Intent(SocialityActivity.this,
									LoginActivity.class));
						}else{
							comFunction.toastMsg(errorString, SocialityActivity.this);
							errorString = null;
						}
						

					}
				} catch (Exception e) {
				}
			}
		}
	 
	
}
