/*
 * Shows notifications in a pull-to-refresh list, loaded 20 per page over Volley, and opens the
 * related post when a row is tapped. refreshList and the pull gestures reset or advance pageIndex
 * and then call getNotifyList. Its response callback merges new items into notifyList, skipping
 * ids already recorded in map, switches between the list and the empty-state layout, and passes
 * the page's status-0 ids to ProtocolManager.postRead. The flagRefresh field decides whether
 * refreshList reloads, so a tap on a row can suppress one reload.
 */
package com.mitera.waterdrop.module.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.message.adapter.MsgAdapter;
import com.mitera.waterdrop.module.message.bean.NotifyBean;
import com.mitera.waterdrop.module.message.bean.NotifyListBean;
import com.mitera.waterdrop.module.topic.activity.CheckInShareAct;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase.Mode;
import com.mitera.waterdrop.views.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private LinearLayout llNull;
    private ImageView ivNull;
    private TextView tvNull;
    private PullToRefreshListView lvPtr;
    private ListView lvMsg;
    private MsgAdapter msgAdapter;
    /**
     * Backing list handed to MsgAdapter; it is cleared on page-1 loads and appended to on later
     * pages.
     */
    private List<NotifyBean> notifyList = new ArrayList();
    /**
     * Next page to request, starting at 1; it advances only after a successful response that
     * reports more data.
     */
    private int pageIndex = 1;
    /**
     * When false, the next refreshList call skips reloading, and that call sets it back to true.
     */
    private boolean flagRefresh = true;
    /**
     * Used as a set of notify ids already in notifyList, so an item repeated on a later page is
     * added only once.
     */
    private Map<Long, Long> map = new HashMap();
    private String className = this.getClass().getName();
    /**
     * Ids with status 0 from the latest response; the list is rebuilt on every response and then
     * sent on to be marked read.
     */
    private List<Long> notifyIds = new ArrayList();


    public MsgFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_msg, container, false);
        flagRefresh = true;
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        llNull = (LinearLayout) v.findViewById(R.id.ll_null);
        ivNull = (ImageView) v.findViewById(R.id.iv_null);
        tvNull = (TextView) v.findViewById(R.id.tv_null);
        lvPtr = (PullToRefreshListView) v.findViewById(R.id.lv_ptr);
        lvMsg = lvPtr.getRefreshableView();
        lvMsg.setOnItemClickListener(this);
        lvPtr.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (notifyList == null) {
            notifyList = new ArrayList();
        }
        // The adapter outlives a recreated view while this fragment instance lives, so on a second
        // pass it is only reattached to the new ListView and refreshed rather than rebuilt.
        if (msgAdapter == null) {
            msgAdapter = new MsgAdapter(getActivity(), notifyList);
            lvMsg.setAdapter(msgAdapter);
        } else {
            lvMsg.setAdapter(msgAdapter);
            msgAdapter.notifyDataSetChanged();
        }
        ivNull.setImageResource(R.drawable.iv_null_msg);
        tvNull.setText("暂无消息");
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        // Resuming re-arms refreshList, so the suppression set by onItemClick lasts only until the
        // next resume.
        flagRefresh = true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("n", String.valueOf(position));
        MobclickAgent.onEvent(App.getContext(), "F3-Msg", map);
        // Clears flagRefresh so that the next refreshList call keeps the current list instead of
        // reloading, unless onResume or onCreateView sets the flag again first.
        flagRefresh = false;
        ListView lv = (ListView) parent;
        NotifyBean notify = (NotifyBean) lv.getItemAtPosition(position);
        if (notify != null) {
            Intent intent;
            // Type 16 opens CheckInShareAct and every other type opens NoteDetailAct; both receive
            // the notification's sourceId as postId.
            if (notify.getType() == 16) {
                intent = new Intent(App.getContext(), CheckInShareAct.class);
            } else {
                intent = new Intent(App.getContext(), NoteDetailAct.class);
            }
            intent.putExtra("postId", notify.getSourceId());
            startActivity(intent);
        } else {
            Tips.tipShort("数据异常，请重新登录");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always restarts from page 1, so the response clears the list before adding
        // to it. The host activity must be a MainTabAct for the cast that follows to succeed.
        pageIndex = 1;
        getNotifyList();
        ((MainTabAct) getActivity()).hideMessageF3();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getNotifyList();
    }

    private void getNotifyList() {
        // The blocking progress dialog is shown only for first-page loads.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(getActivity());
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("pageSize", "20");
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NotifyListBean> detailRequest = new DefaultReqest<>(Method.GET, Configs.WD_REQ_NOTIFY_LIST, params, NotifyListBean.class, new Listener<NotifyListBean>() {
            @Override
            public void onResponse(NotifyListBean result) {
                lvPtr.onRefreshComplete();
                ProgressDialog.dismissDialog();
                if(notifyIds!=null){
                    notifyIds.clear();
                }else{
                    notifyIds = new ArrayList();
                }
                // pageIndex is read when the response arrives, so a page-1 result replaces
                // everything, including the map of seen ids, while a later page appends.
                if (pageIndex == 1) {
                    notifyList.clear();
                    map.clear();
                    msgAdapter.notifyDataSetChanged();
                }
                if (result != null) {
                    if (result.getCode() == 1) {
                        if (result.getNotifyList() != null) {
                            for (int i = 0; i < result.getNotifyList().size(); i++) {
                                NotifyBean item = (NotifyBean) result.getNotifyList().get(i);
                                if (item != null) {
                                    long id = item.getNotifyId();
                                    // Status-0 ids are collected before the duplicate check, so an
                                    // item skipped below as already shown is still reported.
                                    if(item.getStatus()==0){
                                        notifyIds.add(id);
                                    }
                                    if (map.get(id) == null) {
                                        notifyList.add(item);
                                        map.put(id, id);
                                    }
                                }
                            }
                            msgAdapter.setData(notifyList);
                            msgAdapter.notifyDataSetChanged();
                        }
                        // Example: page 1 returns hasMore true, so the mode becomes BOTH and
                        // pageIndex becomes 2. The next pull-up fetches page 2, and if that page
                        // reports no more, the mode drops to PULL_FROM_START and pageIndex stays
                        // 2.
                        if (result.isHasMore()) {
                            lvPtr.setMode(Mode.BOTH);
                            pageIndex++;
                        } else {
                            lvPtr.setMode(Mode.PULL_FROM_START);
                        }
                        // The empty-state layout replaces the list whenever nothing is loaded,
                        // including a page-1 response with no items.
                        if (notifyList == null || notifyList.size() == 0) {
                            lvPtr.setVisibility(View.GONE);
                            llNull.setVisibility(View.VISIBLE);
                        } else {
                            lvPtr.setVisibility(View.VISIBLE);
                            llNull.setVisibility(View.GONE);
                        }
                        String notifyIdJson = GsonMapper.getInstance().toJson(notifyIds);
                        if(!TextUtils.isEmpty(notifyIdJson)){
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
                // On failure pageIndex and the loaded rows stay unchanged, so the next pull
                // retries the same page.
                ProgressDialog.dismissDialog();
                Tips.tipLong("网络不给力，信息提交失败");
                lvPtr.onRefreshComplete();
            }
        });

        queue.add(detailRequest);
    }

    /**
     * Posts to the notify-read endpoint with no parameters and keeps the progress dialog up until
     * a reply or error arrives; a reply whose code is not 1 shows its code and message.
     */
    private void postRead() {
        ProgressDialog.showDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(Method.POST, Configs.WD_REQ_NOTIFY_READ, params, BaseResponse.class, new Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() != 1) {
                        Tips.tipLong(result.getCode() + result.getMessage());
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd(className);
    }

    public void refreshList() {
        // Resets to page 1 and forgets loaded ids before requesting; the adapter learns of the
        // cleared list only when the page-1 response arrives.
        if (flagRefresh) {
            if (notifyList != null && notifyList.size() > 0) {
                notifyList.clear();
            }
            pageIndex = 1;
            map.clear();
            getNotifyList();
        }
        // Re-arms the flag even when this call was skipped, so each clear suppresses at most one
        // refresh.
        flagRefresh = true;
    }
}
