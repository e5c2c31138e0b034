/*
 * Shows a dimmed bottom sheet offering camera, gallery or cancel, and hands the choice to
 * CameraUtils. One dialog is held statically and tied to its owner activity. show builds a new one
 * when none exists or when it is called from a different activity, and otherwise just shows the
 * existing one. Each button and the blank area close the sheet through dismissDialog, which also
 * clears the field so the next show rebuilds it.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.utils.CameraUtils;

public class PhotoDialog {

    private static Dialog photoDialg;

    public static void show(final Activity activity) {

        if (activity != null && !activity.isFinishing()) {
            // Comparing owners keeps a dialog built for one activity from being shown on another.
            if (photoDialg == null || photoDialg.getOwnerActivity() != activity) {
                photoDialg = new Dialog(activity, R.style.common_dialog);
                // Records the owner so the check above can spot a different caller on a later
                // show.
                photoDialg.setOwnerActivity(activity);
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog_photo, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                photoDialg.addContentView(v, params);

                Window window = photoDialg.getWindow();

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.6f;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setWindowAnimations(R.style.AnimBottom);

                TextView tv_open_camera = (TextView) v.findViewById(R.id.tv_open_camera);
                TextView tv_open_gallery = (TextView) v.findViewById(R.id.tv_open_gallery);
                TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
                RelativeLayout blank = (RelativeLayout) v.findViewById(R.id.blank);

                tv_open_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed and its field cleared before the camera starts.
                        // The gallery and cancel actions do the same.
                        dismissDialog();
                        CameraUtils.startSystemCamera(activity);
                    }
                });

                tv_open_gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        CameraUtils.startSystemGallery(activity);
                    }
                });

                tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                // Taps outside the option rows also close the sheet.
                blank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
            }

            // A dialog closed with the back key is kept and shown again here
            if (photoDialg != null && activity != null && !activity.isFinishing()) {
                if (!photoDialg.isShowing()) {
                    photoDialg.show();
                }
            }
        }
    }

    public static void dismissDialog(){
        if (photoDialg != null) {
            photoDialg.dismiss();
            // Nulled only when set, so the call does nothing when no dialog exists.
            photoDialg = null;
        }
    }

}
