/*
 * Checks that launching the main tabs for a logged-in user starts the push service. The service
 * marks itself running through the static App.pushBinder and reports its MQTT setup by a local
 * broadcast. A receiver is registered before launch, and the test waits for exactly one result and
 * reads the service's first log line. It then checks that a screen-unlock broadcast starts the
 * service only after the service has been destroyed.
 */
package com.mitera.waterdrop.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.message.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void theMainTabsStartAndBindThePushServiceWhichReportsItsConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Filled by the receiver below on the main looper, so it only grows while AppRunner idles
        // or waits.
        List<Intent> results = new ArrayList<>();
        // Registered before anything starts, so a result sent while the service is coming up is
        // not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("MQTT_CONNECT_RESULT_ACTION"));
        // The saved login is what makes launch land on MainTabAct, as the next line asserts.
        AppRunner.loggedIn("13915000101", "secret101");
        assertEquals(MainTabAct.class, AppRunner.launch().getClass());

        // The controller is kept so the service can be destroyed further down.
        ServiceController<PushService> service = AppRunner.runService(PushService.class);
        assertTrue(App.pushBinder.getPushServiceIsRunning());
        // No MQTT user name or password is handed to it, so it reports that the client could not be set up.
        AppRunner.waitFor(() -> !results.isEmpty());
        // A second broadcast here would mean the setup was attempted twice.
        assertEquals(1, results.size());
        // Index 0 means no other message may be logged under this tag before the failure.
        assertEquals("qmtt初始化失败", ShadowLog.getLogsForTag(PushService.tag).get(0).msg);

        // Unlocking the screen while it runs starts nothing; once it is gone, unlocking starts it again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling lets the broadcast reach the app's receivers before the started-service queue is
        // read.
        AppRunner.idle(100);
        assertNull(shadowOf(app).getNextStartedService());
        // Destroying must clear the running flag, and the second unlock below depends on that flag
        // being false.
        service.destroy();
        assertFalse(App.pushBinder.getPushServiceIsRunning());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppRunner.idle(100);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
