/*
 * Robolectric tests drive the app's upgrade checks and data refresh from launch. Each test sets
 * the installed version name and a logged-in phone user through startInstalledAs and launches to
 * the main tabs. It then inspects the upgrade dialog that upgradeDialog picks from the shown
 * dialogs, the intents started from the main activity, or the saved preferences and files.
 * UpdateDialog.dismissDialog runs after every test.
 */
package com.mitera.waterdrop.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.utilsBean.DataConfig;
import com.mitera.waterdrop.utils.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void closeTheDialog() {
        UpdateDialog.dismissDialog();
    }

    @Test
    public void anOptionalUpgradeIsDownloadedFromTheServerAndOfferedToTheInstaller() throws Exception {
        // At installed version 1.1 the served 1.2 build is offered as an optional upgrade.
        Activity main = startInstalledAs("1.1", "13916000001");
        Dialog dialog = upgradeDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_yes).performClick();
        assertFalse(dialog.isShowing());
        // The download runs asynchronously, so the test waits until an activity start is queued;
        // peek leaves it queued for the get that follows.
        AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's file must match the stub server's apk byte for byte, so a partial or
        // altered download fails.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/com/mitera/waterdrop/server/download/waterdrop-1.2.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aForcedUpgradeOffersOnlyYesAndAnOptionalOneCanBeDeclinedOnce() throws Exception {
        Activity first = startInstalledAs("1.0", "13916000002");
        Dialog forced = upgradeDialog();
        // A forced dialog has no tv_no view at all, so the lookup returns null.
        assertNull(forced.findViewById(R.id.tv_no));
        // The back press comes before yes, and the dialog is still showing after the install
        // intent starts, so neither step closes a forced dialog.
        forced.onBackPressed();
        forced.findViewById(R.id.tv_yes).performClick();
        AppRunner.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(first).getNextStartedActivity().getAction());
        assertTrue(forced.isShowing());
        // Closed here because yes did not close the forced dialog.
        UpdateDialog.dismissDialog();

        Activity main = startInstalledAs("1.1", "13916000003");
        Dialog optional = upgradeDialog();
        optional.findViewById(R.id.tv_no).performClick();
        assertFalse(optional.isShowing());
        // After a pause and resume cycle, the declined dialog stays hidden.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertFalse(optional.isShowing());
        // The last shown dialog with a yes button is still the declined one, so none was shown
        // again.
        assertEquals(optional, upgradeDialog());
    }

    @Test
    public void newerIndustryDataIsFetchedAndSaved() throws Exception {
        startInstalledAs("1.2", "13916000004");
        // A default of 1 makes a missing key fail; a delta of 0 demands exactly 1.1.
        assertEquals(1.1f, App.getSharePref().getFloat(ProtocolManager.IndustryVersion, 1), 0);
        String saved = new String(Files.readAllBytes(new File(App.getContext().getFilesDir(), "json_industry").toPath()), "UTF-8");
        // Saved as JSON, in the form the industry pickers parse.
        assertEquals("互联网", GsonMapper.getInstance().fromJson(saved, DataConfig.class).getIndustry().get(0).getName());
        // Passing the text as the message shows the saved content on failure.
        assertTrue(saved, saved.contains("\"config_version\":1.1"));
    }

    /** The dialog of yes (and no) among those shown since the test began. */
    private static Dialog upgradeDialog() {
        Dialog found = null;
        // The loop keeps the last match, so the latest upgrade dialog wins; it yields null if none
        // was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found = d.findViewById(R.id.tv_yes) != null ? d : found;
        }
        return found;
    }

    /** Starts the app, installed at the given version, for a logged-in user; returns the main tabs. */
    private static Activity startInstalledAs(String version, String phone) throws Exception {
        // The version name is written into Robolectric's package info before launch, so the app
        // reads it as its own installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
        AppRunner.loggedIn(phone, "secret16");
        Activity main = AppRunner.launch();
        // This fails early if the launch lands anywhere but the main tabs.
        assertEquals(MainTabAct.class, main.getClass());
        return main;
    }
}
