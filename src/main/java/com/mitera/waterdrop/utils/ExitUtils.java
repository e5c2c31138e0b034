package com.mitera.waterdrop.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.mitera.waterdrop.App;

/**
 * Description: exit the App <br>
 */

public class ExitUtils {
    /**
     * Lazily created singleton without synchronization, so it is meant to be used from the main
     * thread.
     */
    private static ExitUtils exitUtils = null;
    private boolean isExit;// 是否退出
    private MyCount mc;
    private boolean hasTask;// 是否已经在一个计时任务中

    private ExitUtils() {
    }

    /**
     * get the exit's utils
     * 
     * @return ExitUtils
     */
    public static ExitUtils getInstance() {
        if (exitUtils == null) {
            exitUtils = new ExitUtils();
        }
        return exitUtils;
    }

    /**
     * judge if the App should exit, if not show a message,
     * otherwise finish the activity and mark the App as exited
     * 
     * @param activity context
     * @return if exit
     */
    public boolean isExit(Activity activity) {
        // The first press shows a toast and arms a 2 s window; a second press inside that window
        // finishes the activity and returns true.
        boolean hasExit = true;
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // hasTask prevents starting a second timer while one is already counting.
            if (!hasTask) {
                hasTask = true;
                mc = new MyCount(2000L, 1000L);
                mc.start();
            }
            hasExit = false;
        } else {
            // Result code 500 and the APP_EXIT flag tell other screens that the user chose to
            // exit.
            activity.setResult(500);
            activity.finish();
            App.getSharePref().edit().putBoolean("APP_EXIT", true).commit();
        }
        return hasExit;
    }

    /**
     * 定时器用于判定2s之内是否再次点击退出按钮
     */
    class MyCount extends CountDownTimer {
        public MyCount(long inFuture, long interval) {
            super(inFuture, interval);
        }

        @Override
        public void onFinish() {
            // When the window expires, the next press is treated as a first press again.
            isExit = false; // 取消退出
            hasTask = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
