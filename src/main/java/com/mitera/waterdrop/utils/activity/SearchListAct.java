/*
 * Searches as the user types and lists the matches, either company names (flag 1 or 2) or topics
 * (flag 3). The launching intent supplies the mode, the title, the hint and a prefilled company
 * name. A text watcher delays each search until 300 ms after the last edit and cancels the pending
 * one on every new edit. A response is shown only if its query still matches the field. Both modes
 * fill the same list and adapter. Tapping a company returns it to the caller, while tapping a
 * topic opens the matching topic screen.
 */
package com.mitera.waterdrop.utils.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.mitera.waterdrop.module.discover.bean.TopicListBean;
import com.mitera.waterdrop.module.my.adapter.ComNameAdapter;
import com.mitera.waterdrop.module.my.bean.ComListBean;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private int flag = 0; // 1、2：搜索公司名称  3：搜索话题
    private String strTitle = "";
    private EditText et_my_cpmpany_name_change;
    /**
     * Raw list that holds ComNameBean items in company mode and TopicBean items in topic mode. The
     * adapter receives this same list, and onItemClick casts its items according to flag.
     */
    private List list = new ArrayList();
    private ComNameAdapter compNameAdapter;
    private ListView lv_comp_name_reming;
    private String compName = "";
    private TextView tv_comp_remind;
    public String strHint = "";

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // The extra names "compamyname" and "falgstr" must match what callers put in the intent; a
        // missing "falgstr" leaves flag at 0, which runs no search.
        compName = getIntent().getStringExtra("compamyname");
        flag = getIntent().getIntExtra("falgstr", 0);
        strTitle = getIntent().getStringExtra("title");
        strHint = getIntent().getStringExtra("hint");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_search_list;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return strTitle;
    }

    @Override
    protected void initViews() {
        et_my_cpmpany_name_change = (EditText) findViewById(R.id.et_my_cpmpany_name_change);
        et_my_cpmpany_name_change.setTypeface(StringUtil.getCustomFont());
        lv_comp_name_reming = (ListView) findViewById(R.id.lv_comp_name_reming);
        tv_comp_remind = (TextView) findViewById(R.id.tv_comp_remind);
        ViewUtils.textViewSetText(et_my_cpmpany_name_change, compName, "", true);
        String input = et_my_cpmpany_name_change.getText().toString().trim();
        et_my_cpmpany_name_change.setSelection(input.length());
        et_my_cpmpany_name_change.setHint(strHint);
        // The adapter gets the mode so it can show either kind of item.
        compNameAdapter = new ComNameAdapter(this, list, flag);
        lv_comp_name_reming.setAdapter(compNameAdapter);
        lv_comp_name_reming.setOnItemClickListener(this);
        EditTextListener();
        InputMethodManager immaa = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type straight away.
        immaa.showSoftInput(et_my_cpmpany_name_change, InputMethodManager.SHOW_FORCED);
    }

    private void EditTextListener() {
        et_my_cpmpany_name_change.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field empties the results at once, without waiting for the delay.
                // The delayed search then receives an empty string and sends nothing.
                if (s == null || s.length() == 0) {
                    list.clear();
                    compNameAdapter.setCompNameList(list);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入停止300毫秒后再搜索
                if (r != null) handler.removeCallbacks(r);
                r = new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the runnable runs, not when it was posted, so the
                        // newest text is what gets searched.
                        if (flag == 1 || flag == 2) {
                            getNameList(et_my_cpmpany_name_change.getText().toString().trim());
                        } else if (flag == 3) {
                            searchTopic(et_my_cpmpany_name_change.getText().toString().trim());
                        }
                    }
                };
                handler.postDelayed(r, 300);
            }
        });
    }

    public void getNameList(final String name) {
        // A blank query sends no request and leaves the list as it is.
        if (!TextUtils.isEmpty(name)) {
            list.clear();
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", name);
            RequestQueue queue = MyVolley.getRequestQueue();
            DefaultReqest<ComListBean> detailRequest = new DefaultReqest<ComListBean>(com.android.volley.Request.Method.GET, Configs.WD_REQ_COMPANY_GETNAMELIST,
                    params, ComListBean.class, new Response.Listener<ComListBean>() {
                @Override
                public void onResponse(ComListBean result) {
                    // A response to an earlier input is ignored, as in searchTopic.
                    if (!name.equals(et_my_cpmpany_name_change.getText().toString().trim())) {
                        return;
                    }
                    // The list is cleared again here because the clear before the request may have
                    // been followed by other updates.
                    list.clear();
                    if (result != null) {
                        if (result.getCode() == 1) {
                            if (result != null && result.getCompanyNameList() != null) {
                                list.addAll(result.getCompanyNameList());
                            }
                            if (list != null) {
                                if (list.size() > 0) {
                                    // The list view and the "not found" text are shown in turn, so
                                    // exactly one of them is visible after a response with code 1.
                                    compNameAdapter.setCompNameList(list);
                                    lv_comp_name_reming.setVisibility(View.VISIBLE);
                                    tv_comp_remind.setVisibility(View.GONE);
                                } else {
                                    lv_comp_name_reming.setVisibility(View.GONE);
                                    tv_comp_remind.setVisibility(View.VISIBLE);
                                    tv_comp_remind.setText("未找到相关公司");
                                }
                            } else {
                                tv_comp_remind.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-success code shows the server's message and leaves the visible
                            // list unchanged.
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a tap arriving after the list was cleared or refilled.
        if (list != null && position >= 0 && position < list.size()) {
            if (flag == 1 || flag == 2) {
                // The cast depends on the mode, because in company mode the list is filled only
                // with company names.
                ComNameBean comNameBean = (ComNameBean) list.get(position);
                if (comNameBean != null) {
                    ViewUtils.textViewSetText(et_my_cpmpany_name_change, comNameBean.getName(), "", true);
                }
                et_my_cpmpany_name_change.setSelection(et_my_cpmpany_name_change.getText().toString().trim().length());
                Intent intent = new Intent();
                // The caller receives the selected bean under "compbean". The field is updated
                // first, but the screen finishes right after.
                intent.putExtra("compbean", comNameBean);
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else if (flag == 3) {
                TopicBean topicBean = null;
                if (position >= 0 && position < list.size()) {
                    topicBean = (TopicBean) list.get(position);
                }
                if (topicBean == null) {
                    // An empty bean stands in if the item is null, so the type and id calls below
                    // do not fail.
                    topicBean = new TopicBean();
                }
                int topicType = topicBean.getType();
                Intent i;
                // Topics of type 2 open a check-in list. All other types open ComprehendAct with
                // the type and id.
                if (topicType == 2) {
                    i = new Intent(App.getContext(), CheckInListAct.class);
                    i.putExtra("topicId", topicBean.getTopicId());
                } else {
                    i = new Intent(App.getContext(), ComprehendAct.class);
                    i.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
                    i.putExtra("topicType", topicType);
                    i.putExtra("topicId", topicBean.getTopicId());
                }
                // The search screen stays open behind the topic screen, so back returns to these
                // results.
                startActivity(i);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialog.dismissDialog();
    }


    /**
     * The pending delayed search. It is kept so the next edit can remove it from the handler
     * before posting a new one.
     */
    public Runnable r;

    //调用接口、进行搜索
    private void searchTopic(final String topicNaem) {
        if (!TextUtils.isEmpty(topicNaem)) {
            // Same clear-then-fetch order as getNameList. A response whose query no longer matches
            // the input is ignored, and the list is cleared again before results are appended.
            list.clear();
            Map<String, String> params = new HashMap<String, String>();
            params.put("query", topicNaem);
            RequestQueue queue = MyVolley.getRequestQueue();
            DefaultReqest<TopicListBean> detailRequest = new DefaultReqest<TopicListBean>(com.android.volley.Request.Method.GET, Configs.WD_REQ_TOPIC_SEARCH,
                    params, TopicListBean.class, new Response.Listener<TopicListBean>() {
                @Override
                public void onResponse(TopicListBean result) {
                    if (!topicNaem.equals(et_my_cpmpany_name_change.getText().toString().trim())) {
                        return;
                    }
                    list.clear();
                    if (result != null) {
                        if (result.getCode() == 1) {
                            // Unlike company search, an empty or missing topic list is treated the
                            // same way and shows the "not found" text.
                            if (result.getTopicList() != null && result.getTopicList().size() > 0) {
                                list.addAll(result.getTopicList());
                                lv_comp_name_reming.setVisibility(View.VISIBLE);
                                tv_comp_remind.setVisibility(View.GONE);
                                compNameAdapter.setCompNameList(list);
                            } else {
                                lv_comp_name_reming.setVisibility(View.GONE);
                                tv_comp_remind.setVisibility(View.VISIBLE);
                                tv_comp_remind.setText("未找到相关话题");
                            }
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
    }
}
