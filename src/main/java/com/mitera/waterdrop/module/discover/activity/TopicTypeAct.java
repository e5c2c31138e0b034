/*
 * Lets the user pick between a common topic and a card topic and opens the matching creation
 * screen. Both are launched with request code 16. When either returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and finishes, so a successful creation closes the chooser as
 * well. Any other result leaves the chooser open for another choice.
 */
package com.mitera.waterdrop.module.discover.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;

/**
 * 创建话题选择类型
 */
public class TopicTypeAct extends BaseActivity implements View.OnClickListener {


    private TextView tv_topic_type_common;
    private TextView tv_topic_type_card;

    @Override
    protected int getContentViewId() {
        return R.layout.act_topic_type;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "创建话题";
    }

    @Override
    protected void initViews() {
        tv_topic_type_common = (TextView) findViewById(R.id.tv_topic_type_common);
        tv_topic_type_card = (TextView) findViewById(R.id.tv_topic_type_card);
        tv_topic_type_common.setOnClickListener(this);
        tv_topic_type_card.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_topic_type_common:
                //普通话题
                Intent intent = new Intent(App.getContext(), TopicCommonAct.class);
                // Both choices share request code 16, so onActivityResult does not need to tell
                // which creation screen answered.
                startActivityForResult(intent, 16);
                break;
            case R.id.tv_topic_type_card:
                //卡片话题
                Intent intentCard = new Intent(App.getContext(), TopicCardAct.class);
                startActivityForResult(intentCard, 16);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 16:
                    // Forwards success up the chain; a cancelled or failed creation keeps this
                    // screen open.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
