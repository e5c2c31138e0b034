/*
 * Shows a paged list of topics. It serves three modes chosen by the "title" intent extra: created
 * topics, recently viewed topics, or any endpoint passed in "cmd" with extra query parameters
 * given as a JSON object in "params". getTopicList fetches one page of 30 through Volley and
 * appends it to topicList. Pull-down resets pageIndex to 1 so the next successful response
 * replaces the list. Tapping a row opens ComprehendAct, clears the row's fresh mark, and flags the
 * adapter for a rebind in onResume when the user returns.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.adapter.TopicAdapter;
import com.mitera.waterdrop.module.discover.bean.TopicListBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListAct extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>{

	private PullToRefreshScrollView lv_ptr;
	private ListView lv_topic;
	private LinearLayout ll_null;
	private ImageView iv_null;
	private TextView tv_null;
	private TopicAdapter adapter;
	
	private int topicType;
	
	/**
	 * topicType:
	 * 0 我创建的话题
	 * 1 最近浏览的话题
	 * 2 话题（地址由 cmd 传入）
	 */
	
	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
		// Read before setContentView so that getTitleText and initViews already see the mode, URL,
		// extra params and paging choice.
		topicType=getIntent().getIntExtra("title", 0);
		strUrl=getIntent().getStringExtra("cmd");
		paramsStr=getIntent().getStringExtra("params");
		canpaging = getIntent().getBooleanExtra("canPaging", true);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.act_topic_list;
	}

	@Override
	protected int checkTicket() {

		return 0;
	}

	@Override
	protected String getTitleText() {
		return topicType==0?"我创建的话题":
			   	topicType==1?"最近浏览的话题":
			   	topicType==2?"话题":"";
	}

	@Override
	protected void initViews() {
		lv_ptr=(PullToRefreshScrollView) findViewById(R.id.lv_ptr);
		lv_topic=(ListView) findViewById(R.id.lv_topic);
		ll_null=(LinearLayout) findViewById(R.id.ll_null);
		iv_null=(ImageView) findViewById(R.id.iv_null);
		tv_null=(TextView) findViewById(R.id.tv_null);
		
		
		adapter=new TopicAdapter(this, topicList, 4, 0L);
		lv_topic.setAdapter(adapter);
		
		lv_topic.setOnItemClickListener(this);
		lv_ptr.setOnRefreshListener(this);
		// Initial pull mode only. Every successful response sets the mode again, based on whether
		// the list is empty.
		if (canpaging) {
			lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		
		getTopicList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set in onItemClick after the tapped topic's fresh mark is cleared. Rebinding here makes
		// the list show that change when the user comes back.
		if(flagRefresh){
			if(adapter!=null){
				adapter.setData(topicList);
				flagRefresh=false;
			}
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		TopicBean topic = null;
		// Any position outside topicList falls back to an empty TopicBean, so the launch below
		// always runs.
		if (position >= 0 && position < topicList.size()) {
			topic = topicList.get(position);
		}
		if (topic == null) {
			topic = new TopicBean();
		}
		topic.setFresh(0);
		flagRefresh=true;
		Intent intent=new Intent(App.getContext(), ComprehendAct.class);
		intent.putExtra("WD_KEY_COMPREHEND_TYPE",2);
		intent.putExtra("topicId",topic.getTopicId());
		intent.putExtra("topicType",topic.getType());
		intent.putExtra("userId", topic.getUserId());
		startActivity(intent);
	}
	
	/**
	 * Page number of the next request. It starts at 1 and advances only when a response carries a
	 * non-null topic list.
	 */
	private int pageIndex=1;
	private List<TopicBean> topicList = new ArrayList<TopicBean>();
	// 参数
		String strUrl="";
		String paramsStr="";
	private boolean flagRefresh = false;
	
	private boolean canpaging = true;
	
	/**
	 * 获取话题列表
	 */
	private void getTopicList(){
		// Only the first page gets a blocking progress dialog. Later pages rely on the pull-up
		// indicator.
		if (pageIndex == 1) {
			ProgressDialog.showDialog(TopicListAct.this);
		}
		
		String url="";
		switch (topicType) {
			case 0:
				url=Configs.WD_REQ_TOPIC_CREATELIST;
				break;
			
			case 1:
				url=Configs.WD_REQ_TOPIC_VIEW_LIST;
				break;
				
			// Mode 2 takes its endpoint from the "cmd" extra. An unknown mode leaves url empty.
			case 2:
				url=strUrl;
				break;
			default:
				break;
		}
		
		Map<String,String> params = new HashMap<String, String>();
		Map<String,String> paramsMap = new HashMap<String, String>();
		params.put("page", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(30));
		// The JSON object must map strings to strings. Because putAll runs last, keys such as page
		// or pageSize in it replace the defaults set just above.
		if (!TextUtils.isEmpty(paramsStr)) {
			Gson gson = GsonMapper.getInstance();
			paramsMap = gson.fromJson(paramsStr, new TypeToken<Map<String, String>>() {}.getType());
			params.putAll(paramsMap);
		}
		
		RequestQueue queue = MyVolley.getRequestQueue(); 
		DefaultReqest<TopicListBean> detailRequest = new DefaultReqest<TopicListBean>(Request.Method.GET, url, 
				params, TopicListBean.class, new Response.Listener<TopicListBean>() {

					@Override
					public void onResponse(TopicListBean result) {
						lv_ptr.onRefreshComplete();
						ProgressDialog.dismissDialog();
						if (result != null) {
							if (result.getCode() == 1) {
								// Clearing happens only after a successful first-page response, so
								// a failed refresh keeps the old rows on screen.
								if (pageIndex == 1) {
									topicList.clear();
								}
								if (result.getTopicList() != null) {
									topicList.addAll(result.getTopicList());
									adapter.setData(topicList);
									pageIndex++;
								}
								// An empty result shows the ll_null placeholder and allows only
								// pull-down, because there is nothing to page past.
								if (topicList == null || topicList.size() == 0) {
									lv_topic.setVisibility(View.GONE);
									ll_null.setVisibility(View.VISIBLE);
									lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv_topic.setVisibility(View.VISIBLE);
									ll_null.setVisibility(View.GONE);
									lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								// On a server error code, pull-up stays available only if at least
								// one page has already loaded.
								if (pageIndex == 1) {
									lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
								}
								Tips.tipShort(result.getMessage());
							}
						} else {
							Tips.tipLong("服务器旷工，信息提交失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lv_ptr.onRefreshComplete();
						ProgressDialog.dismissDialog();
						Tips.tipShort("网络不给力，信息提交失败");
					}
				}
				);
		queue.add(detailRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed again here so a dialog opened for a request still in flight does not outlive
		// the activity.
		ProgressDialog.dismissDialog();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Stamps the refresh header with the current date and time, then restarts paging from the
		// first page.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageIndex = 1;
		getTopicList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Loads the page named by pageIndex, which the last successful response has already
		// advanced.
		getTopicList();
	}
}
