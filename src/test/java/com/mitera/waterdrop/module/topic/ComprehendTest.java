/*
 * Exercises ComprehendAct, the page that lists the posts of a topic, an industry or a company,
 * under Robolectric against the app's server. Helpers create users, topics and posts by posting
 * key and value pairs to server paths and parsing the JSON reply, then open the page either as a
 * topic list row does or from a row of the My tab. Rows are read through the ListView adapter with
 * its header views skipped, and row views are obtained after a fixed measure and layout, because
 * the list is otherwise never laid out. Each test uses its own phone numbers and topic titles, and
 * checks both what the page shows and what the server stored.
 */
package com.mitera.waterdrop.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NotePublishAct;
import com.mitera.waterdrop.module.topic.activity.ThumbnailAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ComprehendTest {

    /**
     * keyValues alternate key and value; the reply is parsed with the app's Gson instance.
     * CheckInTest uses this helper too.
     */
    static JsonObject call(String path, String... keyValues) throws Exception {
        return GsonMapper.getInstance().fromJson(AppRunner.post(path, keyValues), JsonObject.class);
    }

    /** A topic that another user made through the server, with posts of that user. */
    static long topic(LoginBean owner, String title, int type, String... posts) throws Exception {
        // Every topic made here has one card; the post count is zero unless posts are given.
        long id = call("/api/topic/add", "t", owner.getTicket(), "title", title, "desc", title + "的简介",
                "type", String.valueOf(type), "cards", "[\"跑步\"]").getAsJsonObject("topic").get("topicId").getAsLong();
        for (String text : posts) {
            // Posts are added in order with type "1", so the last one given is the newest and
            // shows as row 0.
            call("/api/post/add", "t", owner.getTicket(), "topicId", String.valueOf(id), "type", "1", "content", text);
        }
        return id;
    }

    /** The user punches in on the card topic's card through the server. */
    static void punch(LoginBean user, long topicId) throws Exception {
        // Uses the first entry of cardDetailList, which is the single card topic() gives every
        // topic.
        JsonObject card = call("/api/post/listByTopic", "t", user.getTicket(), "topicId", String.valueOf(topicId))
                .getAsJsonObject("topic").getAsJsonObject("topicAffix").getAsJsonArray("cardDetailList").get(0).getAsJsonObject();
        call("/api/post/punchCard", "t", user.getTicket(), "topicId", String.valueOf(topicId), "cardId", card.get("cardId").getAsString());
    }

    /** A logged-in user of the app whose profile (industry code, company name) is saved on the server. */
    static LoginBean member(String phone, String industry, String company) throws Exception {
        // The password is derived from the phone, so each member has its own.
        LoginBean login = AppRunner.loggedIn(phone, "secret" + phone);
        JsonObject saved = call("/api/user/updateIndustryCompany", "t", login.getTicket(), "code", industry, "name", company);
        // The local LoginBean is updated by hand to match what the server saved, then stored with
        // App.saveUserInfo so the app reads the same industry and company.
        login.getUser().setIndustryId(Long.parseLong(industry));
        login.getUser().setCompanyId(saved.get("companyId").getAsLong());
        login.getUser().setCompanyName(company);
        App.saveUserInfo(login);
        return login;
    }

    /** The main tabs' My tab, then one of its rows. */
    static ComprehendAct fromMyTab(int rowId) throws Exception {
        Activity main = AppRunner.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRunner.idle(500);
        main.findViewById(rowId).performClick();
        return (ComprehendAct) AppRunner.follow(main);
    }

    /** Opens the topic from the main tabs as a topic list row does (BaseActivity.startAct). */
    static ComprehendAct open(long topicId, int type) throws Exception {
        Activity main = AppRunner.launch();
        // Fails early if launch does not land on the main tabs, because only they offer startAct
        // here.
        assertEquals(MainTabAct.class, main.getClass());
        TopicBean bean = new TopicBean();
        bean.setTopicId(topicId);
        bean.setType(type);
        ((BaseActivity) main).startAct(bean);
        return (ComprehendAct) AppRunner.follow(main);
    }

    static NoteBean row(ComprehendAct page, int i) {
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        // Adapter positions count header views, so post i sits at headerCount + i; for example,
        // with one header, post 0 is item 1.
        return (NoteBean) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
    }

    /** The list's view of post i, as it stands on the screen. */
    static View rowView(ComprehendAct page, int i) {
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        // The list is measured and laid out at a fixed 480 by 4000 px so that rows exist as
        // children. The child index is the adapter position minus the first visible position; for
        // example, with one header and the first position visible, post 2 is child 3. A row
        // outside the laid-out area gives null.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    static int rows(ComprehendAct page) {
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        // Rows count only posts, with header and footer views excluded.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The view's alpha as drawn, its parents' included. */
    static float shownAlpha(View v) {
        float alpha = 1;
        // Multiplies alpha up the parent chain and stops at the first parent that is not a View;
        // for example, 1 under a parent at 0.5 gives 0.5.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            alpha *= ((View) p).getAlpha();
        }
        return alpha;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void topicPageShowsItsPostsPagedFollowsSharesAndPublishes() throws Exception {
        LoginBean owner = AppRunner.register("13909000001", "owner901");
        // Eleven posts, numbered from 1 so that the newest, 11, is row 0.
        String[] posts = new String[11];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = "话题页的贴子 " + (i + 1);
        }
        long topicId = topic(owner, "话题页09", 0, posts);
        LoginBean me = AppRunner.loggedIn("13909000002", "secret902");
        ComprehendAct page = open(topicId, 0);

        TextView header = (TextView) page.findViewById(R.id.tv_company_name);
        assertEquals("#话题页09", header.getText().toString());
        // The tutorial overlay shows on a first visit.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_tutorial).getVisibility());
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        assertEquals("话题页的贴子 11", row(page, 0).getContent());
        assertEquals("关注", text(page, R.id.tv_public_fade_title_save));
        // The back arrow shows over the bar that fades in later, and 关注 keeps clear of it, at the right edge.
        View back = page.findViewById(R.id.public_fade_icon_left), follow = page.findViewById(R.id.tv_public_fade_title_save);
        assertEquals(1f, shownAlpha(back), 0.01f);
        // Checks both the view alpha and the image alpha, because either can hide the arrow.
        assertEquals(255, ((ImageView) back).getImageAlpha());
        assertEquals(1f, shownAlpha(follow), 0.01f);
        // 关注 must start no further left than the arrow's right edge and end at its parent's right
        // edge.
        assertTrue(follow.getLeft() >= back.getRight());
        assertEquals(((View) follow.getParent()).getWidth(), follow.getRight());

        // Loading more makes the oldest post, 1, reachable at row 10; the long idle leaves time
        // for the request.
        page.onLoadMore();
        AppRunner.idle(3000);
        assertEquals("话题页的贴子 1", row(page, 10).getContent());

        // Following changes the button text and is stored on the server for this viewer.
        page.findViewById(R.id.tv_public_fade_title_save).performClick();
        AppRunner.idle(1500);
        assertEquals("取消关注", text(page, R.id.tv_public_fade_title_save));
        assertTrue(call("/api/post/listByTopic", "t", me.getTicket(), "topicId", String.valueOf(topicId))
                .getAsJsonObject("topic").get("follow").getAsBoolean());

        page.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.dismiss();

        page.findViewById(R.id.ll_operation).performClick();
        // ll_operation on a plain topic opens the publish screen, started from the page.
        Activity publish = AppRunner.start(AppRunner.nextStarted(page));
        assertEquals(NotePublishAct.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.et_vote)).setText("我的新贴子");
        publish.findViewById(R.id.public_icon_right).performClick();
        AppRunner.waitFor(publish::isFinishing);
        // The publish screen's result is handed back to the page by hand, using the intent the
        // page started for a result; only then does the new post appear at row 0.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertEquals("我的新贴子", row(page, 0).getContent());

        // A long click on the first post row opens a dialog whose rl_item copies the post's text
        // to the clipboard.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_item).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我的新贴子", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cardTopicPunchInPutsTheUsersRecordOnTopOncePerDay() throws Exception {
        LoginBean owner = AppRunner.register("13909000011", "owner911");
        // Topic type 1 has a card; the owner punches in first so that there is a record to appear
        // below the viewer's.
        long topicId = topic(owner, "打卡话题09", 1);
        punch(owner, topicId);
        LoginBean me = AppRunner.loggedIn("13909000012", "secret912");
        ComprehendAct page = open(topicId, 1);
        // On a card topic the operation button reads 打卡 instead of opening the publish screen.
        assertEquals("打卡", text(page, R.id.tv_operation));

        page.findViewById(R.id.ll_operation).performClick();
        AppRunner.idle(1500);
        assertTrue(ShadowToast.showedToast("打卡成功"));
        // After punching in, the viewer's record is row 0 with one card day, the owner's moves to
        // row 1, and the viewer now follows the topic.
        assertEquals(me.getUser().getUserId(), row(page, 0).getUser().getUserId());
        assertEquals(1, row(page, 0).getAffixList().get(0).getCardDays());
        assertEquals(owner.getUser().getUserId(), row(page, 1).getUser().getUserId());
        assertEquals("取消关注", text(page, R.id.tv_public_fade_title_save));

        page.findViewById(R.id.ll_operation).performClick();
        AppRunner.idle(1500);
        // A second punch on the same day is refused and adds no row, so the count stays at 2.
        assertTrue(ShadowToast.showedToast("今天已经打过卡了"));
        assertEquals(2, rows(page));
    }

    @Test
    public void industryPageListsTheIndustrysPostsWithItsCounts() throws Exception {
        LoginBean me = member("13909000021", "202", "行业页公司09");
        LoginBean other = AppRunner.register("13909000022", "other922");
        // Three posts: one by another user in a topic, one by the viewer in the same topic, and
        // one tagged with industry 202.
        long topicId = topic(other, "行业页话题09", 0, "别的行业的贴子");
        call("/api/post/add", "t", me.getTicket(), "topicId", String.valueOf(topicId), "type", "1", "content", "我的证券贴子");
        call("/api/post/add", "t", other.getTicket(), "topicId", String.valueOf(topicId), "type", "1",
                "content", "说说证券", "atIndustry", "202");
        ComprehendAct page = fromMyTab(R.id.rl_my_direction);

        // The user and post counts in the header must match the server's own figures for the
        // industry.
        JsonObject industry = call("/api/post/listByIndustry", "t", me.getTicket(), "industryId", "202").getAsJsonObject("industry");
        assertEquals("金融-证券", text(page, R.id.tv_company_name));
        assertEquals("已加入人数 " + industry.get("userCount") + " • 贴子数 " + industry.get("postCount"), text(page, R.id.tv_focus_info));
        // The tagged post is newest and comes first, then the viewer's own post.
        assertEquals("说说证券", row(page, 0).getContent());
        assertEquals("我的证券贴子", row(page, 1).getContent());
    }

    @Test
    public void companyPageFollowsAnotherCompanyButNotTheUsersOwn() throws Exception {
        LoginBean me = member("13909000031", "101", "公司页自家09");
        LoginBean colleague = AppRunner.register("13909000032", "other932");
        // The colleague joins a company of the same name under a different industry code, so the
        // post below counts as from the viewer's company.
        call("/api/user/updateIndustryCompany", "t", colleague.getTicket(), "code", "102", "name", "公司页自家09");
        long otherCompany = call("/api/user/updateIndustryCompany", "t", AppRunner.register("13909000033", "other933").getTicket(),
                "code", "103", "name", "公司页对面09").get("companyId").getAsLong();
        long topicId = topic(colleague, "公司页话题09", 0);
        call("/api/post/add", "t", colleague.getTicket(), "topicId", String.valueOf(topicId), "type", "1",
                "content", "对面公司怎么样", "atCompany", String.valueOf(otherCompany));
        ComprehendAct page = fromMyTab(R.id.rl_my_company);

        assertEquals("公司页自家09", text(page, R.id.tv_company_name));
        // On the user's own company page the follow button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tv_public_fade_title_save).getVisibility());
        assertEquals("对面公司怎么样", row(page, 0).getContent());

        // The post's company tag opens that company's page, started from this page.
        rowView(page, 0).findViewById(R.id.tv_at_com).performClick();
        ComprehendAct other = (ComprehendAct) AppRunner.follow(page);
        assertEquals("公司页对面09", text(other, R.id.tv_company_name));
        assertEquals("对面公司怎么样", row(other, 0).getContent());
        assertEquals("关注", text(other, R.id.tv_public_fade_title_save));
        // Follow then unfollow; after each tap the server is given a second to store it.
        other.findViewById(R.id.tv_public_fade_title_save).performClick();
        AppRunner.idle(1000);
        assertEquals("取消关注", text(other, R.id.tv_public_fade_title_save));
        JsonObject company = call("/api/post/listByCompany", "t", me.getTicket(), "companyId", String.valueOf(otherCompany))
                .getAsJsonObject("company");
        assertTrue(company.get("follow").getAsBoolean());
        other.findViewById(R.id.tv_public_fade_title_save).performClick();
        AppRunner.idle(1000);
        assertEquals("关注", text(other, R.id.tv_public_fade_title_save));
        // Leaving the other company's page carries its companyId back in the result intent.
        assertEquals(otherCompany, shadowOf(other).getResultIntent().getLongExtra("companyId", 0));
    }

    @Test
    public void postCardsLikeVoteSwitchTheChartAndOpenTheTopic() throws Exception {
        LoginBean me = member("13909000041", "301", "卡片动作公司09");
        LoginBean colleague = AppRunner.register("13909000042", "other942");
        call("/api/user/updateIndustryCompany", "t", colleague.getTicket(), "code", "302", "name", "卡片动作公司09");
        long topicId = topic(colleague, "卡片动作话题09", 0, "能点赞的贴子");
        String topic = String.valueOf(topicId);
        call("/api/post/add", "t", colleague.getTicket(), "topicId", topic, "type", "5", "content", "投哪个", "voteOptions", "[\"甲\",\"乙\"]");
        long cardTopic = topic(colleague, "卡片动作打卡09", 1);
        punch(colleague, cardTopic);
        // This type 16 post is the newest in the company list, so it becomes row 0.
        call("/api/post/add", "t", colleague.getTicket(), "topicId", topic, "type", "16", "content", "新版本的贴子");
        ComprehendAct page = fromMyTab(R.id.rl_my_company);

        // The page shows the upgrade message in place of the content of this post type.
        assertEquals("您的版本不支持此功能，请升级", ((TextView) rowView(page, 0).findViewById(R.id.tv_note_content)).getText().toString());

        // Row 1 is the punch record from the card topic; iv_switch swaps its line chart for the
        // calendar.
        View card = rowView(page, 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.line_chart).getVisibility());
        card.findViewById(R.id.iv_switch).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.line_chart).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_calendar).getVisibility());

        View vote = rowView(page, 2);
        // fl_vote_2 picks the second option; the count and the second percentage appear after the
        // vote.
        vote.findViewById(R.id.fl_vote_2).performClick();
        AppRunner.idle(1000);
        assertTrue(ShadowToast.showedToast("投票成功"));
        assertEquals("1", ((TextView) vote.findViewById(R.id.tv_vote_or_favor_count)).getText().toString());
        assertEquals(View.VISIBLE, vote.findViewById(R.id.ll_percent_2).getVisibility());
        // In the topic's own list the vote post is index 1, after the newer type 16 post, and the
        // server stored the second option's id for the viewer.
        JsonObject voted = postAsSeenBy(me, topic, 1).getAsJsonArray("affixList").get(0).getAsJsonObject();
        assertEquals(voted.getAsJsonArray("voteOptionList").get(1).getAsJsonObject().get("optionId"), voted.get("voteOptionId"));

        // Row 3 is the plain post; in the topic list it is index 2.
        TextView like = (TextView) rowView(page, 3).findViewById(R.id.tv_vote_or_favor_count);
        like.performClick();
        AppRunner.idle(1000);
        assertEquals("1", like.getText().toString());
        assertEquals(1, row(page, 3).getFavourCount()); // the tap's broadcast does not count it again
        assertTrue(postAsSeenBy(me, topic, 2).get("favour").getAsBoolean());
        // A second tap removes the like on screen, in the row's bean and on the server.
        like.performClick();
        AppRunner.idle(1000);
        assertEquals("0", like.getText().toString());
        assertEquals(0, row(page, 3).getFavourCount());
        assertEquals(0, postAsSeenBy(me, topic, 2).get("favourCount").getAsInt());

        // rl_topic_top opens the page of the topic the post belongs to.
        rowView(page, 3).findViewById(R.id.rl_topic_top).performClick();
        ComprehendAct topicPage = (ComprehendAct) AppRunner.follow(page);
        assertEquals("#卡片动作话题09", text(topicPage, R.id.tv_company_name));
    }

    /** Post i (newest first) of the topic as the server shows it to the user. */
    static JsonObject postAsSeenBy(LoginBean viewer, String topicId, int i) throws Exception {
        // Reads the post list from the viewer's point of view, so fields such as favour and
        // voteOptionId are that viewer's own.
        return call("/api/post/listByTopic", "t", viewer.getTicket(), "topicId", topicId).getAsJsonArray("postList").get(i).getAsJsonObject();
    }

    @Test
    public void voteAndLikeStatesAreEachViewersOwnAndAVoteIsCastOnce() throws Exception {
        LoginBean owner = AppRunner.register("13909000051", "owner951");
        LoginBean other = AppRunner.register("13909000052", "other952");
        long topicId = topic(owner, "投票点赞规则09", 0, "点赞规则贴子");
        String topic = String.valueOf(topicId);
        call("/api/post/add", "t", owner.getTicket(), "topicId", topic, "type", "5", "content", "规则投票", "voteOptions", "[\"甲\",\"乙\"]");
        JsonObject votePost = postAsSeenBy(other, topic, 0);
        String first = votePost.getAsJsonArray("affixList").get(0).getAsJsonObject().getAsJsonArray("voteOptionList")
                .get(0).getAsJsonObject().get("optionId").getAsString();
        // The other user votes for the first option and likes the plain post before the viewer
        // opens the page.
        call("/api/post/vote", "t", other.getTicket(), "postId", votePost.get("postId").getAsString(), "optionId", first);
        call("/api/post/favour", "t", other.getTicket(), "postId", postAsSeenBy(other, topic, 1).get("postId").getAsString());
        LoginBean me = AppRunner.loggedIn("13909000053", "secret953");
        ComprehendAct page = open(topicId, 0);

        // Another user's vote and like count, but neither is the viewer's.
        assertEquals(0, row(page, 0).getAffixList().get(0).getVoteOptionId());
        assertEquals(View.GONE, rowView(page, 0).findViewById(R.id.ll_percent_1).getVisibility());
        assertEquals("1", ((TextView) rowView(page, 0).findViewById(R.id.tv_vote_or_favor_count)).getText().toString());
        assertFalse(row(page, 1).isFavour());
        assertEquals(1, row(page, 1).getFavourCount());

        // The viewer taps the second option and then the first; only the first tap counts.
        rowView(page, 0).findViewById(R.id.fl_vote_2).performClick();
        AppRunner.idle(1000);
        rowView(page, 0).findViewById(R.id.fl_vote_1).performClick();
        AppRunner.idle(1000);
        JsonObject vote = postAsSeenBy(me, topic, 0).getAsJsonArray("affixList").get(0).getAsJsonObject();
        // Two votes in all, one on the second option, so the second tap did not change the
        // viewer's vote.
        assertEquals(2, vote.get("count").getAsInt());
        assertEquals(1, vote.getAsJsonArray("voteOptionList").get(1).getAsJsonObject().get("voteCount").getAsInt());

        // Reloaded, the page shows the viewer's vote with the shares, and the options take no more taps.
        page.onRefresh();
        AppRunner.idle(1000);
        View voted = rowView(page, 0);
        // After a reload the second option shows 50, one vote of two, and the options stop taking
        // clicks.
        assertEquals("50", ((TextView) voted.findViewById(R.id.tv_percent_2)).getText().toString());
        assertFalse(voted.findViewById(R.id.fl_vote_1).isClickable());
        rowView(page, 1).findViewById(R.id.tv_vote_or_favor_count).performClick();
        AppRunner.idle(1000);
        // The viewer's like adds to the other user's, giving 2, and the other user's vote is still
        // the first option.
        assertEquals(2, postAsSeenBy(me, topic, 1).get("favourCount").getAsInt());
        assertEquals(first, postAsSeenBy(other, topic, 0).getAsJsonArray("affixList").get(0).getAsJsonObject()
                .get("voteOptionId").getAsString());
    }

    @Test
    public void followRulesTheOwnersMenuTheTutorialOnceAndPunchingBeforeTheCardIsKnown() throws Exception {
        LoginBean me = AppRunner.loggedIn("13909000061", "secret961");
        long topicId = topic(me, "关注规则09", 1);
        ComprehendAct page = open(topicId, 1);

        // The owner gets the menu instead of the follow button; its second item follows and unfollows.
        assertEquals(View.GONE, page.findViewById(R.id.tv_public_fade_title_save).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_tutorial).getVisibility());
        // For the topic's owner the right icon opens a menu; its second item is the follow entry.
        page.findViewById(R.id.public_fade_icon_right).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) menu.findViewById(R.id.ll_items);
        assertEquals("关注", ((TextView) items.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        items.getChildAt(1).findViewById(R.id.rl_item).performClick();
        AppRunner.idle(1000);
        assertTrue(call("/api/post/listByTopic", "t", me.getTicket(), "topicId", String.valueOf(topicId))
                .getAsJsonObject("topic").get("follow").getAsBoolean());
        // Tapping the tutorial dismisses it, and the page remembers that, so it is hidden when the
        // topic is opened again.
        page.findViewById(R.id.fl_tutorial).performClick();
        page.finish();

        // Opened again, no tutorial; where the topic's card never came (the topic is gone), 打卡 asks for nothing.
        ComprehendAct again = open(topicId, 1);
        assertEquals(View.GONE, again.findViewById(R.id.fl_tutorial).getVisibility());
        // A topic id 1000 past a real one does not exist; its card never loads, so 打卡 only shows a
        // data error.
        ComprehendAct gone = open(topicId + 1000, 1);
        assertTrue(ShadowToast.showedToast("话题不存在"));
        gone.findViewById(R.id.ll_operation).performClick();
        assertTrue(ShadowToast.showedToast("数据错误"));
    }

    @Test
    public void industryPageOfAUserWithoutAnIndustrySaysIndustryPosts() throws Exception {
        AppRunner.loggedIn("13909000071", "secret971");
        ComprehendAct page = fromMyTab(R.id.rl_my_direction);
        // With no industry saved the title falls back to 行业贴子 and the empty view shows.
        assertEquals("行业贴子", text(page, R.id.tv_public_fade_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_null).getVisibility());
    }

    @Test
    public void aPostsPictureOpensLargeAndIsSavedToTheGallery() throws Exception {
        LoginBean owner = AppRunner.register("13909000081", "owner981");
        long topicId = topic(owner, "图片话题09", 0);
        // A blank 300 by 200 PNG is uploaded as base64, and its fileId is attached to a type 3
        // post.
        BufferedImage picture = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        String fileId = call("/api/file/upload", "file", Base64.getEncoder().encodeToString(png.toByteArray())).get("fileId").getAsString();
        call("/api/post/add", "t", owner.getTicket(), "topicId", String.valueOf(topicId), "type", "3", "content", "看图", "fileId", fileId);
        AppRunner.loggedIn("13909000082", "secret982");
        ComprehendAct page = open(topicId, 0);

        rowView(page, 0).findViewById(R.id.iv_pic).performClick();
        Activity large = AppRunner.follow(page);
        assertEquals(ThumbnailAct.class, large.getClass());
        assertEquals("保存图片", text(large, R.id.tv_public_title_save));
        // Saving needs the large picture to have loaded, so the test waits for a drawable first.
        AppRunner.waitFor(() -> ((ImageView) large.findViewById(R.id.iv_short)).getDrawable() != null);
        large.findViewById(R.id.tv_public_title_save).performClick();
        assertTrue(ShadowToast.showedToast("成功保存图片到相册"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "browser-photos");
        assertTrue(saved.list().length > 0);
    }
}
