/*
 * Confirms a newly created topic. It takes the topic id and type from the launching intent, hides
 * the title bar's left icon and handles keys itself, so the confirmation text is the way onward.
 * Tapping that text opens ComprehendAct for the topic and the logged-in user. It then reports
 * RESULT_OK to the caller, stores a created-topic flag in shared preferences, and closes.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;

public class TopicPublishSucceedAct extends BaseActivity implements View.OnClickListener{

    /** 发布话题成功 */
    private TextView tv_topic_succeed;

    /** 话题id */
    private long topicId = 0;

    /** 话题类型 */
    private int topicType = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.act_topic_publish_ok;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "创建话题成功";
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // Both values default to 0 when the extra is missing, and are forwarded unchanged to
        // ComprehendAct.
        topicId = getIntent().getLongExtra("topicId", 0);
        topicType = getIntent().getIntExtra("topicType", 0);
    }

    @Override
    protected void initViews() {
        public_icon_left.setVisibility(View.GONE);
        tv_topic_succeed = (TextView) findViewById(R.id.tv_topic_succeed);
        tv_topic_succeed.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key and true for every other key, without calling the
        // superclass, so other keys count as handled here.
        return keyCode != KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_topic_succeed: // 创建话题成功
                final LoginUserBean user = App.getUserInfo().getUser();
                Intent intent = new Intent(App.getContext(), ComprehendAct.class);
                // Type 2 is passed under "WD_KEY_COMPREHEND_TYPE" alongside the topic id, topic
                // type and the current user's id.
                intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
                intent.putExtra("topicId", topicId);
                intent.putExtra("topicType", topicType);
                intent.putExtra("userId", user.getUserId());
                startActivity(intent);
                setResult(RESULT_OK);
                // commit() writes synchronously, so the flag is stored before finish() runs.
                App.getSharePref().edit().putInt("WD_KEY_MY_CREATED_TOPIC", 1).commit();
                finish();
                break;
        }
    }
}
