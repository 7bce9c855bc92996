/*
 * Shows a paged, filterable list of training programs and sends each tap to a follow-up screen.
 * Four AsyncTasks call comFunction.getAllFromServer_G. DataTask reloads from page 1, asking for as
 * many rows as all pages loaded so far. LoadTask appends the next page of 4. StrengthTask and
 * PartsTask fill the shared drop-down list listpp for the two filters. The click handlers and the
 * tasks share the filter values, protectType and pageNumber. Each task nulls its own field in
 * onPostExecute, so a null field means no task of that kind is running, and a 401 from any task
 * sends the user to LoginActivity.
 */
package com.allaren.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.allaren.function.CustomProgressDialog;
import com.allaren.function.comFunction;
import com.allaren.model.ProgramParts;
import com.allaren.model.ProgramStrength;
import com.allaren.model.ProgramStrengthes;
import com.allaren.model.ProgramWithUser;
import com.allaren.model.ProgramsWithPagePara;
import com.allaren.model.Trainer;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleAddPlansAdapter;
import com.allaren.wgt.RecycleSpinnerAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlansTwoActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Read from preferences in onCreate and passed with every server request; both default to
	 * empty strings.
	 */
	private String accessToken;
	private String userLoginId;
	private sPreferences isPreferences;

	private CustomProgressDialog pd = null;

	/**
	 * Rows shown by mAdapter. Once created, DataTask clears and refills this same list object
	 * rather than replacing it, while LoadTask only appends to it.
	 */
	private List<ProgramWithUser> listpw; // 列表内容

	/**
	 * Display names for whichever filter opened the drop-down last. Positions line up with the
	 * entries of programStrengthes or programParts, and initSpinner's click handler relies on that
	 * to look up the chosen id.
	 */
	private List listpp;

	private ProgramStrengthes programStrengthes;
	private ProgramParts programParts;
	/**
	 * Last successful program query. The scroll listener reads its total page count, so it must be
	 * set before initRel attaches that listener.
	 */
	private ProgramsWithPagePara programsWithPagePara;
	private Trainer trainer;

	private PartsTask iPartTask;
	private StrengthTask iStrengthTask;
	private DataTask iDataTask;
	private LoadTask iLoadTask;

	private DisplayMetrics dm = new DisplayMetrics();
	private LinearLayout ll_back;
	private RecyclerView mRecyclerView;
	private RecycleAddPlansAdapter mAdapter;
	private RecyclerView sRecyclerView;
	private RecycleSpinnerAdapter sAdapter;

	private SwipeRefreshLayout iSwipeRefreshLayout;
	private ArrayList<String> dayList;
	/**
	 * Number of 4-row pages loaded so far. LoadTask's trigger raises it and a failed LoadTask
	 * lowers it again. DataTask asks for pageNumber * 4 rows at once, so a reload keeps the same
	 * depth: after two extra loads pageNumber is 3 and a reload asks for page 1 with size 12.
	 */
	private int pageNumber = 1;
	/**
	 * Page size of the last successful response, used to turn totalPages into an item count. For
	 * example, a reload with size 12 reporting 2 total pages gives 24, which is more than 3 * 4 =
	 * 12, so scrolling to the end loads another page.
	 */
	private int responsePageSize = 4;
	/**
	 * Holds the last visible adapter position, updated in onScrolled, not a count of items.
	 */
	private int visibleItemCount;
	private boolean checkheader = true;
	private String programId = "";

	private LinearLayout ll_parts, ll_strength;
	private TextView tv_strength, tv_parts;
	/**
	 * Both stay null until a value is picked from the drop-down, and they are put into the query
	 * map as they are.
	 */
	private String exerciseStrength, whichParts; // 训练强度 训练部位
	private LinearLayout ll_publicplan, ll_privateplan, ll_recyclerview;
	private TextView tv_publicplan, tv_privateplan;
	private LinearLayout ll_planstwo;
	/**
	 * 0 when the public tab is selected, 1 for the private tab; sent with every program query.
	 */
	private int protectType = 0;
	private Button btn_appTrainer;
	/**
	 * Shared by all tasks: the last server error message, read from the response body.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isPreferences = new sPreferences(this);
		this.setContentView(R.layout.planstwo_mg);

		comFunction.notification(this, R.color.zhu_zi);
		// 初始化bugly
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 查询部位
		ll_parts = (LinearLayout) findViewById(R.id.ll_parts);
		ll_parts.setOnClickListener(this);
		// 查询强度
		ll_strength = (LinearLayout) findViewById(R.id.ll_strength);
		ll_strength.setOnClickListener(this);
		// 强度
		tv_strength = (TextView) findViewById(R.id.tv_strength);
		// 部位
		tv_parts = (TextView) findViewById(R.id.tv_parts);
		// 自由健身教练
		btn_appTrainer = (Button) findViewById(R.id.btn_appTrainer);
		btn_appTrainer.setOnClickListener(this);
		// 公有计划
		ll_publicplan = (LinearLayout) findViewById(R.id.ll_publicplan);
		// 私有计划
		ll_privateplan = (LinearLayout) findViewById(R.id.ll_privateplan);
		// 下拉选择列表
		ll_recyclerview = (LinearLayout) findViewById(R.id.ll_recyclerview);
		ll_publicplan.setOnClickListener(this);
		ll_privateplan.setOnClickListener(this);
		// 无计划界面
		ll_planstwo = (LinearLayout) findViewById(R.id.ll_planstwo);
		// 公有计划文字
		tv_publicplan = (TextView) findViewById(R.id.tv_publicplan);
		// 私有计划文字
		tv_privateplan = (TextView) findViewById(R.id.tv_privateplan);
		// 公有计划文字换色
		tv_publicplan.setTextColor(getResources().getColor(R.color.zhu_fense));
		// 私有计划文字换色
		tv_privateplan.setTextColor(getResources().getColor(R.color.white));

		// 返回
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");

		mRecyclerView = (RecyclerView) findViewById(R.id.id_planRecyclerview);

		// 刷新
		iSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_iswipeRefreshLayout);

		// Starts the first load. The same null check guards every place that starts a DataTask, so
		// only one runs at a time.
		if (iDataTask == null) {
			iDataTask = new DataTask();
			iDataTask.execute();
		}

	}

	private void initRel() {
		// Pull-to-refresh reruns DataTask. If one is already running the gesture starts nothing
		// new, and the running task's onPostExecute stops the spinner.
		iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (iDataTask == null) {
					iDataTask = new DataTask();
					iDataTask.execute();
				}
			}
		});

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// findLastVisibleItemPosition is zero-based, so matching getItemCount() - 1
					// means the final row is on screen.
					if ((visibleItemCount == mAdapter.getItemCount() - 1)) {
						// 加载更多功能的代码
						iSwipeRefreshLayout.setRefreshing(true);
						if (iLoadTask == null) {

							// Another page is requested only while the last response, scaled by
							// its page size, reports more items than pageNumber pages of 4.
							// Otherwise the spinner started above is stopped here.
							if (programsWithPagePara.getPages().getTotalPages() * responsePageSize > pageNumber * 4) {
								// pageNumber is raised before the task starts because LoadTask
								// reads the field in onPreExecute. It is also mirrored into
								// preferences under load_pageNumber.
								pageNumber += 1;
								isPreferences.updateSp("load_pageNumber", pageNumber);
								iLoadTask = new LoadTask();
								iLoadTask.execute();
							} else {

								comFunction.toastMsg(getString(R.string.tv_no_more_load), PlansTwoActivity.this);
								iSwipeRefreshLayout.setRefreshing(false);
							}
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

		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);

		// A new adapter is built every time DataTask returns rows, each with this click handler
		// over the shared listpw.
		mAdapter = new RecycleAddPlansAdapter(this, listpw);
		mAdapter.setOnItemClickListener(new RecycleAddPlansAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int postion) {

				// The isClick preference picks the tap action: 0 opens the plan, 1 opens the
				// plan's trainer page, and any other value does nothing.
				int isClick = isPreferences.getSp().getInt("isClick", 0);

				if (isClick == 0) {
					// 是否已经加入
					if (listpw.get(postion).getFlag() == 1) {
						// A flag of 1 opens StartPlansActivity with the trainee-program id. Any
						// other flag opens FitnessPlansActivity with the program id.
						Intent intent1 = new Intent();
						Bundle bundle1 = new Bundle();
						bundle1.putString("yujian_traineeProgramId", listpw.get(postion).getTraineeProgramId());
						intent1.setClass(PlansTwoActivity.this, StartPlansActivity.class);
						intent1.putExtras(bundle1);
						PlansTwoActivity.this.startActivity(intent1);
					} else {
						programId = listpw.get(postion).getProgram().getId();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("yujian_programId", programId);
						intent.setClass(PlansTwoActivity.this, FitnessPlansActivity.class);
						intent.putExtras(b);
						PlansTwoActivity.this.startActivity(intent);
					}

				} else if (isClick == 1) {
					Intent intent1 = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putString("yujian_trainerId", listpw.get(postion).getProgram().getTrainerId());
					intent1.setClass(PlansTwoActivity.this, TrainerActivity.class);
					intent1.putExtras(bundle1);
					PlansTwoActivity.this.startActivity(intent1);
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);

	}

	private void initSpinner() {

		// Rebuilt from the current listpp each time a filter task succeeds, then the drop-down
		// container is made visible.
		sRecyclerView = (RecyclerView) findViewById(R.id.Recyclerview);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		sRecyclerView.setLayoutManager(layoutManager);

		sRecyclerView.setItemAnimator(new DefaultItemAnimator());
		sRecyclerView.setHasFixedSize(true);

		sAdapter = new RecycleSpinnerAdapter(this, listpp);
		sAdapter.setOnItemClickListener(new RecycleSpinnerAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int postion) {

				ll_recyclerview.setVisibility(View.GONE);

				// i_spinner was written by the task that filled listpp (1 for strength, 0 for
				// parts), so it tells which model list the position indexes. The default of 2
				// matches neither branch.
				if (isPreferences.getSp().getInt("i_spinner", 2) == 1) {
					// 设置训练强度
					exerciseStrength = programStrengthes.getProgramStrengthes().get(postion).getId();
					tv_strength.setText(listpp.get(postion) + "");
				} else if (isPreferences.getSp().getInt("i_spinner", 2) == 0) {
					// 设置训练部位
					whichParts = programParts.getProgramParts().get(postion).getId();
					tv_parts.setText(listpp.get(postion) + "");
				}

				// Choosing a filter reloads the list. If a DataTask is already running, the new
				// choice is only sent on the next trigger.
				if (iDataTask == null) {
					iDataTask = new DataTask();
					iDataTask.execute();
				}
			}
		});
		sRecyclerView.setAdapter(sAdapter);
		ll_recyclerview.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_parts:
				// Tapping the header of the list already open closes it. Otherwise fresh values
				// are fetched and the drop-down is rebuilt.
				if (ll_recyclerview.getVisibility() == View.VISIBLE && isPreferences.getSp().getInt("i_spinner", 2) == 0) {
					ll_recyclerview.setVisibility(View.GONE);
				} else {
					if (iPartTask == null) {
						iPartTask = new PartsTask();
						iPartTask.execute();
					}
				}
				break;
			case R.id.ll_strength:
				if (ll_recyclerview.getVisibility() == View.VISIBLE && isPreferences.getSp().getInt("i_spinner", 2) == 1) {
					ll_recyclerview.setVisibility(View.GONE);
				} else {
					if (iStrengthTask == null) {
						iStrengthTask = new StrengthTask();
						iStrengthTask.execute();
					}
				}
				break;
			case R.id.ll_publicplan:
				// Switching tabs keeps pageNumber, so the reload asks for pageNumber * 4 rows of
				// the other type.
				protectType = 0;
				tv_publicplan.setTextColor(getResources().getColor(R.color.zhu_fense));
				tv_privateplan.setTextColor(getResources().getColor(R.color.white));
				if (iDataTask == null) {
					iDataTask = new DataTask();
					iDataTask.execute();
				}
				break;
			case R.id.ll_privateplan:
				protectType = 1;
				tv_privateplan.setTextColor(getResources().getColor(R.color.zhu_fense));
				tv_publicplan.setTextColor(getResources().getColor(R.color.white));
				if (iDataTask == null) {
					iDataTask = new DataTask();
					iDataTask.execute();
				}
				break;
			case R.id.btn_appTrainer:
				startActivity(new Intent(this, TrainersMoreActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * 分页读取计划
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();
		String[] requery;
		String errorString = null;

		@Override
		protected void onPreExecute() {

			// Same filters as DataTask, but it asks only for the page in pageNumber with a fixed
			// size of 4.
			act = "/programs/query";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("protectType",protectType);
			params.put("exerciseStrength", exerciseStrength);
			params.put("whichParts", whichParts);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			params.put("pageNumber", pageNumber);
			params.put("pageSize", 4);
		}

		@Override
		protected String doInBackground(String... params1) {
			requery = comFunction.getAllFromServer_G(PlansTwoActivity.this, params, act, checkheader, userLoginId, accessToken);
			Log.i("qwert", requery[1]+"=========");

			// requery[0] holds the transport status and requery[1] the body or error text. The
			// body carries its own code, and it is checked next.
			if (requery[0] != null && "200".equals(requery[0])) {
				ProgramsWithPagePara reply = gson.fromJson(requery[1], ProgramsWithPagePara.class);

				if (reply.getCode() == 200) {
					programsWithPagePara = reply;
					// Kept at 4 to match the pageSize sent, so the scroll check scales totalPages
					// by the size it was computed with.
					responsePageSize = 4;
				} else if (reply.getCode() == 401) {
					errorString = "401";
				} else {
					message = reply.getMessage();
					// Falls back to a fixed message when the server sends none.
					errorString = message == null ? "抱歉，执行有误" : message;
				}

			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Clearing the field lets the next end-of-list scroll start another page.
			iLoadTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {
				// Appends to the existing rows, unlike DataTask, which replaces them.
				int i = programsWithPagePara.getPrograms().size();
				for (int j = 0; j < i; j++) {
					listpw.add(programsWithPagePara.getPrograms().get(j));
				}
				mAdapter.notifyDataSetChanged();
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PlansTwoActivity.this);
				PlansTwoActivity.this.finish();
				startActivity(new Intent(PlansTwoActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PlansTwoActivity.this);
				// Rolls the page back so the same page is requested next time; for example a
				// failed load of page 3 returns pageNumber to 2.
				pageNumber -= 1;
				isPreferences.updateSp("load_pageNumber", pageNumber);
				errorString = null;
			}
		}
	}

	/**
	 * 重新读取计划列表
	 */
	private class DataTask extends AsyncTask<String, Void, String> {
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();
		String[] requery;
		String errorString = null;

		@Override
		protected void onPreExecute() {

			// A modal dialog that cannot be cancelled blocks input until onPostExecute dismisses
			// it.
			pd = CustomProgressDialog.createDialog(PlansTwoActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();

			act = "/programs/query";
			params.put("userId", isPreferences.getSp().getString("m_userId", ""));
			params.put("protectType",protectType);
			params.put("exerciseStrength", exerciseStrength);
			params.put("whichParts", whichParts);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			// Always starts at page 1 with pageNumber * 4 rows, so rows loaded by LoadTask come
			// back in a single response.
			params.put("pageNumber", 1);
			params.put("pageSize", pageNumber * 4);
		}

		@Override
		protected String doInBackground(String... params1) {
			requery = comFunction.getAllFromServer_G(PlansTwoActivity.this, params, act, checkheader, userLoginId, accessToken);
			Log.i("qwerty", requery[1]);

			if (requery[0] != null && "200".equals(requery[0])) {
				ProgramsWithPagePara reply = gson.fromJson(requery[1], ProgramsWithPagePara.class);

				if (reply.getCode() == 200) {
					programsWithPagePara = reply;
					// Records the size actually requested so the scroll check compares like with
					// like.
					responsePageSize = (Integer) params.get("pageSize");
				} else if (reply.getCode() == 401) {
					errorString = "401";
				} else {
					message = reply.getMessage();
					errorString = message == null ? "抱歉，执行有误" : message;
				}

			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			iDataTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (pd.isShowing()) {
				pd.dismiss();
			}

			if (errorString == null) {

				if (listpw == null) {
					listpw = new ArrayList<>();
				} else {
					listpw.clear();
				}

				int i = programsWithPagePara.getPrograms().size();

				// An empty result hides the list and shows the no-plan view, and initRel is
				// skipped.
				if (i == 0) {
					iSwipeRefreshLayout.setVisibility(View.GONE);
					ll_planstwo.setVisibility(View.VISIBLE);
				} else {
					iSwipeRefreshLayout.setVisibility(View.VISIBLE);
					ll_planstwo.setVisibility(View.GONE);

					for (int j = 0; j < i; j++) {
						listpw.add(programsWithPagePara.getPrograms().get(j));
					}

					// Reattaches the refresh and scroll listeners and a new adapter over the
					// refilled list.
					initRel();
				}
			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PlansTwoActivity.this);
				PlansTwoActivity.this.finish();
				startActivity(new Intent(PlansTwoActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PlansTwoActivity.this);
				errorString = null;
			}
		}
	}

	/**
	 * 查询强度
	 */
	private class StrengthTask extends AsyncTask<String, Void, String> {
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();
		List<ProgramStrength> ps;
		String errorString = null;
		String[] requery;

		@Override
		protected void onPreExecute() {

			act = "/programs/queryStrength";
			params.put("language", isPreferences.getSp().getInt("i_language", 1));

		}

		@Override
		protected String doInBackground(String... params1) {

			requery = comFunction.getAllFromServer_G(PlansTwoActivity.this, params, act, checkheader, userLoginId, accessToken);
			Log.i("qwert", requery[1]+"===========");
			if (requery[0] != null && "200".equals(requery[0])) {
				// Stored even when the body reports an error; onPostExecute reads it only when
				// errorString is still null.
				programStrengthes = gson.fromJson(requery[1], ProgramStrengthes.class);

				// A code of 200 just leaves errorString null; the list is built on the UI thread
				// in onPostExecute.
				if (programStrengthes.getCode() == 200) {

				} else if (programStrengthes.getCode() == 401) {
					errorString = "401";
				} else {
					message = programStrengthes.getMessage();
					errorString = message == null ? "抱歉，执行有误" : message;
				}

			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			iStrengthTask = null;
			if (errorString == null) {

				// A new list each time, with names in the same order as the strength entries so
				// positions map back to their ids.
				listpp = new ArrayList<>();

				for (int i = 0; i < programStrengthes.getProgramStrengthes().size(); i++) {
					listpp.add(programStrengthes.getProgramStrengthes().get(i).getName());
				}

				// Records that the drop-down now shows strengths before initSpinner builds it.
				isPreferences.updateSp("i_spinner", 1);
				initSpinner();

			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PlansTwoActivity.this);
				PlansTwoActivity.this.finish();
				startActivity(new Intent(PlansTwoActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PlansTwoActivity.this);
				errorString = null;
			}

		}
	}

	/**
	 * 查询部位
	 */
	private class PartsTask extends AsyncTask<String, Void, String> {
		Gson gson = new Gson();
		String act;
		Map params = new HashMap();
		String errorString = null;
		String[] requery;

		@Override
		protected void onPreExecute() {

			act = "/programs/parts";
			params.put("language", isPreferences.getSp().getInt("i_language", 1));

		}

		@Override
		protected String doInBackground(String... params1) {

			requery = comFunction.getAllFromServer_G(PlansTwoActivity.this, params, act, checkheader, userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				// Stored even when the body reports an error; onPostExecute reads it only when
				// errorString is still null.
				programParts = gson.fromJson(requery[1], ProgramParts.class);

				if (programParts.getCode() == 200) {

				} else if (programParts.getCode() == 401) {
					errorString = "401";
				} else {
					message = programParts.getMessage();
					errorString = message == null ? "抱歉，执行有误" : message;
				}

			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			iPartTask = null;
			if (errorString == null) {

				listpp = new ArrayList<>();

				// Names are added in model order so a clicked position maps back to the matching
				// part id.
				for (int i = 0; i < programParts.getProgramParts().size(); i++) {
					listpp.add(programParts.getProgramParts().get(i).getName());
				}

				// Records that the drop-down now shows body parts before initSpinner builds it.
				isPreferences.updateSp("i_spinner", 0);
				initSpinner();

			} else if (errorString.equals("401")) {
				comFunction.toastMsg(getString(R.string.tv_also_login), PlansTwoActivity.this);
				PlansTwoActivity.this.finish();
				startActivity(new Intent(PlansTwoActivity.this, LoginActivity.class));
			} else {
				comFunction.toastMsg(errorString, PlansTwoActivity.this);
				errorString = null;
			}

		}
	}

}
