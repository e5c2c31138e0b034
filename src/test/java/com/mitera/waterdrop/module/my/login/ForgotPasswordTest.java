/*
 * Tests the forgotten-password path from the login screen. It covers phone entry, then code and
 * new password, then the success screen and the main tabs, plus each input check along the way.
 * The shared helpers type into fields, capture the Toast a tap raises, poll for the next started
 * screen and ask the server directly whether a password logs in. Screens are started by hand from
 * the intents each one issues, so results between them are also passed back by hand.
 */
package com.mitera.waterdrop.module.my.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.activity.MySetPwdOKAct;
import com.mitera.waterdrop.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view and returns the Toast the app shows in answer. */
    static String toastAfterTap(Activity screen, int id) throws Exception {
        // Clearing old toasts first means the wait below ends only on a toast raised by this tap.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent waitForStart(Activity screen) throws Exception {
        // A one-slot array lets the polled lambda store the intent it found, since a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // The assignment runs on every poll, so the intent kept is the first non-null one
        // returned.
        AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted(screen)) != null);
        return next[0];
    }

    static String serverLogin(String phone, String password) throws Exception {
        return AppRunner.post("/api/user/login", "account", phone, "password", MD5Util.getMD5String(password));
    }

    @Test
    public void aNewPasswordLogsTheUserIn() throws Exception {
        String phone = "13900000501";
        Activity login = LoginTest.returningUser(phone, "secret501");
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent toForgot = AppRunner.nextStarted(login);
        Activity forgot = AppRunner.start(toForgot);
        type(forgot, R.id.et_phone, phone);
        forgot.findViewById(R.id.tv_next).performClick();
        Intent toReset = waitForStart(forgot);
        Activity reset = AppRunner.start(toReset);
        type(reset, R.id.et_code, AppRunner.SERVER.lastCode(phone, 1));
        type(reset, R.id.et_pwd, "newpass501");
        reset.findViewById(R.id.tv_complete).performClick();
        Intent toDone = waitForStart(reset);

        // Results are fed back innermost first, so the forgot screen's result code is read only
        // after it has handled the reset screen's. Both earlier screens must then be finishing.
        shadowOf(forgot).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
        shadowOf(login).receiveResult(toForgot, shadowOf(forgot).getResultCode(), null);
        assertTrue(forgot.isFinishing() && login.isFinishing());
        Activity done = AppRunner.start(toDone);
        assertEquals(MySetPwdOKAct.class, done.getClass());
        assertEquals("重置密码成功", ((TextView) done.findViewById(R.id.tv_set_pwd_remind_1)).getText().toString());
        done.findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainTabAct.class, AppRunner.follow(done).getClass());

        // The stored userId must match the logged-in user's, and the server must take only the new
        // password: code 1 for it, code 0 for the old one.
        assertEquals(App.getUserInfo().getUser().getUserId(), App.getSharePref().getLong("userId", 0));
        assertTrue(serverLogin(phone, "newpass501").startsWith("{\"code\":1,"));
        assertTrue(serverLogin(phone, "secret501").startsWith("{\"code\":0,"));
    }

    @Test
    public void inputChecks() throws Exception {
        String phone = "13900000502";
        Activity login = LoginTest.returningUser(phone, "secret502");
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity forgot = AppRunner.start(AppRunner.nextStarted(login));
        type(forgot, R.id.et_phone, "");
        assertEquals("请输入手机号", toastAfterTap(forgot, R.id.tv_next));
        // Nine digits are rejected for their format. The eleven-digit number after it is well
        // formed but has no account.
        type(forgot, R.id.et_phone, "139000005");
        assertEquals("手机号格式有误", toastAfterTap(forgot, R.id.tv_next));
        type(forgot, R.id.et_phone, "13900000599");
        assertEquals("该手机号未注册", toastAfterTap(forgot, R.id.tv_next));
        // None of the rejected taps may open the reset screen.
        assertNull(AppRunner.nextStarted(forgot));

        type(forgot, R.id.et_phone, phone);
        forgot.findViewById(R.id.tv_next).performClick();
        Activity reset = AppRunner.start(waitForStart(forgot));
        type(reset, R.id.et_code, "");
        type(reset, R.id.et_pwd, "newpass502");
        assertEquals("请输入短信验证码", toastAfterTap(reset, R.id.tv_complete));
        type(reset, R.id.et_code, AppRunner.SERVER.lastCode(phone, 1));
        type(reset, R.id.et_pwd, "12345");
        assertEquals("请设置至少6位的新密码", toastAfterTap(reset, R.id.tv_complete));
        // A real code was typed first to get past the empty-code check; this all-zero code must
        // then be reported as wrong.
        type(reset, R.id.et_code, "000000");
        type(reset, R.id.et_pwd, "newpass502");
        assertEquals("验证码错误", toastAfterTap(reset, R.id.tv_complete));
        assertNull(AppRunner.nextStarted(reset));
        // After all the rejected attempts, the old password still logs in, so nothing was changed.
        assertTrue(serverLogin(phone, "secret502").startsWith("{\"code\":1,"));
    }
}
