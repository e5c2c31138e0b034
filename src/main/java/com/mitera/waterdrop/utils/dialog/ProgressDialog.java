/*
 * Shows one dimmed, fading loading dialog with an animated icon, kept in static fields shared
 * across the app. If the stored dialog belongs to another activity, its animation is stopped, it
 * is dismissed if showing, and it is dropped before a new one is built for the caller.
 * Cancelability is read from a static flag only at build time, so setCancelable must come before
 * showDialog creates the dialog. dismissDialog stops the animation, clears both fields and resets
 * the flag to true.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.utils.StringUtil;

public class ProgressDialog {
    public static Dialog progressDialog;
    private static AnimationDrawable animDrawable;
    /**
     * True by default and after every dismissDialog.
     */
    private static boolean isCancelable = true;

    public static void showDialog(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.getOwnerActivity() != activity) {
                if (animDrawable != null) {
                    animDrawable.stop();
                }
                if (progressDialog.isShowing()) {
                    // Swallowing the exception lets the replacement dialog still be built.
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        // The previous owner's window is already gone.
                    }
                }
                progressDialog = null;
                animDrawable = null;
            }
            if (progressDialog == null) {
                progressDialog = new Dialog(activity, R.style.common_dialog);
                progressDialog.setOwnerActivity(activity);
                // Fixes whether the back key can cancel this dialog. Later setCancelable calls
                // affect only dialogs built afterwards.
                if (isCancelable()){
                    progressDialog.setCancelable(true);
                }else{
                    progressDialog.setCancelable(false);
                }
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                progressDialog.addContentView(v, params);
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.6f;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setWindowAnimations(R.style.popupFadeAnim);

                LinearLayout progress_layout = (LinearLayout) v.findViewById(R.id.progress_layout);
                TextView progress_txt = (TextView) v.findViewById(R.id.progress_txt);
                ImageView progress_icon = (ImageView) v.findViewById(R.id.progress_icon);

                // An alpha of 204 out of 255 makes the background about 80% opaque.
                progress_layout.getBackground().setAlpha(204);

                progress_txt.setTypeface(StringUtil.getCustomFont());

                progress_icon.setImageResource(R.drawable.progress_anim);
                // The cast holds only if progress_anim is an animation-list drawable. The
                // reference is kept so the animation can be stopped later.
                animDrawable = (AnimationDrawable) progress_icon.getDrawable();
                animDrawable.start();
            }
            if (progressDialog != null && activity != null && !activity.isFinishing()) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }
    public static boolean isCancelable() {
        return isCancelable;
    }

    public static void setCancelable(boolean isCancelable) {
        ProgressDialog.isCancelable = isCancelable;
    }

    public static void dismissDialog() {
        if (progressDialog != null) {
            animDrawable.stop();
            progressDialog.dismiss();
        }
        progressDialog = null;
        animDrawable = null;
        // Resets the flag so a non-cancelable request applies only to the dialog it was set for.
        isCancelable = true;
    }
}
