/*
 * Lists the user's notifications page by page from the server, twenty per page, in a
 * pull-to-refresh list. getNotifyList sends the request for pageIndex. On success it appends items
 * whose ids are not yet in map, posts that page's status-0 ids as read, and moves pageIndex
 * forward only when the server reports more. Pull-to-refresh clears the list and the seen ids and
 * starts again at page one. Reaching the last row loads the next page after a 1.5 second delay,
 * and tapping a row opens the note named by its source id.
 */
package com.mitera.waterdrop.module.message.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.mitera.waterdrop.module.message.adapter.MsgAdapter;
import com.mitera.waterdrop.module.message.bean.NotifyBean;
import com.mitera.waterdrop.module.message.bean.NotifyListBean;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息界面
 */
public class MsgAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    private LinearLayout ll_null, ll_loading;
    private TextView tv_null;
    private ListView lv_msg;
    private PullToRefreshListView lv_ptr;
    private ImageView iv_null;
    /**
     * The loading footer is added as a non-selectable row; its ll_loading is made visible when the
     * next page is fetched.
     */
    private View footer;

    private MsgAdapter msgAdapter;

    /**
     * The page the next request asks for. It starts at 1, is reset by pull-to-refresh, and is
     * raised only when a response says hasMore, so after the last page any further request repeats
     * that page.
     */
    private int pageIndex = 1;
    private List<NotifyBean> notifyList = new ArrayList<NotifyBean>();

    /**
     * Works as a set of notify ids already in notifyList, with the same id as key and value, so a
     * repeated page adds no duplicate rows.
     */
    private Map<Long, Long> map = new HashMap<Long, Long>();

    /**
     * Holds the ids with status 0 from the latest successful response only; it is cleared at the
     * start of each one.
     */
    private List<Long> notifyIds = new ArrayList<Long>();

    /**
     * Worked out once when the activity is built, and used as the page name for both the analytics
     * start and end calls.
     */
    private String className = getClass().getName();

    @Override
    protected int getContentViewId() {
        return R.layout.act_msg;
    }

    @Override
    protected void initViews() {
        lv_ptr = (PullToRefreshListView) findViewById(R.id.lv_ptr);
        lv_msg = lv_ptr.getRefreshableView();

        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        iv_null = (ImageView) findViewById(R.id.iv_null);
        tv_null = (TextView) findViewById(R.id.tv_null);

        if (notifyList == null) {
            notifyList = new ArrayList<NotifyBean>();
        }

        lv_msg.setOnItemClickListener(this);
        lv_ptr.setOnRefreshListener(this);
        lv_ptr.setOnLastItemVisibleListener(this);
        footer = LayoutInflater.from(this).inflate(R.layout.layout_loading_footer, null);
        if (footer != null) {
            ll_loading = (LinearLayout) footer.findViewById(R.id.ll_loading);
        }
        // The footer is attached before setAdapter. Passing null data and false makes it
        // unclickable and makes getItemAtPosition return null for its row.
        lv_msg.addFooterView(footer, null, false);

        msgAdapter = new MsgAdapter(this, notifyList);
        lv_msg.setAdapter(msgAdapter);

        iv_null.setImageResource(R.drawable.iv_null_msg);
        tv_null.setText("暂无消息");

        getNotifyList();
    }

    /**
     * 请求提醒列表
     */
    private void getNotifyList() {
        // The progress dialog is shown only for page one; later pages rely on the footer instead.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(this);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NotifyListBean> detailRequest =
                new DefaultReqest<NotifyListBean>(0, Configs.WD_REQ_NOTIFY_LIST, params, NotifyListBean.class, new Response.Listener<NotifyListBean>() {
                    @Override
                    public void onResponse(NotifyListBean result) {
                        // The refresh indicator and the dialog are cleared first, in both
                        // listeners, so neither stays up whatever the outcome.
                        lv_ptr.onRefreshComplete();
                        ProgressDialog.dismissDialog();
                        if (notifyIds != null) {
                            notifyIds.clear();
                        } else {
                            notifyIds = new ArrayList<Long>();
                        }
                        if (result != null) {
                            // Code 1 is handled as success; any other code shows the server's
                            // message, and the list, page and empty view stay as they were.
                            if (result.getCode() == 1) {
                                if (result.getNotifyList() != null) {
                                    for (int i = 0; i < result.getNotifyList().size(); i++) {
                                        NotifyBean item = result.getNotifyList().get(i);
                                        if (item != null) {
                                            long id = item.getNotifyId();
                                            if (item.getStatus() == 0) {
                                                notifyIds.add(id);
                                            }
                                            // For example, if a repeated page returns id 7 again,
                                            // map.get(7) is not null and the item is skipped. A
                                            // status-0 copy of it still goes into notifyIds.
                                            if (map.get(id) == null) {
                                                notifyList.add(item);
                                                map.put(id, id);
                                            }
                                        }
                                    }
                                    msgAdapter.setData(notifyList);
                                    msgAdapter.notifyDataSetChanged();
                                }
                                if (result.isHasMore()) {
                                    pageIndex += 1;
                                }
                                // The empty view is updated only on code 1 responses, after this
                                // page's items are merged in.
                                if (notifyList == null || notifyList.size() == 0) {
                                    ll_null.setVisibility(View.VISIBLE);
                                } else {
                                    ll_null.setVisibility(View.GONE);
                                }

                                // The page's unread ids are sent as one JSON array to
                                // ProtocolManager.postRead.
                                String notifyIdJson = GsonMapper.getInstance().toJson(notifyIds);
                                if (!TextUtils.isEmpty(notifyIdJson)) {
                                    ProtocolManager.postRead(notifyIdJson);
                                }

                            } else {
                                Tips.tipLong(result.getMessage());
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
                        lv_ptr.onRefreshComplete();
                    }
                }
                );
        queue.add(detailRequest);
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
    }

    @Override
    protected String getTitleText() {
        return "提醒";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd(className);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        // This local map shadows the field and only carries analytics parameters; "n" is the
        // tapped position.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("n", String.valueOf(position));
        MobclickAgent.onEvent(App.getContext(), "F3-Msg", map);

        ListView lv = (ListView) parent;
        // getItemAtPosition on the list itself allows for header and footer rows. The footer row
        // yields null, so a tap on it opens nothing.
        NotifyBean notify = (NotifyBean) lv.getItemAtPosition(position);
        if (notify != null) {
            Intent intent = new Intent(App.getContext(), NoteDetailAct.class);
            intent.putExtra("postId", notify.getSourceId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clears the rows and the seen ids before asking for page one, so the reloaded page adds
        // every item again.
        notifyList.clear();
        map.clear();
        pageIndex = 1;
        getNotifyList();
    }

    @Override
    public void onLastItemVisible() {
        // A pageIndex above 1 means an earlier response said hasMore; when the server has never
        // reported more, reaching the end does nothing. The fetch waits 1500 ms on the handler
        // before it runs.
        if (pageIndex > 1) {
            ll_loading.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getNotifyList();
                }
            }, 1500);
        }
    }
}
