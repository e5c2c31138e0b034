/*
 * Robolectric tests of the post-detail screen, driven end to end against the test server. Helpers
 * such as call, post and comment create users, topics, posts, comments and votes through the
 * server API, and open walks the app from launch through the topic page into the detail, as a
 * user's taps would. The static page and toDetail remember which screen and which intent opened
 * the latest detail, so leave and the delete test can hand the detail's result back to that
 * screen. The finders read the detail's two lists with header views skipped, and pull and
 * longPress feed raw touch events so that refresh, load-more and long-press paths run their real
 * code.
 */
package com.mitera.waterdrop.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.config.Avatars;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.activity.MyNoteAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.module.topic.activity.NoteVoteMeAct;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.CommentDetailBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.activity.SinaShareAct;
import com.mitera.waterdrop.views.RoundProgressBar;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so activities, dialogs, toasts and canvases are shadowed and can be
 * inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailTest {

    /** The topic page that opened the detail, and how it opened it. */
    static ComprehendAct page;
    /**
     * Overwritten by every open and openRow, so it always holds the intent of the most recent
     * detail; leave and the delete test match the result against it.
     */
    static Intent toDetail;

    /**
     * Sends the path with alternating key and value strings and parses the reply as a generic
     * JsonObject, so callers read fields such as code, post or comment by name.
     */
    public static JsonObject call(String path, String... keyValues) throws Exception {
        return GsonMapper.getInstance().fromJson(AppRunner.post(path, keyValues), JsonObject.class);
    }

    /** A post by the author in a new topic of that title, made through the server; returns its id. */
    public static long post(LoginBean author, String topic, String... extra) throws Exception {
        // Each call makes a fresh topic, so posts from different tests never share a topic; the
        // topic's description is built from its title.
        long topicId = call("/api/topic/add", "t", author.getTicket(), "title", topic, "desc", topic + "的简介", "type", "0")
                .getAsJsonObject("topic").get("topicId").getAsLong();
        // Content is built from the topic title, e.g. topic 详情话题11a gives 详情话题11a的贴子, which the
        // first test asserts; type 1 is the default.
        String[] p = {"t", author.getTicket(), "topicId", String.valueOf(topicId), "type", "1", "content", topic + "的贴子"};
        // Extra pairs are appended after the base ones, so a key such as type can appear twice;
        // the vote tests rely on the later type 5 taking effect.
        String[] all = new String[p.length + extra.length];
        System.arraycopy(p, 0, all, 0, p.length);
        System.arraycopy(extra, 0, all, p.length, extra.length);
        return call("/api/post/add", all).getAsJsonObject("post").get("postId").getAsLong();
    }

    /**
     * Adds the comment as that user without the UI and ignores the reply; comments land in call
     * order, so the first test's loop yields floors 1 to 21.
     */
    public static void comment(LoginBean who, long postId, String text) throws Exception {
        call("/api/post/addComment", "t", who.getTicket(), "postId", String.valueOf(postId), "comment", text);
    }

    /** From the app's start to the topic page (as a topic row opens it), then its first post's detail. */
    static NoteDetailAct open(long topicId) throws Exception {
        // Starts from a fresh launch each time; the assertion stops the walk early if startup or
        // login led somewhere other than the main tabs.
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());
        // A bean carrying only the topic id is what startAct is handed to open the topic page.
        TopicBean bean = new TopicBean();
        bean.setTopicId(topicId);
        ((BaseActivity) main).startAct(bean);
        page = (ComprehendAct) AppRunner.follow(main);
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        // Waits for at least one data row beyond headers and footers, since the click below
        // targets the first one.
        AppRunner.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        // The position equal to the header count is the first data row, so the topic's first post
        // is the one that opens.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        // The intent is kept before the detail starts, so its result can later be delivered
        // against it.
        toDetail = AppRunner.nextStarted(page);
        // A copy of the captured intent is started, so the detail sees the same extras the topic
        // page set.
        return loaded(AppRunner.start(new Intent(toDetail)));
    }

    /** The detail once its post has come. */
    static NoteDetailAct loaded(Activity detail) throws Exception {
        ListView lv = (ListView) detail.findViewById(R.id.lv_note);
        // A child in lv_note means the post card has been laid out, i.e. the post request has
        // answered; before that the finders below would see an empty list.
        AppRunner.waitFor(() -> lv.getChildCount() > 0);
        return (NoteDetailAct) detail;
    }

    static NoteBean post(NoteDetailAct detail) {
        // The post is read as item 0 of lv_note.
        return (NoteBean) ((ListView) detail.findViewById(R.id.lv_note)).getAdapter().getItem(0);
    }

    static View card(NoteDetailAct detail) {
        return ((ListView) detail.findViewById(R.id.lv_note)).getChildAt(0);
    }

    static int comments(NoteDetailAct detail) {
        ListView lv = (ListView) detail.findViewById(R.id.lv_comment);
        // Headers are subtracted so that index 0 in the comment helpers is the first real comment.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    static View row(NoteDetailAct detail, int i) {
        ListView lv = (ListView) detail.findViewById(R.id.lv_comment);
        // Returns a laid-out child, not an adapter item, so i must fall within the rows currently
        // on screen; the child index is offset by headers just like the item index.
        return lv.getChildAt(lv.getHeaderViewsCount() + i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static long topicOf(LoginBean author, long postId) throws Exception {
        // Reads the post's topic back from the server, since post returns only the post id.
        return call("/api/post/detail", "t", author.getTicket(), "postId", String.valueOf(postId))
                .getAsJsonObject("post").get("topicId").getAsLong();
    }

    static CommentDetailBean comment(NoteDetailAct detail, int i) {
        ListView lv = (ListView) detail.findViewById(R.id.lv_comment);
        return (CommentDetailBean) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
    }

    /** A finger dragged down (dy > 0) or up over the pull-to-refresh view, then lifted. */
    public static void pull(View ptr, int dy) throws Exception {
        // All events share the down time t, with moves 20 ms apart and the up at t+100, so the
        // view sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        // A downward pull starts high at y=100 and an upward one low at y=600, so the finger stays
        // inside the view; e.g. dy=-400 goes 600, 500, 400, 300, 200.
        int y = dy > 0 ? 100 : 600;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Each step adds a quarter of dy; integer division truncates, but for the ±400 used here
        // every step is exactly 100.
        for (int i = 1; i <= 4; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View v) throws Exception {
        int[] at = new int[2];
        // The touch lands 20 pixels in from the view's top-left in window coordinates and is sent
        // to the root, so the list's own hit-testing picks the row.
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        // Idling 1000 ms of looper time between down and up lets the long-press timer fire while
        // the finger is still down.
        AppRunner.idle(1000);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        // A short idle so whatever the long press brings up is showing before the caller checks.
        AppRunner.idle(100);
    }

    @Test
    public void aPostOpensWithItsFirstCommentsReloadsAndLoadsMore() throws Exception {
        LoginBean author = AppRunner.register("13911000001", "author1101");
        long postId = post(author, "详情话题11a");
        // Twenty-one comments are one more than the twenty the detail shows at first, so exactly
        // one arrives with load more.
        for (int i = 1; i <= 21; i++) {
            comment(author, postId, "评论 " + i);
        }
        // The reader is a different user from the author.
        AppRunner.loggedIn("13911000002", "secret1102");
        NoteDetailAct detail = open(topicOf(author, postId));

        assertEquals("贴子", ((TextView) detail.findViewById(R.id.tv_public_title)).getText().toString());
        assertEquals("详情话题11a的贴子", post(detail).getContent());
        assertEquals(20, comments(detail));
        assertEquals("评论 1", comment(detail, 0).getComment());

        PullToRefreshScrollView ptr = (PullToRefreshScrollView) detail.findViewById(R.id.lv_ptr);
        ScrollView sv = ptr.getRefreshableView();
        // Scrolling to the content's height puts the view at its bottom, where an upward pull
        // means load more rather than refresh.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        pull(ptr, -400);
        AppRunner.waitFor(() -> comments(detail) == 21);
        assertEquals(21, comments(detail));
        // Floors follow the order of adding, so the 21st comment sits on floor 21.
        assertEquals(21, comment(detail, 20).getFloor());

        // A 22nd comment is added outside the screen; the refresh must then fall back to a first
        // page of 20 while the post's count reads 22.
        comment(author, postId, "评论 22");
        // Back at the top, so the downward pull counts as a refresh.
        sv.scrollTo(0, 0);
        pull(ptr, 400);
        AppRunner.waitFor(() -> comments(detail) == 20);
        assertEquals(20, comments(detail));
        assertEquals(22, post(detail).getCommentCount());
    }
    @Test
    public void aCommentIsSentFromTheBoxAndShowsWithItsFloorAndAvatar() throws Exception {
        LoginBean author = AppRunner.register("13911000011", "author1111");
        long postId = post(author, "详情话题11b");
        // The author's comment takes floor 1 and row 0, so the reader's comment below takes floor
        // 2 and row 1.
        comment(author, postId, "贴主的评论");
        AppRunner.loggedIn("13911000012", "secret1112");
        NoteDetailAct detail = open(topicOf(author, postId));

        // Tapping ll_operation opens the comment panel rl_comment_page.
        detail.findViewById(R.id.ll_operation).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment_page).getVisibility());
        EditText box = (EditText) detail.findViewById(R.id.et_comment);
        // new char[141] filled with '长' gives 141 characters, one over the 140 the toast names, so
        // nothing is sent.
        box.setText(new String(new char[141]).replace('\0', '长'));
        detail.findViewById(R.id.iv_vote_dialog_ok).performClick();
        assertTrue(ShadowToast.showedToast("评论最多140字"));
        box.setText("我来说一句");
        detail.findViewById(R.id.iv_vote_dialog_ok).performClick();
        // Waits until the new comment is listed, which also means the send has returned.
        AppRunner.waitFor(() -> comments(detail) == 2);

        assertTrue(ShadowToast.showedToast("评论成功"));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_comment_page).getVisibility());
        assertEquals(2, comments(detail));
        assertEquals(2, post(detail).getCommentCount());
        View mine = row(detail, 1);
        // The floor text begins with the floor, 楼 and a separator, e.g. 2楼 • followed by the time.
        assertTrue(text(mine, R.id.tv_publish_time_and_floor).startsWith("2楼 • "));
        // The avatar is the resource at head modulo the table's length, so any head maps into
        // AVATARS; e.g. head 7 with a table of 5 would pick index 2.
        assertEquals(Avatars.AVATARS[comment(detail, 1).getHead() % Avatars.AVATARS.length],
                shadowOf(((ImageView) mine.findViewById(R.id.iv_comment_head)).getDrawable()).getCreatedFromResId());
        // Row 0 is labelled 贴主 because its commenter is the post's author.
        assertEquals("贴主", text(row(detail, 0), R.id.tv_com_and_industry));

        // Back on the topic page, the post's card counts it.
        leave(detail, page, 0);
        assertEquals("2", text(ComprehendTest.rowView(page, 0), R.id.tv_comment_count));
    }
    @Test
    public void aLongPressDeletesOnlyOnesOwnComment() throws Exception {
        LoginBean author = AppRunner.register("13911000021", "author1121");
        long postId = post(author, "详情话题11c");
        comment(author, postId, "贴主的评论");
        LoginBean me = AppRunner.loggedIn("13911000022", "secret1122");
        comment(me, postId, "我的评论");
        NoteDetailAct detail = open(topicOf(author, postId));

        // Row 0 is the author's comment, not the reader's, so a long press on it must bring up no
        // dialog.
        longPress(row(detail, 0));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        longPress(row(detail, 1));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除评论", shadowOf(ask).getMessage().toString());
        // Confirming sends the delete; the list then shrinks to the author's comment and the
        // post's count drops to 1.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> comments(detail) == 1);

        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(1, comments(detail));
        assertEquals("贴主的评论", comment(detail, 0).getComment());
        assertEquals(1, post(detail).getCommentCount());
    }
    @Test
    public void aCommentThatCouldNotBeSentStaysInTheBox() throws Exception {
        LoginBean author = AppRunner.register("13911000071", "author1171");
        long postId = post(author, "详情话题11i");
        AppRunner.loggedIn("13911000072", "secret1172");
        NoteDetailAct detail = open(topicOf(author, postId));
        // The post is deleted on the server after the detail has loaded, so the screen still
        // offers the box but the send fails.
        call("/api/post/delete", "t", author.getTicket(), "postId", String.valueOf(postId));

        detail.findViewById(R.id.ll_operation).performClick();
        EditText box = (EditText) detail.findViewById(R.id.et_comment);
        box.setText("没发出去的评论");
        detail.findViewById(R.id.iv_vote_dialog_ok).performClick();
        AppRunner.waitFor(() -> ShadowToast.showedToast("该贴已被删除"));
        // Cancel closes the panel; reopening it must show the unsent text still in the box.
        detail.findViewById(R.id.iv_vote_dialog_cancel).performClick();
        detail.findViewById(R.id.ll_operation).performClick();
        assertEquals("没发出去的评论", box.getText().toString());
    }
    /** A user in that industry and company who votes for the post's option at that index. */
    static void voter(String phone, String industry, String company, long postId, int option) throws Exception {
        // The password is built from the phone, so every voter is a distinct account.
        LoginBean v = AppRunner.register(phone, "voter" + phone);
        // The industry code and company name are set before voting, so the vote is grouped under
        // them.
        call("/api/user/updateIndustryCompany", "t", v.getTicket(), "code", industry, "name", company);
        // The first affix of a vote post holds its option list; option indexes into it, so 0 is
        // the first of the voteOptions given.
        JsonObject vote = call("/api/post/detail", "t", v.getTicket(), "postId", String.valueOf(postId))
                .getAsJsonObject("post").getAsJsonArray("affixList").get(0).getAsJsonObject();
        call("/api/post/vote", "t", v.getTicket(), "postId", String.valueOf(postId), "optionId",
                vote.getAsJsonArray("voteOptionList").get(option).getAsJsonObject().get("optionId").getAsString());
    }

    /** Each of a who-voted row's four rings, as drawn, is filled to its group's share. */
    static void showsItsShare(View row) {
        for (int id : new int[] {R.id.item_vote_me_progress_bar_1, R.id.item_vote_me_progress_bar_2,
                R.id.item_vote_me_progress_bar_3, R.id.item_vote_me_progress_bar_4}) {
            RoundProgressBar ring = (RoundProgressBar) row.findViewById(id);
            // Each ring draws on its own 60 by 60 bitmap, so arc 0 of the shadow canvas is that
            // ring's arc alone.
            Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
            ring.draw(canvas);
            // 3.6 degrees per unit of getMax makes 100 a full circle, e.g. a max of 50 must sweep
            // 180 degrees.
            assertEquals(3.6f * ring.getMax(), shadowOf(canvas).getDrawnArc(0).sweepAngle, 0.01f);
        }
    }

    static View menu(NoteDetailAct detail, int item) {
        // Opens the post menu anew on each call and returns an item of the newest dialog.
        detail.findViewById(R.id.public_icon_right).performClick();
        return ShadowDialog.getLatestDialog().findViewById(item);
    }

    @Test
    public void thePostMenuShowsWhoVotedTheAuthorsPagesAndDeletesForTheAuthor() throws Exception {
        // The author is the signed-in reader here, which is why the menu is expected to offer
        // delete and hide whistle-blowing.
        LoginBean author = AppRunner.loggedIn("13911000031", "author1131");
        // The author's company id is kept to check the company page's intent later.
        long companyId = call("/api/user/updateIndustryCompany", "t", author.getTicket(), "code", "101", "name", "详情公司11甲")
                .get("companyId").getAsLong();
        // Type 5 with two options makes a vote post.
        long postId = post(author, "详情话题11d", "type", "5", "voteOptions", "[\"是\",\"否\"]");
        // Five voters: option 0 gets two and option 1 three; four distinct industry codes give the
        // four industry rows, with code 101 held by two voters, and 详情公司11乙 has two voters.
        voter("13911000032", "101", "详情公司11甲", postId, 0);
        voter("13911000033", "101", "详情公司11乙", postId, 1);
        voter("13911000034", "201", "详情公司11乙", postId, 1);
        voter("13911000035", "202", "详情公司11丙", postId, 1);
        voter("13911000036", "203", "详情公司11丁", postId, 0);
        NoteDetailAct detail = open(topicOf(author, postId));

        assertEquals(View.GONE, menu(detail, R.id.rl_note_detail_vote_menu_whistle_blowing).getVisibility());
        assertEquals(View.VISIBLE, menu(detail, R.id.rl_note_detail_vote_menu_delete).getVisibility());
        menu(detail, R.id.rl_note_detail_vote_menu_vote_me).performClick();
        Activity voted = AppRunner.follow(detail);
        assertEquals(NoteVoteMeAct.class, voted.getClass());
        ListView industries = (ListView) voted.findViewById(R.id.lv_note_vote_me_industry);
        ListView companies = (ListView) voted.findViewById(R.id.lv_note_vote_me_comp);
        AppRunner.waitFor(() -> companies.getChildCount() > 0);
        assertEquals(4, industries.getCount());
        assertEquals("互联网-移动互联网 • 2人", text(industries.getChildAt(0), R.id.tv_item_vote_me_title));
        assertEquals("金融-银行 • 1人", text(industries.getChildAt(1), R.id.tv_item_vote_me_title));
        View second = companies.getChildAt(0);
        // Companies are listed with 详情公司11乙, the one with two voters, first.
        assertEquals("详情公司11乙 • 2人", text(second, R.id.tv_item_vote_me_title));
        // Both voters in 详情公司11乙 chose the second option, so ring 2 is 100 and rings 1 and 3 are
        // 0.
        assertEquals(0, ((RoundProgressBar) second.findViewById(R.id.item_vote_me_progress_bar_1)).getMax());
        assertEquals(100, ((RoundProgressBar) second.findViewById(R.id.item_vote_me_progress_bar_2)).getMax());
        assertEquals(0, ((RoundProgressBar) second.findViewById(R.id.item_vote_me_progress_bar_3)).getMax());
        // Industry 101 split one vote each way, so its first ring is 50.
        assertEquals(50, ((RoundProgressBar) industries.getChildAt(0).findViewById(R.id.item_vote_me_progress_bar_1)).getMax());
        // A real-time sleep, then idling the looper so the rings' last frames run before the
        // rebinds below.
        Thread.sleep(2000);
        AppRunner.idle(100);
        // Rows bound once the opening animation is over, new or recycled from another group, show their own share.
        showsItsShare(industries.getAdapter().getView(3, null, industries));
        // Position 1 is bound into row 0's view, whose first ring held 50, so a stale share would
        // show.
        showsItsShare(industries.getAdapter().getView(1, industries.getChildAt(0), industries));

        menu(detail, R.id.rl_note_detail_vote_menu_comp).performClick();
        Intent company = AppRunner.nextStarted(detail);
        assertEquals(ComprehendAct.class.getName(), company.getComponent().getClassName());
        // The company item opens the topic page in its company mode, type extra 1, carrying the
        // author's company id.
        assertEquals(1, company.getIntExtra("WD_KEY_COMPREHEND_TYPE", -1));
        assertEquals(companyId, company.getLongExtra("companyId", 0));

        menu(detail, R.id.rl_note_detail_vote_menu_delete).performClick();
        // Deleting as the author finishes the detail.
        AppRunner.waitFor(detail::isFinishing);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // Handing the detail's result to the topic page must empty its list, as that topic held
        // only this post.
        shadowOf(page).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, ((ListView) page.findViewById(R.id.lv_ptr)).getAdapter().getCount()
                - ((ListView) page.findViewById(R.id.lv_ptr)).getHeaderViewsCount()
                - ((ListView) page.findViewById(R.id.lv_ptr)).getFooterViewsCount());
    }
    @Test
    public void shareOpensTheShareDialogWithThePostsShareText() throws Exception {
        LoginBean author = AppRunner.register("13911000041", "author1141");
        long postId = post(author, "详情话题11e");
        AppRunner.loggedIn("13911000042", "secret1142");
        NoteDetailAct detail = open(topicOf(author, postId));
        String id = String.valueOf(postId);

        menu(detail, R.id.rl_note_detail_vote_menu_share).performClick();
        // Tapping WeChat must record one share of kind wx-friend for this post on the test server.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        AppRunner.waitFor(() -> AppRunner.SERVER.shares.count("post", id, "wx-friend") == 1);
        assertEquals(1, AppRunner.SERVER.shares.count("post", id, "wx-friend"));

        // iv_share opens the same share dialog without the menu.
        detail.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo).performClick();
        Intent weibo = AppRunner.nextStarted(detail);
        assertEquals(SinaShareAct.class.getName(), weibo.getComponent().getClassName());
        // The Weibo body is the topic title between # marks, a space, then the post content.
        assertEquals("#详情话题11e# 详情话题11e的贴子", weibo.getStringExtra("body"));
        AppRunner.waitFor(() -> AppRunner.SERVER.shares.count("post", id, "wb") == 1);
        assertEquals(1, AppRunner.SERVER.shares.count("post", id, "wb"));
    }
    /** The post of that row of the list, opened as a tap on the row opens it. */
    static NoteDetailAct openRow(MyNoteAct list, int row) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.lv_ptr);
        // The row index is offset by headers, as in open.
        lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
        // Replaces toDetail, so leave delivers the result against this row's intent.
        toDetail = AppRunner.nextStarted(list);
        return loaded(AppRunner.start(new Intent(toDetail)));
    }

    /** Leaves the detail by the back key; returns that row of the list as the detail's result left it. */
    static NoteBean leave(NoteDetailAct detail, Activity list, int row) throws Exception {
        // Only the key-down is sent; the assertion shows that alone finishes the detail.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver results to the opener by itself, so the result is handed to
        // the list against toDetail.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ListView lv = (ListView) list.findViewById(R.id.lv_ptr);
        // Reads the adapter item, not the view, so the row shows what the result changed in the
        // data.
        return (NoteBean) lv.getAdapter().getItem(lv.getHeaderViewsCount() + row);
    }

    @Test
    public void likesVotesAndCommentsInTheDetailGoBackToTheListThatOpenedIt() throws Exception {
        LoginBean me = AppRunner.loggedIn("13911000051", "secret1151");
        post(me, "详情话题11f");
        // Two posts by the signed-in user; the vote on row 0 and the like on row 1 rely on 11g
        // being row 0 and 11f row 1.
        post(me, "详情话题11g", "type", "5", "voteOptions", "[\"是\",\"否\"]");
        Activity main = AppRunner.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRunner.idle(200);
        main.findViewById(R.id.rl_my_published_note).performClick();
        MyNoteAct mine = (MyNoteAct) AppRunner.follow(main);
        ListView rows = (ListView) mine.findViewById(R.id.lv_ptr);
        // Waits for both posts to be listed.
        AppRunner.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 1);

        NoteDetailAct detail = openRow(mine, 0);
        // fl_vote_1 is the first option's button.
        card(detail).findViewById(R.id.fl_vote_1).performClick();
        detail.findViewById(R.id.ll_operation).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("投了是");
        detail.findViewById(R.id.iv_vote_dialog_ok).performClick();
        NoteDetailAct voted = detail; // the first comment reloads the post, with its count
        // Waits for both the vote toast and the reloaded comment count.
        AppRunner.waitFor(() -> ShadowToast.showedToast("投票成功") && post(voted).getCommentCount() == 1);
        NoteBean vote = leave(detail, mine, 0);
        AffixBean affix = vote.getAffixList().get(0);
        // One vote, on option 0, which is also recorded as this user's choice.
        assertEquals(1, affix.getCount());
        assertEquals(1, affix.getVoteOptionList().get(0).getVoteCount());
        assertEquals(affix.getVoteOptionList().get(0).getOptionId(), affix.getVoteOptionId());
        assertEquals(1, vote.getCommentCount());

        detail = openRow(mine, 1);
        // On this post tv_vote_or_favor_count acts as the like button.
        card(detail).findViewById(R.id.tv_vote_or_favor_count).performClick();
        AppRunner.waitFor(() -> ShadowToast.showedToast("点赞成功"));
        NoteBean like = leave(detail, mine, 1);
        assertTrue(like.isFavour());
        assertEquals(1, like.getFavourCount());
    }
    @Test
    public void commentsAndPostsAreTheirAuthorsOwnAndADeletedPostSaysSo() throws Exception {
        LoginBean author = AppRunner.register("13911000061", "author1161");
        long postId = post(author, "详情话题11h");
        String id = String.valueOf(postId);
        LoginBean me = AppRunner.loggedIn("13911000062", "secret1162");
        JsonObject first = call("/api/post/addComment", "t", me.getTicket(), "postId", id, "comment", "一楼")
                .getAsJsonObject("comment");
        JsonObject authors = call("/api/post/addComment", "t", author.getTicket(), "postId", id, "comment", "二楼")
                .getAsJsonObject("comment");
        String firstId = first.get("commentId").getAsString();
        // The test expects code 0 when the author tries to delete the reader's comment and 1 when
        // the reader deletes it.
        assertEquals(0, call("/api/post/commentDelete", "t", author.getTicket(), "commentId", firstId).get("code").getAsInt());
        assertEquals(1, call("/api/post/commentDelete", "t", me.getTicket(), "commentId", firstId).get("code").getAsInt());
        JsonObject again = call("/api/post/addComment", "t", me.getTicket(), "postId", id, "comment", "三楼")
                .getAsJsonObject("comment");
        // Floors are not reused: after floors 1 and 2, with floor 1 deleted, the next comment
        // takes floor 3.
        assertEquals(3, again.get("floor").getAsInt());
        // A user keeps the same head within a post, and it differs from the author's.
        assertEquals(first.get("head"), again.get("head"));
        assertNotEquals(authors.get("head"), again.get("head"));

        NoteDetailAct detail = open(topicOf(author, postId));
        // Two comments remain, 二楼 and 三楼.
        assertEquals(2, post(detail).getCommentCount());
        assertEquals(View.GONE, menu(detail, R.id.rl_note_detail_vote_menu_delete).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_note_detaile_menu).performClick();
        // The same pattern holds for posts: 0 when the reader tries, 1 when the author deletes.
        assertEquals(0, call("/api/post/delete", "t", me.getTicket(), "postId", id).get("code").getAsInt());
        assertEquals(1, call("/api/post/delete", "t", author.getTicket(), "postId", id).get("code").getAsInt());

        // The deletion is only found on refresh; the detail then shows the empty state with its
        // message and hides the card, the menu icon and the publish bar.
        pull(detail.findViewById(R.id.lv_ptr), 400);
        AppRunner.waitFor(() -> detail.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        assertEquals("该贴已被删除", ((TextView) detail.findViewById(R.id.tv_null)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.lv_note).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.public_icon_right).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_publish_note).getVisibility());
        // The test expects code 23 for a comment on the deleted post.
        assertEquals(23, call("/api/post/addComment", "t", me.getTicket(), "postId", id, "comment", "四楼").get("code").getAsInt());
    }
}
