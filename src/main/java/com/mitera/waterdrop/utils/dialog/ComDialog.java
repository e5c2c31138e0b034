/*
 * Shows a bottom dialog for entering a company name, kept as a single static instance. Each text
 * change clears the suggestion adapter, shows or hides the list, refreshes the length hint through
 * ViewUtils, and reschedules a 300 ms delayed IComListener.getComList call on the caller's
 * Handler, which fills the adapter. Picking a suggestion copies its name into the edit box. Save
 * writes the trimmed text back into the caller's TextView once it is long enough. Dismissing
 * clears the static reference, so the next showDialog builds a fresh dialog.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.adapter.ComAdapter;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司名称弹框
 */
public class ComDialog {
    /**
     * While this is non-null, showDialog skips the whole setup block and only re-shows the
     * existing dialog. The tv, handler and listener passed to that later call are then ignored.
     */
    private static Dialog com_dialog;
    public static IComListener listener;
    /**
     * Holds the most recently scheduled search so that the next keystroke can cancel it. It is
     * static, so it is shared across dialogs.
     */
    public static Runnable r;

    /**
     * The implementor receives the trimmed keyword together with the adapter, list, edit box and
     * reminder layout, and fills in results itself.
     */
    public interface IComListener {
        void getComList(String keyword, ComAdapter adapter, ListView comList, EditText editText, LinearLayout remindLayout);
    }

    public static void showDialog(final Activity activity, final TextView tv, final Handler handler,
                                  final IComListener listener) {
        if (!activity.isFinishing()) {
            if (com_dialog == null) {
                com_dialog = new Dialog(activity, R.style.common_dialog);
                // The reference is cleared only when it still points at this dialog, so the
                // dismiss of an older dialog cannot null out a newer one.
                com_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (com_dialog == dialog) {
                            com_dialog = null;
                        }
                    }
                });
                View v = LayoutInflater.from(activity).inflate(R.layout.dialog_com, null);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                com_dialog.addContentView(v, params);
                Window window = com_dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.6f;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setWindowAnimations(R.style.AnimBottom);
                // 获取焦点 弹出软键盘
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                final View blank = v.findViewById(R.id.blank);
                final ImageView iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
                final EditText et_dialog_com = (EditText) v.findViewById(R.id.et_dialog_com);
                final TextView tv_dialog_save = (TextView) v.findViewById(R.id.tv_dialog_save);
                final TextView tv_input_length = (TextView) v.findViewById(R.id.tv_input_length);
                final LinearLayout ll_remind = (LinearLayout) v.findViewById(R.id.ll_remind);

                // Starts from the caller's current text, and tv is also where save writes the
                // result back.
                et_dialog_com.setText(tv.getText());
                tv_input_length.setText(Html.fromHtml("<font color=#797979>输入2-6个字</font>"));
                String s = et_dialog_com.getText().toString().trim();
                // Computes the hint and the save state for the prefilled text once, because the
                // TextWatcher is only attached afterwards.
                ViewUtils.getNameLength(activity, s, tv_input_length, tv_dialog_save);
                et_dialog_com.setSelection(s.length());
                if (TextUtils.isEmpty(s)) {
                    tv_dialog_save.setBackgroundResource(R.drawable.tv_dialog_com_bg_disabled);
                } else {
                    tv_dialog_save.setBackgroundResource(R.drawable.selector_save_dialog_com);
                }

                final ListView com_list = (ListView) v.findViewById(R.id.com_list);
                List<ComNameBean> companies = new ArrayList<ComNameBean>();
                final ComAdapter adapter = new ComAdapter(activity, companies);
                com_list.setAdapter(adapter);

                et_dialog_com.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Drops the old suggestions as soon as the text changes, before the
                        // delayed search can refill them.
                        if (adapter != null) {
                            adapter.setData(null);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Whitespace-only text counts as empty and hides the list.
                        if (et_dialog_com.getText().toString().trim().length() > 0) {
                            com_list.setVisibility(View.VISIBLE);
                        } else {
                            com_list.setVisibility(View.GONE);
                        }
                        ViewUtils.getNameLength(activity, s, tv_input_length, tv_dialog_save);
                        // Debounce: the pending search is removed and a new one is posted, so only
                        // a pause of 300 ms triggers getComList. For example, three keystrokes 100
                        // ms apart lead to one search, 300 ms after the third.
                        if (r != null) {
                            handler.removeCallbacks(r);
                        }
                        r = new Runnable() {
                            public void run() {
                                // 回调，通知调用者搜索相关公司名称
                                if (listener != null) {
                                    // Reads the box when the runnable runs, so the search uses the
                                    // latest text rather than the text at the time of the
                                    // keystroke.
                                    String s = et_dialog_com.getText().toString().trim();
                                    listener.getComList(s, adapter, com_list, et_dialog_com, ll_remind);
                                }
                            }
                        };
                        handler.postDelayed(r, 300);// 输入间隔，单位毫秒
                    }
                });
                tv_dialog_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String et_input = et_dialog_com.getText().toString().trim();
                        // Save acts only when ViewUtils.getChineseCount divided by 2 (integer
                        // division) exceeds 1, that is a count of 4 or more. A count of 3 gives 1
                        // and nothing happens; a count of 4 gives 2 and the text is saved.
                        int strLength = ViewUtils.getChineseCount(et_input);
                        if (strLength / 2 > 1) {
                            // The dialog is dismissed before the text is copied into tv.
                            dismissDialog();
                            if (!TextUtils.isEmpty(et_input)) {
                                tv.setText(et_input);
                            }
                        }
                    }
                });
                com_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ListView lv = (ListView) parent;
                        ComNameBean comName = (ComNameBean) lv.getItemAtPosition(position);
                        // A null item is replaced by a new bean so that the name check below runs
                        // on an object instead of null. Empty names leave the box unchanged.
                        if (comName == null) {
                            comName = new ComNameBean();
                        }
                        if (!TextUtils.isEmpty(comName.getName())) {
                            // Setting the text fires the TextWatcher, which schedules a new search
                            // for the chosen name.
                            et_dialog_com.setText(comName.getName());
                        }
                    }
                });
                blank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
            }
            // Shows the dialog only when the activity is alive and the dialog is not already on
            // screen.
            if (com_dialog != null && activity != null && !activity.isFinishing() && !com_dialog.isShowing()) {
                com_dialog.show();
            }
        }
    }

    /**
     * Safe to call when no dialog exists, and the reference is nulled either way.
     */
    public static void dismissDialog() {
        if (com_dialog != null) {
            com_dialog.dismiss();
        }
        com_dialog = null;
    }
}
