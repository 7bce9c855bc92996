/*
 * Shows a paged list of people, each with a 0/1 flag in listZan that a tap toggles, and passes the
 * rows, flags and paging object back to PostActivity when the user leaves. onCreate takes the
 * first rows and flags from the Intent. After that, two AsyncTasks call /sociality/queryByUserId:
 * SocialityLoadTask appends the next page of 9 rows when the list is scrolled to its end, and
 * SocialityTask reloads every page shown so far on pull-to-refresh. Both tasks share pageNumber,
 * concernedPersonWithPagePara, concernedPersonListInfo and listZan with the UI code, and each is
 * started only while its field is null and clears it in onPostExecute. A 401 from either opens
 * LoginActivity.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.ConcernedPersonListInfo;
import com.allaren.model.ConcernedPersonWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecyclePostAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述: 小秘密点赞类
 */
public class PostZanActivity extends Activity implements View.OnClickListener{
	private RecyclerView mRecyclerView;
	private LinearLayout ll_back;
	private LinearLayout ll_sociality;
	private SwipeRefreshLayout iSwipeRefreshLayout;

	/**
	 * Passed with userLoginId and accessToken to each request made by the two tasks.
	 */
	private boolean isCheckHeader = true;
	private TextView tv_socialityName;

	private sPreferences isPreferences;
	private String userLoginId = null;
	private String accessToken = null;
	private String message;
	/**
	 * Count of 9-row pages now shown; onCreate replaces the 2 with the row count rounded up to
	 * whole pages, at least 1: 20 rows give (20+8)/9 = 3, no rows give 1.
	 */
	private int pageNumber = 2;
	private MessageErr messageErr;
	private RecyclePostAdapter mAdapter;
	/**
	 * Holds the adapter position of the last visible row, set in onScrolled and compared with the
	 * item count to detect the end of the list.
	 */
	private int visibleItemCount;
	private SocialityTask iSocialityTask;
	private SocialityLoadTask iSocialityLoadTask;
	/**
	 * One 0/1 flag per row, matched to concernedPersonListInfo by index; the adapter reads it and
	 * a tap flips it. The list from the Intent replaces this empty one in onCreate.
	 */
	private List<Integer> listZan = new ArrayList<Integer>();

	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	private List<ConcernedPersonListInfo> concernedPersonListInfo;
	private int queryType = 0;
	private String concernedUserId = null;
	private String image = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These three extras are the ones onClick and onKeyDown put when starting PostActivity, so
		// flags and loaded rows survive a round trip.
		concernedPersonWithPagePara = (ConcernedPersonWithPagePara) this
				.getIntent().getSerializableExtra(
						"ser_concernedPersonWithPagePara");
		listZan = this.getIntent().getIntegerArrayListExtra(
						"listZan");
		image = this.getIntent().getStringExtra(
				"path");
		isPreferences = new sPreferences(PostZanActivity.this);

		comFunction.notification(this, R.color.zhu_zi);
		queryType = isPreferences.getSp().getInt("i_queryType", 0);
		setContentView(R.layout.circle_post_zan);

		// 崩溃
		CrashReport.initCrashReport(PostZanActivity.this, "YOUR_BUGLY_APP_ID", false);

