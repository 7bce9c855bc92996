/*
 * Lists exercises fetched from the server page by page, filters them by body part and level, and
 * downloads an exercise's video pair before the user picks a count and moves on to a device link
 * or video screen. onCreate starts ExercisesTask, and its success builds the list through initRel;
 * scrolling to the end runs ExercisesLoadTask for the next page, while the part and level bars run
 * PartsTask or StrengthTask, whose picks rerun ExercisesTask. The tasks share the activity fields
 * part, level, pageNumber and exercisesWithPagePara, and each one clears its own task field when
 * it finishes so that a new one can start. A tapped item opens the count dialog, or, when either
 * of its files is absent, runs a download through updateUIThread, whose messages the handler turns
 * into progress and completion.
 */
package com.allaren.main;

import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.allaren.function.FileUtil;
import com.allaren.function.comFunction;
import com.allaren.function.updateUIThread;
import com.allaren.model.ExerciseLevel;
import com.allaren.model.ExerciseLevels;
import com.allaren.model.ExerciseListInfo;
import com.allaren.model.ExercisePart;
import com.allaren.model.ExerciseParts;
import com.allaren.model.ExercisesWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.ProgramStrength;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleExercisesAdapter;
import com.allaren.wgt.RecycleSpinnerAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener of the back, search, part and level bars; onClick tells them
 * apart by view id.
 */
public class ExercisesMoreActivity extends FragmentActivity implements OnClickListener {

	// 语言值
	private int intlang = 2;

	// 获取手机屏幕分辨率
	private DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Backs the exercise list; it is replaced by a new list on each successful first-page load and
	 * grows by one page on each successful next-page load.
	 */
	private List<ExerciseListInfo> exerciseListInfoList;

	/**
	 * Reply to the last successful first-page or next-page load; its getPages().getTotalPages()
	 * decides whether scrolling may request another page.
	 */
	private ExercisesWithPagePara exercisesWithPagePara;

	// 用户登录返回的对象
	private MessageErr messageErr;

	// 请求结果
	private String message;

	/**
	 * Wrapper whose getSp() reads and whose updateSp writes every stored value this screen uses,
	 * including login data, filters and the selected exercise.
	 */
	private sPreferences isPreferences;

	// 获取控件
	private LinearLayout ll_parts, ll_difficulty, ll_recyclerview;

	// 判断是否需要携带头部信息标志
	private boolean isCheckHeader = true;

	// 获取recyclerview;
	private RecyclerView mRecyclerView;

	// 用户编号,token
	private String userLoginId, accessToken;

	// 网络连接
	private HttpURLConnection conn;

	// 创建swipeRefresh
	private SwipeRefreshLayout iSwipeRefreshLayout;

	// 初始为第一页
	private int pageNumber = 1;

	// 定义全局变量获取最后一个可见项索引i
	private int visibleItemCount;

	/**
	 * Non-null while a search runs; onPostExecute sets it back to null, so repeated clicks start
	 * at most one search at a time.
	 */
	private ExercisesAllTask iExercisesAllTask;

	/**
	 * Non-null while a first-page load runs; onCreate, pull-to-refresh and a filter pick all check
	 * it before starting another.
	 */
	private ExercisesTask iExercisesTask;

	/**
	 * Non-null while a next-page load runs; the scroll listener starts no second one until
	 * onPostExecute clears it.
	 */
	private ExercisesLoadTask iExercisesLoadTask;

	// 适配器
	private RecycleExercisesAdapter mAdapter;
	// 下拉选项名称集合
	private List listpp;
	// 课程名称ID
	private List<String> listppId = new ArrayList<String>();
	// 课程名称
	private List<String> listps = new ArrayList<String>();

	private static int tabWidth;

	// 获取返回按钮
	private LinearLayout ll_back;

	// 获取工具栏
	private LinearLayout ll_search;

	// tv_parts,tv_difficulty
	private TextView tv_parts, tv_difficulty;

	// 课程部位,和强度等级的实体类
	private ExerciseParts exerciseParts;
	private ExerciseLevels exerciseLevels;

	/**
	 * Guards the parts request the same way; it is cleared in onPostExecute.
	 */
	private PartsTask iPartTask;

