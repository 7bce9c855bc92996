/*
 * Shows the signed-in user's prizes in a paged, pull-to-refresh list, and for prizes in certain
 * states fetches shipment details before opening the goods screen. onCreate reads the login id and
 * token from preferences and starts PrizesTask. When PrizesTask succeeds it builds the list and
 * calls initRel to attach the adapter and scroll listener. Scrolling to the end starts
 * PrizesLoadTask to append the next page, and tapping an item may start QueryTask. Each task is
 * kept in its own field while running and is started only when that field is null. All three send
 * the user to LoginActivity on a 401 reply and toast any other error.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.CommodityDetail;
import com.allaren.model.MessageErr;
import com.allaren.model.MyCommodity;
import com.allaren.model.MyCommodityWithPagePara;
import com.allaren.model.UserShipmentInfo;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecyclePointPrizesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的奖品
 * 
 */
public class PointPrizeActivity extends Activity implements View.OnClickListener {

	private RecyclerView PrizeRecyclerView;
	private RecyclePointPrizesAdapter mAdapter;

	/**
	 * 1-based page most recently requested by PrizesLoadTask. A failed load steps it back, and
	 * PrizesTask reloads pageNumber * 10 items so a refresh covers every page already loaded.
	 */
	private int pageNumber = 1; // 当前页
	/**
	 * Page size of the last successful reply: pageNumber * 10 after a PrizesTask reload, 10 after
	 * a next-page load. Multiplied by totalPages, it estimates the total item count.
	 */
	private int lastPageSize = 10; // 最近一次成功返回数据的每页条数
	/**
	 * Despite its name, this is the adapter position of the last visible row. It is updated on
	 * every scroll and compared with the last item index to detect reaching the end.
	 */
	private int visibleItemCount; // 最后一条可见数据的位置

	private MessageErr messageErr; 

	/**
	 * Server message of the latest failed reply, written from a background thread by whichever
	 * task set it last.
	 */
	private String message;

	/**
	 * Rows shown by the adapter. Each PrizesTask success replaces it; PrizesLoadTask appends to it
	 * and then calls notifyDataSetChanged.
	 */
	private List<MyCommodity> myCommodityList; // 商品列表
	
	/**
	 * Last successful list reply. The scroll listener reads its total page count to decide whether
	 * another page exists.
	 */
	private MyCommodityWithPagePara myCommodityWithPagePara; // 商品列表信息类
	
	private CommodityDetail commodityDetail;
	
	private UserShipmentInfo userShipmentInfo; // 用户配送信息类
	
	private sPreferences isPreferences; // 全局
	/**
	 * These task fields are non-null while a request runs. The refresh listener, scroll listener
	 * and item click check them so no second request of the same kind starts.
	 */
	private PrizesTask iPrizesTask; // 列表请求
	private PrizesLoadTask iPrizesLoadTask; // 加载下一页请求
	private TextView tv_fitnessplan; // 标题
	private LinearLayout ll_back; // 返回
	private LinearLayout ll_search; // 标题搜索
	private SwipeRefreshLayout pSwipeRefreshLayout; // 下拉刷新
	private QueryTask iQueryTask; // 查询配送信息
	/**
	 * Created and shown only by PrizesTask and dismissed in its onPostExecute; next-page loads use
	 * the swipe indicator instead.
	 */
	private CustomProgressDialog pd = null; // 等待转圈

	 /**
	  * Read once in onCreate and sent with every request; they are not re-read afterwards.
	  */
	 private String userLoginId = null; //用户登陆ID
	 private String accessToken = null; //用户登陆AccessToken

