/*
 * Tests the login screen for a user who signed up earlier. It checks a correct login reaching the
 * main tabs with a ticket the server accepts, each input check and a wrong password shown in the
 * tip bar, and back closing the screen. returningUser builds that user through the server and the
 * preferences, and tipAfterLogin is reused by other tests in this package.
 */
package com.mitera.waterdrop.module.my.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A user who registered earlier and logged out: the app remembers the phone and opens LoginAct. */
    static Activity returningUser(String phone, String password) throws Exception {
        LoginBean signUp = AppRunner.register(phone, password);
        // Sending an industry and a company gives the account a profile, so a later login can go
        // straight to the main tabs.
        AppRunner.post("/api/user/updateIndustryCompany", "t", signUp.getTicket(), "code", "101", "name", "Acme");
        // These two preferences make the next launch open LoginAct with the phone field filled
        // from LOGIN_MOBILE, as the first test checks.
        App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).putString("LOGIN_MOBILE", phone).commit();
        Activity screen = AppRunner.launch();
        assertEquals(LoginAct.class, screen.getClass());
        return screen;
    }

    /** Fills in the form, taps "log in" and returns the tip bar's text once it shows. */
    static String tipAfterLogin(Activity login, String phone, String password) throws Exception {
        View bar = login.findViewById(R.id.rl_tip);
        // Waiting for the previous tip to hide first means the visible bar afterwards belongs to
        // this tap, not to the last one.
        AppRunner.waitFor(() -> bar.getVisibility() != View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        AppRunner.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        return ((TextView) login.findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void loginOpensTheUsersScreenWithANewTicket() throws Exception {
        Activity login = returningUser("13900000401", "secret401");
        assertEquals("13900000401", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret401");
        login.findViewById(R.id.tv_login).performClick();
        Activity next = AppRunner.follow(login);

        assertEquals(MainTabAct.class, next.getClass());
        LoginBean user = App.getUserInfo();
        assertTrue(App.getSharePref().getBoolean("HAS_LOGIN", false));
        assertEquals(user.getUser().getUserId(), App.getSharePref().getLong("userId", 0));
        // The server must answer code 1 to a request made with the ticket the app now holds.
        assertTrue(AppRunner.post("/api/post/hasNew", "t", user.getTicket()).startsWith("{\"code\":1,"));
    }

    @Test
    public void inputChecksAndAWrongPassword() throws Exception {
        Activity login = returningUser("13900000402", "secret402");
        assertEquals("请输入手机号", tipAfterLogin(login, "", "secret402"));
        assertEquals("手机号格式有误", tipAfterLogin(login, "1390000040", "secret402"));
        // A single space counts as no password.
        assertEquals("请输入密码", tipAfterLogin(login, "13900000402", " "));
        assertEquals("手机号或密码错误", tipAfterLogin(login, "13900000402", "secret999"));
        // After every rejected attempt, no screen has started and HAS_LOGIN is still false.
        assertEquals(null, AppRunner.nextStarted(login));
        assertTrue(!App.getSharePref().getBoolean("HAS_LOGIN", false));
        // A touch on the page while no field has the focus leaves the page as it is.
        assertEquals(null, login.getCurrentFocus());
        // dispatchTouchEvent must return false, so the touch was not consumed.
        assertTrue(!login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void backClosesTheApp() throws Exception {
        Activity login = returningUser("13900000403", "secret403");
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The pause lets the back key be handled before the test checks that the screen is
        // finishing.
        AppRunner.idle(100);
        assertTrue(login.isFinishing());
    }
}
