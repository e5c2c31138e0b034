/*
 * First step of password recovery. It checks a phone number, asks the server to send a code to it,
 * and on success opens ResetPwdAct with the phone and the server reply. The reset screen is
 * started for a result, and when it returns RESULT_OK this screen also returns RESULT_OK and
 * closes.
 */
package com.mitera.waterdrop.module.my.login;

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
 * 
 * 忘记密码
 *
 */
public class FgtPwdAct extends BaseActivity implements View.OnClickListener{

	private TextView tv_next;
	private EditText et_phone;
	
	@Override
	protected void initViews() {
		tv_next=(TextView)findViewById(R.id.tv_next);
		et_phone=(EditText)findViewById(R.id.et_phone);
		
		tv_next.setTypeface(StringUtil.getCustomFont());
		et_phone.setTypeface(StringUtil.getCustomFont());
		
		tv_next.setOnClickListener(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_fgt_pwd;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			
			nextAction();
			break;

		default:
			break;
		}
	}
	
	private void nextAction(){
		// Empty input and a bad format get different tips; only a number that passes
		// StringUtil.isMobileRight reaches sendCode.
		final String phone=et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Tips.tipShort("请输入手机号");
		}else if(!TextUtils.isEmpty(phone)&&!StringUtil.isMobileRight(phone)){
			Tips.tipShort("手机号格式有误");
		}else{
			sendCode(phone);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Request 0 is the reset screen started in sendCode.
			case 0:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	private void sendCode(final String phone){
		// The next button stays unclickable until a response or an error arrives, which blocks
		// duplicate code requests; both listeners restore it.
		tv_next.setClickable(false);
		ProgressDialog.showDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		// The send-code request carries type 1 together with the phone number.
		params.put("type", String.valueOf(1));
		params.put("phone", phone);
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(Method.POST,Configs.WD_REQ_SEND_CODE, params,
				BaseResponse.class, new Response.Listener<BaseResponse>() {
					@Override
					public void onResponse(BaseResponse result) {
						ProgressDialog.dismissDialog();
						tv_next.setClickable(true);
						if (null != result) {
							if (result.getCode()==1) {
								Tips.tipShort(result.getMessage());
								Intent intent=new Intent(App.getContext(),ResetPwdAct.class);
								intent.putExtra("KEY_USER_MOBILE", phone);
								// The whole response object is passed as an extra, so BaseResponse
								// has to be Serializable or Parcelable.
								intent.putExtra("RESPONSE", result);
								startActivityForResult(intent, 0);
							}else{
								Tips.tipLong(result.getMessage());
							}
						}else {
							// A null result gets a different message from a network error.
							Tips.tipLong("服务器旷工，信息提交失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismissDialog();
						Tips.tipShort("网络不给力，信息提交失败");
						tv_next.setClickable(true);
					}
				});
		queue.add(detailRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog is dismissed in case the activity ends while a request is still
		// pending.
		ProgressDialog.dismissDialog();
	}
	

}
