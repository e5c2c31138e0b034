/*
 * Shows the phone-and-password sign-in screen. It checks the input, then posts the account and the
 * MD5 of the password through the shared Volley queue. On success it writes the returned ticket,
 * secret key, user id and login flags to the app's shared preferences, then opens either the main
 * tabs or CompleteInfoAct. onResume also reads preference flags: an exit flag closes the screen,
 * and a pending WeChat callback sends the user on from the stored user info. flagLoginBtn allows
 * only one login request in flight, and the back key broadcasts an exit instead of only closing
 * this screen.
 */
package com.mitera.waterdrop.module.my.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.BitmapUtils;
import com.mitera.waterdrop.utils.MD5Util;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginAct extends BaseActivity implements OnClickListener, OnFocusChangeListener {

	private TextView tv_forget_pwd;
	private TextView tv_login;
	private TextView tv_phone_register;
	private EditText et_phone;
	private EditText et_pwd;
	private ImageView iv_wechat_login;
	private ImageView iv_weibo_login;
	/**
	 * Gate for loginAction. It is cleared when a request is queued and set back in both the
	 * success and the error callback, so taps while a request is pending queue nothing.
	 */
	private boolean flagLoginBtn = true;
	/**
	 * Background container, kept so onDestroy can hand it to BitmapUtils for cache cleanup.
	 */
	private FrameLayout fl;

	@Override
	protected int getContentViewId() {
		return R.layout.act_login;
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
	protected void initViews() {
		super.rl_public_title.setVisibility(View.GONE);
		fl = (FrameLayout) findViewById(R.id.background_id);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_phone_register = (TextView) findViewById(R.id.tv_phone_register);
		iv_wechat_login = (ImageView) findViewById(R.id.iv_wechat_login);
		iv_weibo_login = (ImageView) findViewById(R.id.iv_weibo_login);

		et_pwd.setTypeface(StringUtil.getCustomFont());
		et_phone.setTypeface(StringUtil.getCustomFont());
		tv_login.setTypeface(StringUtil.getCustomFont());
		tv_forget_pwd.setTypeface(StringUtil.getCustomFont());
		tv_phone_register.setTypeface(StringUtil.getCustomFont());

		tv_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_phone_register.setOnClickListener(this);
		iv_wechat_login.setOnClickListener(this);
		iv_weibo_login.setOnClickListener(this);
		et_phone.setOnFocusChangeListener(this);
		et_pwd.setOnFocusChangeListener(this);

		// Remind the user which third-party account was used last time
		final int way = App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (way == 1) {
					showToast("您上次使用了微信账号登录", Toast.LENGTH_LONG);
				} else if (way == 2) {
					showToast("您上次使用了微博账号登录", Toast.LENGTH_LONG);
				}
			}
		}, 200);
		// Prefills the number saved after the last successful password login; it stays empty until
		// one has happened.
		et_phone.setText(App.getSharePref().getString("LOGIN_MOBILE", ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean ifFinish = App.getSharePref().getBoolean("APP_EXIT", false);
		// When the exit flag is set the screen finishes at once and the third-party check below is
		// skipped.
		if (ifFinish == true) {
			finish();
		} else {
			int way = App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0);
			boolean handle = App.getSharePref().getBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false);
			boolean isKicked = App.getSharePref().getBoolean("IS_KICKED", false);
			// Only way 1 with the callback flag set and the session not marked kicked forwards
			// automatically; way 2 never does here.
			if (way == 1 && handle && !isKicked) {
				// The dialog appears at 300 ms and the forward runs at 1000 ms, so the dialog
				// shows for about 0.7 s before it is dismissed.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ProgressDialog.showDialog(LoginAct.this);
					}
				}, 300);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginBean loginBean = App.getUserInfo();
						LoginUserBean userBean = loginBean.getUser();
						// If the stored info has no user, this task does nothing.
						if (userBean != null) {
							Intent intent;
							// Routing here uses names: both company and industry names non-empty
							// goes to MainTabAct, otherwise CompleteInfoAct.
							if (!TextUtils.isEmpty(userBean.getCompanyName()) && !TextUtils.isEmpty(userBean.getIndustryName())) {
								intent = new Intent(App.getContext(), MainTabAct.class);
							} else {
								intent = new Intent(App.getContext(), CompleteInfoAct.class);
							}
							ProgressDialog.dismissDialog();
							startActivity(intent);
							finish();
						}
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			loginAction();
			break;
		case R.id.tv_forget_pwd:
			Intent intent_fgtPwd = new Intent(App.getContext(), FgtPwdAct.class);
			// Request code 8: a RESULT_OK back from it closes this screen in onActivityResult.
			startActivityForResult(intent_fgtPwd, 8);
			break;
		case R.id.tv_phone_register:
			Intent intent_regMobile = new Intent(App.getContext(), RegSetMobileAct.class);
			startActivityForResult(intent_regMobile, 7);
			finish();
			break;
		case R.id.iv_weibo_login:
			loginToWb();
			break;
		case R.id.iv_wechat_login:
			loginToWx();
			break;
		default:
			break;
		}
	}

	private void loginAction() {
		// The keyboard is hidden before validation, whatever its outcome.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Checks run in order: phone empty, phone format via StringUtil.isMobileRight, then
		// password empty. The first failure shows a toast and returns before any request is made.
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号", Toast.LENGTH_SHORT);
			return;
		} else if (!TextUtils.isEmpty(phone)) {
			if (!StringUtil.isMobileRight(phone)) {
				showToast("手机号格式有误", Toast.LENGTH_SHORT);
				return;
			}
		}
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码", Toast.LENGTH_SHORT);
			return;
		}
		if (flagLoginBtn) {
			flagLoginBtn = false;
			ProgressDialog.showDialog(LoginAct.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", phone);
			// The password is trimmed before hashing, so leading or trailing spaces typed by the
			// user are not part of it.
			params.put("password", MD5Util.getMD5String(pwd));
			RequestQueue queue = MyVolley.getRequestQueue();
			DefaultReqest<LoginRespBean> detailRequest = new DefaultReqest<LoginRespBean>(Method.POST, Configs.WD_REQ_LOGIN, params, LoginRespBean.class, new Listener<LoginRespBean>() {
				@Override
				public void onResponse(LoginRespBean t) {
					ProgressDialog.dismissDialog();
					flagLoginBtn = true;
					if (t != null) {
						// Code 1 is the only success code; any other code shows the server message
						// and clears TOKEN.
						if (t.getCode() == 1) {
							final String jToken = t.getResult().getTicket();
							// Stays 0 when the result carries no user.
							long uid = 0l;
							LoginUserBean user = t.getResult().getUser();
							if (user != null) {
								uid = user.getUserId();
							}
							// A null or empty ticket is stored as an empty string, so a ticket
							// from an earlier session is always overwritten; SECRET_KEY below
							// works the same way.
							if (TextUtils.isEmpty(jToken)) {
								App.getSharePref().edit().putString("TOKEN", "").commit();
							} else {
								App.getSharePref().edit().putString("TOKEN", jToken).commit();
							}
							String secrctKey = t.getResult().getSecretKey();
							if (TextUtils.isEmpty(secrctKey)) {
								App.getSharePref().edit().putString("SECRET_KEY", "").commit();
							} else {
								App.getSharePref().edit().putString("SECRET_KEY", secrctKey).commit();
							}
							// Each value is committed on its own, synchronously. Resetting
							// WD_WAYS_OF_LOGIN to 0 and IS_KICKED to false keeps onResume here and
							// in RegSetMobileAct from forwarding on a later resume.
							App.getSharePref().edit().putLong("userId", uid).commit();
							App.getSharePref().edit().putString("LOGIN_MOBILE", phone).commit();
							App.getSharePref().edit().putBoolean("HAS_LOGIN", true).commit();
							App.getSharePref().edit().putInt("WD_WAYS_OF_LOGIN", 0).commit(); // 0:普通登录,1：微信登录，2：微博登录
							App.getSharePref().edit().putBoolean("IS_KICKED", false).commit();

							// Stores the full result so App.getUserInfo, read by the onResume
							// forward, returns this login.
							App.saveUserInfo(t.getResult());
							ProtocolManager.updateTokenToXinge();
							if (user != null) {
								Intent intent;
								// Routing here uses ids, not names: companyId 5 with industryId 0
								// goes to CompleteInfoAct, and both above 0 go to MainTabAct.
								if (user.getCompanyId() > 0 && user.getIndustryId() > 0) {
									intent = new Intent(App.getContext(), MainTabAct.class);
								} else {
									intent = new Intent(App.getContext(), CompleteInfoAct.class);
								}
								startActivity(intent);
								finish();
							} else {
								// With code 1 but no user, the preferences are already written,
								// yet the screen stays and shows the server message.
								showToast(t.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							showToast(t.getMessage(), Toast.LENGTH_SHORT);
							App.getSharePref().edit().putString("TOKEN", "").commit();
						}
					} else {
						showToast("服务器旷工，信息提交失败", Toast.LENGTH_SHORT);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or parse failure: the gate is reopened and TOKEN cleared, the same
					// as a rejected login.
					flagLoginBtn = true;
					ProgressDialog.dismissDialog();
					showToast("网络不给力，信息提交失败", Toast.LENGTH_SHORT);
					App.getSharePref().edit().putString("TOKEN", "").commit();
				}
			});
			queue.add(detailRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from request 7 or 8 closes this screen; result code 500 closes it only for
		// request 40.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7:
			case 8:
				finish();
				break;
			default:
				break;
			}
		}
		if (resultCode == 500) {
			if (requestCode == 40) {
				finish();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the keyboard of whichever view has focus, then
		// default handling runs.
		InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtils.cleanBackgroundResourceCache(fl);
		// Also closes any dialog still open, for example when the screen finishes while a request
		// is pending.
		ProgressDialog.dismissDialog();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field's hint is cleared while it has focus and restored when it loses focus.
		switch (v.getId()) {
		case R.id.et_phone:
			if (hasFocus) {
				et_phone.setHint("");
			} else {
				et_phone.setHint("输入手机号");
			}
			break;
		case R.id.et_pwd:
			if (hasFocus) {
				et_pwd.setHint("");
			} else {
				et_pwd.setHint("输入密码");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on the login screen closes the whole app
			Intent intent = new Intent("APP_EXIT");
			App.getContext().sendBroadcast(intent);
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}
}
