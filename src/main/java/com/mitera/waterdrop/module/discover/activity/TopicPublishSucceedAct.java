/*
 * Shows the confirmation screen after a topic is created and removes every way back except its
 * single button. That button opens ComprehendAct for the new topic, with topicId and topicType
 * forwarded from the launching intent and the current user's id added. It then reports RESULT_OK
 * so the screens that launched it can close. It also records in shared preferences that the user
 * has created a topic.
 */
package com.mitera.waterdrop.module.discover.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;

/**
 * 创建话题成功
 */
public class TopicPublishSucceedAct extends BaseActivity implements View.OnClickListener {

    private TextView tv_topic_succeed;

    /**
     * Both default to 0 when the launching intent omits them and are passed on unchanged to
     * ComprehendAct.
     */
    private long topicId = 0;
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
        topicId = getIntent().getLongExtra("topicId", 0);
        topicType = getIntent().getIntExtra("topicType", 0);
    }

    @Override
    protected void initViews() {
        // Hiding the left title icon removes the title-bar way back, so the button below is the
        // intended exit.
        public_icon_left.setVisibility(View.GONE);
        tv_topic_succeed = (TextView) findViewById(R.id.tv_topic_succeed);
        tv_topic_succeed.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Neither branch calls super, so the base key handling, including back navigation, is
        // skipped; every key except back is reported as handled.
        return keyCode != KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_topic_succeed:
                //话题创建成功
                LoginUserBean user = App.getUserInfo().getUser();
                Intent intent = new Intent(App.getContext(), ComprehendAct.class);
                intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
                intent.putExtra("topicId", topicId);
                intent.putExtra("topicType", topicType);
                intent.putExtra("userId", user.getUserId());
                startActivity(intent);

                // TopicTypeAct finishes itself when it gets RESULT_OK for its request, so this
                // closes the whole creation flow behind the new screen.
                setResult(RESULT_OK);
                //  记录一下我创建的话题
                App.getSharePref().edit().putInt("WD_KEY_MY_CREATED_TOPIC", 1).commit();

                finish();
                break;
        }
    }
}
