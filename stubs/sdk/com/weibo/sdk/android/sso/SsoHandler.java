// Stand-in for Weibo SDK v2: sign-in answers as a user who agreed (fresh token, one made-up uid per install).
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

public class SsoHandler {
    private final Activity activity;

    /**
     * The Weibo registration is ignored here; the SDK reads the app key and redirect URL from it.
     */
    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        authorize(listener, null);
    }

    /**
     * packageName is ignored.
     */
    public void authorize(final WeiboAuthListener listener, String packageName) {
        SharedPreferences prefs = activity.getSharedPreferences("weibo_sso", Activity.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 9000000000L);
            prefs.edit().putString("uid", uid).commit();
        }
        final Bundle values = new Bundle();
        values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        values.putString("uid", uid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    // The answer is given by authorize itself, so no activity result is awaited.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
