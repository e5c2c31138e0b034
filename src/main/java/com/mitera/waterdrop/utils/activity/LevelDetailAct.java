/*
 * Shows one level of a hierarchical industry list, and opens a new instance of itself for each
 * deeper level. Each tap appends the item's name to a "-"-joined path that is passed down the
 * chain. At a leaf, the choice is either saved to the server and to the stored user info (flagAct
 * 0) or returned as a TopicPublishAtBean (flagAct 1). A RESULT_OK from a child is copied upward,
 * so every level in the chain closes in turn. Backing out of a level reports result 200 instead,
 * which makes the parent restore its own path.
 */
package com.mitera.waterdrop.utils.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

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
import com.mitera.waterdrop.module.discover.bean.TopicPublishAtBean;
import com.mitera.waterdrop.module.my.adapter.IndustryAdapter;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.utilsBean.DataPosition;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelDetailAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private int flagAct;  // 0：选中后保存到服务器， 1：选中后返回结果
    /**
     * Set to 1 when this level was started with a non-empty path, or after a child reported 200.
     * While it is 1, leaving with back reports 200 to the parent.
     */
    private int flag;
    private String title = "";
    /**
     * Path of names chosen so far. It is extended on a tap before the child starts or before the
     * save, and restored from the intent's "identitystr" when that attempt is abandoned.
     */
    private String identity = "";
    /**
     * Handed to the adapter. Deeper levels are always started with true; the first level gets
     * false unless the caller sets it.
     */
    private boolean industry_bg_flge = false;
    // 行业
    private List<DataPosition> industryList;
    private IndustryAdapter industryAdapter;
    private GridView industry_list;

    @Override
    protected int getContentViewId() {
        return R.layout.act_level_detail;
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        title = getIntent().getStringExtra("title");
        flagAct = getIntent().getIntExtra("industryflagact", 0);
        identity = getIntent().getStringExtra("identitystr");
        // Unchecked cast of the list the caller passed; the adapter and the tap handler both read
        // it.
        industryList = (List<DataPosition>) getIntent().getSerializableExtra("identitylist");
        industry_bg_flge = getIntent().getBooleanExtra("industrybgflag", false);
        if (TextUtils.isEmpty(identity)) {
            flag = 0;
        } else {
            flag = 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every tap disables the grid. It is enabled again here when a child level returns, and in
        // saveFailed when a save does not succeed.
        industry_list.setEnabled(true);
    }

    @Override
    protected void initViews() {
        industry_list = (GridView) findViewById(R.id.industry_list);
        industryAdapter = new IndustryAdapter(this, industryList);
        industry_list.setAdapter(industryAdapter);
        industry_list.setOnItemClickListener(this);
        industryAdapter.setData(industryList, industry_bg_flge);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < industryList.size()) {
            DataPosition infor = industryList.get(position);
            Intent intent = new Intent(LevelDetailAct.this, LevelDetailAct.class);
            // Blocks further taps while a save is running or a child level is opening.
            industry_list.setEnabled(false);
            // An item with no sub-levels ends the selection.
            if (infor.getSubLevelModelList() == null || infor.getSubLevelModelList().size() < 1) {
                if (TextUtils.isEmpty(identity)) {
                    // The path grows as "A", then "A-B", then "A-B-C", one name per level.
                    identity += infor.getName();
                } else {
                    identity = identity + "-" + infor.getName();
                }
                // Any flagAct value other than 0 or 1 leaves the grid disabled without finishing.
                if (flagAct == 0) {
                    saveIndustryAction(infor.getCode());
                } else if (flagAct == 1) {
                    Intent intentIndustry = new Intent();
                    // Bundles the leaf's code and the full path. The same path is also sent
                    // separately as "identitystr".
                    intentIndustry.putExtra("industrybean", new TopicPublishAtBean(infor.getCode(), identity, "2"));
                    intentIndustry.putExtra("identitystr", identity);
                    LevelDetailAct.this.setResult(RESULT_OK, intentIndustry);
                    LevelDetailAct.this.finish();
                }
            } else {
                if (infor.getSubLevelModelList() != null || infor.getSubLevelModelList().size() > 0) {
                    intent.putExtra("title", industryList.get(position).getName());
                    if (TextUtils.isEmpty(identity)) {
                        identity += infor.getName();
                    } else {
                        identity = identity + "-" + infor.getName();
                    }
                    intent.putExtra("title", industryList.get(position).getName());
                    intent.putExtra("identitylist", (Serializable) infor.getSubLevelModelList());
                    intent.putExtra("identitystr", identity);
                    intent.putExtra("industryflagact", flagAct);
                    intent.putExtra("industrybgflag", true);
                    // Request code 5 is what onActivityResult matches for both the finish-upward
                    // result and the backed-out result.
                    startActivityForResult(intent, 5);
                }
            }
        }
    }

    // 拿到自身的页面传过来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the child's path and bean unchanged and closes this level as well, so the whole
        // chain closes down to the screen that started it. In save mode the child sends no bean,
        // so null is forwarded.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Intent intent = new Intent();
            intent.putExtra("identitystr", data.getStringExtra("identitystr"));
            intent.putExtra("industrybean", data.getSerializableExtra("industrybean"));
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else if (resultCode == 200 && requestCode == 5) {
            String ownIdentity = getIntent().getStringExtra("identitystr");
            identity = ownIdentity == null ? "" : ownIdentity;
            flag = 1;
        }
    }


    /**
     * 保存用户的选中的行业
     */
    public void saveIndustryAction(final String code) {
        ProgressDialog.showDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(com.android.volley.Request.Method.POST, Configs.WD_REQ_UP_INDUSTRY,
                params, BaseResponse.class, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 1) {
                        // Stores both the numeric id parsed from the code and the path text in the
                        // cached user info before finishing.
                        long industryId = Long.valueOf(code);
                        LoginBean login = App.getUserInfo();
                        login.getUser().setIndustryName(identity);
                        login.getUser().setIndustryId(industryId);
                        App.saveUserInfo(login);
                        // The path goes back in the launching intent, and onActivityResult at each
                        // parent level copies it further up.
                        Intent intent = getIntent();
                        intent.putExtra("identitystr", identity);
                        LevelDetailAct.this.setResult(RESULT_OK, intent);
                        LevelDetailAct.this.finish();
                    } else {
                        saveFailed(result.getCode() + result.getMessage());
                    }
                } else {
                    saveFailed("网络不给力，信息提交失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Goes through saveFailed so the path is restored and the grid becomes tappable
                // again.
                saveFailed("网络不给力，信息提交失败");
                ProgressDialog.dismissDialog();
            }
        });
        queue.add(detailRequest);
    }

    /** A save that failed leaves this level as it was before the tap: its own path, the grid tappable. */
    private void saveFailed(String tip) {
        Tips.tipLong(tip);
        // Takes back the name appended for the failed tap.
        identity = getIntent().getStringExtra("identitystr");
        industry_list.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports 200 only from a level below the root, or from one whose child backed out;
        // otherwise the default result is left in place.
        if (keyCode == KeyEvent.KEYCODE_BACK && flag == 1) {
            setResult(200);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean activityBack() {
        // The title bar's back action reports the same result as the hardware back key.
        if (flag == 1) {
            setResult(200);
        }
        return super.activityBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared progress dialog so it does not outlive the activity, for example
        // when the screen closes during a save.
        ProgressDialog.dismissDialog();
    }
}
