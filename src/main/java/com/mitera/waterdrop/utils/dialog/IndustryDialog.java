/*
 * Shows a dimmed dialog that slides in from the bottom with a grid of industries the user drills
 * down through. The chosen path is written into the caller's TextView and the leaf's code is
 * stored in industryCode. The dialog and adapter are static and shared: showDialog builds both
 * only when the dialog is null, and dismissDialog clears both so the next call rebuilds them.
 * Tapping an item with sub-levels swaps the grid to that list. Tapping a leaf writes the path and
 * closes the dialog, and the back icon returns to the top list.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.adapter.IndustryAdapter;
import com.mitera.waterdrop.module.utilsBean.DataPosition;
import com.mitera.waterdrop.utils.StringUtil;

import java.util.List;

public class IndustryDialog {

    public static IndustryAdapter adapter;
    /**
     * Code of the last leaf picked. It starts empty and dismissDialog does not reset it, so it
     * keeps the previous pick until a new leaf is chosen.
     */
    public static String industryCode="";
    private static Dialog industry_dialog;

    public static void showDialog(final Activity activity, final TextView tv, final List<DataPosition> industries){
        // Returns before touching the static dialog when the activity is closing.
        if (activity.isFinishing()){
            return;
        }

        // While a dialog exists, later calls only show it again. The listeners below keep the tv
        // and industries from the call that built it.
        if (industry_dialog == null){

            industry_dialog = new Dialog(activity, R.style.common_dialog);
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_industry, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            industry_dialog.addContentView(v, params);
            industry_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Acts only if the cancelled dialog is still the current static one.
                    if (dialog == industry_dialog) {
                        dismissDialog();
                    }
                }
            });

            Window window = industry_dialog.getWindow();

            View blank = v.findViewById(R.id.blank);
            final ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
            final ImageView iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
            final TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            tv_dialog_title.setTypeface(StringUtil.getCustomFont());
            tv_dialog_title.setText("行业方向");

            final GridView industry_list = (GridView) v.findViewById(R.id.industry_list);
            if (adapter == null){
                adapter = new IndustryAdapter(activity, industries);
            }

            industry_list.setAdapter(adapter);

            // Name path for this dialog instance. A parent's name is appended with no separator
            // and the leaf with a leading dash, so parent A then leaf B gives "A-B".
            final StringBuilder sb = new StringBuilder();

            industry_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    DataPosition data =  (DataPosition)industry_list.getItemAtPosition(position);
                    if (data != null){
                        // A null or empty sub-list marks a leaf, which ends the selection.
                        if (data.getSubLevelModelList() == null || data.getSubLevelModelList().size() < 1){
                            industryCode=data.getCode();
                            sb.append("-"+data.getName());
                            tv.setText(sb);
                            dismissDialog();
                        }else {
                            tv_dialog_title.setText(data.getName());
                            iv_back.setVisibility(View.VISIBLE);
                            sb.append(data.getName());
                            adapter.setData(data.getSubLevelModelList(), true);
                        }
                    }else {
                        dismissDialog();
                    }

                }
            });

            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_dialog_title.setText("行业方向");
                    adapter.setData(industries, false);
                    iv_back.setVisibility(View.GONE);
                    // Empties the path so the next drill-down starts from the top level.
                    sb.delete(0, sb.length());
                }
            });

            blank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.AnimBottom);
        }

        if (industry_dialog != null && activity != null && !activity.isFinishing()) {

            if (!industry_dialog.isShowing()) {
                industry_dialog.show();
                // Puts the grid back on the top-level list whenever the dialog is shown here.
                adapter.setData(industries, false);

            }
        }
    }

    public static void dismissDialog(){
        if (industry_dialog != null) {
            industry_dialog.dismiss();
        }
        // Clears both static references, so the next showDialog builds a new dialog and adapter.
        industry_dialog = null;
        if (adapter != null){
            adapter=null;
        }

    }
}
