/*
 * Drives the check-in topic screens end to end under Robolectric against the app's server, using
 * only the UI and direct server calls. Helpers seed data as other users through the server, open
 * the topic list the way the main screen does, read grid cards through their adapter, and step
 * into each following screen only once the static progress dialog has gone. Each test logs in with
 * a phone number no other test here uses. Assertions go to the screens and then back to the
 * server, so both what is shown and what was stored are checked.
 */
package com.mitera.waterdrop.module.topic;

import static com.mitera.waterdrop.module.topic.ComprehendTest.call;
import static com.mitera.waterdrop.module.topic.ComprehendTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.CheckInAct;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.CheckInRecordsAct;
import com.mitera.waterdrop.module.topic.activity.CheckInShareAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.ptr.PullToRefreshListView;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

/**
 * The Robolectric runner runs the Android screens on the JVM, which also lets the tests use
 * java.awt and ImageIO to inspect saved cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** The operator's check-in topics (operator.json beside the server): 0 has card templates, 1 has none. */
    static long topicId(int i) throws Exception {
        // The JSON file is read relative to the working directory on every call and closed by
        // try-with-resources; an index past the end of checkInTopics throws instead of returning a
        // default.
        try (FileReader in = new FileReader("stubs/server/com/mitera/waterdrop/server/operator.json")) {
            return GsonMapper.getInstance().fromJson(in, JsonObject.class).getAsJsonArray("checkInTopics").get(i)
                    .getAsJsonObject().get("topicId").getAsLong();
        }
    }

    /** The user checks in to topic 0 through the server with its first template; answers the post. */
    static JsonObject checkIn(LoginBean user, String content) throws Exception {
        // call takes only string pairs, so the numeric id is converted once here and reused for
        // both requests.
        String topic = String.valueOf(topicId(0));
        // Takes the fileId of the first entry of the topic's templateList, so this helper works
        // only for a topic that has templates; with topic 1 the get(0) throws.
        String fileId = call("/api/post/listByTopic", "t", user.getTicket(), "topicId", topic).getAsJsonObject("topic")
                .getAsJsonObject("topicAffix").getAsJsonArray("templateList").get(0).getAsJsonObject().get("fileId").getAsString();
        // Returns the created post object, which the tests read postId and createTimeLong from.
        return call("/api/post/add", "t", user.getTicket(), "topicId", topic, "type", "16", "content", content, "fileId", fileId)
                .getAsJsonObject("post");
    }

    /** From the app's start to a check-in topic, as a topic list row opens it (BaseActivity.startAct). */
    static CheckInListAct open(long topicId) throws Exception {
        BaseActivity main = (BaseActivity) AppRunner.launch();
        TopicBean topic = new TopicBean();
        topic.setTopicId(topicId);
        // The cast below throws if startAct opens anything other than a CheckInListAct for a topic
        // of this type.
        topic.setType(2);
        main.startAct(topic);
        CheckInListAct list = (CheckInListAct) AppRunner.follow(main);
        // The assertions that follow read the loaded list, so this waits until the static progress
        // dialog field is cleared.
        AppRunner.waitFor(() -> ProgressDialog.progressDialog == null);
        return list;
    }

    /** Card i of a grid, as its adapter shows it. */
    static View card(Activity screen, int gridId, int i) {
        GridView grid = (GridView) screen.findViewById(gridId);
        // Passing a null convertView builds a new view on every call, so a card taken before a
        // refresh keeps its old text; the tests call card again after reloading.
        return grid.getAdapter().getView(i, null, grid);
    }

    static String shown(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps a view of the screen and starts the screen it opens, once that has loaded. */
    static Activity tap(Activity screen, View v) throws Exception {
        v.performClick();
        // nextStarted reads the intent that the click started from this screen; without the wait
        // the new screen may still be loading.
        Activity next = AppRunner.start(AppRunner.nextStarted(screen));
        AppRunner.waitFor(() -> ProgressDialog.progressDialog == null);
        return next;
    }

    @Test
    public void theTopicShowsItsCardsTheUsersDaysAndLikes() throws Exception {
        LoginBean other = AppRunner.register("13912000001", "secret12");
        // Seven check-ins by the same user on one day; the newest is card 0, and its days still
        // read "01".
        for (int i = 0; i < 6; i++) {
            checkIn(other, "更早的一张");
        }
        JsonObject first = checkIn(other, "别人的第一张");
        // The viewer has not checked in to this topic, which is why the not-checked-in label is
        // expected to be visible.
        AppRunner.loggedIn("13912000002", "secret12");
        CheckInListAct list = open(topicId(0));

        assertEquals("每日一拍", text(list, R.id.tv_public_fade_title));
        assertEquals(1f, ComprehendTest.shownAlpha(list.findViewById(R.id.public_fade_icon_left)), 0.01f);
        View title = list.findViewById(R.id.rl_public_fade_title);
        // At the top of the page the faded title bar is not shown; it appears only after
        // scrolling.
        assertFalse(title.isShown());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_not_checkin).getVisibility());
        View card = card(list, R.id.gv_cards, 0);
        assertEquals("别人的第一张", shown(card, R.id.tv_description));
        assertEquals("01", shown(card, R.id.tv_checkin_days));
        // The like count on the card changes before the server confirms, so the test then polls
        // the post detail until the server's favourCount also reaches 1.
        card.findViewById(R.id.iv_favor).performClick();
        assertEquals("1", shown(card, R.id.tv_favor_count));
        String postId = first.get("postId").getAsString();
        AppRunner.waitFor(() -> call("/api/post/detail", "t", other.getTicket(), "postId", postId)
                .getAsJsonObject("post").get("favourCount").getAsInt() == 1);
        assertEquals(1, call("/api/post/detail", "t", other.getTicket(), "postId", postId)
                .getAsJsonObject("post").get("favourCount").getAsInt());

        // A check-in made after the list loaded appears only after a pull to refresh; pull drags
        // the scroll view by 400 px.
        checkIn(other, "别人的第二张");
        PullToRefreshScrollView pull = (PullToRefreshScrollView) list.findViewById(R.id.lv);
        NoteDetailTest.pull(pull, 400);
        AppRunner.waitFor(() -> "别人的第二张".equals(shown(card(list, R.id.gv_cards, 0), R.id.tv_description)));
        assertEquals("别人的第二张", shown(card(list, R.id.gv_cards, 0), R.id.tv_description));
        // The title fades with scroll: at 100 px it is still fully transparent, at 400 px it
        // reaches about 0.97 and counts as shown.
        pull.getRefreshableView().scrollTo(0, 100);
        assertEquals(0f, title.getAlpha(), 0.01f);
        pull.getRefreshableView().scrollTo(0, 400);
        assertEquals(0.97f, title.getAlpha(), 0.01f);
        assertTrue(title.isShown());
    }

    @Test
    public void checkingInWithATemplateCardAddsItToTheTopicAndOpensTheCardPage() throws Exception {
        AppRunner.loggedIn("13912000003", "secret12");
        CheckInListAct list = open(topicId(0));
        // iv_card_checkin opens the check-in editor once the list has loaded.
        Activity checkIn = tap(list, list.findViewById(R.id.iv_card_checkin));
        assertEquals(CheckInAct.class, checkIn.getClass());

        // The editor starts with the first template's text; iv_change_card switches to the next
        // template, and that text is what gets published.
        assertEquals("今天也要元气满满", text(checkIn, R.id.et_card_content));
        checkIn.findViewById(R.id.iv_change_card).performClick();
        assertEquals("努力工作，认真生活", text(checkIn, R.id.et_card_content));
        checkIn.findViewById(R.id.tv_publish).performClick();
        // Publishing finishes the editor; the toast is checked only after that.
        AppRunner.waitFor(checkIn::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());

        // The idle lets the list refresh so the viewer's day counter and the new card appear.
        AppRunner.idle(500);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_checkin_days).getVisibility());
        assertEquals("01", text(list, R.id.tv_checkin_days));
        assertEquals("努力工作，认真生活", shown(card(list, R.id.gv_cards, 0), R.id.tv_description));
        // After publishing, the editor starts the card page, which shows the same day count and
        // text.
        Activity share = AppRunner.start(AppRunner.nextStarted(checkIn));
        assertEquals(CheckInShareAct.class, share.getClass());
        assertEquals("01", text(share, R.id.tv_checkin_days));
        assertEquals("努力工作，认真生活", text(share, R.id.tv_card_content));
    }

    @Test
    public void aFirstCheckInWithOnesOwnPhotoShowsOnTheEmptyTopic() throws Exception {
        AppRunner.loggedIn("13912000004", "secret12");
        // Topic 1 has no templates, so the empty view shows and the editor hides the change-card
        // button.
        CheckInListAct list = open(topicId(1));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_null).getVisibility());
        assertEquals("打张卡人生才完美！", text(list, R.id.tv_null));
        Activity checkIn = tap(list, list.findViewById(R.id.iv_card_checkin));
        assertEquals(View.GONE, checkIn.findViewById(R.id.iv_change_card).getVisibility());

        // The square window moved 400 px down the 320 px wide preview starts 500 px down the 400 px wide picture.
        checkIn.findViewById(R.id.iv_gallery).performClick();
        // The 400 passed here is the 400 px move of the crop window described above.
        NotePublishTest.pickPicture(checkIn, 400);
        ((TextView) checkIn.findViewById(R.id.et_card_content)).setText("早起的第一眼");
        checkIn.findViewById(R.id.tv_publish).performClick();
        AppRunner.waitFor(checkIn::isFinishing);

        AppRunner.idle(500);
        assertEquals(View.GONE, list.findViewById(R.id.ll_null).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.gv_cards).getVisibility());
        NoteBean note = (NoteBean) ((GridView) list.findViewById(R.id.gv_cards)).getItemAtPosition(0);
        assertEquals("早起的第一眼", note.getContent());
        // The uploaded card is fetched from its image URL; it must be square at 400 by 400.
        BufferedImage card = ImageIO.read(new URL(note.getAffixList().get(0).getImgUrl()));
        assertEquals(400, card.getWidth());
        assertEquals(400, card.getHeight());
        // Two sample points at the same x and different heights check that the card holds the
        // region the moved window cut, not the top of the picture.
        assertTrue(new Color(card.getRGB(200, 50)).getRed() > 200);
        assertTrue(new Color(card.getRGB(200, 150)).getBlue() > 200);
    }

    @Test
    public void myRecordsShowTwoHeaderCardsTheGridAndTheDates() throws Exception {
        LoginBean me = AppRunner.loggedIn("13912000005", "secret12");
        // Three check-ins on one day; the first and last creation times set the expected start and
        // end dates.
        long firstTime = checkIn(me, "记录一").get("createTimeLong").getAsLong();
        checkIn(me, "记录二");
        long lastTime = checkIn(me, "记录三").get("createTimeLong").getAsLong();
        CheckInListAct list = open(topicId(0));

        Activity records = tap(list, list.findViewById(R.id.rl_card_title));
        assertEquals(CheckInRecordsAct.class, records.getClass());
        assertEquals("每日一拍", text(records, R.id.tv_record_title));
        // Three check-ins on one day count as a single day, so "01" is shown.
        assertEquals("01", text(records, R.id.tv_card_checkin));
        // SimpleDateFormat uses the default time zone, matching how the screen is expected to
        // format the same millisecond values.
        SimpleDateFormat day = new SimpleDateFormat("yyyy / MM / dd");
        assertEquals(day.format(firstTime), text(records, R.id.tv_start_date));
        assertEquals(day.format(lastTime), text(records, R.id.tv_end_date));
        // The two newest records go to the header row, newest first, and only the remaining one
        // goes to the grid, so its count is 1.
        LinearLayout header = (LinearLayout) records.findViewById(R.id.ll_header_cards);
        assertEquals("记录三", shown(header.getChildAt(0), R.id.tv_description));
        assertEquals("记录二", shown(header.getChildAt(1), R.id.tv_description));
        assertEquals(1, ((GridView) records.findViewById(R.id.gv_records)).getCount());
        assertEquals("记录一", shown(card(records, R.id.gv_records, 0), R.id.tv_description));

        // Tapping a header card's inner layout opens that record's card page.
        Activity share = tap(records, header.getChildAt(1).findViewById(R.id.ll_card));
        assertEquals("记录二", text(share, R.id.tv_card_content));
    }

    @Test
    public void theCardPageSavesTheCardAndDeletesOnesOwn() throws Exception {
        LoginBean me = AppRunner.loggedIn("13912000006", "secret12");
        JsonObject mine = checkIn(me, "要删掉的卡片");
        CheckInListAct list = open(topicId(0));
        GridView grid = (GridView) list.findViewById(R.id.gv_cards);
        // An item click on grid position 0 opens that card's page, started from the list.
        grid.performItemClick(card(list, R.id.gv_cards, 0), 0, 0);
        Activity share = AppRunner.start(AppRunner.nextStarted(list));

        assertEquals("01", text(share, R.id.tv_checkin_days));
        // The date field shows only the day of the month of the post's creation time.
        assertEquals(new SimpleDateFormat("dd").format(mine.get("createTimeLong").getAsLong()), text(share, R.id.tv_date));
        share.findViewById(R.id.iv_download).performClick();
        assertEquals("成功保存图片到相册", ShadowToast.getTextOfLatestToast());
        // Counts only files named by digits with a .jpg ending in the gallery folder, so exactly
        // one saved card is expected.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "browser-photos")
                .listFiles((dir, name) -> name.matches("\\d+\\.jpg"));
        assertEquals(1, saved.length);

        // The remove button is visible because the card belongs to the viewer.
        assertEquals(View.VISIBLE, share.findViewById(R.id.iv_remove).getVisibility());
        share.findViewById(R.id.iv_remove).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除该贴子？", shadowOf(ask).getMessage().toString());
        // Confirming the dialog deletes the post and finishes the card page.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(share::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        AppRunner.idle(500);
        NoteBean top = (NoteBean) grid.getItemAtPosition(0);
        // top may be null when the grid is empty after deletion; either way the deleted post must
        // not be first.
        assertTrue(top == null || top.getPostId() != mine.get("postId").getAsLong());
        // Asking the server for the deleted post returns code 23 instead of a post.
        assertEquals(23, call("/api/post/detail", "t", me.getTicket(), "postId", mine.get("postId").getAsString())
                .get("code").getAsInt());
    }

    @Test
    public void aLikeOnOnesCardLeadsFromTheMessagesTabToTheCardPage() throws Exception {
        LoginBean me = AppRunner.loggedIn("13912000011", "secret12");
        String postId = checkIn(me, "被赞的卡片").get("postId").getAsString();
        // A second, newly registered user likes the card, which gives the owner a message.
        call("/api/post/favour", "t", AppRunner.register("13912000012", "secret12").getTicket(), "postId", postId);
        MainTabAct main = (MainTabAct) AppRunner.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab 2 holds the messages fragment, found by the tab_msg string used as its tag.
        View tab = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_msg)).getView();
        ListView messages = ((PullToRefreshListView) tab.findViewById(R.id.lv_ptr)).getRefreshableView();
        // Waits until the list has at least one row beyond its header views, meaning the messages
        // have loaded.
        AppRunner.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > messages.getHeaderViewsCount());

        // Position headerCount is the first message; the click is passed a null view, which this
        // listener accepts.
        messages.performItemClick(null, messages.getHeaderViewsCount(), 0);
        Activity share = AppRunner.start(AppRunner.nextStarted(main));
        AppRunner.waitFor(() -> ProgressDialog.progressDialog == null);
        assertEquals(CheckInShareAct.class, share.getClass());
        assertEquals("被赞的卡片", text(share, R.id.tv_card_content));
        assertEquals("01", text(share, R.id.tv_checkin_days));
    }

    @Test
    public void daysAreCountedOncePerCalendarDay() throws Exception {
        LoginBean me = AppRunner.loggedIn("13912000007", "secret12");
        checkIn(me, "第一天早上");
        checkIn(me, "第一天晚上");
        // Moves the server's clock one day on, so the next check-in counts as a second day.
        AppRunner.SERVER.passDays(1);
        checkIn(me, "第二天");
        checkIn(AppRunner.register("13912000008", "secret12"), "别人的第一天");
        CheckInListAct list = open(topicId(0));

        // The viewer's two check-ins on the first day count once and the one on the second day
        // adds one, giving "02".
        assertEquals("02", text(list, R.id.tv_checkin_days));
        // Cards are newest first and each shows the days as of its own post: the other user's
        // "01", the viewer's second-day "02", then the viewer's first-day evening and morning
        // cards, both "01".
        assertEquals("01", shown(card(list, R.id.gv_cards, 0), R.id.tv_checkin_days));
        assertEquals("02", shown(card(list, R.id.gv_cards, 1), R.id.tv_checkin_days));
        assertEquals("01", shown(card(list, R.id.gv_cards, 2), R.id.tv_checkin_days));
        assertEquals("01", shown(card(list, R.id.gv_cards, 3), R.id.tv_checkin_days));
    }

    @Test
    public void checkingInNeedsTextOfAtMostThreeLinesAndAPicture() throws Exception {
        AppRunner.loggedIn("13912000009", "secret12");
        CheckInListAct list = open(topicId(1));
        CheckInAct checkIn = (CheckInAct) tap(list, list.findViewById(R.id.iv_card_checkin));
        TextView text = (TextView) checkIn.findViewById(R.id.et_card_content);
        View publish = checkIn.findViewById(R.id.tv_publish);

        // Checks run in a fixed order: picture first, then blank text, then the line limit, so
        // each toast is reached only once the earlier check passes.
        text.setText("没有图片");
        publish.performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        checkIn.findViewById(R.id.iv_gallery).performClick();
        NotePublishTest.pickPicture(checkIn, 0);
        // A single space counts as empty text.
        text.setText(" ");
        publish.performClick();
        assertEquals("文字不能为空", ShadowToast.getTextOfLatestToast());
        // Four lines break the three-line limit.
        text.setText("一\n二\n三\n四");
        publish.performClick();
        assertEquals("文字内容不能超过3行", ShadowToast.getTextOfLatestToast());

        // A picture that the server cannot read: the upload is refused and the progress closes.
        text.setText("坏掉的图片");
        // Overwrites the cropped picture file at this path with bytes that are not an image.
        File cropped = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "browser-photos/camer_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        publish.performClick();
        // The progress dialog is open while the upload is in flight.
        assertTrue(ProgressDialog.progressDialog.isShowing());
        AppRunner.waitFor(() -> "图片格式有误".equals(ShadowToast.getTextOfLatestToast()));
        // Afterwards the dialog field may be null or merely hidden; both pass, and the editor
        // stays open for another try.
        assertFalse(ProgressDialog.progressDialog != null && ProgressDialog.progressDialog.isShowing());
        assertFalse(checkIn.isFinishing());
    }

    @Test
    public void aNewUsersRecordsShowTheEmptyView() throws Exception {
        AppRunner.loggedIn("13912000010", "secret12");
        CheckInListAct list = open(topicId(0));
        Activity records = tap(list, list.findViewById(R.id.rl_card_title));
        // With no records, the records page shows its empty view and a check-in button.
        assertEquals(View.VISIBLE, records.findViewById(R.id.ll_null).getVisibility());
        assertEquals(View.VISIBLE, records.findViewById(R.id.iv_card_checkin).getVisibility());
    }
}
