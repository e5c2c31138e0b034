/*
 * Shows the success screen that ends three password flows, chosen by the "actflag" extra: "setpwd"
 * after linking phone login, "changepwd" after changing the password, and "resetpwd" after a
 * reset. The flag is read before the layout is set. It then decides the title, which icons and
 * texts are visible, where the confirm button leads and what the back key does. For set and
 * change, both confirm and back just close the screen. For reset, confirm moves on into the app
 * and back goes to LoginAct.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.module.my.login.CompleteInfoAct;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.utils.StringUtil;

public class MySetPwdOKAct extends BaseActivity implements View.OnClickListener {
    private ImageView iv_set_pwd;
    private TextView tv_set_pwd_remind_1;
    private TextView tv_set_pwd_remind_2;
    private ImageView iv_change_pwd;
    private TextView tv_confirm;

    /**
     * The empty default holds only until initDateBeforSetContentView replaces it with the extra;
     * every method below calls actFlag.equals, so callers must supply "actflag".
     */
    private String actFlag = "";

    @Override
    protected int getContentViewId() {
        return R.layout.act_my_set_pwd_ok;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        // Reads actFlag, so the extra must already be stored; "changepwd" and any other value fall
        // through to the change-password title.
        return actFlag.equals("resetpwd") ? "重置密码" : (actFlag.equals("setpwd") ? "设置手机登录方式" : "修改密码");
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        actFlag = getIntent().getStringExtra("actflag");
    }

    @Override
    protected void initViews() {
        // Hides the inherited left title-bar icon, so leaving goes through the confirm button or
        // the back key handled below.
        public_icon_left.setVisibility(View.GONE);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        iv_set_pwd =  (ImageView) findViewById(R.id.iv_set_pwd);
        iv_change_pwd =  (ImageView) findViewById(R.id.iv_change_pwd);
        tv_set_pwd_remind_1 = (TextView) findViewById(R.id.tv_set_pwd_remind_1);
        tv_set_pwd_remind_2 = (TextView) findViewById(R.id.tv_set_pwd_remind_2);
        tv_confirm.setTypeface(StringUtil.getCustomFont());
        tv_set_pwd_remind_1.setTypeface(StringUtil.getCustomFont());
        tv_set_pwd_remind_2.setTypeface(StringUtil.getCustomFont());
        tv_confirm.setOnClickListener(this);
        setSuccessViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (actFlag.equals("setpwd")) {
                    finish();
                } else if (actFlag.equals("changepwd")) {
                    finish();
                } else if (actFlag.equals("resetpwd")) {
                    // For reset, the next screen depends on the saved user: companyId 5 with
                    // industryId 3 opens MainTabAct, while either id at 0 or below (say companyId
                    // 5, industryId 0) opens CompleteInfoAct.
                    LoginBean login = App.getUserInfo();
                    LoginUserBean userInfo = login.getUser();
                    // With no user object nothing happens and the screen stays open.
                    if (userInfo != null) {
                        Intent intent;
                        if (userInfo.getCompanyId() > 0 && userInfo.getIndustryId() > 0) {
                            intent = new Intent(App.getContext(), MainTabAct.class);
                        } else {
                            intent = new Intent(App.getContext(), CompleteInfoAct.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) for the three known flags; any other flag, and any other
        // key, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actFlag.equals("setpwd")) {
                finish();
            } else if (actFlag.equals("changepwd")) {
                finish();
            } else if (actFlag.equals("resetpwd")) {
                // After a reset, back leads to LoginAct rather than into the app.
                Intent intent = new Intent(App.getContext(), LoginAct.class);
                startActivity(intent);
                finish();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * setpwd shows iv_set_pwd and hides iv_change_pwd; changepwd and resetpwd do the reverse and
     * differ only in their texts; any other flag leaves the views as the layout declares them.
     */
    private void setSuccessViews() {
        if (actFlag.equals("setpwd")) {
            iv_set_pwd.setVisibility(View.VISIBLE);
            tv_set_pwd_remind_1.setVisibility(View.VISIBLE);
            tv_set_pwd_remind_2.setVisibility(View.VISIBLE);
            iv_change_pwd.setVisibility(View.GONE);
            tv_set_pwd_remind_1.setText("设置手机登录方式成功");
            tv_set_pwd_remind_2.setText("以后您可以通过手机号和密码直接登录");
            tv_confirm.setText("我知道了");
        } else if (actFlag.equals("changepwd")) {
            iv_set_pwd.setVisibility(View.GONE);
            tv_set_pwd_remind_1.setVisibility(View.VISIBLE);
            tv_set_pwd_remind_2.setVisibility(View.VISIBLE);
            iv_change_pwd.setVisibility(View.VISIBLE);
            tv_set_pwd_remind_1.setText("修改密码成功");
            tv_set_pwd_remind_2.setText("以后您可以通过新密码直接登录");
            tv_confirm.setText("我知道了");
        } else if (actFlag.equals("resetpwd")) {
            iv_set_pwd.setVisibility(View.GONE);
            tv_set_pwd_remind_1.setVisibility(View.VISIBLE);
            tv_set_pwd_remind_2.setVisibility(View.VISIBLE);
            iv_change_pwd.setVisibility(View.VISIBLE);
            tv_set_pwd_remind_1.setText("重置密码成功");
            tv_set_pwd_remind_2.setText("以后您可以通过新密码直接登录");
            tv_confirm.setText("立即进入");
        }
    }
}
