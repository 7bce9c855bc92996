/*
 * Plays a workout on a SurfaceView from two local files: a preview clip, then a main clip that
 * loops and counts repetitions until exNumber × 10 loops are done, after which the score screen
 * opens. Alongside the video it plays background music through mp and spoken cues through video,
 * both from raw resources. When the exercise uses the glove device (e_iseplay == 1), it sends
 * "device_start_rec"/"device_stop_rec" intents to a service and, once linked, has SetDataTask
 * fetch init and score ids from the server. Shared preferences carry state between this screen and
 * others: the pause flag, the onPause flag, the chosen song, the voice toggle and the score ids.
 * Surface callbacks start and restore playback, and onResume/onPause toggle the wake lock,
 * recording and music.
 */
package com.allaren.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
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
import com.allaren.pref.sPreferences;
import com.allaren.service.PlayVoiceService;
import com.allaren.wgt.AdvancedCountdownTimer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 锻炼视频
 */
public class VideoActivity extends Activity {
	private ImageView ima_link, img_voice;
	private TextView tv_exName, tv_back, vertifyView; //练习名称, 返回提示, 完成次数提示
	private SurfaceView sv_play;
	private RelativeLayout rl_stop; //暂停层
	private RelativeLayout rl_link; //链接拳击
	private RelativeLayout rl_music;  //背景音乐
	/**
	 * Video player for the VideoListQueue entries; it is reused across surface recreation rather
	 * than rebuilt.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Voice-cue player; songplay/songwoplay release it and create a new one for each cue.
	 */
	private MediaPlayer video;
	/**
	 * Background-music player; it is set to null before opening the music screen so that
	 * resumeBackgroundMusic recreates it with the newly chosen song.
	 */
	private MediaPlayer mp;

	/**
	 * Filled by getVideoUrls: index 0 is the preview clip and index 1 is the main clip.
	 */
	private ArrayList<String> VideoListQueue = new ArrayList<String>();
	/**
	 * Millisecond position saved in surfaceDestroyed; surfaceCreated uses it once and then resets
	 * it to 0.
	 */
	private int currentPosition = 0;
	private long linkClickTime = 0;

	int i = 1;
	private int isplaying = 0;
	/**
	 * Passed to both server helpers with the login id and token.
	 */
	private boolean isCheckHeader = true;
	private String userLoginId = null,accessToken = null;
	/**
	 * Background-music resource ids, selected by the "song_pt" preference (0 to 2).
	 */
	private List<Integer> list = new ArrayList<Integer>();
	/**
	 * The two cue lists each get 30 ids in matching order, so one songIndex addresses the same
	 * position in either list.
	 */
	private List<Integer> listVideo = new ArrayList<Integer>();
	private List<Integer> listWoVideo = new ArrayList<Integer>();
	/**
	 * Number of groups; each group counts as 10 loops of the main clip, so a value of 3 means 30
	 * loops.
	 */
	private int exNumber = 100; //练习组数
	private int time = 0;
	/**
	 * Shared by both cue lists and advanced by nextsong after every cue.
	 */
	private int songIndex = 0;
	/**
	 * 1 when the exercise uses the glove; this gates most recording intents and the link icon.
	 */
	private int e_iseplay = 0;
	/**
	 * Count of finished loops of the main clip, compared against exNumber × 10.
	 */
	private int Index = 0;
	/**
	 * Index into VideoListQueue: 0 while the preview plays, 1 after the preview completes.
	 */
	private int mediaPlayerIndex = 0;
	/**
	 * Kept so that play() can reattach the loop-counting listener when the surface is recreated
	 * during the main clip.
	 */
	private MediaPlayer.OnCompletionListener loopListener; //正片循环计数

