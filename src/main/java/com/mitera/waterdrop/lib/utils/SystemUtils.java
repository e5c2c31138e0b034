/*
 * Reads facts about the app and device through an Activity: the version name, device id, model and
 * OS release. The two lookups that can fail return an empty string or null instead of throwing.
 */
package com.mitera.waterdrop.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SystemUtils {

    public static String getVersion(Activity act) {
        try {
            return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getIMEI(Activity act) {
        try {
            TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service yields null, and any RuntimeException from the lookup,
            // such as a SecurityException when the phone-state permission is absent, also yields
            // null.
            return tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
