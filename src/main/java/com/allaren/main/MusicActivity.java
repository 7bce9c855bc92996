/*
 * Plays two independent audio streams from raw resources: a background track picked from three
 * songs, and a sequence of 30 voice clips from a male or a female set. onClick is the single entry
 * point for every button, and all playback runs through the two MediaPlayer fields mp and video,
 * which are created, replaced and released there and in the helper methods. Track position, which
 * voice set was last used and the on/off flags are written to sPreferences as they change. onPause
 * pauses both players and onDestroy releases them.
 */
package com.allaren.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaren.function.comFunction;
import com.allaren.pref.sPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends Activity implements OnClickListener {
    private TextView tv_musicName;
    private TextView tv_soundName;
    private MediaPlayer mp;
    private ImageView img_back, img_pre, img_next;
    private ImageView img_voice;
    private ImageView iv_pre;
    private ImageView iv_next;
    private ImageView iv_play;
    /**
     * Background-track state as 0 or 1; only the iv_play branch changes it, while iv_pre and
     * iv_next read it to decide whether a freshly created track should stay paused.
     */
    private int isplaying = 0;
    /**
     * Index into both list and songsnames, so it must stay within 0..2; it is restored from
     * "song_pt" in onCreate and saved after every change.
     */
    private int postion = 0;
    /**
     * When 0, songplay and songwoplay still create the next clip but do not start it, so automatic
     * advancing does not produce sound while the voice is off.
     */
    private int isVoicePlaying = 0;
    private List<Integer> list = new ArrayList<Integer>();
    private List<Integer> listVideo = new ArrayList<Integer>();
    private List<Integer> listWoVideo = new ArrayList<Integer>();
    // same order as the tracks in list
    private static final String[] songsnames = {"bensound dance",
            "bensound moose", "main remastered"};
    /**
     * One shared index for whichever voice set is active; both sets hold 30 clips, so switching
     * sets keeps the same position.
     */
    private int songIndex = 0;
    private sPreferences isPreferences;
    /**
     * Voice-clip player; songplay and songwoplay release the old instance before creating a new
     * one, so at most one clip player exists at a time.
     */
    private MediaPlayer video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        isPreferences = new sPreferences(this);
        comFunction.notification(this, R.color.zhu_zi);
        postion = isPreferences.getSp().getInt("song_pt", 0);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        img_voice.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_next = (ImageView) findViewById(R.id.img_next);
        img_next.setOnClickListener(this);
        tv_soundName = (TextView) findViewById(R.id.tv_soundName);
        tv_soundName.setText(getString(R.string.tv_men));
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_pre.setOnClickListener(this);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_next.setOnClickListener(this);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        tv_musicName = (TextView) findViewById(R.id.tv_musicName);
        tv_musicName.setText(songsnames[postion]);
        img_pre = (ImageView) findViewById(R.id.img_pre);
        img_pre.setOnClickListener(this);
        list.add(R.raw.bensound_dance);
        list.add(R.raw.bensound_moose);
        list.add(R.raw.main_remastered);
        // Both buttons start with the stopped image to match the 0 flags; the first press of
        // either creates its player, because mp and video are still null.
        img_voice.setImageResource(R.drawable.play_stop);
        iv_play.setImageResource(R.drawable.play_stop);

        // male voice clips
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

        // female voice clips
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
    }

    /**
     * Used only when no clip player exists yet, so the first voice press always starts from the
     * male set at the current songIndex.
     */
    private void playVideo() {
        try {
            songplay();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // 音频播放
    private void playMusic() {
        try {
            // MediaPlayer.create returns an already prepared player, which is why start follows
            // immediately without prepare.
            mp = MediaPlayer.create(MusicActivity.this, list.get(postion));
            mp.start();
            // Restarting the same player on completion makes the current background track loop
            // instead of moving to the next one.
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
                        // Releasing and nulling the field means a later play press takes the mp ==
                        // null branch and builds a fresh player through playMusic.
                        mp.release();
                        MusicActivity.this.mp = null;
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

    // man
    private void nextsong() {
        // Wraps at the end, for example songIndex 29 with 30 clips becomes 0; otherwise it moves
        // forward by one.
        if (songIndex < listVideo.size() - 1) {
            songIndex = songIndex + 1;
            songplay();
        } else {
            songIndex = 0;
            songplay();
        }
    }

    private void songplay() {
        // Writing 0 here records that the male set was the last one built; img_pre and img_next
        // read this key to pick the other set.
        isPreferences.updateSp("isVideo", 0);
        tv_soundName.setText(getString(R.string.tv_men));
        try {
            if (video != null) {
                video.release();
            }
            video = MediaPlayer.create(MusicActivity.this,
                    listVideo.get(songIndex));
            if (isVoicePlaying != 0) {
                video.start();
            }

            // Completion chains to nextsong, so male clips play one after another, wrapping to the
            // first, for as long as nothing interrupts them.
            video.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    try {
                        nextsong();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void nextwosong() {
        // Same wrap-around as nextsong but for the female set, moving the shared songIndex.
        if (songIndex < listWoVideo.size() - 1) {
            songIndex = songIndex + 1;
            songwoplay();
        } else {
            songIndex = 0;
            songwoplay();
        }
    }

    private void songwoplay() {
        tv_soundName.setText(getString(R.string.tv_women));
        // Writing 1 records that the female set was the last one built, so the next img_pre or
        // img_next press switches back to the male set.
        isPreferences.updateSp("isVideo", 1);
        try {
            if (video != null) {
                video.release();
            }
            video = MediaPlayer.create(MusicActivity.this,
                    listWoVideo.get(songIndex));
            if (isVoicePlaying != 0) {
                video.start();
            }

            video.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    try {
                        nextwosong();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_pre:
                // "isVideo" defaults to 1 when it was never written, so the first press builds a
                // male clip. Because songplay stores 0 and songwoplay stores 1, each press
                // alternates sets at the same songIndex and restarts that clip. img_next below
                // behaves identically.
                if (isPreferences.getSp().getInt("isVideo", 1) == 1) {
                    songplay();
                } else {
                    songwoplay();
                }
                break;
            case R.id.img_voice:
                // The field must be set before playVideo(), because songplay() reads
                // isVoicePlaying to decide whether to start the clip.
                if (isVoicePlaying == 0) {
                    isVoicePlaying = 1;
                    isPreferences.updateSp("isVoicePlaying", 1);
                    img_voice.setImageResource(R.drawable.play_gray);
                    // An existing clip is resumed rather than rebuilt, so it continues from where
                    // it was paused.
                    if (video != null) {
                        video.start();
                    } else {
                        playVideo();
                    }
                } else {
                    isVoicePlaying = 0;
                    isPreferences.updateSp("isVoicePlaying", 0);
                    img_voice.setImageResource(R.drawable.play_stop);
                    // The clip is only paused, not released, so the next press resumes it at the
                    // same point.
                    if (video != null) {
                        video.pause();
                    }
                }
                break;
            case R.id.img_next:
                if (isPreferences.getSp().getInt("isVideo", 1) == 1) {
                    songplay();
                } else {
                    songwoplay();
                }
                break;
            case R.id.iv_pre:
                // Backward wrap across the three tracks, for example 0 becomes 2 and 2 becomes 1.
                if (postion == 0) {
                    postion = list.size() - 1;
                } else {
                    postion--;
                }
                isPreferences.updateSp("song_pt", postion);
                // The old track is stopped and released before playMusic overwrites mp, so the
                // replaced player is not left holding its resources.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
                tv_musicName.setText(songsnames[postion]);
                playMusic();
                // playMusic always starts the new track, so when the stopped state is shown it is
                // paused at once; changing tracks while stopped therefore only loads the track.
                if (isplaying == 0) {
                    mp.pause();
                }
                break;
            case R.id.iv_play:
                if (isplaying == 0) {
                    isplaying = 1;
                    isPreferences.updateSp("isplaying", 1);
                    iv_play.setImageResource(R.drawable.play_gray);
                    // A paused player is resumed in place; a null mp (never created or cleared by
                    // the error listener) is rebuilt for the current postion.
                    if (mp != null) {
                        mp.start();
                    } else {
                        playMusic();
                    }

                } else {
                    isplaying = 0;
                    isPreferences.updateSp("isplaying", 0);
                    iv_play.setImageResource(R.drawable.play_stop);
                    if (mp != null) {
                        mp.pause();
                    }
                }
                break;
            case R.id.iv_next:
                // Forward wrap, for example 2 becomes 0 and 0 becomes 1.
                if (postion == list.size() - 1) {
                    postion = 0;
                } else {
                    postion++;
                }
                isPreferences.updateSp("song_pt", postion);
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
                tv_musicName.setText(songsnames[postion]);
                playMusic();
                if (isplaying == 0) {
                    mp.pause();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both players are stopped and released before the superclass call, so neither outlives
        // the activity.
        if (video != null) {
            video.stop();
            video.release();
        }
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        super.onDestroy();
    }

    // 暂停背景音乐播放
    public void pauseBackgroundMusic() {
        // Checking isPlaying first means pause is only called on a player that is actually
        // running.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }

    // 暂停背景视频播放
    public void pauseBackgroundVideo() {
        if (video != null && video.isPlaying()) {
            video.pause();
        }
    }

    // 恢复音乐播放
    public void resumeBackgroundMusic() {
        if (mp != null) {
            mp.start();
        }
    }

    // 恢复视频播放
    public void resumeBackgroundVideo() {
        if (video != null) {
            video.start();
        }
    }

    // 重播音乐
    public void rewindBackgroundMusic() {
        if (mp != null) {
            // After stop, a MediaPlayer must be prepared again before start; any exception from
            // prepare or start is caught and dropped, which leaves the track stopped.
            mp.stop();
            try {
                mp.prepare();
                mp.start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both streams are paused when the activity leaves the foreground. onResume does not
        // restart them, and the flags and button images are left as they were.
        pauseBackgroundMusic();
        pauseBackgroundVideo();
        super.onPause();
    }

}