		// Read once here and sent as credentials with every request the two tasks make.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// 回退
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		// 标题
		tv_socialityName = (TextView) this.findViewById(R.id.tv_socialityName);
		tv_socialityName.setText(getString(R.string.tv_tx));
		// 初始化控件
		initView();
		// 存数据
		concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
		// 每人一个提醒标记, 再次进入时沿用已有的标记
		for (int i = 0; i < concernedPersonWithPagePara.getConcernedPersons().size(); i++) {
			concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
			if (i >= listZan.size()) listZan.add(0);
			// The adapter is rebuilt on every pass, so the one left after the last pass covers all
			// rows.
			initRel();		
		}
		// 已显示的页数(每页9人)
		pageNumber = Math.max(1, (concernedPersonListInfo.size() + 8) / 9);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			// finish comes first, so this screen is dropped while PostActivity receives the
			// current flags and the paging object, including rows appended here.
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), PostActivity.class);
			intent.putExtra("path", image);
			intent.putExtra("listZan", (ArrayList<Integer>)listZan);
			intent.putExtra("ser_concernedPersonWithPagePara", concernedPersonWithPagePara);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 后退事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, so a held key does not start PostActivity
		// repeatedly; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), PostActivity.class);
			intent.putExtra("path", image);
			intent.putExtra("listZan", (ArrayList<Integer>)listZan);
			intent.putExtra("ser_concernedPersonWithPagePara", concernedPersonWithPagePara);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mRecyclerView = (RecyclerView) this
				.findViewById(R.id.id_circleRecyclerview);
		iSwipeRefreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.id_circle_SwipeRefreshLayout);
		iSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// While a refresh is already running, this pull starts nothing and the
						// running task ends the spinner.
						if (iSocialityTask == null) {
							iSocialityTask = new SocialityTask();
							iSocialityTask.execute();
						}
					}
				});

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// 拉到底部加载数据
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The spinner starts before the load guard, so while a load is running it stays on
				// until that task clears it.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& visibleItemCount == mAdapter.getItemCount() - 1) {
					iSwipeRefreshLayout.setRefreshing(true);
					if (iSocialityLoadTask == null) {
						// pageNumber is advanced before the request and stepped back if it fails, so
						// it names the last page asked for. With totalPages 4 and pageNumber 2, page 3 is fetched
						// next; once pageNumber reaches totalPages nothing more is requested.
						if (concernedPersonWithPagePara.getPages()
								.getTotalPages() > pageNumber) {
							++pageNumber;
							iSocialityLoadTask = new SocialityLoadTask();
							iSocialityLoadTask.execute();
						} else {
							comFunction.toastMsg(getString(R.string.tv_no_more_load), PostZanActivity.this);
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

	private void initRel() {
		// Builds a new adapter over the shared row and flag lists on each call; callers rely on
		// this to redraw after rows or flags change.
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);

		mAdapter = new RecyclePostAdapter(this, concernedPersonListInfo, listZan);
		mAdapter.setOnItemClickListener(new RecyclePostAdapter.OnItemClickListener() {
					@Override
					public void onItemClickListener(View view, int position) {
						
						// A tap flips the row's flag between 0 and 1, then the whole adapter is
						// rebuilt instead of one item being notified.
						if(listZan.get(position)==0){
							listZan.set(position, 1);
						}else{
							listZan.set(position, 0);
						}
						initRel();		
					}
				});

		mRecyclerView.setAdapter(mAdapter);

	}

	private class SocialityLoadTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		boolean loaded = false;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap();

		/**
		 * Runs on the UI thread after the scroll listener has advanced pageNumber, so the request
		 * names the next page of 9 rows.
		 */
		protected void onPreExecute() {
			act = "/sociality/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId", isPreferences.getSp().getString("m_userId", ""));
			params.put("queryType", 2);// 0用户的小秘密 1是用户关注的，2是所有人的
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));

		}

		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(
					PostZanActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null) {
				if ("200".equals(requery[0])) {
					ConcernedPersonWithPagePara reply = gson.fromJson(requery[1], ConcernedPersonWithPagePara.class);
					// Set only for an HTTP 200 with a parsed reply; without it onPostExecute
					// treats the run as failed even when errorString is null.
					loaded = true;
					if (reply.getCode() != 200) {
						if (reply.getCode() == 401) {
							errorString = "401";
						} else {
							message = reply.getMessage();
							errorString = message == null ? "抱歉，执行有误" : message;
						}
					} else {
						// A good page replaces the shared paging object for the next totalPages
						// check; onPostExecute puts all rows shown back into it for PostActivity.
						concernedPersonWithPagePara = reply;
					}
				} else {
					// Only 500 and net_error are shown as errors. Any other non-200 status leaves
					// errorString null, and no rows are added for it.
					if ("500".equals(requery[0])
							|| "net_error".equals(requery[0])) {
						errorString = requery[1];
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared whatever the outcome, so the next scroll to the end can start a new load.
			iSocialityLoadTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null && loaded) {
				// Each new row gets flag 0, keeping the row and flag lists the same length.
				for (int i = 0; i < concernedPersonWithPagePara.getConcernedPersons().size(); i++) {
					concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
					listZan.add(0);
				}
				concernedPersonWithPagePara.setConcernedPersons(concernedPersonListInfo);
				mAdapter.notifyDataSetChanged();
			} else {
				// The page was not shown, so it is asked for again next time.
				--pageNumber;
				if (errorString == null) {
					// A status other than 500 or net_error has no message to show.
				} else if (errorString.equals("401")) {
					comFunction.toastMsg(
							getString(R.string.tv_also_login),
							PostZanActivity.this);
					finish();
					// A rejected session closes this screen and opens LoginActivity instead.
					Intent intent = new Intent(PostZanActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					comFunction.toastMsg(errorString,
							PostZanActivity.this);
					errorString = null;
				}
			}
		}
	}

	private class SocialityTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		/**
		 * Paging object from before the request, put back after a good reply so that totalPages
		 * keeps counting pages of 9.
		 */
		ConcernedPersonWithPagePara previous;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap();

		protected void onPreExecute() {
			act = "/sociality/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId", isPreferences.getSp().getString("m_userId", ""));
			params.put("queryType", 2);// 0用户的小秘密 1是用户关注的，2是所有人的
			previous = concernedPersonWithPagePara;
			params.put("pageNumber", 1);
			// Page 1 sized to every row shown so far: pageNumber 3 gives one request for 27 rows,
			// and the reply replaces the list instead of being appended.
			params.put("pageSize", pageNumber * 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(PostZanActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
			if (requery[0] != null) {
				if ("200".equals(requery[0])) {
					ConcernedPersonWithPagePara reply = gson.fromJson(requery[1], ConcernedPersonWithPagePara.class);
					if (reply.getCode() != 200) {
						if (reply.getCode() == 401) {
							errorString = "401";
						} else {
							message = reply.getMessage();
							errorString = message == null ? "抱歉，执行有误" : message;
						}
					} else {
						// The reply briefly becomes the shared paging object; onPostExecute copies
						// its rows into previous and restores previous.
						concernedPersonWithPagePara = reply;
					}
				} else {
					if ("500".equals(requery[0])
							|| "net_error".equals(requery[0])) {
						errorString = requery[1];
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iSocialityTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			// errorString also stays null for statuses other than 200, 500 and net_error; the list
			// is then rebuilt from the unchanged paging object.
			if (errorString == null) {
				concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
				for (int i = 0; i < concernedPersonWithPagePara.getConcernedPersons().size(); i++) {
					concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
					// Existing flags stay at their index and only positions past the end get 0, so
					// the flag and row lists stay aligned by position.
					if (i >= listZan.size()) listZan.add(0);
					initRel();
				}
				// The paging of 9 per page is kept; this response counts pages of the larger size.
				previous.setConcernedPersons(concernedPersonWithPagePara.getConcernedPersons());
				concernedPersonWithPagePara = previous;
			} else {

				// As in SocialityLoadTask, a 401 sends the user to LoginActivity and any other
				// message is shown as a toast.
				if (errorString.equals("401")) {
					comFunction.toastMsg(
							getString(R.string.tv_also_login),
							PostZanActivity.this);
					finish();
					Intent intent = new Intent(PostZanActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					comFunction.toastMsg(errorString,
							PostZanActivity.this);
					errorString = null;
				}

			}
		}

	}
}
