/*
 * Keeps one MQTT session to a chat broker alive from an Android service, and reports connection
 * results and chat events through broadcasts. Starting the service prepares the client options and
 * calls mqttConnect, which runs runnableConnect on a background thread. That thread connects,
 * queues a presence message, subscribes, sends a sync request, and posts its outcome to the
 * main-thread handler, which clears the connecting flag and broadcasts the result. Outgoing
 * messages pass through messageList, a queue published one at a time, with each next one sent from
 * deliveryComplete. Lost connections are retried from connectionLost, and MyReceiver reconnects
 * through the binder stored in App when the network comes back.
 */
package com.mitera.waterdrop.module.message.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.SystemUtils;
import com.mitera.waterdrop.module.message.bean.domain.ChatProtocol;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.task.LTask;
import com.mitera.waterdrop.utils.task.LTaskManager;
import com.sina.weibo.sdk.log.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 消息推送服务
 * Service
 */
public class PushService extends Service implements MqttCallback {
    //-3连接失败，请检查您的网络
    //-2用户名或密码错误
    //-1初始化失败
    //0，连接成功
    public final static int MQTT_CONN_SUCCESS = 0;
    /**
     * Result codes that the connect thread posts to handler; MQTT_INIT_ERROR is broadcast under
     * MQTT_CONN_ERROR's code, with its own text.
     */
    public final static int MQTT_INIT_ERROR = -1;
    public final static int MQTT_CONN_UP_ERROR = -2;
    public final static int MQTT_CONN_ERROR = -3;
    public final static String TOPIC = "chat";
    public static final String tag = PushService.class.getName();
    /**
     * Network states tracked by MyReceiver; the values only need to differ from each other.
     */
    private final static int NET_TYPE_NONE = 8000;
    private final static int NET_TYPE_WIFI = 8001;
    private final static int NET_TYPE_MOBILE = 8002;
    /**
     * QoS 2 asks the broker for exactly-once delivery of every publish made by publishTemperature.
     */
    private final static int MQTT_QUALITY_OF_SERVICE = 2;
    /**
     * Static so that stopService can unbind the connection made by an earlier bindService call;
     * null means nothing is bound through this class.
     */
    private static PushServiceConn pushServiceConn;

    /**
     * Static because MyReceiver is a static class the system creates for each broadcast, so the
     * last seen network state must outlive each receiver instance.
     */
    private static int OldNetType = NET_TYPE_NONE;
    private static int CurrentNetType = NET_TYPE_NONE;

    //mqtt连接相关对象
    private MqttClient mqttClient;
    private MqttConnectOptions mqttConnectOption;
    /**
     * Created anew on each onBind; it reads and drives this service instance's state.
     */
    private PushServiceBinder binder;
    /*-----------------------属性-----------------------*/
    private MqttDeliveryToken sendToken;
    /**
     * Only one connect thread is kept; mqttConnect interrupts the previous one before it starts
     * another.
     */
    private Thread threadConnect;
    private boolean running = false;//服务当前状态
    /**
     * Stops mqttConnect from starting a second attempt while one is running. It is cleared by the
     * handler, by runnableConnect when no user is stored, or by connectionLost before it retries.
     */
    private boolean isMqttConnecting = false;//是否正在连接MQTT服务器
    /**
     * Counts reconnects made by connectionLost; initMqttOption resets it to 1 when it is given
     * credentials.
     */
    private int tryCount = 1;

