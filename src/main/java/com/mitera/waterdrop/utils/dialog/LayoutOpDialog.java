/*
 * Full-screen action sheet for copying a note's or comment's text and for deleting a comment, held
 * in one static Dialog that every caller shares. showDialog builds the dialog only when none is
 * held, captures the activity, note, comment and listener in its click handlers, and then shows
 * it. The blank, copy and delete areas each call dismissDialog first, which closes the dialog and
 * clears the shared field so that the next showDialog builds a new one.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.bean.CommentDetailBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;

/**
 * @desc  满屏幕的操作弹窗（复制、删除评论）
 *
 */
public class LayoutOpDialog {
    /**
     * Single shared instance; null means the next showDialog must inflate and wire a new dialog.
     */
    private static Dialog op_dialog;

    public static void showDialog(final Activity activity, final NoteBean note, final CommentDetailBean comment, final ILayoutOpListener listener, final boolean isDelete) {

        if (activity.isFinishing() == true) return;

        // A held dialog that is no longer showing, such as one closed by the back key without
        // dismissDialog, is dropped so its old activity and beans are not reused. A dialog that is
        // still showing is kept, and the new arguments are then ignored.
        if (op_dialog != null && !op_dialog.isShowing()) {
            op_dialog = null;
        }

        if (op_dialog == null) {
            op_dialog = new Dialog(activity, R.style.common_dialog);
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_op, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            op_dialog.addContentView(v, params);

            Window window = op_dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.60f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            FrameLayout fl_blank = (FrameLayout) v.findViewById(R.id.fl_blank);
            FrameLayout fl_copy = (FrameLayout) v.findViewById(R.id.fl_copy);
            FrameLayout fl_delete = (FrameLayout) v.findViewById(R.id.fl_delete);


            // The delete row appears only when a comment is passed and the caller allows deletion.
            if (comment != null && isDelete) {
                fl_delete.setVisibility(View.VISIBLE);
            } else {
                fl_delete.setVisibility(View.GONE);
            }


            //复制操作
            fl_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    // A note with text takes priority, so when both a note and a comment are
                    // passed, the note's content is the one copied. If neither has text, nothing
                    // is copied.
                    if (note != null && !TextUtils.isEmpty(note.getContent())) {//话题的复制
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("data", note.getContent());
                        clipboardManager.setPrimaryClip(clipData);
                    } else if (comment != null && !TextUtils.isEmpty(comment.getComment())) {//评论的复制
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("data", comment.getComment());
                        clipboardManager.setPrimaryClip(clipData);
                    }
                }
            });

            //删除评论操作
            fl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the comment id is handed over, and the listener is left to carry out
                    // the deletion.
                    dismissDialog();
                    if (listener != null && comment != null) {
                        listener.deleteComment(comment.getCommentId());// id评论的id
                    }
                }
            });

            fl_blank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });
        }

        // Showing is skipped if the activity started finishing during setup, or if a reused dialog
        // is already on screen.
        if (op_dialog != null && activity != null && !activity.isFinishing() && !op_dialog.isShowing()) {
            op_dialog.show();
        }
    }

    /**
     * Accepts a null field and always leaves it null, so the following showDialog rebuilds the
     * dialog.
     */
    public static void dismissDialog() {
        if (op_dialog != null) {
            op_dialog.dismiss();
        }

        op_dialog = null;
        op_dialog = null;
    }

    /**
     * Implemented by callers that perform the deletion; it receives the value of
     * CommentDetailBean.getCommentId().
     */
    public interface ILayoutOpListener {
        void deleteComment(long commentId);
    }

}
