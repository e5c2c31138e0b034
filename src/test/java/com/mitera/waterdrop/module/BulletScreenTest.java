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

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.utils.activity.SinaShareAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BulletScreenTest {

    @Test
    public void shareTakesTheEngineScreenshotIntoTheShareDialog() throws Exception {
        AppRunner.loggedIn("13917000001", "secret1701");
        Activity main = AppRunner.launch();
        Activity bullet = AppRunner.start(new Intent(main, BulletScreenAct.class));

        // The guide shows on the first visit; a tap on it starts the bullets.
        View guide = bullet.findViewById(R.id.iv_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        AppRunner.idle(2000);
        bullet.findViewById(R.id.public_icon_right).performClick();
        AppRunner.idle(2500);

        assertTrue(new File(bullet.getFilesDir(), "image.png").isFile());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The screenshot, watermarked, goes on with the share: here to Weibo.
        share.findViewById(R.id.share_weibo).performClick();
        Intent weibo = shadowOf(bullet).getNextStartedActivity();
        assertEquals(SinaShareAct.class.getName(), weibo.getComponent().getClassName());
        byte[] png = weibo.getByteArrayExtra("bitmap");
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(shot);
        assertEquals(480, shot.getWidth());
    }
}
