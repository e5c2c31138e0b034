/*
 * Runs the bullet screen end to end. A second user, set up only on the server through signed
 * calls, creates a card topic and punches in so the barrage has content. The logged-in user then
 * opens BulletScreenAct, dismisses the guide, fires a bullet, taps it to punch in and shares a
 * screenshot. Server state is checked through call, which appends the ticket as t, and punchedIn,
 * which scans the topic's posts for a user id.
 */
package com.mitera.waterdrop.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.utils.activity.SinaShareAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BulletScreenTest {

    @Test
    public void theArsenalPunchesInAndShareTakesTheEngineScreenshot() throws Exception {
        // Another user made a card topic and punched in on its card.
        LoginBean other = AppRunner.register("13917000002", "secret1702");
        // profile changes the server and the local bean alike, so a bean saved later matches what
        // the server holds.
        profile(other, "弹幕十七甲公司");
        // Type 1 with a JSON array of cards makes a card topic; the answer's topicAffix lists the
        // created cards, and the first, here the only one, is punched.
        JsonObject topic = call("/api/topic/add", other, "type", "1", "title", "弹幕十七早起", "desc", "每天七点前起床",
                "cards", "[\"早起十七\"]").getAsJsonObject("topic");
        String topicId = topic.get("topicId").getAsString();
        String cardId = topic.getAsJsonObject("topicAffix").getAsJsonArray("cardDetailList").get(0)
                .getAsJsonObject().get("cardId").getAsString();
        call("/api/post/punchCard", other, "topicId", topicId, "cardId", cardId);

        LoginBean me = AppRunner.loggedIn("13917000001", "secret1701");
        profile(me, "弹幕十七乙公司");
        // Saved again because loggedIn stored the bean before profile set its company and
        // industry.
        App.saveUserInfo(me);
        Activity main = AppRunner.launch();
        // The bullet screen is built directly with an intent from the main screen's context rather
        // than reached by a tap.
        ActivityController<BulletScreenAct> screen = Robolectric.buildActivity(BulletScreenAct.class,
                new Intent(main, BulletScreenAct.class)).setup();
        BulletScreenAct bullet = screen.get();

        // The guide shows on the first visit; a tap on it starts the bullets, which the server's barrage feeds.
        View guide = bullet.findViewById(R.id.iv_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        final GridView arsenal = (GridView) bullet.findViewById(R.id.gv_arsenal);
        // The grid fills asynchronously from the server, so the test waits until it holds at least
        // one item before firing.
        AppRunner.waitFor(() -> arsenal.getCount() > 0);

        bullet.findViewById(R.id.iv_shot_bullet).performClick();
        AppRunner.idle(100);
        // Child 0 is taken as the newest bullet, and its text must be the card name the other user
        // punched in on.
        View newest = arsenal.getChildAt(0);
        assertEquals("早起十七", ((TextView) newest).getText().toString());
        arsenal.performItemClick(newest, 0, 0);
        final long myId = me.getUser().getUserId();
        // The server's post list is polled until it has a post by this user; the assertion after
        // it repeats the check so a timeout fails here.
        AppRunner.waitFor(() -> punchedIn(call("/api/post/listByTopic", me, "topicId", topicId), myId));
        assertTrue(punchedIn(call("/api/post/listByTopic", me, "topicId", topicId), myId));

        bullet.findViewById(R.id.public_icon_right).performClick();
        // 2.5 s of looper time lets image.png be written to the app's files directory before the
        // share dialog is checked.
        AppRunner.idle(2500);
        assertTrue(new File(bullet.getFilesDir(), "image.png").isFile());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The screenshot, watermarked, goes on with the share: here to Weibo.
        share.findViewById(R.id.share_weibo).performClick();
        Intent weibo = shadowOf(bullet).getNextStartedActivity();
        assertEquals(SinaShareAct.class.getName(), weibo.getComponent().getClassName());
        // The picture travels as PNG bytes in the bitmap extra; decoding proves they form a valid
        // image, and its width must be 480.
        byte[] png = weibo.getByteArrayExtra("bitmap");
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(shot);
        assertEquals(480, shot.getWidth());
        // The remaining lifecycle is driven so the activity's teardown runs inside the test.
        screen.pause().stop().destroy();
    }

    private static void profile(LoginBean user, String company) throws Exception {
        call("/api/user/updateIndustryCompany", user, "code", "101", "name", company);
        user.getUser().setCompanyName(company);
        user.getUser().setIndustryName("互联网-移动互联网");
    }

    private static JsonObject call(String path, LoginBean user, String... keyValues) throws Exception {
        // The pairs are copied into an array two slots longer with t and the ticket at the end, so
        // keyValues stays untouched and must be of even length, as post requires.
        String[] signed = Arrays.copyOf(keyValues, keyValues.length + 2);
        signed[keyValues.length] = "t";
        signed[keyValues.length + 1] = user.getTicket();
        return new Gson().fromJson(AppRunner.post(path, signed), JsonObject.class);
    }

    private static boolean punchedIn(JsonObject list, long userId) {
        for (JsonElement post : list.getAsJsonArray("postList")) {
            // One post by the user is enough; a post without a user object throws here.
            if (post.getAsJsonObject().getAsJsonObject("user").get("userId").getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }
}
