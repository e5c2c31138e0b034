/*
 * Lets the user edit a topic's description within a length limit and send it to the server. The
 * launching intent supplies the title, the limit and an optional TopicBean whose description
 * prefills the field. Every text change recomputes both the remaining-count label and the canSave
 * flag. The save button in the title bar sends a request only while canSave is true, and a
 * successful reply hands the trimmed text back to the caller under "desc" and closes the screen.
 */
package com.mitera.waterdrop.utils.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.discover.bean.TopicStatBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class InputAct extends BaseActivity implements View.OnClickListener, TextWatcher {
    private String title;
    private TextView tv_length;
    private EditText et_input;

    /**
     * Limit taken from the "length" extra, 0 when absent; the counted size of the input may not
     * exceed twice this value.
     */
    private int length;
    /**
     * Written only by onTextChanged; it starts false, so an untouched empty field cannot be saved.
     */
    private boolean canSave;
    private TopicBean topic;

    @Override
    protected int getContentViewId() {
        return R.layout.act_input;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public InputAct() {
        title = "";
        length = 0;
        canSave = false;
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // The extra may be absent, in which case title is null; getTitleText turns that into an
        // empty title.
        title = getIntent().getStringExtra("title");
        length = getIntent().getIntExtra("length", 0);
        topic = (TopicBean) getIntent().getSerializableExtra("topic");
        if (topic == null) {
            topic = new TopicBean();
        }
    }

    @Override
    protected void initViews() {
        tv_public_title_save.setVisibility(View.VISIBLE);
        tv_length = (TextView) findViewById(R.id.tv_length);
        et_input = (EditText) findViewById(R.id.et_input);

        tv_public_title_save.setOnClickListener(this);
        tv_length.setText(Html.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>"
                + length + "</font><font color=#292f33>个字</font>"));
        // The watcher is added before the field is prefilled, so the setText below fires
        // onTextChanged and gives canSave and the counter their values for the existing
        // description.
        et_input.addTextChangedListener(this);
        if (!TextUtils.isEmpty(topic.getDesc())) {
            et_input.setText(topic.getDesc());
            // Places the cursor after the prefilled text.
            et_input.setSelection(et_input.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_public_title_save:
                // canSave is false both for blank input and for input over the limit, so one
                // message covers both cases.
                if (!canSave) {
                    Tips.tipShort("输入的内容不符合规则");
                } else {
                    // The trimmed text is what gets sent and later returned to the caller.
                    String input = et_input.getText().toString().trim();
                    updateDescAction(input);
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The label is refreshed on every change, including changes that make the input
        // unsaveable.
        getEditViewLength(s, length, tv_length);
        if (s.toString().trim().length() > 0) {
            // The counted size is compared with twice the limit. With length 20, a count of 40 can
            // be saved and a count of 41 cannot.
            if (ViewUtils.getChineseCount(s) > length * 2) {
                canSave = false;
            } else {
                canSave = true;
            }
        } else {
            canSave = false;
        }
    }

    /**
     * Turns the counted size, which is in half-units of the limit, into a remaining-character
     * label, or into a maximum-length label once the limit is passed. With length 20: a count of 8
     * gives 20 - 4 = 16 remaining; a count of 7 gives 20 - 3 = 17, and because the count is odd,
     * 16 is shown; a count of 41 gives 0 with an odd count, so the maximum-length label appears.
     */
    private static void getEditViewLength(CharSequence s, int length, TextView textView) {
        int strLength = ViewUtils.getChineseCount(s);
        int nameLegth = length - strLength / 2;  // 这里的Length是总长度
        if (s.length() > 0) {
            if (strLength % 2 > 0) {
                if (nameLegth > 0) {
                    textView.setText(Html.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>" + (nameLegth - 1) + "</font><font color=#292f33>字</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#292f33>最多输入</font><font color=#ff3b30>" + length + "</font><font color=#292f33>字</font>"));
                }
            } else {
                if (nameLegth >= 0) {
                    textView.setText(Html.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>" + nameLegth + "</font><font color=#292f33>字</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#292f33>最多输入</font><font color=#ff3b30>" + length + "</font><font color=#292f33>字</font>"));
                }
            }
        } else {
            // Empty text shows the full limit. This test uses the raw character length, not the
            // counted size.
            textView.setText(Html.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>" + length + "</font><font color=#292f33>字</font>"));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Posts the topic id and the new description while a progress dialog is shown. Both the
     * success path and the error path dismiss the dialog.
     */
    private void updateDescAction(final String input) {
        ProgressDialog.showDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", String.valueOf(topic.getTopicId()));
        params.put("desc", input);
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<TopicStatBean> detailRequest = new DefaultReqest<TopicStatBean>(com.android.volley.Request.Method.POST, Configs.WD_REQ_TOPIC_DESC_UPDATE,
                params, TopicStatBean.class, new Response.Listener<TopicStatBean>() {
            @Override
            public void onResponse(TopicStatBean result) {
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 1) {
                        Tips.tipShort(result.getMessage());
                        // Reuses the launching intent, so the caller receives its own extras back
                        // along with "desc".
                        Intent intent = getIntent();
                        intent.putExtra("desc", input);
                        InputAct.this.setResult(RESULT_OK, intent);
                        InputAct.this.finish();
                    } else {
                        Tips.tipShort(result.getMessage());
                    }
                } else {
                    // A null body and a network error give the same failure message, but this one
                    // stays on screen longer.
                    Tips.tipLong("网络不给力，信息提交失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissDialog();
                Tips.tipShort("网络不给力，信息提交失败");
            }
        });
        queue.add(detailRequest);
    }
}
