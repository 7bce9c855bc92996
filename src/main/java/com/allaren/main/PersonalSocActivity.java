/*
 * Shows one of the logged-in user's three social lists, chosen by the saved i_queryType (1, 2 or
 * 3), starting from the first page passed in by the launching intent. Swipe-to-refresh reloads
 * every row loaded so far in one request, and scrolling to the last row fetches the next 9-row
 * page. Tapping a row either toggles following that user or opens their page, depending on the
 * saved isClick value. Each network call runs in its own AsyncTask whose field doubles as a busy
 * flag: it is set before execute and cleared first thing in onPostExecute, so a tap or scroll
 * while that kind of task is running is ignored. Every task sends the saved login id and token,
 * and any 401 reply finishes this screen and opens LoginActivity; leaving by either back control
 * first refetches the user's profile and restarts PersonalActivity with it.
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
import android.view.KeyEvent;
import android.view.View;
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

/**
 * The Activity is its own click listener, and only the back row ll_back is registered with it.
 */
public class PersonalSocActivity extends Activity implements View.OnClickListener {
	/**
	 * 返回健
	 */
	private LinearLayout ll_back;
	/**
	 * 业务逻辑类
	 */
	private SandbagTask iSandbagTask;

	/**
	 * sociality/queryByUserId
	 */
	private SocialityTask iSocialityTask;

	/**
	 * 获取信息
	 */
	private ConcernedPersonWithPagePara concernedPersonWithPagePara;
	/**
	 * 请求时是否检查header
	 */
	private boolean isCheckHeader = true;
	/**
	 * m_userLoginId
	 */
	private String userLoginId = null;
	/**
	 * m_accessToken
	 */
	private String accessToken = null;

	/**
	 * 分页
	 */
	private int pageNumber = 1;
	/**
	 * 最近一次返回的每页条数与9的倍数
	 */
	private int pageFactor = 1;

	private RecyclerView mRecyclerView;
	private RecycleSocialityAdapter mAdapter;
	/**
	 * Rows bound to the adapter; a refresh replaces this list with a new one, while each loaded
	 * page appends to it.
	 */
	private List<ConcernedPersonListInfo> concernedPersonListInfo;
	private LinearLayout ll_sociality;
	private SwipeRefreshLayout iSwipeRefreshLayout;
	/**
	 * Despite its name, this holds the adapter position of the last visible row, updated on every
	 * scroll, and the load trigger compares it with the last position.
	 */
	private int visibleItemCount;
	/**
	 * 业务逻辑类
	 */
	private SocialityLoadTask iSocialityLoadTask;

	/**
	 * sociality/cancelConcern
	 */
	private CancelTask iCancelTask;
	/**
	 * 业务逻辑类
	 */
	private DataTask iDataTask;

	/**
	 * 错误信息
	 */
	private String message;

	/**
	 * models
	 */
	private MessageErr messageErr;

	/**
	 * models
	 */
	private CommonResult commonResult;

