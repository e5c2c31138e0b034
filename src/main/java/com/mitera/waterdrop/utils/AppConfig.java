/*
 * Static helpers for app-wide settings. Most methods read or write keys in the shared preferences
 * returned by App.getSharePref(), and every write there uses commit, which stores synchronously.
 * The others cache the channel read from manifest meta-data, copy an asset into the files
 * directory on a worker thread, write a string to a private file, and build a Baidu location
 * request option. No call order is needed, but getMessageCount and setMessageCount share the
 * NotificationMessageCount key that CustomPushReceiver increments.
 */
package com.mitera.waterdrop.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppConfig {
    public static LocationClient mLocationClient = null;
    public static String channleString = null;

    public static String getChannel() {
        // The lookup runs only while the cached value is null or empty, so the first successful
        // call fixes the channel for the life of the process. The meta-data is read as an int, so
        // an absent UMENG_CHANNEL entry yields "0". The string "waterdrop" is used only when the
        // package itself cannot be found.
        if (TextUtils.isEmpty(channleString)) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = App.getContext().getPackageManager().getApplicationInfo(App.getContext().getPackageName(),
                        PackageManager.GET_META_DATA);
                channleString = appInfo.metaData.getInt("UMENG_CHANNEL", 0) + "";
            } catch (PackageManager.NameNotFoundException e) {
                channleString = "waterdrop";
                e.printStackTrace();
            }
        }
        return channleString;
    }

    public static String getStartTimer(int type) {
        // Stamps are stored as millisecond strings, and "0" means the stamp for that type was
        // never set.
        return App.getSharePref().getString("start_timer" + type, "0");
    }

    public static void setStartTimer(int type) {
        String data = System.currentTimeMillis() + "";
        // Type 3 writes the same timestamp to both start_timer1 and start_timer2, so
        // getStartTimer(3) reads a key that this method never writes.
        if (type == 3) {
            App.getSharePref().edit().putString("start_timer1", data).commit();
            App.getSharePref().edit().putString("start_timer2", data).commit();
        } else {
            App.getSharePref().edit().putString("start_timer" + type, data).commit();
        }
    }

    /**
     * 复制资产目录下的数据文件到files目录中，以方便访问
     */
    public static void copyAssetFile(final String filename, final Context ctx) {
        // 在新线程中执行复制操作
        new Thread() {
            @Override
            public void run() {
                try {
                    // 1、使用AssetManager读取asset目录下的文件
                    AssetManager am = ctx.getAssets();
                    // A missing asset makes open throw. The exception is caught below and only
                    // logged, so the caller is never told that the copy failed.
                    InputStream is = am.open(filename);
                    // 2、把读取的内容写入到files目录中的同名文件里
                    File file = new File(ctx.getFilesDir(), filename);
                    // This truncates any existing file of the same name, so each call replaces the
                    // earlier copy. The whole copy runs on the new thread, so copyAssetFile
                    // returns before the file is complete.
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                    Logger.i(filename + "数据文件初始化成功");
                } catch (Exception e) {
                    Logger.i(filename + "数据文件初始化失败");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 保存数据到本地文件
    public static boolean saveData(Context context, String str, String fileName) {
        boolean state = false;
        try {
            // MODE_PRIVATE replaces the file's contents rather than appending. The method returns
            // true only when both the write and the close succeed.
            FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes() encodes with the platform default charset.
            outStream.write(str.getBytes());
            outStream.close();
            state = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    // Notification的消息个数
    public static void setMessageCount(int count) {
        // The push receiver adds one here for each plain, non-command message it receives.
        App.getSharePref().edit().putInt("NotificationMessageCount", count).commit();
    }

    public static int getMessageCount() {
        return App.getSharePref().getInt("NotificationMessageCount", 0);
    }

    public static LocationClientOption getLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // The option uses battery-saving mode, bd09ll coordinates and address lookup, with the
        // scan span passed as 0.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        return option;
    }

    public static void setUserLocation(double longitude, double latitude) {
        // Each coordinate is rounded to four decimals and stored longitude first, so (116.40739,
        // 39.90419) is saved as "116.4074,39.9042". getUserLocation returns an empty string until
        // this has been called.
        App.getSharePref()
                .edit()
                .putString("userLocation", String.format("%.4f", longitude) + "," + String.format("%.4f", latitude))
                .commit();
    }

    public static String getUserLocation() {
        return App.getSharePref().getString("userLocation", "");
    }

    // 判断弹幕导航图信息是否已经显示过
    public static boolean BulletGuideflag() {
        // The first call ever returns false and sets the flag at the same time, so the guide is
        // reported as unseen exactly once and every later call returns true.
        boolean flag = true;
        if (!App.getSharePref().getBoolean("wd_key_bullet", false)) {
            App.getSharePref().edit().putBoolean("wd_key_bullet", true).commit();
            flag = false;
        }
        return flag;
    }
}
