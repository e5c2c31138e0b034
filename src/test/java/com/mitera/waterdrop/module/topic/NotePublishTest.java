/*
 * End-to-end Robolectric tests of publishing a post in a topic. The tests drive the real screens
 * through AppRunner and check against the /api endpoints that AppRunner.post calls. One user
 * creates a topic, and a second logs in, opens it from the main screen and taps through to
 * NotePublishAct. The static helpers cover each step in order: topic, publishScreen, fromGallery
 * then pickPicture, type, and publish. Results pass between activities by taking the intent a
 * screen started for a result and feeding the answering screen's result intent back with
 * receiveResult. Tests check the returned NoteBean, the toasts shown when input is refused, and
 * what the server then serves.
 */
package com.mitera.waterdrop.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NotePublishAct;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NotePublishTest {

    /** A topic that another user started, so that the user publishing does not follow it yet. */
    static TopicBean topic(String phone, String title) throws Exception {
        // The ticket from registration is passed as the t parameter of the add request, so the
        // topic belongs to this other account.
        String ticket = AppRunner.register(phone, "secret10").getTicket();
        String json = AppRunner.post("/api/topic/add", "t", ticket, "title", title, "desc", "话题简介", "type", "0");
        // The add call answers with JSON that is read as a NoteListBean, and its topic is what the
        // tests open.
        return GsonMapper.getInstance().fromJson(json, NoteListBean.class).getTopic();
    }

    /** From the app's start to the topic's page and on to "发贴子". */
    static Activity publishScreen(String phone, TopicBean topic, Activity[] page) throws Exception {
        AppRunner.loggedIn(phone, "secret10");
        BaseActivity main = (BaseActivity) AppRunner.launch();
        // startAct with the topic opens its page; follow returns the activity the main screen
        // started, kept in page[0] so a test can later hand the publish result back to it.
        main.startAct(topic);
        page[0] = AppRunner.follow(main);
        assertEquals(ComprehendAct.class, page[0].getClass());
        // Waits until the page's progress dialog is cleared, so the page has loaded before its
        // operation button is tapped.
        AppRunner.waitFor(() -> ProgressDialog.progressDialog == null);
        page[0].findViewById(R.id.ll_operation).performClick();
        // peek, not get, leaves the request queued on the topic page, so a test can still take it
        // with getNextStartedActivityForResult and answer it with the publish screen's result.
        Activity publish = AppRunner.start(shadowOf(page[0]).peekNextStartedActivityForResult().intent);
        assertEquals(NotePublishAct.class, publish.getClass());
        return publish;
    }

    /** The picture button, then the gallery in the dialog it opens. */
    static void fromGallery(Activity publish) {
        publish.findViewById(R.id.rl_note_publish_vote_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_gallery).performClick();
    }

    /** Answers the gallery the screen opened with the test's picture (400x1200, red above blue) and crops it with the window moved down. */
    static void pickPicture(Activity screen, int scrollY) throws Exception {
        // get consumes the pick request, so the crop request read below is the next one the screen
        // started; the gallery answer is delivered first, and only after it is the crop request
        // read.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picture is 400x1200 with its top 600 rows red and bottom 600 blue, so the crop's
        // vertical position shows in the colours of the uploaded image.
        BufferedImage picture = new BufferedImage(400, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 400, 600);
        g.setColor(Color.BLUE);
        g.fillRect(0, 600, 400, 600);
        // Written as PNG into the app's cache directory and returned as a file URI, the way a
        // gallery answers ACTION_PICK.
        File file = new File(screen.getCacheDir(), "picked.png");
        ImageIO.write(picture, "png", file);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop screen is started for real so its scroll view and confirm button can be driven;
        // scrollY moves the preview, and with it the crop window, down.
        Activity cropScreen = AppRunner.start(crop);
        ((ScrollView) cropScreen.findViewById(R.id.sv_preview)).scrollTo(0, scrollY);
        // Confirming sets the crop screen's result, which is then delivered to the publishing
        // screen as the answer to the crop request.
        cropScreen.findViewById(R.id.public_icon_right).performClick();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    /** Taps publish and returns the post that the screen hands back to the topic page. */
    static NoteBean publish(Activity publish) throws Exception {
        publish.findViewById(R.id.public_icon_right).performClick();
        // A post counts as published only once the screen finishes; the latest toast is the
        // assertion message, so a refused post fails with the reason the screen gave.
        AppRunner.waitFor(publish::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), publish.isFinishing());
        // The new post comes back in the result intent under WD_KEY_NOTE_ENTITY.
        return (NoteBean) shadowOf(publish).getResultIntent().getSerializableExtra("WD_KEY_NOTE_ENTITY");
    }

    /**
     * Sets the text directly, which runs the field's text watchers, so counters such as
     * tv_note_publish_remind update as they would for typing.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * A text-only post: five characters show as 5/140, and the post comes back with type 1. Once
     * the topic page receives the result, the post is the first list item after the headers.
     */
    @Test
    public void aTextPostGoesToTheTopOfTheTopicPage() throws Exception {
        TopicBean topic = topic("13910000001", "发贴子话题一");
        Activity[] page = new Activity[1];
        Activity publish = publishScreen("13910000002", topic, page);

        type(publish, R.id.et_vote, "第一条贴子");
        assertEquals("5/140", ((TextView) publish.findViewById(R.id.tv_note_publish_remind)).getText().toString());
        NoteBean note = publish(publish);

        assertEquals(1, note.getType());
        assertEquals("第一条贴子", note.getContent());
        Intent follow = null;
        // Keeps the last broadcast with this action; its wd_key_receiver_type must be 4.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refresh_broadcase_zan".equals(i.getAction())) {
                follow = i;
            }
        }
        assertEquals(4, follow.getIntExtra("wd_key_receiver_type", 0));
        // Answers the request that publishScreen only peeked at, giving the publish screen's
        // result to the topic page.
        shadowOf(page[0]).receiveResult(shadowOf(page[0]).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        ListView list = (ListView) page[0].findViewById(R.id.lv_ptr);
        // getItemAtPosition counts header views, so the first post sits at index
        // getHeaderViewsCount().
        NoteBean top = (NoteBean) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(note.getPostId(), top.getPostId());
    }

    @Test
    public void aPictureIsCroppedAndUploadedAtOnceAndThePreviewCanRemoveIt() throws Exception {
        Activity publish = publishScreen("13910000004", topic("13910000003", "发贴子话题二"), new Activity[1]);
        fromGallery(publish);
        pickPicture(publish, 0);
        // With a picture attached, the same picture button opens a preview with thumbnail type 1
        // instead of the gallery dialog.
        publish.findViewById(R.id.rl_note_publish_vote_image_btn).performClick();
        Intent preview = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(1, preview.getIntExtra("WD_KEY_THUMBNAIL_TYPE", 0));
        Activity thumbnail = AppRunner.start(preview);
        // Confirming in the preview and returning its result removes the picture, so sending is
        // refused as an empty post.
        thumbnail.findViewById(R.id.public_icon_right).performClick();
        shadowOf(publish).receiveResult(preview, Activity.RESULT_OK, shadowOf(thumbnail).getResultIntent());
        publish.findViewById(R.id.public_icon_right).performClick();
        assertEquals("贴子不能为空", ShadowToast.getTextOfLatestToast());

        // The picture is saved 320 px wide (the screen's width), red down to 480; the square window moved 320 px down ends 160 px below it.
        fromGallery(publish);
        pickPicture(publish, 320);
        // Gives the upload that starts as soon as the crop is returned time to finish before
        // publishing.
        AppRunner.idle(2000);
        NoteBean note = publish(publish);
        // Type 2 is a picture-only post.
        assertEquals(2, note.getType());
        AffixBean image = note.getAffixList().get(0);
        assertEquals(320, image.getWidth());
        assertEquals(320, image.getHeight());
        BufferedImage served = ImageIO.read(new URL(image.getImgUrl()));
        assertEquals(320, served.getHeight());
        // Tracing the crop: the window covers saved rows 320 to 640 and red ends at row 480, so
        // the served image is red for its first 160 rows and blue below; row 100 is red, row 220
        // blue.
        assertTrue(new Color(served.getRGB(160, 100)).getRed() > 200);
        assertTrue(new Color(served.getRGB(160, 220)).getBlue() > 200);
    }

    @Test
    public void aVoteTakesTwoToFourOptionsAndCanBeRemoved() throws Exception {
        Activity publish = publishScreen("13910000006", topic("13910000005", "发贴子话题三"), new Activity[1]);
        View[] rows = {publish.findViewById(R.id.rl_publish_vote_1), publish.findViewById(R.id.rl_publish_vote_2),
                publish.findViewById(R.id.rl_publish_vote_3), publish.findViewById(R.id.rl_publish_vote_4)};
        View add = publish.findViewById(R.id.tv_publish_vote_add);

        // The show button reveals the first two option rows.
        publish.findViewById(R.id.iv_note_publish_vote_show_btn).performClick();
        assertEquals("1100", shown(rows));
        // Three taps on add can reveal only the two remaining rows, so four options are the most
        // shown.
        add.performClick();
        add.performClick();
        add.performClick();
        assertEquals("1111", shown(rows));
        // Removing the vote hides every row, the first two included.
        publish.findViewById(R.id.tv_publish_vote_remove).performClick();
        assertEquals("0000", shown(rows));

        // Showing again starts from two rows, and one add gives three.
        publish.findViewById(R.id.iv_note_publish_vote_show_btn).performClick();
        add.performClick();
        assertEquals("1110", shown(rows));
        type(publish, R.id.et_vote, "中午吃什么");
        type(publish, R.id.et_publish_vote_1, "米饭");
        type(publish, R.id.et_publish_vote_2, "面条");
        type(publish, R.id.et_publish_vote_3, "饺子");
        NoteBean note = publish(publish);
        // A text post with a vote has type 1 | 4 = 5.
        assertEquals(1 | 4, note.getType());
        AffixBean vote = note.getAffixList().get(0);
        assertEquals(3, vote.getVoteOptionList().size());
        assertEquals("饺子", vote.getVoteOptionList().get(2).getVoteContent());
    }

    /**
     * Encodes each row's visibility as 1 for VISIBLE and 0 otherwise, in row order; "1100" means
     * only the first two rows show.
     */
    private static String shown(View[] rows) {
        StringBuilder s = new StringBuilder();
        for (View row : rows) {
            s.append(row.getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    public void anIndustryAndACompanyAreMentionedAndCanBeCleared() throws Exception {
        // Another user records a company named 发帖提醒公司 under code 202, so the company search below
        // has a match for 发帖提醒.
        String other = AppRunner.register("13910000007", "secret10").getTicket();
        AppRunner.post("/api/user/updateIndustryCompany", "t", other, "code", "202", "name", "发帖提醒公司");
        Activity publish = publishScreen("13910000008", topic("13910000009", "发贴子话题四"), new Activity[1]);
        View at = publish.findViewById(R.id.ll_note_publish_at);

        mentionIndustry(publish);
        // The mention line shows the industry as parent-child.
        assertEquals("互联网-游戏", ((TextView) publish.findViewById(R.id.tv_note_publish_at)).getText().toString());
        // Deleting the mention hides the whole mention row.
        publish.findViewById(R.id.iv_note_publish_delete_comp).performClick();
        assertEquals(View.GONE, at.getVisibility());

        mentionIndustry(publish);
        publish.findViewById(R.id.iv_note_publish_at_but).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_comp).performClick();
        Intent search = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The company search is started for a result with falgstr 2.
        assertEquals(2, search.getIntExtra("falgstr", 0));
        Activity companies = AppRunner.start(search);
        type(companies, R.id.et_my_cpmpany_name_change, "发帖提醒");
        AbsListView list = (AbsListView) companies.findViewById(R.id.lv_comp_name_reming);
        // The search answers asynchronously, so the test waits for a first result before tapping
        // it.
        AppRunner.waitFor(() -> list.getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(publish).receiveResult(search, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        // The chosen company is appended to the industry, joined by a dot.
        assertEquals("互联网-游戏•发帖提醒公司", ((TextView) publish.findViewById(R.id.tv_note_publish_at)).getText().toString());

        type(publish, R.id.et_vote, "游戏公司的朋友们好");
        NoteBean note = publish(publish);
        assertEquals("互联网-游戏", note.getAtIndustry().getName());
        assertEquals("发帖提醒公司", note.getAtCompany().getName());
    }

    /** @industry: the dialog, then the industry picker's two levels down to 游戏. */
    private static void mentionIndustry(Activity publish) throws Exception {
        // Each picker level is started for a result: the sub level answers the top level, which
        // finishes itself and passes the choice on to the publishing screen.
        publish.findViewById(R.id.iv_note_publish_at_but).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_industry).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity top = AppRunner.start(picker);
        tapRow(top, "互联网");
        Intent subLevel = shadowOf(top).getNextStartedActivityForResult().intent;
        Activity sub = AppRunner.start(subLevel);
        tapRow(sub, "游戏");
        shadowOf(top).receiveResult(subLevel, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        assertTrue(top.isFinishing());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, shadowOf(top).getResultIntent());
    }

    private static void tapRow(Activity picker, String name) throws Exception {
        AbsListView grid = (AbsListView) picker.findViewById(R.id.industry_list);
        // Idles so the list is filled, then searches only the children currently laid out, so a
        // row not on screen is reported as missing.
        AppRunner.idle(200);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_industry_name)).getText().toString().equals(name)) {
                // performItemClick runs the list's item click listener with the row's view and
                // position.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        fail("no row " + name);
    }

    /**
     * Both the back key and the left title icon ask before leaving; the negative button keeps the
     * screen, the positive one finishes it.
     */
    @Test
    public void leavingAsksFirst() throws Exception {
        Activity publish = publishScreen("13910000011", topic("13910000010", "发贴子话题五"), new Activity[1]);

        publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否取消发帖", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle lets the dismissal run before isShowing is checked.
        AppRunner.idle(100);
        assertFalse(ask.isShowing());
        assertFalse(publish.isFinishing());

        publish.findViewById(R.id.public_icon_left).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否取消发帖", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertTrue(publish.isFinishing());
    }

    @Test
    public void theInputChecksStopAPostUntilItIsRight() throws Exception {
        TopicBean topic = topic("13910000012", "发贴子话题六");
        Activity publish = publishScreen("13910000013", topic, new Activity[1]);
        View send = publish.findViewById(R.id.public_icon_right);

        // With nothing entered, or with only vote options, the post is refused as empty.
        send.performClick();
        assertEquals("贴子不能为空", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.iv_note_publish_vote_show_btn).performClick();
        type(publish, R.id.et_publish_vote_1, "是");
        type(publish, R.id.et_publish_vote_2, "否");
        send.performClick();
        assertEquals("vote without text or picture", "贴子不能为空", ShadowToast.getTextOfLatestToast());
        // 141 copies of 字 are one over the 140 limit; the counter still shows 141/140 and sending
        // is refused.
        type(publish, R.id.et_vote, new String(new char[141]).replace('\0', '字'));
        assertEquals("141/140", ((TextView) publish.findViewById(R.id.tv_note_publish_remind)).getText().toString());
        send.performClick();
        assertEquals("贴子最多140字", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.et_vote, "是不是");
        // A single space counts as an unfilled option.
        type(publish, R.id.et_publish_vote_2, " ");
        send.performClick();
        assertEquals("请把投票现象填写完整", ShadowToast.getTextOfLatestToast());
        // Seventeen characters, one more than the 16 allowed per option.
        type(publish, R.id.et_publish_vote_2, "十七个字十七个字十七个字十七个字十");
        send.performClick();
        assertEquals("投票内容不能超过16字", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.tv_publish_vote_remove).performClick();

        // Whitespace and a picture, published twice while the upload still runs: one picture post, sent once it is up.
        type(publish, R.id.et_vote, " \n ");
        fromGallery(publish);
        pickPicture(publish, 0);
        // send is tapped here and again inside publish while the upload may still run; a single
        // type 2 post is expected, with null content because the text is only whitespace.
        send.performClick();
        NoteBean note = publish(publish);
        assertEquals(2, note.getType());
        assertNull(note.getContent());
        AppRunner.idle(1500);
        // A third user lists the topic's posts and must find exactly one.
        String list = AppRunner.post("/api/post/listByTopic", "t", AppRunner.register("13910000014", "secret10").getTicket(),
                "topicId", String.valueOf(topic.getTopicId()));
        assertEquals(1, GsonMapper.getInstance().fromJson(list, NoteListBean.class).getPostList().size());
    }
}
