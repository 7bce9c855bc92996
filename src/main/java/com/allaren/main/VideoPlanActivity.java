/*
 * Plays one day's exercise program from local video files and counts repetitions with voice clips
 * and optional background music. onCreate copies the exercises from the intent into parallel lists
 * and builds a queue holding a preview clip and a main clip for each exercise; creating the
 * surface starts play(). play() then advances through the queue from completion listeners. A
 * preview moves straight on to its main clip, while a main clip loops until its group count times
 * its repetition count is reached. Playback and Bluetooth state are shared with other screens
 * through sPreferences keys and service intents. SetDataTask registers each exercise with the
 * server before recording starts, and the last clip opens the score screen.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.allaren.function.comFunction;
import com.allaren.model.DoingExerciseInitData;
import com.allaren.model.ExerciseResult;
import com.allaren.model.MessageErr;
import com.allaren.model.ProgramExercisesOneDay;
import com.allaren.pref.sPreferences;
import com.allaren.service.PlayVoiceService;
import com.allaren.wgt.AdvancedCountdownTimer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlanActivity extends Activity{
	private SurfaceView sv_play;
	private MediaPlayer mediaPlayer;//视频
	private MediaPlayer video;//声音
	private MediaPlayer mp;//音乐
	private TextView vertifyView;
	private int currentPosition = 0;//当前播放到的位置
	private ImageView  img_voice;
	private TextView tv_back, tv_exName;
	private RelativeLayout rl_music,rl_stop;
	private AdvancedCountdownTimer aTimer;//倒计时
	private CountDownTimer mTimer;//第二种计时方式
	private boolean isPlaying;//是否播放
	/**
	 * Each exercise adds two paths: its preview at an even index and its main clip at the next odd
	 * index. Exercise k therefore sits at 2k and 2k+1, and the parity of mediaPlayerIndex tells
	 * the listeners which kind of clip just ended.
	 */
	private ArrayList<String> VideoListQueue = new ArrayList<String>();//视频播放队列
	private long linkClickTime = 0;// 蓝牙连接点击时间
	private RelativeLayout rl_link;
	private ImageView  ima_link;
	private PowerManager.WakeLock wakeLock;
	private SetDataTask iSetDataTask;// 蓝牙开始业务
	private GainTask iGainTask;//展示课程得分

	private sPreferences isPreferences;
	private String message;
	private MessageErr messageErr;

	int i = 1;
	private int isplaying = 0;// 判断音乐是否播放
	private boolean isCheckHeader = true;// 是否校验头部

	// 登录成功返回的用户ID和票据
	private String userLoginId = null;
	private String accessToken = null;

	private List<Integer> list = new ArrayList<Integer>();// 音乐集合
	private List<Integer> listVideo = new ArrayList<Integer>();// 歌曲集合有声音
	private int exNumber = 100;

	private int time = 0;// 记录播放次数
	/**
	 * Index into listVideo or listWoVideo for the next voice clip, wrapped by nextsong(); its
	 * value plus one is also the count shown on screen.
	 */
	private int songIndex = 0; // 记录播放歌曲
	/**
	 * Only ever moves forward: a preview goes to the next odd index and a finished main clip goes
	 * to the next even index, so it stays equal to 2*listIndex or 2*listIndex+1.
	 */
	private int mediaPlayerIndex = 0; // 视频队列下标
	
	private int e_iseplay = 0;//获取是否连接蓝牙 0未连接 1连接

	private List<String> listName = new ArrayList<String>();// 课程名称
	private List<String> listId = new ArrayList<String>();// 视频id
	private List<String> listExervise = new ArrayList<String>();// programExerciseId
	/**
	 * listNum and listTimes are multiplied to get the loop count of an exercise; for example 3
	 * groups of 10 times means the main clip plays 30 times.
	 */
	private List<Integer> listNum = new ArrayList<Integer>();// 套数
	private List<Integer> listTimes = new ArrayList<Integer>();// 次数

	private ProgramExercisesOneDay programExercisesOneDay;
	private DoingExerciseInitData doingExerciseInitData;
	private ExerciseResult exerciseResult;

	private String programExerciseId = "11111";

	/**
	 * Filled from the "m_score" preference after each repetition and passed to the score screen
	 * when the program ends.
	 */
	private List<String> listScore = new ArrayList<String>();

	/**
	 * Repetitions of the current main clip finished so far; reset to 0 whenever a new clip starts.
	 */
	private int Index = 0;// 记录次数
	
	/**
	 * Position in the per-exercise lists (names, ids, counts); it advances only after a main clip
	 * finishes all its repetitions.
	 */
	private int listIndex = 0;// 记录list下标
	/**
	 * Server ids of the exercises done with the device connected, each followed by the separator
	 * %7c; GainTask sends this string.
	 */
	private StringBuffer sbExerciseInitDataIds = new StringBuffer();// 每个课程的id
	private List<Integer> listWoVideo = new ArrayList<Integer>();//载入无声视频
	/**
	 * Reads the program from the intent and the login and device settings from preferences, then
	 * wires the views and fills the clip lists. The surface callback starts playback once the
	 * surface exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		//改变通知栏颜色
		comFunction.notification(this, R.color.zhu_zi);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		isPreferences = new sPreferences(this);

		// The intent must carry "ser_programExercisesOneDay"; without it the loop below cannot
		// run.
		programExercisesOneDay = (ProgramExercisesOneDay) getIntent()
				.getSerializableExtra("ser_programExercisesOneDay");
		userLoginId = isPreferences.getSp().getString("m_userLoginId", "");
		accessToken = isPreferences.getSp().getString("m_accessToken", "");
		// 将返回的课程集合放入相应的集合
		for (int i = 0; i < programExercisesOneDay.getExercises().size(); i++) {
			
			// The five lists are filled in the same pass, so index i refers to the same exercise
			// in every list.
			listExervise.add(programExercisesOneDay.getExercises().get(i)
					.getProgramExerciseId());
			listId.add(programExercisesOneDay.getExercises().get(i)
					.getExercise().getId());
			listName.add(programExercisesOneDay.getExercises().get(i)
					.getExercise().getName());
			listNum.add(programExercisesOneDay.getExercises().get(i)
					.getGroupNum());
			listTimes.add(programExercisesOneDay.getExercises().get(i)
					.getTimes());
		}
		

		isPreferences.updateSp("m_currLastTime",
				programExercisesOneDay.getCurrLastTime());
		isPreferences.updateSp("ScorePlanName", programExercisesOneDay.getProgram().getName());
		
		programExerciseId = programExercisesOneDay.getProgram().getId();
		// 1 means the user chose to exercise with the device; the score screen handoff and the
		// link checks depend on it.
		e_iseplay = isPreferences.getSp().getInt("ex_not_rp", 0);//获取是否连接蓝牙 0未连接 1连接
		
		exNumber = isPreferences.getSp().getInt("m_exNumber", 1);

		// Starts in the playing state; onPrepared pauses a resumed clip only when this key is 1.
		isPreferences.updateSp("pause", 0);// 播放状态
		sv_play = (SurfaceView) findViewById(R.id.sv_play);// 播放器
		// surfaceCreated reads VideoListQueue, which getVideoUrls fills further down in onCreate
		// before the surface is created.
		sv_play.getHolder().addCallback(callback);
		sv_play.setOnClickListener(click);
		rl_stop = (RelativeLayout) findViewById(R.id.rl_stop);// 暂停
		rl_music = (RelativeLayout) findViewById(R.id.rl_music);// 音乐
		rl_music.setOnClickListener(click);

		tv_exName = (TextView) findViewById(R.id.tv_exName);// 名字
		// The first exercise name is shown straight away; an empty exercise list fails at this
		// get.
		tv_exName.setText(listName.get(mediaPlayerIndex) + "");
		tv_back = (TextView) findViewById(R.id.tv_back);// 返回
		tv_back.setOnClickListener(click);
		vertifyView = (TextView) findViewById(R.id.vertifyView);
		
		ima_link = (ImageView) findViewById(R.id.ima_link);// 蓝牙状态
		
		img_voice = (ImageView) findViewById(R.id.img_voice);
		img_voice.setOnClickListener(click);
		
		getVideoUrls();
		IntentFilter filter = new IntentFilter();
		filter.addAction("device_linkStateChange");
		// Link changes from the device service arrive here; onDestroy unregisters the receiver.
		registerReceiver(mBroadcastReceiver, filter);

		// 音乐集合

		list.add(R.raw.bensound_dance);
		// Three music tracks; playMusic picks one by the "song_pt" preference, which must be 0, 1
		// or 2.
		list.add(R.raw.bensound_moose);
		list.add(R.raw.main_remastered);

		// Language 1 selects the first clip set and any other value selects the set with the "a"
		// suffix. Both branches add 30 clips to each list, and nextsong() wraps on listVideo's
		// size for both lists.
		if(isPreferences.getSp().getInt("i_language", 1) == 1){
			listVideo.add(R.raw.m1);
			listVideo.add(R.raw.m2);
			listVideo.add(R.raw.m3);
			listVideo.add(R.raw.m4);
			listVideo.add(R.raw.m5);
			listVideo.add(R.raw.m6);
			listVideo.add(R.raw.m7);
			listVideo.add(R.raw.m8);
			listVideo.add(R.raw.m9);
			listVideo.add(R.raw.m10);
			listVideo.add(R.raw.m11);
			listVideo.add(R.raw.m12);
			listVideo.add(R.raw.m13);
			listVideo.add(R.raw.m14);
			listVideo.add(R.raw.m15);
			listVideo.add(R.raw.m16);
			listVideo.add(R.raw.m17);
			listVideo.add(R.raw.m18);
			listVideo.add(R.raw.m19);
			listVideo.add(R.raw.m20);
			listVideo.add(R.raw.m21);
			listVideo.add(R.raw.m22);
			listVideo.add(R.raw.m23);
			listVideo.add(R.raw.m24);
			listVideo.add(R.raw.m25);
			listVideo.add(R.raw.m26);
			listVideo.add(R.raw.m27);
			listVideo.add(R.raw.m28);
			listVideo.add(R.raw.m29);
			listVideo.add(R.raw.m30);
			
			listWoVideo.add(R.raw.w1);
			listWoVideo.add(R.raw.w2);
			listWoVideo.add(R.raw.w3);
			listWoVideo.add(R.raw.w4);
			listWoVideo.add(R.raw.w5);
			listWoVideo.add(R.raw.w6);
			listWoVideo.add(R.raw.w7);
			listWoVideo.add(R.raw.w8);
			listWoVideo.add(R.raw.w9);
			listWoVideo.add(R.raw.w10);
			listWoVideo.add(R.raw.w11);
			listWoVideo.add(R.raw.w12);
			listWoVideo.add(R.raw.w13);
			listWoVideo.add(R.raw.w14);
			listWoVideo.add(R.raw.w15);
			listWoVideo.add(R.raw.w16);
			listWoVideo.add(R.raw.w17);
			listWoVideo.add(R.raw.w18);
			listWoVideo.add(R.raw.w19);
			listWoVideo.add(R.raw.w20);
			listWoVideo.add(R.raw.w21);
			listWoVideo.add(R.raw.w22);
			listWoVideo.add(R.raw.w23);
			listWoVideo.add(R.raw.w24);
			listWoVideo.add(R.raw.w25);
			listWoVideo.add(R.raw.w26);
			listWoVideo.add(R.raw.w27);
			listWoVideo.add(R.raw.w28);
			listWoVideo.add(R.raw.w29);
			listWoVideo.add(R.raw.w30);
		}else{
			listVideo.add(R.raw.m1a);
			listVideo.add(R.raw.m2a);
			listVideo.add(R.raw.m3a);
			listVideo.add(R.raw.m4a);
			listVideo.add(R.raw.m5a);
			listVideo.add(R.raw.m6a);
			listVideo.add(R.raw.m7a);
			listVideo.add(R.raw.m8a);
			listVideo.add(R.raw.m9a);
			listVideo.add(R.raw.m10a);
			listVideo.add(R.raw.m11a);
			listVideo.add(R.raw.m12a);
			listVideo.add(R.raw.m13a);
			listVideo.add(R.raw.m14a);
			listVideo.add(R.raw.m15a);
			listVideo.add(R.raw.m16a);
			listVideo.add(R.raw.m17a);
			listVideo.add(R.raw.m18a);
			listVideo.add(R.raw.m19a);
			listVideo.add(R.raw.m20a);
			listVideo.add(R.raw.m21a);
			listVideo.add(R.raw.m22a);
			listVideo.add(R.raw.m23a);
			listVideo.add(R.raw.m24a);
			listVideo.add(R.raw.m25a);
			listVideo.add(R.raw.m26a);
			listVideo.add(R.raw.m27a);
			listVideo.add(R.raw.m28a);
			listVideo.add(R.raw.m29a);
			listVideo.add(R.raw.m30a);
			
			listWoVideo.add(R.raw.w1a);
			listWoVideo.add(R.raw.w2a);
			listWoVideo.add(R.raw.w3a);
			listWoVideo.add(R.raw.w4a);
			listWoVideo.add(R.raw.w5a);
			listWoVideo.add(R.raw.w6a);
			listWoVideo.add(R.raw.w7a);
			listWoVideo.add(R.raw.w8a);
			listWoVideo.add(R.raw.w9a);
			listWoVideo.add(R.raw.w10a);
			listWoVideo.add(R.raw.w11a);
			listWoVideo.add(R.raw.w12a);
			listWoVideo.add(R.raw.w13a);
			listWoVideo.add(R.raw.w14a);
			listWoVideo.add(R.raw.w15a);
			listWoVideo.add(R.raw.w16a);
			listWoVideo.add(R.raw.w17a);
			listWoVideo.add(R.raw.w18a);
			listWoVideo.add(R.raw.w19a);
			listWoVideo.add(R.raw.w20a);
			listWoVideo.add(R.raw.w21a);
			listWoVideo.add(R.raw.w22a);
			listWoVideo.add(R.raw.w23a);
			listWoVideo.add(R.raw.w24a);
			listWoVideo.add(R.raw.w25a);
			listWoVideo.add(R.raw.w26a);
			listWoVideo.add(R.raw.w27a);
			listWoVideo.add(R.raw.w28a);
			listWoVideo.add(R.raw.w29a);
			listWoVideo.add(R.raw.w30a);
		}
	}

	// 播放音乐
	private void playMusic() {
		try {
			mp = new MediaPlayer();
			mp.release();
			// create is a static factory that returns an already prepared player, so start() can
			// follow at once; the throwaway instance above only serves as the call target.
			mp = mp.create(this, list.get(isPreferences.getSp().getInt(
					"song_pt", 0)));
			mp.start();
			// 设置循环播放
			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
			mp.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						// Nulls the activity field rather than the callback parameter, so that
						// resumeBackgroundMusic takes its playMusic branch.
						VideoPlanActivity.this.mp = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	// 播放计数语音，isVideo为1时使用无声视频对应的语音
	private void playVideo() {
		try {
			if (isPreferences.getSp().getInt("isVideo", 1) == 1) {
				songwoplay();
			} else {
				songplay();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the voice clip index; with 30 clips, index 29 goes back to 0.
	 */
	private void nextsong() {
		if (songIndex < (listVideo.size() - 1)) {
			songIndex = songIndex + 1;
		} else {
			songIndex = 0;
		}
	}

	/**
	 * Releases the previous voice clip, updates the status label, then plays clip songIndex from
	 * listWoVideo if "isVoicePlaying" is 1 and advances the index. On a main clip the label shows
	 * the finished count over the total; for example songIndex 4 with 10 times and 3 groups gives
	 * (5/30).
	 */
	private void songwoplay() {
		try {
			if (video != null) {
				video.release();
			}
			video = new MediaPlayer();
			if ((mediaPlayerIndex + 2) % 2 == 0) {
				vertifyView.setText(getString(R.string.tv_start));
			} else {
				int dqsong = songIndex + 1;
				vertifyView.setText(getString(R.string.tv_wancheng) + "("
						+ dqsong
						+ "/"
						+ listTimes.get(listIndex)
						* listNum.get(listIndex) + ")");
			}
			// The player made above is released at once and replaced by the prepared player from
			// create.
			video.release();
			video = video.create(this, listWoVideo.get(songIndex));
			if (isPreferences.getSp().getInt("isVoicePlaying", 1) == 1) {
				video.start();
			}
			try {
				nextsong();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as songwoplay but takes clips from listVideo.
	 */
	private void songplay() {
		try {
			if (video != null) {
				video.release();
			}
			video = new MediaPlayer();
			if ((mediaPlayerIndex + 2) % 2 == 0) {
				vertifyView.setText(getString(R.string.tv_start));
			} else {
				int dqsong = songIndex + 1;
				vertifyView.setText(getString(R.string.tv_wancheng) + "("
						+ dqsong
						+ "/"
						+ listTimes.get(listIndex)
						* listNum.get(listIndex) + ")");
			}
			video.release();
			video = video.create(this, listVideo.get(songIndex));
			if (isPreferences.getSp().getInt("isVoicePlaying", 1) == 1) {
				video.start();
			}
			try {
				nextsong();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	// 蓝牙已连接时开始课程业务
	private void isLinking() {
		isPreferences.updateSp("noScore", 0);
		if (iSetDataTask == null) {
			iSetDataTask = new SetDataTask();
			iSetDataTask.execute();
		}
	}

	// 监听surfaceview组件的生命周期的事件
	private Callback callback = new Callback() {
		// 当surfaceview组件被销毁时的时候此方法被调用
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			Log.i("qwert", "SurfaceHolder 被销毁");
			if (mediaPlayer != null) {
				// Saves the position before releasing, so that surfaceCreated can resume the same
				// clip there.
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (aTimer != null) {
				aTimer.pause();
			}

		}

		// 当surfaceview组件被创建的时候此方法被调用
		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			Log.i("qwer", "SurfaceHolder 被创建" + currentPosition);
			// A saved position means the surface is being recreated. play() seeks to that position
			// and, if the "pause" preference is 1, pauses again right after preparing.
			if (currentPosition > 0) {
				if (isPreferences.getSp().getInt("pause", 2) == 1) {
					play(currentPosition, VideoListQueue.get(mediaPlayerIndex),
							false);
				} else {
					play(currentPosition, VideoListQueue.get(mediaPlayerIndex),
							true);
				}
				// Cleared so that a later recreation starts from 0 unless the surface is destroyed
				// again first.
				currentPosition = 0;
			} else {
				play(0, VideoListQueue.get(mediaPlayerIndex), true);
			}

		}

		// 当surfaceview组件大小被改变的时候此方法被调用
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {

			Log.i("qwer", "SurfaceHolder 大小被改变");
		}

	};

	/* 播放停止 */
	protected void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isPlaying = false;
		}
	}

	/* 播放 */
	protected void play(final int msec, String path, final boolean pause) {// msec
																			// 播放到哪儿
		File file = new File(path);
		if (!file.exists()) {
			// 本地不存在则提示
			Toast.makeText(VideoPlanActivity.this, getString(R.string.err_viode), Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				mediaPlayer = new MediaPlayer();
				// 给mediaplayer设置参数
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file.getAbsolutePath());// 文件的绝对路径
				mediaPlayer.setDisplay(sv_play.getHolder());// 设置视频显示的SurfaceHolder
				Log.i("qwer", "开始装载");
				mediaPlayer.prepareAsync();// 实现播放视频前的异步缓冲
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// 响应OnPrepared事件，播放视频，实现指定位置播放
						Log.i("qwer", "装载完成");
						// Starts, updates the label, then seeks to msec. When "pause" is 1, it
						// sleeps 50 ms on the callback thread and pauses, leaving the resumed clip
						// stopped at that position.
						mediaPlayer.start();// 开始视频播放
						if ((mediaPlayerIndex + 2) % 2 == 0) {
							vertifyView.setText(getString(R.string.tv_start));
						} else {
							vertifyView.setText(getString(R.string.tv_wancheng) + "("
									+ songIndex + "/"
									+ listTimes.get(listIndex)
									* listNum.get(listIndex) + ")");
						}
						mediaPlayer.seekTo(msec);// 把视频播放位置定位到原始播放位置
						if (isPreferences.getSp().getInt("pause", 2) == 1) {
							try {
								Thread.currentThread();
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mediaPlayer.pause();
						}
					}

				});
				// 播放完成后进入下一个视频或重复当前视频
				mediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								// An even index means a preview just ended, so the code moves on
								// to the main clip of the same exercise, whose index is odd.
								if ((mediaPlayerIndex + 2) % 2 == 0) {
									mediaPlayer.stop();// 停止当前视频
									mediaPlayer.release();
									mediaPlayerIndex = mediaPlayerIndex + 1;
									// With the device linked, it registers the exercise when no
									// init id is stored yet, or for any exercise after the first.
									// For the first exercise with a stored id, that id is reused.
									// Without a link, "noScore" is set to 1.
									if(isPreferences.getSp().getBoolean("sb_device_islinking", false)){
										if(isPreferences.getSp().getString("m_initDataId", "").equals("")){
											// 判断有没有蓝牙连接
											isLinking();
										}else if(listIndex != 0){
											isLinking();
										}else{
											sbExerciseInitDataIds.append(isPreferences.getSp().getString("m_initDataId", "")+"%7c");
										}
									}else{
										isPreferences.updateSp("noScore", 1);
									}
									// Voice counting restarts at the first clip for each new
									// exercise.
									songIndex = 0;
									tv_exName.setText(listName.get(listIndex));
									play(0,
											VideoListQueue.get(mediaPlayerIndex),
											true);
									Index = 0;
								} else {
									// An odd index means one repetition of the main clip ended.
									// The clip is rewound, and the seek callback restarts it,
									// plays the voice count and records the repetition.
									mediaPlayer.seekTo(0);
									mediaPlayer
											.setOnSeekCompleteListener(new OnSeekCompleteListener() {

												@Override
												public void onSeekComplete(
														MediaPlayer mp) {
													mediaPlayer.start();
													playVideo();
													Index++;// 记录次数
													// Reached when one repetition is left; with a total
													// of 30, this happens after the 29th completion.
													if ((Index) == listTimes
															.get(listIndex)
															* listNum.get(listIndex) -1) {
														isPreferences.updateSp("isCompletionListener", 1);
													}
													// Takes any score stored since the last repetition
													// and clears the key, so each score is added once.
													if (!isPreferences
															.getSp()
															.getString("m_score",
																	"")
															.equals("")) {
														listScore.add(isPreferences
																.getSp()
																.getString(
																		"m_score",
																		""));
														isPreferences
																.updateSp(
																		"m_score",
																		"");// 置空
													}

													// All repetitions are done. If the queue has more
													// clips, both indexes advance and the next
													// exercise's preview plays. Otherwise the screen
													// closes and opens the score screen, which gets
													// names, scores and stored ids only in device mode.
													if ((Index) == listTimes.get(listIndex)
															* listNum
																	.get(listIndex)) {//播放完当前课程
														if (mediaPlayerIndex < VideoListQueue.size() - 1) {// 播放下一个课程
															mediaPlayer.stop();// 停止当前视频
															mediaPlayer
																	.release();
															mediaPlayerIndex = mediaPlayerIndex + 1;
															listIndex = listIndex + 1;
															play(0,
																	VideoListQueue
																			.get(mediaPlayerIndex),
																	true);
															Index = 0;// 当前次数

														} else {
															if (e_iseplay == 1) {
																// 跳转得分页面
																isPreferences
																.updateSp(
																		"sbExerciseInitDataIds",
																		sbExerciseInitDataIds
																				.toString());
																finish();
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																// The casts hold because both fields are created as
																// ArrayList.
																bundle.putStringArrayList(
																		"m_listName",
																		(ArrayList<String>) listName);
																bundle.putStringArrayList(
																		"m_listScore",
																		(ArrayList<String>) listScore);
																intent.setClass(
																		VideoPlanActivity.this,
																		ExScorePlanActivity.class);
																intent.putExtras(bundle);
																startActivity(intent);
															} else {
																finish();
																startActivity(new Intent(
																		VideoPlanActivity.this,
																		ExScorePlanActivity.class));
															}
														}
													}
												}
											});
								}
							}
						});
				// Returning false makes the player go on to call the completion listener, which
				// advances as it does after a normal finish.
				mediaPlayer.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tapping the video toggles pause. The music button drops the current track before opening the
	 * music picker. The voice button turns counting clips off and stops the voice service.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sv_play:
				pause1();
				break;
			case R.id.rl_music:
				if (mp != null) { // 回来时按音乐页选的歌重新播放
					mp.release();
					mp = null;
				}
				startActivity(new Intent(VideoPlanActivity.this,
						MusicActivity.class));
				break;
			case R.id.tv_back:
				finish();
				break;
			case R.id.img_voice:
				isPreferences.updateSp("isVoicePlaying", 0);
				Intent intentSV = new Intent(VideoPlanActivity.this,
						PlayVoiceService.class);
				stopService(intentSV);
				break;
			default:
				break;
			}
		}
	};

	// 完成播放
	private void playCompletion() {
		if(e_iseplay != 0){
			Intent mIntent = new Intent();
			mIntent.setAction("device_stop_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
		}
	}

	/**
	 * The queue ends up twice as long as the exercise list, with the preview path added before the
	 * main path for each id.
	 */
	private void getVideoUrls() {
		for (int i = 0; i < listId.size(); i++) {
			String videoPlayUrl = getURI(listId.get(i) + "");
			// For id "42" this gives "/sdcard/allaRen/42preview.mp4"; the main clip is
			// "42.mp4".
			String videoUrl = getURI(listId.get(i) + "preview");
			VideoListQueue.add(videoUrl);
			VideoListQueue.add(videoPlayUrl);
		}
	}

	private String getURI(String id) {
		return "/sdcard/allaRen/" + id + ".mp4";
	}

	/* 重新播放 */
	protected void replay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
			Toast.makeText(this, "重新播放", Toast.LENGTH_LONG).show();
			return;
		}
		isPlaying = false;
		play(0, VideoListQueue.get(0), true);
	}

	/* 暂停后重新播放 */
	protected void pause1() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			Intent mIntent = new Intent();
			mIntent.setAction("device_stop_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);// 停止蓝牙采集线程
			
			Log.i("qwerty", mediaPlayer.isPlaying() + "==========");

			rl_stop.setVisibility(View.VISIBLE);
			tv_back.setVisibility(View.VISIBLE);
			tv_exName.setVisibility(View.GONE);
			mediaPlayer.pause();// 暂停视频
			pauseBackgroundMusic();// 暂停音乐
		} else {
			Intent mIntent = new Intent();
			mIntent.setAction("device_start_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);// 开启蓝牙采集线程
			
			resumeBackgroundMusic();// 播放音乐
			rl_stop.setVisibility(View.GONE);
			tv_back.setVisibility(View.GONE);
			tv_exName.setVisibility(View.VISIBLE);
			// The player can be null here when the surface was destroyed, because surfaceDestroyed
			// releases and clears it.
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
			if (aTimer != null) {
				aTimer.resume();// 开启定时器
			}
		}
	}

	@Override
	protected void onRestart() {
		Log.i("qwerty", "onRestart()" + isPreferences.getSp().getInt("isVoicePlaying", 0));
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("qwerty", "onStart()");
		super.onStart();
	}

	// 停止背景音乐
	public void stopBackgroundMusic() {
		if (mp != null) {
			mp.stop();
		}
	}

	// 暂停背景音乐
	public void pauseBackgroundMusic() {
		if (mp != null) {
			try {
			mp.pause();
			} catch (Exception e) {
			}
		}
	}

	// 播放背景音乐
	public void resumeBackgroundMusic() {
		if (mp != null) {
			if (isPreferences.getSp().getInt("isplaying", 1) == 0) {
				try {
					mp.stop();
					mp.release();
				} catch (Exception e) {}
			} else {
				mp.start();
			}
		} else {
			if (isPreferences.getSp().getInt("isplaying", 1) == 1) {
				playMusic();
			}
		}
	}

	// 重新播放背景音乐
	public void rewindBackgroundMusic() {
		if (mp != null) {
			try {
				mp.stop();
				mp.prepare();
				mp.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Takes a wake lock that onPause releases, which keeps the screen on while this screen is in
	 * front. The pause overlay's visibility decides whether the screen comes back playing or
	 * paused.
	 */
	@Override
	protected void onResume() {
		// 保存屏幕常亮的代码
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "VideoActivity");
		wakeLock.acquire(); // 获取设备锁
		if(rl_stop.getVisibility() == View.GONE){
			// 非暂停状态时恢复采集并播放音乐
			if (e_iseplay == 1) {
				// "onPause" is 1 only when onPause stopped recording, so recording restarts only
				// in that case, and the flag is then cleared.
				if (isPreferences.getSp().getInt("onPause", 0) == 1) {
					Intent mIntent = new Intent();
					mIntent.setAction("device_start_rec");
					mIntent.setPackage("com.allaren.main");
					startService(mIntent);
					isPreferences.updateSp("onPause", 0);
				}
			}
			isPreferences.updateSp("pause", 0);// 播放状态
			resumeBackgroundMusic();// 播放音乐
		}else{// 界面为暂停状态
			// Stores the paused state so that a recreated surface comes back paused.
			isPreferences.updateSp("pause", 1);// 播放状态
		}
		
		Log.i("qwerty", "onResume()" + isPreferences.getSp().getInt("isVoicePlaying", 0));
		checkLinkState();
		super.onResume();
	}

	/**
	 * Stops device recording and music whenever the screen leaves the foreground. It sets
	 * "onPause" so onResume knows to restart recording.
	 */
	@Override
	protected void onPause() {
		//手机锁屏停止对比波形
		Intent mIntent = new Intent();
		mIntent.setAction("device_stop_rec");
		mIntent.setPackage("com.allaren.main");
		startService(mIntent);
		
		isPreferences.updateSp("onPause", 1);
		pauseBackgroundMusic();// 暂停音乐
		if (wakeLock != null) {
			wakeLock.release(); // 释放设备锁
		}
		Log.i("qwerty", "onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("qwerty", "onStop()");
		super.onStop();
	}

	/**
	 * Releases the voice, video and music players, with each release's exceptions swallowed so
	 * that the later steps still run. Then it stops recording, clears the pause flag and
	 * unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		if (video != null) {
			try {
				video.stop();// 停止播放
				video.release();// 释放资源
			} catch (Exception e) {
			}
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
			mediaPlayer = null;
		}
		if (mp != null) {
			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {
			}
		}
		Intent mIntent = new Intent();
		mIntent.setAction("device_stop_rec");
		mIntent.setPackage("com.allaren.main");
		startService(mIntent);
		isPreferences.updateSp("onPause", 0);
		
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * "onClose" hides the link icon. "isLinkErr" shows an error; otherwise, if the preferences say
	 * the device is no longer linked, playStop clears the stored ids.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("device_linkStateChange")) {
				if (intent.getExtras().getBoolean("onClose")) {
					ima_link.setVisibility(View.GONE);
				} else {
					ima_link.setVisibility(View.VISIBLE);
				}
				if (intent.getExtras().getBoolean("isLinkErr")) {
					comFunction.toastMsg(getString(R.string.tv_err_device_link),VideoPlanActivity.this);
				} else {
					if (!isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
						playStop();
					}
				}
			}
		}
	};

	// 检查蓝牙状态（连接与未连接）
	private void checkLinkState() {
		// 0 表示不连接，默认设置；1表示连接（蓝牙设备）
		if (e_iseplay == 1) {
			if (isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
				ima_link.setVisibility(View.VISIBLE);
			} else {
				ima_link.setVisibility(View.GONE);
			}
		}
	}

	//开始课程业务
	private void playStart() {
		// 0 表示不连接，默认设置；1表示连接（蓝牙设备）
		if (e_iseplay == 1) {
			if(iSetDataTask == null){
				iSetDataTask = new SetDataTask();
				iSetDataTask.execute();
			}
		}
	}
	/**
	 * 断开连接，清除数据id并停止采集
	 */
	private void playStop() {
		// 0 表示不连接，默认设置；1表示连接（蓝牙设备）
		if (e_iseplay == 1) {
			//停止波形对比
			isPreferences.updateSp("m_initDataId", "");
			isPreferences.updateSp("m_scoreDataId", "");
			Intent mIntent = new Intent();
			mIntent.setAction("device_stop_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
		}
	}

	/**
	 * 异步任务：为开始一节课程改变状态
	 */
	private class SetDataTask extends AsyncTask<String, Void, String> {
		private String errorString;
		private String act;
		private Gson gson = new Gson();
		private JSONObject js_input;
		private String date;
		private String initDataId;
		private String scoreDataId;
		/**
		 * Formats as day, month and four-digit year with no separators; it is used only in
		 * onPreExecute.
		 */
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");

		@Override
		protected void onPreExecute() {
			date = format.format(new Date());
			errorString = null;
			js_input = new JSONObject();
			try {
				act = "/exercises/init";
				js_input.put("userId",
						isPreferences.getSp().getString("m_userId", ""));
				js_input.put("isProgram", 1);
				// listIndex already points at the exercise whose main clip is about to start,
				// because it advances only after a main clip ends.
				js_input.put("programExerciseId",listExervise.get(listIndex));
				js_input.put("exerciseDate", date);
				js_input.put("coordinate", isPreferences.getSp().getString("m_coordinate", "1,2"));
				js_input.put("uid", isPreferences.getSp().getString("sb_device_name", ""));
				js_input.put("language", isPreferences.getSp().getInt("i_language", 1));
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String[] requery = comFunction.getDataFromServer_P(
					VideoPlanActivity.this, act, js_input, isCheckHeader,
					userLoginId, accessToken);
			// Element 0 is the status and element 1 the body or an error text. A 200 whose code is
			// not 200 gives "401", the server message or a fallback text. Any other status leaves
			// errorString null, so onPostExecute takes the success path.
			if (requery[0] != null && "200".equals(requery[0])) { // 成功
				doingExerciseInitData = gson.fromJson(requery[1],
						DoingExerciseInitData.class);
				if (doingExerciseInitData.getCode() != 200) {
					if (doingExerciseInitData.getCode() == 401) {
						errorString = "401";
					} else {
						message = doingExerciseInitData.getMessage();
						if (message == null) {
							errorString = "抱歉，执行有误";
						} else {
							errorString = message;
						}
					}
				} else {
					initDataId = doingExerciseInitData.getExerciseInitDataId();
					scoreDataId = doingExerciseInitData.getScoreDataId();
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so that isLinking can start a new task even if the steps below throw.
			iSetDataTask = null;
			try {
				if (errorString == null) {
					Log.i("qwert", initDataId + "==========" + scoreDataId + "==========");
					// 保存此id
					sbExerciseInitDataIds.append(initDataId+"%7c");
					isPreferences.updateSp("m_initDataId", initDataId);
					isPreferences.updateSp("m_scoreDataId", scoreDataId);
					Intent mIntent = new Intent();
					mIntent.setAction("device_start_rec");
					mIntent.setPackage("com.allaren.main");
					startService(mIntent);
				} else {
					comFunction.toastMsg(errorString, VideoPlanActivity.this);
					errorString = null;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 异步任务：传入课程id集合得到本次训练的结果
	 */
	private class GainTask extends AsyncTask<String, Void, String> {
		String errorString = null;
		private String act;
		private Gson gson = new Gson();
		private Map params = new HashMap();

		@Override
		protected void onPreExecute() {
			act = "/programs/gain";
			params.put("exerciseInitDataIds",sbExerciseInitDataIds.toString());//课程id集合
			params.put("language", isPreferences.getSp().getInt("i_language", 1));
		}

		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(
					VideoPlanActivity.this, params, act, isCheckHeader,
					userLoginId, accessToken);
			if (requery[0] != null && "200".equals(requery[0])) { // 成功
				exerciseResult = gson.fromJson(requery[1], ExerciseResult.class);
				if (exerciseResult.getCode() != 200) {
					if (exerciseResult.getCode() == 401) {
						errorString = "401";
					} else {
						message = exerciseResult.getMessage();
						errorString = message;
					}
				}
			} else if ("500".equals(requery[0])
					|| "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			iGainTask = null;
			if (errorString == null) {
				finish();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("m_listName",(ArrayList<String>) listName);
				bundle.putStringArrayList("m_listScore",(ArrayList<String>) listScore);
				bundle.putSerializable("ser_exerciseResult", exerciseResult);
				intent.setClass(VideoPlanActivity.this,ExScorePlanActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				if (errorString.equals("401")) {
					comFunction.toastMsg(getString(R.string.tv_also_login), VideoPlanActivity.this);
					// 跳转到登录界面
					startActivity(new Intent(VideoPlanActivity.this,
							LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, VideoPlanActivity.this);
					errorString = null;
				}
			}
		}
	}
}
