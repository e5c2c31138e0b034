// Stand-in for Tencent XG push: registration makes a local device token; no server is contacted.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class XGPushManager {
    private static final Map<Integer, XGBasicPushNotificationBuilder> builders = new HashMap<>();

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String token = XGPushConfig.getToken(app);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            XGPushConfig.prefs(app).edit().putString("token", token).commit();
        }
        if (XGPushConfig.debug) {
            Log.d("XGPush", "token=" + token);
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result, 0);
                }
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0));
            }
        });
    }

    public static void setPushNotificationBuilder(Context context, int id, XGBasicPushNotificationBuilder builder) {
        // The builder is only kept in the map and never read, since this stub shows no
        // notifications, whereas XG styles its notifications with it.
        builders.put(id, builder);
    }

    // No SDK notification is ever shown here, so no activity is opened from one.
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
