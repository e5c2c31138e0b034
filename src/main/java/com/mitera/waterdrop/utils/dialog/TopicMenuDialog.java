/*
 * Full-screen topic menu shown from a ComprehendAct, offering topic management, follow or
 * unfollow, and cancel, all kept in one static Dialog. showDialog inflates and wires the dialog
 * only when none is held, then shows it. An OnDismissListener clears the field when that same
 * dialog closes, including by the back key, so later calls start fresh. Each option first calls
 * dismissDialog, then either starts TopicManageAct for a result or calls the activity's follow or
 * unfollow action, chosen by topic.isFollow().
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.discover.activity.TopicManageAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.umeng.analytics.MobclickAgent;

public class TopicMenuDialog {
    private static Dialog menu_dialog;

    public static void showDialog(final ComprehendAct activity, final TopicBean topic) {
        if (activity == null || activity.isFinishing() == true) return;
        if (menu_dialog == null) {
            menu_dialog = new Dialog(activity, R.style.common_dialog);
            menu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dismiss callback runs after dismiss() returns, and by then dismissDialog
                    // has already nulled the field or a newer dialog may hold it. The identity
                    // check keeps that newer dialog from being cleared.
                    if (menu_dialog == dialog) {
                        menu_dialog = null;
                    }
                }
            });
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_topic_menu, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            menu_dialog.addContentView(v, params);

            Window window = menu_dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.60f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            LinearLayout ll_parent = (LinearLayout) v.findViewById(R.id.ll_parent);

            RelativeLayout rl_topic_manage = (RelativeLayout) v.findViewById(R.id.rl_topic_manage);
            RelativeLayout rl_follow = (RelativeLayout) v.findViewById(R.id.rl_follow);
            RelativeLayout rl_cancel = (RelativeLayout) v.findViewById(R.id.rl_cancel);

            TextView tv_follow = (TextView) v.findViewById(R.id.tv_follow);
            // With a null topic, the label keeps the text set in the layout.
            if (topic != null) {
                if (topic.isFollow()) {
                    tv_follow.setText("取消关注");
                } else {
                    tv_follow.setText("关注");
                }
            }


            rl_topic_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicMenuDialog.dismissDialog();
                    // Records a Umeng analytics event, then opens the management screen with the
                    // topic as the "topic" extra; the result comes back to the activity under
                    // request code 19.
                    MobclickAgent.onEvent(App.getContext(), "Fs-Modify");
                    Intent intent = new Intent(App.getContext(), TopicManageAct.class);
                    intent.putExtra("topic", topic);
                    activity.startActivityForResult(intent, 19);
                }
            });

            rl_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicMenuDialog.dismissDialog();
                    // isFollow() is read at click time, so the branch follows the topic's state at
                    // that moment rather than the label chosen when the dialog was built.
                    if (topic.isFollow()) {
                        activity.unFollowAction();
                    } else {
                        activity.followAction();
                    }
                }
            });

            // A tap on the outer container, like the cancel row, only closes the menu.
            ll_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicMenuDialog.dismissDialog();
                }
            });

            rl_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicMenuDialog.dismissDialog();
                }
            });

        }

        // A dialog reused from an earlier call is shown only if it is not already on screen.
        if (menu_dialog != null && activity != null && !activity.isFinishing() && !menu_dialog.isShowing()) {
            menu_dialog.show();
        }
    }

    /**
     * Clears the field itself as well, so a new showDialog can rebuild at once without waiting for
     * the dismiss callback.
     */
    public static void dismissDialog() {
        if (menu_dialog != null) {
            menu_dialog.dismiss();
        }

        menu_dialog = null;
    }

}
