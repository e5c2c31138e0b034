/*
 * Checks MainTabAct's tabs and link handling. The first test walks the tabs by index and confirms
 * the showing fragment by its tab-name tag. It also checks that the Topic tab visit is remembered
 * in IS_INTO_F1 and that the next launch then opens on tab 0, and that back must be pressed twice
 * to leave. The second test starts WelcomeAct with a view intent carrying a custom-scheme link and
 * follows it to MainTabAct and the screen the link names. It then builds a request to show that
 * the device location travels in its clientInfo parameter.
 */
package com.mitera.waterdrop.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.android.volley.Request;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.WelcomeAct;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    @Test
    public void tabsSwitchTheTopicTabIsRememberedAndBackTwiceLeaves() throws Exception {
        AppRunner.loggedIn("13908000001", "secret801");
        MainTabAct main = (MainTabAct) AppRunner.launch();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Before any Topic tab visit the app opens on index 1, the Discover tab.
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(shown(main, R.string.tab_discover));

        // Robolectric's TabHost selects no tab while tabs are added, so the Topic tab is first added here, then shown.
        for (int tab : new int[]{0, 2, 3, 0}) {
            tabs.setCurrentTab(tab);
            assertTrue(shown(main, new int[]{R.string.tab_topic, R.string.tab_discover, R.string.tab_msg, R.string.tab_my}[tab]));
        }
        assertFalse(shown(main, R.string.tab_discover));
        assertTrue(App.getSharePref().getBoolean("IS_INTO_F1", false));

        // The first back press only shows the toast, and the second finishes the activity and sets
        // APP_EXIT.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(App.getSharePref().getBoolean("APP_EXIT", false));

        // The next start opens on the Topic tab.
        MainTabAct again = (MainTabAct) AppRunner.launch();
        assertEquals(0, ((TabHost) again.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void aWoniuLinkOpensItsScreenAndTheLocationGoesWithLaterRequests() throws Exception {
        AppRunner.loggedIn("13908000002", "secret802");
        AppConfig.mLocationClient = null; // as in a new process: earlier tests' screens keep theirs started
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("woniu://t.example/pages?view=single&topicId=42&type=0"));
        Activity welcome = Robolectric.buildActivity(WelcomeAct.class, view).setup().get();
        AppRunner.idle(2500);
        // After 2.5 s WelcomeAct's onward intent is taken, and the link's own screen is then
        // expected to be started by MainTabAct.
        Activity main = AppRunner.start(AppRunner.nextStarted(welcome));
        AppRunner.idle(100);

        Intent opened = AppRunner.nextStarted(main);
        assertEquals(ComprehendAct.class.getName(), opened.getComponent().getClassName());
        // The topicId from the link arrives as a long extra, and from is set to banner for a
        // single-view link.
        assertEquals(42L, opened.getLongExtra("topicId", 0));
        assertEquals("banner", opened.getStringExtra("from"));
        assertEquals("", App.getSharePref().getString("WATERPROTOL", ""));

        // The request is only constructed, never sent; its URL shows the query the app attaches to
        // a GET.
        String url = new DefaultReqest<>(Request.Method.GET, Configs.WD_REQ_TOPIC_HOTLIST, new HashMap<String, String>(),
                BaseResponse.class, null, null).getUrl();
        // The regex keeps only the clientInfo value from the query, which URL-decodes to JSON text
        // in which lon and lat must appear as string fields.
        String clientInfo = URLDecoder.decode(url.replaceAll(".*[?&]clientInfo=([^&]*).*", "$1"), "UTF-8");
        assertTrue(clientInfo, clientInfo.contains("\"lon\":\"116.4040\"") && clientInfo.contains("\"lat\":\"39.9150\""));
    }

    private static boolean shown(Activity main, int tag) {
        android.support.v4.app.Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(tag));
        // A fragment counts as shown only when it is added and not hidden.
        return f != null && f.isAdded() && !f.isHidden();
    }
}
