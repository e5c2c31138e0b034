/*
 * Shows the companies the user follows in a list with pull-to-refresh and load-more, filled by
 * paged GET requests of 20 items each. initViews builds an empty-list hint header, binds the
 * adapter to the shared comList and sends the first request. onRefresh resets pageIndex to 1,
 * while onLoadMore asks for whatever page pageIndex currently points to. The response listener
 * clears comList only for page 1, appends any non-empty page and then advances pageIndex, which
 * keeps the list, adapter and counter in step. Tapping a row clears its new-content flag and opens
 * ComprehendAct for that company.
 */
package com.mitera.waterdrop.module.my.activity;

import android.content.Intent;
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
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.my.adapter.FocusComAdapter;
import com.mitera.waterdrop.module.my.bean.ComListBean;
import com.mitera.waterdrop.module.my.bean.FocusComBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.xlist.IXListViewLoadMore;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名:MyFocusComAct 摘要:我关注的公司
 */
public class MyFocusComAct extends BaseActivity implements
        AdapterView.OnItemClickListener, IXListViewRefreshListener,
        IXListViewLoadMore {

    private View header;

    private FocusComAdapter adapter;

    private XListView lv_com;

    /**
     * The adapter is built over this same list object, and the response listener changes it in
     * place before notifying the adapter.
     */
    private List<FocusComBean> comList = new ArrayList<FocusComBean>();

    private LinearLayout ll_null;
    private ImageView iv_null;
    private TextView tv_null;

    // 计数器(分页)
    private int pageIndex = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.act_my_focus_com;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "我关注的公司";
    }

    @Override
    protected void initViews() {
        // 空列表提示
        header = LayoutInflater.from(this).inflate(R.layout.layout_top_screen,
                null);
        if (header != null) {
            ll_null = (LinearLayout) header.findViewById(R.id.ll_null);
            iv_null = (ImageView) header.findViewById(R.id.iv_null);
            tv_null = (TextView) header.findViewById(R.id.tv_null);
            LinearLayout.LayoutParams ll_null_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 200dp top margin pushes the empty-list hint down into the middle area of the
            // list.
            ll_null_params.topMargin = PxAndDipUtils.dip2px(this, 200.0F);
            ll_null_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll_null.setLayoutParams(ll_null_params);
            iv_null.setImageResource(R.drawable.iv_null_topic);
            tv_null.setText("您还没关注过公司");
        }
        lv_com = (XListView) findViewById(R.id.lv_ptr);
        lv_com.setOnItemClickListener(this);// 条目
        lv_com.setPullLoadEnable(this);// 上拉加载更多
        lv_com.setPullRefreshEnable(this);// 下拉刷新
        // Passing false makes the hint header unselectable, but it still takes an adapter
        // position, so clicks are resolved through getItemAtPosition rather than by indexing
        // comList directly.
        lv_com.addHeaderView(header, null, false);
        adapter = new FocusComAdapter(this, comList);
        lv_com.setAdapter(adapter);
        getComList();
    }

    /**
     * @method 方法名: getComList
     * @description 功能描述:请求我关注的公司的公司列表请求
     */
    private void getComList() {
        // Only a first-page request, from the initial load or a refresh, shows the blocking
        // dialog. Load-more requests rely on the list's own footer instead.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(this);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<ComListBean> detailRequest = new DefaultReqest<ComListBean>(Method.GET,
                Configs.WD_REQ_COMPANY_FOLLOWLIST, params, ComListBean.class,
                new Response.Listener<ComListBean>() {
                    @Override
                    public void onResponse(ComListBean result) {
                        // Both indicators are stopped on every response, because the listener
                        // cannot tell whether a refresh or a load-more started the request.
                        ProgressDialog.dismissDialog();
                        lv_com.stopRefresh();
                        lv_com.stopLoadMore();
                        if (null != result) {
                            if (result.getCode() == 1) {
                                // On page 1 the old rows are dropped, so a refresh replaces the
                                // list. For example, after two pages (40 rows, pageIndex 3), a
                                // refresh sets pageIndex to 1, this clears the list, 20 rows are
                                // added and pageIndex becomes 2.
                                if (pageIndex == 1) {
                                    comList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (null != result.getCompanyList()
                                        && result.getCompanyList().size() > 0) {
                                    comList.addAll(result.getCompanyList());
                                    adapter.notifyDataSetChanged();
                                    // The counter advances only when a page brought rows. After an
                                    // empty page or an error, the next load-more requests the same
                                    // page again.
                                    pageIndex++;
                                }
                                // The hint reflects the merged list, not just this page, so an
                                // empty later page keeps earlier rows visible.
                                if (comList != null && comList.size() > 0) {
                                    ll_null.setVisibility(View.GONE);
                                } else {
                                    ll_null.setVisibility(View.VISIBLE);
                                }
                                if (null != result.getCompanyList()
                                        && result.getCompanyList().size() > 0) {
                                    // 还有可能加载数据
                                } else {
                                    // Only an empty page hides the load-more footer. A short final
                                    // page, for example 7 rows, leaves the footer in place until
                                    // one more request comes back empty.
                                    lv_com.hidePullLoad();
                                }
                            } else {
                                // 错误提示
                                Tips.tipShort(result.getMessage());
                            }
                        } else {
                            Tips.tipLong("服务器旷工，信息提交失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors leave comList and pageIndex unchanged, so the user can
                        // retry from the same point.
                        ProgressDialog.dismissDialog();
                        lv_com.stopRefresh();
                        lv_com.stopLoadMore();
                        // 错误提示
                        Tips.tipShort("网络不给力，信息提交失败");
                    }
                });
        queue.add(detailRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListView lv = (ListView) parent;
        // Resolving through the ListView accounts for the header rows in front of the adapter's
        // items.
        FocusComBean focusCom = (FocusComBean) lv.getItemAtPosition(position);
        if (focusCom == null) {
            // A null item is replaced by a blank bean, so navigation still happens with that
            // bean's default code.
            focusCom = new FocusComBean();
        }
        if (focusCom.isHasNew()) {
            focusCom.setHasNew(false);
            // The bean was changed in place inside comList, so the same list is passed back and
            // redrawn without its new marker.
            adapter.setData(comList);
            adapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(App.getContext(),
                ComprehendAct.class);
        // The value 1 tells ComprehendAct that the id belongs to a company. The id itself comes
        // from the bean's getCode.
        intent.putExtra("WD_KEY_COMPREHEND_TYPE", 1);// 公司为1
        intent.putExtra("companyId", focusCom.getCode());
        startActivity(intent);
    }

    /*
     * @method 方法名: onLoadMore
     *
     * @description 功能描述: 重写上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // No reset is needed here, because after each non-empty page pageIndex already points to
        // the next page.
        getComList();
    }

    /*
     * @method 方法名: onRefresh
     *
     * @description 功能描述: 重写下拉刷新
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        getComList();
    }
}
