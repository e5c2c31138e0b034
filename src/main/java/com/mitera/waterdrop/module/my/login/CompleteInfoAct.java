/*
 * Collects the user's industry and company and posts them to the server. The industry picker is
 * filled from a JSON asset that is parsed once and kept in dataConfig_industry. The company picker
 * calls back into getComList to search company names. On completion, the chosen industry code and
 * the company name are sent, and a success reply is copied into the stored login before the main
 * tabs open. The back key is consumed, so this screen is left only by completing it.
 */
package com.mitera.waterdrop.module.my.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.adapter.ComAdapter;
import com.mitera.waterdrop.module.my.bean.ComListBean;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.UpdateIndustryCompBean;
import com.mitera.waterdrop.module.utilsBean.DataConfig;
import com.mitera.waterdrop.utils.BitmapUtils;
import com.mitera.waterdrop.utils.FileUtils;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.dialog.ComDialog;
import com.mitera.waterdrop.utils.dialog.IndustryDialog;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善职位信息
 * 
 */
public class CompleteInfoAct extends BaseActivity implements View.OnClickListener,ComDialog.IComListener{
	/**
	 * The selectors hold the chosen values as text; the complete button validates and sends that
	 * text.
	 */
	private TextView tv_select_industry,tv_select_company,tv_complete;
	private FrameLayout fl;
	/**
	 * Industry config loaded on the first industry tap and reused after that.
	 */
	private DataConfig dataConfig_industry;

	@Override
	protected void initViews() {
		// The shared title bar from the base class is hidden on this screen.
		rl_public_title.setVisibility(View.GONE);
		fl=(FrameLayout)findViewById(R.id.background_id);
		
		tv_select_industry=(TextView)findViewById(R.id.tv_select_industry);
		tv_select_company=(TextView)findViewById(R.id.tv_select_company);
		
		tv_complete=(TextView)findViewById(R.id.tv_complete);
		tv_complete.setTypeface(StringUtil.getCustomFont());
		tv_select_company.setTypeface(StringUtil.getCustomFont());
		tv_select_industry.setTypeface(StringUtil.getCustomFont());
		
		tv_select_industry.setOnClickListener(this);
		tv_select_company.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
	}

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_complete_info;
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
		switch (v.getId()) {
		case R.id.tv_select_industry:
			// The asset is read and parsed only once per activity instance.
			if (null == dataConfig_industry) {
				String config_str="";
				config_str=FileUtils.getFromAssets(this,"json_industry");
				dataConfig_industry = GsonMapper.getInstance().fromJson(config_str, DataConfig.class);
			}
			IndustryDialog.showDialog(this,tv_select_industry,dataConfig_industry.getIndustry());
			break;
		case R.id.tv_select_company:
			ComDialog.showDialog(this,tv_select_company,handler,this);
			break;
		case R.id.tv_complete:
			// Both checks run on trimmed text, so a field holding only spaces counts as empty and
			// stops the save.
			String industry=tv_select_industry.getText().toString().trim(); 
			if(TextUtils.isEmpty(industry)){
				showToast("请完善行业方向", Toast.LENGTH_SHORT);
				return;
			}
			String company=tv_select_company.getText().toString().trim();    
			if(TextUtils.isEmpty(company)){
				showToast("请完善所在公司", Toast.LENGTH_SHORT);
				return;
			}
			// The industry code comes from the static IndustryDialog.industryCode, not from the
			// displayed text.
			saveAction(IndustryDialog.industryCode,industry,company);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The three dialogs are shown through static helpers, so each one is dismissed here when
		// the screen is destroyed.
		IndustryDialog.dismissDialog();
		ComDialog.dismissDialog();
		ProgressDialog.dismissDialog();
		BitmapUtils.cleanBackgroundResourceCache(fl);
	}

	/**
	 * Posts the industry code and company name; the progress dialog shown first is dismissed in
	 * both the success and the error listener.
	 */
	private void saveAction(final String industryCode,final String industryName,final String company) {
		ProgressDialog.showDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("code",industryCode);
		params.put("name", company);
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<UpdateIndustryCompBean> detailRequest = new DefaultReqest<UpdateIndustryCompBean>(Method.POST, Configs.WD_REQ_UP_INDUSTRY_COMPANY, params,
				UpdateIndustryCompBean.class, new Response.Listener<UpdateIndustryCompBean>() {
					@Override
					public void onResponse(UpdateIndustryCompBean result) {
						ProgressDialog.dismissDialog();
						if (null != result) {
							// Code 1 means success; any other code shows the server's message and
							// keeps the user on this screen.
							if (result.getCode()==1) {
								LoginBean login=App.getUserInfo();
								login.getUser().setCompanyName(company);
								login.getUser().setCompanyId(result.getCompanyId());
								// Long.valueOf parses the code string, for example "12" becomes
								// 12L; a non-numeric code would throw NumberFormatException.
								login.getUser().setIndustryId(Long.valueOf(industryCode));
								login.getUser().setIndustryName(industryName);
								// The updated login is saved before MainTabAct starts, so later
								// App.getUserInfo calls see the new company and industry.
								App.saveUserInfo(login);
								Intent intent = new Intent(App.getContext(), MainTabAct.class);
								startActivity(intent);
								finish();
							}else{
								showToast(result.getMessage(), Toast.LENGTH_SHORT);
							}
						}else {
							showToast("网络不给力，信息提交失败", Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismissDialog();
						showToast("网络不给力，信息提交失败", Toast.LENGTH_SHORT);
					}
				});
		queue.add(detailRequest);
	}

	@Override
	public void getComList(String input, final ComAdapter adapter, final ListView lv, EditText et, final LinearLayout ll){
		
		// Empty input sends no request, so the list keeps its last contents.
		if(!TextUtils.isEmpty(input)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("name",input);
			RequestQueue queue = MyVolley.getRequestQueue();
			DefaultReqest<ComListBean> detailRequest = new DefaultReqest<ComListBean>(Method.GET, Configs.WD_REQ_COMPANY_GETNAMELIST, params,
					ComListBean.class, new Response.Listener<ComListBean>() {
						@Override
						public void onResponse(ComListBean result) {
							if (null != result) {
								if (result.getCode()==1) {
									List<ComNameBean> companies=result.getCompanyNameList();
									
									// If the empty-state layout is showing, it stays only when the
									// result is null or empty; otherwise the list replaces it. If
									// the layout was already hidden, the list is shown whatever
									// the size.
									if(ll.getVisibility()==View.VISIBLE){
										if(null!=companies&&companies.size()>0){
											ll.setVisibility(View.GONE);
											lv.setVisibility(View.VISIBLE);
										}else{
											ll.setVisibility(View.VISIBLE);
											lv.setVisibility(View.GONE);
										}
									}else{
										ll.setVisibility(View.GONE);
										lv.setVisibility(View.VISIBLE);
									}
									
									// A null list leaves the adapter's data unchanged, while an
									// empty list is still passed to it.
									if(null!=companies){
										if(companies.size()>=0){
											adapter.setData(companies);
										}
									}
								}else{
									Tips.tipShort(result.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
						// Errors are ignored, so the list keeps whatever it showed before.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			queue.add(detailRequest);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes the back key, so the user stays here until the info is
		// completed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