	/**
	 * Acquired in every onResume and released in onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	private String message;
	private ExerciseResult exerciseResult;
	private DoingExerciseInitData doingExerciseInitData;
	private MessageErr messageErr;
	private sPreferences isPreferences;
	private AdvancedCountdownTimer aTimer;
	/**
	 * Task references are non-null only while a task runs; the null checks use them to block
	 * duplicate requests.
	 */
	private GainTask iGainTask;
	private SetDataTask iSetDataTask;
	private CountDownTimer mTimer;
	/**
	 * A 60 s countdown whose callbacks are empty; it is started when the preview ends.
	 */
	private TimeCount timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		//状态栏颜色
		comFunction.notification(VideoActivity.this, R.color.zhu_zi);
		/*腾讯BUG*/
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		// Preferences are read once here, so later changes to the language or exNumber need the
		// activity to be recreated.
		isPreferences = new sPreferences(VideoActivity.this);
		userLoginId = isPreferences.getSp().getString("m_userLoginId","");
		accessToken = isPreferences.getSp().getString("m_accessToken","");
		e_iseplay = isPreferences.getSp().getInt("ex_not_rp", 0); //练习是否有拳击 0 未连接  1 已连接
		exNumber = isPreferences.getSp().getInt("m_exNumber", 1); //练习组数
		// Resets the pause flag so that the first load of the video starts playing instead of
		// pausing.
		isPreferences.updateSp("pause",0);

		sv_play = (SurfaceView) findViewById(R.id.sv_play);
		// The surface callback reads VideoListQueue, which getVideoUrls fills further down in this
		// method.
		sv_play.getHolder().addCallback(callback);
		sv_play.setOnClickListener(click);

		rl_stop = (RelativeLayout) findViewById(R.id.rl_stop);
		rl_music = (RelativeLayout) findViewById(R.id.rl_music);
		rl_music.setOnClickListener(click);
		tv_exName = (TextView) findViewById(R.id.tv_exName);
		tv_exName.setText(isPreferences.getSp().getString("m_exerciseName", ""));
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(click);

		vertifyView = (TextView) findViewById(R.id.vertifyView);
		rl_link = (RelativeLayout) findViewById(R.id.rl_link);
		// 60 000 ms total with a 1 000 ms tick.
		timer = new TimeCount(60000, 1000);

		ima_link = (ImageView) findViewById(R.id.ima_link);
		img_voice = (ImageView) findViewById(R.id.img_voice);
		img_voice.setOnClickListener(click);
		//得到视频的URL
		getVideoUrls();

		//启动广播
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy.
		filter.addAction("device_linkStateChange");
		registerReceiver(mBroadcastReceiver, filter);
		//背景音乐
		list.add(R.raw.bensound_dance);
		list.add(R.raw.bensound_moose);
		list.add(R.raw.main_remastered);

