/*
 * Runs one MediaPlayer for background music, driven only by intent actions because onBind returns
 * null. "sbg_msc_initplay" must come first: it sets the paused flag and creates the player for a
 * track index. Until then the play, stop and volume actions do nothing, because their helpers skip
 * a null player. The current track, paused flag and sound flag persist across commands and are
 * reported back in a "sbg_msc_initState" broadcast.
 */
package com.allaren.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.allaren.main.R;

public class PlayMusicService  extends Service{
    private boolean                 mIsPaused = true; 
    private boolean                 mSoundEnabled = true;
    /**
     * initMusic treats 110 as no track loaded yet; after the first load this holds the index of
     * the current track.
     */
    private int postion=110;
	private  MediaPlayer            mBackgroundMediaPlayer;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service can receive a null intent; such commands and intents without
		// an action are ignored.
		if(intent == null || intent.getAction() == null){
			return super.onStartCommand(intent, flags, startId);
		}
		if(intent.getAction().equals("sbg_msc_initplay")){
		   boolean mPaused = true;
 		try {
 			mPaused = intent.getBooleanExtra("mIsPaused",true);
 		} catch (Exception e) {
 			mPaused=mIsPaused;
 		}
			
			mIsPaused=mPaused;
			initMusic(intent.getIntExtra("postion",0),intent.getBooleanExtra("isLoop", false));
			
		}
		if(intent.getAction().equals("sbg_msc_play")){
			resumeBackgroundMusic();
			
		}
		if(intent.getAction().equals("sbg_msc_stop")){
			pauseBackgroundMusic();
			
		}
		if(intent.getAction().equals("sbg_msc_static_sound")){
			   // The flag is kept as well as the volume so that initMusic can mute a newly created
			   // player after a track change.
			   mSoundEnabled = false;
	           setBackgroundVolume(0);
			
		}
		
		if(intent.getAction().equals("sbg_msc_sound_hf")){
             setBackgroundVolume(0.5f);
             mSoundEnabled = true;
		}
		if(intent.getAction().equals("sbg_msc_sound")){
            setBackgroundVolume(1);
            mSoundEnabled = true;
        }
		if(intent.getAction().equals("sbg_msc_initState")){
			sendBroadcast(new Intent("sbg_msc_initState").putExtra("mIsPaused", mIsPaused)
					.putExtra("mSoundEnabled", mSoundEnabled).putExtra("postion", postion));
		}
	    return super.onStartCommand(intent, flags, startId);
	}
	  //初始化音频 postion
     public  void initMusic(int npostion,boolean isLoop){
    	 // There are three cases. The first call creates the player; a different index releases
    	 // the old player before building the new one, so only one holds audio resources; the same
    	 // index keeps the current player. In every case, when not paused, the track restarts from
    	 // the beginning, so repeating index 1 while 1 is playing restarts it.
    	 if(postion==110){
  			initBackgroundMusic(npostion,isLoop);
  			postion=npostion;
  			Log.i("", "tag sssdddid+2=do");
  		}else if(npostion!=postion){
  			if(mBackgroundMediaPlayer!=null){
  				mBackgroundMediaPlayer.release();
  			}
  			initBackgroundMusic(npostion,isLoop);
  		if(!mSoundEnabled){
  			setBackgroundVolume(0);
  		}
  			postion=npostion;
  			Log.i("", "tag sssdddid+2=do2");
  		}
  		
  		if(!mIsPaused){
  			rewindBackgroundMusic();
  		}
        
    }
	  private void initBackgroundMusic(int npostion,boolean isLoop) {

	      // Indexes 0, 1 and 2 each select one bundled raw track; MediaPlayer.create returns a
	      // player that is already prepared.
	      switch (npostion) {
	      case 0:
	    	  mBackgroundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.main_remastered);
	    	  break;

	      case 1:
	    	  mBackgroundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bensound_dance);
	    	  break;
	      case 2:
	    	  mBackgroundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bensound_moose);
	    	  break;
		}

    	  mBackgroundMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          mBackgroundMediaPlayer.setLooping(isLoop);
    }
	  
	  //完全停止的音频
     public  void stopBackgroundMusic() {
         if (mBackgroundMediaPlayer != null) {
             mBackgroundMediaPlayer.stop();
             mIsPaused = false;
         }
     }
     //暂停
     public void pauseBackgroundMusic() {
         if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
             mBackgroundMediaPlayer.pause();
             mIsPaused = true;
         }
     }
     //恢复播放
     public  void resumeBackgroundMusic() {
         if (mBackgroundMediaPlayer != null && mIsPaused) {
             mBackgroundMediaPlayer.start();
             mIsPaused = false;
         }
     }
     //重新开始播放音频
     public  void rewindBackgroundMusic() {
   	  Log.i("", "tag sssdddid+2=do2d");
   	 if (mBackgroundMediaPlayer != null) {
         // A stopped MediaPlayer must be prepared again before seekTo and start; if that fails the
         // service records itself as paused.
         mBackgroundMediaPlayer.stop();
         try {
             mBackgroundMediaPlayer.prepare();
             mBackgroundMediaPlayer.seekTo(0);
             mBackgroundMediaPlayer.start();
             mIsPaused = false;            
         } catch (Exception e) {
             mIsPaused = true;
             Log.e("", "rewindBackgroundMusic failed", e);
         }
     }
     }
     
     //音量控制
    public  void setBackgroundVolume(float volume) {
         if (mBackgroundMediaPlayer != null) {
             mBackgroundMediaPlayer.setVolume(volume, volume);
         }
     }
    @Override
    public void onDestroy() {
    	// release frees the native player, and nulling the field turns the volume and playback
    	// helpers into no-ops afterwards.
    	if(mBackgroundMediaPlayer!=null)
    	{
    		mBackgroundMediaPlayer.stop();
        	mBackgroundMediaPlayer.release();//释放
        	mBackgroundMediaPlayer=null;
    	}
    	
    	super.onDestroy();
    }


}
