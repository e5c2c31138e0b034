/*
 * Shows a one-to-one chat screen: a profile header above a running message list, and an input box
 * that sends text through the push binder and also adds it to the list on screen. messageList is
 * the one list shared by local appends and the adapter, and initListView is the single place that
 * pushes it to the list view. Each onResume registers the chat broadcast receiver, which onPause
 * unregisters, and queues a refresh task whose runnable messages the handler so the list is
 * redrawn on the main thread. The right title icon opens a one-item block/unblock menu.
 */
package com.mitera.waterdrop.module.message.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.message.adapter.ChatAdapter;
import com.mitera.waterdrop.module.message.bean.Message;
import com.mitera.waterdrop.utils.dialog.ADialog;
import com.mitera.waterdrop.utils.task.LTask;
import com.mitera.waterdrop.utils.task.LTaskManager;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 聊天界面
 *
 */
public class ChatAct extends BaseActivity implements View.OnClickListener, IXListViewRefreshListener {

    /**
     * Backs the adapter; every add here is followed by initListView so the adapter sees the new
     * rows.
     */
    private List<Message> messageList = new ArrayList<Message>();
    private XListView listView;
    private ChatAdapter adapter;
    private MyHeaderView headerView;
    private EditText etContent;
    private LTaskManager taskManager;

    /**
     * Seconds left before the conversation is destroyed; setTitleType with type 2 splits it into
     * minutes and seconds.
     */
    private int surplusTime;//剩余时间

