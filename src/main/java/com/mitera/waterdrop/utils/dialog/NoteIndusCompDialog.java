/*
 * Shows a dimmed dialog with two entries, industry and company. Each entry launches a picker
 * activity for a result from the calling activity and then closes the dialog. The labels show the
 * names from the passed beans in resource colours, or default text in black when a bean is null.
 * The dialog lives in one static field, which a dismiss listener and dismissDialog both clear, so
 * the next showDialog builds a new one with the beans passed at that time. The caller's
 * onActivityResult tells the two picks apart by request codes 5 and 1.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.discover.bean.TopicPublishAtBean;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.utilsBean.DataConfig;
import com.mitera.waterdrop.module.utilsBean.DataPosition;
import com.mitera.waterdrop.utils.FileUtils;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.activity.LevelDetailAct;
import com.mitera.waterdrop.utils.activity.SearchListAct;

import java.io.Serializable;
import java.util.List;

public class NoteIndusCompDialog {

    private static Dialog vote_menu_dialog;

    public static void showDialog(final Activity activity,TopicPublishAtBean industryBean,ComNameBean nameBean) {

        // Does nothing for a null or closing activity.
        if (activity != null && !activity.isFinishing()) {
            // Labels are set only when the dialog is built. If a dialog already exists, the beans
            // passed to this call are ignored and the dialog is only shown again.
            if (vote_menu_dialog == null) {
                vote_menu_dialog = new Dialog(activity, R.style.common_dialog);
                vote_menu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The identity check keeps a late dismissal of an older dialog from
                        // clearing a newer one held in the field.
                        if (vote_menu_dialog == dialog) {
                            vote_menu_dialog = null;
                        }
                    }
                });
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog_note_indus_comp, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                vote_menu_dialog.addContentView(v, params);

                Window window = vote_menu_dialog.getWindow();

                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.6f;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                RelativeLayout rl_diaolog_bg =(RelativeLayout) v.findViewById(R.id.rl_diaolog_bg);
                ImageView iv_dialog_cancle= (ImageView) v.findViewById(R.id.iv_dialog_cancle);
                LinearLayout ll_dialog_industry= (LinearLayout) v.findViewById(R.id.ll_dialog_industry);
                LinearLayout ll_dialog_comp= (LinearLayout) v.findViewById(R.id.ll_dialog_comp);

                TextView tv_dialog_industry= (TextView) v.findViewById(R.id.tv_dialog_industry);
                TextView tv_dialog_comp= (TextView) v.findViewById(R.id.tv_dialog_comp);

                // A null bean falls back to the default label in black. Otherwise the bean's name
                // is shown in the industry colour.
                if(industryBean !=null){
                    ViewUtils.textViewSetText(tv_dialog_industry, industryBean.getName(), "", true);
                    tv_dialog_industry.setTextColor(activity.getResources().getColor(R.color.tv_noto_publish_industry_blue));
                }else{
                    ViewUtils.textViewSetText(tv_dialog_industry, "行业方向", "", true);
                    tv_dialog_industry.setTextColor(Color.BLACK);
                }

                // Same fallback rule as the industry label, using the company colour.
                if(nameBean != null){
                    ViewUtils.textViewSetText(tv_dialog_comp, nameBean.getName(), "", true);
                    tv_dialog_comp.setTextColor(activity.getResources().getColor(R.color.tv_noto_publish_comp_green));
                }else{
                    ViewUtils.textViewSetText(tv_dialog_comp, "公司", "", true);
                    tv_dialog_comp.setTextColor(Color.BLACK);
                }

                // Taps on the background layout close the dialog.
                rl_diaolog_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                // The cancel icon closes the dialog without starting any picker.
                iv_dialog_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                ll_dialog_industry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local always starts null, so the json_industry asset is read and
                        // parsed again on every tap.
                        DataConfig dataConfig_industry=null;
                        if (dataConfig_industry == null){
                            String config_str = FileUtils.getFromAssets(activity, "json_industry");
                            dataConfig_industry = GsonMapper.getInstance().fromJson(config_str, DataConfig.class);
                        }
                        List<DataPosition> industryList = dataConfig_industry.getIndustry();
                        Intent intentIdentity = new Intent(App.getContext(), LevelDetailAct.class);
                        intentIdentity.putExtra("title", "行业方向");
                        intentIdentity.putExtra("identitystr", "");
                        intentIdentity.putExtra("industryflagact", 1);
                        // The whole industry list is handed to the detail screen as a Serializable
                        // extra.
                        intentIdentity.putExtra("identitylist", (Serializable) industryList);
                        // Request code 5 marks the industry pick in the activity's
                        // onActivityResult. The dialog is closed right after launching.
                        activity.startActivityForResult(intentIdentity, 5);
                        dismissDialog();
                    }
                });

                ll_dialog_comp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(App.getContext(), SearchListAct.class);
                        intent.putExtra("title", "提醒公司名称");
                        intent.putExtra("falgstr", 2);
                        intent.putExtra("hint", "请输入提醒公司名称");
                        // Request code 1 marks the company search result.
                        activity.startActivityForResult(intent, 1);
                        dismissDialog();
                    }
                });
            }

            if (vote_menu_dialog != null && activity != null && !activity.isFinishing()) {
                // Skips show when the dialog is already visible.
                if (!vote_menu_dialog.isShowing()) {
                    vote_menu_dialog.show();
                }
            }
        }
    }

    public static void dismissDialog() {
        if (vote_menu_dialog != null) {
            vote_menu_dialog.dismiss();
        }
        // The field is cleared at once rather than waiting for the dismiss listener. The
        // listener's identity check then leaves any newer dialog alone.
        vote_menu_dialog = null;
    }
}
