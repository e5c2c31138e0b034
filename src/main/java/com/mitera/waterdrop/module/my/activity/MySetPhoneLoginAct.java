/*
 * Collects a phone number, checks it locally, asks the server to send an SMS code to it, and on
 * success opens MySetPhoneLoginPwdAct to take the code and a password. A progress dialog covers
 * the request and is dismissed in both callbacks and in onDestroy. The next screen is started with
 * request code 3. When it comes back with RESULT_OK, this screen reports RESULT_OK to its own
 * caller and closes, so one success unwinds the whole chain.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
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
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机登录信息输入手机号
 */
public class MySetPhoneLoginAct extends BaseActivity implements View.OnClickListener {

    private TextView tv_next;
    private EditText et_phone;

    @Override
    protected int getContentViewId() {
        return R.layout.act_my_set_phone_login;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "输入手机号";
    }

    @Override
    protected void initViews() {
        tv_next = (TextView) findViewById(R.id.tv_next);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_next.setTypeface(StringUtil.getCustomFont());
        et_phone.setTypeface(StringUtil.getCustomFont());
        // Only tv_next gets this listener, so onClick handles just that id.
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                nextAction();
                break;
        }
    }

    /**
     * Checks stop at the first failure: an empty entry (after trimming) gets one tip, a number
     * StringUtil.isMobileRight rejects gets another, and only a passing number reaches the network
     * call, with type 2.
     */
    private void nextAction() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Tips.tipShort("请输入手机号");
        } else if (!TextUtils.isEmpty(phone) && !StringUtil.isMobileRight(phone)) {
            Tips.tipShort("手机号格式有误");
        } else {
            //发送短信验证码
            sendActiveCode(phone, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one sendActiveCode uses to open MySetPhoneLoginPwdAct; any other
        // code or a cancelled result leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 3) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 发送手机验证码
     *
     * @param phone 手机号码
     * @param type  类型
     */
    public void sendActiveCode(final String phone, int type) {
        // The phone parameter is final so the response listener can forward it; every outcome
        // below dismisses this dialog.
        ProgressDialog.showDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The type is sent as its decimal string, so 2 goes out as "2".
        params.put("type", String.valueOf(type));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(Request.Method.POST, Configs.WD_REQ_SEND_CODE, params, BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                ProgressDialog.dismissDialog();
                //返回值结果
                if (result != null) {//返回值是否有效
                    // Only code 1 counts as success; the entered number goes to the next screen as
                    // the "phone" extra.
                    if (result.getCode() == 1) {//接口是否调用成功
                        Intent intent = new Intent(App.getContext(), MySetPhoneLoginPwdAct.class);
                        intent.putExtra("phone", phone);
                        startActivityForResult(intent, 3);
                    } else {
                        // Code and message are joined with no separator, so code 0 with message
                        // "busy" shows "0busy".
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
        // Also dismissed here in case the screen is destroyed while a request is still pending.
        ProgressDialog.dismissDialog();
    }
}
