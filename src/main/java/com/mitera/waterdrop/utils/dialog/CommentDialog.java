/*
 * Shows a bottom dialog for writing a comment of at most 140 units, kept as a single static
 * instance. It toggles the soft keyboard, prefills the passed voteContent, and on every edit
 * refreshes an "n/140" counter and pushes the trimmed text to listener.setVoteContent. The OK
 * button rejects empty text and weighted counts above 280, and otherwise dismisses the dialog and
 * calls saveComment. Blank-area and cancel taps only dismiss.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.utils.ViewUtils;

/**
 * 评论弹框
 */
public class CommentDialog {
    /**
     * While this is non-null, showDialog only re-shows the existing dialog, so a later call's
     * listener and voteContent are ignored.
     */
    private static Dialog vote_dialog;
    // 是否可以点击做保存操作
    private static boolean canSave = false;
    public static IAddCommentListener listener;

    /**
     * setVoteContent receives every edit, while saveComment is called only after the OK checks
     * pass.
     */
    public interface IAddCommentListener {
        void saveComment(String voteContent);

        void setVoteContent(String et_comment);
    }

    public static void showDialog(final Activity activity, final IAddCommentListener listener, String voteContent) {
        if (activity != null && !activity.isFinishing()) {
            if (vote_dialog == null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is toggled once, before the dialog is built, and only on the first
                // showDialog of each dialog instance.
                imm.toggleSoftInput(0, 0);
                vote_dialog = new Dialog(activity, R.style.common_dialog);
                vote_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The reference is cleared only when it still points at this dialog, so
                        // the dismiss of an older dialog cannot clear a newer one.
                        if (vote_dialog == dialog) {
                            vote_dialog = null;
                        }
                    }
                });
                View v = LayoutInflater.from(activity).inflate(
                        R.layout.dialog_comment, null);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                vote_dialog.addContentView(v, params);
                Window window = vote_dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.6f;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setWindowAnimations(R.style.AnimBottom);
                // 获取焦点 弹出软键盘
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                final View blank = v.findViewById(R.id.blank);
                final ImageView iv_vote_dialog_cancel = (ImageView) v.findViewById(R.id.iv_vote_dialog_cancel);
                final ImageView iv_vote_dialog_ok = (ImageView) v.findViewById(R.id.iv_vote_dialog_ok);
                final TextView et_comment = (TextView) v.findViewById(R.id.et_comment);
                final TextView tv_vote_dialog_remind = (TextView) v.findViewById(R.id.tv_vote_dialog_remind);
                tv_vote_dialog_remind.setText("0/140");

                et_comment.setText(voteContent);

                et_comment.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // The counter is recomputed on every change, with 140 as the limit.
                        getEditViewLength(s, 140, tv_vote_dialog_remind);
                        // Every change, not only save, reaches the caller as trimmed text.
                        listener.setVoteContent(s.toString().trim());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                blank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                iv_vote_dialog_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                iv_vote_dialog_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String comment = et_comment.getText().toString().trim();
                        // Text that is whitespace only trims to empty and is rejected.
                        if (comment.length() == 0) {
                            Tips.tipLong("评论不能为 空");
                        } else {
                            // 280 is twice the 140 limit, on the same doubled scale the counter
                            // uses. A count of 281 shows 141 in red on the counter and is refused
                            // here.
                            if (ViewUtils.getChineseCount(comment) > 280) {
                                Tips.tipLong("评论最多140字");
                            } else {
                                dismissDialog();
                                if (listener != null) {
                                    listener.saveComment(comment);
                                }
                            }
                        }

                    }
                });
            }
            if (vote_dialog != null && activity != null
                    && !activity.isFinishing() && !vote_dialog.isShowing()) {
                vote_dialog.show();
            }
        }
    }

    public static void dismissDialog() {
        if (vote_dialog != null) {
            vote_dialog.dismiss();
        }
        vote_dialog = null;
        // Resets the save flag together with the dialog reference.
        canSave = false;
    }

    /**
     * Halves the weighted count, rounding up, and writes "n/length", with n in red once the count
     * exceeds 2 × length. For length 140: a count of 5 gives 5/2 + 1 = 3, shown as "3/140"; 280
     * gives "140/140" in normal color; 281 gives 141 in red.
     */
    private static void getEditViewLength(CharSequence s, int length,
                                          TextView textView) {
        int strLength = ViewUtils.getChineseCount(s);
        int nameLegth = 2 * length;
        // Empty input always shows "0/length" in the normal color.
        if (s.length() > 0) {
            if (strLength % 2 > 0) {
                if (nameLegth >= strLength) {
                    textView.setText(Html.fromHtml("<font color=#292f33>"
                            + (strLength / 2 + 1) + "/" + length + "</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#ff3b30>"
                            + (strLength / 2 + 1)
                            + "</font><font color=#292f33>/" + length
                            + "</font>"));
                }
            } else {
                if (nameLegth >= strLength) {
                    textView.setText(Html.fromHtml("<font color=#292f33>"
                            + (strLength / 2) + "/" + length + "</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#ff3b30>"
                            + (strLength / 2)
                            + "</font><font color=#292f33>/" + length
                            + "</font>"));
                }
            }
        } else {
            textView.setText(Html.fromHtml("<font color=#292f33>0/" + length
                    + "</font>"));
        }
    }
}
