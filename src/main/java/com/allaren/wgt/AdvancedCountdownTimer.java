/*
 * Countdown driven by one self-reposting main-looper message: each message calls onTick with the
 * remaining time, subtracts one interval and reposts itself, until the remaining time is used up
 * and onFinish runs. mPaused is the shared gate: start, cancel and the handler read or set it
 * under the object lock, so a message already queued does nothing after a pause.
 */
package com.allaren.wgt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 可暂停的倒计时：与 CountDownTimer 相同的 onTick/onFinish，另加 pause()/resume()。
 */
public abstract class AdvancedCountdownTimer {

	private static final int MSG_RUN = 1;

	private final long mCountdownInterval;
	private long mRemainTime;
	/**
	 * Starts true so that no tick happens before start().
	 */
	private boolean mPaused = true;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (AdvancedCountdownTimer.this) {
				if (mPaused) {
					return;
				}
				// Example: 3000 ms with a 1000 ms interval ticks at 3000, 2000 and 1000, then the
				// fourth message sees 0 and calls onFinish.
				if (mRemainTime <= 0) {
					mPaused = true;
					onFinish();
					return;
				}
				onTick(mRemainTime);
				mRemainTime -= mCountdownInterval;
				sendMessageDelayed(obtainMessage(MSG_RUN), mCountdownInterval);
			}
		}
	};

	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
		mRemainTime = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public final synchronized AdvancedCountdownTimer start() {
		mPaused = false;
		// Removing pending messages first keeps a single chain running; without it, calling start
		// twice would run two chains and count down twice as fast.
		mHandler.removeMessages(MSG_RUN);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN));
		return this;
	}

	public final synchronized void cancel() {
		mPaused = true;
		mHandler.removeMessages(MSG_RUN);
	}

	//暂停，剩余时间保留
	public final synchronized void pause() {
		// Same as cancel, since cancel leaves mRemainTime untouched.
		cancel();
	}

	//从暂停处继续
	public final synchronized void resume() {
		// After onFinish mRemainTime is 0 or less, so resume does nothing once the timer has
		// finished.
		if (mPaused && mRemainTime > 0) {
			start();
		}
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
