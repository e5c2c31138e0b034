/*
 * Runs the topic management screen. It reads the topic passed in the launching intent and, once
 * the views are bound, asks the server for the topic's join, post and follow counts. The user can
 * also open InputAct to edit the topic intro. The edited text comes back through onActivityResult
 * into topic_name, and both back paths (onKeyDown and activityBack) return it to this screen's
 * caller as a "desc" extra with RESULT_OK. The statistics request is asynchronous through the
 * shared Volley queue, and its response writes straight into the count views.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.discover.bean.TopicStatBeanTest;
import com.mitera.waterdrop.utils.activity.InputAct;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class TopicManageAct extends BaseActivity implements View.OnClickListener{

    /**
     * Topic handed in by the caller; it is never null after initDateBeforSetContentView, because
     * an empty TopicBean replaces a missing extra.
     */
    private TopicBean topic;

    private TextView tv_participate_count;
    private TextView tv_note_count;
    private TextView tv_focused_count;

    private RelativeLayout rl_modified_topic_intro;

    /**
     * Intro text returned by InputAct. It stays empty until a result carrying "desc" arrives, and
     * a non-empty value is what makes the back handlers return a result.
     */
    private String topic_name = "";

    @Override
    protected int getContentViewId() {
        return R.layout.act_topic_manage;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "话题管理";
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        topic = (TopicBean) getIntent().getSerializableExtra("topic");
        // The fallback lets getTopicStatistics read getTopicId() even when the activity is started
        // without a "topic" extra.
        if (topic == null) topic = new TopicBean();
    }

    @Override
    protected void initViews() {
        tv_participate_count = (TextView) findViewById(R.id.tv_participate_count);
        tv_note_count = (TextView) findViewById(R.id.tv_note_count);
        tv_focused_count = (TextView) findViewById(R.id.tv_focused_count);

        rl_modified_topic_intro = (RelativeLayout) findViewById(R.id.rl_modified_topic_intro);
        rl_modified_topic_intro.setOnClickListener(this);

        // Sent only after all three count views are found, because the response listener writes
        // into them.
        getTopicStatistics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rl_modified_topic_intro: // 修改话题简介
                Intent intent = new Intent(App.getContext(), InputAct.class);
                intent.putExtra("title", "修改话题简介");
                // Request code 0 here is the code onActivityResult checks. The whole topic is
                // passed along with a "length" extra of 50.
                intent.putExtra("length", 50);
                intent.putExtra("topic", topic);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // 修改话题简介
                    if (data != null) {
                        // getStringExtra returns null when "desc" is absent; TextUtils.isEmpty in
                        // the back handlers treats null the same as no edit.
                        topic_name = data.getStringExtra("desc");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getTopicStatistics(){                // 获取话题统计

        // The dialog is dismissed in both the success and the error listener, so every finished
        // request closes it.
        ProgressDialog.showDialog(this);
        Map<String,String> params = new HashMap<String,String>();
        params.put("topicId", String.valueOf(topic.getTopicId()));


        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<TopicStatBeanTest> detailRequest = new DefaultReqest<TopicStatBeanTest>(Request.Method.GET,
                Configs.WD_REQ_TOPIC_STATISTICS, params,TopicStatBeanTest.class, new Response.Listener<TopicStatBeanTest>() {
            @Override
            public void onResponse(TopicStatBeanTest response) {
                ProgressDialog.dismissDialog();
                if (response != null) {
                    // Only code 1 fills the counts, and a null statistics block still leaves them
                    // unchanged. Any other code shows the server's message instead.
                    if (response.getCode() == 1) {
                        if (response.getTopicStatistics() != null) {

                            tv_participate_count.setText(String.valueOf(response.getTopicStatistics().getJoinCount()));
                            tv_note_count.setText(String.valueOf(response.getTopicStatistics().getPostCount()));
                            tv_focused_count.setText(String.valueOf(response.getTopicStatistics().getFollowCount()));
                        }
                    } else {
                        Tips.tipShort(response.getMessage());
                    }
                } else {
                    // A null parsed response gets the longer toast, while a transport error gets
                    // the short one below.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!TextUtils.isEmpty(topic_name)) {
            // Reuses the launching intent, so the caller gets its own extras, including "topic",
            // back along with the new "desc".
            Intent intent = getIntent();
            intent.putExtra("desc", topic_name);
            setResult(RESULT_OK, intent);
            finish();
        }
        // The superclass still receives the key after finish(), whether or not a result was set.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean activityBack() {
        // Same return path as onKeyDown, taken when the base class handles its own back action.
        if (!TextUtils.isEmpty(topic_name)) {
            Intent intent = getIntent();
            intent.putExtra("desc", topic_name);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.activityBack();
    }
}
