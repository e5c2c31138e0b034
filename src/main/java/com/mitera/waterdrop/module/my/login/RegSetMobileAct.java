/*
 * Runs the first registration step. It checks the entered phone number and asks the server to send
 * a code for it. On success it opens RegSetPwdAct with the number and the server response.
 * onResume repeats LoginAct's preference check, so a pending WeChat callback forwards from this
 * screen too. A RESULT_OK from the password step is passed on to this screen's own caller before
 * it finishes.
 */
package com.mitera.waterdrop.module.my.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.BitmapUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class RegSetMobileAct extends BaseActivity implements OnClickListener, OnFocusChangeListener {

	/**
	 * tv_next is made unclickable while a send-code request is pending and clickable again in both
	 * callbacks.
	 */
	private TextView tv_next, tv_login;
	private EditText et_phone;
	private ImageView iv_wechat_login;
	private ImageView iv_weibo_login;

	private FrameLayout fl;

	@Override
	protected int getContentViewId() {
		return R.layout.act_reg_set_mobile;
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
		// Hides the shared title bar from BaseActivity.
		super.rl_public_title.setVisibility(View.GONE);
		fl = (FrameLayout) findViewById(R.id.background_id);

		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_login = (TextView) findViewById(R.id.tv_login);
		iv_wechat_login = (ImageView) findViewById(R.id.iv_wechat_login);
		iv_weibo_login = (ImageView) findViewById(R.id.iv_weibo_login);

		et_phone.setTypeface(StringUtil.getCustomFont());
		tv_next.setTypeface(StringUtil.getCustomFont());
		tv_login.setTypeface(StringUtil.getCustomFont());

		tv_login.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		iv_wechat_login.setOnClickListener(this);
		iv_weibo_login.setOnClickListener(this);
		et_phone.setOnFocusChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same flags and delays as LoginAct.onResume, but without the APP_EXIT check.
		int way = App.getSharePref().getInt("WD_WAYS_OF_LOGIN", 0);
		boolean handle = App.getSharePref().getBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false);
		boolean isKicked = App.getSharePref().getBoolean("IS_KICKED", false);
		// Forwards only for way 1 with the callback flag set and not kicked; the dialog shows at
		// 300 ms and the forward runs at 1000 ms.
		if (way == 1 && handle && !isKicked) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ProgressDialog.showDialog(RegSetMobileAct.this);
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
						// Both company and industry names non-empty goes to MainTabAct, otherwise
						// CompleteInfoAct.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			nextAction();
			break;
		case R.id.tv_login:
			Intent intent_login = new Intent(App.getContext(), LoginAct.class);
			// Starts LoginAct and finishes, so the two screens replace each other instead of
			// stacking.
			startActivity(intent_login);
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

	private void nextAction() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Empty input and a bad format each show a toast and return before any request; only a
		// number that passes both reaches sendCode.
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号", Toast.LENGTH_SHORT);
			return;
		} else if (!StringUtil.isMobileRight(phone)) {
			showToast("手机号格式有误", Toast.LENGTH_SHORT);
			return;
		}
		sendCode(phone);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 is the RegSetPwdAct launch in sendCode; its RESULT_OK is forwarded with
			// setResult, so this screen's own caller also receives RESULT_OK.
			case 0:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the keyboard of the focused view before default
		// handling.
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
		// Frees the background cache and closes any dialog left open by a pending request.
		BitmapUtils.cleanBackgroundResourceCache(fl);
		ProgressDialog.dismissDialog();
	}

	private void sendCode(final String phone) {
		// Blocks a second tap from queueing another request until a callback re-enables the
		// button.
		tv_next.setClickable(false);
		ProgressDialog.showDialog(RegSetMobileAct.this);
		Map<String, String> params = new HashMap<String, String>();
		// The type parameter is fixed at 0 on this screen.
		int type = 0;
		params.put("type", String.valueOf(type));
		params.put("phone", phone);
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(Method.POST, Configs.WD_REQ_SEND_CODE, params, BaseResponse.class, new Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse t) {
				ProgressDialog.dismissDialog();
				tv_next.setClickable(true);
				if (t != null) {
					// Code 1 is the only success. The phone number, the whole response object and
					// a success flag go to RegSetPwdAct, and its result comes back under request
					// code 0.
					if (t.getCode() == 1) {
						Intent intent = new Intent(App.getContext(), RegSetPwdAct.class);
						intent.putExtra("KEY_USER_MOBILE", phone);
						intent.putExtra("RESPONSE", t);
						intent.putExtra("success", true);
						startActivityForResult(intent, 0);
					} else {
						showToast(t.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					showToast("服务器旷工，信息提交失败", Toast.LENGTH_SHORT);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failure re-enables the button so the user can retry.
				ProgressDialog.dismissDialog();
				showToast("网络不给力，信息提交失败", Toast.LENGTH_SHORT);
				tv_next.setClickable(true);
			}
		});
			queue.add(detailRequest);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The hint is cleared while the field has focus and restored when it loses focus.
		switch (v.getId()) {
		case R.id.et_phone:
			if (hasFocus) {
				et_phone.setHint("");
			} else {
				et_phone.setHint("输入手机号");
			}
			break;

		default:
			break;
		}
	}
}
