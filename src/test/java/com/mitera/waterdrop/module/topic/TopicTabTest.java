/*
 * Robolectric tests of the topic tab in the main screen. The tab shows the user's followed topics
 * and the topics they took part in as two titled groups, and each row carries first, middle and
 * last flags for its place in the group. topicTab builds that state on the server and stores the
 * ticket and both topic ids in fields the tests read afterwards, so it must run first. open
 * switches to the tab and returns its TopicFragment. The tests then click, long-press, refresh,
 * broadcast through sendReceiver and pull the list. They check rows through DiscoverTest.rows,
 * through views the adapter builds, against the server, and against the list cached in shared
 * preferences.
 */
package com.mitera.waterdrop.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.discover.DiscoverTest;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.fragment.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicTabTest {

    /**
     * Set by topicTab: the tested user's ticket, and the ids of the followed topic and of the
     * joined topic (posted in, then unfollowed).
     */
    private String ticket;
    private long followed, joined;

    /** The user follows one topic where someone else posted twice, and posted in another, then stopped following it. */
    private TopicFragment topicTab(String phone) throws Exception {
        // The other user's phone comes from digits 7 and 8 of the tested one: 13908000101 gives
        // 1390800 + 01 + 99 = 13908000199, so each test gets its own other user.
        String other = AppRunner.register("1390800" + phone.substring(7, 9) + "99", "secret899").getTicket();
        followed = DiscoverTest.addTopic(other, "关注话题8-" + phone, 0);
        joined = DiscoverTest.addTopic(other, "参与话题8-" + phone, 0);
        ticket = AppRunner.loggedIn(phone, "secret8").getTicket();
        // The follow comes before the other user's two posts, which make the followed topic's
        // fresh count; the unfollow comes after the user's own post in the joined topic.
        AppRunner.post("/api/topic/follow", "t", ticket, "topicId", String.valueOf(followed));
        DiscoverTest.addPost(other, followed, "别人的第一条");
        DiscoverTest.addPost(other, followed, "别人的第二条");
        DiscoverTest.addPost(ticket, joined, "我的一条");
        AppRunner.post("/api/topic/unfollow", "t", ticket, "topicId", String.valueOf(joined));
        return open(AppRunner.launch());
    }

    private static TopicFragment open(Activity main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        AppRunner.idle(1000);
        return (TopicFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_topic));
    }

    /**
     * The followed group comes first with a fresh count of 2, and the joined group second without
     * a count. The empty view stays hidden, and the list is cached under
     * WD_KEY_JSON_F1_FOLLOWLIST.
     */
    @Test
    public void followedAndJoinedTopicsInGroupsWithTheirFreshPosts() throws Exception {
        TopicFragment tab = topicTab("13908000101");
        ListView list = tab.getView().findViewById(R.id.lv_ptr);
        List<TopicBean> rows = DiscoverTest.rows(list);
        assertEquals(2, rows.size());
        assertEquals(followed, rows.get(0).getTopicId());
        assertEquals("我关注的话题", rows.get(0).getMainTitle());
        assertEquals(joined, rows.get(1).getTopicId());
        assertEquals("我参与的话题", rows.get(1).getMainTitle());
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.tv_topic_count)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_topic_count).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ll_null).getVisibility());
        // One type-1 banner: no dots.
        assertEquals(3, ((ViewPager) tab.getView().findViewById(R.id.auto_vp)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.pcv).getVisibility());
        assertTrue(App.getSharePref().getString("WD_KEY_JSON_F1_FOLLOWLIST", "").contains("参与话题8-13908000101"));
    }

    /**
     * Clicking the row clears its badge at once; after the topic page has been opened, a refresh
     * from the server also reports fresh 0.
     */
    @Test
    public void openingATopicClearsItsFreshBadge() throws Exception {
        TopicFragment tab = topicTab("13908000201");
        ListView list = tab.getView().findViewById(R.id.lv_ptr);
        row(list, 0).findViewById(R.id.fl_topic).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_topic_count).getVisibility());

        Intent opened = AppRunner.nextStarted(tab.getActivity());
        assertEquals(ComprehendAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(followed, opened.getLongExtra("topicId", 0));
        AppRunner.start(opened);
        AppRunner.idle(1500);
        tab.onRefresh();
        AppRunner.idle(1500);
        assertEquals(0, DiscoverTest.rows(list).get(0).getFresh());
    }

    /**
     * A long-press offers to stop following a followed topic and to remove a joined one.
     * Confirming both shows the empty view with its hint text.
     */
    @Test
    public void longPressStopsFollowingOrRemoves() throws Exception {
        TopicFragment tab = topicTab("13908000301");
        ListView list = tab.getView().findViewById(R.id.lv_ptr);
        row(list, 0).findViewById(R.id.fl_topic).performLongClick();
        assertEquals("是否取消关注", confirm());
        assertEquals(1, DiscoverTest.rows(list).size());
        assertEquals(joined, DiscoverTest.rows(list).get(0).getTopicId());

        row(list, 0).findViewById(R.id.fl_topic).performLongClick();
        assertEquals("是否移除", confirm());
        assertEquals(0, DiscoverTest.rows(list).size());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ll_null).getVisibility());
        assertEquals("去关注感兴趣的话题吧", ((TextView) tab.getView().findViewById(R.id.tv_null)).getText().toString());

        // With partakeFlag 1 the answer carries both topicList and partakeTopicList, and both must
        // be empty.
        String answer = AppRunner.post("/api/topic/followList", "t", ticket, "partakeFlag", "1");
        assertEquals(0, JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("topicList").size());
        assertEquals(0, JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("partakeTopicList").size());
    }

    /**
     * Following from the joined topic's page moves it under the followed title as that group's
     * last row.
     */
    @Test
    public void followingOnATopicPageMovesItIntoTheFollowedGroup() throws Exception {
        TopicFragment tab = topicTab("13908000401");
        ListView list = tab.getView().findViewById(R.id.lv_ptr);
        row(list, 1).findViewById(R.id.fl_topic).performClick();
        Activity page = AppRunner.start(AppRunner.nextStarted(tab.getActivity()));
        AppRunner.idle(1500);
        page.findViewById(R.id.tv_public_fade_title_save).performClick();
        AppRunner.idle(1500);

        List<TopicBean> rows = DiscoverTest.rows(list);
        assertEquals(2, rows.size());
        assertEquals(joined, rows.get(1).getTopicId());
        assertEquals("我关注的话题", rows.get(0).getMainTitle());
        assertTrue(rows.get(1).isBottom() && !rows.get(1).isTop());
        assertFalse(rows.get(0).isBottom());
        // The regex requires the title to follow "topicList":[ with no ] in between, that is,
        // inside the followed array of the cache.
        assertTrue(App.getSharePref().getString("WD_KEY_JSON_F1_FOLLOWLIST", "").matches(".*\"topicList\":\\[[^\\]]*参与话题8-13908000401.*"));
    }

    @Test
    public void broadcastsRegroupTheListWithoutRepeatsOrStaleFlags() throws Exception {
        TopicFragment tab = topicTab("13908000501");
        BaseActivity main = (BaseActivity) tab.getActivity();
        ListView list = tab.getView().findViewById(R.id.lv_ptr);

        // A follow of a topic already followed changes nothing.
        main.sendReceiver(followed, "0", 4, "关注话题8-13908000501");
        AppRunner.idle(100);
        assertEquals(2, DiscoverTest.rows(list).size());

        // A follow of a new check-in topic adds it below the followed one, which is no longer the group's last.
        long checkIn = DiscoverTest.addTopic(ticket, "打卡话题8-13908000501", 2);
        main.sendReceiver(checkIn, "2", 4, "打卡话题8-13908000501");
        AppRunner.idle(100);
        List<TopicBean> rows = DiscoverTest.rows(list);
        assertEquals(checkIn, rows.get(1).getTopicId());
        assertTrue(rows.get(0).isTop() && !rows.get(0).isBottom());
        assertTrue(rows.get(1).isBottom() && !rows.get(1).isTop());
        // The joined topic is alone in its group, so it is both first and last.
        assertTrue(rows.get(2).isTop() && rows.get(2).isBottom());
        // A check-in topic's row opens CheckInListAct rather than the topic page.
        row(list, 1).findViewById(R.id.fl_topic).performClick();
        assertEquals(CheckInListAct.class.getName(), AppRunner.nextStarted(main).getComponent().getClassName());

        // An unfollow takes it out again; the followed topic is the group's only row once more.
        main.sendReceiver(checkIn, "0", 6, "");
        AppRunner.idle(100);
        rows = DiscoverTest.rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isTop() && rows.get(0).isBottom() && !rows.get(0).isCenter());

        // A topic id of 0 is refused with the 数据错误 toast.
        main.sendReceiver(0, "0", 4, "");
        AppRunner.idle(100);
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Of 17 followed topics, 15 load first and a pull at the bottom fetches the other 2. A pull at
     * the top returns to 15.
     */
    @Test
    public void aSecondPageOfFollowedTopicsJoinsTheGroup() throws Exception {
        String mine = AppRunner.loggedIn("13908000601", "secret8").getTicket();
        List<Long> topics = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            topics.add(DiscoverTest.addTopic(mine, "分页关注8-" + i, 0));
            AppRunner.post("/api/topic/follow", "t", mine, "topicId", String.valueOf(topics.get(i)));
        }
        TopicFragment tab = open(AppRunner.launch());
        ListView list = tab.getView().findViewById(R.id.lv_ptr);
        assertEquals(15, DiscoverTest.rows(list).size());
        pull(list, -400);
        assertEquals(17, DiscoverTest.rows(list).size());
        // Past the end, then back to page 1: a pull at the bottom pages on again.
        pull(list, -400);
        pull(list, 400);
        assertEquals(15, DiscoverTest.rows(list).size());
        pull(list, -400);
        List<TopicBean> rows = DiscoverTest.rows(list);
        assertEquals(17, rows.size());
        // Rows come newest first, so row i holds topics.get(16 - i); exactly one row is marked
        // first, and only row 16 last.
        int tops = 0;
        for (int i = 0; i < rows.size(); i++) {
            assertEquals((long) topics.get(16 - i), rows.get(i).getTopicId());
            tops += rows.get(i).isTop() ? 1 : 0;
            assertEquals(i == 16, rows.get(i).isBottom());
        }
        assertEquals(1, tops);
    }

    /** A finger pulling the list at its top (dy > 0) or at its bottom (dy < 0), once the list is scrolled there. */
    private static void pull(ListView list, int dy) throws Exception {
        for (int i = 0; i < list.getCount(); i++) {
            // Scrolls half a list height per item towards the pulled end before
            // NoteDetailTest.pull makes the gesture; the idle afterwards lets the load finish.
            list.scrollListBy(dy > 0 ? -list.getHeight() / 2 : list.getHeight() / 2);
        }
        AppRunner.idle(100);
        NoteDetailTest.pull(list, dy);
        AppRunner.idle(2000);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter, with no view to recycle and offset past the
        // headers, so each call reflects the adapter's current data.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Says yes to the dialog shown; returns its question. */
    private static String confirm() throws Exception {
        // Takes the latest alert dialog, records its message and presses yes, then idles so the
        // work it starts can finish.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(1500);
        return message;
    }
}
