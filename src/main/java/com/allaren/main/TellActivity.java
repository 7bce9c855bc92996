/*
 * Shows the people the signed-in user follows, taken first from the page of results passed in the
 * intent, with a fixed helpdesk entry always placed at the top of the list. Pull-to-refresh runs
 * SocialityTask, which reloads everything shown so far in a single request. Scrolling to the last
 * row runs SocialityLoadTask, which fetches the next page of 9 and appends it. Both tasks share
 * pageNumber, concernedPersonWithPagePara and concernedPersonListInfo with the activity. A task
 * field is non-null while its task runs, which keeps a second copy of the same task from starting.
 * A 401 reply from either task closes the screen and opens the login screen.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.ConcernedPersonListInfo;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.MainUser;
import com.allaren.model.MessageErr;
import com.allaren.model.UserWithConcern;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleTellAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener only for the back row; the helpdesk row and the list
 * items have their own listeners.
 */
public class TellActivity extends Activity implements OnClickListener{	
	private RecycleTellAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout iSwipeRefreshLayout;
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	private UserWithConcern userWithConcern;
	private List<ConcernedPersonListInfo> concernedPersonListInfo;
	private boolean isCheckHeader=true;  //检测是否是需要检测是否存在user和token
	private String userLoginId=null;
	private String accessToken=null;
	/**
	 * Counts the pages of 9 loaded so far, starting at 1 because the intent already holds the
	 * first page; a refresh asks for pageNumber*9 items on page 1, so after three pages it fetches
	 * 27 rows at once.
	 */
	private int pageNumber=1;
	private MessageErr messageErr;
	private String message;
	private TextView tv_socialityName,tv_nodataName;
	private LinearLayout ll_sociality,ll_back,ll_tell;
	private ImageView img_sociality;
	private sPreferences isPreferences;
	/**
	 * Despite its name, this holds the adapter position of the last visible row, updated on every
	 * scroll event.
	 */
	private int visibleItemCount;
	private String concernedUserId=null;
	private MainUser mainUser;
	private EaseConversationListFragment conversationListFragment;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are used without null checks: the page data just below and mainUser when any
		// chat is opened.
		concernedPersonWithPagePara=(ConcernedPersonWithPagePara) getIntent().getSerializableExtra("ser_concernedPersonWithPagePara");
		mainUser=(MainUser) getIntent().getSerializableExtra("ser_mainUser");
		isPreferences=new sPreferences(this);
		// These credentials go with every server call made by the two tasks, together with
		// isCheckHeader.
		userLoginId=isPreferences.getSp().getString("m_userLoginId", "");
		accessToken=isPreferences.getSp().getString("m_accessToken", "");
		setContentView(R.layout.sociality);
		EaseUI.getInstance().init(this);
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		img_sociality=(ImageView) findViewById(R.id.img_sociality);
		img_sociality.setImageResource(R.drawable.logo);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_tell=(LinearLayout) findViewById(R.id.ll_tell);
		ll_tell.setVisibility(View.GONE);
		ll_tell.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TellActivity.this, ChatActivity.class);
			    intent.putExtra("userId","helpdesk_user");
			    intent.putExtra("fromnickname",mainUser.getNickname());
				intent.putExtra("fromavatarurl",mainUser.getHeadPhotoUrl());
				intent.putExtra("tonickname",getString(R.string.tv_customer));
				intent.putExtra("toavatarurl","pictures/uploadPictures/sandbag.png");
			    startActivity(intent);
			}
		});
		
		ll_sociality=(LinearLayout) findViewById(R.id.ll_sociality);
		tv_socialityName=(TextView) findViewById(R.id.tv_socialityName);
		tv_socialityName.setText(getString(R.string.tv_chat));
		mRecyclerView=(RecyclerView) findViewById(R.id.id_socialityRecyclerview);
		iSwipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.id_sociality_SwipeRefreshLayout);
		initView();
		// When the first page is empty, the placeholder layout is shown and no adapter is built.
		if(concernedPersonWithPagePara.getConcernedPersons().size()==0){
			iSwipeRefreshLayout.setVisibility(View.GONE);
			ll_sociality.setVisibility(View.VISIBLE);	
		}else{
			iSwipeRefreshLayout.setVisibility(View.VISIBLE);		
			ll_sociality.setVisibility(View.GONE);
			concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
			// The helpdesk entry sits at index 0, so adapter positions run one ahead of the
			// server's list; for example, the third person returned is at position 3.
			concernedPersonListInfo.add(new ConcernedPersonListInfo("helpdesk_user","",getString(R.string.tv_customer),1,"pictures/uploadPictures/sandbag.png",""));
			for(int i=0;i<concernedPersonWithPagePara.getConcernedPersons().size();i++){
				concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));		
			}
			initRel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		}
	}

	private void initView(){
		mRecyclerView=(RecyclerView) findViewById(R.id.id_socialityRecyclerview);
		iSwipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.id_sociality_SwipeRefreshLayout);
		iSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A non-null field means a refresh is still running, so extra pull gestures are
				// ignored until onPostExecute clears it.
				if(iSocialityTask==null){
				iSocialityTask=new SocialityTask();
				iSocialityTask.execute();}
			}
		});
		final LinearLayoutManager layoutManager=new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,int newState) {				
				super.onScrollStateChanged(recyclerView, newState);				
				// Loads more only once scrolling stops on the last row; with the helpdesk row plus
				// 9 people, the item count is 10 and the trigger is last visible position 9.
				if(newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == mAdapter.getItemCount() -1){
					// 最后一个可见的ITEM
		            iSwipeRefreshLayout.setRefreshing(true);
		            if(iSocialityLoadTask==null){
		            	// The page counter is raised before the task starts because its
		            	// onPreExecute reads it; a failed load lowers it again.
		            	if(concernedPersonWithPagePara.getPages().getTotalPages()>pageNumber){
		            		pageNumber=pageNumber+1;
		            		iSocialityLoadTask=new SocialityLoadTask();
		            		iSocialityLoadTask.execute();}
		            	else{
		            		// Stops the spinner started above when no further page exists.
		            		iSwipeRefreshLayout.setRefreshing(false);
		            	}
		            }
				}	
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				visibleItemCount = layoutManager.findLastVisibleItemPosition();
			}
		});
	}
	
	private void initRel(){
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecycleTellAdapter(this,concernedPersonListInfo);
		mAdapter.setOnItemClickListener(new RecycleTellAdapter.OnItemClickListener() {				
			@Override
			public void onItemClickListener(View view, int position) {
				// The stored "isClick" value picks the action: 1 opens a chat, 2 opens a profile,
				// and the default 3 or any other value does nothing.
				if(isPreferences.getSp().getInt("isClick", 3)==1){
					Intent intent = new Intent(TellActivity.this, ChatActivity.class);
				    intent.putExtra("userId",concernedPersonListInfo.get(position).getId());
				    intent.putExtra("fromnickname",mainUser.getNickname());
					intent.putExtra("fromavatarurl",mainUser.getHeadPhotoUrl());
					intent.putExtra("tonickname",concernedPersonListInfo.get(position).getNickname());
					intent.putExtra("toavatarurl",concernedPersonListInfo.get(position).getHeadPhotoUrl());
				    startActivity(intent);
				}else if(isPreferences.getSp().getInt("isClick", 3)==2){
					// Tapping one's own entry opens the personal screen rather than another user's
					// profile.
					if(isPreferences.getSp().getString("m_userId", "").equals(concernedPersonListInfo.get(position).getId())){
						startActivity(new Intent(TellActivity.this, PersonalActivity.class));
					}else{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("yujian_userId", concernedPersonListInfo.get(position).getId());
						intent.setClass(TellActivity.this, UserActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}
	
	/**
	 * Reloads pages 1..pageNumber as one page of pageNumber*9 items, so the refreshed list keeps
	 * the same length as what was already scrolled in.
	 */
	private class SocialityTask extends AsyncTask<String, Void, String> {
		ConcernedPersonWithPagePara refreshed;
		String errorString=null;
		String act;//具体查看的方法Actionf
		Gson gson=new Gson();
		Map params = new HashMap();
		@Override
		protected void onPreExecute() {	
			act="/sociality/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId",isPreferences.getSp().getString("m_userId", ""));
			params.put("queryType", 1);
			params.put("pageNumber", 1);
			params.put("pageSize", pageNumber*9);
			params.put("language",isPreferences.getSp().getInt("i_language", 1));
		}
		@Override
		protected String doInBackground(String... urls) {
            // Element 0 of the reply is a status ("200", "500" or "net_error") and element 1 is
            // the body or the error text.
            String[] requery=comFunction.getAllFromServer_G(TellActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
        	// Only a "200" reply is parsed; inside it, the body's own code separates an expired
        	// session (401) from other server errors, and any other status leaves errorString
        	// unset.
        	if(requery[0]!=null&& "200".equals(requery[0])){
        		refreshed=gson.fromJson(requery[1],ConcernedPersonWithPagePara.class);
        		if(refreshed.getCode()!=200){
        			if(refreshed.getCode()==401){
	        			errorString="401";
	        		}else{
	        			message=refreshed.getMessage();
	        			// When the server sends no message, a fixed fallback text is shown
	        			// instead.
	        			errorString=message==null?"抱歉，执行有误":message;
        			}
        		}
        	}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
        		errorString=requery[1];
        	}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Clearing the field first lets the next pull start a new refresh even if this one
			// failed.
			iSocialityTask=null;	
			iSwipeRefreshLayout.setRefreshing(false);
			if(errorString==null){
				// The list is rebuilt from scratch with the helpdesk entry first, so a refresh
				// replaces the rows rather than appending to them.
				concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
				concernedPersonListInfo.add(new ConcernedPersonListInfo("helpdesk_user","",getString(R.string.tv_customer),1,"pictures/uploadPictures/sandbag.png",""));
				if(refreshed.getConcernedPersons().size()==0){
					iSwipeRefreshLayout.setVisibility(View.GONE);
					ll_sociality.setVisibility(View.VISIBLE);		
				}else{
					ll_sociality.setVisibility(View.GONE);
					iSwipeRefreshLayout.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<refreshed.getConcernedPersons().size();i++){
					concernedPersonListInfo.add(refreshed.getConcernedPersons().get(i));
					initRel();
				}
			}else{
				// An expired session ends this screen and sends the user to log in again.
				if(errorString.equals("401")){
					comFunction.toastMsg(getString(R.string.tv_also_login), TellActivity.this);
					TellActivity.this.finish();
					startActivity(new Intent(TellActivity.this, LoginActivity.class));
				}else{					
					comFunction.toastMsg(errorString, TellActivity.this);
					errorString=null;
				}
			}
		}
	}
	private SocialityTask iSocialityTask;
	
	/**
	 * Fetches the single page at pageNumber with 9 items and appends it to the rows already shown.
	 */
	private class SocialityLoadTask extends AsyncTask<String, Void, String> {
		String errorString=null;
		String act;//具体查看的方法Actionf
		Gson gson=new Gson();
		Map params = new HashMap();
		@Override
		protected void onPreExecute() {
			act="/sociality/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId",isPreferences.getSp().getString("m_userId", ""));
			params.put("queryType", 1);
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 9);
			params.put("language",isPreferences.getSp().getInt("i_language", 1));
		}
		@Override
		protected String doInBackground(String... urls) {
            String[] requery=comFunction.getAllFromServer_G(TellActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
        	if(requery[0]!=null&& "200".equals(requery[0])){
        		ConcernedPersonWithPagePara loaded=gson.fromJson(requery[1],ConcernedPersonWithPagePara.class);
        		if(loaded.getCode()!=200){
        			if(loaded.getCode()==401){
	        			errorString="401";
	        		}else{
	        			message=loaded.getMessage();
	        			errorString=message==null?"抱歉，执行有误":message;
        			}
        		}else{
        			// Only a good page overwrites the shared page data, whose total page count
        			// gates the next scroll load.
        			concernedPersonWithPagePara=loaded;
        		}
        	}else if("500".equals(requery[0])||"net_error".equals(requery[0])){
        		errorString=requery[1];
        	}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			iSocialityLoadTask=null;	
			iSwipeRefreshLayout.setRefreshing(false);
			if(errorString==null){	
				// concernedPersonWithPagePara now holds only the page just loaded, so only the new
				// people are appended.
				for(int i=0;i<concernedPersonWithPagePara.getConcernedPersons().size();i++){
					concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
				}
				mAdapter.notifyDataSetChanged();
			}else{
				// Rolling back the counter makes the next scroll to the bottom ask for the same
				// page again.
				pageNumber=pageNumber-1;
				if(errorString.equals("401")){
					comFunction.toastMsg(getString(R.string.tv_also_login), TellActivity.this);
					TellActivity.this.finish();
					startActivity(new Intent(TellActivity.this, LoginActivity.class));
				}else{					
					comFunction.toastMsg(errorString, TellActivity.this);
					errorString=null;
				}
			}
		}
	}
	private SocialityLoadTask iSocialityLoadTask;
}