		// Language 1 selects the plain cue set; any other value selects the "a"-suffixed set. Both
		// branches add 30 ids to each list.
		if(isPreferences.getSp().getInt("i_language",1)==1){
			//m 系列语音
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

			//w 系列语音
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

			//其他语言 m 系列语音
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

			//其他语言 w 系列语音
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


	/**
	 * 获取广播的数据,更新链接状态
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "onClose" extra hides the link icon; any other value shows it.
			if (intent.getAction().equals("device_linkStateChange")) {
				if (intent.getExtras().getBoolean("onClose")) {
					ima_link.setVisibility(View.GONE);
				} else {
					ima_link.setVisibility(View.VISIBLE);
				}

				// A link error only shows a toast. Otherwise, if the preferences say the device is
				// not linking, playStop clears the score ids and stops recording.
				if (intent.getExtras().getBoolean("isLinkErr")) {
					comFunction.toastMsg(getString(R.string.tv_err_device_link),VideoActivity.this);
				} else {
					if (!isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
						playStop();
					}
				}
			}
		}
	};

	/**
	 * 控件监听
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_voice: //老师语音
					// Setting isVoicePlaying to 0 makes songplay/songwoplay skip creating cue
					// players, and the voice service is stopped as well.
					isPreferences.updateSp("isVoicePlaying",0);//停止播放
					Intent intentSV = new Intent(VideoActivity.this, PlayVoiceService.class);
					stopService(intentSV);
					break;
				case R.id.rl_music: //音乐
					// Releasing and clearing mp means resumeBackgroundMusic calls playMusic on
					// return, which picks up the song chosen on the music screen.
					if (mp != null) { //回来时按音乐页选的歌重新播放
						mp.release();
						mp = null;
					}
					startActivity(new Intent(VideoActivity.this, MusicActivity.class));
					break;
				case R.id.tv_back:  //退出
					VideoActivity.this.finish();
					break;
				case R.id.sv_play: //播放与暂停
					// A tap on the video toggles between paused and playing.
					pause1();
					break;
			}
		}
	};

	/**
	 * 音乐播放
	 */
	private void playMusic() {
		try {
			// "song_pt" indexes list, so a stored value of 2 picks the third track.
			mp = MediaPlayer.create(VideoActivity.this, list.get(isPreferences.getSp().getInt("song_pt", 0)));
			mp.start();
			// Restarting the same player on completion loops the track without creating a new
			// player.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					try {
						mp.start();
					} catch (IllegalStateException e) { //不准播放
						e.printStackTrace();
					}
				}
			});

			// On error the player is released and the field is cleared so a later resume creates a
			// new one. Returning false also lets the completion listener run.
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						VideoActivity.this.mp = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		} catch (IllegalStateException e) { //不准播放播放锁定
			e.printStackTrace();
		}
	}

	/**
	 * 播放老师语音
	 */
	private void playVideo() {
		try {
			// An "isVideo" value of 1 (the default) plays from listWoVideo, and any other value
			// plays from listVideo. Each call plays one cue and advances songIndex.
			if (isPreferences.getSp().getInt("isVideo", 1) == 1) {
				songwoplay();
			} else {
				songplay();
			}
		} catch (IllegalStateException e) { //不准播放播放锁定
			e.printStackTrace();
		}
	}

	/**
	 * 播放 listWoVideo 中的语音
	 */
	private void songwoplay() {
		try {
			// A cue is created only while isVoicePlaying is 1. songIndex still advances when
			// muted, so the cues stay in step with the loop count.
			if (isPreferences.getSp().getInt("isVoicePlaying", 1) == 1) {
				// The previous cue is released first so that cues never overlap or leak players.
				if (video != null) { //releasing the MediaPlayer instance
					video.release();
				}
				video = MediaPlayer.create(VideoActivity.this, listWoVideo.get(songIndex));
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
	 * 音乐下一首
	 */
	private void nextsong() {
		// Wraps using the size of listVideo; both lists hold 30 ids, so an index of 29 moves to 0
		// and the cycle repeats.
		if (songIndex < listVideo.size() - 1) {
			songIndex = songIndex + 1;

		} else {
			songIndex = 0;
		}
	}

	/**
	 * 播放 listVideo 中的语音
	 */
	private void songplay() {

		try {
			if (isPreferences.getSp().getInt("isVoicePlaying", 1) == 1) {
				if (video != null) {
					//releasing the MediaPlayer instance
					video.release();
				}
				video = MediaPlayer.create(VideoActivity.this, listVideo.get(songIndex));
				video.start();
			}
			try {
				nextsong();
			} catch (IllegalStateException e) {
				Log.i("qwert", "88888");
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

	private void isLinking() {
		// An empty m_scoreDataId means there is no server record for this session yet. The task
		// reference check stops a second request while the first is still pending.
		if (isPreferences.getSp().getString("m_scoreDataId", "").equals("") && iSetDataTask == null) { //如果等于空说明是第一次进来
			iSetDataTask = new SetDataTask();
			iSetDataTask.execute();
		}
	}

	/**
	 * 检查链接状态
	 */
	private void checkLinkState() {
		// The icon is only updated for glove exercises; otherwise its visibility is left
		// unchanged.
		if (e_iseplay == 1) { //如果有拳击
			if (isPreferences.getSp().getBoolean("sb_device_islinking", false)) {
				ima_link.setVisibility(View.VISIBLE);
			} else {
				ima_link.setVisibility(View.GONE);
			}
		}
	}

	/**启动服务，链接拳套**/
	private void playStart() {
		// Unlike isLinking, this starts the init request without checking for an existing score
		// id.
		if (e_iseplay == 1 && iSetDataTask == null) { //如果有拳击
			iSetDataTask = new SetDataTask();
			iSetDataTask.execute();
		}
	}

	/**
	 * 停止拳击数据记录
	 */
	private void playStop() {
		if (e_iseplay == 1) { //如果链接了拳击
			// Clearing both ids lets isLinking request fresh ids the next time the preview
			// completes while linked.
			isPreferences.updateSp("m_initDataId", "");
			isPreferences.updateSp("m_scoreDataId", "");
			Intent mIntent = new Intent();
			mIntent.setAction("device_stop_rec"); //停止拳击数据记录
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
		}
	}

	/**
	 * surfaceView 监听事件
	 */
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("qwert", "SurfaceHolder 被销毁");

			if (mediaPlayer != null) {
				// The position is saved before stop(). stop() leaves the player in the Stopped
				// state, which is why play() resets it before loading again.
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}

			if (aTimer != null) {
				aTimer.pause();
			}

		}

		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("qwer", "SurfaceHolder 被创建" + currentPosition);
			// On return, the same queue entry (preview or main) is reloaded at the saved position,
			// and the position is cleared so that a later fresh creation starts from 0.
			if (currentPosition > 0) {
				if (isPreferences.getSp().getInt("pause", 2) == 1) { //暂停
					play(currentPosition, VideoListQueue.get(mediaPlayerIndex),false);
				} else { //播放
					play(currentPosition, VideoListQueue.get(mediaPlayerIndex),true);
				}
				currentPosition = 0;
			} else {
				play(0, VideoListQueue.get(mediaPlayerIndex),true);
			}
		}

		/**
		 * 当surfaceView的大小改变时 触发
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {
			Log.i("qwer", "SurfaceHolder 大小被改变");
		}
	};

	/**
	 * 播放视频
	 *
	 * @param msec   开始播放位置
	 * @param path   视频路径
	 */
	protected void play(final int msec, String path, final boolean vertify) {

		// If the file is missing, the method only shows a toast; no player is created or changed.
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(VideoActivity.this, getString(R.string.err_viode) , Toast.LENGTH_LONG).show();
			return;
		}
		try {

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// This call also clears the listeners, which is why they are all set again below.
			mediaPlayer.reset(); //surfaceDestroyed 停止过的播放器要先回到 Idle
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.setDisplay(sv_play.getHolder());
			Log.i("qwer", "开始装载");
			// prepare() is synchronous, so the UI thread blocks until the file is loaded.
			mediaPlayer.prepare();

			/**
			 * 装载完毕,开始播放视频
			 */
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					Log.i("qwer", "装载完成");
					isPreferences.updateSp("isCompletionListener",0);
					// Playback starts first and then seeks to msec, which resumes a clip at the
					// saved position after the surface is recreated.
					mediaPlayer.start();
					mediaPlayer.seekTo(msec);
					// The start text is only shown while the preview (index 0) is playing.
					if (mediaPlayerIndex == 0) {
						vertifyView.setText(getString(R.string.tv_start));
					}

					// With the pause flag set, playback runs for about 50 ms on the UI thread and
					// is then paused.
					if (isPreferences.getSp().getInt("pause", 2) == 1) { //暂停
						try {
							Thread thread = Thread.currentThread();
							thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mediaPlayer.pause();
					}
					// Stores duration × 10 × exNumber / 1000; for example, a 6 000 ms clip with 2
					// groups gives 6000 × 10 × 2 / 1000 = 120.
					isPreferences.updateSp("m_millisUntilFinished", (mediaPlayer.getDuration() * 10 * exNumber) / 1000);
				}
			});

			Log.i("qwerr", "?????" );
			/**
			 * 播放完毕,监听
			 */
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					Log.i("qwerr", "!!!!!" );
					// stop() followed by reset() returns the player to Idle, so it can accept the
					// main clip's data source below.
					mp.stop();
					mp.reset();

					// While linked, isLinking may start SetDataTask; otherwise noScore is set to
					// 1.
					if (isPreferences.getSp().getBoolean("sb_device_islinking", false)) { //是否链接了拳击
						isLinking();
					} else { //如果没有链接
						isPreferences.updateSp("noScore", 1);
					}


					// Moves from the preview (0) to the main clip (1).
					mediaPlayerIndex++;
					timer.start();
					try {
						File file = new File(VideoListQueue.get(mediaPlayerIndex));
						mp.setDataSource(file.getAbsolutePath());
						mp.prepare();
						mp.start();


					/*
					 *视频每播放完一遍，从头重播并计数
					 */
						mp.setOnCompletionListener(loopListener = new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// start() is called from the seek-complete callback so that each
								// loop replays from 0.
								mp.seekTo(0);
								mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
									@Override
									public void onSeekComplete(MediaPlayer mp) {
										mp.start();

										// Each completed loop raises Index, updates the "done
										// (n/total)" text and plays the next voice cue.
										Index++;
										Log.i("qwerr", Index+"!!!!!" );
										vertifyView.setText(getString(R.string.tv_wancheng) + "(" + Index + "/" + (exNumber * 10) + ")");
										playVideo();

										// Flags completion one loop early; with exNumber = 2 the
										// target is 20, and the flag is set at Index 19.
										if (Index >= (exNumber * 10) - 1) {
											isPreferences.updateSp("isCompletionListener", 1);
										}

										// Both branches do the same thing: close this screen and
										// open ExScoreActivity.
										if (Index >= (exNumber * 10)) { //如果完成锻炼组
												if (e_iseplay == 1) { //如果有拳击
													finish();
													startActivity(new Intent(VideoActivity.this, ExScoreActivity.class));
												}else{
													finish();
													startActivity(new Intent(VideoActivity.this, ExScoreActivity.class));
												}
										}
									}
								});
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			});
			// 界面被遮挡后回到正片: 接着循环计数
			if (mediaPlayerIndex > 0) {
				// Without this, the preview-completion listener set above would advance
				// mediaPlayerIndex past the main clip after the surface is recreated.
				mediaPlayer.setOnCompletionListener(loopListener);
			}
			// Returning false means an error is followed by a call to the completion listener.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
		} catch (Exception e) {
			// Any failure while setting up the player shows the same toast as a missing file.
			e.printStackTrace();
			Toast.makeText(VideoActivity.this, getString(R.string.err_viode) , Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 空计时器
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * The callbacks do nothing; only start() is ever called on it, after the preview.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * 结束数据上传
	 */
	private void playCompletion() {
		// Stops recording for any nonzero e_iseplay, not only for the value 1.
		if (e_iseplay != 0) { //如果链接了拳击;结束拳击之前的记录,并且不再记录
			Intent mIntent = new Intent();
			mIntent.setAction("device_stop_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
		}
	}

	/**
	 * 得到视频地址
	 */
	private void getVideoUrls() {
		// For an m_number of "12", the queue becomes "/sdcard/allaRen/12preview.mp4" followed by
		// "/sdcard/allaRen/12.mp4".
		String url = getURI(isPreferences.getSp().getString("m_number", ""));
		String videoPreviewUrl = getURI(isPreferences.getSp().getString("m_number", "") + "preview");

		VideoListQueue.add(videoPreviewUrl);
		VideoListQueue.add(url);
	}

	/**
	 * 文件地址
	 *
	 * @param id 视频编号
	 * @return
	 */
	private String getURI(String id) {

		// Builds a fixed external-storage path from the id with an .mp4 extension.
		String uri = "/sdcard/allaRen/" + id + ".mp4";

		return uri;
	}

	/**
	 * 重播
	 */

	protected void replay() {

		// While playing, the current clip jumps back to 0. Otherwise the preview is loaded again
		// from the start.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
			Toast.makeText(VideoActivity.this, "重新播放", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			play(0, VideoListQueue.get(0),true);
		}
	}

	/**
	 * 暂停
	 */
	protected void pause1() {

		// Pausing stops recording, shows the pause layer and the back text, and pauses both the
		// video and the music.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			Intent mIntent = new Intent();//暂停
			mIntent.setAction("device_stop_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
			rl_stop.setVisibility(View.VISIBLE);
			tv_back.setVisibility(View.VISIBLE);
			tv_exName.setVisibility(View.GONE);
			mediaPlayer.pause();
			pauseBackgroundMusic();
		} else {
			// Resuming starts recording and restores music according to the preferences. These
			// intents are sent even when e_iseplay is 0.
			Intent mIntent = new Intent();//播放
			mIntent.setAction("device_start_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
			resumeBackgroundMusic();
			rl_stop.setVisibility(View.GONE);
			tv_back.setVisibility(View.GONE);
			tv_exName.setVisibility(View.VISIBLE);
			// The null check covers a tap that arrives before play() has created the player.
			if (mediaPlayer != null) {
				mediaPlayer.start();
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

	@Override
	protected void onStop() {
		Log.i("qwerty", "onStop()");
		super.onStop();
	}

	//停止背景音乐
	public void stopBackgroundMusic() {
		if (mp != null) {
			mp.stop();
		}
	}

	//暂停背景音乐
	public void pauseBackgroundMusic() {
		if (mp != null) {
			try {
				mp.pause();
			} catch (Exception e) {
			}
		}

	}

	//恢复背景音乐
	public void resumeBackgroundMusic() {
		if (mp != null) {
			// With "isplaying" set to 0, the existing player is stopped and released; with any
			// other value it simply resumes.
			if (isPreferences.getSp().getInt("isplaying", 1) == 0) {
				try {
					mp.stop();
					mp.release();
				} catch (Exception e) {
				}
			} else {
				mp.start();
			}
		} else {
			// When there is no player, a new one is created only if "isplaying" is 1. This is the
			// path taken after returning from the music screen.
			if (isPreferences.getSp().getInt("isplaying", 1) == 1) {
				playMusic();
			}
		}
	}

	//重新播放背景音乐
	public void rewindBackgroundMusic() {
		// After stop(), prepare() reloads the track so start() plays it from the beginning; any
		// exception is ignored.
		if (mp != null) {
			try {
				mp.stop();
				mp.prepare();
				mp.start();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new screen-bright lock is created on every resume; onPause releases it.
		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VideoActivity");
		wakeLock.acquire();

		// A hidden pause layer means the user did not pause. Recording restarts only for glove
		// exercises and only if onPause ran before this resume.
		if (rl_stop.getVisibility() == View.GONE) {
			//连接拳套
			if (e_iseplay == 1 && isPreferences.getSp().getInt("onPause", 0) == 1) { //onPause()  // 0 = 没有执行,1 = 已执行
				Intent mIntent = new Intent();
				mIntent.setAction("device_start_rec");
				mIntent.setPackage("com.allaren.main");
				startService(mIntent);
				isPreferences.updateSp("onPause", 0); //0 = 没有执行,1 = 已执行
			}
			// The flag is cleared so that a recreated surface keeps playing.
			isPreferences.updateSp("pause", 0); //暂停     0=播放,  1=暂停
			resumeBackgroundMusic();
		} else {
			// The pause layer is visible, so the flag makes surfaceCreated reload the video and
			// then pause it.
			isPreferences.updateSp("pause", 1); //暂停     0=播放,  1=暂停
		}
		checkLinkState();
		super.onResume();
	}


	@Override
	protected void onPause() {
		// Both players are paused and any exception is ignored, so a player in an invalid state
		// does not stop this method.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
			}
		}
		if (mp != null) {
			try {
				mp.pause();
			} catch (Exception e) {
			}
		}
		if (wakeLock != null) wakeLock.release(); //释放屏幕常亮锁

		//执行onPause()
		if (e_iseplay == 1) {
			// Setting the flag tells the next onResume to restart recording.
			isPreferences.updateSp("onPause", 1); //onPause()  // 0 = 没有执行,1 = 已执行
			Intent mIntent = new Intent();//暂停
			mIntent.setAction("device_stop_rec");
			mIntent.setPackage("com.allaren.main");
			startService(mIntent);
		}
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		// All three players are stopped and released separately, so a failure in one does not skip
		// the others.
		if (video != null) {
			try {
				video.stop();
				video.release();
			} catch (Exception e) {
			}
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}

		if (mp != null) {
			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {
			}
		}

		// The stop intent is sent regardless of e_iseplay, and the onPause flag is reset for the
		// next session.
		Intent mIntent = new Intent();
		mIntent.setAction("device_stop_rec");
		mIntent.setPackage("com.allaren.main");
		startService(mIntent);
		isPreferences.updateSp("onPause", 0); //onPause()  // 0 = 没有执行,1 = 已执行
		//关闭广播
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();

	}

	/**
	 * 初始化锻炼数据
	 */
	private class SetDataTask extends AsyncTask<String, Void, String> {
		/**
		 * Requests exercise init data from the server; on success it stores the ids and starts
		 * recording.
		 */
		Gson gson = new Gson();
		String errorString, exerciseDate, act, initDataId, scoreDataId;
		SimpleDateFormat format;
		JSONObject js_input;

		protected void onPreExecute() {

			errorString = null;
			// Formats the date as day, month and four-digit year with no separators.
			format = new SimpleDateFormat("ddMMyyyy");
			exerciseDate = format.format(new Date());
			js_input = new JSONObject();
			try {
				act = "/exercises/init";
				js_input.put("userId", isPreferences.getSp().getString("m_userId", ""));
				js_input.put("isProgram", 0);
				js_input.put("customExerciseId", isPreferences.getSp().getString("m_number", ""));
				Log.i("qwert", isPreferences.getSp().getString("m_number", "")+"======");
				js_input.put("exerciseDate", exerciseDate);
				// Coordinates default to "1,2" when none are stored.
				js_input.put("coordinate", isPreferences.getSp().getString("m_coordinate", "1,2"));
				js_input.put("uid", isPreferences.getSp().getString("sb_device_name", ""));
				// The count matches the loop target used by the completion listener: exNumber ×
				// 10.
				js_input.put("exerciseCount", exNumber * 10);
				js_input.put("language", isPreferences.getSp().getInt("i_language",1));
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... params) {

			// requery[0] holds the status string and requery[1] holds the response body or an
			// error text.
			String[] requery = comFunction.getDataFromServer_P(VideoActivity.this, act, js_input, isCheckHeader, userLoginId,accessToken);
			// The HTTP status and the body's own code are both checked. A body code of 401 becomes
			// "401"; any other non-200 code uses the server message, or a fixed text when the
			// message is null.
			if (requery[0] != null && "200".equals(requery[0])) {
				doingExerciseInitData = gson.fromJson(requery[1], DoingExerciseInitData.class);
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
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// The reference is cleared first so that isLinking or playStart can start another
			// request.
			iSetDataTask = null;
			try {
				if (errorString == null) {
					// The ids are stored before the recording service starts.
					isPreferences.updateSp("m_initDataId", initDataId);
					isPreferences.updateSp("m_scoreDataId", scoreDataId);
					Intent mIntent = new Intent();//播放
					mIntent.setAction("device_start_rec");
					mIntent.setPackage("com.allaren.main");
					startService(mIntent);
				} else {
					// The error is shown as a toast; an error of "401" is shown as the literal
					// text.
					comFunction.toastMsg(errorString, VideoActivity.this);
					errorString = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获得成绩
	 */
	private class GainTask extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the exercise result for the stored score id and opens the score screen with it.
		 */
		Gson gson = new Gson();
		String act, errorString = null;
		Map params = new HashMap();

		protected void onPreExecute() {
			// Sends a GET to the gain endpoint with the score id and the language.
			act = "/exercises/gain";
			params.put("scoreDataId", isPreferences.getSp().getString("m_scoreDataId", ""));
			params.put("language",isPreferences.getSp().getInt("i_language",1));
		}

		@Override
		protected String doInBackground(String... args) {
			String[] requery = comFunction.getAllFromServer_G(VideoActivity.this, params, act, isCheckHeader, userLoginId,accessToken);

			// The status codes are handled as in SetDataTask, except that a null server message is
			// passed through unchanged.
			if (requery[0] != null && "200".equals(requery[0])) {
				exerciseResult = gson.fromJson(requery[1], ExerciseResult.class);
				if (exerciseResult.getCode() != 200) {
					if (exerciseResult.getCode() == 401) {
						errorString = "401";
					} else {
						message = exerciseResult.getMessage();
						errorString = message;
					}
				}
			} else if ("500".equals(requery[0]) || "net_error".equals(requery[0])) {
				errorString = requery[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// On success, this screen closes and ExScoreActivity receives the result as a
			// serializable extra. A 401 error shows a login prompt and opens LoginActivity.
			iGainTask = null;
			if (errorString == null) {
				finish();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_exerciseResult", exerciseResult); //传入锻炼结果得成绩
				intent.setClass(VideoActivity.this, ExScoreActivity.class);
				intent.putExtras(bundle);
				VideoActivity.this.startActivity(intent);
			} else {
				if (errorString.equals("401")) { //用户未登录
					comFunction.toastMsg(getString(R.string.tv_also_login), VideoActivity.this);
					startActivity(new Intent(VideoActivity.this, LoginActivity.class));
				} else {
					comFunction.toastMsg(errorString, VideoActivity.this);
					errorString = null;
				}
			}
		}
	}
}
