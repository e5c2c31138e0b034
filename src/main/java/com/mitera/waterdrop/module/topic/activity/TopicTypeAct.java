/*
 * Lets the user choose which kind of topic to create, common or card, and starts the matching
 * creation screen. Both screens are started with request code 16. When either one reports
 * RESULT_OK, this screen passes RESULT_OK on to its own caller and closes, so a finished creation
 * unwinds through it.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;

public class TopicTypeAct extends BaseActivity implements View.OnClickListener{

    /** 普通话题 */
    private TextView tv_topic_type_common;

    /** 身份卡片话题 */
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
        Intent intent;

        switch (v.getId()){

            case R.id.tv_topic_type_common: // 普通话题
                intent = new Intent(App.getContext(), TopicCommonAct.class);
                // Both branches share request code 16, so onActivityResult handles them alike
                // without knowing which screen was used.
                startActivityForResult(intent,16);
                break;

            case R.id.tv_topic_type_card: // 身份卡话题
                Intent intentCard = new Intent(App.getContext(), TopicCardAct.class);
                startActivityForResult(intentCard, 16);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves this screen open for another choice.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 16: // 话题创建完成
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
