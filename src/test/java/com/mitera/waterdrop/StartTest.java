/*
 * Checks where a launch ends: with empty preferences the launcher reaches UserGuideAct, and after
 * AppRunner.loggedIn it reaches MainTabAct.
 */
package com.mitera.waterdrop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.login.UserGuideAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartReachesTheGuide() throws Exception {
        Activity screen = AppRunner.launch();
        assertEquals(UserGuideAct.class, screen.getClass());
    }

    @Test
    public void loggedInStartReachesTheMainTabs() throws Exception {
        AppRunner.loggedIn("13800000001", "secret1");
        Activity screen = AppRunner.launch();
        assertEquals(MainTabAct.class, screen.getClass());
        // Without an IMEI the device keeps the identifier it got at its first start.
        String uniqid = App.getSharePref().getString("uniqid", "");
        // The second launch reuses the same preferences, so the stored identifier must come
        // through unchanged.
        assertEquals(MainTabAct.class, AppRunner.launch().getClass());
        assertEquals(uniqid, App.getSharePref().getString("uniqid", ""));
    }
}
