/*
 * Screen for editing the user's company short name. The current name arrives in the "compamyname"
 * extra and is shown in the EditText. Each edit refreshes a remaining-characters hint and, 300 ms
 * after the last keystroke, requests matching company names to fill a suggestion list; tapping a
 * suggestion copies it into the field. The title save button checks the length using the strLength
 * and nameLength values that getNameLength left behind, then posts the name. On code 1 it updates
 * the stored login user and returns the name with RESULT_OK, so getNameLength must have run on the
 * current text before saving.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.mitera.waterdrop.module.my.adapter.ComNameAdapter;
import com.mitera.waterdrop.module.my.bean.ChangeCompBean;
import com.mitera.waterdrop.module.my.bean.ComListBean;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的公司名称
 *
 */
public class MyCompNameAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_remind;
	private EditText et_my_cpmpany_name_change;

	private TextView tv_my_comp_name_length;// 当前还可以输入多少字
	private TextView tv_comp_name_remind_lift_1,tv_comp_name_remind_right_1;
	private TextView tv_comp_name_remind_lift_2,tv_comp_name_remind_right_2;
	private TextView tv_comp_name_remind_lift_3,tv_comp_name_remind_right_3;
	private ListView lv_comp_name_reming;

	private List<ComNameBean> compNameList = new ArrayList<ComNameBean>();
	private ComNameAdapter  compNameAdapter ;

	private String compName = "";
	/**
	 * Raw count returned by ViewUtils.getChineseCount for the current text. Validation works on
	 * this count, not on the String length.
	 */
	private int strLength;
	/**
	 * Derived as 6 - strLength/2 and used both for the hint number and for the upper limit on
	 * save.
	 */
	private int nameLength;

	@Override
	protected int getContentViewId() {
		return R.layout.act_my_company_name;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "所在公司";
	}

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
		compName = getIntent().getStringExtra("compamyname");
	}
	
	@Override
	protected void initViews() {
		et_my_cpmpany_name_change = (EditText) this.findViewById(R.id.et_my_cpmpany_name_change);
		tv_my_comp_name_length = (TextView) this.findViewById(R.id.tv_my_comp_name_length);

		tv_comp_name_remind_lift_1 = (TextView)this.findViewById(R.id.tv_comp_name_remind_lift_1);
		tv_comp_name_remind_right_1 = (TextView)this.findViewById(R.id.tv_comp_name_remind_right_1);

		tv_comp_name_remind_lift_2 = (TextView)this.findViewById(R.id.tv_comp_name_remind_lift_2);
		tv_comp_name_remind_right_2 = (TextView)this.findViewById(R.id.tv_comp_name_remind_righe_2);

		tv_comp_name_remind_lift_3 = (TextView)this.findViewById(R.id.tv_comp_name_remind_lift_3);
		tv_comp_name_remind_right_3 = (TextView)this.findViewById(R.id.tv_comp_name_remind_right_3);

		lv_comp_name_reming = (ListView) this.findViewById(R.id.lv_comp_name_reming);
		ll_remind = (LinearLayout) this.findViewById(R.id.ll_remind);

		et_my_cpmpany_name_change.setTypeface(StringUtil.getCustomFont());
		tv_my_comp_name_length.setTypeface(StringUtil.getCustomFont());

		tv_comp_name_remind_lift_1.setTypeface(StringUtil.getCustomFont());
		tv_comp_name_remind_right_1.setTypeface(StringUtil.getCustomFont());

		tv_comp_name_remind_lift_2.setTypeface(StringUtil.getCustomFont());
		tv_comp_name_remind_right_2.setTypeface(StringUtil.getCustomFont());

		tv_comp_name_remind_right_3.setTypeface(StringUtil.getCustomFont());
		tv_comp_name_remind_lift_3.setTypeface(StringUtil.getCustomFont());

		tv_public_title_save.setVisibility(View.VISIBLE);
		tv_public_title_save.setOnClickListener(this);
		// The text is set before the watcher is attached at the end of this method, so the initial
		// name sends no suggestion request. The hint is therefore computed by calling
		// getNameLength directly.
		ViewUtils.textViewSetText(et_my_cpmpany_name_change, compName,"",true);
		String input = et_my_cpmpany_name_change.getText().toString().trim();
        getNameLength(input);
        et_my_cpmpany_name_change.setSelection(input.length());
        if(TextUtils.isEmpty(input)){
        	tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>输入2-6个字</font>"));
        }
        // An empty suggestion list shows the reminder layout in place of the list.
        if(compNameList==null || compNameList.size() < 1){
        	lv_comp_name_reming.setVisibility(View.GONE);
			ll_remind.setVisibility(View.VISIBLE);
		}else{
			lv_comp_name_reming.setVisibility(View.VISIBLE);
			ll_remind.setVisibility(View.GONE);
		}
		if(compNameList==null){
			compNameList = new ArrayList<ComNameBean>();
		}
		compNameAdapter = new ComNameAdapter(this, compNameList,1);
		lv_comp_name_reming.setAdapter(compNameAdapter);
		EditTextListener();
		lv_comp_name_reming.setOnItemClickListener(this);
	}

	/**
	 * 给edittext加监听，输入请求接口可显示列表
	 * 
	 */
	private void EditTextListener() {
		et_my_cpmpany_name_change.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Suggestions are cleared here when the field empties, because getNameList returns
				// early on empty text and would leave the old results showing.
				if(s==null||s.length()==0){
					compNameList.clear();
					compNameAdapter.setCompNameList(compNameList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable str) {
				if(str.length()>0){
					lv_comp_name_reming.setVisibility(View.VISIBLE);
				}else{
					lv_comp_name_reming.setVisibility(View.GONE);
				}
				getNameLength(str);
				// Each keystroke cancels the pending request runnable, so only the text present
				// 300 ms after the last edit is sent.
				if (r != null) {
					handler.removeCallbacks(r);
				}
				r = new Runnable() {
					public void run() {
						// Reads the field when the runnable runs, not the Editable captured at the
						// keystroke.
						getNameList(et_my_cpmpany_name_change.getText()
								.toString().trim());
					}
				};
				// 输入文字延迟300毫秒执行请求列表方法
				handler.postDelayed(r, 300);
			}
		});
	}

	public Runnable r;

	/**
	 * 计算出输入的字数
	 * @param str
	 */
	private void getNameLength(CharSequence str) {//输入汉字一个一个消失，输入字母两个两个汉字消失
		// Worked values: strLength 7 gives nameLength 3, and the odd branch shows 2. strLength 8
		// gives 2 and shows 2. strLength 12 gives 0 and shows 0. strLength 13 gives 0 on the odd
		// branch and shows the red maximum-6 notice.
		strLength = (int) ViewUtils.getChineseCount(str);
		nameLength = 6 - strLength/2;
		if(str.length() > 0){
			// Covers strLength 0 through 3, which save rejects as too short.
			if(strLength / 2 <= 1){
				tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>输入2-6个字</font>"));
			}else{
				// An odd count takes one more off the shown number, so a half-used unit counts as
				// a used character.
				if(strLength % 2 > 0){
					if(nameLength > 0){
						tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>还可以输入</font><font color=#58aeef>"+(nameLength-1)+"</font><font color=#797979>个字</font>"));
					}else{
						tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>最多可输入</font><font color=#ff3b30>6</font><font color=#797979>个字</font>"));
					}
				}else{
					if(nameLength >= 0){
						tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>还可以输入</font><font color=#58aeef>"+nameLength+"</font><font color=#797979>个字</font>"));
					}else{
						tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>最多可输入</font><font color=#ff3b30>6</font><font color=#797979>个字</font>"));
					}
				}
			}
		}else{
			tv_my_comp_name_length.setText(Html.fromHtml("<font color=#797979>输入2-6个字</font>"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_public_title_save:// 点击保存名称
			changeComNameAction();
			break;
		}
	}

	/**
	 * 点击保存名称：获取公司名称，提交服务器
	 */
	public void changeComNameAction() {
		final String name = et_my_cpmpany_name_change.getText().toString()
				.trim();
		if (TextUtils.isEmpty(name)) {
			Tips.tipShort("公司简称不能为空");
		}
		else if (strLength / 2 <= 1) {
			Tips.tipShort("公司简称不能少于2个字或4个英文字母");
		} else if ((strLength % 2 > 0 && nameLength <= 0) || (strLength % 2 <= 0 && nameLength < 0)) {
			Tips.tipShort("公司简称不能多于6个字或12个英文字母");
		}else{
			// The dialog is dismissed in both the success and the error listener.
			ProgressDialog.showDialog(this);
			Map<String,String> params = new HashMap<String, String>();
			params.put("name", name);
			RequestQueue queue = MyVolley.getRequestQueue();
			DefaultReqest<ChangeCompBean> detailRequest = new DefaultReqest<ChangeCompBean>(
					Request.Method.POST, Configs.WD_REQ_UP_COMP_NAEM, params, ChangeCompBean.class,
					new Response.Listener<ChangeCompBean>() {
						@Override
						public void onResponse(ChangeCompBean result) {
							ProgressDialog.dismissDialog();
							if (result != null) {
								if (result.getCode() == 1) {
									// The cached login user gets the new name and the companyId
									// from the server, then is saved. The name goes back to the
									// caller under the same extra key it came in with.
									LoginBean login = App.getUserInfo();
									LoginUserBean user = login.getUser();
									user.setCompanyName(name);
									user.setCompanyId(result.getCompanyId());
									login.setUser(user);
									App.saveUserInfo(login);
									Intent intent = new Intent();
									intent.putExtra("compamyname", name);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									// The message is shown with the numeric code in front of it.
									Tips.tipLong(result.getCode()+result.getMessage());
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
	}

	/**
	 * 请求列表数据
	 * 
	 * @param name
	 */
	public void getNameList(String name) {
		// No request is made for empty text.
		if(TextUtils.isEmpty(name)){
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<ComListBean> detailRequest = new DefaultReqest<ComListBean>(
				Request.Method.GET, Configs.WD_REQ_COMPANY_GETNAMELIST, params, ComListBean.class,
				new Response.Listener<ComListBean>() {
					@Override
					public void onResponse(ComListBean result) {
						if (result != null) {
							if (result.getCode() == 1) {
								compNameList.clear();
								if(result!=null && result.getCompanyNameList()!=null){
									compNameList.addAll(result.getCompanyNameList());
								}
								// While the reminder is visible, the list replaces it only when
								// results exist. Otherwise the list stays visible even when the
								// new result is empty.
								if (ll_remind.getVisibility() == View.VISIBLE) {
									if(compNameList!=null&&compNameList.size()>0){
										lv_comp_name_reming.setVisibility(View.VISIBLE);
										ll_remind.setVisibility(View.GONE);
									}else{
										ll_remind.setVisibility(View.VISIBLE);
										lv_comp_name_reming.setVisibility(View.GONE);
									}
								}else{
									ll_remind.setVisibility(View.GONE);
									lv_comp_name_reming.setVisibility(View.VISIBLE);
								}
								if(compNameList == null || compNameList.size()<0){
									return;
								}
								// The adapter is given the same list instance that this activity
								// clears and refills.
								compNameAdapter.setCompNameList(compNameList);
							} else {
								Tips.tipShort(result.getMessage());
							}
						} else {
							Tips.tipLong("网络不给力，信息提交失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Tips.tipLong("网络不给力，信息提交失败");
					}
				});
		queue.add(detailRequest);
	}

	/**
	 * 点击列表项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Setting the text fires the watcher, which recomputes the hint and requests suggestions
		// again for the chosen name.
		if(compNameList!=null && position>=0 && position<compNameList.size()){
			ViewUtils.textViewSetText(et_my_cpmpany_name_change, compNameList.get(position).getName(),"",true);
			et_my_cpmpany_name_change.setSelection(et_my_cpmpany_name_change.getText().toString().trim().length());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog shown at save from outliving the screen when no
		// response has arrived yet.
		ProgressDialog.dismissDialog();
	}
}
