/*
 * Shows a scrollable list of trainers from the "/trainers/query" service, with sort and gender
 * filters, pull-to-refresh, page-by-page loading and a search hand-off. TrainersTask always asks
 * for page 1 with a page size of pageNumber * 10, so it reloads every row seen so far in one
 * request and rebuilds the list and adapter. Scrolling to the last row starts TrainersLoadTask,
 * which fetches the next 10-row page and appends it to listInfos. The three tasks share the
 * gender, orderType, pageNumber, trainersWithPagePara and loadedPageSize fields. Each task clears
 * its own field in onPostExecute, which lets most start points refuse a second concurrent run.
 * Choosing a sort option starts location updates, and a changed fix re-runs the full query when
 * sorting by distance.
 */
package com.allaren.main;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.MessageErr;
import com.allaren.model.ProgramWithExercise;
import com.allaren.model.Trainer;
import com.allaren.model.TrainerListInfo;
import com.allaren.model.TrainersWithPagePara;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleSpinnerAdapter;
import com.allaren.wgt.RecycleTrainerAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The empty Location, status and provider callbacks further down are declared only because
 * AMapLocationListener requires them.
 */
public class TrainersMoreActivity extends FragmentActivity implements View.OnClickListener, AMapLocationListener {
	private RecyclerView mRecyclerView;
	//下拉刷新控件
	private android.support.v4.widget.SwipeRefreshLayout iSwipeRefreshLayout;
	//得到整个活动手机屏幕的布局
	private DisplayMetrics dm = new DisplayMetrics();

	private RecycleTrainerAdapter mAdapter;
	private LocationManager manager;
	/**
	 * The adapter's data set: each successful TrainersTask replaces it with a new list, and
	 * TrainersLoadTask appends to it; item clicks index into it by adapter position.
	 */
	private List<TrainerListInfo> listInfos;
	private ProgramWithExercise programWithExercise;
	private Trainer trainer;
	/**
	 * message is written from the tasks' background threads.
	 */
	private String message, userLoginId, accessToken;
	private boolean checkheader = true;
	/**
	 * pageNumber is the last 1-based page shown, and gender -1 means all. visibleItemCount holds
	 * the last visible row position, not a count, and orderType is 1 or 2, taken from the rank
	 * list position plus one.
	 */
	private int pageNumber = 1, gender = -1, visibleItemCount, orderType = 1;
	private LinearLayout ll_recyclerview, ll_back, ll_search, ll_rank, ll_sex;
	/**
	 * Options of the drop-down that is currently open, indexed by the positions its item clicks
	 * report.
	 */
	private List listpp;
	private RecyclerView sRecyclerView;
	private RecycleSpinnerAdapter sAdapter;

	private Button btn_back;
	private LocationManagerProxy mLocationManagerProxy;
	private MessageErr messageErr;
	private sPreferences isPreferences;
	private String coordinate;

	private TextView tv_rank, tv_sex;
	private TrainersTask iTrainersTask;
	private TrainersLoadTask iTrainersLoadTask;
	private TrainersAllTask iTrainersAllTask;
	/**
	 * Last successful reply from TrainersTask or TrainersLoadTask, read by the paging check for
	 * its total page count.
	 */
	private TrainersWithPagePara trainersWithPagePara;
	/**
	 * Page size that trainersWithPagePara's total pages were counted in: 10 after a load, or
	 * pageNumber * 10 after a full query.
	 */
	private int loadedPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created before the login id, token and any query parameters are read from
		// preferences.
		isPreferences = new sPreferences(this);
		setContentView(R.layout.trainers_mg);

		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		getWindowManager().getDefaultDisplay().getMetrics(dm);//得到整个活动手机屏幕的布局

