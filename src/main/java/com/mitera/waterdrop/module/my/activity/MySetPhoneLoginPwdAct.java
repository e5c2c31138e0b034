/*
 * Second step of setting up phone login: shows where the SMS code was sent, checks the entered
 * code and new password, and posts them to the server with the phone number. The phone arrives as
 * the "phone" extra from MySetPhoneLoginAct and is stored before the views are built. On success
 * it saves the phone into the stored user info, opens MySetPwdOKAct with actflag "setpwd", and
 * finishes with RESULT_OK, which makes MySetPhoneLoginAct close as well. Failures show a tip and
 * leave the screen open for another try.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机登录信息输入手机验证码和密码界面
 */
public class MySetPhoneLoginPwdAct extends BaseActivity implements View.OnClickListener {

    private TextView tv_send_successfully;
    private EditText et_active_code;
    private EditText et_active_pwd;
    private TextView tv_change_pwd_but;

    /**
     * Phone number from the launching intent; when the extra is missing it is null, and initViews
     * then hides the sent-to message.
     */
    private String phone;

    @Override
    protected int getContentViewId() {
        return R.layout.act_my_set_phone_login_pwd;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "设置登录密码";
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // Must be read here, before initViews, because initViews uses it to fill the sent-to
        // message.
        phone = getIntent().getStringExtra("phone");
    }

    /**
     * 设置输入框和按钮样式
     */
    @Override
    protected void initViews() {
        et_active_code = (EditText) findViewById(R.id.et_active_code);
        et_active_pwd = (EditText) findViewById(R.id.et_active_pwd);
        tv_change_pwd_but = (TextView) findViewById(R.id.tv_change_pwd_but);
        tv_send_successfully = (TextView) findViewById(R.id.tv_send_successfully);
        tv_send_successfully.setTypeface(StringUtil.getCustomFont());
        et_active_code.setTypeface(StringUtil.getCustomFont());
        et_active_pwd.setTypeface(StringUtil.getCustomFont());
        tv_change_pwd_but.setTypeface(StringUtil.getCustomFont());
        tv_change_pwd_but.setOnClickListener(this);
        // The number is shown in blue after grey leading text; with no number the whole line is
        // hidden.
        if (!TextUtils.isEmpty(phone)) {
            tv_send_successfully.setText(Html.fromHtml("<font color=#797979>已发送短信验证码至</font><font color=#58aeef>"+phone+"</font>"));
        } else {
            tv_send_successfully.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_pwd_but:
                // Both fields are trimmed, so spaces around the code or password are neither
                // counted nor sent.
                String activeCode = et_active_code.getText().toString().trim();
                String pwd = et_active_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(activeCode)) {
                    Tips.tipLong("请输入短信验证码");
                } else if (TextUtils.isEmpty(pwd)) {
                    Tips.tipLong("请输入新密码");
                } else if (pwd.length() < 6) {
                    Tips.tipLong("请设置至少6位的新密码");
                } else {
                    sendLogin(phone, activeCode, pwd);
                }
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes with RESULT_OK only when a child started with request code 4 reports success;
        // sendLogin itself opens the next screen with plain startActivity.
        if (resultCode == RESULT_OK && requestCode == 4) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 发送登录接口
     */
    private void sendLogin(final String phone, String phoneCode, String pwd) {
        // The phone parameter shadows the field of the same name and is final so the response
        // listener can save it.
        ProgressDialog.showDialog(this);
        Map<String, String> params = new HashMap<>();
        // The phone number is sent as the account, together with the SMS code.
        params.put("account", phone);
        params.put("phoneCode", phoneCode);
        // Only the MD5 hash of the trimmed password, from MD5Util, goes into the request.
        params.put("password", MD5Util.getMD5String(pwd));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(Request.Method.POST, Configs.WD_REQ_BIDN, params, BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                ProgressDialog.dismissDialog();
                //返回值结果
                if (result != null) {//返回值是否有效
                    if (result.getCode() == 1) {//接口是否调用成功
                        // The cached user info is updated and saved so the stored record carries
                        // the newly linked phone.
                        LoginBean login = App.getUserInfo();
                        login.setPhone(phone);
                        App.saveUserInfo(login);
                        Intent intent = new Intent(App.getContext(), MySetPwdOKAct.class);
                        intent.putExtra("actflag", "setpwd");
                        startActivity(intent);
                        // RESULT_OK lets MySetPhoneLoginAct, waiting on request code 3, close too,
                        // so back from the success screen skips both input steps.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Tips.tipLong(result.getCode() + result.getMessage());
                    }
                } else {
                    Tips.tipLong("网络不给力，信息提交失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissDialog();
                Tips.tipLong("网络不给力，信息提交失败");
            }
        });
        queue.add(detailRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy as well, so a pending request's dialog does not outlive the screen.
        ProgressDialog.dismissDialog();
    }
}
