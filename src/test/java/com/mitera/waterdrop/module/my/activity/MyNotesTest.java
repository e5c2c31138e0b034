/*
 * Checks the My tab's post lists and Discover's latest and hot post buttons against a server
 * seeded through its API. It reuses SettingsTest for server calls and sign-in, and MyTabTest for
 * reading rows below list headers. Each test builds data as other members, signs in, opens screens
 * by tapping, and compares post ids in row order. The Intent array handed to open and tap is an
 * out-parameter that receives the Intent that started the next screen.
 */
package com.mitera.waterdrop.module.my.activity;

import static com.mitera.waterdrop.module.my.activity.MyTabTest.row;
import static com.mitera.waterdrop.module.my.activity.MyTabTest.rows;
import static com.mitera.waterdrop.module.my.activity.MyTabTest.topic;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.call;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.member;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.myTab;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.open;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.discover.fragment.DiscoverFragment;
import com.mitera.waterdrop.module.discover.fragment.TabDiscoverHot;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

    /**
     * Ticket and topic id fill the first four slots and the extra pairs follow in order; two extra
     * pairs give an eight-element array. Returns the server's "post" object.
     */
    static JsonObject post(LoginBean author, long topicId, String... extra) throws Exception {
        String[] kv = new String[4 + extra.length];
        System.arraycopy(new String[] {"t", author.getTicket(), "topicId", String.valueOf(topicId)}, 0, kv, 0, 4);
        System.arraycopy(extra, 0, kv, 4, extra.length);
        return call("/api/post/add", kv).getAsJsonObject("post");
    }

    static long id(JsonObject post) {
        return post.get("postId").getAsLong();
    }

    /**
     * Waits until at least one row sits past the headers and footers, so callers may read row 0 at
     * once.
     */
    static ListView list(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lv_ptr);
        AppRunner.waitFor(() -> rows(list) > 0);
        return list;
    }

    /**
     * i counts from the first row below the header.
     */
    static long postAt(ListView list, int i) {
        return ((NoteBean) row(list, i)).getPostId();
    }

    /** The header of Discover's hot tab, which holds the latest and hot posts buttons. */
    static View hotTabHeader(FragmentActivity main) {
        // Only DiscoverFragment tabs are searched; any other tab gives an empty list, so the inner
        // loop does nothing.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab instanceof DiscoverFragment ? tab.getChildFragmentManager().getFragments()
                    : new ArrayList<Fragment>()) {
                if (page instanceof TabDiscoverHot) {
                    ListView list = (ListView) page.getView().findViewById(R.id.lv_ptr);
                    for (int i = 0; i < list.getHeaderViewsCount(); i++) {
                        // Header views are rebuilt through the adapter at positions below
                        // getHeaderViewsCount, and the one holding fl_new_note is taken.
                        View header = list.getAdapter().getView(i, null, list);
                        if (header.findViewById(R.id.fl_new_note) != null) {
                            return header;
                        }
                    }
                }
            }
        }
        // Reached when no hot page has that header, failing the test.
        throw new AssertionError("no hot tab");
    }

    /**
     * Like SettingsTest.open, but for a view inside the header; started[0] is written inside the
     * lambda because a captured local must be effectively final.
     */
    static Activity tap(View header, int id, Activity main, Intent[] started) throws Exception {
        header.findViewById(id).performClick();
        AppRunner.waitFor(() -> (started[0] = AppRunner.nextStarted(main)) != null);
        return AppRunner.start(started[0]);
    }

    @Test
    public void theUsersPostListsPageOpenThePostAndFollowItsLikes() throws Exception {
        LoginBean other = member("13914000021", "101", "蜗牛14");
        long topicId = topic(other, "贴子话题14");
        long liked = id(post(other, topicId, "type", "1", "content", "别人的贴子14"));
        JsonObject vote = post(other, topicId, "type", "5", "content", "投票14", "voteOptions", "[\"是\",\"否\"]");
        long commented = id(post(other, topicId, "type", "1", "content", "被评论的贴子14"));
        JsonObject card = call("/api/topic/add", "t", other.getTicket(), "title", "打卡话题14", "desc", "早起",
                "type", "1", "cards", "[\"早起14\"]").getAsJsonObject("topic");
        LoginBean me = member("13914000002", "101", "蜗牛14");
        // 21 posts, one more than the first page of 20 checked below, so the oldest only shows
        // after a second load.
        for (int i = 1; i <= 21; i++) {
            post(me, topicId, "type", "1", "content", "我的贴子14-" + i);
        }
        String t = me.getTicket();
        call("/api/post/favour", "t", t, "postId", String.valueOf(liked));
        // The option id is taken from the vote post's first affix, first option.
        call("/api/post/vote", "t", t, "postId", String.valueOf(id(vote)), "optionId", vote.getAsJsonArray("affixList")
                .get(0).getAsJsonObject().getAsJsonArray("voteOptionList").get(0).getAsJsonObject().get("optionId").getAsString());
        call("/api/post/addComment", "t", t, "postId", String.valueOf(commented), "comment", "我的评论");
        long punched = id(call("/api/post/punchCard", "t", t, "topicId", card.get("topicId").getAsString(), "cardId",
                card.getAsJsonObject("topicAffix").getAsJsonArray("cardDetailList").get(0).getAsJsonObject().get("cardId").getAsString())
                .getAsJsonObject("post"));
        signIn(me);
        Activity main = myTab();
        Intent[] started = new Intent[1];

        // Each pair holds the button id and the only post id its list should show; the id is
        // stored as long and cast back to int for the tap.
        long[][] lists = {{R.id.rl_my_commented_note, commented}, {R.id.rl_my_favourite_note, liked},
                {R.id.rl_my_voted_note, id(vote)}, {R.id.rl_my_checked_in, punched}};
        for (long[] expected : lists) {
            ListView list = list(open(main, (int) expected[0], started));
            assertEquals(1, rows(list));
            assertEquals(expected[1], postAt(list, 0));
        }

        MyNoteAct published = (MyNoteAct) open(main, R.id.rl_my_published_note, started);
        ListView list = list(published);
        // Newest first, so the 21st post is on top of the 20-row first page.
        assertEquals(20, rows(list));
        assertEquals("我的贴子14-21", ((NoteBean) row(list, 0)).getContent());
        // onLoadMore is called directly rather than scrolling; the list must grow to 21, with the
        // oldest post last.
        published.onLoadMore();
        AppRunner.waitFor(() -> rows(list) == 21);
        assertEquals("我的贴子14-1", ((NoteBean) row(list, 20)).getContent());

        // The post opens from its row; a like given there shows in the list.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent toDetail = AppRunner.nextStarted(published);
        assertEquals(postAt(list, 0), toDetail.getLongExtra("postId", 0));
        NoteDetailAct detail = (NoteDetailAct) AppRunner.start(toDetail);
        ListView note = (ListView) detail.findViewById(R.id.lv_note);
        AppRunner.waitFor(() -> note.getAdapter().getCount() > 0);
        note.getAdapter().getView(0, null, note).findViewById(R.id.tv_vote_or_favor_count).performClick();
        // The like given on the detail screen has to reach the list's own row bean; the wait polls
        // until it does.
        AppRunner.waitFor(() -> ((NoteBean) row(list, 0)).isFavour());
        assertEquals(1, ((NoteBean) row(list, 0)).getFavourCount());
        assertTrue(call("/api/post/detail", "t", t, "postId", String.valueOf(postAt(list, 0)))
                .getAsJsonObject("post").get("favour").getAsBoolean());
        // An unlike on the list's own card counts once.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_vote_or_favor_count).performClick();
        AppRunner.idle(1000);
        assertFalse(((NoteBean) row(list, 0)).isFavour());
        assertEquals(0, ((NoteBean) row(list, 0)).getFavourCount());
    }

    @Test
    public void latestAndHotPostsFromDiscover() throws Exception {
        LoginBean other = member("13914000022", "101", "蜗牛14");
        long topicId = topic(other, "热门话题14");
        long hot = id(post(other, topicId, "type", "1", "content", "热门的贴子14"));
        // Created after hot, so a newest-first list puts it first.
        long latest = id(post(other, topicId, "type", "1", "content", "最新的贴子14"));
        // Two other members like hot, giving it more likes than latest.
        for (String phone : new String[] {"13914000023", "13914000024"}) {
            call("/api/post/favour", "t", member(phone, "101", "蜗牛14").getTicket(), "postId", String.valueOf(hot));
        }
        signIn(member("13914000025", "101", "蜗牛14"));
        Activity main = AppRunner.launch();
        Intent[] started = new Intent[1];

        View header = hotTabHeader((FragmentActivity) main);
        ListView newest = list(tap(header, R.id.fl_new_note, main, started));
        assertEquals(latest, postAt(newest, 0));
        assertEquals(hot, postAt(newest, 1));
        ListView hottest = list(tap(header, R.id.fl_hot_note, main, started));
        // at holds hot's index, or -1 until hot is seen. The assert fails if latest comes before
        // hot: with rows [latest, hot], at is still -1 at i = 0. Latest may also be missing from
        // this list.
        int at = -1;
        for (int i = 0; i < rows(hottest); i++) {
            at = postAt(hottest, i) == hot ? i : at;
            assertTrue(postAt(hottest, i) != latest || at >= 0);
        }
        assertTrue(at >= 0);
    }
}
