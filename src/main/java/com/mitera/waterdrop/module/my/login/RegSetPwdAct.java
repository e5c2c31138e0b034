/*
 * Completes phone sign-up: the user types the SMS code and a password, the screen posts them to
 * the register endpoint, stores the returned session in shared preferences and routes on. The
 * phone number and a "code sent" flag come from intent extras read in initDateBeforSetContentView,
 * and initViews uses that flag to show a delayed toast. registerAction checks the input, shows the
 * progress dialog and queues a Volley POST. Its listener writes TOKEN, SECRET_KEY, userId and the
 * login markers, then opens either the main tabs or CompleteInfoAct and finishes with RESULT_OK.
 * Touching the background hides the keyboard, and focus changes swap the field hints.
 */
package com.mitera.waterdrop.module.my.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.BitmapUtils;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *         类说明：手机直接登录并进入中间页
 * 
 */
public class RegSetPwdAct extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText et_pwd, et_code;
    private TextView tv_complete;
    private ImageView iv_back;
    /**
     * Mobile number from the KEY_USER_MOBILE extra, sent as "account" and saved as LOGIN_MOBILE;
     * the empty default is overwritten by whatever the extra holds, null included.
     */
    private String phone = "";
    /**
     * Set from the "success" extra (default false) and read only in initViews to decide whether to
     * show the code-sent toast.
     */
    private boolean isSuccess;
    /**
     * Kept so onDestroy can release the cached background of this container.
     */
    private FrameLayout fl;

    @Override
    protected void initViews() {
        // Hides the shared title bar from BaseActivity; this layout brings its own back button,
        // iv_back.
        rl_public_title.setVisibility(View.GONE);
        fl = (FrameLayout) findViewById(R.id.background_id);

        et_pwd = (EditText) this.findViewById(R.id.et_pwd);
        et_code = (EditText) this.findViewById(R.id.et_code);
        tv_complete = (TextView) this.findViewById(R.id.tv_complete);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);

        et_pwd.setTypeface(StringUtil.getCustomFont());
        et_code.setTypeface(StringUtil.getCustomFont());
        tv_complete.setTypeface(StringUtil.getCustomFont());

        tv_complete.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        et_pwd.setOnFocusChangeListener(this);
        et_code.setOnFocusChangeListener(this);

        // isSuccess is filled from the intent in initDateBeforSetContentView, so this check
        // depends on that hook having run before initViews.
        if (isSuccess == true) {

            // The toast is posted on the inherited handler and appears 300 ms later rather than
            // inside initViews.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast("短信验证码已发送", Toast.LENGTH_LONG);
                }
            }, 300);
        }

    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();

        phone = this.getIntent().getStringExtra("KEY_USER_MOBILE");
        isSuccess = this.getIntent().getBooleanExtra("success", false);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_reg_set_pwd;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without setting a result; only the complete button starts a
        // request.
        switch (v.getId()) {
        case R.id.iv_back:
            this.finish();
            break;
        case R.id.tv_complete:
            registerAction();
            break;
        }
    }

    /**
     * 
     *         方法说明：点按钮，发下一步的网络请求
     */
    private void registerAction() {
        // Checks run in a fixed order, code first and then password; each failure shows a toast
        // and returns before any request is built.
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {

            showToast("请输入短信验证码", Toast.LENGTH_SHORT);

        } else {

            String pwd = et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showToast("请输入密码", Toast.LENGTH_SHORT);
            } else if (!TextUtils.isEmpty(pwd) && pwd.length() < 6) {
                showToast("请设置至少6位的密码", Toast.LENGTH_SHORT);
            } else {
                // The dialog is shown before queuing; both listeners dismiss it first, and
                // onDestroy dismisses it again in case the screen closes while the request is
                // pending.
                ProgressDialog.showDialog(this);

                final Map<String, String> params = new HashMap<String, String>();
                params.put("accountType", "2");// 用户认证信息类型，2-手机号码
                params.put("phoneCode", code);// 手机验证码
                params.put("account", phone);// 手机号码
                // Only the digest that MD5Util computes from the trimmed password goes to the
                // server, not the typed text.
                params.put("password", MD5Util.getMD5String(pwd));

                RequestQueue queue = MyVolley.getRequestQueue();
                // DefaultReqest parses the POST response into a LoginRespBean and delivers it to
                // exactly one of the two listeners below.
                DefaultReqest<LoginRespBean> detailRequest = new DefaultReqest<LoginRespBean>(Method.POST,
                        Configs.WD_REQ_REGISTER, params, LoginRespBean.class,
                        new Response.Listener<LoginRespBean>() {

                            @Override
                            public void onResponse(LoginRespBean result) {
                                ProgressDialog.dismissDialog();
                                // A null result gets the server-failure toast; a code other than 1
                                // shows the server's message and clears TOKEN.
                                if (result != null) {
                                    if (result.getCode() == 1) {// 成功

                                        // These defaults mean that a success response without a
                                        // result body still stores empty TOKEN and SECRET_KEY
                                        // values instead of failing.
                                        String ticket = "", secretKey = "";
                                        LoginUserBean user = null;

                                        if (result.getResult() != null) {
                                            ticket = result.getResult().getTicket(); // 用户授权码
                                            user = result.getResult().getUser();
                                            secretKey = result.getResult().getSecretKey();
                                        }

                                        // TextUtils.isEmpty is true for both null and "", so TOKEN
                                        // is always stored as a string and never as null; the same
                                        // rule applies to SECRET_KEY below.
                                        if (TextUtils.isEmpty(ticket)) {
                                            App.getSharePref().edit().putString("TOKEN", "").commit();
                                        } else {
                                            App.getSharePref().edit().putString("TOKEN", ticket).commit();
                                        }
                                        if (TextUtils.isEmpty(secretKey)) {
                                            App.getSharePref().edit().putString("SECRET_KEY", "").commit();
                                        } else {
                                            App.getSharePref().edit().putString("SECRET_KEY", secretKey).commit();
                                        }

                                        // A missing user is replaced by a fresh bean so the
                                        // getUserId and company/industry checks below need no null
                                        // test; the stored userId is then that bean's default.
                                        if (user == null) {
                                            user = new LoginUserBean();
                                        }
                                        // Every edit().commit() below is its own synchronous
                                        // write, so each key is on disk before the next line runs.
                                        long uid = user.getUserId();
                                        App.getSharePref().edit().putLong("userId", uid).commit();
                                        App.getSharePref().edit().putString("LOGIN_MOBILE", phone).commit();
                                        App.getSharePref().edit().putBoolean("HAS_LOGIN", true).commit();// 你登录过
                                        // Value 0 marks a phone login; UserGuideAct only skips
                                        // straight ahead when this value is 1.
                                        App.getSharePref().edit().putInt("WD_WAYS_OF_LOGIN", 0).commit();

                                        // Stores the whole result object; UserGuideAct reads it
                                        // back through App.getUserInfo.
                                        App.saveUserInfo(result.getResult());
                                        // Runs only after TOKEN has been committed above.
                                        ProtocolManager.updateTokenToXinge();

                                        Intent intent = null;
                                        // Both ids must be positive: companyId 5 with industryId 0
                                        // still goes to CompleteInfoAct.
                                        if (user.getCompanyId() > 0 && user.getIndustryId() > 0) { // 已设置过公司和行业
                                            intent = new Intent(App.getContext(), MainTabAct.class);
                                        } else {
                                            intent = new Intent(App.getContext(), CompleteInfoAct.class);
                                        }

                                        RegSetPwdAct.this.startActivityForResult(intent, 0);
                                        // RESULT_OK tells the screen that launched this one that
                                        // sign-up succeeded before this one closes.
                                        RegSetPwdAct.this.setResult(RESULT_OK);
                                        RegSetPwdAct.this.finish();

                                    } else {
                                        showToast(result.getMessage(), Toast.LENGTH_SHORT);
                                        App.getSharePref().edit().putString("TOKEN", "").commit();
                                    }
                                } else {
                                    showToast("服务器旷工，信息提交失败", Toast.LENGTH_SHORT);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ProgressDialog.dismissDialog();
                                // A transport failure also clears the stored TOKEN, the same as a
                                // failure code.
                                showToast("网络不给力，信息提交失败", Toast.LENGTH_SHORT);
                                App.getSharePref().edit().putString("TOKEN", "").commit();
                            }

                        });

                // Queuing only starts the asynchronous request; the method returns at once, and
                // the outcome is handled in the listeners.
                queue.add(detailRequest);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK passes success upward and closes this screen; any
        // other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                setResult(RESULT_OK);
                finish();
                break;
            }
        }

    }

    /**
     * 密码输入界面，触摸任意地方，键盘收起
     */
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity gets onTouchEvent only for touches that no child view consumed, so a tap on
        // empty background hides the keyboard of whichever view has focus.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the cached background of fl and dismisses any progress dialog still showing.
        BitmapUtils.cleanBackgroundResourceCache(fl);
        ProgressDialog.dismissDialog();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When a field gains focus its hint is cleared, and when it loses focus the placeholder
        // comes back; Android shows a hint only while the field is empty.
        switch (v.getId()) {
        case R.id.et_pwd:
            if (hasFocus) {
                et_pwd.setHint("");
            } else {
                et_pwd.setHint("请设置密码");
            }
            break;
        case R.id.et_code:
            if (hasFocus) {
                et_code.setHint("");
            } else {
                et_code.setHint("输入短信验证码");
            }
            break;
        }
    }
}