	/**
	 * Guards the level request the same way; it is cleared in onPostExecute.
	 */
	private StrengthTask iStrengthTask;

	// 当前选中的课程位置
	private int postion = 0;

	/**
	 * Checked in the count dialog to decide between opening the video screen and opening the
	 * device link screen.
	 */
	private BluetoothAdapter bluetoothAdapter;

	// 部位和强度筛选值
	private String part = "1000", level = "1000";

	/**
	 * Drop-down list of part or level names inside ll_recyclerview; it is rebuilt on each
	 * successful parts or levels request.
	 */
	private RecyclerView sRecyclerView;
	private RecycleSpinnerAdapter sAdapter;
	private int hander = 0;
	// 网络视频地址
	private String videoUrl,videoPreviewUrl;
	// 监听URL集合
	private List<String> url,url2;
	// 监听文件名集合
	private List<String> filename,filename2;
	// updateUI子线程
	private updateUIThread mUpdateUIThread = null;
	// dialog,确认按钮
	private Dialog mDialog;
	/**
	 * Confirm button of the most recent download question dialog.
	 */
	TextView tv_yes;
	// bottomprogebar
	private NumberProgressBar bnp;
	/**
	 * Text line of the progress dialog, where the handler writes the download speed.
	 */
	private TextView tv_top;
	/**
	 * Id of the exercise tapped last; it names both video files, is stored as m_number, and is
	 * used by deleteVideo on cancel or destroy.
	 */
	private String number;
	private DownloadManager downManager;
	private SharedPreferences prefs;
	private static final String DL_ID = "downloadId";
	/**
	 * Created with the activity, so it handles messages on the main thread; updateUIThread posts 1
	 * once the file size is known, 2 for progress, 3 when the download is finished and 4 when it
	 * failed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Dividing both the maximum and the progress by 100 keeps their ratio: with a file
				// size of 5000000 the max is 50000, and a downloaded size of 2500000 gives 25000,
				// which is half. Because this is integer division, sizes below 100 become 0.
				bnp.setMax(mUpdateUIThread.getFileSize()/100);
				break;
			case 2:
				// Progress messages that arrive after the thread reports completion are ignored,
				// so a late update cannot move the bar.
				if(!mUpdateUIThread.isCompleted()){
					bnp.setProgress(mUpdateUIThread.getDownloadSize()/100);
					tv_top.setText("正在下载："+mUpdateUIThread.getDownloadSpeed()+"k/秒 ");
				}
				break;
			case 3:
				mDialog.dismiss();
				// Reopens the count dialog for postion, the item tapped last, whose files have
				// just arrived.
				show(postion);
				Toast.makeText(ExercisesMoreActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// The download failed; a file that did not arrive was deleted.
				mDialog.dismiss();
				Toast.makeText(ExercisesMoreActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the stored login id and token, which every request sends because isCheckHeader is
	 * true, binds the views, and starts the first-page load. The list itself is not configured
	 * until that load succeeds and calls initRel, so mAdapter stays null before then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isPreferences=new sPreferences(this);
		setContentView(R.layout.exercises_mg);
		// 初始化错误信息
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// 获取当前用户编码
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// 设置颜色
		comFunction.notification(this, R.color.zhu_zi);

		// 获取recycleView
		mRecyclerView = (RecyclerView) findViewById(R.id.id_exercisesRecyclerview);

		// 获取swipereFresh;
		iSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_iswipeRefreshLayout);

		// 获取返回按钮
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		// 获取工具栏
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);

		// 获取按钮
		ll_parts = (LinearLayout) findViewById(R.id.ll_parts);
		ll_parts.setOnClickListener(this);

		ll_difficulty = (LinearLayout) findViewById(R.id.ll_difficulty);
		ll_difficulty.setOnClickListener(this);

		ll_recyclerview = (LinearLayout) findViewById(R.id.ll_recyclerview);

		tv_difficulty = (TextView) findViewById(R.id.tv_difficulty);
		tv_parts = (TextView) findViewById(R.id.tv_parts);

		// 初始化数据
		if (iExercisesTask == null) {
			iExercisesTask = new ExercisesTask();
			iExercisesTask.execute();
		}
		downManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
	}

	@Override
	protected void onDestroy() {
		// A download still running is stopped and its partial files removed, and pending progress
		// messages are dropped, so nothing touches this window after it is gone.
		if (mUpdateUIThread != null && !mUpdateUIThread.isCompleted() && mDialog != null && mDialog.isShowing()) {
			mUpdateUIThread.closeThread();
			deleteVideo(number);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 初始化界面
	private void initRel() {
		// 下拉刷新监听
		iSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// If a load is already running the pull starts nothing new, and the spinner stops when
			// that running load finishes, because every task's onPostExecute turns refreshing off.
			@Override
			public void onRefresh() {
				// The refresh reloads the first page, and pageNumber returns to 1 once it
				// succeeds.
				if (iExercisesTask == null) {
					iExercisesTask = new ExercisesTask();
					iExercisesTask.execute();
				}
			}
		});

		// 设置为垂直布局,这也是默认的
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		// 绑定layout管理者
		mRecyclerView.setLayoutManager(layoutManager);
		// 设置recyclerView滚动监听
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			// At rest, when the last visible position is the last item, the next page is
			// requested. Example: totalPages 3 and pageNumber 1 give pageNumber 2 and a request
			// for page 2; with pageNumber 3 only the no-more toast appears.
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 如果滚动到最后一项,表示要动态加载item
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& visibleItemCount == mAdapter.getItemCount() - 1) {
					// The spinner is turned on before the guard, so while a load task is running
					// it stays on until that task's onPostExecute turns it off.
					iSwipeRefreshLayout.setRefreshing(true);
					if (iExercisesLoadTask == null) {
						// 查看是否超出总页数
						if (exercisesWithPagePara.getPages().getTotalPages() > pageNumber) {
							pageNumber++;
							iExercisesLoadTask = new ExercisesLoadTask();
							iExercisesLoadTask.execute();
						} else {
							comFunction.toastMsg(getString(R.string.tv_no_more_load),
									ExercisesMoreActivity.this);
							iSwipeRefreshLayout.setRefreshing(false);
						}
					}
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Caches the last visible position so the idle check in onScrollStateChanged can
				// compare it with the item count.
				visibleItemCount = layoutManager.findLastVisibleItemPosition();

			}

		});
		// 设置增加或删除条目的动画
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// 如果可以确定每个item的高度是固定的 设置这个选项可以提高性能
		mRecyclerView.setHasFixedSize(true);
		// 创建adapter适配器
		mAdapter = new RecycleExercisesAdapter(this, exerciseListInfoList);
		// 设置item监听
		mAdapter.setOnItemClickListener(new RecycleExercisesAdapter.OnItemClickListener() {

			// Stores the tapped exercise's name and id, and puts each video URL in a one-element
			// list, the form updateUIThread takes.
			@Override
			public void onItemClickListener(View view, final int position) {
				isPreferences.updateSp("m_exerciseName", exerciseListInfoList.get(position).getName());
				number = exerciseListInfoList.get(position).getId();
				isPreferences.updateSp("m_number", number);
				videoUrl = exerciseListInfoList.get(position).getVideoUrl();
				url = new ArrayList<>();
				url.add(videoUrl);
				
				videoPreviewUrl = exerciseListInfoList.get(position).getVideoPreviewUrl();
				url2 = new ArrayList<>();
				url2.add(videoPreviewUrl);
				
				Log.i("qwert", number);
				// Both files at these paths count as already downloaded (the player opens the
				// preview first), which is why cancelling a download deletes its partial files.
				File file = new File("/sdcard/allaRen/" + number+".mp4");
				File preview = new File("/sdcard/allaRen/" + number+"preview.mp4");
				// Kept so the handler can reopen the count dialog for this item once a download
				// completes.
				postion = position;
				if(file.exists() && preview.exists()){
					show(position);
				}else{
					// Off Wi-Fi a warning dialog comes first, and its confirm button leads to the
					// same download question.
					if(comFunction.isWiFi(ExercisesMoreActivity.this)){
						showDLoadsDialog(position);
					}else{
						showNotWifiDialog(position);
					}
				}
			}
		});

		// 设置adapter
		mRecyclerView.setAdapter(mAdapter);

	}
	
	/**
	 * Asks how many times to run the exercise, with a count between 1 and 3, then routes by
	 * Bluetooth and device state.
	 */
	private void show(int position){
		Log.i("qwer", position + "!!!");
		// 模态对话框
		View mView = LayoutInflater.from(this).inflate(R.layout.layout_ex_materialdialog,null);

		LinearLayout ll_reduction = (LinearLayout) mView.findViewById(R.id.ll_reduction);
		LinearLayout ll_adds = (LinearLayout) mView.findViewById(R.id.ll_adds);

		TextView read_name = (TextView) mView.findViewById(R.id.read_name);
		read_name.setText(exerciseListInfoList.get(position).getName());
		LinearLayout tv_ok = (LinearLayout) mView.findViewById(R.id.ll_ok);

		TextView tv_number = (TextView) mView.findViewById(R.id.tv_number);

		LinearLayout tv_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

		//先得到构造器
		final Dialog mDialog = new Dialog(ExercisesMoreActivity.this,R.style.iDialog);
		// The dialog here is a local that shadows the mDialog field, so the field still refers to
		// the download dialog that the handler and onDestroy use.
		mDialog.setContentView(mView);
		mDialog.show();
		// A one-element array lets the anonymous click listeners change the count; it starts at 1.
		final int[] number = {1};

		ll_adds.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count stops at 3: from 2 a click gives 3, and from 3 it stays 3.
				if (number[0] ==3) {
					number[0] = 3;
				}else{
					number[0] +=1;
				}
				tv_number.setText(number[0] + "");
			}
		});

		ll_reduction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements first and then clamps, so a click at 1 gives 0, which is set back to
				// 1.
				number[0] -=1;
				if (number[0] < 1) {
					number[0] = 1;
				}
				tv_number.setText(number[0] + "");
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen count is saved as m_exNumber before any screen is opened.
				isPreferences.updateSp("m_exNumber", number[0]);
				Log.i("qwert",comFunction.isServiceWork(ExercisesMoreActivity.this,"device_connect") + "!!" +
						comFunction.isServiceWork(ExercisesMoreActivity.this,"com.allaren.service.appBleService"));
				// 判断是否打开蓝牙
				if (bluetoothAdapter.isEnabled()) {
					if (isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
						if (comFunction.isServiceWork(ExercisesMoreActivity.this,"com.allaren.service.appBleService")) {
							isPreferences.updateSp("isdeviceLink", 0);
							startActivity(new Intent(ExercisesMoreActivity.this, VideoActivity.class));
						} else {
							Intent mIntent = new Intent();
							mIntent.setAction("device_unconnect");
							mIntent.setPackage("com.allaren.main");
							startService(mIntent);
							isPreferences.updateSp("plan_isProgram", 0);
							startActivity(new Intent(ExercisesMoreActivity.this, DeviceLinkActivity.class));
						}
					} else {
						Intent mIntent = new Intent();
						mIntent.setAction("device_unconnect");
						mIntent.setPackage("com.allaren.main");
						startService(mIntent);
						isPreferences.updateSp("plan_isProgram", 0);
						startActivity(new Intent(ExercisesMoreActivity.this, DeviceLinkActivity.class));
					}
				} else {
					Intent mIntent = new Intent();
					mIntent.setAction("device_unconnect");
					mIntent.setPackage("com.allaren.main");
					startService(mIntent);
					isPreferences.updateSp("plan_isProgram", 0);
					startActivity(new Intent(ExercisesMoreActivity.this, DeviceLinkActivity.class));
				}
				mDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Search runs a single query; the part and level bars toggle the drop-down.
		switch (v.getId()) {
		// 工具栏
		case R.id.ll_search:
			if (iExercisesAllTask == null) {
				iExercisesAllTask = new ExercisesAllTask();
				iExercisesAllTask.execute();
			}
			break;
		// 返回按钮
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_parts:
			// Hides the drop-down only if it is visible and currently shows parts (i_spinner 5);
			// if it shows levels, a click here loads parts instead.
			if (ll_recyclerview.getVisibility() == View.VISIBLE
					&& isPreferences.getSp().getInt("i_spinner", 2) == 5) {
				ll_recyclerview.setVisibility(View.GONE);
			} else {
				if (iPartTask == null) {
					iPartTask = new PartsTask();
					iPartTask.execute();
				}
			}
			break;
		case R.id.ll_difficulty:
			// Mirror of the parts case: i_spinner 6 marks the drop-down as showing levels.
			if (ll_recyclerview.getVisibility() == View.VISIBLE
					&& isPreferences.getSp().getInt("i_spinner", 2) == 6) {
				ll_recyclerview.setVisibility(View.GONE);
			} else {
				if (iStrengthTask == null) {
					iStrengthTask = new StrengthTask();
					iStrengthTask.execute();
				}
			}
			break;
		default:
			break;
		}
	}

	// 这里讲适配器进行了统一,进行类型判断即可
	private void initSpinner() {
		// Builds a new layout manager and adapter over listpp on each call, then makes the
		// drop-down visible.
		sRecyclerView = (RecyclerView) findViewById(R.id.Recyclerview);
		// 设置为垂直布局,这也是默认的
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		// 绑定layout管理者
		sRecyclerView.setLayoutManager(layoutManager);
		// 设置增加或删除条目的动画
		sRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// 如果可以确定每个item的高度是固定的 设置这个选项可以提高性能
		sRecyclerView.setHasFixedSize(true);
		// 创建adapter适配器
		sAdapter = new RecycleSpinnerAdapter(this, listpp);
		// 设置item监听
		sAdapter.setOnItemClickListener(new RecycleSpinnerAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View view, int position) {
				// i_spinner tells whether position indexes the parts list or the levels list.
				// listpp was filled in the same order as that list, so the same position yields
				// the id.
				ll_recyclerview.setVisibility(View.GONE);
				if (isPreferences.getSp().getInt("i_spinner", 2) == 5) {
					part = exerciseParts.getExerciseParts().get(position).getId();
					isPreferences.updateSp("m_part", part);
					tv_parts.setText(listpp.get(position) + "");
				} else if (isPreferences.getSp().getInt("i_spinner", 2) == 6) {
					level = exerciseLevels.getExerciseLevels().get(position).getId();
					isPreferences.updateSp("m_level", level);
					tv_difficulty.setText(listpp.get(position) + "");
				}
				// A new filter reloads from page 1 with 9 as the page
				// size.
				if (iExercisesTask == null) {
					iExercisesTask = new ExercisesTask();
					iExercisesTask.execute();
				}
			}
		});
		// 设置adapter
		sRecyclerView.setAdapter(sAdapter);
		ll_recyclerview.setVisibility(View.VISIBLE);
	}
	/**
	 * Warns that the device is not on Wi-Fi; its confirm button closes the warning and opens the
	 * download question for the same item.
	 */
	private void showNotWifiDialog(int vpostion){
		View mView = LayoutInflater.from(this).inflate(R.layout.notwifi_dialog,null);
		final TextView tv_yes = (TextView) mView.findViewById(R.id.tv_yes);
		final Dialog mDialog = new Dialog(this,R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		tv_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				showDLoadsDialog(vpostion);
			}
		});
	}
	/**
	 * Saves the item position as vposition and shows the download question, with "$s" in the text
	 * replaced by the exercise name.
	 */
	private void showDLoadsDialog(int vposition){
		// 模态对话框
		isPreferences.updateSp("vposition", vposition);
		View mView = LayoutInflater.from(this).inflate(R.layout.download_dialog3,null);
		TextView tv_video_download_ask = (TextView) mView.findViewById(R.id.tv_video_download_ask);
		TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
		tv_yes = (TextView) mView.findViewById(R.id.tv_yes);
		tv_video_download_ask.setText(getString(R.string.tv_video_download_ask3).replace("$s", exerciseListInfoList.get(vposition).getName()));
		//先得到构造器
		mDialog = new Dialog(this,R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();

		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// Confirming replaces this dialog with the progress dialog and starts the download.
		tv_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				show();
			}
        });
	}
	/**
	 * Removes both files of an exercise, at the same paths the item click checks, so an
	 * interrupted download is not mistaken for a finished one.
	 */
	private void deleteVideo(String number){
		File file = new File("/sdcard/allaRen/" + number + ".mp4");
		File file1 = new File("/sdcard/allaRen/" + number + "preview" + ".mp4");
		if(file.exists()){
			file.delete();
		}
		if(file1.exists()){
			file1.delete();
		}
	}
	/**
	 * Starts downloading both videos of the exercise named by number on updateUIThread, with a
	 * progress dialog that has pause/resume and cancel.
	 */
	private void show(){
		// 模态对话框
		View mView = LayoutInflater.from(this).inflate(R.layout.load_dialog,null);
		tv_top = (TextView) mView.findViewById(R.id.tv_top);
		final TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		TextView tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);
		bnp = (NumberProgressBar) mView.findViewById(R.id.number_progress_bar);
		//先得到构造器
		mDialog = new Dialog(this,R.style.iDialog);
		mDialog.setContentView(mView);
		// Back cannot close this dialog, so it ends only through cancel or through handler
		// messages 3 and 4.
		mDialog.setCancelable(false);
		mDialog.show();
		filename = new ArrayList<String>();
		filename.add(number + ".mp4");
		filename2 = new ArrayList<String>();
		filename2.add(number + "preview" + ".mp4");
		// Each URL list is paired with a file-name list of the same order; the thread reports to
		// handler, which runs on the main thread.
		mUpdateUIThread = new updateUIThread(handler,url,url2,FileUtil.setMkdir(this)+File.separator,filename,filename2);
		mUpdateUIThread.start();
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the thread before deleting the files, so no further writes follow the
				// deletion.
				mUpdateUIThread.closeThread();
				deleteVideo(number);
				mDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 暂停或继续下载
				if(tv_ok.getText().equals("继续")){
					tv_ok.setText("暂停");
					mUpdateUIThread.onThreadResume();
				}else{
					tv_ok.setText("继续");
					mUpdateUIThread.onThreadPause();
				}
			}
		});
	}

	// 课程搜索 /exercises/query(GET)
	private class ExercisesAllTask extends AsyncTask<String, Void, String> {

		// 加载内容
		Map params = new HashMap();
		// 接口名称
		String act;
		/**
		 * requery[0] is a status string compared with "200", "500" and "net_error"; requery[1] is
		 * the JSON body, or the error text shown to the user.
		 */
		String requery[];

		String errorString = null;

		// 获取
		Gson gson = new Gson();
		/**
		 * The task's own field shadows the activity's, so a search never changes the list's paging
		 * state.
		 */
		ExercisesWithPagePara exercisesWithPagePara;

		/**
		 * The search ignores the chosen filters: level and part are fixed to "1000", the same
		 * value the filter fields start with, and a single page of up to 500 items is requested.
		 */
		@Override
		protected void onPreExecute() {
			act = "/exercises/query";
			params.put("name", isPreferences.getSp().getString("m_name", ""));
			params.put("level", "1000");
			params.put("part", "1000");
			params.put("pageNumber", 1);
			params.put("pageSize", 500);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		/**
		 * Runs off the main thread and only fills task fields; the null return value is ignored,
		 * and onPostExecute decides from errorString.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			requery = comFunction.getAllFromServer_G(ExercisesMoreActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			Log.i("qwer", requery[1] + "===========");
			if (requery[0] != null && "200".equals(requery[0])) {
				exercisesWithPagePara = gson.fromJson(requery[1], ExercisesWithPagePara.class);
				if (exercisesWithPagePara.getCode() != 200) {
					if (exercisesWithPagePara.getCode() == 401) {
						errorString = String.valueOf(exercisesWithPagePara.getCode());
					} else {
						message = exercisesWithPagePara.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			} else {
				errorString = null;
			}
			return null;
		}

		/**
		 * The task field is cleared before the result is checked, so a new search can start even
		 * after an error. On success, the reply goes to SearchActivity as a Serializable extra.
		 */
		protected void onPostExecute(final String result) {
			iExercisesAllTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {

				/***************** 传递对象步骤 ***********************/
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// 放入对象
				bundle.putSerializable("ser_exercisesWithPagePara", exercisesWithPagePara);
				// 设置跳转活动
				intent.setClass(ExercisesMoreActivity.this, SearchActivity.class);
				// 传递bundle
				intent.putExtras(bundle);
				// 启动activity
				startActivity(intent);
			} else {
				// A 401 code means the session is no longer accepted: this screen closes and the
				// login screen opens.
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), ExercisesMoreActivity.this);
					finish();
					startActivity(new Intent(ExercisesMoreActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, ExercisesMoreActivity.this);
					errorString = null;
				}
			}

		}
	}

	// 课程搜索 /exercises/query(GET)
	private class ExercisesLoadTask extends AsyncTask<String, Void, String> {

		// 加载内容
		Map params = new HashMap();
		// 接口名称
		String act;
		String requery[];

		String errorString = null;

		// 获取
		Gson gson = new Gson();

		/**
		 * Reads part, level and the already incremented pageNumber at the moment the task starts.
		 */
		@Override
		protected void onPreExecute() {
			act = "/exercises/query";
			params.put("name", isPreferences.getSp().getString("m_name", ""));
			params.put("level", level);
			params.put("part", part);
			params.put("pageNumber", pageNumber);
			// The page size must stay equal to the 9 used in ExercisesTask, otherwise the pages
			// loaded after a refresh do not follow on from it.
			params.put("pageSize", 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		/**
		 * On a reply with code 200 the shared exercisesWithPagePara is replaced, which refreshes
		 * the total page count used by the scroll check.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			requery = comFunction.getAllFromServer_G(ExercisesMoreActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				ExercisesWithPagePara reply = gson.fromJson(requery[1], ExercisesWithPagePara.class);
				if (reply.getCode() != 200) {
					if (reply.getCode() == 401) {
						errorString = String.valueOf(reply.getCode());
					} else {
						message = reply.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				} else {
					exercisesWithPagePara = reply;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			} else {
				errorString = null;
			}
			return null;
		}

		protected void onPostExecute(final String result) {
			iExercisesLoadTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {

				// Appends the new page to the existing items and tells the adapter to redraw.
				for (int i = 0; i < exercisesWithPagePara.getExercises().size(); i++) {
					exerciseListInfoList.add(exercisesWithPagePara.getExercises().get(i));
				}
				mAdapter.notifyDataSetChanged();

			} else {
				// Undoes the increment made by the scroll listener, so the same page is requested
				// again next time; for example, a failed page 2 sets pageNumber back to 1.
				pageNumber--;
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), ExercisesMoreActivity.this);
					finish();
					startActivity(new Intent(ExercisesMoreActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, ExercisesMoreActivity.this);
					errorString = null;
				}

			}

		}
	}

	// 课程查询 /exercises/query(GET)
	private class ExercisesTask extends AsyncTask<String, Void, String> {

		// 加载内容
		Map params = new HashMap();
		// 接口名称
		String act;
		String requery[];

		String errorString = null;

		// 获取
		Gson gson = new Gson();

		/**
		 * Always asks for page 1 with the current part and level filters.
		 */
		@Override
		protected void onPreExecute() {
			act = "/exercises/query";
			params.put("name", isPreferences.getSp().getString("m_name", ""));
			params.put("level", level);
			params.put("part", part);
			params.put("pageNumber", 1);
			// Page 1 with the same page size as ExercisesLoadTask.
			params.put("pageSize", 9);
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... arg0) {
			requery = comFunction.getAllFromServer_G(ExercisesMoreActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				ExercisesWithPagePara reply = gson.fromJson(requery[1], ExercisesWithPagePara.class);
				if (reply.getCode() != 200) {
					if (reply.getCode() == 401) {
						errorString = String.valueOf(reply.getCode());
					} else {
						message = reply.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				} else {
					exercisesWithPagePara = reply;
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			} else {
				errorString = null;
			}
			return null;
		}

		protected void onPostExecute(final String result) {
			iExercisesTask = null;
			iSwipeRefreshLayout.setRefreshing(false);
			if (errorString == null) {

				// A successful first page resets paging, replaces the item list, and through
				// initRel builds a new adapter and listeners over it, dropping pages loaded
				// earlier.
				pageNumber = 1;
				exerciseListInfoList = new ArrayList<ExerciseListInfo>();
				for (int i = 0; i < exercisesWithPagePara.getExercises().size(); i++) {
					exerciseListInfoList.add(exercisesWithPagePara.getExercises().get(i));
				}
				initRel();
			} else {
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), ExercisesMoreActivity.this);
					finish();
					startActivity(new Intent(ExercisesMoreActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, ExercisesMoreActivity.this);
					errorString = null;
				}
			}

		}
	}

	// 课程部位获取 /exercises/parts(GET)
	private class PartsTask extends AsyncTask<String, Void, String> {

		// 加载内容
		Map params = new HashMap();
		// 接口名称
		String act;
		String requery[];

		String errorString = null;

		// 获取
		Gson gson = new Gson();

		@Override
		protected void onPreExecute() {
			// Clears any leftover error from an earlier run before the request.
			errorString = null;
			act = "/exercises/parts";
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
			// Reads the login id again from storage before each parts request.
			userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		}

		@Override
		protected String doInBackground(String... arg0) {
			requery = comFunction.getAllFromServer_G(ExercisesMoreActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				exerciseParts = gson.fromJson(requery[1], ExerciseParts.class);
				if (exerciseParts.getCode() != 200) {
					if (exerciseParts.getCode() == 401) {
						errorString = String.valueOf(exerciseParts.getCode());
					} else {
						message = exerciseParts.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			} else {
				errorString = null;
			}
			return null;
		}

		/**
		 * Names are copied in the order of getExerciseParts(), so a position in the drop-down maps
		 * back to the part id in initSpinner.
		 */
		protected void onPostExecute(final String result) {
			iPartTask = null;
			if (errorString == null) {
				listpp = new ArrayList();
				for (int i = 0; i < exerciseParts.getExerciseParts().size(); i++) {
					listpp.add(exerciseParts.getExerciseParts().get(i).getName());
				}
				// Marks the drop-down as showing parts, which onClick and the item click read.
				isPreferences.updateSp("i_spinner", 5);
				initSpinner();
			} else {
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), ExercisesMoreActivity.this);
					finish();
					startActivity(new Intent(ExercisesMoreActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, ExercisesMoreActivity.this);
					errorString = null;
				}
			}

		}
	}

	// 课程强度等级获取 /exercises/level(GET)
	private class StrengthTask extends AsyncTask<String, Void, String> {

		// 加载内容
		Map params = new HashMap();
		// 接口名称
		String act;
		String requery[];

		String errorString = null;

		// 获取
		Gson gson = new Gson();
		List<ProgramStrength> ps;

		@Override
		protected void onPreExecute() {
			act = "/exercises/level";
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... arg0) {
			requery = comFunction.getAllFromServer_G(ExercisesMoreActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) {
				// The parsed reply is kept in exerciseLevels so that a pick in the drop-down can
				// look up the level id by position.
				exerciseLevels = gson.fromJson(requery[1], ExerciseLevels.class);
				if (exerciseLevels.getCode() != 200) {
					if (exerciseLevels.getCode() == 401) {
						errorString = String.valueOf(exerciseLevels.getCode());
					} else {
						message = exerciseLevels.getMessage();
						errorString = message == null ? "抱歉，执行有误" : message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			} else {
				errorString = null;
			}
			return null;
		}

		/**
		 * Same as PartsTask.onPostExecute, except that i_spinner becomes 6, marking the drop-down
		 * as showing levels.
		 */
		protected void onPostExecute(final String result) {
			iStrengthTask = null;
			if (errorString == null) {
				listpp = new ArrayList();
				for (int i = 0; i < exerciseLevels.getExerciseLevels().size(); i++) {
					listpp.add(exerciseLevels.getExerciseLevels().get(i).getName());
				}
				isPreferences.updateSp("i_spinner", 6);
				initSpinner();
			} else {
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), ExercisesMoreActivity.this);
					finish();
					startActivity(new Intent(ExercisesMoreActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, ExercisesMoreActivity.this);
					errorString = null;
				}
			}

		}
	}
}
