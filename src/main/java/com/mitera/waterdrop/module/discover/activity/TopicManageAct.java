/*
 * Shows the management screen for one topic, which is passed in as a serialized "topic" extra, and
 * fills in its join, post and follow counts from a single GET request made while the views are set
 * up. Tapping the intro row opens InputAct to edit the topic description. The text that comes back
 * is held in topic_name until the user leaves the screen. At that point the back key or the
 * title-bar back hands it to the caller under "desc" with RESULT_OK.
 */
package com.mitera.waterdrop.module.discover.activity;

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
import com.mitera.waterdrop.module.discover.bean.TopicStatBeanTest;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.activity.InputAct;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class TopicManageAct extends BaseActivity implements View.OnClickListener {


    private RelativeLayout rl_modified_topic_intro;
    private TextView tv_participate_count;
    private TextView tv_note_count;
    private TextView tv_focused_count;

    /**
     * Never null after initDateBeforSetContentView, so getTopicStatistics can read its id without
     * a check.
     */
    private TopicBean topic;
    /**
     * Holds the edited description returned by InputAct, not a name; an empty value means nothing
     * was edited, and then no result is set on exit.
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
        // A missing extra falls back to an empty TopicBean, so the statistics request still runs
        // with whatever id a fresh bean reports instead of crashing.
        if (topic == null) {
            topic = new TopicBean();
        }
    }

    @Override
    protected void initViews() {
        tv_participate_count = (TextView) findViewById(R.id.tv_participate_count);
        tv_note_count = (TextView) findViewById(R.id.tv_note_count);
        tv_focused_count = (TextView) findViewById(R.id.tv_focused_count);
        rl_modified_topic_intro = (RelativeLayout) findViewById(R.id.rl_modified_topic_intro);
        rl_modified_topic_intro.setOnClickListener(this);
        // Runs once per creation, after the count views are bound, because the response listener
        // writes straight into them.
        getTopicStatistics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modified_topic_intro:
                Intent intent = new Intent(App.getContext(), InputAct.class);
                intent.putExtra("title", "修改话题简介");
                // The input screen receives 50 as its "length" extra and the current topic so it
                // can work on this topic's description.
                intent.putExtra("length", 50);
                intent.putExtra("topic", topic);
                // Request code 0 is the one onActivityResult matches to read the "desc" reply.
                startActivityForResult(intent, 0);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        // Only a RESULT_OK reply with data updates the held text; a cancelled edit
                        // keeps the previous value, so an earlier edit is still returned on exit.
                        String intro = data.getStringExtra("desc");
                        topic_name = intro;
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取统计信息
     */
    private void getTopicStatistics() {
        // Both listeners dismiss this dialog, so it closes whether the request succeeds, returns
        // an error code or fails on the network.
        ProgressDialog.showDialog(this);
        final Map<String, String> params = new HashMap<>();

        params.put("topicId", String.valueOf(topic.getTopicId()));
        RequestQueue queue = MyVolley.getRequestQueue();

        DefaultReqest<TopicStatBeanTest> detailRequest = new DefaultReqest<>(Request.Method.GET,
                Configs.WD_REQ_TOPIC_STATISTICS, params, TopicStatBeanTest.class,
                new Response.Listener<TopicStatBeanTest>() {
                    @Override
                    public void onResponse(TopicStatBeanTest result) {
                        ProgressDialog.dismissDialog();
                        if (result != null) {
                            // A code of 1 means success; any other code shows the server's
                            // message, and a null statistics object on success leaves the counts
                            // unchanged.
                            if (result.getCode() == 1) {
                                if (result.getTopicStatistics() != null) {
                                    tv_participate_count.setText(String.valueOf(result.getTopicStatistics().getJoinCount()));
                                    tv_note_count.setText(String.valueOf(result.getTopicStatistics().getPostCount()));
                                    tv_focused_count.setText(String.valueOf(result.getTopicStatistics().getFollowCount()));
                                }
                            } else {
                                Tips.tipShort(result.getMessage());
                            }

                        } else {
                            // A null parsed result is treated like a network failure but shown as
                            // a long tip.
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

        // Applies to any key, not only back: with an edit pending, the edit is put on the
        // launching intent and the screen finishes before the base handling still runs.
        if (!TextUtils.isEmpty(topic_name)) {
            Intent intent = getIntent();
            intent.putExtra("desc", topic_name);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean activityBack() {
        // Same hand-back as onKeyDown for the title-bar back, so both exit paths return the edited
        // description.
        if (!TextUtils.isEmpty(topic_name)) {
            Intent intent = getIntent();
            intent.putExtra("desc", topic_name);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.activityBack();
    }
}
