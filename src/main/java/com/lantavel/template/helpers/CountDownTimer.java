/*
 * Counts down by posting one Runnable to a main-looper Handler that reschedules itself until a
 * stored deadline passes. start turns the remaining time into a deadline on the elapsedRealtime
 * clock, pause turns it back into remaining time, and tick compares the clock with the deadline.
 * The methods are synchronized because pause and resume may come from any thread while ticks run
 * on the main one.
 */
package com.lantavel.template.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed. Only the time it runs counts
 * towards millisInFuture.
 */
public abstract class CountDownTimer {

    private final long mCountdownInterval;
    private long mMillisLeft;
    private long mStopTimeInFuture;
    private boolean mRunning = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisLeft = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        mHandler.post(mTick);
        return this;
    }

    /**
     * Keeps the remaining time; does nothing when the timer is not running.
     */
    public synchronized final void pause() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacks(mTick);
            // Clamped at 0 when the deadline passed before a tick noticed it; resume then does
            // nothing.
            mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
    }

    /**
     * Goes on with the time kept by pause; does nothing when running or finished.
     */
    public synchronized final void resume() {
        if (!mRunning && mMillisLeft > 0) {
            start();
        }
    }

    private synchronized void tick() {
        if (!mRunning) {
            return;
        }
        long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
        if (millisLeft <= 0) {
            mRunning = false;
            mMillisLeft = 0;
            onFinish();
        } else {
            onTick(millisLeft);
            // Waits the interval or the time left, whichever is shorter: with 300 ms left and a
            // 1000 ms interval, the next tick lands on the deadline and calls onFinish.
            mHandler.postDelayed(mTick, Math.min(millisLeft, mCountdownInterval));
        }
    }
}
