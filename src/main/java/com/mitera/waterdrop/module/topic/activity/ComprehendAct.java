/*
 * Shows a paged feed of posts for one industry, one company or one topic, and the mode integer
 * read from the launching intent before the layout is set decides which. initViews wires the list,
 * its header and the fading title bar, then calls the fetch method for that mode. onRefresh resets
 * the page counter and onLoadMore runs the same fetch again, and every response appends to the
 * shared noteList that the NoteAdapter renders. Follow, check-in, publish and dialog actions post
 * requests whose callbacks change the cached beans and labels in place. Results from child screens
 * edit noteList directly, while broadcast updates set refreshListFlag so onResume rebinds the
 * adapter.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.discover.activity.TopicManageAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.adapter.NoteAdapter;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.CompanyBean;
import com.mitera.waterdrop.module.topic.bean.IndustryBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteBeanTest;
import com.mitera.waterdrop.module.topic.bean.NoteComListBean;
import com.mitera.waterdrop.module.topic.bean.NoteIndustryListBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.topic.bean.VoteBean;
import com.mitera.waterdrop.module.topic.holder.INoteListener;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ADialog;
import com.mitera.waterdrop.utils.dialog.CommentDialog;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.ShareDialog;
import com.mitera.waterdrop.views.xlist.IXListViewLoadMore;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块说明：我的关注行业、公司、发帖主题等相关页面
 *
 */