	 private boolean isCheckHeader = true; //判断是否验证Header
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_prizes_main);
		comFunction.notification(this, R.color.zhu_zi);
		isPreferences = new sPreferences(this);
		// Credentials must be loaded before the first task starts, because doInBackground reads
		// these fields.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		
		// The first request starts before the views are looked up. This works because
		// onPostExecute is posted to the UI thread and runs only after onCreate returns and the
		// views below are assigned.
		if (iPrizesTask == null) {
			iPrizesTask = new PrizesTask();
			iPrizesTask.execute();
		}
		
		PrizeRecyclerView = (RecyclerView) findViewById(R.id.prizesRecyclerview);
		pSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.prizesSwipeRefreshLayout);
		pSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 下拉刷新
						if (null == iPrizesTask) {
							iPrizesTask = new PrizesTask();
							iPrizesTask.execute();
						}
					}
				});
		ll_search = (LinearLayout) findViewById(R.id.ll_search); // 标题搜索
		ll_search.setVisibility(View.GONE); // 隐藏搜索
		tv_fitnessplan = (TextView) findViewById(R.id.tv_fitnessplan); // 标题
		tv_fitnessplan.setText(this.getString(R.string.tv_prize));
		ll_back = (LinearLayout) findViewById(R.id.ll_back); // 返回
		// 监听事件
		ll_back.setOnClickListener(this);
	}

	/**
	 * Called from PrizesTask after each success, so every reload builds a new adapter and scroll
	 * listener over the new myCommodityList. It must run after myCommodityWithPagePara is set,
	 * because the scroll listener reads it.
	 */
	private void initRel() {

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		PrizeRecyclerView.setLayoutManager(layoutManager);

		PrizeRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Fires when scrolling stops with the last row visible. The spinner is shown even
				// if a load is already running, and that load's onPostExecute hides it.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& visibleItemCount == mAdapter.getItemCount() - 1) {
					pSwipeRefreshLayout.setRefreshing(true);

					if (null == iPrizesLoadTask) {
						//如果本页数小于总页数才加载下一页
						if (myCommodityWithPagePara.getPages().getTotalPages() * lastPageSize > pageNumber * 10) {
							// Incremented before execute because PrizesLoadTask reads pageNumber
							// in onPreExecute, which runs during execute.
							pageNumber++;
							iPrizesLoadTask = new PrizesLoadTask();
							iPrizesLoadTask.execute();
						}else{
							pSwipeRefreshLayout.setRefreshing(false);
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
		PrizeRecyclerView.setItemAnimator(new DefaultItemAnimator());
		PrizeRecyclerView.setHasFixedSize(true);

		mAdapter = new RecyclePointPrizesAdapter(this, myCommodityList);

		mAdapter.setOnItemClickListener(new RecyclePointPrizesAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
				
				// What a tap does depends on the stored isClick value: only ADDRESS_INCOMPLETE and
				// NOT_SEND_OUT start the shipment query, and any other value, including empty,
				// does nothing.
				if (isPreferences.getSp().getString("isClick", "").equals("ADDRESS_INCOMPLETE")) {
					// The deal id must be stored before QueryTask starts, since its onPreExecute
					// reads m_dealId from preferences. A tap while a query is running still
					// overwrites m_dealId but starts nothing.
					isPreferences.updateSp("m_dealId", myCommodityList.get(position).getCommodityDealId());
					if (iQueryTask == null) {
						iQueryTask = new QueryTask();
						iQueryTask.execute();
					}
				}else if (isPreferences.getSp().getString("isClick", "").equals("NOT_SEND_OUT")) {
					isPreferences.updateSp("m_dealId", myCommodityList.get(position).getCommodityDealId());
					if (iQueryTask == null) {
						iQueryTask = new QueryTask();
						iQueryTask.execute();
					}
					
				}else if (isPreferences.getSp().getString("isClick", "").equals("")) {
					
				}

			}

		});
		PrizeRecyclerView.setAdapter(mAdapter);

	}
	
	/**
	 * 点击事件
	 **/
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_back: // 回退键
			finish();
			break;
		}
	}
	
	/**
	 * 加载数据
	 */
	private class PrizesTask extends AsyncTask<String, Void, String> {
		/**
		 * Parsed reply, read in onPostExecute to rebuild the list.
		 */
		MyCommodityWithPagePara reply;
		String act;
		String[] requery;
		String errorString = null;
		private Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {

			// Modal spinner that the user cannot dismiss while the list reloads.
			pd = CustomProgressDialog.createDialog(PointPrizeActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();

			act = "/points/queryMyPrizes";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			// Always asks for page 1 with pageNumber * 10 items, so a refresh after loading 3
			// pages fetches 30 rows in one request and keeps the scroll depth.
			params.put("pageNumber", 1);
			params.put("pageSize", pageNumber * 10);
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... args) {

			// Returns a status in element 0 and a body or error text in element 1; only the 200,
			// 500 and net_error statuses are handled.
			requery = comFunction.getAllFromServer_G(
					PointPrizeActivity.this, params, act, isCheckHeader, userLoginId, accessToken);

			if (requery[0] != null) {
				if ("200".equals(requery[0])) {
					reply = gson.fromJson(requery[1], MyCommodityWithPagePara.class);
					// An HTTP 200 can still carry an error code in the JSON. A 401 is marked
					// separately so onPostExecute can force a new login.
					if (reply.getCode() != 200) {
						if (reply.getCode() == 401) {
							errorString = "401";
						} else {
							message = reply.getMessage();
							// Falls back to a fixed message when the server sends none.
							errorString = message == null ? "抱歉，执行有误" : message;
						}
					} else {
						// Only a successful reply replaces the shared page info used by the scroll
						// listener.
						myCommodityWithPagePara = reply;
					}
				} else if ("500".equals(requery[0])) {
					errorString = requery[1];
				} else if ("net_error".equals(requery[0])) {
					errorString = requery[1];
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Cleared first so a later pull-to-refresh can start a new reload.
			iPrizesTask = null;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			pSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {// 成功
				// The reply covered pageNumber pages of 10, so its page size is pageNumber * 10;
				// for example, reloading at page 3 sets 30.
				lastPageSize = pageNumber * 10;
				// A new list rather than clearing the old one; initRel then binds a new adapter to
				// it.
				myCommodityList = new ArrayList<MyCommodity>();
				for (int i = 0; i < reply.getCommodities().size(); i++) {
					myCommodityList.add(reply.getCommodities().get(i));
				}
				initRel();
			} else {
				if (errorString.equals("401")) {
					comFunction.toastMsg(PointPrizeActivity.this.getString(R.string.tv_also_login), PointPrizeActivity.this);
					PointPrizeActivity.this.finish();
					startActivity(new Intent(PointPrizeActivity.this,
							LoginActivity.class));
				} else {// 其他错误
					comFunction.toastMsg(errorString, PointPrizeActivity.this);
					errorString = null;
				}
			}
		}
	}

	/**
	 * 加载下一页数据
	 */
	private class PrizesLoadTask extends AsyncTask<String, Void, String> {
		MyCommodityWithPagePara reply;
		String act;
		String[] requery;
		String errorString = null;
		private Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {

			act = "/points/queryMyPrizes";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			// Requests the page the scroll listener already incremented, 10 rows at a time.
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 10);
			params.put("responseCode", 200);

		}

		@Override
		protected String doInBackground(String... args) {

			requery = comFunction.getAllFromServer_G(
					PointPrizeActivity.this, params, act, isCheckHeader, userLoginId, accessToken);

			if (requery[0] != null) {
				if ("200".equals(requery[0])) {
					reply = gson.fromJson(requery[1], MyCommodityWithPagePara.class);
					if (reply.getCode() != 200) {
						if (reply.getCode() == 401) {
							errorString = "401";
						} else {
							message = reply.getMessage();
							errorString = message == null ? "抱歉，执行有误" : message;
						}
					} else {
						myCommodityWithPagePara = reply;
					}
				} else if ("500".equals(requery[0])) {
					errorString = requery[1];
				} else if ("net_error".equals(requery[0])) {
					errorString = requery[1];
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			// Cleared so the next end-of-list scroll can start another load.
			iPrizesLoadTask = null;
			pSwipeRefreshLayout.setRefreshing(false);

			if (errorString == null) {// 成功

				for (int i = 0; i < reply.getCommodities().size(); i++) {
					myCommodityList.add(reply.getCommodities().get(i));
				}
				// Reset to 10 so the next more-pages check uses a 10-item page even after a larger
				// reload.
				lastPageSize = 10;
				mAdapter.notifyDataSetChanged();
			} else {
				// Undoes the scroll listener's increment so the same page is requested again on
				// the next attempt.
				pageNumber--;
				if (errorString.equals("401")) {
					comFunction.toastMsg(PointPrizeActivity.this.getString(R.string.tv_also_login), PointPrizeActivity.this);
					PointPrizeActivity.this.finish();
					startActivity(new Intent(PointPrizeActivity.this,
							LoginActivity.class));
				} else {// 其他错误
					comFunction.toastMsg(errorString, PointPrizeActivity.this);
					errorString = null;
				}
			}
		}
	}

	/**
	 * 查询订单的配送信息
	 */
	private class QueryTask extends AsyncTask<String, Void, String> {
		String act;
		String[] requery;
		String errorString = null;
		private Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {

			act = "/shipment/queryUserShipment";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			// Deal id stored by the item click just before this task started.
			params.put("dealId", isPreferences.getSp().getString("m_dealId", ""));
			params.put("responseCode", 200);

		}

		@Override
		protected String doInBackground(String... args) {

			requery = comFunction.getAllFromServer_G(
					PointPrizeActivity.this, params, act, isCheckHeader, userLoginId, accessToken);

			if (requery[0] != null) {
				if ("200".equals(requery[0])) {
					userShipmentInfo = gson.fromJson(requery[1], UserShipmentInfo.class);
					if (userShipmentInfo.getCode() != 200) {
						if (userShipmentInfo.getCode() == 401) {
							errorString = "401";
						} else {
							message = userShipmentInfo.getMessage();
							errorString = message == null ? "抱歉，执行有误" : message;
						}
					}
				} else if ("500".equals(requery[0])) {
					errorString = requery[1];
				} else if ("net_error".equals(requery[0])) {
					errorString = requery[1];
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			iQueryTask = null;

			// On success, the stored shipment fields are updated and only then is
			// PointsGoodsActivity started. A field that comes back null keeps its previously
			// stored value.
			if (errorString == null) {// 成功

				//避免数据为空把必须项变为""
				if (userShipmentInfo.getCountryCode() != null) {
					isPreferences.updateSp("m_countryCode", userShipmentInfo.getCountryCode()); // 国家编号
				}
				if (userShipmentInfo.getShipmentPerson() != null) {
					isPreferences.updateSp("m_shipmentPerson", userShipmentInfo.getShipmentPerson()); // 收货人的名称
				}
				if (userShipmentInfo.getShipmentAddress() != null) {
					isPreferences.updateSp("m_shipmentAddress", userShipmentInfo.getShipmentAddress()); // 详细地址
				}
				if (userShipmentInfo.getContactTel() != null) {
					isPreferences.updateSp("m_contactTel", userShipmentInfo.getContactTel()); // 电话
				}
				if (userShipmentInfo.getCityCode() != null) {
					isPreferences.updateSp("m_cityCode", userShipmentInfo.getCityCode()); // 城市编号
				}
				if (userShipmentInfo.getShipmentAddress() != null) {
				}
				if (userShipmentInfo.getDistrictCode() != null) {
					isPreferences.updateSp("m_districtCode", userShipmentInfo.getDistrictCode()); // 区县编号
				}
				if (userShipmentInfo.getProvinceCode() != null) {
					isPreferences.updateSp("m_provinceCode", userShipmentInfo.getProvinceCode()); // 省份编号
				}
				
				startActivity(new Intent(PointPrizeActivity.this, PointsGoodsActivity.class));
			}else{
				if (errorString.equals("401")) {
					comFunction.toastMsg(PointPrizeActivity.this.getString(R.string.tv_also_login), PointPrizeActivity.this);
					PointPrizeActivity.this.finish();
					startActivity(new Intent(PointPrizeActivity.this,
							LoginActivity.class));
				} else {// 其他错误
					comFunction.toastMsg(errorString, PointPrizeActivity.this);
					errorString = null;
				}
			}
		}
	}

}