		// Both credentials are read once here and passed to every server call; absent keys give an
		// empty string.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		mRecyclerView = (RecyclerView) findViewById(R.id.id_trainersRecyclerview);
		iSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) findViewById(R.id.id_iswipeRefreshLayout);
		ll_recyclerview = (LinearLayout) findViewById(R.id.ll_recyclerview);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);

		ll_rank = (LinearLayout) findViewById(R.id.ll_rank);
		ll_rank.setOnClickListener(this);

		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_sex.setOnClickListener(this);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_rank = (TextView) findViewById(R.id.tv_rank);

		// The list views are wired only after this first query succeeds with at least one trainer,
		// in TrainersTask.onPostExecute.
		if (iTrainersTask == null) {
			iTrainersTask = new TrainersTask();
			iTrainersTask.execute();
		}
	}

	/**
	 * Turns GPS off and asks for "lbs" fixes with 60 * 1000 and 15 as the time and distance
	 * arguments. It runs each time a sort option is picked, and results arrive in
	 * onLocationChanged.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);

	}

	/**
	 * Wires pull-to-refresh and bottom-of-list paging; runs after every non-empty TrainersTask
	 * result.
	 */
	private void initView() {
		iSwipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh re-runs the full query, so all pageNumber pages already loaded come
				// back in one request.
				if (iTrainersTask == null) {
					iTrainersTask = new TrainersTask();
					iTrainersTask.execute();
				}
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {// 添加滚动监听
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {

						super.onScrollStateChanged(recyclerView, newState);
						// The end is reached when scrolling stops and the last visible position
						// equals the last adapter index.
						if (newState == RecyclerView.SCROLL_STATE_IDLE
								&& visibleItemCount == mAdapter.getItemCount() - 1) {

							// 设置正在刷新
							iSwipeRefreshLayout.setRefreshing(true);

							if (iTrainersLoadTask == null) {
								// Uses the page data of whichever list query succeeded last;
								// loadedPageSize is the page size that data was counted in.
								if (trainersWithPagePara.getPages()
										.getTotalPages() * loadedPageSize > pageNumber * 10) {
									// Example: totalPages 3 at size 10 gives 30; at pageNumber 2,
									// 30 > 20 loads page 3, and at pageNumber 3, 30 > 30 fails and
									// shows the no-more toast.
									pageNumber++;
									isPreferences.updateSp("load_pageNumber",
											pageNumber);

									iTrainersLoadTask = new TrainersLoadTask();
									iTrainersLoadTask.execute();
								} else {
									// The spinner was switched on above, so it must be switched
									// off here when no page is fetched.
									comFunction.toastMsg(getString(R.string.tv_no_more_load),
											TrainersMoreActivity.this);

									iSwipeRefreshLayout
											.setRefreshing(false);
								}
							}
						}

					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {

						super.onScrolled(recyclerView, dx, dy);

						// Kept current on every scroll so onScrollStateChanged can compare it with
						// the item count.
						visibleItemCount = layoutManager
								.findLastVisibleItemPosition();

					}
				});

	}

	/**
	 * Builds a new adapter over the current listInfos, so after a refresh the view is bound to the
	 * newly created list.
	 */
	private void initRel() {
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);// 使RecyclerView保持固定的大小,这样会提高RecyclerView的性能

		// 创建Adapter，并指定数据集
		mAdapter = new RecycleTrainerAdapter(this, listInfos);
		mAdapter.setOnItemClickListener(new RecycleTrainerAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// TrainerActivity receives the trainer's id under "yujian_trainerId".
				bundle.putString("yujian_trainerId", listInfos.get(position).getId());
				intent.setClass(TrainersMoreActivity.this, TrainerActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Only a fix with error code 0 updates the stored coordinate; other fixes are ignored.
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				// Stored as "latitude,longitude", for example "31.2,121.4", and sent as
				// traineeCoord by every query.
				coordinate = amapLocation.getLatitude() + ","
						+ amapLocation.getLongitude();
				// The change is measured before the new value overwrites the saved one, otherwise
				// moved would always be false.
				boolean moved = !coordinate.equals(isPreferences.getSp().getString("m_coordinate", ""));
				isPreferences.updateSp("m_coordinate", coordinate);
				// 按距离排序时, 定位结果晚于查询到达: 位置变了就按新位置重新查询
				if (moved && orderType == 2) {
					iTrainersTask = new TrainersTask();
					iTrainersTask.execute();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy exists only once a sort option has been chosen and init has run.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destroy();
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			// Search fetches the first 20 trainers with the current filters and an empty name,
			// then opens SearchActivity with the result.
			if (iTrainersAllTask == null) {
				iTrainersAllTask = new TrainersAllTask();
				iTrainersAllTask.execute();
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_sex:
			// i_spinner records which list is open (3 rank, 4 sex);
			// the default 2 matches neither. Tapping the open list's header again hides it, and
			// the other header rebuilds the list in its place.
			if (ll_recyclerview.getVisibility() == View.VISIBLE
					&& isPreferences.getSp().getInt("i_spinner", 2) == 4) {
				ll_recyclerview.setVisibility(View.GONE);
			} else {
				// Marks the sex list as open before it is built, so initSpinner's click handler
				// maps positions to a gender.
				isPreferences.updateSp("i_spinner", 4);
				// Positions 0, 1 and 2 become gender -1, 0 and 1 in the click handler.
				listpp = new ArrayList();
				listpp.add(getString(R.string.tv_all));
				listpp.add(getString(R.string.tv_men));
				listpp.add(getString(R.string.tv_women));
				initSpinner();
			}
			break;
		case R.id.ll_rank:
			if (ll_recyclerview.getVisibility() == View.VISIBLE
					&& isPreferences.getSp().getInt("i_spinner", 2) == 3) {
				ll_recyclerview.setVisibility(View.GONE);
			} else {

				isPreferences.updateSp("i_spinner", 3);
				// Positions 0 and 1 become orderType 1 and 2.
				listpp = new ArrayList();
				listpp.add(getString(R.string.tv_renqi));
				listpp.add(getString(R.string.tv_juli));
				initSpinner();

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Rebinds the drop-down RecyclerView to the current listpp and shows its container.
	 */
	private void initSpinner() {
		sRecyclerView = (RecyclerView) findViewById(R.id.Recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		sRecyclerView.setLayoutManager(layoutManager);
		sRecyclerView.setItemAnimator(new DefaultItemAnimator());
		sRecyclerView.setHasFixedSize(true);// 使RecyclerView保持固定的大小,这样会提高RecyclerView的性能

		// 创建Adapter，并指定数据集
		sAdapter = new RecycleSpinnerAdapter(this, listpp);
		sAdapter.setOnItemClickListener(new RecycleSpinnerAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(final View view, final int position) {
				ll_recyclerview.setVisibility(View.GONE);
				if (isPreferences.getSp().getInt("i_spinner", 2) == 3) {
					// Location updates start for either sort option, not only the distance order.
					init();
					orderType = position + 1;
					tv_rank.setText(listpp.get(position) + "");
				} else if (isPreferences.getSp().getInt("i_spinner", 2) == 4) {
					if (position == 0) {
						gender = -1;
					} else {
						// Example: position 2 (women) gives gender 1, position 1 gives 0.
						gender = position - 1;
					}
					tv_sex.setText(listpp.get(position) + "");
				}

				// A filter change keeps pageNumber, so the new query returns as many rows as were
				// already loaded.
				if (iTrainersTask == null) {
					iTrainersTask = new TrainersTask();
					iTrainersTask.execute();
				}

			}
		});
		sRecyclerView.setAdapter(sAdapter);
		ll_recyclerview.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches page pageNumber at size 10 and appends its trainers to the list already shown.
	 */
	private class TrainersLoadTask extends AsyncTask<String, Void, String> {
		TrainersWithPagePara reply;
		String errorString = null;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap<>();

		@Override
		protected void onPreExecute() {
			// Parameters are captured on the UI thread before the request, so filter changes made
			// while it runs do not affect it.
			act = "/trainers/query";
			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("traineeCoord",
					isPreferences.getSp().getString("m_coordinate", ""));
			params.put("queryType", 0);
			params.put("name", isPreferences.getSp().getString("m_name", ""));
			params.put("gender", gender);
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 10);
			params.put("orderType", orderType);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);

		}

		// 后台操作
		@Override
		protected String doInBackground(String... args) {
			// Element 0 is a status string compared with "200", "500" or "net_error"; element 1 is
			// the JSON body or the error text.
			String[] requery = comFunction.getAllFromServer_G(TrainersMoreActivity.this, params, act,
					checkheader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				reply = gson.fromJson(requery[1], TrainersWithPagePara.class);
				// A reply code of 401 becomes the "401" marker; any other non-200 code uses the
				// server message or a fixed fallback text.
				if (reply.getCode() != 200) {
					if (reply.getCode() == 401) {
						errorString = "401";
					} else {
						message = reply.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				} else {
					// Only successful replies replace the shared page data used by the paging
					// check.
					trainersWithPagePara = reply;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Clearing the field lets the next scroll to the end start another load.
			iTrainersLoadTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				// Rows now arrive in pages of 10, so the page-count check uses 10 again.
				loadedPageSize = 10;
				for (int i = 0; i < reply.getTrainers().size(); i++) {
					listInfos.add(reply.getTrainers().get(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), TrainersMoreActivity.this);
				finish();
				startActivity(new Intent(TrainersMoreActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, TrainersMoreActivity.this);
				// Rolls back the increment made before the request, so the next scroll retries the
				// same page.
				pageNumber--;
				isPreferences.updateSp("load_pageNumber", pageNumber);
				errorString = null;
			}

		}

	}

	/**
	 * Its own trainersWithPagePara field hides the activity's field, so search results never
	 * change the paging state.
	 */
	private class TrainersAllTask extends AsyncTask<String, Void, String> {
		TrainersWithPagePara trainersWithPagePara;
		String errorString = null;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap<>();

		@Override
		protected void onPreExecute() {
			act = "/trainers/query";
			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("traineeCoord",
					isPreferences.getSp().getString("m_coordinate", ""));
			params.put("queryType", 0);
			params.put("name", "");
			params.put("gender", gender);
			params.put("pageNumber", 1);
			params.put("pageSize", 20);
			params.put("orderType", orderType);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
		}

		// 后台操作
		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(TrainersMoreActivity.this, params, act,
					checkheader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				trainersWithPagePara = gson.fromJson(requery[1], TrainersWithPagePara.class);
				if (trainersWithPagePara.getCode() != 200) {
					if (trainersWithPagePara.getCode() == 401) {
						errorString = "401";
					} else {
						message = trainersWithPagePara.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iTrainersAllTask = null;
			if (errorString == null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole reply goes to SearchActivity as a Serializable extra under
				// "ser_trainersWithPagePara".
				bundle.putSerializable("ser_trainersWithPagePara", trainersWithPagePara);
				intent.setClass(TrainersMoreActivity.this, SearchActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), TrainersMoreActivity.this);
				finish();
				startActivity(new Intent(TrainersMoreActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, TrainersMoreActivity.this);
				errorString = null;
			}
		}

	}

	/**
	 * Reloads the list from page 1 and replaces it; started at creation, on refresh, on a filter
	 * choice and on a moved fix.
	 */
	private class TrainersTask extends AsyncTask<String, Void, String> {
		TrainersWithPagePara reply;
		String errorString = null;
		String act;
		Gson gson = new Gson();
		Map params = new HashMap<>();

		@Override
		protected void onPreExecute() {
			act = "/trainers/query";
			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("traineeCoord",
					isPreferences.getSp().getString("m_coordinate", ""));
			params.put("queryType", 0);
			params.put("name", "");
			params.put("gender", gender);
			params.put("pageNumber", 1);
			// Example: with pageNumber 3 this sends pageSize 30, page 1, so a refresh keeps all
			// three loaded pages.
			params.put("pageSize", pageNumber * 10);
			params.put("orderType", orderType);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
		}

		// 后台操作
		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(TrainersMoreActivity.this, params, act,
					checkheader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				reply = gson.fromJson(requery[1], TrainersWithPagePara.class);
				if (reply.getCode() != 200) {
					if (reply.getCode() == 401) {
						errorString = "401";
					} else {
						message = reply.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				} else {
					trainersWithPagePara = reply;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iTrainersTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				listInfos = new ArrayList<TrainerListInfo>();
				// Records the size just requested, such as 30, so totalPages is scaled by that
				// size in the paging check.
				loadedPageSize = (Integer) params.get("pageSize");
				if (reply.getTrainers().size() == 0) {
					// No trainers hides the whole refresh area until a later load returns
					// trainers.
					iSwipeRefreshLayout.setVisibility(View.GONE);
				} else {
					iSwipeRefreshLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < reply.getTrainers().size(); i++) {
						listInfos.add(reply.getTrainers().get(i));
					}
					// Views are wired and a new adapter is built for the new list only when
					// trainers came back.
					initView();
					initRel();
				}
			} else if (errorString.equals("401")) {
				// An expired login ends this screen and opens the login screen after a toast.
				comFunction.toastMsg(getString(R.string.tv_also_login), TrainersMoreActivity.this);
				finish();
				startActivity(new Intent(TrainersMoreActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, TrainersMoreActivity.this);
				errorString = null;
			}

		}

	}

}
