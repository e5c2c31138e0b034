/*
 * Shows a dimmed options list built from a string array, with one row per item and a fixed cancel
 * row at the end. Tapping an item dismisses the dialog and then forwards the click to the caller's
 * listener, passing the row view, which is tagged with its zero-based index. The cancel row and
 * the blank area only dismiss. Each call builds its own Dialog, so no state is shared between
 * calls.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;

/**
 * 选项列表弹框
 */
public class ADialog {

    public static void show(Context context, String[] items, final View.OnClickListener l) {
        final Dialog d = new Dialog(context, R.style.common_dialog);
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_items, null);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        d.addContentView(v, params);
        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The background behind the dialog is dimmed to 60% black.
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        LinearLayout ll_items = (LinearLayout) v.findViewById(R.id.ll_items);
        LinearLayout blank = (LinearLayout) v.findViewById(R.id.blank);

        // Clears any children the layout already holds, so the list contains only the rows added
        // below.
        ll_items.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null or empty array still shows a dialog, holding just the cancel row.
        if (items != null && items.length > 0) {
            int index = 0;
            for (final String itemText : items) {
                View item = inflater.inflate(R.layout.item_options, null);
                RelativeLayout rl_item = (RelativeLayout) item.findViewById(R.id.rl_item);
                TextView tv = (TextView) item.findViewById(R.id.tv_title);
                // Exact match only: the "删除" item gets the tv_exit color, and every other item
                // gets the gray color.
                if (itemText.equals("删除")) {
                    tv.setTextColor(context.getResources().getColor(R.color.tv_exit));
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.tv_vote_content_gray));
                }
                tv.setText(itemText);
                // The tag is the item's array position. For items {"A", "B", "删除"}, the "删除" row
                // carries Integer 2, and the listener receives this rl_item view, so it can read
                // the index with getTag().
                rl_item.setTag(index++);
                rl_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the caller's listener runs.
                        if (d != null) {
                            d.dismiss();
                        }
                        if (l != null) {
                            l.onClick(v);

                        }
                    }
                });
                ll_items.addView(item);
            }
        }

        View cancel = inflater.inflate(R.layout.item_options, null);
        RelativeLayout rl_cancel = (RelativeLayout) cancel.findViewById(R.id.rl_item);
        TextView tv_cancel = (TextView) cancel.findViewById(R.id.tv_title);
        tv_cancel.setText("取消");
        View divider = (View) cancel.findViewById(R.id.divider);
        // The cancel row is always last, so its divider is hidden.
        divider.setVisibility(View.INVISIBLE);

        ll_items.addView(cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (d != null) {
                    d.dismiss();
                }
            }
        });

        // 点击空白处关闭弹框
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (d != null) {
                    d.dismiss();
                }
            }
        });

        // A dialog that is already showing is not shown again.
        if (d != null && context != null && !d.isShowing()) {
            d.show();
        }
    }
}
