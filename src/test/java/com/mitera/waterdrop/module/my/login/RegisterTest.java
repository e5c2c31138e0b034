/*
 * Tests phone sign-up: the phone screen, then the code and password screen, ending on the profile
 * screen, with each input check shown in the tip bar. Its static helpers are shared with the other
 * tests in this package: signUp walks a new user through, next waits for and follows the next
 * started screen, and tip taps a button and reads the tip it raises. The server is also asked
 * directly through login to confirm what was stored.
 */
package com.mitera.waterdrop.module.my.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void aNewUserSignsUpWithPhoneCodeAndPasswordAndIsAskedForTheProfile() throws Exception {
        Activity screen = signUp("13655500001", "secret1");
        assertEquals(CompleteInfoAct.class, screen.getClass());
        LoginUserBean user = App.getUserInfo().getUser();
        // The user id the app saved must be the one the server's login reply carries for this
        // phone and password.
        assertEquals(user.getUserId(), App.getSharePref().getLong("userId", 0));
        assertTrue(login("13655500001", "secret1").contains("\"userId\":" + user.getUserId()));
    }

    @Test
    public void registerScreensCheckWhatIsTyped() throws Exception {
        Activity mobile = signUpScreen();
        assertEquals("请输入手机号", tip(mobile, R.id.tv_next));
        type(mobile, R.id.et_phone, "1365550000");
        assertEquals("手机号格式有误", tip(mobile, R.id.tv_next));
        // Eleven digits alone do not pass: a number starting with 12 is also rejected.
        type(mobile, R.id.et_phone, "12655500002");
        assertEquals("手机号格式有误", tip(mobile, R.id.tv_next));
        assertNull(shadowOf(mobile).peekNextStartedActivity());

        Activity code = next(mobile, "13655500002");
        assertEquals("请输入短信验证码", tip(code, R.id.tv_complete));
        type(code, R.id.et_code, AppRunner.SERVER.lastCode("13655500002", 0));
        assertEquals("请输入密码", tip(code, R.id.tv_complete));
        type(code, R.id.et_pwd, "12345");
        assertEquals("请设置至少6位的密码", tip(code, R.id.tv_complete));
        // A wrong code with a valid password must be refused. The server login afterwards fails
        // with code 0, so no account was made.
        type(code, R.id.et_code, "000000");
        type(code, R.id.et_pwd, "123456");
        assertEquals("验证码错误", tip(code, R.id.tv_complete));
        assertNull(shadowOf(code).peekNextStartedActivity());
        assertTrue(login("13655500002", "123456").contains("\"code\":0"));
    }

    /** From the app's first start through the guide's phone button to the phone number screen. */
    static Activity signUpScreen() throws Exception {
        Activity guide = AppRunner.launch();
        guide.findViewById(R.id.iv_phone_login).performClick();
        return AppRunner.follow(guide);
    }

    /** Signs a new user up through the screens; returns the screen reached. */
    static Activity signUp(String phone, String password) throws Exception {
        // The private next types the phone, taps next, follows to the code screen and checks its
        // code-sent tip before this step goes on.
        Activity code = next(signUpScreen(), phone);
        assertEquals(RegSetPwdAct.class, code.getClass());
        type(code, R.id.et_code, AppRunner.SERVER.lastCode(phone, 0));
        type(code, R.id.et_pwd, password);
        code.findViewById(R.id.tv_complete).performClick();
        // Returns whichever screen completing opens; callers assert which one it is.
        return next(code);
    }

    /**
     * Types the phone on the phone screen, taps next and returns the code screen after checking
     * its code-sent tip.
     */
    private static Activity next(Activity mobile, String phone) throws Exception {
        type(mobile, R.id.et_phone, phone);
        mobile.findViewById(R.id.tv_next).performClick();
        Activity code = next(mobile);
        assertEquals("短信验证码已发送", ((TextView) code.findViewById(R.id.tv_tip)).getText().toString());
        return code;
    }

    static Activity next(Activity screen) throws Exception {
        // The start may be recorded on the screen or on the application, so both are polled before
        // the test follows it.
        AppRunner.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRunner.follow(screen);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the button once the last tip has gone and returns the tip it brings up. */
    static String tip(Activity screen, int buttonId) throws Exception {
        View tip = screen.findViewById(R.id.rl_tip);
        // Waiting for the tip to hide first keeps an earlier tip from being read as this tap's
        // answer.
        AppRunner.waitFor(() -> tip.getVisibility() != View.VISIBLE);
        screen.findViewById(buttonId).performClick();
        AppRunner.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        return ((TextView) screen.findViewById(R.id.tv_tip)).getText().toString();
    }

    private static String login(String phone, String password) throws Exception {
        return AppRunner.post("/api/user/login", "account", phone, "password", MD5Util.getMD5String(password));
    }
}
