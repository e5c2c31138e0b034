// Stand-in for Weibo SDK v3: a share succeeds without being sent; the success comes back to the activity's onNewIntent.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;

public class WeiboSDK {
    private static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    private static final String KEY_TRANSACTION = "_weibo_transaction";

    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboAPI() {
            @Override
            public boolean registerApp() {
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
                        .putExtra(KEY_ERR_CODE, 0)
                        .putExtra(KEY_TRANSACTION, request.transaction);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            new Instrumentation().callActivityOnNewIntent(activity, answer);
                        }
                    }
                });
                return true;
            }
        };
    }
}
