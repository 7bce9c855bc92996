/*
 * Searches users by nickname, shows them in a paged list, and lets the signed-in user follow or
 * unfollow a row or open that user's profile. Each network call runs in its own AsyncTask inner
 * class, and that task's field doubles as a busy flag: a click or scroll starts a task only while
 * its field is null, and the task clears the field in onPostExecute. SocialityTask reloads every
 * row loaded so far, SocialityLoadTask appends the next page, and the follow and unfollow tasks
 * start a reload on success. Request parameters come from shared preferences, so the search text
 * is written there before a reload reads it. A 401 from any task sends the user to LoginActivity
 * and finishes this screen.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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

public class AddfriendActivity extends Activity implements View.OnClickListener {

	private SwipeRefreshLayout iSwipeRefreshLayout;

	private LinearLayout ll_back, ll_search;
	private EditText et_search;
	private TextView tv_socialityName;

	private RecyclerView mRecyclerView;
	private RecycleSocialityAdapter mAdapter;
	/**
	 * Latest parsed list response, written by whichever list task finished last; its rows are
	 * copied into concernedPersonListInfo in onPostExecute.
	 */
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	/**
	 * Rows backing the adapter; null until the first successful reload, then changed in place so
	 * the adapter keeps the same list object.
	 */
	private List<ConcernedPersonListInfo> concernedPersonListInfo;
	private UserWithConcern userWithConcern;

	/**
	 * Holds the position of the last visible row, updated on every scroll and compared with the
	 * adapter's last index to detect the bottom of the list.
	 */
	private int visibleItemCount;
	/**
	 * Each task field is non-null only while that task runs, which stops a second copy from
	 * starting.
	 */
	private SocialityTask iSocialityTask;
	private SocialityLoadTask iSocialityLoadTask;
	private UserTask iUserTask;
	private DataTask iDataTask;
	private CancelTask iCancelTask;
	private CommonResult commonResult;

	/**
	 * Passed to every request helper call, together with the login id and access token.
	 */
	private boolean isCheckHeader = true;
	private String message, userLoginId = null, accessToken = null;
	/**
	 * Number of 9-row pages loaded so far. It is raised before a load-more, rolled back if that
	 * fails, and used by reloads to size one large page.
	 */
	private int pageNumber = 1;
	/**
	 * Whether rows beyond those loaded so far exist, as reported by the latest successful response.
	 */
	private boolean hasMorePages = false;
	private MessageErr messageErr;

	private int queryType = 0;
	/**
	 * Id of the row last clicked in follow mode; set before DataTask or CancelTask starts and read
	 * in their onPreExecute.
	 */
	private String concernedUserId = null;

	private sPreferences isPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 状态栏颜色
		comFunction.notification(this, R.color.zhu_zi);
		isPreferences = new sPreferences(this);
		setContentView(R.layout.addfriends);

		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID",
				false);

		// Read once here and passed unchanged to every request the tasks make.
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);

		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);

		tv_socialityName = (TextView) findViewById(R.id.tv_socialityName);
		tv_socialityName.setText(getString(R.string.tv_addfriend));

		// Only views and listeners are set up here and no request is made, so the list stays
		// empty, with no adapter, until a search or pull-to-refresh completes.
		initView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		case R.id.ll_search:
			// The search text reaches SocialityTask through preferences as its nickname parameter;
			// an empty box stores an empty nickname.
			if ("".equals(et_search.getText().toString())) {
				isPreferences.updateSp("m_nickname", "");
			} else {
				isPreferences.updateSp("m_nickname", et_search.getText());
			}

			// If a reload is already running, this click is ignored rather than queued.
			if(iSocialityTask == null){
				iSocialityTask = new SocialityTask();
				iSocialityTask.execute();
			}

			break;

		default:
			break;
		}

	}

	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.id_addfriendRecyclerview);
		iSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_addfriend_SwipeRefreshLayout);
		iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads all rows loaded so far; the spinner is turned off in
				// SocialityTask.onPostExecute, including when a running reload causes this one to
				// be skipped.
				if(iSocialityTask == null){
					iSocialityTask = new SocialityTask();
					iSocialityTask.execute();
				}
			}

		});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Example: with 18 rows the last index is 17, so a new page is considered only
				// when scrolling stops with row 17 as the last visible row.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						// 判断是否滑到到底部
						&& visibleItemCount == mAdapter.getItemCount() - 1) {
					// 显示刷新状态
					iSwipeRefreshLayout.setRefreshing(true);
					// While a load-more or reload is running, the spinner is left on and that task
					// turns it off.
					if (iSocialityLoadTask == null && iSocialityTask == null) {
						// hasMorePages is set from the latest response of either task.
						if(hasMorePages){
							// Raised before the task starts so SocialityLoadTask requests this
							// page; its onPostExecute lowers it again on failure.
							pageNumber++;
							iSocialityLoadTask = new SocialityLoadTask();
							iSocialityLoadTask.execute();
						}else{
							iSwipeRefreshLayout.setRefreshing(false);
						}
					}
				}
			}

			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				visibleItemCount = layoutManager.findLastVisibleItemPosition();
			}
		});
	}

	/**
	 * Builds the adapter over concernedPersonListInfo. It is called only from the first successful
	 * reload; later reloads refill that same list and notify the adapter.
	 */
	private void initRel() {
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecycleSocialityAdapter(this, concernedPersonListInfo);
		mAdapter.setOnItemClickListener(new RecycleSocialityAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
					// The isClick preference chooses the click mode: 1 toggles follow status and 2
					// opens the profile. A missing key counts as 1 because this first read
					// defaults to 1.
					if (isPreferences.getSp().getInt("isClick", 1) == 1) {

						concernedUserId = concernedPersonListInfo.get(position)
								.getId();
						// In follow mode, a click on the signed-in user's own row does nothing.
						if(!concernedUserId.equals(isPreferences.getSp().getString("m_userId", "")))
						{
							// 获得这个人关注的状况是关注还是未关注
							if ("0".equals(concernedPersonListInfo.get(position)
									.getConcernedStatus())) {
								// 点加号就添加成关注状态

								if(iDataTask == null){
									iDataTask = new DataTask();
									iDataTask.execute();
								}

							} else {
								// 点击加号取消该用户的关注状态

								if(iCancelTask == null){
									iCancelTask = new CancelTask();
									iCancelTask.execute();
								}
							}
						}
					} else if (isPreferences.getSp().getInt("isClick", 2) == 2) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The signed-in user's own row opens PersonalActivity; any other row opens
						// UserActivity with that row's id stored under yujian_userId.
						if (isPreferences.getSp().getString("m_userId", "")
								.equals(concernedPersonListInfo.get(position)
										.getId())) {
							startActivity(new Intent(AddfriendActivity.this,
									PersonalActivity.class));
						} else {

							bundle.putString("yujian_userId",
									concernedPersonListInfo.get(position).getId());
							intent.setClass(AddfriendActivity.this,
									UserActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	// 取消关注后的效果显示
	private class CancelTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		JSONObject js_input;
		// 使用谷歌那封装得json
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			// Built on the UI thread so concernedUserId is taken at start; a failed put is
			// swallowed and leaves that key out.
			js_input = new JSONObject();
			try {
				js_input.put("userId",
						isPreferences.getSp().getString("m_userId", ""));
				js_input.put("concernedUserId", concernedUserId);
				js_input.put("language",
						isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "");
			// Slot 0 of the helper's result is a status string and slot 1 the body. On 200 the
			// body is parsed and its own code decides the outcome; on 500 or net_error slot 1 is
			// the message shown. Any other status leaves errorString null, which onPostExecute
			// handles like success.
			String[] requery = comFunction.getDataFromServer_P(
					AddfriendActivity.this, "/sociality/cancelConcern",
					js_input, isCheckHeader, userLoginId, accessToken);
			try {
				if (requery[0] != null && "200".equals(requery[0])) {
					commonResult = gson.fromJson(requery[1], CommonResult.class);
					if (commonResult.getCode() == 200) {
					} else {
						if (commonResult.getCode() == 401) {
							errorString = "401";
						} else {
							message = commonResult.getMessage();
							if (message == null) {
								errorString = "抱歉，执行有误";
							} else {
								errorString = message;
							}
						}
					}
				} else if ("500".equals(requery[0])
						|| "net_error".equals(requery[0])) {
					errorString = requery[1];
				}
			} catch (Exception e) {
				// A parse failure or null body ends here and is reported with the generic message.
				errorString = "抱歉，执行有误";
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Cleared before anything else, so a later click can start another unfollow even if
			// the rest of this method throws.
			iCancelTask = null;
			try {
				if (errorString == null) {
					// Reloading brings the new follow status into the rows; if a reload is already
					// running, no second one starts.
					if(iSocialityTask == null){
						iSocialityTask = new SocialityTask();
						iSocialityTask.execute();
					}
				} else {
					if (errorString.equals("401")) {
						// 超时处理
						comFunction.toastMsg(getString(R.string.tv_also_login),
								AddfriendActivity.this);
						// The screen is closed and the login screen opened when the session has
						// expired.
						finish();
						startActivity(new Intent(AddfriendActivity.this,
								LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, AddfriendActivity.this);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// 点击关注的效果显示
	private class DataTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		JSONObject js_input;
		// 使用谷歌那封装得json
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			js_input = new JSONObject();
			try {
				js_input.put("userId",
						isPreferences.getSp().getString("m_userId", ""));
				js_input.put("concernedUserId", concernedUserId);
				js_input.put("language",
						isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("qwert", js_input + "");
			// Same request building and result handling as CancelTask, but sent to the follow
			// endpoint.
			String[] requery = comFunction.getDataFromServer_P(
					AddfriendActivity.this, "/sociality/concern", js_input,
					isCheckHeader, userLoginId, accessToken);

			if (requery[0] != null && "200".equals(requery[0])) {
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() == 200) {
				} else {
					if (commonResult.getCode() == 401) {
						errorString = "401";
					} else {
						message = commonResult.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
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
					// 关注成功后刷新列表
					if(iSocialityTask == null){
						iSocialityTask = new SocialityTask();
						iSocialityTask.execute();
					}
				} else {
					if (errorString.equals("401")) {
						// 超时处理
						comFunction.toastMsg(getString(R.string.tv_also_login),
								AddfriendActivity.this);
						finish();
						startActivity(new Intent(AddfriendActivity.this,
								LoginActivity.class));
					} else {
						comFunction.toastMsg(errorString, AddfriendActivity.this);
						errorString = null;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// 加载用户信息(跳至个人信息)
	private class UserTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Map params = new HashMap<String, Object>();
		String act;
		// 使用谷歌那封装得json
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			// Requests one user record by the userId and partyId held in preferences; on success
			// that record is passed to the next screen as a Serializable extra.
			act = "/users/queryByUserId";

			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId",
					isPreferences.getSp().getString("m_partyId", ""));
			params.put("language",
					isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... params) {
			String[] requery = comFunction.getAllFromServer_G(
					AddfriendActivity.this, this.params, act, isCheckHeader,
					userLoginId, accessToken);
			Log.i("qwert", requery[1]);
			if (requery[0] != null && "200".equals(requery[0])) {
				userWithConcern = gson.fromJson(requery[1],
						UserWithConcern.class);
				if (userWithConcern.getCode() == 200) {
				} else {
					if (userWithConcern.getCode() == 401) {
						errorString = "401";
					} else {
						message = userWithConcern.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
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
			iUserTask = null;
			if (errorString == null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_userWithConcern", userWithConcern);
				// PersonalActivity is chosen when the stored userId and partyId match, and
				// UserActivity otherwise.
				if (isPreferences.getSp().getString("m_userId", "")
						.equals(isPreferences.getSp().getString("m_partyId", ""))) {
					intent.setClass(AddfriendActivity.this,
							PersonalActivity.class);
				} else {
					intent.setClass(AddfriendActivity.this, UserActivity.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				if (errorString.equals("401")) {
					// 超时处理
					comFunction.toastMsg(getString(R.string.tv_also_login),
							AddfriendActivity.this);
					finish();
					startActivity(new Intent(AddfriendActivity.this,
							LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, AddfriendActivity.this);
					errorString = null;
				}
			}
		}
	}

	/**
	 * Reloads the whole list from its first row in a single request and replaces the current rows.
	 */
	private class SocialityTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Map params = new HashMap<String, Object>();
		String act;
		// 使用谷歌那封装得json
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			act = "/users/queryForConcerning";

			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("nickname",
					isPreferences.getSp().getString("m_nickname", ""));
			params.put("queryType",
					isPreferences.getSp().getInt("i_queryType", 1));
			// Always page 1, with 9 rows for each page loaded so far. After three load-mores
			// (pageNumber 4), a reload fetches the first 36 rows at once, so the loaded range
			// stays the same.
			params.put("pageNumber", 1);
			params.put("pageSize", 9 * pageNumber);
			params.put("language",
					isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... params) {
			String[] requery = comFunction.getAllFromServer_G(
					AddfriendActivity.this, this.params, act, isCheckHeader,
					userLoginId, accessToken);
			Log.i("qwert", requery[1] + "===========");
			if (requery[0] != null && "200".equals(requery[0])) {
				concernedPersonWithPagePara = gson.fromJson(requery[1],
						ConcernedPersonWithPagePara.class);
				if (concernedPersonWithPagePara.getCode() == 200) {
				} else {
					if (concernedPersonWithPagePara.getCode() == 401) {
						errorString = "401";
					} else {
						message = concernedPersonWithPagePara.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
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
			iSocialityTask = null;
			// The spinner stops whether or not the request succeeded.
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				// One page here covers every row loaded so far, so a second page means more rows.
				hasMorePages = concernedPersonWithPagePara.getPages().getTotalPages() > 1;
				// Refilling the existing list keeps the adapter's reference valid; only the first
				// success creates the list and builds the adapter.
				if (concernedPersonListInfo != null) {
					concernedPersonListInfo.clear();
					for (int i = 0; i < concernedPersonWithPagePara
							.getConcernedPersons().size(); i++) {
						concernedPersonListInfo.add(concernedPersonWithPagePara
								.getConcernedPersons().get(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
					for (int i = 0; i < concernedPersonWithPagePara
							.getConcernedPersons().size(); i++) {
						concernedPersonListInfo.add(concernedPersonWithPagePara
								.getConcernedPersons().get(i));

					}
					initRel();
				}

			} else {
				if (errorString.equals("401")) {
					// 超时处理
					comFunction.toastMsg(getString(R.string.tv_also_login),
							AddfriendActivity.this);
					finish();
					startActivity(new Intent(AddfriendActivity.this,
							LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, AddfriendActivity.this);
					errorString = null;
				}
			}
		}
	}

	/**
	 * Fetches the single 9-row page numbered pageNumber and appends its rows to the current list.
	 */
	private class SocialityLoadTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Map params = new HashMap<String, Object>();
		String act;
		// 使用谷歌那封装得json
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			act = "/users/queryForConcerning";

			params.put("userId",
					isPreferences.getSp().getString("m_userId", ""));
			params.put("nickname",
					isPreferences.getSp().getString("m_nickname", ""));
			params.put("queryType",
					isPreferences.getSp().getInt("i_queryType", 1));
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 9);
			params.put("language",
					isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... params) {
			String[] requery = comFunction.getAllFromServer_G(
					AddfriendActivity.this, this.params, act, isCheckHeader,
					userLoginId, accessToken);
			Log.i("qwert", requery[1] + "===========");
			if (requery[0] != null && "200".equals(requery[0])) {
				concernedPersonWithPagePara = gson.fromJson(requery[1],
						ConcernedPersonWithPagePara.class);
				if (concernedPersonWithPagePara.getCode() == 200) {
				} else {
					if (concernedPersonWithPagePara.getCode() == 401) {
						errorString = "401";
					} else {
						message = concernedPersonWithPagePara.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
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
			iSocialityLoadTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {

				// Example: with 4 total pages, loading page 3 leaves hasMorePages true; loading
				// page 4 sets it false, so the next bottom scroll only stops the spinner.
				hasMorePages = concernedPersonWithPagePara.getPages().getTotalPages() > pageNumber;
				for (int i = 0; i < concernedPersonWithPagePara
						.getConcernedPersons().size(); i++) {
					concernedPersonListInfo.add(concernedPersonWithPagePara
							.getConcernedPersons().get(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// Undoes the increment made before this task started, so the next bottom scroll
				// requests the same page again.
				pageNumber--;
				if (errorString.equals("401")) {
					// 超时处理
					comFunction.toastMsg(getString(R.string.tv_also_login),
							AddfriendActivity.this);
					finish();
					startActivity(new Intent(AddfriendActivity.this,
							LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, AddfriendActivity.this);
					errorString = null;
				}
			}
		}
	}
}
