/*
 * Logs a user in, then logs the same account in again straight through the server as another
 * client would, so the server holds a newer login than the one the app kept. Switching to the
 * messages tab and following the resulting Activity must end on LoginAct. The test then checks
 * that the main screen is finishing, the toast was shown, the phone is prefilled and HAS_LOGIN is
 * cleared.
 */
package com.mitera.waterdrop.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TabHost;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KickedOutTest {

    @Test
    public void aLoginElsewhereSendsTheAppBackToLogin() throws Exception {
        AppRunner.loggedIn("13900000801", "secret801");
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());
        // This call carries no t parameter, so it is a fresh login rather than one made with the
        // app's ticket.
        AppRunner.post("/api/user/login", "account", "13900000801", "password", MD5Util.getMD5String("secret801"));

        // The user taps the messages tab (Robolectric's TabHost keeps no indicator views to click).
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Activity login = AppRunner.follow(main);

        assertEquals(LoginAct.class, login.getClass());
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.showedToast("您已在其他设备登录，请重新登录"));
        assertEquals("13900000801", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        // The default of true makes the check fail if the key is missing rather than pass by
        // default.
        assertFalse(App.getSharePref().getBoolean("HAS_LOGIN", true));
    }
}