	/**
	 * 列表类型(1、2、3)
	 */
	private int queryType = 0;
	/**
	 * 标题
	 */
	private TextView tv_socialityName;
	/**
	 * 提示信息
	 */
	private TextView tv_nodataName;
	/**
	 * 用户缓存
	 */
	private sPreferences isPreferences;
	/**
	 * 点击的用户id
	 */
	private String concernedUserId = null;
	/**
	 * 获取userInfo
	 */
	private UserWithConcern userWithConcern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 获取关注列表/粉丝列表/加黑列表
		concernedPersonWithPagePara = (ConcernedPersonWithPagePara) intent
				.getSerializableExtra("ser_concernedPersonWithPagePara");
		isPreferences = new sPreferences(PersonalSocActivity.this);
		// queryType only picks the title texts here; the list requests read i_queryType again
		// themselves, with a default of 1 instead of 0.
		queryType = isPreferences.getSp().getInt("i_queryType", 0);
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// The launching intent must carry this extra. An empty first page switches to the no-data
		// layout, which gets no list, refresh or scroll wiring, so only the back row works there.
		if (concernedPersonWithPagePara.getConcernedPersons().size() == 0) {
			setContentView(R.layout.sociality_nodata);
			CrashReport.initCrashReport(PersonalSocActivity.this, "YOUR_BUGLY_APP_ID", false);
			tv_socialityName = (TextView) findViewById(R.id.tv_socialityName);
			tv_nodataName = (TextView) findViewById(R.id.tv_nodataName);
			// A queryType other than 1, 2 or 3 leaves both texts as the layout defines them.
			if (queryType == 1) {
				tv_nodataName.setText(getString(R.string.tv_nogz));
				tv_socialityName.setText(getString(R.string.tv_gz));
			} else if (queryType == 2) {
				tv_socialityName.setText(getString(R.string.tv_fs));
				tv_nodataName.setText(getString(R.string.tv_nofs));
			} else if (queryType == 3) {
				tv_nodataName.setText(getString(R.string.tv_nojl));
				tv_socialityName.setText(getString(R.string.tv_jl));
			}
			// 返回
			ll_back = (LinearLayout) findViewById(R.id.ll_back);
			ll_back.setOnClickListener(PersonalSocActivity.this);
		} else {
			setContentView(R.layout.sociality);
			CrashReport.initCrashReport(PersonalSocActivity.this, "YOUR_BUGLY_APP_ID", false);
			// 返回
			ll_back = (LinearLayout) findViewById(R.id.ll_back);
			ll_back.setOnClickListener(PersonalSocActivity.this);
			ll_sociality = (LinearLayout) findViewById(R.id.ll_sociality);
			tv_socialityName = (TextView) findViewById(R.id.tv_socialityName);
			if (queryType == 1) {
				tv_socialityName.setText(getString(R.string.tv_gz));
			} else if (queryType == 2) {
				tv_socialityName.setText(getString(R.string.tv_fs));
			} else if (queryType == 3) {
				tv_socialityName.setText(getString(R.string.tv_jl));
			}
			// initView has to run before initRel, because initRel uses the mRecyclerView that
			// initView looks up.
			initView();
			if ("[]".equals(concernedPersonWithPagePara.getConcernedPersons())) {
				ll_sociality.setVisibility(View.VISIBLE);
				mRecyclerView = (RecyclerView) findViewById(R.id.id_socialityRecyclerview);
				iSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_sociality_SwipeRefreshLayout);
			} else {
				// The rows are copied into a separate list because concernedPersonWithPagePara is
				// replaced by every later successful response. This list stays bound to the adapter
				// and keeps collecting pages.
				concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
				for (int i = 0; i < concernedPersonWithPagePara.getConcernedPersons().size(); i++) {
					concernedPersonListInfo.add(concernedPersonWithPagePara.getConcernedPersons().get(i));
				}
				initRel();
			}
		}
		// 设置通知栏
		comFunction.notification(this, R.color.zhu_zi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				// 返回
				if (iSandbagTask == null) {
					iSandbagTask = new SandbagTask();
					iSandbagTask.execute();
				}
				break;
		}
	}

	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.id_socialityRecyclerview);
		iSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_sociality_SwipeRefreshLayout);
		// A pull reloads every loaded row through SocialityTask; a second pull while that task
		// runs starts nothing.
		iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (iSocialityTask == null) {
					iSocialityTask = new SocialityTask();
					iSocialityTask.execute();
				}
			}
		});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(PersonalSocActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// 添加滚动监听
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fires when scrolling stops with the last row visible; with 9 rows that means
				// visibleItemCount equals 8. The spinner is switched on before the checks, so it
				// is switched off again when no further page exists.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemCount == mAdapter.getItemCount() - 1) {
					iSwipeRefreshLayout.setRefreshing(true);
					if (iSocialityLoadTask == null) {
						// The server's totalPages is scaled by pageFactor, the size of the last
						// reply's pages in 9-row units. Example: after a refresh with pageNumber 3
						// (pageSize 27) reporting 2 pages, 2 * 3 = 6 > 3, so page 4 of size 9 is
						// requested.
						if (concernedPersonWithPagePara.getPages().getTotalPages() * pageFactor > pageNumber) {
							// pageNumber is advanced before the request, and SocialityLoadTask
							// steps it back if the request fails.
							pageNumber++;
							iSocialityLoadTask = new SocialityLoadTask();
							iSocialityLoadTask.execute();
						} else {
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

	/**
	 * Builds a new adapter over the current concernedPersonListInfo each time it is called, which
	 * is how a refresh binds its new list.
	 */
	private void initRel() {
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new RecycleSocialityAdapter(this, concernedPersonListInfo);
		mAdapter.setOnItemClickListener(new RecycleSocialityAdapter.OnItemClickListener() {
			public void onItemClickListener(View view, int position) {
				// isClick picks the tap behaviour: 1 toggles follow state, 2 opens a profile, and
				// any other value, including the default 3, does nothing.
				if (isPreferences.getSp().getInt("isClick", 3) == 1) {
					// The tapped id goes into a field because DataTask and CancelTask read it in
					// their onPreExecute.
					concernedUserId = concernedPersonListInfo.get(position).getId();
					// A concernedStatus of "0" sends the row to /sociality/concern, and any other
					// value sends it to /sociality/cancelConcern.
					if ("0".equals(concernedPersonListInfo.get(position).getConcernedStatus())) {
						if (iDataTask == null) {
							iDataTask = new DataTask();
							iDataTask.execute();
						}
					} else {
						if (iCancelTask == null) {
							iCancelTask = new CancelTask();
							iCancelTask.execute();
						}
					}
				} else if (isPreferences.getSp().getInt("isClick", 3) == 2) {
					// 点击进入关注者页面
					if (isPreferences.getSp().getString("m_userId", "")
							.equals(concernedPersonListInfo.get(position).getId())) {
						// The own row opens the own personal page; otherwise the tapped user's id
						// is passed to UserActivity.
						startActivity(new Intent(PersonalSocActivity.this, PersonalActivity.class));
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("yujian_userId", concernedPersonListInfo.get(position).getId());
						intent.setClass(PersonalSocActivity.this,
								UserActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * 监听物理 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key counts. Returning true consumes it, so the system
		// never pops this Activity itself and leaving happens only through SandbagTask's result.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (iSandbagTask == null) {
				iSandbagTask = new SandbagTask();
				iSandbagTask.execute();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回个人页
	 */
	private class SandbagTask extends AsyncTask<String, Void, String> {
		String act;
		String errorString = null;
		Gson gson = new Gson();

		/**
		 * Raw query parameter map for getAllFromServer_G; userId and partyId both carry the
		 * logged-in user's id.
		 */
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			act = "/users/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId", isPreferences.getSp().getString("m_userId", ""));
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("responseCode", 200);
		}

		@Override
		protected String doInBackground(String... strings) {
			// On status 200 the body is parsed and its code checked. 401 becomes the "401" marker
			// that onPostExecute sends to login, any other non-200 code becomes the server message
			// or a fixed fallback, and "500" or "net_error" use requery[1] as the message.
			String[] requery = comFunction.getAllFromServer_G(PersonalSocActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
			// requery[0]：返回的编码；requery[1]：返回的结果json串
			if (requery[0] != null && "200".equals(requery[0])) {
				// 成功
				userWithConcern = gson.fromJson(requery[1], UserWithConcern.class);
				if (userWithConcern.getCode() != 200) {
					// 成功，但执行错误
					if (userWithConcern.getCode() == 401) {
						errorString = "401";
					} else {
						message = userWithConcern.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				// 失败
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			// Clearing the busy flag first lets the user try again after an error toast.
			iSandbagTask = null;
			if (errorString == null) {
				finish();
				// Finishes both this screen and the PersonalActivity held in its static instance,
				// then opens a new PersonalActivity carrying the freshly fetched user.
				PersonalActivity.instance.finish();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_userWithConcern", userWithConcern);
				intent.setClass(PersonalSocActivity.this, PersonalActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PersonalSocActivity.this);
				finish();
				startActivity(new Intent(PersonalSocActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PersonalSocActivity.this);
				errorString = null;
			}
		}
	}

	/**
	 * 刷新列表
	 */
	private class SocialityTask extends AsyncTask<String, Void, String> {
		/**
		 * Parsed reply kept so onPostExecute can copy its rows.
		 */
		ConcernedPersonWithPagePara reply;
		String act;
		String errorString = null;
		Gson gson = new Gson();

		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			act = "/sociality/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId", isPreferences.getSp().getString("m_userId", ""));
			params.put("queryType", isPreferences.getSp().getInt("i_queryType", 1));
			// Always asks for page 1, sized to cover every 9-row page loaded so far. For example,
			// after three pages pageNumber 3 gives pageSize 27, so the refresh returns up to the
			// 27 rows currently shown.
			params.put("pageNumber", 1);
			params.put("pageSize", pageNumber * 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... strings) {
			String[] requery = comFunction.getAllFromServer_G(PersonalSocActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
			// requery[0]：返回的编码；requery[1]：返回的结果json串
			if (requery[0] != null && "200".equals(requery[0])) {
				// 成功
				reply = gson.fromJson(requery[1], ConcernedPersonWithPagePara.class);
				if (reply.getCode() != 200) {
					// 成功，但执行错误
					if (reply.getCode() == 401) {
						errorString = "401";
					} else {
						message = reply.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				} else {
					// Replacing the shared page info updates the totalPages the scroll listener
					// checks; on any error code the previous value is kept.
					concernedPersonWithPagePara = reply;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				// 失败
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			iSocialityTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				// The reply's pages were pageNumber times 9 rows, so its totalPages must be scaled
				// by pageNumber when compared against 9-row page numbers.
				pageFactor = pageNumber;
				// A new list and adapter instead of an in-place update. pageNumber is left as it
				// is, so the next scroll loads the page after the ones just refreshed.
				concernedPersonListInfo = new ArrayList<ConcernedPersonListInfo>();
				for (int i = 0; i < reply.getConcernedPersons().size(); i++) {
					concernedPersonListInfo.add(reply.getConcernedPersons().get(i));
				}
				initRel();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PersonalSocActivity.this);
				finish();
				startActivity(new Intent(PersonalSocActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PersonalSocActivity.this);
				errorString = null;
			}
		}
	}

	/**
	 * 分页加载
	 */
	private class SocialityLoadTask extends AsyncTask<String, Void, String> {
		ConcernedPersonWithPagePara reply;
		String act;
		String errorString = null;
		Gson gson = new Gson();
		Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			act = "/sociality/queryByUserId";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("partyId", isPreferences.getSp().getString("m_userId", ""));
			params.put("queryType", isPreferences.getSp().getInt("i_queryType", 1));
			// pageNumber was already advanced by the scroll listener, and the size is fixed at 9,
			// which matches the refresh's multiples of 9.
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... strings) {
			String[] requery = comFunction.getAllFromServer_G(PersonalSocActivity.this, params, act, isCheckHeader, userLoginId, accessToken);
			// requery[0]：返回的编码；requery[1]：返回的结果json串
			if (requery[0] != null && "200".equals(requery[0])) {
				// 成功
				reply = gson.fromJson(requery[1], ConcernedPersonWithPagePara.class);
				if (reply.getCode() != 200) {
					// 成功，但执行错误
					if (reply.getCode() == 401) {
						errorString = "401";
					} else {
						message = reply.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				} else {
					// Keeping this reply's page info lets the scroll listener see the latest
					// totalPages.
					concernedPersonWithPagePara = reply;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				// 失败
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			iSocialityLoadTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				// This reply used 9-row pages, so its totalPages needs no scaling.
				pageFactor = 1;
				// Rows are appended to the list the adapter already holds, so notifyDataSetChanged
				// is enough and no new adapter is built.
				for (int i = 0; i < reply.getConcernedPersons().size(); i++) {
					concernedPersonListInfo.add(reply.getConcernedPersons().get(i));
				}
				mAdapter.notifyDataSetChanged();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PersonalSocActivity.this);
				finish();
				startActivity(new Intent(PersonalSocActivity.this, LoginActivity.class));
			} else {
				// Undoes the scroll listener's increment, so the next attempt asks for the same
				// page again.
				pageNumber--;
				comFunction.toastMsg(errorString, PersonalSocActivity.this);
				errorString = null;
			}
		}
	}

	/**
	 * 取消关注
	 */
	private class CancelTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Gson gson = new Gson();

		/**
		 * JSON body for the POST, built on the main thread from the logged-in id, the tapped
		 * user's id and the language.
		 */
		JSONObject js_input;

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
		protected String doInBackground(String... strings) {
			Log.i("qwert", js_input + "");
			// Posts to cancelConcern with the same header flag, login id and token as the GET
			// calls; the CommonResult reply is checked the same way as the list replies.
			String[] requery = comFunction.getDataFromServer_P(PersonalSocActivity.this,
					"/sociality/cancelConcern", js_input, isCheckHeader, userLoginId, accessToken);
			// requery[0]：返回的编码；requery[1]：返回的结果json串
			if (requery[0] != null && "200".equals(requery[0])) {
				// 成功
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200) {
					// 成功，但执行错误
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
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				// 失败
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			iCancelTask = null;
			try {
				if (errorString == null) {
					// When the list held a single row, the screen goes back to the personal page
					// through SandbagTask. Otherwise all loaded rows are reloaded with
					// SocialityTask so the tapped row shows its new state.
					if (concernedPersonListInfo.size() == 1) {
						if (iSandbagTask == null) {
							iSandbagTask = new SandbagTask();
							iSandbagTask.execute();
						}
					} else {
						if (iSocialityTask == null) {
							iSocialityTask = new SocialityTask();
							iSocialityTask.execute();
						}
					}
				} else if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), PersonalSocActivity.this);
					finish();
					startActivity(new Intent(PersonalSocActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, PersonalSocActivity.this);
					errorString = null;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 添加关注
	 */
	private class DataTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		Gson gson = new Gson();

		JSONObject js_input;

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
		protected String doInBackground(String... strings) {
			Log.i("qwert", js_input + "");
			// Same request shape as CancelTask, posted to /sociality/concern.
			String[] requery = comFunction.getDataFromServer_P(PersonalSocActivity.this,
					"/sociality/concern", js_input, isCheckHeader, userLoginId, accessToken);
			// requery[0]：返回的编码；requery[1]：返回的结果json串
			if (requery[0] != null && "200".equals(requery[0])) {
				// 成功
				commonResult = gson.fromJson(requery[1], CommonResult.class);
				if (commonResult.getCode() != 200) {
					// 成功，但执行错误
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
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				// 失败
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			iDataTask = null;
			try {
				if (errorString == null) {
					// After following, the whole list is reloaded so the tapped row's status
					// changes; unlike CancelTask there is no single-row case.
					if (iSocialityTask == null) {
						iSocialityTask = new SocialityTask();
						iSocialityTask.execute();
					}
				} else if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), PersonalSocActivity.this);
					finish();
					startActivity(new Intent(PersonalSocActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, PersonalSocActivity.this);
					errorString = null;
				}
			} catch (Exception e) {

			}
		}
	}
}
