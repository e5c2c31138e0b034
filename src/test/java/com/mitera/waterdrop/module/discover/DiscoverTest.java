package com.mitera.waterdrop.module.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.discover.fragment.TabDiscoverHot;
import com.mitera.waterdrop.module.discover.fragment.TabDiscoverRecommend;
import com.mitera.waterdrop.module.my.activity.MyNoteAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.views.PageControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void hotTopicsShowBannersWithTheirDotAndRowsWithPostCounts() throws Exception {
        String other = AppRunner.register("13907000001", "secret701").getTicket();
        long topic = addTopic(other, "热门话题7-1", 0);
        addPost(other, topic, "第一条");
        addPost(other, topic, "第二条");
        AppRunner.loggedIn("13907000002", "secret702");
        Activity main = AppRunner.launch();
        TabDiscoverHot hot = child(main, TabDiscoverHot.class);

        // Three type-2 banners on a pager padded with a copy at each end; a swipe moves the dot.
        ViewPager pager = hot.getView().findViewById(R.id.auto_vp);
        PageControlView dots = hot.getView().findViewById(R.id.pcv);
        assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.fl_auto_vp).getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        assertEquals(1, dot(dots));
        pager.setCurrentItem(0, false);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(2, dot(dots));

        ListView list = hot.getView().findViewById(R.id.lv_ptr);
        int row = loadUntil(hot, list, topic);
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        assertEquals("共2条贴子", ((TextView) view.findViewById(R.id.tv_topic_count)).getText().toString());
        view.findViewById(R.id.fl_topic).performClick();
        Intent opened = AppRunner.nextStarted(main);
        assertEquals(ComprehendAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(topic, opened.getLongExtra("topicId", 0));

        hot.getView().findViewById(R.id.fl_new_note).performClick();
        assertEquals(6, AppRunner.nextStarted(main).getIntExtra("type", 0));
        hot.getView().findViewById(R.id.fl_hot_note).performClick();
        opened = AppRunner.nextStarted(main);
        assertEquals(MyNoteAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("type", 0));
    }

    @Test
    public void hotPagesFollowPageOneWithoutRepeatsUntilNoMore() throws Exception {
        String ticket = AppRunner.register("13907000011", "secret711").getTicket();
        List<Long> mine = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            mine.add(addTopic(ticket, "分页话题7-" + i, 0));
        }
        AppRunner.loggedIn("13907000012", "secret712");
        TabDiscoverHot hot = child(AppRunner.launch(), TabDiscoverHot.class);
        ListView list = hot.getView().findViewById(R.id.lv_ptr);
        assertEquals(15, rows(list).size());

        loadUntil(hot, list, -1);
        Set<Long> seen = new HashSet<>();
        for (TopicBean t : rows(list)) {
            assertTrue("repeated " + t.getTitle(), seen.add(t.getTopicId()));
        }
        assertTrue(seen.containsAll(mine));
        int all = rows(list).size();
        hot.onLoadMore(); // nothing more to ask for
        AppRunner.idle(2000);
        assertEquals(all, rows(list).size());

        hot.onRefresh();
        AppRunner.idle(1500);
        assertEquals(15, rows(list).size());
    }

    @Test
    public void recommendedAndLatestTopicsInTwoSections() throws Exception {
        long followed = 0;
        for (int i = 0; i < 3; i++) {
            String ticket = AppRunner.register("1390700002" + i, "secret72" + i).getTicket();
            if (i == 0) {
                followed = addTopic(ticket, "推荐话题7-1", 0);
            }
            AppRunner.post("/api/topic/follow", "t", ticket, "topicId", String.valueOf(followed));
        }
        String mine = AppRunner.loggedIn("13907000029", "secret729").getTicket();
        long latest = addTopic(mine, "最新话题7-1", 0);
        AppRunner.post("/api/topic/follow", "t", mine, "topicId", String.valueOf(latest));
        Activity main = AppRunner.launch();
        TabDiscoverRecommend recommend = child(main, TabDiscoverRecommend.class);
        AppRunner.idle(1000);

        ListView list = recommend.getView().findViewById(R.id.lv_ptr);
        List<TopicBean> rows = rows(list);
        int first = -1, latestRow = -1;
        for (int i = 0; i < rows.size(); i++) {
            first = rows.get(i).getTopicId() == followed && first < 0 ? i : first;
            if ("最新话题".equals(rows.get(i).getMainTitle()) && rows.get(i).isTop()) {
                latestRow = i;
            }
        }
        assertTrue(first >= 0 && first < latestRow);
        assertEquals("蜗牛推荐", rows.get(0).getMainTitle());
        assertEquals(latest, rows.get(latestRow).getTopicId());
        for (TopicBean t : rows.subList(0, latestRow)) {
            assertFalse("a followed topic is not recommended", t.getTopicId() == latest);
        }
        View view = list.getAdapter().getView(first + list.getHeaderViewsCount(), null, list);
        assertEquals(View.GONE, view.findViewById(R.id.tv_topic_count).getVisibility());
        view.findViewById(R.id.fl_topic).performClick();
        assertEquals(followed, AppRunner.nextStarted(main).getLongExtra("topicId", 0));
    }

    public static long addTopic(String ticket, String title, int type) throws Exception {
        String json = AppRunner.post("/api/topic/add", "t", ticket, "title", title, "desc", title + "的简介",
                "type", String.valueOf(type), "cards", type == 1 ? "[\"早起\"]" : "");
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("topic").get("topicId").getAsLong();
    }

    public static void addPost(String ticket, long topicId, String content) throws Exception {
        AppRunner.post("/api/post/add", "t", ticket, "topicId", String.valueOf(topicId), "type", "1", "content", content);
    }

    /** The Discover tab's page of the given kind. */
    static <T extends Fragment> T child(Activity main, Class<T> kind) {
        Fragment discover = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_discover));
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        return null;
    }

    public static List<TopicBean> rows(ListView list) {
        List<TopicBean> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TopicBean) {
                rows.add((TopicBean) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** Pulls up for more until the topic shows (or, for -1, until nothing more comes); returns its row. */
    static int loadUntil(TabDiscoverHot hot, ListView list, long topicId) throws Exception {
        for (int before = -1; before != rows(list).size(); ) {
            for (int i = 0; i < rows(list).size(); i++) {
                if (rows(list).get(i).getTopicId() == topicId) {
                    return i;
                }
            }
            before = rows(list).size();
            hot.onLoadMore();
            AppRunner.idle(2000);
        }
        return -1;
    }

    static int dot(PageControlView dots) throws Exception {
        Field current = PageControlView.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.getInt(dots);
    }
}
