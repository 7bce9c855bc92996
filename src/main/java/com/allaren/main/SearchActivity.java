/*
 * Lets the user filter a list of trainers or of exercises passed in through the intent, then act
 * on a chosen item. The list shown depends on which extra arrived: when a trainer page is present,
 * every search and click works on trainers, and otherwise on exercises. Picking a trainer opens
 * its detail screen. Picking an exercise either opens a count picker at once or goes through Wi-Fi
 * and download dialogs, a background download thread that reports through the handler, and then
 * the same picker. The picker then sends the user to the video or device-link screen, depending on
 * Bluetooth state.
 */
package com.allaren.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.allaren.function.FileUtil;
import com.allaren.function.comFunction;
import com.allaren.function.updateUIThread;
import com.allaren.model.ExerciseListInfo;
import com.allaren.model.ExercisesWithPagePara;
import com.allaren.model.MessageErr;
import com.allaren.model.TrainerListInfo;
import com.allaren.model.TrainersWithPagePara;
import com.allaren.pref.sPreferences;
import com.allaren.wgt.RecycleExercisesAdapter;
import com.allaren.wgt.RecycleTrainerAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity  extends Activity implements View.OnClickListener {
	private RecyclerView mRecyclerView;
	
	private RecycleTrainerAdapter mAdapter;
	
	private RecycleExercisesAdapter eAdapter;

	private boolean isCheckHeader = true;
	private LinearLayout ll_back;
	private LinearLayout ll_del;
	
	/**
	 * Current, possibly filtered, trainer list behind the adapter; it is replaced on every search,
	 * so click positions index the filtered items.
	 */
	private List<TrainerListInfo> listInfos;
	/**
	 * Current, possibly filtered, exercise list behind eAdapter; it is replaced on every search in
	 * the same way as listInfos.
	 */
	private List<ExerciseListInfo> listInfoEx;
	private sPreferences isPreferences;

	private  ImageView img_image;
	private  EditText et_search;
    private ExercisesWithPagePara exercisesWithPagePara; // 动作分页数据
    private TrainersWithPagePara trainersWithPagePara; // 教练分页实体
	private MessageErr messageErr;
	
	private String userLoginId = null;
	private String accessToken = null;
    private int pageNumber = 1;

	private String concernedUserId = null;
	
	/**
	 * One-element lists holding the chosen exercise's video and preview addresses, handed to the
	 * download thread together with filename and filename2.
	 */
	private List<String> url;
	private List<String> filename;
	private List<String> url2;
	private List<String> filename2;
	
	/**
	 * Id of the exercise last clicked; it names the downloaded files and is what deleteVideo
	 * removes on cancel or destroy.
	 */
	private String number;
	
	private int hander;
	private updateUIThread mUpdateUIThread=null;
	private NumberProgressBar bnp;
    private TextView tv_top;//显示下载速度
    private String message;
    private ProgressDialog pd;
	private SharedPreferences prefs;
	private String videoUrl;
	/**
	 * Index of the clicked exercise, kept so the count picker can reopen for it when the handler
	 * reports a finished download.
	 */
	private int postion;
	private String videoPreviewUrl;
	private BluetoothAdapter bluetoothAdapter;
	
	 /**
	  * Shared by the download prompt and the progress dialog; the handler and onDestroy act on
	  * whichever was assigned last. The count picker and the no-Wi-Fi dialog use local variables
	  * of the same name, so they never land here.
	  */
	 private Dialog mDialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		isPreferences = new sPreferences(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.setContentView(R.layout.search);
		comFunction.notification(SearchActivity.this, com.allaren.main.R.color.zhu_zi);
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		downManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		trainersWithPagePara = (TrainersWithPagePara) getIntent()
				.getSerializableExtra("ser_trainersWithPagePara");
		exercisesWithPagePara = (ExercisesWithPagePara) getIntent()
				.getSerializableExtra("ser_exercisesWithPagePara");
		userLoginId = isPreferences.getSp()
				.getString("m_userLoginId", "");
		accessToken = isPreferences.getSp()
				.getString("m_accessToken", "");
				
		// Trainer mode wins when its extra is present; otherwise the exercise extra must be
		// present, because its list is read without a null check.
		if(trainersWithPagePara!=null){
			// The page's items are copied into a new list, so filtering replaces this working list
			// while the page object keeps the full set that each search filters.
			listInfos = new ArrayList<TrainerListInfo>();
			for (int i = 0; i < trainersWithPagePara.getTrainers().size(); i++) {
				listInfos.add(trainersWithPagePara.getTrainers().get(i));
			}
			initView();
		}else{
			listInfoEx = new ArrayList<ExerciseListInfo>();
			for (int i = 0; i < exercisesWithPagePara.getExercises().size(); i++) {
				listInfoEx.add(exercisesWithPagePara.getExercises().get(i));
			}
			initEx();
		}
		
		img_image=(ImageView) findViewById(R.id.img_image);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_del = (LinearLayout) findViewById(R.id.ll_del);
		ll_del.setOnClickListener(this);
		et_search=(EditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		// Every keystroke reruns the search for the active mode, deletions included; an empty
		// field matches every item because String.contains("") is true.
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(et_search.getText()!=null){
					if(trainersWithPagePara!=null){
						Log.i("qwerty", "2222333333333333");
						searchTrainer(et_search.getText().toString());
					}else{
						Log.i("qwerty", "222222222222222");
						searchExercises(et_search.getText().toString());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edt) {
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_del:
				// Clearing the text fires onTextChanged, which restores the full list; the hint
				// image shows again until the field is tapped.
				et_search.setText(null);
				img_image.setVisibility(View.VISIBLE);
				break;
			case R.id.et_search:
				img_image.setVisibility(View.GONE);
				break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the layout manager and adapter from listInfos each time it runs, which is how a new
	 * search result replaces the old one on screen.
	 */
	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.id_searchRecyclerview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);

		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mRecyclerView.setHasFixedSize(true);

		mAdapter = new RecycleTrainerAdapter(this, listInfos);
		mAdapter.setOnItemClickListener(new RecycleTrainerAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
				Intent intent5 = new Intent();
				Bundle bundle5 = new Bundle();
				// position indexes the filtered list, which matches because listInfos was replaced
				// before this adapter was built.
				bundle5.putString("yujian_trainerId", listInfos.get(position).getId());
				intent5.setClass(SearchActivity.this, TrainerActivity.class);
				intent5.putExtras(bundle5);
				startActivity(intent5);
			}
		});

		mRecyclerView.setAdapter(mAdapter);
	}
	
	/**
	 * Same rebuild as initView, for exercises; the click handler stores the exercise name and id
	 * in preferences before deciding whether a download is needed.
	 */
	private void initEx(){
		mRecyclerView = (RecyclerView) findViewById(R.id.id_searchRecyclerview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);

		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mRecyclerView.setHasFixedSize(true);

		eAdapter = new RecycleExercisesAdapter(this, listInfoEx);
		eAdapter.setOnItemClickListener(new RecycleExercisesAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
				number=listInfoEx.get(position).getId();
				isPreferences.updateSp("m_exerciseName", listInfoEx.get(position).getName());
				isPreferences.updateSp("m_number", number);
				
				url = new ArrayList<String>();
				url2= new ArrayList<String>();
				
				videoUrl=listInfoEx.get(position).getVideoUrl();
				videoPreviewUrl=listInfoEx.get(position).getVideoPreviewUrl();
				
				url.add(videoUrl);
				url2.add(videoPreviewUrl);
				
				// If both files exist (the player opens the preview first), the video is treated as
				// downloaded and the count picker opens at once.
				File file = new File("/sdcard/allaRen/"+number+".mp4");
				File preview = new File("/sdcard/allaRen/"+number+"preview.mp4");
				
				postion=position;
				
				if(file.exists() && preview.exists()){
					show(position);
				}else{
					// Off Wi-Fi the user first confirms in a warning dialog, which then leads to
					// the same download prompt.
					if(comFunction.isWiFi(SearchActivity.this)){
						showDLoadsDialog(position);
					}else{
						showNotWifiDialog(position);
					}
				}

			}
		});

		mRecyclerView.setAdapter(eAdapter);
	}
	
	/**
	 * Case-sensitive substring match on the name against the full page. For example, keyword "pu"
	 * keeps "push-up" but not "Push-up".
	 */
	public void searchExercises(String keyword){
		listInfoEx = new ArrayList<ExerciseListInfo>();
		for (int i = 0; i <  exercisesWithPagePara.getExercises().size(); i++) {
			if(exercisesWithPagePara.getExercises().get(i).getName().contains(keyword)){
				listInfoEx.add(exercisesWithPagePara.getExercises().get(i));
			}
		}
		initEx();
	}
	
	/**
	 * Same filter on the trainer nickname, followed by a full rebuild of the list.
	 */
	public void searchTrainer(String keyword){
		listInfos = new ArrayList<TrainerListInfo>();
		for (int i = 0; i < trainersWithPagePara.getTrainers().size(); i++) {
			if(trainersWithPagePara.getTrainers().get(i).getNickname().contains(keyword)){
				listInfos.add(trainersWithPagePara.getTrainers().get(i));
			}
		}
		initView();
	}
	
	/**
	 * Count picker for an exercise whose files are on disk; the count starts at 1 and stays within
	 * 1 to 3.
	 */
	private void show(final int position) {

		View mView = LayoutInflater.from(this).inflate(
				R.layout.layout_ex_materialdialog, null);
		LinearLayout ll_reduction=(LinearLayout) mView.findViewById(R.id.ll_reduction);
		LinearLayout ll_adds=(LinearLayout) mView.findViewById(R.id.ll_adds);
		TextView read_name=(TextView) mView.findViewById(R.id.read_name);
		// 动作名称
		read_name.setText(listInfoEx.get(position).getName());
		
		LinearLayout ll_ok=(LinearLayout) mView.findViewById(R.id.ll_ok);
		// 个数显示
		final TextView tv_number=(TextView) mView.findViewById(R.id.tv_number);
		// 取消
		LinearLayout tv_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);

		 final Dialog mDialog = new Dialog(SearchActivity.this,R.style.iDialog);
		mDialog.setContentView(mView);

		mDialog.show();
		// A one-element array lets the click listeners change the count, since captured locals
		// must be effectively final.
		final int [] number={1};
		ll_adds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At 3 a further tap keeps 3; for example, 2 becomes 3 and then stays 3.
				if(number[0]==3){
					number[0]=3;
				}else{
					number[0]=number[0]+1;
				}
				tv_number.setText(""+number[0]);
			}
		});
		ll_reduction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From 1 a tap goes to 0 and is clamped back to 1.
				number[0]=number[0]-1;
				if(number[0]<1){
					number[0]=1;
				}
				tv_number.setText(""+number[0]);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		ll_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The chosen count is saved before any navigation, so the next screen can read it.
				isPreferences.updateSp("m_exNumber",number[0]);
				// The video screen opens only when Bluetooth is on, the stored link flag is true
				// and the named service is running. Every other case starts the service with the
				// device_unconnect action, clears plan_isProgram and sends the user to device
				// linking.
				if (bluetoothAdapter.isEnabled() && isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
					if (comFunction.isServiceWork(SearchActivity.this, "com.allaren.service.appBleService")) {
						isPreferences.updateSp("isdeviceLink", 0);
						startActivity(new Intent(SearchActivity.this,VideoActivity.class));
					} else {
						// 重开后台服务
						Intent mIntent = new Intent();
						mIntent.setAction("device_unconnect");
						mIntent.setPackage("com.allaren.main");
						startService(mIntent);
						
						isPreferences.updateSp("plan_isProgram", 0);
						startActivity(new Intent(SearchActivity.this,	DeviceLinkActivity.class));
					}
				}else{
					Intent mIntent = new Intent();
					mIntent.setAction("device_unconnect");
					mIntent.setPackage("com.allaren.main");
					startService(mIntent);
					
					isPreferences.updateSp("plan_isProgram", 0);
					startActivity(new Intent(SearchActivity.this,	DeviceLinkActivity.class));
				}
				mDialog.dismiss();
			}
		});
	}
	
	private void showNotWifiDialog(final int vpostion) {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.notwifi_dialog, null);
		TextView tv_yes = (TextView) mView.findViewById(R.id.tv_yes);
		
		 final Dialog mDialog = new Dialog(SearchActivity.this,	R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		tv_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				showDLoadsDialog(vpostion);
			}
		});
	}
	
	private void showDLoadsDialog(final int vposition) {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.download_dialog3, null);
		TextView tv_video_download_ask = (TextView) mView
				.findViewById(R.id.tv_video_download_ask);
		TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
		TextView tv_yes = (TextView) mView.findViewById(R.id.tv_yes);
		// The index is stored in preferences, and "$s" in the prompt text is replaced literally by
		// the exercise name, not through String.format.
		isPreferences.updateSp("vposition", vposition);
		tv_video_download_ask.setText(getString(R.string.tv_video_download_ask3).replace("$s", listInfoEx.get(vposition).getName()));
		 mDialog = new Dialog(SearchActivity.this,
				R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.show();
		pd = new ProgressDialog(SearchActivity.this);
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		tv_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//开始下载
				mDialog.dismiss();
				show();
			}
		});
	}
	
	/**
	 * Progress dialog that drives the download; setCancelable(false) stops the back key from
	 * closing it, so it closes through cancel or a handler message.
	 */
	private void show() {

		View mView = LayoutInflater.from(this).inflate(
				R.layout.load_dialog, null);
		 tv_top = (TextView) mView.findViewById(R.id.tv_top);
		TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
		TextView tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);
		bnp =(NumberProgressBar) mView.findViewById(R.id.number_progress_bar);  
		 mDialog = new Dialog(SearchActivity.this,
				R.style.iDialog);
		mDialog.setContentView(mView);
		mDialog.setCancelable(false);
		mDialog.show();
		
		filename = new ArrayList<String>();
		filename.add(number+".mp4");
		
		filename2 = new ArrayList<String>();
		filename2.add(number+"preview.mp4");
		
		// The thread gets this activity's handler plus parallel lists of addresses and file names;
		// the handler below reacts to messages 1 to 4.
		mUpdateUIThread = new updateUIThread(this.handler, url, url2, FileUtil.setMkdir(SearchActivity.this)+File.separator, filename,filename2);  
		mUpdateUIThread.start();
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel stops the thread and deletes both files for the exercise, so a partial
				// file does not pass the existence check in initEx.
				mUpdateUIThread.closeThread();
				deleteVideo(number);
				mDialog.dismiss();		
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pause or resume is chosen by comparing the button's current label, so the label
				// text doubles as the state.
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

	@Override
	protected void onDestroy() {
		// A download still running while its progress dialog shows is stopped and its files
		// removed; pending handler messages are then dropped, so none arrives after destruction.
		if (mUpdateUIThread != null && !mUpdateUIThread.isCompleted() && mDialog.isShowing()) {
			mUpdateUIThread.closeThread();
			deleteVideo(number);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread and turns download-thread messages into UI updates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Size and progress are both divided by 100, which keeps the ratio. A size of
					// 5,000,000 gives a max of 50,000, and 2,500,000 downloaded shows as 25,000,
					// half full.
					bnp.setMax(mUpdateUIThread.getFileSize()/100);
				
					break;
				case 2:
					if(!mUpdateUIThread.isCompleted()){
					bnp.setProgress(mUpdateUIThread.getDownloadSize()/100);
					tv_top.setText("正在下载：" + mUpdateUIThread.getDownloadSpeed()+"k/秒"+" ");
					
					}
					break;
				// The download failed; a file that did not arrive was deleted.
				case 4:
					mDialog.dismiss();
					Toast.makeText(SearchActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					break;
				// On success the progress dialog closes and the count picker opens for the stored
				// index.
				case 3:
					mDialog.dismiss();
					show(postion);
					Toast.makeText(SearchActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
				default:
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Removes the video and preview for an exercise id under the fixed path; an absent file is
	 * skipped.
	 */
	private void deleteVideo(String number) {
		String fileName = "/sdcard/allaRen/"+number+".mp4";
		String fileName2 = "/sdcard/allaRen/"+number+"preview.mp4";
		File file = new File(fileName);
		File file1 = new File(fileName2);
		
		if(file.exists()){
			file.delete();
		}
		if(file1.exists()){
			file1.delete();
		}
	}
    private static final String DL_ID ="downloadId";
    private DownloadManager downManager;
}
