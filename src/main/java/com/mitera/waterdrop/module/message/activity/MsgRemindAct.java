/*
 * Reminder screen that gives BaseActivity its layout id, the title 提醒 and a checkTicket value of 0
 * through the hooks it declares, and wires no views of its own.
 */
package com.mitera.waterdrop.module.message.activity;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;

/**
 * @desc 提醒
 *
 */
public class MsgRemindAct extends BaseActivity{
    @Override
    protected int getContentViewId() {
        return R.layout.act_mess_remind;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "提醒";
    }

    @Override
    protected void initViews() {

    }
}
