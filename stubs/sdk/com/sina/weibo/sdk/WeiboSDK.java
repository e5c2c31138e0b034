// Stand-in for Weibo SDK v3 and the Weibo client: a share is posted on the install's Weibo user's timeline (kept on this device) if Weibo would take it; the answer (0 posted, 2 failed) comes back to the activity's onNewIntent.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboSDK {
    private static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    private static final String KEY_TRANSACTION = "_weibo_transaction";

    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboAPI() {
            @Override
            public boolean registerApp() {
                // Returns true at once and never uses the app key, whereas the real SDK registers
                // that key with the installed Weibo app.
                return true;
            }

            @Override
            public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(KEY_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
                handler.onResponse(resp);
                return true;
            }

            @Override
            public boolean sendRequest(final Activity activity, BaseRequest request) {
                final Intent answer = new Intent(activity, activity.getClass())
                        .putExtra(KEY_ERR_CODE, post(activity, request) ? 0 : 2)
                        .putExtra(KEY_TRANSACTION, request.transaction);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            new Instrumentation().callActivityOnNewIntent(activity, answer);
                        }
                    }
                });
                // Returns true even when post() refused the share, which shows only as errCode 2
                // in the later answer; no Weibo client is started, as it would be with the real
                // SDK.
                return true;
            }
        };
    }

    /** Posts text (at most 1024 characters) with an image (at most 2 MB); Weibo refuses a repeat of the last post. */
    private static boolean post(Context context, BaseRequest request) {
        WeiboMultiMessage m = request instanceof SendMultiMessageToWeiboRequest
                ? ((SendMultiMessageToWeiboRequest) request).multiMessage : null;
        if (m == null || m.textObject == null || m.textObject.text == null || m.textObject.text.length() > 1024) {
            return false;
        }
        byte[] image = m.imageObject == null ? null : m.imageObject.imageData;
        if (image != null && (image.length == 0 || image.length > 2 * 1024 * 1024)) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("weibo_sso", Context.MODE_PRIVATE);
        try {
            JSONArray posts = new JSONArray(prefs.getString("posts", "[]"));
            JSONObject post = new JSONObject().put("text", m.textObject.text);
            if (image != null) {
                post.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
            }
            if (posts.length() > 0 && posts.getJSONObject(posts.length() - 1).toString().equals(post.toString())) {
                return false;
            }
            prefs.edit().putString("posts", posts.put(post).toString()).commit();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
