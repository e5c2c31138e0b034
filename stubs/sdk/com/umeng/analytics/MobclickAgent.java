// Stand-in for Umeng analytics: events and page times are only logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Ignored here; in Umeng it switches automatic per-activity duration tracking on or off.
     */
    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String id) {
        Log.d(TAG, "event " + id);
    }

    public static void onEvent(Context context, String id, Map<String, String> attributes) {
        Log.d(TAG, "event " + id + " " + attributes);
    }
}
