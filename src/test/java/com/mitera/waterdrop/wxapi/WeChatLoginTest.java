/*
 * Tests WeChat sign-in end to end under Robolectric. signInWithWeChat taps the WeChat button and
 * takes the intent the app sent toward WXEntryActivity. It then plays WeChat's part: it pauses the
 * calling screen, starts that intent, waits for the entry activity to finish and resumes the
 * screen. The tests check which screen the app lands on and what it left in App's shared
 * preferences. One test signs a new user in from the guide; the other signs the same account in
 * again after a logout.
 */
package com.mitera.waterdrop.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.login.CompleteInfoAct;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.module.my.login.UserGuideAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Test
    public void newUserSignsInFromTheGuideAndIsAskedForTheProfile() throws Exception {
        Activity guide = AppRunner.launch();
        assertEquals(UserGuideAct.class, guide.getClass());

        // A first sign-in lands on CompleteInfoAct and records WD_WAYS_OF_LOGIN as 1. It also
        // leaves a ticket the server accepts, shown by hasNew answering with code 1.
        assertEquals(CompleteInfoAct.class, signInWithWeChat(guide).getClass());
        assertEquals(1, App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0));
        String answer = AppRunner.post("/api/post/hasNew", "t", App.getUserInfo().getTicket());
        assertTrue(answer, answer.startsWith("{\"code\":1"));
    }

    @Test
    public void returningUserWithAProfileSignsInFromTheLoginScreenToTheMainTabs() throws Exception {
        signInWithWeChat(AppRunner.launch());
        long userId = App.getSharePref().getLong("userId", 0);
        // Sending an industry and a company fills in the profile, so the second sign-in can go
        // straight to MainTabAct.
        AppRunner.post("/api/user/updateIndustryCompany", "t", App.getUserInfo().getTicket(), "code", "101", "name", "Acme");
        // Logged out as MyFragment does it, then the app is started again.
        App.getSharePref().edit().putString("TOKEN", "").putBoolean("HAS_LOGIN", false)
                .putBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false).commit();

        // With HAS_LOGIN false the app opens on LoginAct, whose tip names the sign-in method used
        // last time.
        Activity login = AppRunner.launch();
        assertEquals(LoginAct.class, login.getClass());
        assertEquals("您上次使用了微信账号登录", ((TextView) login.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(MainTabAct.class, signInWithWeChat(login).getClass());
        // The same userId shows that the second sign-in reached the same account.
        assertEquals(userId, App.getSharePref().getLong("userId", 0));
    }

    /** Taps WeChat; WeChat answers to WXEntryActivity over the paused screen, which resumes once it closes. */
    private static Activity signInWithWeChat(Activity screen) throws Exception {
        screen.findViewById(R.id.iv_wechat_login).performClick();
        // nextStarted gives the intent that the tap started; the helper launches it itself, in
        // WeChat's place.
        Intent answer = AppRunner.nextStarted(screen);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The answer comes from another app, so the entry activity must be exported for it to be
        // reached.
        assertTrue(screen.getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        // Pausing first and resuming only after the entry activity finishes keeps the order seen
        // on a device, where the app's screen stays paused while WeChat is in front.
        android.callActivityOnPause(screen);
        final Activity entry = AppRunner.start(answer);
        AppRunner.waitFor(entry::isFinishing);
        android.callActivityOnResume(screen);
        return AppRunner.follow(screen);
    }
}
