/*
 * Resets a password with an SMS code for the number passed as KEY_USER_MOBILE.
 * initDateBeforSetContentView reads the number, and initViews shows it in a status line or hides
 * that line when there is no number. The complete button runs resetAction, which checks the input
 * and posts account, password digest and code to the forgot-password endpoint. On success it
 * writes the same preference keys as the sign-up screen, then opens MySetPwdOKAct with actflag
 * "resetpwd" and finishes with RESULT_OK. Messages go through Tips, and the progress dialog is
 * dismissed on every response and in onDestroy.
 */
package com.mitera.waterdrop.module.my.login;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.mitera.waterdrop.module.my.activity.MySetPwdOKAct;
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *  类说明：重置密码界面
 *
 */
public class ResetPwdAct extends BaseActivity implements View.OnClickListener {

    private EditText et_pwd, et_code;
    private TextView tv_complete, tv_send_successfully;
    /**
     * May become null when the extra is absent; initViews tests it with TextUtils.isEmpty, which
     * covers both null and "".
     */
    private String phone = "";

    @Override
    protected void initViews() {
        et_pwd = (EditText) this.findViewById(R.id.et_pwd);
        et_code = (EditText) this.findViewById(R.id.et_code);
        tv_send_successfully = (TextView) this.findViewById(R.id.tv_send_successfully);
        tv_complete = (TextView) this.findViewById(R.id.tv_complete);

        et_pwd.setTypeface(StringUtil.getCustomFont());
        et_code.setTypeface(StringUtil.getCustomFont());
        tv_complete.setTypeface(StringUtil.getCustomFont());
        tv_send_successfully.setTypeface(StringUtil.getCustomFont());

        tv_complete.setOnClickListener(this);

        // The status line is built as HTML: a grey label followed by the number in blue, rendered
        // with Html.fromHtml.
        if (!TextUtils.isEmpty(phone)) {
            // 状态文本
            tv_send_successfully.setText(Html.fromHtml("<font color=#797979>" + "已发送短信验证码至" + "</font>"
                    + "<font color=#58aeef>" + phone + "</font>"));
        } else {
            tv_send_successfully.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();

        phone = this.getIntent().getStringExtra("KEY_USER_MOBILE");

    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_reset_pwd;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        // Unlike the other login screens, this one returns a real title for the shared title bar.
        return "重置密码";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_complete:
            resetAction();
            break;
        }
    }

    /**
     * 
     *  方法说明：点按钮，发下一步的网络请求
     */
    private void resetAction() {
        // Same order as the sign-up screen: an empty code stops first, then an empty or short
        // password; input is trimmed before each check.
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Tips.tipLong("请输入短信验证码");
        } else {
            String pwd = et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                Tips.tipLong("请输入新密码");
            } else if (pwd.length() < 6) {
                Tips.tipLong("请设置至少6位的新密码");
            } else {
                ProgressDialog.showDialog(this);

                // No accountType field is sent here, only the account, the MD5Util digest of the
                // password and the SMS code.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("account", phone);// 手机号码
                params.put("password", MD5Util.getMD5String(pwd));
                params.put("phoneCode", code);// 手机验证码

                RequestQueue queue = MyVolley.getRequestQueue();
                DefaultReqest<LoginRespBean> detailRequest = new DefaultReqest<LoginRespBean>(Method.POST,
                        Configs.WD_REQ_FORGET_PWD, params, LoginRespBean.class,
                        new Response.Listener<LoginRespBean>() {

                            @Override
                            public void onResponse(LoginRespBean result) {
                                ProgressDialog.dismissDialog();
                                if (result != null) {
                                    if (result.getCode() == 1) {// 成功
                                        // The server's success message is shown before anything is
                                        // stored.
                                        Tips.tipShort(result.getMessage());

                                        // Stays 0 when the response carries no user, and 0 is then
                                        // what gets stored as userId.
                                        long uid = 0;
                                        String ticket = result.getResult().getTicket(); // 用户授权码
                                        LoginUserBean user = result.getResult().getUser();
                                        if (user != null) {
                                            uid = user.getUserId();
                                        }

                                        // Null or empty values are stored as "", so TOKEN and
                                        // SECRET_KEY are never null in preferences.
                                        if (TextUtils.isEmpty(ticket)) {
                                            App.getSharePref().edit().putString("TOKEN", "").commit();
                                        } else {
                                            App.getSharePref().edit().putString("TOKEN", ticket).commit();
                                        }

                                        String secretKey = result.getResult().getSecretKey();
                                        if (TextUtils.isEmpty(secretKey)) {
                                            App.getSharePref().edit().putString("SECRET_KEY", "").commit();
                                        } else {
                                            App.getSharePref().edit().putString("SECRET_KEY", secretKey).commit();
                                        }

                                        // These writes happen whether or not a user came back, so
                                        // a user-less success still marks HAS_LOGIN true and the
                                        // login way as phone (0).
                                        App.getSharePref().edit().putLong("userId", uid).commit();
                                        App.getSharePref().edit().putString("LOGIN_MOBILE", phone).commit();
                                        App.getSharePref().edit().putBoolean("HAS_LOGIN", true).commit();// 你登录过
                                        App.getSharePref().edit().putInt("WD_WAYS_OF_LOGIN", 0).commit();
                                        App.saveUserInfo(result.getResult());
                                        ProtocolManager.updateTokenToXinge();

                                        // Navigation needs a user. Without one the session above
                                        // stays saved, a failure toast appears and this screen
                                        // stays open.
                                        if (user != null) {
                                            Intent intent = new Intent(App.getContext(), MySetPwdOKAct.class);
                                            intent.putExtra("actflag", "resetpwd");
                                            startActivity(intent);
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            Tips.tipShort("服务器旷工，信息提交失败");
                                        }

                                    } else {
                                        Tips.tipShort(result.getMessage());
                                        // A failure code clears TOKEN as well as showing the
                                        // server's message.
                                        App.getSharePref().edit().putString("TOKEN", "").commit();
                                    }
                                } else {
                                    // A null parsed result gets the network-failure text here, not
                                    // a server one.
                                    Tips.tipShort("网络不给力，信息提交失败");
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A transport error only shows a toast; the stored TOKEN is left
                                // as it was.
                                ProgressDialog.dismissDialog();
                                Tips.tipShort("网络不给力，信息提交失败");
                            }

                        });

                queue.add(detailRequest);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if the screen is destroyed while a request is still pending.
        ProgressDialog.dismissDialog();
    }
}
