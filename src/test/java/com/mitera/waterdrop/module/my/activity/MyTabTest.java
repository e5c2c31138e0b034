/*
 * Checks the My tab's red dots, the created-topics list with a link into the app that opens a
 * topic list, and the followed-companies list with its new-post flags. Data is seeded through
 * SettingsTest.call and member before signing in. Screens are then opened by tapping and their row
 * beans compared. row and rows here skip header and footer views, and MyNotesTest uses them too.
 */
package com.mitera.waterdrop.module.my.activity;

import static com.mitera.waterdrop.module.my.activity.SettingsTest.call;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.member;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.myTab;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.open;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.WelcomeAct;
import com.mitera.waterdrop.module.my.bean.FocusComBean;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Creates a type "0" topic and returns its id from the response's "topic" object.
     */
    static long topic(LoginBean owner, String title) throws Exception {
        return call("/api/topic/add", "t", owner.getTicket(), "title", title, "desc", title + "的简介", "type", "0")
                .getAsJsonObject("topic").get("topicId").getAsLong();
    }

    /**
     * A plain type "1" post; the response is ignored.
     */
    static void post(LoginBean author, long topicId, String content) throws Exception {
        call("/api/post/add", "t", author.getTicket(), "topicId", String.valueOf(topicId), "type", "1", "content", content);
    }

    /**
     * The dot is the TextView's right compound drawable (index 2 of left, top, right, bottom); any
     * drawable there counts as shown.
     */
    static boolean dot(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    /** The list's rows below its header. */
    static Object row(ListView list, int i) {
        // i = 0 is the first item after the headers.
        return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    static int rows(ListView list) {
        // For example, an adapter count of 5 with one header and one footer gives 3 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void redDotsShowWhatIsNewSinceTheUserLooked() throws Exception {
        // me and colleague share an industry code and company name, so the colleague's post is
        // news for my company and industry. other is elsewhere and is followed below.
        LoginBean me = member("13914000001", "103", "蜗牛游戏14");
        LoginBean colleague = member("13914000011", "103", "蜗牛游戏14");
        LoginBean other = member("13914000012", "301", "汽车厂14");
        long topicId = topic(me, "红点话题14");
        // The follow comes before other posts, so that post is new for the followed company.
        call("/api/company/follow", "t", me.getTicket(), "companyId", String.valueOf(other.getUser().getCompanyId()));
        post(colleague, topicId, "同事的贴子");
        post(other, topicId, "关注的公司的贴子");
        signIn(me);

        Activity main = myTab();
        assertTrue(dot(main, R.id.tv_my_create_topic));
        assertTrue(dot(main, R.id.tv_my_company));
        assertTrue(dot(main, R.id.tv_my_direction));
        assertTrue(dot(main, R.id.tv_my_focus_com));

        Intent[] started = new Intent[1];
        // Opening the list clears its dot on the main screen before the rows have loaded.
        Activity topics = open(main, R.id.rl_my_created_topic, started);
        assertFalse(dot(main, R.id.tv_my_create_topic));
        AppRunner.waitFor(() -> rows((ListView) topics.findViewById(R.id.lv_ptr)) > 0);
        assertEquals("红点话题14", ((TopicBean) row((ListView) topics.findViewById(R.id.lv_ptr), 0)).getTitle());
        Activity company = open(main, R.id.rl_my_company, started);
        assertEquals(me.getUser().getCompanyId(), started[0].getLongExtra("companyId", 0));
        assertFalse(dot(main, R.id.tv_my_company));
        AppRunner.waitFor(() -> ((TextView) company.findViewById(R.id.tv_company_name)).length() > 0);
        assertEquals("蜗牛游戏14", ((TextView) company.findViewById(R.id.tv_company_name)).getText().toString());

        // The opened lists now read as seen on the server, while the industry and followed
        // company, never opened, stay new.
        JsonObject hasNew = call("/api/post/hasNew", "t", me.getTicket());
        assertFalse(hasNew.get("myTopic").getAsBoolean());
        assertFalse(hasNew.get("myCompany").getAsBoolean());
        assertTrue(hasNew.get("myIndustry").getAsBoolean());
        assertTrue(hasNew.get("followCompany").getAsBoolean());
        // A post made after looking turns myTopic back on.
        post(colleague, topicId, "又一个贴子");
        assertTrue(call("/api/post/hasNew", "t", me.getTicket()).get("myTopic").getAsBoolean());
    }

    @Test
    public void createdTopicsAndALinksTopicList() throws Exception {
        LoginBean me = member("13914000003", "101", "蜗牛14");
        // Another member's topic must not appear in my list.
        topic(member("13914000013", "101", "蜗牛14"), "别人的话题14");
        long first = topic(me, "我的话题14甲");
        topic(me, "我的话题14乙");
        long last = topic(me, "我的话题14丙");
        signIn(me);

        Intent[] started = new Intent[1];
        Activity topics = open(myTab(), R.id.rl_my_created_topic, started);
        assertEquals("我创建的话题", ((TextView) topics.findViewById(R.id.tv_public_title)).getText().toString());
        ListView list = (ListView) topics.findViewById(R.id.lv_ptr);
        AppRunner.waitFor(() -> rows(list) > 0);
        // Three rows, newest first: last at 0, first at 2.
        assertEquals(3, rows(list));
        assertEquals(last, ((TopicBean) row(list, 0)).getTopicId());
        assertEquals(first, ((TopicBean) row(list, 2)).getTopicId());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent toTopic = AppRunner.nextStarted(topics);
        assertEquals(ComprehendAct.class.getName(), toTopic.getComponent().getClassName());
        assertEquals(last, toTopic.getLongExtra("topicId", 0));

        // A link into the app names a list by its command, with the parameters it is asked with.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("woniu://app?view=list&needLogin=true&canPaging=false"
                + "&cmd=topic.createList&params=%7B%22pageSize%22%3A%222%22%7D"));
        // The link enters through WelcomeAct, and follow returns the screen it ends on.
        Activity linked = AppRunner.follow(Robolectric.buildActivity(WelcomeAct.class, link).setup().get());
        assertEquals(TopicListAct.class, linked.getClass());
        ListView linkedList = (ListView) linked.findViewById(R.id.lv_ptr);
        AppRunner.waitFor(() -> rows(linkedList) > 0);
        assertEquals(2, rows(linkedList));
        assertEquals(last, ((TopicBean) row(linkedList, 0)).getTopicId());
    }

    @Test
    public void followedCompaniesShowWhatIsNewAndOpenTheCompany() throws Exception {
        LoginBean a = member("13914000014", "201", "关注公司14甲");
        LoginBean b = member("13914000015", "202", "关注公司14乙");
        LoginBean me = member("13914000004", "203", "蜗牛14");
        String ticket = me.getTicket();
        call("/api/company/follow", "t", ticket, "companyId", String.valueOf(a.getUser().getCompanyId()));
        call("/api/company/follow", "t", ticket, "companyId", String.valueOf(b.getUser().getCompanyId()));
        // Only company a gets a post, so only its row is flagged new.
        post(a, topic(a, "公司的话题14"), "甲公司的新贴子");
        signIn(me);

        Intent[] started = new Intent[1];
        Activity main = myTab();
        assertTrue(dot(main, R.id.tv_my_focus_com));
        MyFocusComAct companies = (MyFocusComAct) open(main, R.id.rl_my_followed_company, started);
        assertFalse(dot(main, R.id.tv_my_focus_com));
        ListView list = (ListView) companies.findViewById(R.id.lv_ptr);
        AppRunner.waitFor(() -> rows(list) > 0);
        assertEquals(2, rows(list));
        // b comes first and a second; the rest of the test relies on that order.
        assertEquals("关注公司14乙", ((FocusComBean) row(list, 0)).getName());
        FocusComBean withNew = (FocusComBean) row(list, 1);
        assertTrue(withNew.isHasNew());
        // ll_null is the empty-state view, hidden while rows exist.
        assertEquals(View.GONE, companies.findViewById(R.id.ll_null).getVisibility());

        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        // Tapping clears the flag on the local bean at once.
        assertFalse(withNew.isHasNew());
        Intent toCompany = AppRunner.nextStarted(companies);
        assertEquals(1, toCompany.getIntExtra("WD_KEY_COMPREHEND_TYPE", 0));
        assertEquals(a.getUser().getCompanyId(), toCompany.getLongExtra("companyId", 0));
        Activity company = AppRunner.start(toCompany);
        AppRunner.waitFor(() -> ((TextView) company.findViewById(R.id.tv_company_name)).length() > 0);
        companies.onRefresh();
        // Compared by reference, because the refresh replaces the row beans; the new bean for a
        // must also read as not new.
        AppRunner.waitFor(() -> row(list, 1) != withNew);
        assertFalse(((FocusComBean) row(list, 1)).isHasNew());

        // Unfollowing both on the server makes the next refresh empty the list and show the empty
        // view with its text.
        call("/api/company/unfollow", "t", ticket, "companyId", String.valueOf(a.getUser().getCompanyId()));
        call("/api/company/unfollow", "t", ticket, "companyId", String.valueOf(b.getUser().getCompanyId()));
        companies.onRefresh();
        AppRunner.waitFor(() -> rows(list) == 0);
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, companies.findViewById(R.id.ll_null).getVisibility());
        assertEquals("您还没关注过公司", ((TextView) companies.findViewById(R.id.tv_null)).getText().toString());
    }
}
