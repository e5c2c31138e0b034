/*
 * Exercises the Discover tab's Hot and Recommend pages, its search and create buttons, and the
 * BaseActivity link router. Each test seeds topics and posts as other users straight through the
 * server with addTopic and addPost, then logs in a fresh user and launches the app. child reaches
 * the page fragment by finding the Discover fragment by its tab tag and then the wanted child.
 * rows reads the TopicBean items of a list adapter, and loadUntil pages the Hot list with
 * onLoadMore until a topic appears or the size stops growing. dot reads the banner indicator's
 * private current field by reflection.
 */
package com.mitera.waterdrop.module.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.discover.activity.TopicTypeAct;
import com.mitera.waterdrop.module.discover.fragment.TabDiscoverHot;
import com.mitera.waterdrop.module.discover.fragment.TabDiscoverRecommend;
import com.mitera.waterdrop.module.my.activity.MyNoteAct;
import com.mitera.waterdrop.module.my.activity.TopicListAct;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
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
        // Two posts by another user give the topic the post count shown on its row.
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
        // Five pages for three banners means one copy at each end, so setting item 2, the second
        // real banner, puts the dot on index 1.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        assertEquals(1, dot(dots));
        // Page 0 is the copy of the last banner, so the pager jumps to item 3, the real last
        // banner, and the dot moves to index 2.
        pager.setCurrentItem(0, false);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(2, dot(dots));

        ListView list = hot.getView().findViewById(R.id.lv_ptr);
        // The topic may lie past the first page, so the list is loaded until it shows. The row
        // counts only TopicBean items, and the header count is added to turn it into an adapter
        // position.
        int row = loadUntil(hot, list, topic);
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        // The count line must reflect the two posts added above.
        assertEquals("共2条贴子", ((TextView) view.findViewById(R.id.tv_topic_count)).getText().toString());
        view.findViewById(R.id.fl_topic).performClick();
        Intent opened = AppRunner.nextStarted(main);
        assertEquals(ComprehendAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(topic, opened.getLongExtra("topicId", 0));

        // The new-notes button starts its screen with type 6, and the hot-notes button opens
        // MyNoteAct with type 7.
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
        // Seventeen topics are more than the 15 rows of page one, so at least one more page must
        // load.
        for (int i = 0; i < 17; i++) {
            mine.add(addTopic(ticket, "分页话题7-" + i, 0));
        }
        AppRunner.loggedIn("13907000012", "secret712");
        TabDiscoverHot hot = child(AppRunner.launch(), TabDiscoverHot.class);
        ListView list = hot.getView().findViewById(R.id.lv_ptr);
        assertEquals(15, rows(list).size());

        // -1 matches no topic, so this loads pages until a load adds no rows.
        loadUntil(hot, list, -1);
        Set<Long> seen = new HashSet<>();
        for (TopicBean t : rows(list)) {
            // Set.add returns false on a repeat, so a topic shown on two pages fails with its
            // title.
            assertTrue("repeated " + t.getTitle(), seen.add(t.getTopicId()));
        }
        assertTrue(seen.containsAll(mine));
        int all = rows(list).size();
        // Once a load brought nothing new, another onLoadMore must leave the row count unchanged.
        hot.onLoadMore(); // nothing more to ask for
        AppRunner.idle(2000);
        assertEquals(all, rows(list).size());

        // A refresh goes back to page one, so the list shrinks to the first 15 rows.
        hot.onRefresh();
        AppRunner.idle(1500);
        assertEquals(15, rows(list).size());
    }

    @Test
    public void recommendedAndLatestTopicsInTwoSections() throws Exception {
        long followed = 0;
        // The first user creates the topic on the first pass, and all three users then follow it,
        // giving it three followers.
        for (int i = 0; i < 3; i++) {
            String ticket = AppRunner.register("1390700002" + i, "secret72" + i).getTicket();
            if (i == 0) {
                followed = addTopic(ticket, "推荐话题7-1", 0);
            }
            AppRunner.post("/api/topic/follow", "t", ticket, "topicId", String.valueOf(followed));
        }
        // The logged-in user creates and follows a topic of its own, which must appear in the
        // second section rather than among the recommendations.
        String mine = AppRunner.loggedIn("13907000029", "secret729").getTicket();
        long latest = addTopic(mine, "最新话题7-1", 0);
        AppRunner.post("/api/topic/follow", "t", mine, "topicId", String.valueOf(latest));
        Activity main = AppRunner.launch();
        TabDiscoverRecommend recommend = child(main, TabDiscoverRecommend.class);
        // This gives the Recommend page's request time to come back after launch.
        AppRunner.idle(1000);

        ListView list = recommend.getView().findViewById(R.id.lv_ptr);
        List<TopicBean> rows = rows(list);
        int first = -1, latestRow = -1;
        for (int i = 0; i < rows.size(); i++) {
            // first keeps the earliest row holding the followed topic; later repeats do not move
            // it.
            first = rows.get(i).getTopicId() == followed && first < 0 ? i : first;
            // The second section's row is the one marked top with that main title; if there are
            // several, latestRow ends on the last.
            if ("最新话题".equals(rows.get(i).getMainTitle()) && rows.get(i).isTop()) {
                latestRow = i;
            }
        }
        // The followed topic must appear in the first section, before the second one starts.
        assertTrue(first >= 0 && first < latestRow);
        assertEquals("蜗牛推荐", rows.get(0).getMainTitle());
        assertEquals(latest, rows.get(latestRow).getTopicId());
        // Rows before the second section are the recommendations, and the user's own followed
        // topic must not be among them.
        for (TopicBean t : rows.subList(0, latestRow)) {
            assertFalse("a followed topic is not recommended", t.getTopicId() == latest);
        }
        View view = list.getAdapter().getView(first + list.getHeaderViewsCount(), null, list);
        // Recommended rows hide the post count that Hot rows show.
        assertEquals(View.GONE, view.findViewById(R.id.tv_topic_count).getVisibility());
        view.findViewById(R.id.fl_topic).performClick();
        assertEquals(followed, AppRunner.nextStarted(main).getLongExtra("topicId", 0));
    }

    @Test
    public void searchFindsTopicsByTitleAndThePlusOpensTopicCreation() throws Exception {
        long topic = addTopic(AppRunner.register("13907000031", "secret731").getTicket(), "搜索话题7-甲", 0);
        AppRunner.loggedIn("13907000032", "secret732");
        Activity main = AppRunner.launch();
        // The search and plus buttons belong to the Discover fragment itself, the parent of its
        // Hot child.
        View discover = child(main, TabDiscoverHot.class).getParentFragment().getView();
        discover.findViewById(R.id.iv_right_btn).performClick();
        assertEquals(TopicTypeAct.class.getName(), AppRunner.nextStarted(main).getComponent().getClassName());

        discover.findViewById(R.id.iv_topic_search).performClick();
        Activity search = AppRunner.start(AppRunner.nextStarted(main));
        EditText query = search.findViewById(R.id.et_my_cpmpany_name_change);
        query.setText("没有这个话题7");
        // The search runs on text change with no submit, and 1.5 s of looper time lets the answer
        // arrive.
        AppRunner.idle(1500);
        assertEquals("未找到相关话题", ((TextView) search.findViewById(R.id.tv_comp_remind)).getText().toString());
        query.setText("搜索话题7");
        AppRunner.idle(1500);
        ListView list = search.findViewById(R.id.lv_comp_name_reming);
        // The query is a prefix of the seeded title and matches that topic alone.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("搜索话题7-甲", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_comp_name)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent opened = AppRunner.nextStarted(search);
        assertEquals(ComprehendAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(topic, opened.getLongExtra("topicId", 0));
    }

    @Test
    public void aBannerOpensTheListItNames() throws Exception {
        long topic = addTopic(AppRunner.loggedIn("13907000041", "secret741").getTicket(), "横幅话题7-1", 0);
        Activity main = AppRunner.launch();
        ViewPager pager = child(main, TabDiscoverHot.class).getView().findViewById(R.id.auto_vp);
        // Item 1 is the first real banner; the child whose left edge equals the scroll position is
        // the page on screen, and it gets the click.
        pager.setCurrentItem(1, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent opened = AppRunner.nextStarted(main);
        assertEquals(TopicListAct.class.getName(), opened.getComponent().getClassName());
        Activity list = AppRunner.start(opened);
        AppRunner.idle(1500);
        List<TopicBean> rows = rows(list.findViewById(R.id.lv_ptr));
        assertEquals(topic, rows.get(0).getTopicId());
        // The banner's list starts with the topic just created and holds at most ten rows.
        assertTrue(rows.size() <= 10);
    }

    @Test
    public void theLinkRouterOpensAPageAPostACheckInTopicOrAList() throws Exception {
        AppRunner.loggedIn("13907000051", "secret751");
        BaseActivity main = (BaseActivity) AppRunner.launch();
        String page = AppRunner.SERVER.baseUrl() + "/pages/guide.html";
        // An http link opens a web screen that loads exactly that URL.
        main.parsersUrl(page);
        Activity web = AppRunner.start(AppRunner.nextStarted(main));
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());

        main.parsersUrl("woniu://t.example/pages?view=post&postId=12");
        Intent opened = AppRunner.nextStarted(main);
        assertEquals(NoteDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(12L, opened.getLongExtra("postId", 0));

        // Type 16 sends a single-view link to CheckInListAct, where type 0 opens ComprehendAct.
        main.parsersUrl("woniu://t.example/pages?view=single&topicId=5&type=16");
        opened = AppRunner.nextStarted(main);
        assertEquals(CheckInListAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(5L, opened.getLongExtra("topicId", 0));

        // For a list link, the cmd topic.hotList becomes the server URL /api/topic/hotList, params
        // arrives decoded as {}, and canPaging false is passed on.
        main.parsersUrl("woniu://t.example/pages?view=list&needLogin=true&canPaging=false&cmd=topic.hotList&params=%7B%7D");
        opened = AppRunner.nextStarted(main);
        assertEquals(TopicListAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppRunner.SERVER.baseUrl() + "/api/topic/hotList", opened.getStringExtra("cmd"));
        assertEquals("{}", opened.getStringExtra("params"));
        assertFalse(opened.getBooleanExtra("canPaging", true));

        // Links that lack what their view needs open nothing.
        main.parsersUrl("woniu://t.example/pages?view=list&cmd=topic.hotList");
        // Both links are tried before the single check, so a start by either one would be found.
        main.parsersUrl("woniu://t.example/pages?view=single&topicId=0&type=0");
        assertNull(AppRunner.nextStarted(main));
    }

    public static long addTopic(String ticket, String title, int type) throws Exception {
        String json = AppRunner.post("/api/topic/add", "t", ticket, "title", title, "desc", title + "的简介",
                "type", String.valueOf(type), "cards", type == 1 ? "[\"早起\"]" : "");
        // Throws if the answer has no topic object, so a failed add stops the test at the seeding
        // step.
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
        // Null when the Discover fragment holds no child of that kind.
        return null;
    }

    public static List<TopicBean> rows(ListView list) {
        List<TopicBean> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items of other types, such as header entries, are skipped.
            if (list.getAdapter().getItem(i) instanceof TopicBean) {
                rows.add((TopicBean) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** Pulls up for more until the topic shows (or, for -1, until nothing more comes); returns its row. */
    static int loadUntil(TabDiscoverHot hot, ListView list, long topicId) throws Exception {
        // before starts at -1 so the loop always runs at least once, and it stops when a load
        // leaves the row count where it was. Each round waits 2 s of looper time for the page to
        // arrive.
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
        // current is private, so it is read by reflection; if the field is renamed this throws
        // NoSuchFieldException.
        Field current = PageControlView.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.getInt(dots);
    }
}
