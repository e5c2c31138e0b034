/*
 * Static helpers that send the app's server requests and report analytics and feedback. Each
 * network method builds a form-parameter map, wraps it in a DefaultReqest with an endpoint from
 * Configs and a response class, and adds it to the shared Volley queue from MyVolley. The
 * callbacks then dismiss the progress dialog, show tips, notify the calling activity through
 * sendReceiver, or record Umeng events. checkUpdate calls updateIndustryData when the stored
 * config version is below the server's, and the two share the IndustryVersion preference key.
 * sendRequestFaild hands a text to the main-thread handler, which posts it Base64-encoded as a
 * feedback reply.
 */
package com.mitera.waterdrop.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.my.bean.IndustryListBean;
import com.mitera.waterdrop.module.utilsBean.UpgradeItem;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProtocolManager {
    /**
     * Posts a vote for one option of a post. ProgressDialog is dismissed on every outcome
     * (success, server refusal, null result or network error), and every failure is counted as a
     * WD_LOST_VOTE event.
     */
    public static void voteAction(final long postId, final long optionId, final BaseActivity activity) {
        Map<String, String> params = new HashMap<>();
        // The concatenation already yields a string, so the outer valueOf changes nothing; for
        // example 42 becomes "42".
        params.put("postId", String.valueOf(postId + ""));
        params.put("optionId", String.valueOf(optionId + ""));
        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST,
                Configs.WD_REQ_POST_VOTE, params,
                BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {

                ProgressDialog.dismissDialog();
                // Across this class a response code of 1 marks success; anything else, or a null
                // body, goes to the failure branch.
                if (result != null && result.getCode() == 1) {

                    // Type 2 tells the activity this is a vote, and the chosen option id travels
                    // as text; the favour calls below pass type 1 instead.
                    activity.sendReceiver(postId, String.valueOf(optionId),
                            2, "");

                    Tips.tipShort(result.getMessage());
                } else {

                    // A null result shows no tip, so the only trace of it is the analytics event
                    // below.
                    if (result != null) {
                        Tips.tipShort(result.getMessage());
                    }
                    MobclickAgent.onEvent(App.getContext(), "WD_LOST_VOTE");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Transport or parse failures are counted under the same event as server refusals.
                MobclickAgent.onEvent(App.getContext(), "WD_LOST_VOTE");
                ProgressDialog.dismissDialog();
            }
        });
        detailRequestQueue.add(detailRequest);
    }

    public static void getCompanies() {
        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<IndustryListBean> detailRequest = new DefaultReqest<>(Request.Method.GET,
                Configs.WD_REQ_CONFIG_GET, null,
                IndustryListBean.class, new Response.Listener<IndustryListBean>() {
            @Override
            public void onResponse(IndustryListBean result) {

                if (result != null && result.getCode() == 1) {


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        detailRequestQueue.add(detailRequest);
    }

    /**
     * 取消点赞
     */
    public static void cancelfavorAction(final long postId, final BaseActivity activity) {
        // Only the post id is sent to the unfavour endpoint; the dialog handling and failure event
        // mirror favorAction.
        Map<String, String> params = new HashMap<>();
        params.put("postId", String.valueOf(postId + ""));
        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST,
                Configs.WD_REQ_POST_UNFAVOUR, params,
                BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {

                ProgressDialog.dismissDialog();
                if (result != null && result.getCode() == 1) {

                    // "-1" with type 1 tells the activity the favour was removed, while
                    // favorAction sends "1" for the same type.
                    activity.sendReceiver(postId, "-1",
                            1, "");

                    Tips.tipShort(result.getMessage());
                } else {

                    if (result != null) {
                        Tips.tipShort(result.getMessage());
                    }
                    MobclickAgent.onEvent(App.getContext(), "WD_LOST_FAVORATE");

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MobclickAgent.onEvent(App.getContext(), "WD_LOST_FAVORATE");
                ProgressDialog.dismissDialog();
            }
        });
        detailRequestQueue.add(detailRequest);
    }

    /**
     * 点赞
     */
    public static void favorAction(final long postId, final BaseActivity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("postId", String.valueOf(postId + ""));
        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST,
                Configs.WD_REQ_POST_FAVOUR, params,
                BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {

                ProgressDialog.dismissDialog();
                if (result != null && result.getCode() == 1) {

                    // "1" with type 1 marks the post as favoured; only a code of 1 triggers this
                    // update, so the activity's state changes only after the server accepts.
                    activity.sendReceiver(postId, "1",
                            1, "");

                    Tips.tipShort(result.getMessage());
                } else {

                    if (result != null) {
                        Tips.tipShort(result.getMessage());
                    }
                    MobclickAgent.onEvent(App.getContext(), "WD_LOST_FAVORATE");

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissDialog();
                MobclickAgent.onEvent(App.getContext(), "WD_LOST_FAVORATE");
            }
        });
        detailRequestQueue.add(detailRequest);
    }


    /**
     * Sends the Xinge push token to the server, and sends nothing when the token is null or empty.
     * Failures show a long tip and there is no retry.
     */
    public static void updateTokenToXinge() {

        String loginStr = XGPushConfig.getToken(App.getContext());
        Logger.e("token=" + loginStr);

        if (!TextUtils.isEmpty(loginStr)) {

            Map<String, String> params = new HashMap<>();
            params.put("token", loginStr);

            RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
            DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST,
                    Configs.WD_REQ_XINGE_TOKEN, params,
                    BaseResponse.class, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse result) {


                    if (result != null) {

                        if (result.getCode() != 1) {
                            // The code and message are joined with no separator, so code 3 with
                            // message "x" shows "3x".
                            Tips.tipLong(result.getCode() + result.getMessage());
                        }
                    } else {
                        // A null body shows the same text as the error listener below.
                        Tips.tipLong("网络不给力，信息提交失败");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Tips.tipLong("网络不给力，信息提交失败");
                }
            });
            detailRequestQueue.add(detailRequest);
        }
    }


    /**
     * The argument is sent as notifyId; String.valueOf turns a null argument into the text "null".
     */
    public static void postRead(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("notifyId", String.valueOf(action));

        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST,
                Configs.WD_REQ_NOTIFY_READ, params,
                BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {


                // A successful read mark is silent; only refusals and failures show a tip.
                if (result != null && result.getCode() == 1) {


                } else if(result!=null){

                    Tips.tipLong(result.getCode()+result.getMessage());
                }else {
                    Tips.tipLong("网络不给力，信息提交失败");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Tips.tipLong("网络不给力，信息提交失败");
            }
        });
        detailRequestQueue.add(detailRequest);
    }

    /**
     * Looper.prepare throws if the current thread already has a Looper, so this must run on a
     * thread without one, such as a freshly started worker. Looper.loop then blocks this thread,
     * processing its messages, until the looper is quit, so the call does not return before that.
     */
    public static void sendExceptionToUmeng(Exception ex) {

        if (ex != null) {
            Looper.prepare();
            FeedbackAgent agent = new FeedbackAgent(App.getContext());

            StringBuffer buffer = new StringBuffer(String.valueOf(ex.getMessage()));

            StackTraceElement[] stackTraces = ex.getStackTrace();

            // Each stack frame becomes a separate user reply in the default conversation, one per
            // element, in the exception's frame order.
            for (StackTraceElement stackTrace : stackTraces) {

                agent.getDefaultConversation().addUserReply(stackTrace.toString());
            }

            // sync(null) uploads the conversation with no listener for the outcome.
            agent.getDefaultConversation().sync(null);

            Looper.loop();

        }
    }


    /**
     * Records an Umeng event, with attributes when the map is non-null and without them when it is
     * null. When Configs.UMengDebug is set, a long tip shows the key and, if present, the map.
     */
    public static void sendUmengEvent(String id, Map<String, String> value) {

        if (value != null) {
            if (Configs.UMengDebug) {
                Tips.tipLong("Key=" + id + " # Value=" + value.toString());
            }
            MobclickAgent.onEvent(App.getContext(), id, value);
        } else {

            if (Configs.UMengDebug) {
                Tips.tipLong("Key=" + id);
            }

            MobclickAgent.onEvent(App.getContext(), id);
        }

    }


    public static void sendShareEvent(final String action, final String postId, final String shareItemType) {
        Map<String, String> params = new HashMap<>();
        // The post id is sent under "key" and the share type under "type".
        params.put("key", postId);
        params.put("type", shareItemType);
        // "value" is only added when action is non-empty, so the server sees two or three fields.
        if (!TextUtils.isEmpty(action)) {
            params.put("value", String.valueOf(action + ""));
        }

        // Both callbacks are empty: this report is fire-and-forget.
        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Request.Method.POST,
                Configs.WD_REQ_STATISTICS_SHARE, params,
                BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        detailRequestQueue.add(detailRequest);

    }

    /**
     * Preference key for the stored industry config version; updateIndustryData writes it and
     * checkUpdate reads it.
     */
    public static String IndustryVersion = "IndustryVersion";

    /**
     * Fetches the config as a generic LinkedHashMap and keeps it only when it has an "industry"
     * entry. The whole map is re-serialised with GsonMapper and saved under "json_industry"
     * through AppConfig.
     */
    public static void updateIndustryData() {

        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();
        DefaultReqest<LinkedHashMap> detailRequest = new DefaultReqest<>(Request.Method.GET,
                Configs.WD_REQ_CONFIG_GET, null,
                LinkedHashMap.class, new Response.Listener<LinkedHashMap>() {
            @Override
            public void onResponse(LinkedHashMap result) {

                if (result != null && result.get("industry") != null) {

                    String str_data = GsonMapper.getInstance().toJson(result);
                    if (!TextUtils.isEmpty(str_data)) {

                        boolean saveUserInfo = AppConfig.saveData(App.getContext(), str_data, "json_industry");
                        //存储完毕之后
                        if (saveUserInfo) {

                            // config_version must be present and its text must parse as a float;
                            // for example a value whose text is "2.0" gives 2.0f.
                            float version = Float.valueOf(result.get("config_version").toString());

                            App.getSharePref().edit().putFloat(IndustryVersion, version).commit();
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        detailRequestQueue.add(detailRequest);
    }

    /**
     * Requests upgrade info with a fixed WD_KEY_UPGRADE_STATUS of "3". Only a result whose
     * isVaild() is true is acted on.
     */
    public static void checkUpdate() {

        RequestQueue detailRequestQueue = MyVolley.getRequestQueue();

        Map<String, String> params = new HashMap<>();
        params.put("WD_KEY_UPGRADE_STATUS", "3");
        DefaultReqest<UpgradeItem> detailRequest = new DefaultReqest<>(Request.Method.GET,
                Configs.WD_REQ_UPGRADE_GET, params,
                UpgradeItem.class, new Response.Listener<UpgradeItem>() {
            @Override
            public void onResponse(UpgradeItem result) {

                if (result != null && result.isVaild()) {

                    // The stored upgrade URL is cleared on every valid response, before the checks
                    // below.
                    App.getSharePref().edit().putString("WD_KEY_APP_UPGRADE_URL", "").commit();
                    // An unset version reads as 1, so on first run a server config of 1.5 triggers
                    // a refresh while a config of 1 does not.
                    if (App.getSharePref().getFloat(IndustryVersion, 1) < result.getConfig()) {

                        //更新行业数据
                        updateIndustryData();
                    }

                    // Codes 1 and 2 store the code combined with the upgrade URL under
                    // WD_KEY_APP_UPGRADE; any other code leaves that key unchanged.
                    if (result.getAppUpgrade() == 1) {
                        App.getSharePref().edit().putString("WD_KEY_APP_UPGRADE",
                                String.valueOf(result.getAppUpgrade() + result.getUpgradeUrl())).commit();

                    } else if (result.getAppUpgrade() == 2) {

                        App.getSharePref().edit().putString("WD_KEY_APP_UPGRADE",
                                String.valueOf(result.getAppUpgrade() + result.getUpgradeUrl())).commit();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures are only logged, so the stored upgrade keys keep their previous values.
                Logger.i("load failed");
            }
        });
        detailRequestQueue.add(detailRequest);
    }

    /**
     * Can be called from any thread: the text "apiMethod=>message" travels as a what=1 Message to
     * the main-looper handler, so the feedback work runs on the main thread.
     */
    public static void sendRequestFaild(String apiMethod, String message) {

        Message m = Message.obtain();
        m.what = 1;
        m.obj = apiMethod + "=>" + message;
        handler.sendMessage(m);
    }

    /**
     * Bound to the main looper when the class is initialised; only what=1 is handled, and other
     * codes are ignored.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String request_msg = (String) msg.obj;
                    if (request_msg != null) {

                        FeedbackAgent agent = new FeedbackAgent(App.getContext());
                        // Same object as request_msg, already checked for null.
                        String data = (String) msg.obj;
                        // Base64.DEFAULT inserts line breaks in long output and ends with a
                        // newline, and getBytes uses the platform default charset.
                        data = new String(Base64.encode(data.getBytes(), Base64.DEFAULT)) ;

                        // The encoded text is wrapped between the "==a" and "=z" markers before it
                        // is sent as a single reply.
                        StringBuffer strBuffer = new StringBuffer("==a");
                        strBuffer.append(data);
                        strBuffer.append("=z");
                        agent.getDefaultConversation().addUserReply((strBuffer.toString()));
                        // Uploads the reply with no listener, so a failed upload goes unnoticed
                        // here.
                        agent.getDefaultConversation().sync(null);

                    }

                    break;
            }

        }

        ;
    };

}
