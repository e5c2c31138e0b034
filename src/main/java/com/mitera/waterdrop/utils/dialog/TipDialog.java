/*
 * Builds and shows the dialog at once from the given context, which must be able to host a window,
 * such as an Activity. Nothing is returned, so callers cannot dismiss it themselves.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认弹框: the positive button calls the listener, the negative one only closes it.
 */
public class TipDialog {

    public interface TipDialogListener {
        void onPositive();
    }

    public static void showDialog(Context context, String message, String positive, String negative,
                                  final TipDialogListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is called without a null check, so a null listener throws when
                        // the positive button is pressed.
                        listener.onPositive();
                    }
                }).setNegativeButton(negative, null).show();
    }
}
