/*
 * Started service that plays one raw audio clip per start request: each request with a nonzero id
 * releases any current player and starts a new one, and completion of the clip calls stopSelf.
 */
package com.allaren.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 播放一段语音: 启动时 intent 的 int extra "voice" 为 raw 资源 id; 停止服务即停止播放
 */
public class PlayVoiceService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra gives 0, which skips playback but still returns
		// normally.
		int voice = intent == null ? 0 : intent.getIntExtra("voice", 0);
		if (voice != 0) {
			release();
			// MediaPlayer.create returns null when the resource cannot be prepared, so start is
			// only called on a non-null player.
			player = MediaPlayer.create(this, voice);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopSelf();
					}
				});
				player.start();
			}
		}
		// Not sticky: if the process is killed, the system does not recreate the service to resume
		// the clip.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
