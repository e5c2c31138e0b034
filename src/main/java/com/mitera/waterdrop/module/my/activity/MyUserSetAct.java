/*
 * Shows the signed-in user's personal settings (company, industry, phone or password) and handles
 * logout. `initDateBeforSetContentView` loads `loginBean` and `phoneStr` from `App`, and
 * `initViews` then fills the rows from them. Each row click starts a child screen with a request
 * code: 1 for company, 5 for industry, 2 for setting a phone, 3 for changing the password.
 * `onActivityResult` uses that code to refresh the matching row when the child returns
 * `RESULT_OK`. Logout asks for confirmation through `TipDialog`, whose positive callback posts a
 * logout request; both the response and the error listener set `RESULT_OK` and finish.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.utilsBean.DataConfig;
import com.mitera.waterdrop.module.utilsBean.DataPosition;
import com.mitera.waterdrop.utils.FileUtils;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.activity.LevelDetailAct;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyUserSetAct extends BaseActivity implements View.OnClickListener,
        TipDialog.TipDialogListener {
    private RelativeLayout rl_my_company, rl_my_industry, rl_my_phone_set,
            rl_my_login_out;
    private TextView tv_my_compamy;
    private TextView tv_my_industry;
    private TextView tv_my_phone_remind;//未设置显示模板
    private TextView tv_my_phone_number;//已设置手机号显示模板
    private TextView tv_my_change_psw;

    /**
     * Starts empty so a missing user or phone takes the "not set" branch in `initViews`.
     */
    private String phoneStr = "";

    private LoginBean loginBean;

    @Override
    protected int getContentViewId() {
        return R.layout.act_my_user_set;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "个人设置";
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // `initViews` reads `loginBean` and `phoneStr`, so this hook has to run before it for the
        // rows to be filled.
        loginBean = App.getUserInfo();
        if (loginBean != null) {
            phoneStr = loginBean.getPhone();
        }
    }

    @Override
    protected void initViews() {
        rl_my_company = (RelativeLayout) findViewById(R.id.rl_my_company);
        rl_my_industry = (RelativeLayout) findViewById(R.id.rl_my_industry);
        rl_my_phone_set = (RelativeLayout) findViewById(R.id.rl_my_phone_set);
        rl_my_login_out = (RelativeLayout) findViewById(R.id.rl_my_login_out);

        tv_my_compamy = (TextView) findViewById(R.id.tv_my_compamy);
        tv_my_industry = (TextView) findViewById(R.id.tv_my_industry);
        tv_my_phone_remind = (TextView) findViewById(R.id.tv_my_phone_remind);
        tv_my_phone_number = (TextView) findViewById(R.id.tv_my_phone_number);
        tv_my_change_psw = (TextView) findViewById(R.id.tv_my_change_psw);

        tv_my_compamy.setTypeface(StringUtil.getCustomFont());
        tv_my_industry.setTypeface(StringUtil.getCustomFont());
        tv_my_phone_remind.setTypeface(StringUtil.getCustomFont());
        tv_my_phone_number.setTypeface(StringUtil.getCustomFont());

        rl_my_company.setOnClickListener(this);
        rl_my_industry.setOnClickListener(this);
        rl_my_phone_set.setOnClickListener(this);
        rl_my_login_out.setOnClickListener(this);

        // A bound phone shows the masked number and the change-password hint, while an empty one
        // shows only the reminder view; `onActivityResult` repeats this logic for request code 2.
        if (!TextUtils.isEmpty(phoneStr)) {
            String phStr = "";
            // Masks the middle four digits, e.g. 13812345678 becomes 138 + **** + substring(7)
            // "5678" = 138****5678. A number shorter than 11 characters leaves `phStr` empty, so
            // the number view is visible but blank.
            if (phoneStr.length() >= 11) {
                phStr = phoneStr.substring(0, 3) + "****"
                        + phoneStr.substring(7);
            }
            ViewUtils.textViewSetText(tv_my_phone_number, phStr, "", false);
            tv_my_phone_remind.setVisibility(View.GONE);
            tv_my_phone_number.setVisibility(View.VISIBLE);
            tv_my_change_psw.setVisibility(View.VISIBLE);
        } else {
            tv_my_phone_remind.setVisibility(View.VISIBLE);
            tv_my_phone_number.setVisibility(View.GONE);
            tv_my_change_psw.setVisibility(View.GONE);
        }

        // Without a user object, the company and industry views keep whatever the layout gives
        // them.
        if (loginBean != null && loginBean.getUser() != null) {
            ViewUtils.textViewSetText(tv_my_industry, loginBean.getUser()
                    .getIndustryName(), "", true);
            ViewUtils.textViewSetText(tv_my_compamy, loginBean.getUser().getCompanyName(), "", true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_company://公司名称
                MobclickAgent.onEvent(App.getContext(), "F4-SetCom");
                Intent intent = new Intent(App.getContext(),
                        MyCompNameAct.class);
                // The current company text is sent under the same "compamyname" key that request
                // code 1 reads back.
                intent.putExtra("compamyname", tv_my_compamy.getText().toString().trim());
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_my_industry://行业方向
                MobclickAgent.onEvent(App.getContext(), "F4-SetInd");
                DataConfig dataConfig_industry = null;
                if (dataConfig_industry == null) {
                    // Industry options come from the `json_industry` asset, parsed by Gson into
                    // `DataConfig`, each time the row is tapped.
                    String config_str = FileUtils.getFromAssets(this, "json_industry");
                    dataConfig_industry = GsonMapper.getInstance().fromJson(config_str, DataConfig.class);
                }
                List<DataPosition> industryList = dataConfig_industry.getIndustry();

                Intent intentIdentity = new Intent(App.getContext(),
                        LevelDetailAct.class);
                intentIdentity.putExtra("title", "行业方向");
                intentIdentity.putExtra("identitystr", "");
                // The cast is needed because the list travels as a `Serializable` extra.
                intentIdentity.putExtra("identitylist", (Serializable) industryList);
                startActivityForResult(intentIdentity, 5);
                break;
            case R.id.rl_my_phone_set:
                // The branch depends on the displayed text, not on `phoneStr`. Empty text (no
                // phone, or one too short to mask) opens phone setup with code 2; any other text
                // opens the password change with code 3.
                if (tv_my_phone_number.getText().toString().length() <= 0) {
                    MobclickAgent.onEvent(App.getContext(), "F4-SetMobile");
                    Intent intentSetPhone = new Intent(App.getContext(),
                            MySetPhoneLoginAct.class);
                    startActivityForResult(intentSetPhone, 2);
                } else {
                    MobclickAgent.onEvent(App.getContext(), "F4-SetPwd");
                    Intent intentChangePwd = new Intent(App.getContext(),
                            MySetChangePwdAct.class);
                    startActivityForResult(intentChangePwd, 3);
                }
                break;
            case R.id.rl_my_login_out:
                MobclickAgent.onEvent(App.getContext(), "F4-Logout");
                // Confirming calls `onPositive`, which starts the logout request.
                TipDialog.showDialog(this, "是否退出当前账号？", "确定", "取消", this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing. Request code 3 has no case, so
        // returning from the password change refreshes no row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    tv_my_compamy.setText(data.getStringExtra("compamyname"));
                    break;
                case 2: {
                    // The new phone is read from the stored user info rather than from `data`, so
                    // the phone-setup screen's result reaches this screen through that shared
                    // state.
                    String phone = App.getUserInfo().getPhone();
                    if (!TextUtils.isEmpty(phone)) {
                        String format = "";
                        if (phone.length() >= 11) {
                            format = phone.substring(0, 3) + "****"
                                    + phone.substring(7);
                        }
                        ViewUtils.textViewSetText(tv_my_phone_number, format, "", false);
                        tv_my_phone_remind.setVisibility(View.GONE);
                        tv_my_phone_number.setVisibility(View.VISIBLE);
                        tv_my_change_psw.setVisibility(View.VISIBLE);
                    } else {
                        tv_my_phone_remind.setVisibility(View.VISIBLE);
                        tv_my_phone_number.setVisibility(View.GONE);
                        tv_my_change_psw.setVisibility(View.GONE);
                    }
                }
                break;
                case 5:
                    // `LevelDetailAct` returns the chosen industry under "identitystr", the same
                    // key this screen sent.
                    ViewUtils.textViewSetText(tv_my_industry, data.getStringExtra("identitystr"), "", false);
                    break;
                default:
                    break;
            }

        }
    }

    // 退出登录接口
    private void logoutAction() {
        // The dialog is dismissed in both listeners and again in `onDestroy`.
        ProgressDialog.showDialog(this);
        // The request is sent with an empty parameter map.
        Map<String, String> params = new HashMap<>();
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(
                Method.POST, Configs.WD_REQ_LOGOUT, params,
                BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 1) {// 正常数据
                        MyUserSetAct.this.setResult(RESULT_OK);
                    } else {
                        MyUserSetAct.this.setResult(RESULT_OK);
                    }
                    MyUserSetAct.this.finish();
                } else {
                    MyUserSetAct.this.setResult(RESULT_OK);
                    MyUserSetAct.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismissDialog();
                MyUserSetAct.this.setResult(RESULT_OK);
                MyUserSetAct.this.finish();
            }
        });
        queue.add(detailRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if the screen is destroyed while the logout request is
        // still pending.
        ProgressDialog.dismissDialog();
    }

    @Override
    public void onPositive() {
        // `TipDialogListener` callback for the confirm button of the logout dialog.
        logoutAction();
    }

}
