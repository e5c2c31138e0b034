/*
 * Shows a paged, pull-to-refresh list of topics. The int extra "title" selects both the title and
 * the endpoint: 0 for created topics, 1 for recently viewed topics, 2 for the URL passed in "cmd".
 * `getTopicList` builds each request from `pageIndex` plus optional JSON parameters from the
 * "params" extra. Refresh resets `pageIndex` to 1, while pull-up loading reuses the current value.
 * Responses change `topicList` in place, which the adapter shares, and a header with an
 * empty-state view is shown when the list ends up empty. Tapping a row opens either a check-in
 * list or a comprehend screen, depending on the topic's type.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.discover.bean.TopicListBean;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.adapter.TopicAdapter;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.xlist.IXListViewLoadMore;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListAct extends BaseActivity implements
        AdapterView.OnItemClickListener, IXListViewLoadMore,
        IXListViewRefreshListener {
    private LinearLayout ll_null;
    private ImageView iv_null;
    private TextView tv_null;
    private View header;
    private XListView lv_topic;

    /**
     * Holds the next page to request; it starts at 1 and advances only after a non-empty page
     * arrives.
     */
    private int pageIndex = 1;
    /**
     * The adapter holds this same list, so it is cleared and appended to but never reassigned.
     */
    private List<TopicBean> topicList = new ArrayList<TopicBean>();

    private TopicAdapter adapter;

    private int topicType;
    String strUrl = "";//跳转传递过来的url
    String paramsStr = "";//跳转传递过来的params
    /**
     * When false, pull-up loading is hidden in `initViews`.
     */
    private boolean canpaging = true;

    @Override
    protected void initDateBeforSetContentView() {

        super.initDateBeforSetContentView();
        topicType = getIntent()
                .getIntExtra("title", 0);
        strUrl = getIntent().getStringExtra("cmd");
        paramsStr = getIntent().getStringExtra("params");
        canpaging = getIntent().getBooleanExtra("canPaging", true);//是否能分页加载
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
        // Any other value gives an empty title.
        return topicType == 0 ? "我创建的话题" : (topicType == 1 ? "最近浏览的话题" : (topicType == 2 ? "话题" : ""));
    }

    @Override
    protected void initViews() {
        // The header is inflated without a parent, so `ll_null` gets explicit params: wrap
        // content, centred, 200dp from the top.
        header = LayoutInflater.from(this).inflate(R.layout.layout_top_screen, null);
        if (header != null) {
            ll_null = (LinearLayout) header.findViewById(R.id.ll_null);
            iv_null = (ImageView) header.findViewById(R.id.iv_null);
            tv_null = (TextView) header.findViewById(R.id.tv_null);

            LinearLayout.LayoutParams ll_null_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_null_params.topMargin = PxAndDipUtils.dip2px(this, 200);
            ll_null_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll_null.setLayoutParams(ll_null_params);
            iv_null.setImageResource(R.drawable.iv_null_topic);
            tv_null.setText("去关注感兴趣的话题吧");
        }
        lv_topic = (XListView) findViewById(R.id.lv_ptr);
        // The header is added as not selectable and with null data. As a result, list positions
        // are offset by one, and position 0 maps to no topic.
        lv_topic.addHeaderView(header, null, false);
        adapter = new TopicAdapter(this, topicList);
        adapter.setListType(TopicAdapter.TAB_HOT);
        lv_topic.setAdapter(adapter);

        if (!canpaging) {
            lv_topic.hidePullLoad();
        }
        // The first load runs while `pageIndex` is still 1, so it shows the progress dialog.
        getTopicList();
        lv_topic.setOnItemClickListener(this);
        lv_topic.setPullLoadEnable(this);
        lv_topic.setPullRefreshEnable(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListView lv = (ListView) parent;
        // `getItemAtPosition` goes through the header-wrapping adapter, so the header offset is
        // handled here.
        TopicBean topic = (TopicBean) lv.getItemAtPosition(position);

        if (topic == null) {
            topic = new TopicBean();
        }

        if (topic != null) {
            int topicType = topic.getType();

            Intent intent;

            // Type 2 topics open the check-in list; all other types open `ComprehendAct`, which
            // also receives the topic type.
            if (topicType == 2) {
                intent = new Intent(App.getContext(), CheckInListAct.class);
                intent.putExtra("topicId", topic.getTopicId());
            } else {
                intent = new Intent(App.getContext(), ComprehendAct.class);
                intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
                intent.putExtra("topicId", topic.getTopicId());
                intent.putExtra("topicType", topicType);
            }
            startActivity(intent);
        }
    }

    private void getTopicList() {
        // The blocking dialog appears only for page 1, which covers both the first load and every
        // refresh.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(this);
        }
        String url = "";
        // There is no default case, so an unknown type sends the request to an empty URL.
        switch (topicType) {
            case 0:
                url = Configs.WD_REQ_TOPIC_CREATELIST;
                break;
            case 1:
                url = Configs.WD_REQ_TOPIC_VIEW_LIST;
                break;
            case 2:
                url = strUrl;
                break;
        }
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> paramsMap = new HashMap<String, String>();
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(30));
        if (!TextUtils.isEmpty(paramsStr)) {
            // The extra is parsed as a string-to-string JSON map and merged after the paging keys.
            // Its entries therefore win: a params value of {"page":"3"} would replace the computed
            // page.
            paramsMap = GsonMapper.getInstance().fromJson(
                    paramsStr, new TypeToken<Map<String, String>>() {
                    }.getType()
            );
            params.putAll(paramsMap);
        }


        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<TopicListBean> detailRequest = new DefaultReqest<TopicListBean>(
                Method.GET, url, params, TopicListBean.class,
                new Response.Listener<TopicListBean>() {
                    @Override
                    public void onResponse(TopicListBean result) {
                        // Both indicators are stopped, whichever gesture started the request.
                        lv_topic.stopLoadMore();
                        lv_topic.stopRefresh();
                        ProgressDialog.dismissDialog();
                        if (result != null) {
                            if (result.getCode() == 1) {// 正常数据
                                if (pageIndex == 1) {
                                    topicList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // An empty or missing page leaves `pageIndex` unchanged, so the
                                // next load-more asks for the same page again.
                                if (result.getTopicList() != null && result.getTopicList().size() > 0) {
                                    topicList.addAll(result.getTopicList());
                                    // The adapter is notified when items are added. A refresh that
                                    // returns an empty page notifies it right after the clear.
                                    adapter.notifyDataSetChanged();
                                    pageIndex++;
                                }
                                // `topicList` is created at field initialisation, so in practice
                                // this checks only for emptiness; the header's empty-state view
                                // toggles with it.
                                if (topicList == null || topicList.size() == 0) {
                                    ll_null.setVisibility(View.VISIBLE);
                                } else {
                                    ll_null.setVisibility(View.GONE);
                                }
                            } else {
                                // A code other than 1 shows the server message and leaves the list
                                // and `pageIndex` unchanged.
                                Tips.tipShort(result.getMessage());
                            }

                        } else {
                            Tips.tipLong("服务器旷工，信息提交失败");
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                lv_topic.stopLoadMore();
                lv_topic.stopRefresh();
                ProgressDialog.dismissDialog();
                // The error path only shows a message; the list and `pageIndex` stay as they were,
                // so retrying repeats the same page.
                Tips.tipShort("网络不给力，信息提交失败");
            }
        }

        );
        queue.add(detailRequest);

    }

    @Override
    public void onLoadMore() {
        // Uses the `pageIndex` already advanced after the last non-empty page.
        getTopicList();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next response clear the list before adding the fresh first
        // page.
        pageIndex = 1;
        getTopicList();
    }

}
