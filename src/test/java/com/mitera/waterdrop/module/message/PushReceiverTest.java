package com.mitera.waterdrop.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.WelcomeAct;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.activity.TopicListAct;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.utils.AppConfig;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** XG pass-through messages through CustomPushReceiver, with the app on top, in the background or not running. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private static final String APP = "com.mitera.waterdrop";
    /**
     * A package outside the app, put on top of the app's task to stand for the app being in the
     * background.
     */
    private static final String LAUNCHER = "com.android.launcher";

    @Test
    public void aPushInTheForegroundShowsTheMessagesTabsRedDot() throws Exception {
        AppRunner.loggedIn("13915000001", "secret001");
        Activity main = AppRunner.launch();
        View dot = main.findViewById(R.id.iv_dot);
        assertEquals(View.GONE, dot.getVisibility());

        // Both activities in the app's package means the app's task is the one on top.
        tasks(APP, APP);
        push("新评论", "有人评论了你的帖子");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(1, AppConfig.getMessageCount());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Opening the messages tab, index 2, hides the dot and resets the count to 0.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(0, AppConfig.getMessageCount());
        messagesLoaded(main);
    }

    @Test
    public void inTheBackgroundAMessageBecomesANotificationThatOpensTheApp() throws Exception {
        AppRunner.loggedIn("13915000002", "secret002");
        // The launcher on top with the app at the task's base means the app is running but not in
        // front.
        tasks(LAUNCHER, APP);
        push("新评论", "有人评论了你的帖子");
        // In the background the message is counted, 1, and turned into a notification instead of
        // lighting the dot.
        assertEquals(1, AppConfig.getMessageCount());

        Intent open = tapped("新评论");
        assertEquals(WelcomeAct.class.getName(), open.getComponent().getClassName());
        // The notification enters through WelcomeAct. The count kept from the push is why the dot
        // shows once MainTabAct is reached.
        Activity main = AppRunner.follow(AppRunner.start(open));
        assertEquals(MainTabAct.class, main.getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dot).getVisibility());
    }

    @Test
    public void inTheBackgroundACommandOpensItsPostTopicOrList() throws Exception {
        AppRunner.loggedIn("13915000003", "secret003");
        tasks(LAUNCHER, APP);
        // An empty title marks the content as a command; its desc parameter becomes the
        // notification's ticker text, which tapped checks.
        push("", "woniu://app?view=post&postId=7&desc=新帖");
        Intent post = tapped("新帖");
        assertEquals(NoteDetailAct.class.getName(), post.getComponent().getClassName());
        assertEquals(7L, post.getLongExtra("postId", 0));

        // With view=single, the type parameter picks the screen: 16 opens CheckInListAct, while 1
        // opens ComprehendAct and is passed on as topicType.
        push("", "woniu://app?view=single&topicId=8&type=16&desc=打卡");
        Intent checkIn = tapped("打卡");
        assertEquals(CheckInListAct.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(8L, checkIn.getLongExtra("topicId", 0));

        push("", "woniu://app?view=single&topicId=9&type=1&desc=话题");
        Intent topic = tapped("话题");
        assertEquals(ComprehendAct.class.getName(), topic.getComponent().getClassName());
        assertEquals(9L, topic.getLongExtra("topicId", 0));
        assertEquals(1, topic.getIntExtra("topicType", 0));

        // The list command's cmd "topic.hotList" reaches TopicListAct as
        // Configs.WD_REQ_TOPIC_HOTLIST. Its params arrive percent-encoded as "%7B%7D" and are
        // handed on decoded as "{}".
        push("", "woniu://app?view=list&needLogin=1&canPaging=false&cmd=topic.hotList&params=%7B%7D&desc=热门");
        Intent list = tapped("热门");
        assertEquals(TopicListAct.class.getName(), list.getComponent().getClassName());
        assertEquals(Configs.WD_REQ_TOPIC_HOTLIST, list.getStringExtra("cmd"));
        assertEquals("{}", list.getStringExtra("params"));
        assertFalse(list.getBooleanExtra("canPaging", true));
        // Commands are not counted as messages.
        assertEquals(0, AppConfig.getMessageCount());
    }

    @Test
    public void whenTheAppIsNotRunningTheNotificationOpensTheMessagesTab() throws Exception {
        AppRunner.loggedIn("13915000004", "secret004");
        // Android lists only the app's own tasks: none while it is not running.
        push("新评论", "有人评论了你的帖子");
        Intent open = tapped("新评论");
        // When the app is not running, the tapped Intent carries this flag, and the app then opens
        // on the messages tab.
        assertTrue(open.getBooleanExtra("wd_notification_key", false));
        Activity main = AppRunner.follow(AppRunner.start(open));
        assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        messagesLoaded(main);

        push("", "woniu://app?view=post&postId=7&desc=新帖");
        // In the same state a command is not turned into a target screen; its whole protocol
        // string travels in WD_KEY_PROTOCOL.
        assertEquals("woniu://app?view=post&postId=7&desc=新帖", tapped("新帖").getStringExtra("WD_KEY_PROTOCOL"));
    }

    /** Lets the messages tab's list come back (this user has none), so that its loading dialog is gone. */
    private static void messagesLoaded(Activity main) throws Exception {
        View tab = ((MainTabAct) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_msg)).getView();
        // The empty view appearing is what shows the list request has returned.
        AppRunner.waitFor(() -> tab.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_null).getVisibility());
    }

    /** The system's task list as getRunningTasks reports it: one task, its top and base activity's package. */
    private static void tasks(String top, String base) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The ComponentNames are built from the package with a fixed ".Top" or ".Base" suffix, so
        // only the package comes from the arguments.
        task.topActivity = new ComponentName(top, top + ".Top");
        task.baseActivity = new ComponentName(base, base + ".Base");
        Context app = RuntimeEnvironment.getApplication();
        // Exactly one task is reported, replacing any list set earlier in the test.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** XG hands the app a pass-through message. */
    private static void push(String title, String content) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, title).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content));
        // The broadcast is handled on the main looper, so the test idles before checking the dot,
        // count or notification.
        AppRunner.idle(100);
    }

    /** The Intent that tapping the app's notification sends, after checking its title. */
    private static Intent tapped(String title) {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        assertEquals(title, n.tickerText);
        // contentIntent is a PendingIntent; its shadow gives back the Intent it was made from,
        // without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
