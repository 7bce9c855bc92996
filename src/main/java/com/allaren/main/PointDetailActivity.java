/*
 * Shows the user's points history in a pull-to-refresh list that loads pages of 10. Page 1 arrives
 * in the launching Intent as a serialized AccumulatePointsDetailWithPagePara. When scrolling stops
 * with the last row visible, DataLoadTask fetches the next page and appends it. A pull refresh
 * runs DataTask instead, which asks for page 1 with a page size of pageNumber*10, so one request
 * returns every row shown so far and replaces the list and adapter. Each task is single-flight
 * through its iDataTask or iDataLoadTask field. On a 401 body code, either task closes the screen
 * and opens LoginActivity.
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
import com.allaren.function.comFunction;
import com.allaren.model.AccumulatePointsDetail;
import com.allaren.model.AccumulatePointsDetailWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.MyCommodityWithPagePara;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecyclePointDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointDetailActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back, ll_search;
	private TextView tv_fitnessplan;
	private SwipeRefreshLayout dSwipeRefreshLayout;
	private RecyclerView dRecyclerView;
	private RecyclePointDetailAdapter mAdapter;
	private sPreferences isPreferences;
	private List<AccumulatePointsDetail> accumulatePointsDetailList;
	private AccumulatePointsDetailWithPagePara accumulatePointsDetailWithPagePara;
	private MyCommodityWithPagePara myCommodityWithPagePara;
	private MessageErr messageErr;
	private String message;

	/**
	 * Highest page loaded so far. It starts at 1 because the Intent supplies page 1.
	 */
	private int pageNumber = 1;
	private boolean isCheckHeader = true;
	private String userLoginId = null, accessToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_prizes_main);
		comFunction.notification(this, R.color.zhu_zi);

		isPreferences = new sPreferences(this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		// onCreate needs this extra, because the loop below calls getAccumulatePoints() on it
		// directly. This object's page info also decides whether more pages exist.
		accumulatePointsDetailWithPagePara = (AccumulatePointsDetailWithPagePara) getIntent()
				.getSerializableExtra(
						"ser_accumulatePointsDetailWithPagePara");

		dSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.prizesSwipeRefreshLayout);
		dRecyclerView = (RecyclerView) findViewById(R.id.prizesRecyclerview);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setVisibility(View.GONE);

		tv_fitnessplan = (TextView) findViewById(R.id.tv_fitnessplan);
		tv_fitnessplan.setText(getString(R.string.tv_jifen_detail));
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		initView();
		// Rows are copied into a list owned by this activity, so later appends go to this list and
		// not to the one inside the extra.
		accumulatePointsDetailList = new ArrayList<AccumulatePointsDetail>();
		for (int i = 0; i < accumulatePointsDetailWithPagePara
				.getAccumulatePoints().size(); i++) {
			accumulatePointsDetailList
					.add(accumulatePointsDetailWithPagePara
							.getAccumulatePoints().get(i));
		}
		initRel();
	}

	private void initView() {
	
		dSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh that starts while another is running does nothing more. The
						// running task's onPostExecute clears the spinner.
						if (iDataTask == null) {
							iDataTask = new DataTask();
							iDataTask.execute();
						}
					}
				});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		dRecyclerView.setLayoutManager(layoutManager);

		dRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// visibleItemCount holds the last visible position, not a count. With 10 rows it
				// must equal 9, meaning the final row is on screen.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& visibleItemCount == mAdapter.getItemCount() - 1) {
					dSwipeRefreshLayout.setRefreshing(true);
					// If a page load is already running, the spinner stays on until that task
					// finishes.
					if (iDataLoadTask == null) {
						// The total comes from the first page or the last page load, never from a
						// refresh.
						if (accumulatePointsDetailWithPagePara.getPages()
								.getTotalPages() > pageNumber) {
							// The page number goes up before the request. DataLoadTask lowers it
							// again if the request fails with anything other than 401.
							pageNumber += 1;
							iDataLoadTask = new DataLoadTask();
							iDataLoadTask.execute();
						} else {
							dSwipeRefreshLayout.setRefreshing(false);
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Updated on every scroll. findLastVisibleItemPosition returns -1 when no row is
				// laid out.
				visibleItemCount = layoutManager
						.findLastVisibleItemPosition();
			}
		});

	}

	private int visibleItemCount;

	/**
	 * Builds a fresh adapter over the current list each time it runs. DataTask calls it again
	 * after replacing the list, while DataLoadTask changes the existing list and only notifies the
	 * adapter.
	 */
	private void initRel() {
		dRecyclerView.setItemAnimator(new DefaultItemAnimator());
		dRecyclerView.setHasFixedSize(true);
		mAdapter = new RecyclePointDetailAdapter(this,
				accumulatePointsDetailList);
		dRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * These fields are non-null only while their task runs. Each onPostExecute sets its own back
	 * to null.
	 */
	private DataLoadTask iDataLoadTask;
	private DataTask iDataTask;

	// Reloads all pages loaded so far in a single request
	private class DataTask extends AsyncTask<String, Void, String> {
		String act;
		Map params = new HashMap();
		Gson gson = new Gson();
		String errorString = null;
		AccumulatePointsDetailWithPagePara response;

		@Override
		protected void onPreExecute() {
			act = "/points/queryDetailByUserId";

			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp()
					.getInt("i_language", 1));
			params.put("pageNumber", 1);
			// Example: after three pages are loaded, pageNumber is 3, so this asks for page 1 with
			// size 30, which covers every row already shown.
			params.put("pageSize", pageNumber * 10);
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(
					PointDetailActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			Log.i("qwert", requery[1]);
			// requery[0] is a status tag and requery[1] the body or error text. A "200" tag only
			// counts as success if the parsed body's code is also 200.
			if (requery[0] == null) {
			} else if ("200".equals(requery[0])) {
				response = gson.fromJson(requery[1],
						AccumulatePointsDetailWithPagePara.class);

				if (response.getCode() == 200) {

				} else if (response.getCode() == 401) {
					errorString = "401";
				} else {
					message = response.getMessage();
					// Uses the server's message, or a fixed text when the body has none. The
					// shared message field is also written by DataLoadTask.
					errorString = message == null ? "抱歉，执行有误" : message;
				}
			} else if ("500".equals(requery[0])) {
				errorString = requery[1];
			} else if ("net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			iDataTask = null;
			dSwipeRefreshLayout.setRefreshing(false);

			if (errorString == null) {
				// Builds a new list rather than clearing the old one. initRel then binds a new
				// adapter to it.
				accumulatePointsDetailList = new ArrayList<AccumulatePointsDetail>();

				for (int i = 0; i < response
						.getAccumulatePoints().size(); i++) {
					accumulatePointsDetailList
							.add(response
									.getAccumulatePoints()
									.get(i));
				}
				

				initRel();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login),
						PointDetailActivity.this);
				// The 401 case ends this screen and opens LoginActivity. Other errors only show a
				// toast.
				finish();
				startActivity(new Intent(PointDetailActivity.this,
						LoginActivity.class));

			} else {
				comFunction.toastMsg(errorString, PointDetailActivity.this);
				// Clearing errorString is what allows the success branch to run if this task
				// object reports again.
				errorString = null;
			}

		}

	}

	// Loads the next page and appends it to the list
	private class DataLoadTask extends AsyncTask<String, Void, String> {
		String act;
		Map params = new HashMap();
		Gson gson = new Gson();
		String errorString = null;
		AccumulatePointsDetailWithPagePara response;

		@Override
		protected void onPreExecute() {
			act = "/points/queryDetailByUserId";

			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp()
					.getInt("i_language", 1));
			// The scroll listener has already moved pageNumber to the page being requested.
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 10);
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(
					PointDetailActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] == null) {
			} else if ("200".equals(requery[0])) {
				response = gson.fromJson(requery[1],
						AccumulatePointsDetailWithPagePara.class);

				if (response.getCode() == 200) {

				} else if (response.getCode() == 401) {
					errorString = "401";
				} else {
					message = response.getMessage();
					errorString = message == null ? "抱歉，执行有误" : message;
				}
			} else if ("500".equals(requery[0])) {
				errorString = requery[1];
			} else if ("net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			iDataLoadTask = null;
			dSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				// Keeps this page's paging info, so its totalPages is compared with pageNumber on
				// the next scroll to the end.
				accumulatePointsDetailWithPagePara = response;
				for (int i = 0; i < response
						.getAccumulatePoints().size(); i++) {
					accumulatePointsDetailList
							.add(response
									.getAccumulatePoints().get(i));
				}
				
				// Rows are appended to the list the adapter already holds, so a full data-set
				// notification is enough to show them.
				mAdapter.notifyDataSetChanged();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login),
						PointDetailActivity.this);
				finish();
				startActivity(new Intent(PointDetailActivity.this,
						LoginActivity.class));

			} else {
				// Undoing the increment means the same page is requested on the next scroll to the
				// end. Example: a failed request for page 3 sets pageNumber back to 2.
				pageNumber -= 1;
				comFunction.toastMsg(errorString, PointDetailActivity.this);
				errorString = null;
			}

		}

	}
}