public class ComprehendAct extends BaseActivity implements IXListViewLoadMore,
        IXListViewRefreshListener, OnItemLongClickListener, OnClickListener, INoteListener,
        OnItemClickListener {
    /* 是否需要在页面恢复时刷新列表 */
    private boolean refreshListFlag = false;
    // 是否有更多数据的标志
    private boolean hasMore = false;
    // 当前页数
    private int pageIndex = 1;
    /**
     * 贴子列表
     */
    private XListView lv_note;
    /**
     * 表示列表的header布局
     */
    private View headerView;
    /**
     * 渐变公共Title栏目
     */
    private RelativeLayout rl_public_fade_title;
    /**
     * 区块栏目名称文本
     */
    private TextView tv_public_fade_title;
    /**
     * 透明公共Title栏目第一列按钮
     */
    private ImageView public_fade_icon_left;
    /**
     * 透明公共Title栏目第二列按钮
     */
    private ImageView public_fade_icon_right;
    /**
     * 透明公共Title栏目保存文本
     */
    private TextView tv_public_fade_title_save;
    // 头部名称
    TextView tv_company_name;
    /**
     * Second header line: the topic description in topic mode, or the member and post counts in
     * industry and company modes.
     */
    TextView tv_focus_info;
    // 视图无数据判断
    private LinearLayout ll_null;
    /**
     * The empty-state block and its parts come from headerView, so the empty message is drawn
     * inside the list header and not as a separate overlay.
     */
    private ImageView iv_null;
    private TextView tv_null;
    /* 贴子列表数据 */
    private List<NoteBean> noteList = new ArrayList<>();
    /* 适配器 */
    private NoteAdapter adapter;
    /**
     * Mode from WD_KEY_COMPREHEND_TYPE: 0 industry, 1 company, 2 topic. It selects the fetch
     * method, header texts, follow endpoint and analytics event names throughout. A missing extra
     * gives 0, and any value other than 0 to 2 leaves the page without a fetch.
     */
    private int comprehendType;
    /* 一级贴子ID */
    private long postId = 0;
    /* 行业ID */
    private long industryId = 0;
    /* 话题ID */
    private long topicId = 0;
    /* 发布贴子按钮点击次数控制变量 */
    // true表示允许点击，false表示不允许点击
    private boolean flagPublishBtn = true;
    /* 公司ID */
    private long companyId = 0;
    /**
     * Logged-in user cached by initViews; company mode compares its company id with companyId to
     * hide the follow button and to show the profile's own company name.
     */
    private LoginBean login = null;
    /* 底部发布贴子布局 */
    private RelativeLayout rl_publish_note;
    /**
     * Filled from the first page of the topic feed and replaced by an empty TopicBean when the
     * response has none, so its getters can be called later; it stays null in the other modes and
     * before that first successful page.
     */
    private TopicBean topic = null;
    /**
     * Set from the first page of the industry feed, with an empty bean standing in when the
     * response has none.
     */
    private IndustryBean industry = null;
    /**
     * Set from the first page of the company feed; its follow flag decides whether the title
     * button follows or unfollows.
     */
    private CompanyBean company = null;
    private ImageView iv_share;
    /**
     * Share payload from the topic response, parsed on tap as a JSON object of string pairs; while
     * it is empty the share tap opens nothing.
     */
    private String shareStr = "";
    /**
     * Post ids already present in noteList in topic mode; key and value are the same id and only
     * presence is tested. Cleared together with noteList when page 1 arrives.
     */
    private Map<Long, Long> repeatMap = new HashMap<>();
    /* 帖子类型 */
    private int noteType;
    /**
     * 浮层教程图片引导层
     */
    private FrameLayout fl_tutorial;
    /**
     * Card id taken from the first card detail of the topic's affix on every topic page;
     * checkInAction refuses to send while it is 0 or less.
     */
    private long cardId;
    /* 话题类型 */
    private int topicType;
    /**
     * Optional extra passed on as the "from" query parameter of the topic feed, only when
     * non-empty.
     */
    private String from;
    /**
     * 操作按钮布局
     */
    private LinearLayout ll_operation;
    /**
     * 操作按钮图标（发贴子/打卡）
     */
    private ImageView iv_operation;
    /**
     * 操作按钮文案（发贴子/打卡）
     */
    private TextView tv_operation;
    /**
     * 教程图片
     */
    private ImageView iv_tutorial_bottom;

    @Override
    protected int getContentViewId() {
        return R.layout.act_comprehend;
    }

    /* 初始化页面数据载体 */
    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        Intent intent = getIntent();
        // Only the ids for the chosen mode are read below; the others keep their 0 defaults and
        // the fetch methods send them as they are.
        comprehendType = intent.getIntExtra("WD_KEY_COMPREHEND_TYPE", 0);
        switch (comprehendType) {
            case 0:
                industryId = intent.getLongExtra("industryId", 0);
                break;
            case 1:
                companyId = intent.getLongExtra("companyId", 0);
                break;
            case 2:
                postId = intent.getLongExtra("postId", 0);
                topicId = intent.getLongExtra("topicId", 0);
                topicType = intent.getIntExtra("topicType", 0);
                noteType = intent.getIntExtra("WD_KEY_NOTE_TYPE", 0);
                from = intent.getStringExtra("from");
                break;
            default:
                break;
        }
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        // Empty because initViews hides the base title bar and the page draws its own fading bar.
        return "";
    }

    /* 初始化各类控件与控件相关事件监听 */
    @Override
    protected void initViews() {
        bindReceiver();
        // Inflated with a null parent, so layout params are set by hand below; the background
        // frame gets a fixed height of 140 dp.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_lv_header, null);
        if (headerView != null) {
            FrameLayout fl_header_bg = (FrameLayout) headerView.findViewById(R.id.fl_header_bg);
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PxAndDipUtils.dip2px(this, 140));
            fl_header_bg.setLayoutParams(ll_params);
            fl_header_bg.setFocusable(true);
            fl_header_bg.setFocusableInTouchMode(true);
            fl_header_bg.requestFocus();
            tv_company_name = (TextView) headerView.findViewById(R.id.tv_company_name);
            tv_focus_info = (TextView) headerView.findViewById(R.id.tv_focus_info);
            // ============================================视图无数据列表内容设置Start===================================================
            ll_null = (LinearLayout) headerView.findViewById(R.id.ll_null);
            iv_null = (ImageView) headerView.findViewById(R.id.iv_null);
            tv_null = (TextView) headerView.findViewById(R.id.tv_null);
            LinearLayout.LayoutParams ll_null_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The empty-state block is centred horizontally and placed 100 dp below the top of the
            // header.
            ll_null_params.topMargin = PxAndDipUtils.dip2px(this, 100);
            ll_null_params.gravity = Gravity.CENTER_HORIZONTAL;
            ll_null.setLayoutParams(ll_null_params);
            // ============================================视图无数据列表内容设置End=====================================================
        }
        // ==============================================顶部公共Title布局控件设置Start===================================================================
        rl_public_title.setVisibility(View.GONE);
        rl_public_fade_title = (RelativeLayout) findViewById(R.id.rl_public_fade_title);
        tv_public_fade_title = (TextView) findViewById(R.id.tv_public_fade_title);
        public_fade_icon_left = (ImageView) findViewById(R.id.public_fade_icon_left);
        public_fade_icon_right = (ImageView) findViewById(R.id.public_fade_icon_right);
        tv_public_fade_title_save = (TextView) findViewById(R.id.tv_public_fade_title_save);
        // ==============================================顶部公共Title布局控件设置End=====================================================================
        // ==============================================发表贴子布局控件设置Start=======================================================================
        rl_publish_note = (RelativeLayout) findViewById(R.id.rl_publish_note);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        /**
         * 操作控件初始化
         */
        ll_operation = (LinearLayout) findViewById(R.id.ll_operation);
        tv_operation = (TextView) findViewById(R.id.tv_operation);
        iv_operation = (ImageView) findViewById(R.id.iv_operation);
        iv_tutorial_bottom = (ImageView)findViewById(R.id.iv_tutorial_bottom);
        // ==============================================发表贴子布局控件设置End=======================================================================
        // =============================================浮层教程图解控件设置Start=========================================================================
        fl_tutorial = (FrameLayout) findViewById(R.id.fl_tutorial);
        // Overlay background alpha of 204 out of 255, about 80 percent opaque.
        fl_tutorial.getBackground().setAlpha(204);
        // =============================================浮层教程图解控件设置End============================================================================
        lv_note = (XListView) findViewById(R.id.lv_ptr);
        lv_note.setHeaderDividersEnabled(false);
        lv_note.setFooterDividersEnabled(false);
        lv_note.setDividerHeight(0);
        // The XListView's own pull header is recoloured to white text on a black row; guarded
        // because getHeaderView can return null.
        View xListHeader = lv_note.getHeaderView();
        if (xListHeader != null) {
            ((LinearLayout) xListHeader.findViewById(R.id.ll_parent)).setBackgroundColor(Color.BLACK);
            ((TextView) xListHeader.findViewById(R.id.xlistview_header_hint_textview)).setTextColor(Color.WHITE);
            ((TextView) xListHeader.findViewById(R.id.xlistview_header_status)).setTextColor(Color.WHITE);
            ((TextView) xListHeader.findViewById(R.id.xlistview_header_time)).setTextColor(Color.WHITE);
        }
        // The adapter is built on the same noteList instance, so in-place edits appear after
        // notifyDataSetChanged; this activity is passed as the INoteListener that receives favor,
        // vote and topic taps.
        adapter = new NoteAdapter(this, noteList, this);
        lv_note.setAdapter(adapter);
        lv_note.addHeaderView(headerView);
        tv_public_fade_title_save.setOnClickListener(this);
        ll_operation.setOnClickListener(this);
        public_fade_icon_left.setOnClickListener(this);
        public_fade_icon_right.setOnClickListener(this);
        // ==============================================上拉加载与下拉刷新设置Start===========================================================================
        lv_note.setPullLoadEnable(this);
        lv_note.setPullRefreshEnable(this);
        // ==============================================上拉加载与下拉刷新设置End=====================================================================
        iv_share.setOnClickListener(this);
        lv_note.setOnItemClickListener(this);
        // ==============================================页码贴子列表滚动滚渐变相关设置Start==========================
        lv_note.setOnItemLongClickListener(this);
        lv_note.setOnScrollListener(new OnScrollListener() {
            // 滑动状态监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Scroll distance estimated from the first visible child as -top +
                // (firstVisiblePosition - 1) * childHeight, using the current child's height for
                // every row above. Example: position 3, top -50, height 400 gives 50 + 800 = 850.
                // Position 0 gives a negative value, which onChanged treats like the top of the
                // page.
                View c = view.getChildAt(0);
                if (c != null) {
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    int top = c.getTop();
                    float value = -top + (firstVisiblePosition - 1) * c.getHeight();
                    onChanged(value);
                }
            }
        });
        // ==============================================页码贴子列表滚动滚渐变相关设置End============================
        fl_tutorial.setOnClickListener(this);
        // Empty-state icon shared by all modes; only its text is set per mode below.
        iv_null.setImageResource(R.drawable.iv_null_note);
        login = App.getUserInfo();
        // =============================================引导判断Start=====================================================================
        switch (comprehendType) {
            case 0:
                iv_operation.setImageResource(R.drawable.iv_operation_publish_note);
                tv_operation.setText("发贴子");
                tv_null.setText("该行业方向暂无贴子");
                rl_publish_note.setVisibility(View.GONE);
                tv_public_fade_title_save.setVisibility(View.GONE);
                public_fade_icon_right.setVisibility(View.GONE);
                getIndustryNoteList();
                break;
            case 1:
                adapter.setUmengPageLayout(2);
                iv_operation.setImageResource(R.drawable.iv_operation_publish_note);
                tv_operation.setText("发贴子");
                tv_null.setText("该公司暂无贴子");
                rl_publish_note.setVisibility(View.GONE);
                public_fade_icon_right.setVisibility(View.GONE);
                // App.getUserInfo() and its user must be non-null here, as this comparison
                // dereferences both. The follow button is hidden when the page shows the user's
                // own company.
                if (companyId == login.getUser().getCompanyId()) {
                    tv_public_fade_title_save.setVisibility(View.GONE);
                } else {
                    tv_public_fade_title_save.setVisibility(View.VISIBLE);
                }
                getComNoteList();
                break;
            case 2:
                // Topic mode gives the list a 45 dp bottom margin so the publish bar shown next
                // does not cover it; FrameLayout params are used, which requires the list's parent
                // to be a FrameLayout.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.bottomMargin = PxAndDipUtils.dip2px(this,45);
                lv_note.setLayoutParams(params);
                rl_publish_note.setVisibility(View.VISIBLE);
                adapter.setDisplayTop(false);
                // 打卡类型话题
                if ((noteType & 8) == 8 || topicType == 1) {
                    // The overlay appears only until its preference flag is stored by
                    // closeTutorial or the back key; check-in and post tutorials use separate
                    // flags, so each is shown once on its own.
                    if(!App.getSharePref().getBoolean("WD_KEY_COMPREHEND_CHECKIN_TUTORIAL",false)){
                        //浮层埋点
                        MobclickAgent.onPageStart("onFloatViewShow");
                        fl_tutorial.setVisibility(View.VISIBLE);
                        iv_tutorial_bottom.setImageResource(R.drawable.iv_checkin_tutorial);
                    }
                    iv_operation.setImageResource(R.drawable.iv_operation_publish_checkin);
                    tv_operation.setText("打卡");
                    tv_null.setText("去打第一张卡吧");
                }else{
                    if(!App.getSharePref().getBoolean("WD_KEY_COMPREHEND_NOTE_TUTORIAL",false)){
                        //浮层埋点
                        MobclickAgent.onPageStart("onFloatViewShow");
                        fl_tutorial.setVisibility(View.VISIBLE);
                        iv_tutorial_bottom.setImageResource(R.drawable.iv_note_tutorial);
                    }
                    iv_operation.setImageResource(R.drawable.iv_operation_publish_note);
                    tv_operation.setText("发贴子");
                    tv_null.setText("去发第一个贴子吧");
                }
                getTopicNoteList();
                break;
            default:
                break;
        }
        // =============================================引导判断End=======================================================================
        // ===============================================记录本地话题浏览标记Start====================================================
        App.getSharePref().edit().putInt("WD_KEY_MY_VIEWED_TOPIC", 1).commit();
        // ===============================================记录本地话题浏览标记End======================================================
    }

    /**
     * 页面恢复时按需刷新列表
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables publishing after any return to this screen; onClick clears the flag when it
        // opens NotePublishAct, so repeated taps cannot launch a second publisher before then.
        flagPublishBtn = true;
        // Broadcast updates have already changed beans in noteList; the rebind happens here once
        // and the flag is then cleared.
        if (refreshListFlag && adapter != null && noteList != null) {
            adapter.setData(noteList);
            adapter.notifyDataSetChanged();
            refreshListFlag = false;
        }
    }

    /**
     * @param scrollY 纵向滚动距离
     * @description 顶部公共头部栏目滚动渐变设置
     */
    public void onChanged(float scrollY) {
        // 顶部公共头部栏目开始渐变的偏移量设置
        float offset = 300;
        // 顶部公共头部栏目渐进滚动距离设置
        float rate = 1.3F;
        // The bar is made visible on every scroll event; only alpha and icon drawables vary by
        // band.
        rl_public_fade_title.setVisibility(View.VISIBLE);
        // Three bands with offset 300 and rate 1.3: below 300 the bar is transparent with white
        // icons, from 300 to 358.5 it fades in, and beyond that it stays shown.
        if (scrollY < offset) {
            // 头部无渐变栏目滚动状态设置
            rl_public_fade_title.setAlpha(0);
            tv_public_fade_title_save.setAlpha(1);
            tv_public_fade_title_save.setTextColor(Color.WHITE);
            public_fade_icon_left.setAlpha((float) 1);
            public_fade_icon_left.setImageResource(R.drawable.public_back_icon_white);
            public_fade_icon_right.setAlpha((float) 1);
            public_fade_icon_right.setImageResource(R.drawable.iv_vote_menu_white);
        } else if (scrollY < 45 * rate + offset) {
            // 进入渐变滚动区域
            rl_public_fade_title.setAlpha((scrollY - offset) / (rate * 45));
            // First half ends at 300 + 28.6 = 328.6; the white icons fade out by (58.5 - 2 *
            // (scrollY - 300)) / 58.5, e.g. 1 at 300, 0.5 at 314.625 and about 0.02 at 328.6.
            if (scrollY < 22 * rate + offset) {
                // 进入渐变区第一半区域
                tv_public_fade_title_save.setAlpha((45 * rate - 2 * (scrollY - offset))
                        / (rate * 45));
                tv_public_fade_title_save.setTextColor(Color.WHITE);
                public_fade_icon_left.setAlpha((45 * rate - 2 * (scrollY - offset))
                        / (rate * 45));
                public_fade_icon_left.setImageResource(R.drawable.public_back_icon_white);
                public_fade_icon_right.setAlpha((45 * rate - 2 * (scrollY - offset))
                        / (rate * 45));
                public_fade_icon_right.setImageResource(R.drawable.iv_vote_menu_white);
            } else {
                // 进入渐变区第二半区域
                tv_public_fade_title_save.setAlpha((2 * (scrollY - offset) - 40 * rate)
                        / (rate * 45));
                // In the second half the controls switch to dark drawables and fade back in by (2
                // * (scrollY - 300) - 52) / 58.5: about 0.09 at 328.6, 0.5 at 340.6 and 1 at
                // 355.25, rising a little above 1 before 358.5.
                tv_public_fade_title_save.setTextColor(getResources().getColor(
                        R.color.tv_title_color));
                public_fade_icon_left
                        .setAlpha((2 * (scrollY - offset) - 40 * rate) / (rate * 45));
                public_fade_icon_left.setImageResource(R.drawable.selector_general_back);
                public_fade_icon_right
                        .setAlpha((2 * (scrollY - offset) - 40 * rate) / (rate * 45));
                public_fade_icon_right.setImageResource(R.drawable.selector_iv_vote_menu);
            }
        } else {
            // 顶部公共条目完全显示状态设置
            rl_public_fade_title.setAlpha(0.97F);
            tv_public_fade_title_save.setAlpha(1);
            tv_public_fade_title_save.setTextColor(getResources().getColor(R.color.tv_title_color));
            public_fade_icon_left.setAlpha((float) 1);
            public_fade_icon_left.setImageResource(R.drawable.selector_general_back);
            public_fade_icon_right.setAlpha((float) 1);
            public_fade_icon_right.setImageResource(R.drawable.selector_iv_vote_menu);
        }
    }

    /**
     * 获取贴子文本列表数据（话题）
     */
    private void getTopicNoteList() {
        // The progress dialog is shown only for page 1; load-more pages rely on the list footer
        // instead.
        if (pageIndex == 1) {
            // 显示加载框
            ProgressDialog.showDialog(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("topicId", String.valueOf(topicId));
        params.put("page", String.valueOf(pageIndex));
        // Page size is fixed at 10 and page numbers are 1-based; pageIndex is advanced in the
        // callback, so the next load-more asks for the following page.
        params.put("pageSize", String.valueOf(10));
        // postId comes from the launching intent, so a launch without it sends 0.
        params.put("firstPostId", String.valueOf(postId));
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<>(
                Request.Method.GET, Configs.WD_REQ_POSTLIST_TOPIC, params,
                NoteListBean.class, new Response.Listener<NoteListBean>() {

            @Override
            public void onResponse(NoteListBean result) {
                // 关闭加载框
                ProgressDialog.dismissDialog();
                // Both stop calls run on every outcome so neither the pull header nor the footer
                // is left spinning.
                lv_note.stopRefresh();
                lv_note.stopLoadMore();
                if (result != null) {
                    if (result.getCode() == 1) {
                        shareStr = result.getShareText();
                        // Page 1 (first load or pull refresh) clears the list and the dedupe map,
                        // then refreshes the title, header texts and follow controls from the
                        // topic.
                        if (pageIndex == 1) {
                            noteList.clear();
                            repeatMap.clear();
                            topic = result.getTopic();
                            if (topic == null) {
                                topic = new TopicBean();
                            }
                            ViewUtils.textViewSetText(tv_public_fade_title, topic.getTitle(),
                                    "话题贴子", true);
                            // Header shows the topic title prefixed with '#'.
                            ViewUtils.textViewSetText(tv_company_name, "#" + topic.getTitle(), "", true);
                            ViewUtils.textViewSetText(tv_focus_info, topic.getDesc(), "", true);
                            LoginBean login = App.getUserInfo();
                            long loginId = login.getUser().getUserId();
                            // The topic's owner gets the menu icon, which opens the management
                            // dialog, in place of the follow text; other users get the follow text
                            // labelled from isFollow.
                            if (topic.getUserId() == loginId) {
                                tv_public_fade_title_save.setVisibility(View.GONE);
                                public_fade_icon_right.setVisibility(View.VISIBLE);
                                public_fade_icon_right.setImageResource(R.drawable.iv_vote_menu_white);
                            }else{
                                tv_public_fade_title_save.setVisibility(View.VISIBLE);
                                public_fade_icon_right.setVisibility(View.GONE);
                                if (topic.isFollow()) {
                                    tv_public_fade_title_save.setText("取消关注");
                                } else {
                                    tv_public_fade_title_save.setText("关注");
                                }
                            }
                        }
                        if (result.getPostList() != null) {
                            if (result.getPostList().size() > 0) {
                                int size = result.getPostList().size();
                                long id;
                                // 按贴子ID去重
                                for (int i = 0; i < size; i++) {
                                    id = result.getPostList().get(i).getPostId();
                                    if (repeatMap.get(id) == null) {
                                        noteList.add(result.getPostList().get(i));
                                        repeatMap.put(id, id);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // pageIndex advances only when the page had posts, even if all
                                // were duplicates; an empty page leaves it, so the same page would
                                // be asked for again.
                                pageIndex++;
                            }
                        }
                        // Shows or hides the empty block inside the header; the list itself is
                        // only ever made visible here.
                        if (noteList == null || noteList.size() == 0) {
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            lv_note.setVisibility(View.VISIBLE);
                            ll_null.setVisibility(View.GONE);
                        }
                        // In check-in mode the card id is refreshed on every page from the cached
                        // topic, taking the first card detail when one is present.
                        if ((noteType & 8) == 8 || topicType == 1) {
                            if (topic.getTopicAffix() != null
                                    && topic.getTopicAffix().getCardDetailList() != null
                                    && topic.getTopicAffix().getCardDetailList().size() > 0
                                    && topic.getTopicAffix().getCardDetailList().get(0) != null) {
                                cardId = topic.getTopicAffix().getCardDetailList().get(0)
                                        .getCardId();
                            }
                        }
                        // The server's hasMore flag is what gates onLoadMore.
                        if (result.isHasMore()) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // A non-1 code shows the server's message; a null body and a network error
                        // show fixed toasts instead.
                        Tips.tipShort(result.getMessage());
                    }
                } else {
                    Tips.tipLong("服务器旷工，信息提交失败");
                }
            }
        },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 关闭加载框
                        ProgressDialog.dismissDialog();
                        lv_note.stopRefresh();
                        lv_note.stopLoadMore();
                        Tips.tipShort("网络不给力，信息提交失败");
                    }
                });
        queue.add(detailRequest);
    }

    /**
     * 获取贴子文本列表数据（行业）
     */
    private void getIndustryNoteList() {
        // Same flow as the topic feed but with no firstPostId or from parameter.
        if (pageIndex == 1) {
            // 显示加载框
            ProgressDialog.showDialog(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("industryId", String.valueOf(industryId));
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteIndustryListBean> detailRequest = new DefaultReqest<>(
                Request.Method.GET, Configs.WD_REQ_POSTLIST_INDUSTRY, params,
                NoteIndustryListBean.class, new Response.Listener<NoteIndustryListBean>() {

            @Override
            public void onResponse(NoteIndustryListBean result) {
                // 关闭加载框
                ProgressDialog.dismissDialog();
                lv_note.stopRefresh();
                lv_note.stopLoadMore();
                if (result != null) {
                    if (result.getCode() == 1) {
                        if (pageIndex == 1) {
                            noteList.clear();
                            industry = result.getIndustry();
                            if (industry == null) {
                                industry = new IndustryBean();
                            }
                            ViewUtils.textViewSetText(tv_public_fade_title, industry.getName(),
                                    "行业贴子", true);
                            ViewUtils.textViewSetText(tv_company_name, industry.getName(), "", true);
                            StringBuffer sbInfo = new StringBuffer();
                            // Info line built from the two counts, e.g. 12 members and 40 posts
                            // give "已加入人数 12 • 贴子数 40".
                            sbInfo.append("已加入人数 " + industry.getUserCount() + " • " + "贴子数 "
                                    + industry.getPostCount());
                            tv_focus_info.setText(sbInfo);
                            ViewUtils.textViewSetText(tv_company_name, industry.getName(), "", true);
                        }
                        if (result.getPostList() != null) {
                            if (result.getPostList().size() > 0) {
                                // Unlike the topic feed, pages are appended here without the
                                // repeatMap check.
                                noteList.addAll(result.getPostList());
                                adapter.notifyDataSetChanged();
                                pageIndex++;
                            }
                        }
                        if (noteList == null || noteList.size() == 0) {
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            lv_note.setVisibility(View.VISIBLE);
                            ll_null.setVisibility(View.GONE);
                        }
                        if (result.isHasMore()) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Tips.tipShort(result.getMessage());
                    }
                } else {
                    Tips.tipLong("服务器旷工，信息提交失败");
                }
            }
        },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 关闭加载框
                        ProgressDialog.dismissDialog();
                        lv_note.stopRefresh();
                        lv_note.stopLoadMore();
                        Tips.tipShort("网络不给力，信息提交失败");
                    }
                });
        queue.add(detailRequest);
    }

    /**
     * 获取贴子文本列表数据（公司）
     */
    private void getComNoteList() {
        if (pageIndex == 1) {
            // 显示加载框
            ProgressDialog.showDialog(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(companyId));
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteComListBean> detailRequest = new DefaultReqest<>(
                Request.Method.GET, Configs.WD_REQ_POSTLIST_COMPANY, params,
                NoteComListBean.class, new Response.Listener<NoteComListBean>() {

            @Override
            public void onResponse(NoteComListBean result) {
                // Same callback order as the other feeds apart from stopping the list before
                // closing the dialog.
                lv_note.stopRefresh();
                lv_note.stopLoadMore();
                // 关闭加载框
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 1) {
                        if (pageIndex == 1) {
                            noteList.clear();
                            company = result.getCompany();
                            if (company == null) {
                                company = new CompanyBean();
                            }
                            // Other companies show the name from the response; the user's own
                            // company shows the name stored in the login profile.
                            if (companyId != login.getUser().getCompanyId()) {
                                ViewUtils.textViewSetText(tv_public_fade_title, company.getName(),
                                        "公司帖子", true);
                                ViewUtils.textViewSetText(tv_company_name, company.getName(), "", true);
                            } else {
                                ViewUtils.textViewSetText(tv_public_fade_title, login.getUser().getCompanyName(),
                                        "公司帖子", true);
                                ViewUtils.textViewSetText(tv_company_name, login.getUser().getCompanyName(), "", true);
                            }
                            StringBuffer sbInfo = new StringBuffer();
                            sbInfo.append("已加入人数 " + company.getUserCount() + " • " + "帖子数 "
                                    + company.getPostCount());
                            tv_focus_info.setText(sbInfo);
                            // The label follows company.isFollow, so the next tap on the button
                            // calls the matching follow or unfollow action.
                            if (company.isFollow()) {
                                tv_public_fade_title_save.setText("取消关注");
                            } else {
                                tv_public_fade_title_save.setText("关注");
                            }
                        }
                        if (result.getPostList() != null) {
                            if (result.getPostList().size() > 0) {
                                noteList.addAll(result.getPostList());
                                adapter.notifyDataSetChanged();
                                pageIndex++;
                            }
                        }
                        if (noteList == null || noteList.size() == 0) {
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            lv_note.setVisibility(View.VISIBLE);
                            ll_null.setVisibility(View.GONE);
                        }
                        if (result.isHasMore()) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Tips.tipShort(result.getMessage());
                    }
                } else {
                    Tips.tipLong("服务器旷工，信息提交失败");
                }
            }
        },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lv_note.stopRefresh();
                        lv_note.stopLoadMore();
                        // 关闭加载框
                        ProgressDialog.dismissDialog();
                        Tips.tipShort("网络不给力，信息提交失败");
                    }
                });
        queue.add(detailRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Analytics event carries the tapped position as "n" with an event name per mode; the
        // position counts header rows too.
        HashMap<String,String> map = new HashMap<>();
        map.put("n",String.valueOf(position));
        if(comprehendType==2){
            MobclickAgent.onEvent(App.getContext(), "Fs-Cell", map);
        }else if(comprehendType==0){
           MobclickAgent.onEvent(App.getContext(), "Fi-Cell", map);
         }else if(comprehendType==1){
           MobclickAgent.onEvent(App.getContext(), "Fco-Cell", map);
        }
        ListView lv = (ListView) parent;
        // getItemAtPosition maps through the header rows; a null item, such as a header row, is
        // replaced with an empty bean so the getters below can run.
        NoteBean note = (NoteBean) lv.getItemAtPosition(position);
        if (note == null) {
            note = new NoteBean();
        }
        UserBean user = note.getUser();
        if (user == null) {
            user = new UserBean();
        }
        // Only posts with type below 16 and a positive id open the detail screen; request code 20
        // routes its result to onActivityResult.
        if (note.getType() < 16 && note.getPostId() > 0) {
            Intent intent = new Intent(App.getContext(), NoteDetailAct.class);
            intent.putExtra("postId", note.getPostId());
            startActivityForResult(intent, 20);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the overlay itself closes it and stores the seen flag.
            case R.id.fl_tutorial:
                closeTutorial();
                break;
            case R.id.ll_operation:
                // Every action tap first closes the overlay, so using the feature also marks the
                // tutorial as seen.
                closeTutorial();
                // Same mode test as in initViews: check-in topics send a check-in, others open the
                // publisher at most once until onResume clears the guard.
                if ((noteType & 8) == 8 || topicType == 1) {
                    checkInAction();
                } else {
                    if (flagPublishBtn) {
                        //点击发贴子行为用户统计
                        MobclickAgent.onEvent(App.getContext(), "Fs-Add");
                        flagPublishBtn = false;
                        Intent intent = new Intent(App.getContext(), NotePublishAct.class);
                        // topic is null outside topic mode and before the first topic page
                        // arrives, and is passed on as it is.
                        intent.putExtra("topic", topic);
                        startActivityForResult(intent, 0);
                    }
                }
                break;
            case R.id.iv_share:
                closeTutorial();
                MobclickAgent.onEvent(App.getContext(), "Fs-Share");
                Map<String, String> map = new HashMap<>();
                // Sharing needs a shareStr from the topic feed; its pairs are copied and
                // share_from is added before the dialog opens.
                if (!TextUtils.isEmpty(shareStr)) {
                    Map<String, String> shareMap = GsonMapper.getInstance().fromJson(shareStr,
                            new TypeToken<Map<String, String>>() {
                            }.getType());
                    map.putAll(shareMap);
                    map.put("share_from", "topic");
                    ShareDialog.showDialog(this, map, true, null);
                }
                break;
            case R.id.public_fade_icon_left:
                finish();
                break;

            case R.id.public_fade_icon_right:
                // Owner menu with two entries handled by DialogActionListener: index 0 opens topic
                // management, index 1 toggles the follow state, and the second label shows the
                // action that index 1 will take.
                if (topic != null) {
                    if (topic.isFollow()) {
                        ADialog.show(ComprehendAct.this, new String[]{"话题管理", "取消关注"},
                                new DialogActionListener(null, topic));
                    } else {
                        ADialog.show(ComprehendAct.this, new String[]{"话题管理", "关注"},
                                new DialogActionListener(null, topic));
                    }
                }
                break;
            case R.id.tv_public_fade_title_save:
                // The follow button toggles according to the cached bean's state; only company and
                // topic modes react, and industry mode hides the button.
                if (comprehendType == 1 && company != null) {
                    if (company.isFollow()) {
                        unFollowAction();
                    } else {
                        followAction();
                    }
                }
                if (comprehendType == 2 && topic != null) {
                    if (topic.isFollow()) {
                        unFollowAction();
                    } else {
                        followAction();
                    }
                }
                break;
        }
    }

    public void followAction() {
        // 显示加载框
        ProgressDialog.showDialog(this);
        RequestQueue queue = MyVolley.getRequestQueue();
        Map<String, String> params = new HashMap<>();
        String url = "";
        // Only modes 1 and 2 set an endpoint and an id parameter for the POST.
        switch (comprehendType) {
            case 1:
                //点击公司栏目“关注”行为用户统计
                MobclickAgent.onEvent(App.getContext(), "Fco-Follow");
                url = Configs.WD_REQ_COMPANY_FOLLOW;
                params.put("companyId", String.valueOf(companyId));
                break;
            case 2:
                url = Configs.WD_REQ_TOPIC_FOLLOW;
                MobclickAgent.onEvent(App.getContext(), "Fs-Follow");
                params.put("topicId", String.valueOf(topicId));
                break;
            default:
                break;
        }
        // Post请求方式
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(
                Request.Method.POST, url, params, BaseResponse.class,
                new Response.Listener<BaseResponse>() {

                    @Override
                    public void onResponse(BaseResponse result) {
                        // 关闭加载框
                        ProgressDialog.dismissDialog();
                        if (result != null) {
                            // On success the cached bean and the button label flip; topic mode
                            // also broadcasts type 4 with the topic's type and title, the same
                            // type refreshListReceiver treats as a follow.
                            if (result.getCode() == 1) {
                                Tips.tipShort(result.getMessage());
                                if (comprehendType == 1) {
                                    company.setFollow(true);
                                } else {
                                    // 发送广播通知我关注栏目更新数据
                                    sendReceiver(topicId, String.valueOf(topic.getType()),
                                            4, topic.getTitle());
                                    topic.setFollow(true);
                                    App.saveFocusFlag(1);
                                }
                                tv_public_fade_title_save.setText("取消关注");
                            } else {
                                Tips.tipShort(result.getMessage());
                            }
                        } else {
                            Tips.tipLong("服务器旷工，信息提交失败");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭加载框
                ProgressDialog.dismissDialog();
                Tips.tipShort("网络不给力，信息提交失败");
            }
        });
        queue.add(detailRequest);
    }

    public void unFollowAction() {
        //点击取消关注情况用户统计
        MobclickAgent.onEvent(App.getContext(), "Fs-UnFollow");
        // 显示加载框
        ProgressDialog.showDialog(this);
        RequestQueue queue = MyVolley.getRequestQueue();
        Map<String, String> params = new HashMap<>();
        String url = "";
        // Mirrors followAction with the unfollow endpoints for company and topic modes.
        switch (comprehendType) {
            case 1:
                //点击公司栏目“取消关注”行为用户统计
                MobclickAgent.onEvent(App.getContext(), "Fco-UnFollow");
                url = Configs.WD_REQ_COMPANY_UNFOLLOW;
                params.put("companyId", String.valueOf(companyId));
                break;
            case 2:
                //点击取消关注情况用户统计
                MobclickAgent.onEvent(App.getContext(), "Fs-UnFollow");
                url = Configs.WD_REQ_TOPIC_UNFOLLOW;
                params.put("topicId", String.valueOf(topicId));
                break;
            default:
                break;
        }
        DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<>(
                Request.Method.POST, url, params, BaseResponse.class,
                new Response.Listener<BaseResponse>() {

                    @Override
                    public void onResponse(BaseResponse result) {
                        // 关闭加载框
                        ProgressDialog.dismissDialog();
                        if (result != null) {
                            if (result.getCode() == 1) {
                                Tips.tipShort(result.getMessage());
                                // A company unfollow sets RESULT_OK with the companyId, so the
                                // screen that started this one for a result learns which company
                                // was dropped.
                                if (comprehendType == 1) {
                                    company.setFollow(false);
                                    Intent intent = new Intent();
                                    intent.putExtra("companyId", companyId);
                                    setResult(RESULT_OK, intent);
                                } else {
                                    // A topic unfollow broadcasts type 6 with value "0" and an
                                    // empty title.
                                    sendReceiver(topicId, "0", 6, "");
                                    topic.setFollow(false);
                                    App.saveFocusFlag(1);
                                }
                                tv_public_fade_title_save.setText("关注");
                            } else {
                                Tips.tipShort(result.getMessage());
                            }
                        } else {
                            Tips.tipLong("服务器旷工，信息提交失败");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭加载框
                ProgressDialog.dismissDialog();
                Tips.tipShort("网络不给力，信息提交失败");
            }
        });
        queue.add(detailRequest);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 so the response clears the list, and in topic mode the dedupe map,
        // before adding to it.
        pageIndex = 1;
        switch (comprehendType) {
            case 0:
                getIndustryNoteList();
                break;
            case 1:
                getComNoteList();
                break;
            case 2:
                getTopicNoteList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // pageIndex above 1 means at least one non-empty page has loaded; otherwise, or when the
        // server reported no more posts, the footer is hidden.
        if (pageIndex > 1 && hasMore) {
            // The fetch runs 1.5 s later on the inherited handler and uses whatever pageIndex and
            // mode hold at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (comprehendType) {
                        case 0:
                            getIndustryNoteList();
                            break;
                        case 1:
                            getComNoteList();
                            break;
                        case 2:
                            getTopicNoteList();
                            break;
                        default:
                            break;
                    }
                }
            }, 1500);
        } else {
            lv_note.hidePullLoad();
        }
    }

    /**
     * 请求贴子文本更新评论数
     *
     * @param postId       贴子ID
     * @param commentCount 评论数
     */
    public void updateComment(long postId, int commentCount) {
        // Linear scan that stops at the first post with this id; a postId of 0 or less matches
        // nothing. Example: updateComment(42, 7) sets post 42's count to 7 and redraws.
        int size = noteList.size();
        NoteBean item;
        for (int i = 0; i < size; i++) {
            item = noteList.get(i);
            if (postId > 0) {
                if (item.getPostId() == postId) {
                    item.setCommentCount(commentCount);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void deleteNote(long postId) {
        int size = noteList.size();
        NoteBean item;
        for (int i = 0; i < size; i++) {
            item = noteList.get(i);
            if (postId > 0) {
                if (item.getPostId() == postId) {
                    // The loop breaks right after the removal, so the size cached before it is
                    // never used on the shortened list.
                    noteList.remove(i);
                    // After the rebind, the empty block is shown when the last post has gone.
                    adapter.setData(noteList);
                    adapter.notifyDataSetChanged();
                    if (noteList == null || noteList.size() == 0) {
                        ll_null.setVisibility(View.VISIBLE);
                    } else {
                        lv_note.setVisibility(View.VISIBLE);
                        ll_null.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 点赞或取消赞功能实现
     *
     * @param note      贴子实体
     * @param setTarget 表示点赞、取消赞的目标布尔值 true表示点赞、false表示取消赞
     */
    @Override
    public void favorOrUnfavor(NoteBean note, boolean setTarget) {
        // Called by the adapter through INoteListener; false asks ProtocolManager to cancel the
        // favor and true to add it, passing this activity along.
        if (!setTarget) {
            ProtocolManager.cancelfavorAction(note.getPostId(), ComprehendAct.this);
        } else {
            ProtocolManager.favorAction(note.getPostId(), ComprehendAct.this);
        }
    }

    @Override
    public void vote(long postId, long optionId) {
        // Forwards the chosen option of a vote post to ProtocolManager together with this
        // activity.
        ProtocolManager.voteAction(postId, optionId, this);
    }

    /* 打卡操作 */
    private void checkInAction() {
        // cardId is filled only by the topic feed, so a check-in before a page with card details
        // has loaded only shows an error toast.
        if (cardId <= 0) {
            Tips.tipShort("数据错误");
        } else {
            // 显示加载框
            ProgressDialog.showDialog(this);
            Map<String, String> params = new HashMap<>();
            params.put("topicId", String.valueOf(topicId));
            params.put("cardId", String.valueOf(cardId));
            RequestQueue queue = MyVolley.getRequestQueue();
            DefaultReqest<NoteBeanTest> detailRequest = new DefaultReqest<>(
                    Request.Method.POST, Configs.WD_REQ_POST_PUNCH_CARD, params,
                    NoteBeanTest.class, new Response.Listener<NoteBeanTest>() {

                @Override
                public void onResponse(NoteBeanTest result) {
                    // 关闭加载框
                    ProgressDialog.dismissDialog();
                    if (result != null) {
                        if (result.getCode() == 1) {
                            // A successful check-in also marks the topic as followed locally and
                            // broadcasts the follow when it was not yet followed.
                            if (!topic.isFollow()) {
                                sendReceiver(topic.getTopicId(), String.valueOf(topic.getType()),
                                        4, topic.getTitle());
                                topic.setFollow(true);
                            }
                            Tips.tipShort(result.getMessage());
                            NoteBean note = result.getPost();
                            if (note == null) {
                                note = new NoteBean();
                            }
                            // Affix of the new post; an empty bean stands in when none is present
                            // so getCardId can be called, and a card id of 0 or less skips the
                            // replacement below.
                            List<AffixBean> affixList = note.getAffixList();
                            AffixBean affix = null;
                            if (affixList != null && affixList.size() > 0) {
                                affix = affixList.get(0);
                            }
                            if (affix == null) {
                                affix = new AffixBean();
                            }
                            // This local card id, taken from the new post, shadows the field for
                            // the rest of the callback.
                            long cardId = affix.getCardId();
                            if (noteList != null) {
                                // 替换该用户此卡片之前的打卡贴子
                                int size = noteList.size();
                                // Removes at most one earlier post: the first whose first affix
                                // has the same card id and whose author is the logged-in user.
                                // Example: [A(card 7, me), B(card 7, other)] plus new card-7 post
                                // N gives [N, B].
                                for (int i = 0; i < size; i++) {
                                    List<AffixBean> listed = noteList.get(i).getAffixList();
                                    if (cardId > 0 && listed != null && listed.size() > 0 && listed.get(0) != null
                                            && listed.get(0).getCardId() == cardId && noteList.get(i).getUser() != null
                                            && noteList.get(i).getUser().getUserId() == login.getUser().getUserId()) {
                                        noteList.remove(i);
                                        break;
                                    }
                                }
                                // The new post is always placed at the top, then the list scrolls
                                // there 500 ms later through the handler.
                                noteList.add(0, note);
                                adapter.setData(noteList);
                                adapter.notifyDataSetChanged();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lv_note.setSelection(0);
                                    }
                                }, 500);
                            }
                            lv_note.setVisibility(View.VISIBLE);
                            ll_null.setVisibility(View.GONE);
                        } else {
                            Tips.tipShort(result.getMessage());
                        }
                    } else {
                        Tips.tipLong("服务器旷工，信息提交失败");
                    }
                }
            },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 关闭加载框
                            ProgressDialog.dismissDialog();
                            Tips.tipShort("网络不给力，信息提交失败");
                        }
                    });
            queue.add(detailRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommentDialog.dismissDialog();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
        ListView lv = (ListView) parent;
        NoteBean note = (NoteBean) lv.getItemAtPosition(position);
        if (note == null) {
            note = new NoteBean();
        }
        // The copy dialog is offered only when bit 1 of the post type is set; returning true
        // always consumes the long press, so no item click follows.
        if ((note.getType() & 1) == 1) {
            // 显示复制框
            ADialog.show(ComprehendAct.this, new String[]{"复制"},
                    new DialogActionListener(note, null));
        }
        return true;
    }

    /**
     * Handles taps in an ADialog; the tapped view's tag holds the entry index as an Integer. One
     * class serves the copy dialog (note set, topic null) and the topic menu (topic set, note
     * null), so index 0 means copy or manage depending on which is non-null.
     */
    private class DialogActionListener implements OnClickListener {
        private NoteBean note;
        private TopicBean topic;

        public DialogActionListener(NoteBean note, TopicBean topic) {
            this.note = note;
            this.topic = topic;
        }

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index == 0) {
                if (note != null && !TextUtils.isEmpty(note.getContent())) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the post content as a plain-text clip labelled "data"; posts with
                    // empty content copy nothing.
                    ClipData clipData = ClipData.newPlainText("data", note.getContent());
                    clipboardManager.setPrimaryClip(clipData);
                }
                if (topic != null) {
                    //统计用户进入话题修改页面
                    MobclickAgent.onEvent(App.getContext(), "Fs-Modify");
                    Intent intent = new Intent(App.getContext(), TopicManageAct.class);
                    intent.putExtra("topic", topic);
                    // Request code 19; onActivityResult writes the returned description back into
                    // the topic and the header.
                    startActivityForResult(intent, 19);
                }
            } else if (index == 1) {
                // Index 1 exists only in the topic menu; the follow state read here is the topic
                // object passed in, and the actions use the activity's mode and topicId.
                if (topic.isFollow()) {
                    unFollowAction();
                } else {
                    followAction();
                }
            }
        }
    }

    /**
     * ### 浏览贴子话题
     *
     * @param note 贴子实体
     */
    @Override
    public void viewTopic(NoteBean note,int position) {
        // Analytics fire only for industry and company modes, with the tapped position as "n".
        HashMap<String,String> map = new HashMap<>();
        map.put("n",String.valueOf(position));
        if(comprehendType==0){
            MobclickAgent.onEvent(App.getContext(), "Fi-Sub",map);
        }else if(comprehendType==1){
            MobclickAgent.onEvent(App.getContext(),"Fco-Sub",map);
        }
        // Opens another instance of this activity in topic mode; the post's type becomes the note
        // type so the check-in test works there, and no postId is passed, so that feed sends
        // firstPostId 0.
        Intent intent = new Intent(App.getContext(), ComprehendAct.class);
        intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
        intent.putExtra("WD_KEY_NOTE_TYPE", note.getType());
        intent.putExtra("topicId", note.getTopicId());
        startActivityForResult(intent, 20);
    }

    @Override
    public void refreshListReceiver(long receiverId, String receiverValue, int receiverType,
                                    String strValue) {
        // Base handling runs first; everything below edits beans in noteList without redrawing.
        super.refreshListReceiver(receiverId, receiverValue, receiverType, strValue);
        // An empty value changes nothing and shows an error toast; the value is parsed as an
        // integer, or as a long for votes.
        if (noteList != null && !TextUtils.isEmpty(receiverValue)) {
            int size = noteList.size();
            NoteBean item;
            switch (receiverType) {
                // 评论数变化
                case 3:
                    for (int i = 0; i < size; i++) {
                        item = noteList.get(i);
                        if (item != null) {
                            if (item.getPostId() == receiverId) {
                                // Only +1 and -1 are applied; e.g. count 5 with "-1" becomes 4.
                                // Any other value is ignored, but a matching post still ends the
                                // loop.
                                if (Integer.valueOf(receiverValue) == 1
                                        || Integer.valueOf(receiverValue) == -1) {
                                    item.setCommentCount(item.getCommentCount()
                                            + Integer.valueOf(receiverValue));
                                }
                                break;
                            }
                        }
                    }
                    break;
                // 点赞状态变化
                case 1:
                    for (int i = 0; i < size; i++) {
                        item = noteList.get(i);
                        if (item != null && item.getPostId() == receiverId) {
                            // The isFavour guard makes repeated broadcasts harmless: a second "1"
                            // for an already favoured post changes neither flag nor count.
                            if (Integer.valueOf(receiverValue) == 1 && !item.isFavour()) {
                                item.setFavour(true);
                                item.setFavourCount(item.getFavourCount()
                                        + Integer.valueOf(receiverValue));
                            } else if (Integer.valueOf(receiverValue) == -1 && item.isFavour()) {
                                item.setFavour(false);
                                item.setFavourCount(item.getFavourCount()
                                        + Integer.valueOf(receiverValue));
                            }
                            break;
                        }
                    }
                    break;
                // 投票
                case 2:
                    for (int i = 0; i < size; i++) {
                        item = noteList.get(i);
                        if (item != null && item.getPostId() == receiverId) {
                            List<AffixBean> affixList = item.getAffixList();
                            AffixBean affix = null;
                            if (affixList != null && affixList.size() > 0) {
                                int size2 = affixList.size();
                                for (int j = 0; j < size2; j++) {
                                    AffixBean tempAffix = affixList.get(j);
                                    // The first affix of type 4 carries the vote; the chosen
                                    // option is stored, the total goes up by one and the matching
                                    // option's count by one, which requires a non-null option
                                    // list.
                                    if (tempAffix != null && tempAffix.getAffixType() == 4) {
                                        affix = tempAffix;
                                        break;
                                    }
                                }
                            }
                            if (affix != null) {
                                long voteOptionId = Long.valueOf(receiverValue);
                                affix.setVoteOptionId(voteOptionId);
                                affix.setCount(affix.getCount() + 1);
                                List<VoteBean> list = affix.getVoteOptionList();
                                VoteBean vote;
                                for (int j = 0; j < list.size(); j++) {
                                    vote = list.get(j);
                                    if (voteOptionId == vote.getOptionId()) {
                                        vote.setVoteCount(vote.getVoteCount() + 1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // 关注
                case 4:
                    // A follow broadcast for the topic on screen updates the button label and the
                    // cached bean; other ids are ignored.
                    if (topicId > 0 && receiverId > 0 && topicId == receiverId) {
                        tv_public_fade_title_save.setText("取消关注");
                        topic.setFollow(true);
                    }
                    break;
                default:
                    break;
            }
            // Set for every handled broadcast, even when nothing matched; onResume performs the
            // single rebind.
            refreshListFlag = true;
        } else {
            Tips.tipShort("数据错误");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // A post returned by the publisher goes to the top of the list and hides the empty
                // block.
                case 0:
                    NoteBean note = (NoteBean) data.getSerializableExtra("WD_KEY_NOTE_ENTITY");
                    if (note != null) {
                        if (noteList != null) {
                            noteList.add(0, note);
                            adapter.setData(noteList);
                            adapter.notifyDataSetChanged();
                            ll_null.setVisibility(View.GONE);
                            lv_note.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 19:
                    // The new description from topic management replaces the cached one and the
                    // header text.
                    topic.setDesc(data.getStringExtra("desc"));
                    ViewUtils.textViewSetText(tv_focus_info, topic.getDesc(), "", true);
                    break;
                case 20:
                    // Operation defaults to 9999, which matches no case; 0 updates a comment count
                    // and 1 removes a deleted post.
                    int operation = data.getIntExtra("WD_KEY_OPERATION", 9999);
                    switch (operation) {
                        case 0:
                            updateComment(data.getLongExtra("postId", 0), data.getIntExtra("WD_KEY_COMMENT_COUNT", 0));
                            break;
                        case 1:
                            // Reuses the note variable declared in case 0, which is in scope for
                            // the whole switch.
                            note = (NoteBean) data.getSerializableExtra("post");
                            if (note != null && note.getPostId() > 0) {
                                deleteNote(note.getPostId());
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /* 浮层教程显示时，返回键只关闭浮层 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the overlay is visible only closes it and stores the same seen flag as
        // closeTutorial; super is skipped, so the base back handling does not run for this press.
        if (keyCode == KeyEvent.KEYCODE_BACK && fl_tutorial.getVisibility() == View.VISIBLE) {
            //浮层埋点
            MobclickAgent.onPageEnd("onFloatViewShow");
            fl_tutorial.setVisibility(View.GONE);
            if ((noteType & 8) == 8 || topicType==1){
                App.getSharePref().edit().putBoolean("WD_KEY_COMPREHEND_CHECKIN_TUTORIAL", true).commit();
            }else{
                App.getSharePref().edit().putBoolean("WD_KEY_COMPREHEND_NOTE_TUTORIAL", true).commit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭浮层教程
     */
    private void closeTutorial(){
        // No-op when the overlay is hidden, so the repeated calls from onClick neither log a
        // second page end nor rewrite the flag.
        if (fl_tutorial.getVisibility() == View.VISIBLE) {
            //浮层埋点
            MobclickAgent.onPageEnd("onFloatViewShow");
            fl_tutorial.setVisibility(View.GONE);
            // The flag written matches the tutorial initViews chose, using the same check-in test.
            if ((noteType & 8) == 8 || topicType==1){
                App.getSharePref().edit().putBoolean("WD_KEY_COMPREHEND_CHECKIN_TUTORIAL", true).commit();
            }else{
                App.getSharePref().edit().putBoolean("WD_KEY_COMPREHEND_NOTE_TUTORIAL", true).commit();
            }
        }
    }
}
