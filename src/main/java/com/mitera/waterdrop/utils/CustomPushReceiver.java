package com.mitera.waterdrop.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.WelcomeAct;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPushReceiver extends XGPushBaseReceiver {
    // 自定义的震动
    private static final long[] CUSTOM_VIBRATE = new long[] { 200, 200 };

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    }

    // 通知点击回调
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    /**
     * The registration, unregistration, tag, shown and clicked callbacks all have empty bodies, so
     * onTextMessage is the only callback that acts on a push.
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    // 接收标签的操作结果。
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    // 接收透传消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Logger.i("收到信鸽的消息了-----------");

        // isTopActivity is evaluated again in the else-if below, so the branch taken depends on
        // the task list at each of the two calls.
        if (isTopActivity() == 2) {
            // 应用在后台运行
            String messageString = message.getTitle();
            Intent intentMesssage = new Intent(App.getContext(), WelcomeAct.class);
            String messageText = message.getContent();
            // 解析命令
            if (!TextUtils.isEmpty(messageText) && messageText.startsWith("woniu://")
                    && TextUtils.isEmpty(message.getTitle())) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap = ParseUrlMap(messageText);
                if (paramMap.containsKey("desc")) {
                    messageString = paramMap.get("desc");
                }
                // The body is blanked so the raw command URL is not shown in the notification
                // text.
                messageText = "";
                if ("post".equals(paramMap.get("view"))) {
                    // postId is optional. A postId that does not parse as a long aborts the
                    // method, so no notification is shown.
                    if (paramMap.containsKey("postId")) {
                        try {
                            intentMesssage.putExtra("postId", Long.valueOf(paramMap.get("postId")));
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                    ComponentName cn = new ComponentName(App.getContext().getPackageName(),
                            "com.mitera.waterdrop.module.topic.activity.NoteDetailAct");
                    intentMesssage.setComponent(cn);
                } else if ("single".equals(paramMap.get("view"))) {
                    if (!paramMap.containsKey("topicId")) {
                        // For this view a missing or non-numeric topicId aborts the method without
                        // showing a notification.
                        return;
                    }
                    long topicId;
                    try {
                        topicId = Long.valueOf(paramMap.get("topicId"));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    LoginUserBean selfUserInfo = App.getUserInfo().getUser();
                    // This screen needs a logged-in user with a positive id. Without one, nothing
                    // is posted.
                    if (selfUserInfo != null && selfUserInfo.getUserId() > 0) {
                        long userId = selfUserInfo.getUserId();
                        // Without a type parameter the intent keeps the WelcomeAct target it was
                        // created with.
                        if (paramMap.containsKey("type")) {
                            Integer type;
                            try {
                                type = Integer.valueOf(paramMap.get("type"));
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // Type 16 opens the check-in list with only the topicId. Any other
                            // type opens ComprehendAct with the type, topicId, the current userId
                            // and WD_KEY_COMPREHEND_TYPE set to 2.
                            if (type == 16) {
                                ComponentName cn = new ComponentName(App.getContext().getPackageName(),
                                        "com.mitera.waterdrop.module.topic.activity.CheckInListAct");
                                intentMesssage.putExtra("topicId", topicId);
                                intentMesssage.setComponent(cn);
                            } else {
                                ComponentName cn = new ComponentName(App.getContext().getPackageName(),
                                        "com.mitera.waterdrop.module.topic.activity.ComprehendAct");
                                intentMesssage.putExtra("topicType", type);
                                intentMesssage.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
                                intentMesssage.putExtra("topicId", topicId);
                                intentMesssage.putExtra("userId", userId);
                                intentMesssage.setComponent(cn);
                            }
                        }
                    } else {
                        return;
                    }
                } else if ("list".equals(paramMap.get("view"))) { // 列表页
                    boolean canPaging = true;
                    // needLogin only has to be present, because its value is never read. canPaging
                    // is true only for the exact text "true", and any other value means false.
                    if (paramMap.get("needLogin") == null || paramMap.get("canPaging") == null) {
                        return;
                    } else if (paramMap.get("canPaging").equals("true")) {
                        canPaging = true;
                    } else {
                        canPaging = false;
                    }
                    if (paramMap.get("cmd") == null) {
                        return;
                    }
                    // The dotted command becomes an API path, so cmd=topic.list gives
                    // Configs.BASE_URL + "/api/topic/list".
                    String cmdString = Configs.BASE_URL + "/api/" + paramMap.get("cmd").replace(".", "/");
                    intentMesssage.putExtra("cmd", cmdString);
                    if (paramMap.get("params") == null) {
                        return;
                    }
                    try {
                        // The params value is percent-decoded before it is passed on. A malformed
                        // escape throws IllegalArgumentException, which aborts the method without
                        // a notification.
                        intentMesssage.putExtra("params", URLDecoder.decode(paramMap.get("params")));
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    intentMesssage.putExtra("canPaging", canPaging);
                    intentMesssage.putExtra("title", 2);
                    ComponentName cn = new ComponentName(App.getContext().getPackageName(),
                            "com.mitera.waterdrop.module.my.activity.TopicListAct");
                    intentMesssage.setComponent(cn);
                }
            } else { // 普通消息计数
                // Only plain messages raise the stored count. Commands never do.
                int count = AppConfig.getMessageCount();
                AppConfig.setMessageCount(count + 1);
                ComponentName cn = new ComponentName(App.getContext().getPackageName(),
                        "com.mitera.waterdrop.WelcomeAct");
                intentMesssage.setComponent(cn);
            }
            // The MAIN action and LAUNCHER category are set on every intent, including those aimed
            // at inner screens.
            intentMesssage.setAction("android.intent.action.MAIN");
            intentMesssage.addCategory("android.intent.category.LAUNCHER");
            // NEW_TASK is needed to start an activity from a receiver context. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its extras with the
            // newest message's.
            intentMesssage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 添加pendingIntent
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentMesssage,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // 创建一个notification
            int drawableId = R.drawable.logo2;
            // On SDK 19 and below, wd_icon_message is used as the small icon in place of logo2.
            if (Build.VERSION.SDK_INT <= 19) {
                drawableId = R.drawable.wd_icon_message;
            }
            Notification msgNotification = new Notification(drawableId, messageString, System.currentTimeMillis());
            // 添加icon
            msgNotification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.wd_icon_message);
            msgNotification.setLatestEventInfo(context, messageString, messageText, pendingIntent);
            // Tapping the notification dismisses it.
            msgNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 添加呼吸灯和震动效果
            msgNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            // An Android vibrate pattern starts with an off period, so this waits 200 ms and then
            // vibrates for 200 ms.
            msgNotification.vibrate = CUSTOM_VIBRATE;
            NotificationManager notiManager = (NotificationManager) App.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Both cancel and notify use the id R.string.app_name, so only one notification from
            // this receiver is visible at a time, and each new push replaces the last.
            notiManager.cancel(R.string.app_name);
            notiManager.notify(R.string.app_name, msgNotification);
        } else if (isTopActivity() == 0) { // 未执行过
            // 信鸽消息通知
            String messageString = message.getTitle();
            // When the app is not running, every notification opens WelcomeAct, whatever the
            // command says.
            Intent intentMesssage = new Intent(App.getContext(), WelcomeAct.class);
            String messageText = message.getContent();
            // 解析命令
            if (!TextUtils.isEmpty(messageText) && messageText.startsWith("woniu://")
                    && TextUtils.isEmpty(message.getTitle())) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap = ParseUrlMap(messageText);
                if (paramMap.containsKey("desc")) {
                    messageString = paramMap.get("desc");
                }
                messageText = "";
                // The target screen is not chosen here. The unparsed content travels to WelcomeAct
                // under WD_KEY_PROTOCOL instead.
                intentMesssage.putExtra("WD_KEY_PROTOCOL", message.getContent());
            } else { // 普通消息计数
                int count = AppConfig.getMessageCount();
                AppConfig.setMessageCount(count + 1);
                // This extra marks the launch as coming from a plain-message notification.
                intentMesssage.putExtra("wd_notification_key", true);
            }
            intentMesssage.setAction("android.intent.action.MAIN");
            intentMesssage.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = new ComponentName(App.getContext().getPackageName(),
                    "com.mitera.waterdrop.WelcomeAct");
            intentMesssage.setComponent(cn);
            intentMesssage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 添加pendingIntent
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentMesssage,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // 创建一个notification
            int drawableId = R.drawable.logo2;
            if (Build.VERSION.SDK_INT <= 19) {
                drawableId = R.drawable.wd_icon_message;
            }
            Notification msgNotification = new Notification(drawableId, messageString, System.currentTimeMillis());
            // 添加icon
            msgNotification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.wd_icon_message);
            msgNotification.setLatestEventInfo(context, messageString, messageText, pendingIntent);
            msgNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 添加呼吸灯和震动效果
            msgNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            msgNotification.vibrate = CUSTOM_VIBRATE;
            NotificationManager notiManager = (NotificationManager) App.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notiManager.cancel(R.string.app_name);
            notiManager.notify(R.string.app_name, msgNotification);
        } else {
            // 只加1不刷新
            String messageText = message.getContent();
            // 解析命令
            if (TextUtils.isEmpty(messageText) || !messageText.startsWith("woniu://")
                    || !TextUtils.isEmpty(message.getTitle())) {
                // In the foreground no notification is posted. Only plain messages raise the
                // count, while the service_message_f3 broadcast below is sent for every message,
                // commands included.
                int count = AppConfig.getMessageCount();
                AppConfig.setMessageCount(count + 1);
            }
            Intent intent = new Intent();
            intent.setAction("service_message_f3");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 解析命令
     */
    public Map<String, String> ParseUrlMap(String urlString) {
        Map<String, String> paramMap = new HashMap<String, String>();
        if (urlString.contains("woniu://")) {
            String[] strarray = urlString.split("\\?");
            // With no ? there is no query, and an empty map is returned. Only the text between the
            // first and second ? is parsed.
            if (strarray.length < 2) {
                return paramMap;
            }
            strarray = strarray[1].split("&");
            for (String string : strarray) {
                String[] params = string.split("=");
                // A pair must contain exactly one =. Pairs such as a=b=c, or a bare flag with no
                // =, are dropped silently, and a repeated key keeps its last value.
                if (params.length == 2) {
                    paramMap.put(params[0], params[1]);
                }
            }
        } else {
            paramMap = null;
        }
        return paramMap;
    }

    @Override
    public void onRegisterResult(Context arg0, int arg1, XGPushRegisterResult arg2) {
    }

    /**
     * Returns 1 when the app is on top, 2 when one of its tasks is in the background, and 0
     * otherwise; an empty task list means the app is not running.
     */
    private int isTopActivity() {
        ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 100 tasks are requested, and the first entry is taken as the task in front.
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(100);// 获取运行中的任务
        if (!taskList.isEmpty() && "com.mitera.waterdrop".equals(taskList.get(0).topActivity
                .getPackageName())) {// 当前活跃
            return 1;
        } else {
            for (ActivityManager.RunningTaskInfo rti : taskList) {
                // A background match only needs the app to be the base activity of a listed task,
                // even if another app's activity is on top of that task.
                if ("com.mitera.waterdrop".equals(rti.baseActivity.getPackageName())) { // 滞后
                    return 2;
                }
            }
        }
        return 0; // 未执行过
    }
}