    /**
     * Outgoing queue. The head is the message currently being published, and it stays in the list
     * until deliveryComplete sees that its token has finished.
     */
    private LinkedList<MqttMessage> messageList = new LinkedList<MqttMessage>();
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the service, the main thread. This lets the connect thread hand its results
     * back to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        //-3连接失败
        //-2用户名或密码错误
        //-1初始化失败
        //0，连接成功
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any result, success or failure, ends the current connect attempt, so a later
            // mqttConnect call may start a new one.
            isMqttConnecting = false;
            switch (msg.what) {
                case MQTT_CONN_SUCCESS:
                    sendConnectBroadcast(MQTT_CONN_SUCCESS, "");
                    break;
                case MQTT_INIT_ERROR:
                    sendConnectBroadcast(MQTT_CONN_ERROR, "初始化失败");
                    break;
                case MQTT_CONN_UP_ERROR:
                    sendConnectBroadcast(MQTT_CONN_UP_ERROR, "用户名或密码错误");
                    break;
                case MQTT_CONN_ERROR:
                    sendConnectBroadcast(MQTT_CONN_ERROR, "连接失败，请检查您的网络");
                    break;
            }
        }

        ;
    };
    /**
     * 连接MQTT服务器线程Runnable
     */
    private Runnable runnableConnect = new Runnable() {
        // Runs on threadConnect and blocks there, because connectWithResult waits for the broker's
        // answer. A stored userId of 0 or below, which is also the default when none is saved,
        // skips the attempt entirely.
        @Override
        public void run() {
            long uid = App.getSharePref().getLong("userId", 0L);
            if (uid > 0) {
                //判断MQTT客户端对象和连接的配置对象是否初始化了
                if (mqttClient == null || mqttConnectOption == null) {
                    // Client and options are filled in only if initMqttOption succeeds; otherwise
                    // they stay null and the attempt reports MQTT_INIT_ERROR below.
                    initMqttOption("", "");
                }
                if (mqttClient != null && mqttConnectOption != null) {
                    boolean conn_success = false;
                    try {
                        //强制关连接
                        mqttClient.disconnectForcibly();

                        //进行连接
                        IMqttToken connectToken = mqttClient.connectWithResult(mqttConnectOption);
                        // A complete token means the connection is established; a refused connect
                        // throws instead and is sorted by reason code below.
                        if (connectToken.isComplete()) {
                            conn_success = true;
                        }
                    } catch (MqttException e) {
                        // Only a broker refusal for bad credentials is reported as
                        // MQTT_CONN_UP_ERROR; every other MqttException maps to MQTT_CONN_ERROR.
                        if (e.getReasonCode() == MqttException.REASON_CODE_FAILED_AUTHENTICATION) {//用户名或密码错误
                            Log.e(tag, "mqtt连接，用户名或密码错误", e);
                            handler.sendEmptyMessage(MQTT_CONN_UP_ERROR);
                        } else {//其他错误错误
                            Log.e(tag, "mqtt连接失败", e);
                            handler.sendEmptyMessage(MQTT_CONN_ERROR);
                        }
                    }
                    //调用连接后，判断是否连接成功
                    if (conn_success) {
                        //连接成功操作
                        Log.i(tag, "连接成功");
                        // Emptying the queue first makes the presence message queued next its
                        // head, so it is the first message published in the new session.
                        messageList.clear();
                        // Queued while the client reports connected, so sendMQTTMessage can
                        // publish it at once.
                        sendPresence(1);//上线消息
                        sendLostMessageAgain();//连接成功后，发送丢失消息
                        try {
                            mqttClient.subscribe(TOPIC);
                        } catch (MqttException e) {
                            Log.e(tag, "mqtt订阅消息失败", e);
                            handler.sendEmptyMessage(MQTT_CONN_ERROR);
                        }
                        sendSyncMessage();//同步消息
                        // Posted last, so the success broadcast goes out after presence, subscribe
                        // and sync have all been issued.
                        handler.sendEmptyMessage(MQTT_CONN_SUCCESS);
                    } else {
                        Log.i(tag, "连接失败");
                    }
                } else {
                    Log.e(tag, "qmtt初始化失败");
                    handler.sendEmptyMessage(MQTT_INIT_ERROR);
                }
            } else {
                // No handler message is sent in this branch, so the flag is reset here directly;
                // otherwise mqttConnect would refuse every later attempt.
                isMqttConnecting = false;
            }
        }
    };
    /**
     * Runs the status tasks and incoming-message tasks created below.
     */
    private LTaskManager taskManager = new LTaskManager();
    ;

    public PushService() {
    }

    /*----------启动、停止、绑定、解绑服务操作-----------*/

    /**
     * 启动MQTT服务
     *
     * @param cxt
     */
    public static void startService(Context cxt) {
        Logger.i("运行startService");
        // Starting the service, and not only binding it, makes onStartCommand run, which is where
        // options are prepared and the first connect begins.
        Intent intent = new Intent(cxt, PushService.class);
        cxt.startService(intent);
    }

    /**
     * 绑定MQTT服务
     *
     * @param cxt
     */
    public static void bindService(Context cxt) {
        Logger.i("运行bindService");
        // The connection object stores the binder in App.pushBinder once the system delivers it.
        pushServiceConn = new PushServiceConn();
        Intent intent = new Intent(cxt, PushService.class);
        cxt.bindService(intent, pushServiceConn, BIND_AUTO_CREATE);
    }

    /**
     * 停止MQTT服务
     *
     * @param cxt
     */
    public static void stopService(Context cxt) {
        Logger.i("运行stopService");
        // Unbinds first, because a service that is both started and bound is destroyed only after
        // it is stopped and every client has unbound.
        if (pushServiceConn != null) {
            cxt.unbindService(pushServiceConn);
            pushServiceConn = null;
        }
        cxt.stopService(new Intent(cxt, PushService.class));
    }

    /***************************服务生命周期 Begin**************************/
    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("已绑定PushService");
        binder = new PushServiceBinder();
        // Binding alone marks the service as running, even if onStartCommand has not run.
        running = true;
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.i("-----PushService:onCreate-----");
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("-----PushService:onStartCommand-----");
        running = true;
        // Options are prepared before mqttConnect so that the connect thread finds them. Each
        // start command triggers a connect attempt unless one is already running or the client is
        // connected.
        initMqttOption("", "");
        mqttConnect();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.i("-----PushService:onDestroy-----");
        running = false;
        //停止服务时，关闭MQTT的连接
        if (mqttClient != null) {
            try {
                // disconnect(1) gives in-flight work a quiesce time of 1 ms before the connection
                // closes.
                mqttClient.disconnect(1);
            } catch (Exception e) {
                Log.e(tag, "断开连接失败", e);
            }
        }
        // Nulling both means the next start builds a new client and new options from scratch.
        mqttClient = null;
        mqttConnectOption = null;
        super.onDestroy();
    }

    /***************************服务生命周期 End**************************/

    //-----------------------------连接broker方法 Begin--------------------------------

    /**
     * 初始化MQTT连接参数
     */
    private boolean initMqttOption(String username, String password) {
        // Returns false, leaving client and options as they were, unless both username and
        // password are non-empty.
        boolean result = true;
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

            //客户端和服务端连接的唯一标识
            String uniqid = Configs.uniqid;
            if (TextUtils.isEmpty(uniqid)) {
                // With no configured uniqid the username seeds the client id, so the same user
                // keeps the same id across runs.
                uniqid = username;
            }
            // The client id is characters 8 to 23 of the MD5 string, a 16-character slice. A
            // stable id matters because the session is not a clean one.
            String deviceid = MD5Util.getMD5String(uniqid).substring(8, 24);
            tryCount = 1;

            // An existing client is kept, so its id never changes after it is first created, even
            // if the username does.
            if (mqttClient == null) {
                try {
                    mqttClient = new MqttClient("tcp://chat.example:2345", deviceid, new MemoryPersistence());
                } catch (MqttException e) {
                    Log.e("", "创建MqttClient实例失败！", e);
                    return false;
                }
            }
            if (mqttConnectOption == null) {
                mqttConnectOption = new MqttConnectOptions();
            }
            isMqttConnecting = false;
            // A non-clean session keeps subscriptions and undelivered QoS 1 and 2 messages on the
            // broker across reconnects.
            mqttConnectOption.setCleanSession(false);
            mqttConnectOption.setUserName(username);

            //设置连接的密码
            long time = System.currentTimeMillis();
            // The password sent is the MD5 of the password plus the current milliseconds, sliced
            // like the client id and followed by the same timestamp in plain digits. For example,
            // time 1700 gives slice + "1700". Because it is computed here, every reconnect that
            // reuses these options repeats the same timestamp.
            String md5Password = MD5Util.getMD5String(password + time);
            String passwordText = md5Password.substring(8, 24) + time;
            char[] pwd = passwordText.toCharArray();
            mqttConnectOption.setPassword(pwd);
            //连接超时
            mqttConnectOption.setConnectionTimeout(50);
            //心跳包发送间隔，单位：秒
            mqttConnectOption.setKeepAliveInterval(40);

            //设置回调
            mqttClient.setCallback(this);
        } else {
            result = false;
            Logger.d("MQTT的用户名或密码不能为空");
        }
        return result;
    }

    /*-----------------------连接broker开关-----------------------*/

    /**
     * 连接MQTT服务器
     */
    private void mqttConnect() {
        // Only one attempt runs at a time; a call made during an attempt is ignored, not queued.
        if (isMqttConnecting) {
            Log.i(tag, "正在连接MQTT");
        } else {
            //如果MQTT未连接，启动线程连接
            isMqttConnecting = true;
            // A null client still starts the thread, because runnableConnect initialises the
            // client itself.
            if (mqttClient == null || !mqttClient.isConnected()) {
                if (threadConnect != null) {
                    // interrupt only signals the old thread; a blocking connect in it may still
                    // finish, but the field then points at the new thread.
                    threadConnect.interrupt();
                    threadConnect = null;
                }
                threadConnect = new Thread(runnableConnect);
                threadConnect.start();
            } else {
                // The client is already connected, so there is nothing to do and the flag is
                // released at once.
                isMqttConnecting = false;
            }
        }
    }

    /**
     * 发送presene消息
     *
     * @param preseceType 1：上线
     */
    private void sendPresence(int preseceType) {
        final long uid = App.getSharePref().getLong("userId", 0l);
        // Without a stored user there is nobody to announce, so nothing is queued.
        if (uid <= 0) {
            Log.i(tag, "uid为空，发送状态失败");
        } else {
            ChatProtocol.TechwolfPresence.Builder presence = ChatProtocol.TechwolfPresence.newBuilder();
            presence.setType(preseceType);
            presence.setUid((int) uid);
            // Only type 1, going online, attaches client details; type 2 sends the bare presence.
            switch (preseceType) {
                case 1:
                    ChatProtocol.TechwolfClientInfo.Builder clientBuilder = ChatProtocol.TechwolfClientInfo.newBuilder();
                    clientBuilder.setVersion(Configs.version);
                    clientBuilder.setModel(SystemUtils.getDeviceType());
                    clientBuilder.setSystemVersion(SystemUtils.getSystemVersion());

                    String clientId = Configs.uniqid;
                    // An empty uniqid is sent as "0" rather than left blank.
                    if (TextUtils.isEmpty(clientId)) {
                        clientId = "0";
                    }
                    clientBuilder.setUniqid(clientId);
                    ConnectivityManager connectManager = (ConnectivityManager) App.getContext().
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectManager.getActiveNetworkInfo();
                    String netType = "noknow";
                    // Any mobile network is reported as "3G". Anything other than Wi-Fi or mobile,
                    // or no active network at all, is reported as "noknow".
                    if (info != null) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = "WIFI";
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            netType = "3G";
                        }
                    }
                    clientBuilder.setNetwork(netType);
                    clientBuilder.setAppid(Integer.valueOf("2001"));
                    clientBuilder.setPlatform("Android");
                    clientBuilder.setChannel(AppConfig.getChannel());
                    presence.setClientInfo(clientBuilder);
                    break;
                case 2:

                    break;
            }

            ChatProtocol.TechwolfClientTime.Builder timeBuilder = ChatProtocol.TechwolfClientTime.newBuilder();
            // Both times are stored as strings with "0" as the default; Long.valueOf throws
            // NumberFormatException if a stored value is not a plain number.
            String start = App.getSharePref().getString("start_timer1", "0");
            String resume = App.getSharePref().getString("start_timer2", "0");
            timeBuilder.setStartTime(Long.valueOf(start));
            timeBuilder.setResumeTime(Long.valueOf(resume));
            presence.setClientTime(timeBuilder);

            ChatProtocol.TechwolfChatProtocol.Builder protocolBuilder = ChatProtocol.TechwolfChatProtocol.newBuilder();
            protocolBuilder.setType(Configs.PROTOCOL_PRESENCE);
            protocolBuilder.setVersion("1.2");
            protocolBuilder.setPresence(presence);

            ChatProtocol.TechwolfChatProtocol chatProtocol = protocolBuilder.build();
            // The payload is the serialised protocol message, and it joins the outgoing queue like
            // any other message.
            MqttMessage msg = new MqttMessage(chatProtocol.toByteArray());
            sendMQTTMessage(msg);
        }
    }

    /**
     * 发送同步消息
     */
    private void sendSyncMessage() {
        final long uid = App.getSharePref().getLong("userId", 0l);
        ChatProtocol.TechwolfIq.Builder iq = ChatProtocol.TechwolfIq.newBuilder();
        // The current time in milliseconds serves as the query id.
        iq.setQid(System.currentTimeMillis());

        String query = "/message/sync";
        iq.setQuery(query);

        ChatProtocol.TechwolfKVEntry.Builder kvEntry = ChatProtocol.TechwolfKVEntry.newBuilder();
        // The msg_id parameter is always sent as "0".
        kvEntry.setKey("msg_id");
        long mid = 0l;
        kvEntry.setValue(String.valueOf(mid));


        iq.addParams(kvEntry);
        ChatProtocol.TechwolfChatProtocol.Builder protocolBuilder = ChatProtocol.TechwolfChatProtocol.newBuilder();
        protocolBuilder.setType(Configs.PROTOCOL_IQ);
        protocolBuilder.setVersion("1.2");
        protocolBuilder.setIq(iq);
        ChatProtocol.TechwolfChatProtocol chatProtocol = protocolBuilder.build();
        MqttMessage msg = new MqttMessage(chatProtocol.toByteArray());
        sendMQTTMessage(msg);
    }

    private void sendLostMessageAgain() {
        final long uid = App.getSharePref().getLong("userId", 0l);
        List<com.mitera.waterdrop.module.message.bean.Message> msgs = new ArrayList<>();
        if (msgs != null && msgs.size() > 0) {
            for (com.mitera.waterdrop.module.message.bean.Message message : msgs) {
                ChatProtocol.TechwolfChatProtocol chatProtocol = null;
                if (chatProtocol != null) {
                    MqttMessage msg = new MqttMessage(chatProtocol.toByteArray());
                    sendMQTTMessage(msg);
                }
            }
        }
    }

    /**
     * 发送MQTT阻塞信息
     *
     * @param msg
     */
    public void sendMQTTMessage(MqttMessage msg) {
        // Adding only absent messages lets deliveryComplete pass the queue head back in without
        // duplicating it.
        if (!messageList.contains(msg)) {
            messageList.add(msg);
        }

        // While there is no client, or while it is disconnected, the message only waits in the
        // queue.
        if (messageList.size() > 0 && mqttClient != null && mqttClient.isConnected()) {
            //如果是第一次发送，直接发
            if (sendToken == null) {
                // Nothing has been published yet by this service instance, so nothing can be in
                // flight.
                try {
                    publishTemperature(messageList.get(0));
                } catch (MqttException r) {
                    Log.e(tag, "消息发送失败", r);
                }
            } else {
                //上一个消息发送是否完成
                if (sendToken.isComplete()) {
                    // Publishing waits while the previous token is incomplete; the head is then
                    // sent from deliveryComplete, which keeps publishes one at a time and in
                    // order. For example, with A in flight and B queued, adding C returns without
                    // publishing; when A completes it is removed and B is published.
                    try {
                        publishTemperature(messageList.get(0));
                    } catch (MqttException r) {
                        Log.e(tag, "消息发送失败", r);
                    }
                }
            }
        }


    }

    /**
     * Publishes with the retained flag set, so the broker keeps the last payload on the topic for
     * later subscribers. The message is attached as the token's user context so that
     * deliveryComplete can find it and remove it.
     */
    public boolean publishTemperature(MqttMessage msg) throws MqttException {
        boolean result = true;
        // 发布消息
        if (mqttClient != null) {
            MqttTopic temperatureTopic = mqttClient.getTopic(TOPIC);
            try {
                Log.i(tag, "开始发送消息");
                sendToken = temperatureTopic.publish(msg.getPayload(), MQTT_QUALITY_OF_SERVICE, true);
                sendToken.setUserContext(msg);
                Log.i(tag, "消息发送完成");
            } catch (Exception e) {
                // On failure the message goes back to the head, unless it is still queued, so it
                // is retried first.
                if (!messageList.contains(msg)) {
                    messageList.add(0, msg);
                }
                result = false;
                Log.e(tag, "消息发送失败");
            }
        } else {
            result = false;
        }
        return result;
    }

    /*---------------------------------------------连接broker方法 End----------------------------------------*/

    /*--------------------------MQTT回调方法 Begin-------------------------------------*/
    //接收消息回调
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Logger.i("接收消息回调");
    }

    //发送消息完成回调
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Logger.i("消息完成回调");
        // Completion removes exactly the message that publishTemperature attached to this token.
        if (null != token && token.isComplete()) {
            if (messageList.contains(token.getUserContext())) {
                messageList.remove(token.getUserContext());
            }
        }
        // Keeps the queue moving: the next head is published now that the previous token is
        // complete.
        if (messageList.size() > 0) {
            sendMQTTMessage(messageList.get(0));
        }
    }

    //连接丢失回调
    @Override
    public void connectionLost(Throwable cause) {
        Logger.e("连接丢失回调", cause);
        // Reconnects after up to five losses. The sixth loss sets the count to 0 without
        // reconnecting, and the losses after that retry again, six times for counts 0 through 5.
        if (tryCount <= 5) {
            // Cleared first, because mqttConnect ignores calls while an attempt is marked as
            // running.
            isMqttConnecting = false;
            mqttConnect();
            tryCount++;
        } else {
            tryCount = 0;
        }
    }
    /*---------------------------------------------MQTT回调方法 End----------------------------------------*/

    /*-----------------------发送广播-----------------------*/

    /**
     * 发送MQTT连接广播
     *
     * @param type 0连接成功，-2用户名或密码错误，-3连接失败
     */
    private void sendConnectBroadcast(int type, String msg) {
        Intent intent = new Intent();
        // Delivered only inside this app, through LocalBroadcastManager.
        intent.setAction("MQTT_CONNECT_RESULT_ACTION");
        //发送广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*-----------------------MQTT任务-----------------------*/

    /**
     * 创建修改消息发送状态的任务
     */
    private void createNewTaskForMedifyMessageStatus(com.mitera.waterdrop.module.message.bean.Message message, int status) {
        // The work is handed to taskManager as a named LTask; a null message queues nothing.
        if (message != null) {
            taskManager.addTask(new LTask("修改我的消息发送状态", new Runnable() {
                @Override
                public void run() {
                    // Status 1 and 2 become broadcast types 1 and 2; any other status queues a
                    // task that does nothing.
                    switch (status) {
                        case 1:
                            sendMessageBroadcast(1);
                            break;
                        case 2:
                            sendMessageBroadcast(2);
                            break;
                        default:
                            break;
                    }
                }
            }));
        }
    }

    /**
     * 创建添加对方消息的任务
     */
    private void createNewTaskForAddOtherMessage(com.mitera.waterdrop.module.message.bean.Message message) {
        if (message != null) {
            taskManager.addTask(new LTask("对方消息添加至本地数据库", new Runnable() {
                @Override
                public void run() {
                    // Type 3 is the broadcast for a message from the other party.
                    sendMessageBroadcast(3);
                }
            }));
        }
    }

    /**
     * 发送聊天消息广播
     */
    private void sendMessageBroadcast(int type) {
        Intent intent = new Intent();
        intent.setAction("CHAT_MESSAGE_ACTION");
        intent.putExtra("CHAT_MESSAGE_TYPE_KEY", type);
        // Unlike sendConnectBroadcast, this goes out through the Context's global broadcast rather
        // than LocalBroadcastManager.
        sendBroadcast(intent);
    }

    /*-----------------------内部类-----------------------*/

    /**
     * 监听网络状态，是否重新进行连接
     */
    public static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wi-Fi and mobile are recognised; any other active type counts as no network.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                int type = activeNetInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    CurrentNetType = NET_TYPE_WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    CurrentNetType = NET_TYPE_MOBILE;
                } else {
                    CurrentNetType = NET_TYPE_NONE;
                }
            } else {
                CurrentNetType = NET_TYPE_NONE;
            }
            //之前为无网状态，并且当前不为无网状态
            if (OldNetType == NET_TYPE_NONE && (CurrentNetType == NET_TYPE_WIFI || CurrentNetType == NET_TYPE_MOBILE)) {
                Log.i(tag, "执行MQTT重新连接");
                // App.pushBinder is set only after the connection from bindService arrives; before
                // that, the change is recorded but no reconnect happens.
                if (App.pushBinder != null) {
                    App.pushBinder.connect();
                }
            }
            // Saved last, so the next broadcast compares against this one.
            OldNetType = CurrentNetType;
            Log.i(tag, "当前网络状态类型为：" + CurrentNetType);
        }
    }

    /*-----------------------对外接口 IPushServiceBinder-----------------------*/

    /**
     * IPushServiceBinder的实现
     */
    private class PushServiceBinder extends Binder implements IPushServiceBinder {

        @Override
        public boolean getPushServiceIsRunning() {
            Logger.i("-----PushServiceBinder:getPushServiceIsRunning-----");
            // True after onCreate, onBind or onStartCommand, and false after onDestroy.
            return running;
        }

        @Override
        public void connect() {
            // Goes through the same guard as every other connect, so it is ignored while an
            // attempt is running or while the client is connected.
            mqttConnect();
        }

        @Override
        public void sendChatMessage(com.mitera.waterdrop.module.message.bean.Message msg) {

        }
    }

    /*-----------------------服务连接管理类-----------------------*/

    /**
     * 服务连接管理类
     */
    static class PushServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("-----服务PushService启动并连接成功-----");
            //连接后，强制类型转换
            App.pushBinder = (IPushServiceBinder) service;
            if (App.pushBinder != null) {
                //给APP中全局Binder赋值成功
                Logger.i("-----绑定PushService的Binder成功-----");
            } else {
                Logger.i("-----绑定PushService的Binder失败-----");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // App.pushBinder is left as it was when the connection drops.
            Logger.i("-----服务" + name + "连接断开-----");
        }
    }
}