    /**
     * Only gets CHAT_MESSAGE_ACTION, and only between onResume and onPause, since those two calls
     * register and unregister it as a pair.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ChatAct", "接收ACTION：" + intent.getAction());
            //相应信息推送
            if (intent.getAction().equals("CHAT_MESSAGE_ACTION")) {


            }
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            //刷新UI
            Logger.i("刷新本地数据");

            initListView();
        }
    };

    /**
     * Seeds five messages, "testestestses0" to "testestestses4", each randomly put on the own or
     * the other side.
     */
    private void testDataInit() {
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            Message msg = new Message();
            msg.me = random.nextBoolean();
            msg.msg = "testestestses" + i;
            messageList.add(msg);
        }
    }

    /**
     * Adds the sent text locally with a random side flag and redraws. It runs after
     * sendMQTTMessage, so the text appears on screen even when that call showed its failure toast.
     */
    private void testSendData(String msgs) {
        Message msg = new Message();
        msg.msg = msgs;
        msg.me = new Random().nextBoolean();
        messageList.add(msg);
        initListView();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_chat;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "私聊";
    }

    @Override
    protected void showRightIcon() {
        super.showRightIcon();
        // The icon's click reaches onClick under public_icon_right, which opens the block menu.
        public_icon_right.setVisibility(View.VISIBLE);
        public_icon_right.setImageResource(R.drawable.selector_iv_vote_menu);
        public_icon_right.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        listView = (XListView) findViewById(R.id.lv_ptr);
        listView.setPullRefreshEnable(this);
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_send).setOnClickListener(this);
        // initHeader runs before initListView, so the header is already added when setAdapter is
        // first called.
        initHeader();
        testDataInit();
        initListView();
        showRightIcon();
    }

    private void initHeader() {
        headerView = new MyHeaderView(this);
        headerView.setNotePhoto("http://wenwen.sogou.com/p/20110829/20110829202438-2001777701.jpg", "测试字符串");
        headerView.setJobs("公司·行业");
        listView.addHeaderView(headerView.getView());
    }

    /**
     * 刷新List界面
     */
    private void initListView() {
        // The first call wraps messageList in a new adapter. Later calls hand the same list back
        // and notify, so the list view keeps one adapter for its whole life.
        if (adapter == null) {
            adapter = new ChatAdapter(this, messageList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(messageList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        Logger.e("进入上拉刷新");
        // Nothing is loaded here; the refresh indicator is stopped at once.
        listView.stopRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_icon_left:
                finish();
                break;
            case R.id.public_icon_right://显示右侧弹出框
                //假设屏蔽
                showShieldDialog(false);
                break;
            case R.id.iv_send:
                String strs = etContent.getText().toString().replaceAll(" ", "").replaceAll("\n", "");
                if (TextUtils.isEmpty(strs)) {
                    Toast.makeText(this, "您要发送的内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The limit counts characters after stripping, so 2000 letters plus any number
                    // of spaces still passes.
                    if (strs.length() > 2000) {//发送字数超过2000提示
                        Toast.makeText(this, "您发送的内容已超过2000限制", Toast.LENGTH_SHORT).show();
                    } else {
                        strs = etContent.getText().toString();
                        Toast.makeText(this, "发送：" + strs, Toast.LENGTH_SHORT).show();

                        sendMQTTMessage(strs);
                        testSendData(strs);
                        etContent.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Builds a one-entry menu whose label depends on curIsShield. The clicked row's tag is read as
     * its index, and only an in-range index shows a tip. Which tip appears follows curIsShield,
     * not the index, and no block state is stored here.
     */
    private void showShieldDialog(final boolean curIsShield) {
        String[] temp;
        if (curIsShield) {
            temp = new String[]{"取消屏蔽"};
        } else {
            temp = new String[]{"屏蔽用户"};
        }
        final String[] items = temp;

        ADialog.show(this, items, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (index >= 0 && index < items.length) {
                    if (curIsShield) {//取消屏蔽
                        Tips.tipShort("您主动与对方沟通，可直接取消屏蔽");
                    } else {//屏蔽用户
                        Tips.tipShort("假屏蔽用户成功");
                    }
                }
            }
        });
    }

    /**
     * 通过推送服务发送聊天消息
     *
     * @param strs
     */
    private void sendMQTTMessage(String strs) {
        // With no push binder the text is not sent and a failure toast is shown; otherwise a new
        // Message carrying only the text is handed to the binder.
        if (App.pushBinder == null) {
            Toast.makeText(this, "消息发送失败", Toast.LENGTH_SHORT).show();
        } else {
            Message msg = new Message();
            msg.msg = strs;
            App.pushBinder.sendChatMessage(msg);
        }
    }

    /**
     * @param type 0聊天中 1等待对方查看  2倒计时
     */
    private void setTitleType(final int type) {
        switch (type) {
            case 0:
                tvPublicTitle.setText("私聊");
                break;
            case 1:
                tvPublicTitle.setText("等待对方查看");
                break;
            case 2:
                // For example, 299 seconds gives m=4 and s=59. That falls in the first three
                // seconds of a five-minute count (300, 299, 298), so the seen notice is shown. 125
                // gives "2分5秒后销毁", and 45 gives "45秒后销毁" because a zero minute part is left out.
                int m = surplusTime / 60;
                int s = surplusTime % 60;
                if ((m == 5 && s == 0) || (m == 4 && s == 59) || (m == 4 && s == 58)) {
                    tvPublicTitle.setText("对方已查看");
                } else {
                    String t = "";
                    if (m > 0) {
                        t = m + "分";
                    }
                    t = t + s + "秒后销毁";
                    tvPublicTitle.setText(t);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册聊天消息广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHAT_MESSAGE_ACTION");
        registerReceiver(messageReceiver, filter);

        Logger.i("注册聊天消息广播");

        //创建刷新任务
        createNewTaskForRefreshMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //解除聊天广播
        unregisterReceiver(messageReceiver);
        Logger.i("解除聊天消息广播");
    }

    /**
     * 添加刷新本地消息的任务，完成后通知界面刷新
     */
    private void createNewTaskForRefreshMessage() {
        // The manager is made once and reused; each onResume adds one more task to it.
        if (taskManager == null) {
            taskManager = new LTaskManager();
        }
        taskManager.addTask(new LTask("", new Runnable() {
            @Override
            public void run() {
                Logger.i("开始刷新本地消息");

                Logger.i("刷新完成本地消息");
                // The empty message hands control to the handler, which calls initListView on the
                // main thread.
                handler.sendEmptyMessage(0);
            }
        }));
    }

    /**
     * Holds the inflated header layout and its views. Each setter hides its view when given empty
     * text, so the header shows only the parts that were filled.
     */
    private class MyHeaderView {

        private View view;
        private ImageView ivNotePhoto;
        private TextView tvNotePhoto, tvJobs, tvToast;

        MyHeaderView(Context context) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params are not applied here; the
            // list gives it params when it is added as a header.
            view = inflater.inflate(R.layout.item_chat_header, null);

            ivNotePhoto = (ImageView) view.findViewById(R.id.iv_header_note_photo);
            tvNotePhoto = (TextView) view.findViewById(R.id.tv_header_note_photo);
            tvJobs = (TextView) view.findViewById(R.id.tv_jobs);
            tvToast = (TextView) view.findViewById(R.id.tv_toast);

            init();
        }

        /**
         * The first-open note is shown only while the stored flag is still true (its default). It
         * is set to false and written with commit, synchronously, so later headers skip the note.
         */
        private void init() {
            SharedPreferences sp = App.getSharePref();
            boolean isFirstOpenChatAct = sp.getBoolean("IsFirstOpenChatAct", true);
            if (isFirstOpenChatAct) {
                setNoteToastMsg("聊天结束后5分钟，所有记录自动销毁");
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("IsFirstOpenChatAct", false);
                editor.commit();
            }
        }

        public void setNoteToastMsg(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                tvToast.setVisibility(View.VISIBLE);
                tvToast.setText(msg);
            } else {
                tvToast.setVisibility(View.GONE);
            }
        }

        /**
         * A non-empty url wins: the image is shown and the text is hidden. content is used only
         * when url is empty, and if both are empty both views are hidden.
         */
        public void setNotePhoto(String url, String content) {
            if (!TextUtils.isEmpty(url)) {
                ivNotePhoto.setVisibility(View.VISIBLE);
                tvNotePhoto.setVisibility(View.GONE);
                App.IMAGELOADER.displayImage(url, ivNotePhoto);
            } else {
                if (!TextUtils.isEmpty(content)) {
                    tvNotePhoto.setVisibility(View.VISIBLE);
                    ivNotePhoto.setVisibility(View.GONE);
                    tvNotePhoto.setText(content);
                } else {
                    ivNotePhoto.setVisibility(View.GONE);
                    tvNotePhoto.setVisibility(View.GONE);
                }
            }
        }

        public void setJobs(String jobs) {
            if (TextUtils.isEmpty(jobs)) {
                tvJobs.setVisibility(View.GONE);
            } else {
                tvJobs.setVisibility(View.VISIBLE);
                tvJobs.setText(jobs);
            }
        }

        public View getView() {
            return view;
        }
    }
}
