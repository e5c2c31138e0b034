/*
 * Tests signing in through the iv_weibo_login button. From the guide, a new user lands on the
 * profile screen with a ticket the server accepts. A returning user who has a profile goes from
 * the login screen straight to the main tabs, as the same account.
 */
package com.mitera.waterdrop.module.my.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest {

    @Test
    public void newUserSignsInFromTheGuideAndIsAskedForTheProfile() throws Exception {
        Activity guide = AppRunner.launch();
        assertEquals(UserGuideAct.class, guide.getClass());

        guide.findViewById(R.id.iv_weibo_login).performClick();
        assertEquals(CompleteInfoAct.class, AppRunner.follow(guide).getClass());
        // The guide must finish behind the new screen, and WD_WAYS_OF_LOGIN must then hold 2.
        assertTrue(guide.isFinishing());
        assertEquals(2, App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0));
        String answer = AppRunner.post("/api/post/hasNew", "t", App.getUserInfo().getTicket());
        assertTrue(answer, answer.startsWith("{\"code\":1"));
    }

    @Test
    public void returningUserWithAProfileSignsInFromTheLoginScreenToTheMainTabs() throws Exception {
        Activity guide = AppRunner.launch();
        guide.findViewById(R.id.iv_weibo_login).performClick();
        AppRunner.follow(guide);
        long userId = App.getSharePref().getLong("userId", 0);
        // The profile is filled in on the server so the later sign-in can reach the main tabs.
        AppRunner.post("/api/user/updateIndustryCompany", "t", App.getUserInfo().getTicket(), "code", "101", "name", "Acme");
        // Logged out as MyFragment does it, then the app is started again.
        App.getSharePref().edit().putString("TOKEN", "").putBoolean("HAS_LOGIN", false)
                .putBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false).commit();

        Activity login = AppRunner.launch();
        assertEquals(LoginAct.class, login.getClass());
        // Launching after logout opens LoginAct, whose tip names the last way the user logged in.
        assertEquals("您上次使用了微博账号登录", ((TextView) login.findViewById(R.id.tv_tip)).getText().toString());
        login.findViewById(R.id.iv_weibo_login).performClick();
        assertEquals(MainTabAct.class, AppRunner.follow(login).getClass());
        // The same userId after the second sign-in shows it reached the existing account, not a
        // new one.
        assertEquals(userId, App.getSharePref().getLong("userId", 0));
    }
}
