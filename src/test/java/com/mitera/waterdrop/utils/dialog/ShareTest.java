/*
 * Runs share flows end to end under Robolectric. Each test signs a user in through AppRunner,
 * opens a topic or the bullet screen, taps a channel in the share dialog and follows the activity
 * the tap opens. What each channel received is then read back from shared preferences: WeChat
 * messages per scene come from "wechat_sso" and Weibo posts from "weibo_sso".
 * AppRunner.SERVER.shares gives the server's count per kind, id and channel. Images are stored as
 * Base64 strings, so picture() turns them back into Bitmaps whose widths the tests compare.
 */
package com.mitera.waterdrop.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.BulletScreenAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.activity.SinaShareAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void aTopicIsSharedToWeChatMomentsAsAWebPageAndToWeibo() throws Exception {
        AppRunner.loggedIn("13916000101", "secret16");
        BaseActivity main = (BaseActivity) AppRunner.launch();
        // Creates the topic through the server API under the user's ticket, so it has a server id
        // for the share URL and for the share counts checked at the end.
        String answer = AppRunner.post("/api/topic/add", "t", App.getUserInfo().getTicket(),
                "title", "分享话题16", "desc", "话题简介16", "type", "0");
        // The reply holds the topic as a JSON string under "topic", parsed with the app's own Gson
        // mapper into the bean that startAct takes.
        TopicBean added = GsonMapper.getInstance().fromJson(new JSONObject(answer).getString("topic"), TopicBean.class);
        main.startAct(added);
        Activity topic = AppRunner.follow(main);
        assertEquals(ComprehendAct.class, topic.getClass());

        share(topic, R.id.share_wechat_moment);
        // Moments is the "timeline" scene; index 0 is this share, since Robolectric starts each
        // test with empty preferences.
        JSONObject moment = wechat(topic, "timeline").getJSONObject(0);
        // A topic goes to Moments as a web page: the title is "#" plus the topic title, the
        // description is its desc, the link is the server's /topic/<id> page, and the thumbnail is
        // 50 px wide.
        assertEquals("#分享话题16", moment.getString("title"));
        assertEquals("话题简介16", moment.getString("description"));
        assertEquals(AppRunner.SERVER.baseUrl() + "/topic/" + added.getTopicId(), moment.getString("webpageUrl"));
        assertEquals(50, picture(moment.getString("thumb")).getWidth());

        // For Weibo the tap opens SinaShareAct, which must already be finishing after follow(),
        // with the success toast shown and the post text built as "#title# desc".
        Activity weibo = share(topic, R.id.share_weibo);
        assertEquals(SinaShareAct.class, weibo.getClass());
        assertTrue(weibo.isFinishing());
        assertTrue(ShadowToast.showedToast("新浪微博分享成功"));
        assertEquals("#分享话题16# 话题简介16", weiboPosts(topic).getJSONObject(0).getString("text"));

        String id = String.valueOf(added.getTopicId());
        // The server logged exactly one share per channel for this topic id, under the channel
        // codes "wx-timeline" and "wb".
        assertEquals(1, AppRunner.SERVER.shares.count("topic", id, "wx-timeline"));
        assertEquals(1, AppRunner.SERVER.shares.count("topic", id, "wb"));
    }

    @Test
    public void theBulletScreenShotIsSharedToAWeChatChatAsAPicture() throws Exception {
        AppRunner.loggedIn("13916000102", "secret16");
        Activity main = AppRunner.launch();
        Activity bullet = AppRunner.start(new Intent(main, BulletScreenAct.class));
        // share() asserts that a dialog is already showing, so these taps and the idle time after
        // each (2000 ms, then 2500 ms) must come first; this screen has no iv_share for share() to
        // tap.
        bullet.findViewById(R.id.iv_guide).performClick();
        AppRunner.idle(2000);
        bullet.findViewById(R.id.public_icon_right).performClick();
        AppRunner.idle(2500);

        // Bullet shares are counted with a null id, so the count is read before sharing and is
        // expected to grow by one rather than to equal one.
        int shared = AppRunner.SERVER.shares.count("bullet", null, "wx-friend");
        share(bullet, R.id.share_wechat);
        JSONObject chat = wechat(bullet, "session").getJSONObject(0);
        // The chat gets the screenshot itself, 480 px wide, with a 50 px thumbnail, rather than
        // the web page used for topics.
        assertEquals(480, picture(chat.getString("image")).getWidth());
        assertEquals(50, picture(chat.getString("thumb")).getWidth());
        assertEquals(shared + 1, AppRunner.SERVER.shares.count("bullet", null, "wx-friend"));
    }

    @Test
    public void theSamePictureSharedAgainReachesWeChatWhileWeiboRefusesARepeatedPost() throws Exception {
        AppRunner.loggedIn("13916000103", "secret16");
        Activity bullet = AppRunner.start(new Intent(AppRunner.launch(), BulletScreenAct.class));
        // The test owns this 200 x 100 bitmap, so it can check afterwards that sharing neither
        // recycled nor resized it.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);

        // WeChat chat, Moments, then Weibo twice. Each round shows a new dialog, which
        // getLatestDialog finds, and follow() lets that share finish before the next round starts.
        for (int channel : new int[] {R.id.share_wechat, R.id.share_wechat_moment, R.id.share_weibo, R.id.share_weibo}) {
            ShareDialog.showDialog(bullet, Collections.singletonMap("share_from", "bullet"), false, picture);
            ShadowDialog.getLatestDialog().findViewById(channel).performClick();
            AppRunner.follow(bullet);
        }
        assertFalse(picture.isRecycled());
        // Both WeChat scenes get the image at its own 200 px width.
        assertEquals(200, picture(wechat(bullet, "session").getJSONObject(0).getString("image")).getWidth());
        assertEquals(200, picture(wechat(bullet, "timeline").getJSONObject(0).getString("image")).getWidth());
        // The second Weibo share goes out with the token kept by the first; Weibo takes the same post only once.
        assertEquals(1, weiboPosts(bullet).length());
        assertEquals("分享图片", weiboPosts(bullet).getJSONObject(0).getString("text"));
        // Order matters here: showedToast finds the first Weibo success among all toasts, while
        // the latest toast must be the failure from the refused repeat.
        assertTrue(ShadowToast.showedToast("新浪微博分享成功"));
        assertEquals("新浪微博分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the screen's share icon (if it has one), then the channel, and follows what the share opens. */
    private static Activity share(Activity screen, int channel) throws Exception {
        // Only the topic screen needs its share icon tapped; on the other screens the dialog is
        // opened before share() is called.
        if (screen instanceof ComprehendAct) {
            screen.findViewById(R.id.iv_share).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(channel).performClick();
        return AppRunner.follow(screen);
    }

    /** What the stand-in WeChat keeps of the shares to a chat ("session") or the Moments ("timeline"). */
    private static JSONArray wechat(Context context, String scene) throws Exception {
        // Mode 0 is MODE_PRIVATE. The "[]" default makes a scene that nothing was sent to read as
        // an empty array.
        return new JSONArray(context.getSharedPreferences("wechat_sso", 0).getString(scene, "[]"));
    }

    /** The posts that the stand-in Weibo client made. */
    private static JSONArray weiboPosts(Context context) throws Exception {
        return new JSONArray(context.getSharedPreferences("weibo_sso", 0).getString("posts", "[]"));
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, so a bad image makes the caller's
     * getWidth() throw.
     */
    private static Bitmap picture(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
