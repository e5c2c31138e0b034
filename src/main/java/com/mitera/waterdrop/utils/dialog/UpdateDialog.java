/*
 * Shows an upgrade prompt and, on confirm, downloads an APK into the app's cache directory with
 * xUtils HttpUtils. While the download runs it posts progress notifications, and when it finishes
 * it launches the package installer. The prompt lives in the static update_dialog, which
 * showCheckUpgrade reuses until dismissDialog or a cancel clears it. isForce selects a layout with
 * no decline button that cannot be cancelled and stays open after confirming. Preferences record
 * state around the upgrade: WD_KEY_APP_UPGRADE is cleared on every call, and
 * IS_AFTER_UPGRADE_CURRENT_VERSION is set just before the installer opens.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.utils.MD5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

public class UpdateDialog {

    public static void showCheckUpgrade(final Activity activity, final String upgradeUrl, final boolean isForce) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // commit writes synchronously, so the key is empty before the dialog appears.
        App.getSharePref()
            .edit()
            .putString("WD_KEY_APP_UPGRADE", "")
            .commit();
        // A cached dialog keeps the URL and isForce from the call that created it.
        if (update_dialog == null) {
            update_dialog = new Dialog(activity, R.style.common_dialog);
            View v = null;
            if (isForce) {
                update_dialog.setCancelable(false);
                v = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_update_force, null);
            } else {
                update_dialog.setCancelable(true);
                // The identity check ensures that cancelling an older dialog does not null out a
                // newer one.
                update_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if (update_dialog == dialog) {
                            update_dialog = null;
                        }
                    }
                });
                v = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            update_dialog.addContentView(v, params);

            Window window = update_dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            TextView tv_yes = (TextView) v.findViewById(R.id.tv_yes);
            // The decline button exists only in the non-forced layout, so it is looked up only
            // there.
            TextView tv_no = null;
            if (!isForce) {
                tv_no = (TextView) v.findViewById(R.id.tv_no);
            }

            tv_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A forced dialog stays visible and cannot be cancelled, so each tap on yes
                    // starts another download.
                    if (!isForce) {
                        dismissDialog();
                    }

                    Tips.tipLong("正在下载请稍后...");
                    // With an empty URL the tip still appears, but nothing is downloaded.
                    if (!TextUtils.isEmpty(upgradeUrl)) {
                        download(activity, upgradeUrl);
                    }
                }
            });

            if (!isForce) {
                tv_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dismissDialog();
                    }
                });
            }

        }

        if (update_dialog != null && activity != null && !activity.isFinishing() && !update_dialog.isShowing()) {
            update_dialog.show();
        }

    }

    public static void dismissDialog() {

        if (update_dialog != null) {

            update_dialog.dismiss();
        }
        update_dialog = null;

    }


    /**
     * The target name is the MD5 of the URL plus the current milliseconds plus ".apk", so every
     * download writes a new file in the cache directory.
     */
    private static void download(final Activity activity, String upgradeUrl) {
        HttpUtils http = new HttpUtils();

        http.configUserAgent("android");

        File file = null;
        File dir = App.getContext()
            .getCacheDir();
        file = new File(dir, MD5Util.getMD5String(upgradeUrl) + System.currentTimeMillis() + ".apk");

        final File finalFile = file;
        http.download(upgradeUrl, file.getPath(), true, true, new RequestCallBack<File>() {

            @Override public void onStart() {

            }

            @Override public void onLoading(long total, long current, boolean isUploading) {

                // Called repeatedly during the transfer; each call reposts the notification under
                // the same id, which updates it in place.
                sendNotification(activity, total, current, finalFile);
            }

            @Override public void onSuccess(ResponseInfo<File> responseInfo) {

                // The cache directory is private to the app, so the file is made world-readable
                // for the installer. start does not wait for chmod, and the sleep below gives it
                // time to finish.
                String command[] = { "chmod", "644", finalFile.getPath() };
                ProcessBuilder builder = new ProcessBuilder(command);
                try {
                    builder.start();
                } catch (IOException e) {
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sets the upgrade flag, then opens the installer on the file; any failure here is
                // swallowed silently.
                try {
                    App.getSharePref()
                        .edit()
                        .putBoolean("IS_AFTER_UPGRADE_CURRENT_VERSION", true)
                        .commit();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(finalFile),
                        "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                } catch (Exception e) {

                }
            }

            @Override public void onFailure(HttpException error, String msg) {

                Logger.i(error + "下载失败");
            }
        });
    }

    //显示通知
    public static void sendNotification(Activity activity, long total, long current, File filePath) {
        // Rebuilds the whole notification for each progress tick. Tapping it opens the APK in the
        // installer, and FLAG_ONE_SHOT lets that PendingIntent fire only once.
        Notification n = new Notification(R.drawable.wd_snail_icon, "正在下载蜗牛", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(filePath), "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 100, intent, PendingIntent.FLAG_ONE_SHOT);
        /*下载进度*/
        int process = (int) (100 * current / total);
        /*设置最新事件信息，点击事件会自动取消通知*/
        n.setLatestEventInfo(activity, "下载进度:" + process + "%", "示例网旗下匿名职场社区APP", pendingIntent);
        n.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动取消
        /*创建通知管理器*/
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        /*发送通知请求*/
        notificationManager.notify(android.os.Process.myPid(), n);
    }

    /**
     * The single dialog instance shared by showCheckUpgrade, its listeners and dismissDialog.
     */
    private static Dialog update_dialog;
}
