package com.mitera.waterdrop.utils;

import android.os.CountDownTimer;

/**
 * Description: maintain the timer
 * 
 */

public class MyCountTimer extends CountDownTimer {
    /**
     * Countdown timer that calls the supplied callback's refreshData on every tick and counts the
     * ticks in number. onFinish does nothing, so refreshing stops quietly when the countdown ends.
     */
    private RefreshCallback myCallback;

    public interface RefreshCallback {
        void refreshData();

        void onFailure();
    }

    private int number = 0;

    public MyCountTimer(long millisInFuture, long countDownInterval, RefreshCallback callback) {
        super(millisInFuture, countDownInterval);
        this.myCallback = callback;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null callback still lets the timer run and count ticks.
        if (myCallback != null) {
            myCallback.refreshData();
        }
        number++;
    }
}
