package com.lantavel.template.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread like android.os.CountDownTimer, calling onTick every interval
 * and onFinish at the end. pause() stops the count and keeps the time left; resume() goes on from
 * it. A cancelled timer neither pauses nor resumes until it is started again.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTimeInFuture;
    private long mMillisLeft;
    private boolean mRunning;
    private boolean mPaused;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                onFinish();
            } else {
                onTick(millisLeft);
                mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        cancel();
        mMillisLeft = mMillisInFuture;
        mPaused = true;
        resume();
        return this;
    }

    public synchronized final void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            mRunning = false;
            mPaused = true;
        }
    }

    public synchronized final void resume() {
        if (mPaused) {
            mPaused = false;
            mRunning = true;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
            mHandler.post(mTick);
        }
    }

    public synchronized final void cancel() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        mPaused = false;
    }
}
