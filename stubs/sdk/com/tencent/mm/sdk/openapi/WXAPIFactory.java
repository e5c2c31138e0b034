// Stand-in for the WeChat SDK: WeChat answers as a user who agreed (one made-up WeChat user per install, named in each fresh code); a share is checked as WeChat checks it and kept in that user's chat or Moments; each answer goes to <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class WXAPIFactory {
    private static final int COMMAND_SENDAUTH = 1;
    private static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    private static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String KEY_CODE = "_wxapi_sendauth_resp_token";
    private static final String KEY_STATE = "_wxapi_sendauth_resp_state";

    /**
     * appId and checkSignature are ignored here; the SDK uses checkSignature to decide whether to
     * verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true with nothing registered, unlike the SDK, which registers the appId
                // with the installed WeChat app.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SharedPreferences prefs = context.getSharedPreferences("wechat_sso", Context.MODE_PRIVATE);
                String pkg = context.getPackageName();
                // The answer goes straight to the app's own WXEntryActivity; with the SDK the
                // request goes to WeChat, which then starts that activity with its answer.
                Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(KEY_TYPE, req.getType())
                        .putExtra(KEY_ERR_CODE, 0)
                        .putExtra(KEY_TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    String openId = prefs.getString("openid", null);
                    if (openId == null) {
                        openId = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString("openid", openId).commit();
                    }
                    // A made-up code, unlike the SDK, where the code is issued by WeChat.
                    intent.putExtra(KEY_CODE, openId + "." + UUID.randomUUID().toString().replace("-", ""))
                            .putExtra(KEY_STATE, ((SendAuth.Req) req).state);
                } else if (!(req instanceof SendMessageToWX.Req) || !keep(prefs, (SendMessageToWX.Req) req)) {
                    return false;
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(KEY_TYPE, 0);
                BaseResp resp;
                if (type == COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(KEY_CODE);
                    auth.state = intent.getStringExtra(KEY_STATE);
                    resp = auth;
                } else if (type == COMMAND_SENDMESSAGE_TO_WX) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Checks a share within WeChat's limits, then adds it to the chat ("session") or the Moments ("timeline"). */
    private static boolean keep(SharedPreferences prefs, SendMessageToWX.Req req) {
        WXMediaMessage m = req.message;
        if (m == null || m.mediaObject == null || (m.thumbData != null && m.thumbData.length > 32 * 1024)
                || (m.title != null && m.title.length() > 512) || (m.description != null && m.description.length() > 1024)) {
            return false;
        }
        String scene = req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session";
        try {
            JSONObject shared = new JSONObject().put("title", m.title).put("description", m.description);
            if (m.thumbData != null) {
                shared.put("thumb", Base64.encodeToString(m.thumbData, Base64.NO_WRAP));
            }
            if (m.mediaObject instanceof WXWebpageObject) {
                String url = ((WXWebpageObject) m.mediaObject).webpageUrl;
                if (url == null || url.isEmpty() || url.length() > 10240) {
                    return false;
                }
                shared.put("webpageUrl", url);
            } else {
                byte[] image = ((WXImageObject) m.mediaObject).imageData;
                if (image == null || image.length == 0 || image.length > 10 * 1024 * 1024) {
                    return false;
                }
                shared.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
            }
            prefs.edit().putString(scene, new JSONArray(prefs.getString(scene, "[]")).put(shared).toString()).commit();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
