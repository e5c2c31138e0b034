package com.mitera.waterdrop.module.topic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;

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
        String ticket = AppRunner.register(phone, "secret10").getTicket();
        String json = AppRunner.post("/api/topic/add", "t", ticket, "title", title, "desc", "话题简介", "type", "0");
        return GsonMapper.getInstance().fromJson(json, NoteListBean.class).getTopic();
    }

    /** From the app's start to the topic's page and on to "发贴子". */
    static Activity publishScreen(String phone, TopicBean topic, Activity[] page) throws Exception {
        AppRunner.loggedIn(phone, "secret10");
        BaseActivity main = (BaseActivity) AppRunner.launch();
        main.startAct(topic);
        page[0] = AppRunner.follow(main);
        assertEquals(ComprehendAct.class, page[0].getClass());
        page[0].findViewById(R.id.ll_operation).performClick();
        Activity publish = AppRunner.start(shadowOf(page[0]).peekNextStartedActivityForResult().intent);
        assertEquals(NotePublishAct.class, publish.getClass());
        return publish;
    }

    /** Picks the test's picture (200x600, red above blue) from the gallery and crops it with the window moved down. */
    static void pickPicture(Activity screen, View button, int scrollY) throws Exception {
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_gallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        BufferedImage picture = new BufferedImage(200, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 300);
        g.setColor(Color.BLUE);
        g.fillRect(0, 300, 200, 300);
        File file = new File(screen.getCacheDir(), "picked.png");
        ImageIO.write(picture, "png", file);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropScreen = AppRunner.start(crop);
        ((ScrollView) cropScreen.findViewById(R.id.sv_preview)).scrollTo(0, scrollY);
        cropScreen.findViewById(R.id.public_icon_right).performClick();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
    }

    /** Taps publish and returns the post that the screen hands back to the topic page. */
    static NoteBean publish(Activity publish) throws Exception {
        publish.findViewById(R.id.public_icon_right).performClick();
        AppRunner.waitFor(publish::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), publish.isFinishing());
        return (NoteBean) shadowOf(publish).getResultIntent().getSerializableExtra("WD_KEY_NOTE_ENTITY");
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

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
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refresh_broadcase_zan".equals(i.getAction())) {
                follow = i;
            }
        }
        assertEquals(4, follow.getIntExtra("wd_key_receiver_type", 0));
        shadowOf(page[0]).receiveResult(shadowOf(page[0]).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        ListView list = (ListView) page[0].findViewById(R.id.lv_ptr);
        NoteBean top = (NoteBean) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(note.getPostId(), top.getPostId());
    }

    @Test
    public void aPictureIsCroppedAndUploadedAtOnceAndThePreviewCanRemoveIt() throws Exception {
        Activity publish = publishScreen("13910000004", topic("13910000003", "发贴子话题二"), new Activity[1]);
        View pictureButton = publish.findViewById(R.id.rl_note_publish_vote_image_btn);

        pickPicture(publish, pictureButton, 0);
        pictureButton.performClick();
        Intent preview = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(1, preview.getIntExtra("WD_KEY_THUMBNAIL_TYPE", 0));
        Activity thumbnail = AppRunner.start(preview);
        thumbnail.findViewById(R.id.public_icon_right).performClick();
        shadowOf(publish).receiveResult(preview, Activity.RESULT_OK, shadowOf(thumbnail).getResultIntent());
        publish.findViewById(R.id.public_icon_right).performClick();
        assertEquals("贴子不能为空", ShadowToast.getTextOfLatestToast());

        // The square window moved 320 px down the 320 px wide preview starts 200 px down the picture.
        pickPicture(publish, pictureButton, 320);
        AppRunner.idle(2000);
        NoteBean note = publish(publish);
        assertEquals(2, note.getType());
        AffixBean image = note.getAffixList().get(0);
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        BufferedImage served = ImageIO.read(new URL(image.getImgUrl()));
        assertEquals(200, served.getHeight());
        assertTrue(new Color(served.getRGB(100, 90)).getRed() > 200);
        assertTrue(new Color(served.getRGB(100, 110)).getBlue() > 200);
    }
}
