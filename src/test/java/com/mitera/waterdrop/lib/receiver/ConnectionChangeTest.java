/*
 * Sends the connectivity broadcast to a logged-in MainTabAct twice: first with no active network,
 * then with a connected Wi-Fi network. Each time it checks the static flags in BaseConfigure and,
 * on loss, the toast. The ConnectivityManager shadow is changed before each broadcast, because the
 * active network is what the app sees when the broadcast is handled.
 */
package com.mitera.waterdrop.lib.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.lib.config.BaseConfigure;
import com.mitera.waterdrop.module.MainTabAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeTest {

    @Test
    public void aConnectivityBroadcastUpdatesTheNetworkState() throws Exception {
        AppRunner.loggedIn("13917000101", "secret1701");
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network makes the app see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast on the main looper before the flags are read; 100 ms is
        // two 50 ms steps.
        AppRunner.idle(100);
        assertFalse(BaseConfigure.isConnected);
        assertTrue(ShadowToast.showedToast("温馨提示：网络已断开!"));

        // The last two arguments mark the network as available and connected, and TYPE_WIFI is
        // what makes isWiFi true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(100);
        assertTrue(BaseConfigure.isConnected);
        assertTrue(BaseConfigure.isWiFi);
    }
}
