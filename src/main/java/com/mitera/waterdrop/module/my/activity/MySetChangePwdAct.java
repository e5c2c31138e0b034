/*
 * Changes the user's password. It checks both fields, posts MD5 hashes of the old and new
 * password, and on success stores the returned ticket, secret key and user id in shared
 * preferences as a fresh login before moving to MySetPwdOKAct. Failures show the server code and
 * message, or a network tip. The progress dialog opened for the request is closed in both
 * callbacks and again in onDestroy.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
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
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class MySetChangePwdAct extends BaseActivity implements View.OnClickListener {

	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private TextView tv_change_pwd_but;

	/** 告诉父类 当前页的layout的id 是什么 */
	protected int getContentViewId() {
		return R.layout.act_my_set_change_psw;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	/** 由子类实现， 返回 标题 的文字内容 */
	protected String getTitleText() {
		return "修改密码";
	}

	@Override
	protected void initViews() {
		et_old_pwd = (EditText) this.findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) this.findViewById(R.id.et_new_pwd);
		tv_change_pwd_but = (TextView) this.findViewById(R.id.tv_change_pwd_but);
		// All three views use the same custom font from StringUtil.
		et_old_pwd.setTypeface(StringUtil.getCustomFont());
		et_new_pwd.setTypeface(StringUtil.getCustomFont());
		tv_change_pwd_but.setTypeface(StringUtil.getCustomFont());
		tv_change_pwd_but.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_pwd_but:
			// Both inputs are trimmed, so surrounding spaces are neither sent nor counted toward
			// the length.
			String oldPwd = et_old_pwd.getText().toString().trim();
			String newPwdString = et_new_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(oldPwd)) {
				Tips.tipLong("请输入原密码");
				return;
			}
			if (TextUtils.isEmpty(newPwdString)) {
				Tips.tipLong("请输入新密码");
				return;
			} else if (newPwdString.length() < 6) {
				Tips.tipLong("请设置至少6位的新密码");
				return;
			}
			savePwdAction(oldPwd, newPwdString);
			break;
		}
	}

	/** 修改密码接口 */
	public void savePwdAction(String oldPwd, String newPwdString) {
		ProgressDialog.showDialog(MySetChangePwdAct.this);
		Map<String, String> paramString = new HashMap<String, String>();
		// Neither password is sent as typed; each is replaced by the string from
		// MD5Util.getMD5String.
		paramString.put("oldPassword", MD5Util.getMD5String(oldPwd));
		paramString.put("newPassword", MD5Util.getMD5String(newPwdString));
		RequestQueue mQueue = MyVolley.getRequestQueue();
		DefaultReqest<LoginRespBean> detailRequest = new DefaultReqest<LoginRespBean>(Method.POST, Configs.WD_REQ_CHANGE_PWD, paramString, LoginRespBean.class, new Response.Listener<LoginRespBean>() {
			@Override
			public void onResponse(LoginRespBean value) {
				ProgressDialog.dismissDialog();
				if (value != null) {
					if (value.getCode() == 1) {
						// 保存密钥
						String ticket = value.getResult().getTicket();
						// The user in the result may be missing, in which case userId is saved as
						// 0.
						long uid = 0;
						LoginUserBean user = value.getResult().getUser();
						if (user != null) {
							uid = user.getUserId();
						}
						
						// A null or empty ticket is stored as an empty string rather than removed,
						// so TOKEN always exists after a success; SECRET_KEY below follows the
						// same rule.
						if (TextUtils.isEmpty(ticket)) {
							App.getSharePref().edit().putString("TOKEN", "").commit();
						}else {
							App.getSharePref().edit().putString("TOKEN", ticket).commit();
						}
						
						String secretKey = value.getResult().getSecretKey();
						if (TextUtils.isEmpty(secretKey)) {
							App.getSharePref().edit().putString("SECRET_KEY", "").commit();
						}else {
							App.getSharePref().edit().putString("SECRET_KEY", secretKey).commit();
						}
						
						App.getSharePref().edit().putLong("userId", uid).commit();
						App.getSharePref().edit().putBoolean("HAS_LOGIN", true).commit();
						// The login method is always recorded as 0 here.
						App.getSharePref().edit().putInt("WD_WAYS_OF_LOGIN", 0).commit();

						App.saveUserInfo(value.getResult());

						Intent intent = new Intent(App.getContext(), MySetPwdOKAct.class);
						// The "changepwd" flag is passed to the confirmation screen, and finish
						// takes this screen off the back stack.
						intent.putExtra("actflag", "changepwd");
						startActivity(intent);
						finish();

					} else {
						// The code is joined to the message with no separator, so code 3 with
						// message "x" shows "3x"; a null response shows nothing once the dialog is
						// closed.
						Tips.tipLong(value.getCode() + value.getMessage());
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismissDialog();
				Tips.tipLong("网络不给力，信息提交失败");
			}
		});
		mQueue.add(detailRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.dismissDialog();
	}

}
