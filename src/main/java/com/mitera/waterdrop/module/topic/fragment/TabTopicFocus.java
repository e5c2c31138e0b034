/*
 * Shows a tab of followed topics: a looping banner pager at the top, a paged list of followed
 * topics below it, and two header rows that open the created-topic and joined-topic lists. Every
 * load goes through getTopicList, which pages with pageIndex. Page 1 wipes the list and rebuilds
 * the banner, while later pages only append. Pull-down resets to page 1 and pull-up fetches the
 * next page. Which header rows show is decided from the counts in each response and cached as 0/1
 * flags in shared preferences, which onResume reads back to restore the rows before any new
 * response arrives.
 */
package com.mitera.waterdrop.module.topic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.activity.TopicListAct;
import com.mitera.waterdrop.module.topic.adapter.FocusBannerVpAdapter;
import com.mitera.waterdrop.module.topic.adapter.TopicAdapter;
import com.mitera.waterdrop.module.topic.bean.FollowBannerBean;
import com.mitera.waterdrop.module.topic.bean.TopicListBean;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.CalculateHeightListView;
import com.mitera.waterdrop.views.PageControlView;
import com.mitera.waterdrop.views.autovp.AutoScrollViewPager;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注板块
 * 
 */
public class TabTopicFocus extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ScrollView>, AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Banner pager; it is given banner count + 2 pages so that the first and last pages act as
     * wrap-around copies, which onPageSelected jumps away from.
     */
    private AutoScrollViewPager auto_vp;
    /**
     * Dot indicator with one dot per real banner, set up through setCount when page 1 arrives.
     */
    private PageControlView dot_view;

    /**
     * Inflated banner page views, rebuilt from scratch on every page-1 response and handed to the
     * banner adapter.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private FocusBannerVpAdapter bannerVpAdapter;
    private FrameLayout fl_auto_vp;
    private PullToRefreshScrollView lv_ptr;
    private CalculateHeightListView lv_focus;
    private LinearLayout ll_null;
    private ImageView iv_null;
    private TextView tv_null;
    private LinearLayout topic_ll;

    /**
     * Next page to request, starting at 1. It advances only after a successful response that
     * carries a topic list, so a failed or empty load-more asks for the same page again.
     */
    private int pageIndex = 1;

    private RelativeLayout rl_created_topic;
    private RelativeLayout rl_joined_topic;
    private RelativeLayout rl_divider;

    private TopicAdapter adapter;

    /**
     * Accumulated topics across all loaded pages; the same list object is passed to the adapter on
     * every setData call.
     */
    private List<TopicBean> topicList = new ArrayList<>();
    /**
     * Replaced by the response's banner list on page 1, and read by onPageSelected to map pager
     * positions to real banners.
     */
    private List<FollowBannerBean> followBannerList = new ArrayList<FollowBannerBean>();

    private Bitmap bitmap = null;

    final String participate_topic_title = "";

    /**
     * Set when a click clears a topic's fresh marker, so that onResume rebinds the adapter once
     * without a network call.
     */
    private boolean flagReRresh = false;

    /**
     * No super call and nothing is written, so this fragment adds no entries of its own to
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the inflated
        // view is returned unattached.
        View v = inflater.inflate(R.layout.fragment_topic_focus, container,
                false);
        initViews(v);
        return v;
    }

    /**
     * Binds the views, configures the banner pager and the topic list, then starts the first page
     * load. Because this runs from every onCreateView, each new view issues its own request.
     */
    private void initViews(View v) {
        dot_view = (PageControlView) v.findViewById(R.id.dot_view);
        lv_ptr = (PullToRefreshScrollView) v.findViewById(R.id.lv_ptr);
        lv_focus = (CalculateHeightListView) v.findViewById(R.id.lv_focus);
        ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
        iv_null = (ImageView) v.findViewById(R.id.iv_null);
        tv_null = (TextView) v.findViewById(R.id.tv_null);
        topic_ll = (LinearLayout) v.findViewById(R.id.topic_ll);

        rl_created_topic = (RelativeLayout) v
                .findViewById(R.id.rl_created_topic);

        rl_joined_topic = (RelativeLayout) v.findViewById(R.id.rl_joined_topic);
        rl_divider = (RelativeLayout) v.findViewById(R.id.rl_divider);

        fl_auto_vp = (FrameLayout) v.findViewById(R.id.fl_auto_vp);
        auto_vp = (AutoScrollViewPager) v.findViewById(R.id.auto_vp);
        // Auto-advance every 5000 ms, pause while touched, cycle, and animate at the borders.
        auto_vp.setInterval(5000L);
        auto_vp.setStopScrollWhenTouch(true);
        auto_vp.setDirection(1);
        auto_vp.setCycle(true);
        auto_vp.setBorderAnimation(true);
        // Page changes go to onPageSelected, which handles the wrap-around jumps.
        auto_vp.setOnPageChangeListener(this);

        // The adapter is built around topicList; later updates pass the same list back through
        // setData.
        adapter = new TopicAdapter(TabTopicFocus.this.getActivity(), topicList,
                2, 0L);
        lv_focus.setAdapter(adapter);

        // The first drawable is for inactive dots and the second for the active one.
        dot_view.initImageSourceId(R.drawable.banner_dot_offfocus,
                R.drawable.banner_dot_onfocus);
        lv_focus.setOnItemClickListener(this);
        lv_ptr.setOnRefreshListener(this);

        rl_created_topic.setOnClickListener(this);
        rl_joined_topic.setOnClickListener(this);
        // A recreated view starts from page 1, so the banners are built again on its new pager.
        pageIndex = 1;
        getTopicList();
        // Empty-state image and text for ll_null, which getTopicList shows when no topics are
        // loaded.
        iv_null.setImageResource(R.drawable.iv_null_topic);
        tv_null.setText("去关注感兴趣的话题吧");
    }

    /**
     * Either reloads, rebinds or leaves the list alone, then restores the header rows from the
     * cached flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A focus flag of 1 requests a full reload from page 1; resetting it to 0 makes that
        // reload happen only once.
        if (App.getFocusFlag() == 1) {
            pageIndex = 1;
            getTopicList();
            App.saveFocusFlag(0);
        } else {
            // Without a reload request, only a fresh-marker change from onItemClick triggers a
            // local rebind, and topic_ll is shown when the list is empty.
            if (flagReRresh) {
                flagReRresh = false;
                adapter.setData(topicList);
                if (topicList != null && topicList.size() == 0) {
                    topic_ll.setVisibility(View.VISIBLE);
                } else {
                    topic_ll.setVisibility(View.GONE);
                }
            }
        }
        // These flags are written by the last response, so the header rows reappear before new
        // data comes in. When both are 0, topic_ll keeps whatever state was set above.
        int created = App.getSharePref().getInt("WD_KEY_MY_CREATED_TOPIC", 0);
        int viewed = App.getSharePref().getInt("WD_KEY_MY_VIEWED_TOPIC", 0);
        if (created != 0 || viewed != 0) {
            topic_ll.setVisibility(View.VISIBLE);
            // Example: created 1 and viewed 0 shows only the created row; 0 and 1 shows only the
            // joined row; any other nonzero pair shows both rows with the divider.
            if (created == 1 && viewed == 0) {
                rl_joined_topic.setVisibility(View.GONE);
                rl_divider.setVisibility(View.GONE);
                rl_created_topic.setVisibility(View.VISIBLE);
            } else if (created == 0 && viewed == 1) {
                rl_divider.setVisibility(View.GONE);
                rl_joined_topic.setVisibility(View.VISIBLE);
                rl_created_topic.setVisibility(View.GONE);
            } else {
                rl_divider.setVisibility(View.VISIBLE);
                rl_joined_topic.setVisibility(View.VISIBLE);
                rl_created_topic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Issues one GET for the current pageIndex with a page size of 10 and withCount and recommend
     * set to 1. All view updates happen in the listeners below.
     */
    private void getTopicList() {

        // The blocking dialog appears only for the first page; load-more relies on the pull
        // indicator instead.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(getActivity());
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("withCount", String.valueOf(1));
        params.put("recommend", String.valueOf(1));
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));

        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<TopicListBean> detailRequest = new DefaultReqest<TopicListBean>(
                Request.Method.GET, Configs.WD_REQ_TOPIC_FOLLOWLIST, params,
                TopicListBean.class,
                new Response.Listener<TopicListBean>() {
                    @Override
                    public void onResponse(TopicListBean result) {
                        // If the fragment is no longer attached when the response arrives, the
                        // result is dropped without touching any views.
                        if (getActivity() == null) {
                            return;
                        }

                        // Both the pull indicator and the dialog are ended whatever the result
                        // turns out to be.
                        lv_ptr.onRefreshComplete();
                        ProgressDialog.dismissDialog();

                        if (result != null) {
                            // A code of 1 is treated as success; any other code falls to the
                            // branch that shows the server message.
                            if (result.getCode() == 1) {

                                // A fresh load empties the topic and banner state and detaches the
                                // adapter, so the pager shows no stale pages while it is rebuilt.
                                if (pageIndex == 1) {
                                    topicList.clear();
                                    imageViews.clear();
                                    followBannerList.clear();
                                    bannerVpAdapter = null;
                                    auto_vp.setAdapter(bannerVpAdapter);
                                }

                                if (result.getFollowTopicBannerList() != null
                                        && pageIndex == 1) {
                                    followBannerList = result
                                            .getFollowTopicBannerList();

                                    // Two extra pages allow the wrap. For example, 3 banners give
                                    // 5 pages: page 0 mirrors the last banner and page 4 mirrors
                                    // the first.
                                    int length = followBannerList.size() + 2;

                                    dot_view.setCount(followBannerList.size());
                                    // The first dot is selected to match setCurrentItem(1) below,
                                    // where page 1 is the first real banner.
                                    dot_view.snapCurrentIndex(0);

                                    for (int i = 0; i < length; i++) {
                                        ImageView imageView = (ImageView) LayoutInflater
                                                .from(TabTopicFocus.this
                                                        .getActivity()).inflate(
                                                        R.layout.item_banner,
                                                        null);
                                        imageViews.add(imageView);
                                    }
                                    if (imageViews != null
                                            && imageViews.size() >= 1) {

                                        fl_auto_vp.setVisibility(View.VISIBLE);

                                        if (bannerVpAdapter == null) {
                                            bannerVpAdapter = new FocusBannerVpAdapter(
                                                    TabTopicFocus.this
                                                            .getActivity(),
                                                    imageViews,
                                                    followBannerList);

                                            if (followBannerList != null
                                                    && followBannerList.size() > 0) {
                                                // The adapter is attached only when at least one
                                                // banner exists. Position 1 is chosen because page 0
                                                // is a wrap copy, and an offscreen limit of 3 keeps
                                                // the neighbouring pages alive.
                                                auto_vp.setAdapter(bannerVpAdapter);
                                                auto_vp.setOffscreenPageLimit(3);
                                                auto_vp.setCurrentItem(1);
                                            }
                                        } else {
                                            bannerVpAdapter
                                                    .notifyDataSetChanged();
                                        }

                                    } else {
                                        fl_auto_vp.setVisibility(View.GONE);
                                    }
                                    // With exactly one banner, scrolling stops and the dots are
                                    // hidden.
                                    if (followBannerList.size() == 1) {
                                        auto_vp.stopAutoScroll();
                                        dot_view.setVisibility(View.INVISIBLE);
                                    } else {
                                        dot_view.setVisibility(View.VISIBLE);
                                        // Auto-scroll restarts after a 500 ms delay.
                                        auto_vp.startAutoScroll(500);
                                    }
                                }

                                // Appends the page and advances pageIndex. For example, after
                                // pages 1 and 2 with 10 items each, the list holds 20 items and
                                // pageIndex is 3.
                                if (result.getTopicList() != null) {
                                    topicList.addAll(result.getTopicList());
                                    adapter.setData(topicList);
                                    pageIndex++;
                                }

                                // The empty state depends on the accumulated list, so an empty
                                // later page keeps the earlier items visible.
                                if (topicList != null && topicList.size() != 0) {
                                    lv_focus.setVisibility(View.VISIBLE);
                                    ll_null.setVisibility(View.GONE);
                                } else {
                                    lv_focus.setVisibility(View.GONE);
                                    ll_null.setVisibility(View.VISIBLE);
                                }
                                // 下拉刷新请求回有数据时，设置为上下拉刷新模式
                                if (result.getTopicList() != null
                                        && result.getTopicList().size() > 0) {
                                    lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    // An empty page limits the view to pull-from-start, which
                                    // turns off load-more until a pull-down refresh returns items
                                    // again.
                                    lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }

                                // The counts decide the header rows, and the matching 0/1 flags
                                // are committed so that onResume restores the same layout. For
                                // example, createCount 2 with viewCount 0 shows only the created
                                // row and stores flags 1 and 0.
                                if (result.getCreateCount() > 0
                                        || result.getViewCount() > 0) {
                                    topic_ll.setVisibility(View.VISIBLE);
                                    if (result.getCreateCount() > 0
                                            && result.getViewCount() <= 0) {
                                        rl_joined_topic
                                                .setVisibility(View.GONE);
                                        rl_divider.setVisibility(View.GONE);
                                        rl_created_topic
                                                .setVisibility(View.VISIBLE);
                                        App.getSharePref()
                                                .edit()
                                                .putInt("WD_KEY_MY_CREATED_TOPIC",
                                                        1).commit();
                                        App.getSharePref()
                                                .edit()
                                                .putInt("WD_KEY_MY_VIEWED_TOPIC",
                                                        0).commit();
                                    } else if (result.getCreateCount() <= 0
                                            && result.getViewCount() > 0) {
                                        rl_divider.setVisibility(View.GONE);
                                        rl_joined_topic
                                                .setVisibility(View.VISIBLE);
                                        rl_created_topic
                                                .setVisibility(View.GONE);
                                        App.getSharePref()
                                                .edit()
                                                .putInt("WD_KEY_MY_CREATED_TOPIC",
                                                        0).commit();
                                        App.getSharePref()
                                                .edit()
                                                .putInt("WD_KEY_MY_VIEWED_TOPIC",
                                                        1).commit();
                                    } else {
                                        rl_divider.setVisibility(View.VISIBLE);
                                        rl_joined_topic
                                                .setVisibility(View.VISIBLE);
                                        rl_created_topic
                                                .setVisibility(View.VISIBLE);
                                        App.getSharePref()
                                                .edit()
                                                .putInt("WD_KEY_MY_CREATED_TOPIC",
                                                        1).commit();
                                        App.getSharePref()
                                                .edit()
                                                .putInt("WD_KEY_MY_VIEWED_TOPIC",
                                                        1).commit();
                                    }
                                } else {
                                    // When neither count is positive, the rows are hidden and both
                                    // flags are cleared.
                                    topic_ll.setVisibility(View.GONE);
                                    App.getSharePref()
                                            .edit()
                                            .putInt("WD_KEY_MY_CREATED_TOPIC",
                                                    0).commit();
                                    App.getSharePref()
                                            .edit()
                                            .putInt("WD_KEY_MY_VIEWED_TOPIC", 0)
                                            .commit();
                                }

                            } else {
                                // A failure on the first page shows the empty state with pull-down
                                // only. On later pages both modes stay on, so load-more retries
                                // the unchanged pageIndex.
                                if (pageIndex == 1) {
                                    lv_focus.setVisibility(View.GONE);
                                    ll_null.setVisibility(View.VISIBLE);
                                    lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // The server-supplied message is shown to the user as a short tip.
                                Tips.tipShort(result.getMessage());
                            }
                        } else {
                            Tips.tipLong("\u670d\u52a1\u5668\u65f7\u5de5\uff0c\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network error the indicators are stopped and pageIndex is
                        // unchanged, so the next pull repeats the same page.
                        lv_ptr.onRefreshComplete();
                        ProgressDialog.dismissDialog();
                        Tips.tipShort("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25");
                    }
                });
        queue.add(detailRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The item comes from the list's adapter; a null item is replaced by an empty bean, so
        // startAct always receives an object. The cast below requires the host activity to be a
        // BaseActivity.
        ListView lv = (ListView) parent;
        TopicBean topic = (TopicBean) lv.getItemAtPosition(position);
        if (topic == null) {
            topic = new TopicBean();
        }
        // The fresh marker is cleared locally rather than refetched, and onResume later rebinds
        // the list so the change shows.
        if (topic.getFresh() > 0) {
            topic.setFresh(0);
            flagReRresh = true;
        }
        ((BaseActivity) getActivity()).startAct(topic);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        dot_view.getBottom();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Landing on a wrap page jumps without animation to the real page it copies. With 3 banners,
     * position 4 jumps to 1 and position 0 jumps to 3, while positions 1 to 3 stay put.
     */
    @Override
    public void onPageSelected(int position) {
        if (followBannerList != null && followBannerList.size() > 0) {
            int currIndex = position;
            int size = followBannerList.size();
            if (position == 0) {
                currIndex = size;
            } else if (position == size + 1) {
                currIndex = 1;
            }
            // The dot index is the pager position modulo the banner count.
            dot_view.snapCurrentIndex(position % followBannerList.size());
            if (position != currIndex) {
                // 不用动画
                auto_vp.setCurrentItem(currIndex, false);
            }
        }
    }

    /**
     * Shows the current date and time as the last-updated label, then reloads from page 1.
     */
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ScrollView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        pageIndex = 1;
        getTopicList();
    }

    /**
     * Fetches the next page, because pageIndex was already advanced by the last successful load.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getTopicList();
    }

    @Override
    public void onClick(View v) {
        // The title extra is 0 for the created list and 1 for the joined list. Both rows start the
        // activity through the parent fragment, so this fragment must be nested inside one.
        switch (v.getId()) {
        case R.id.rl_created_topic: {
            Intent intent = new Intent(App.getContext(), TopicListAct.class);
            intent.putExtra("title", 0);
            getParentFragment().startActivity(intent);
            break;
        }
        case R.id.rl_joined_topic: {
            Intent intent = new Intent(App.getContext(), TopicListAct.class);
            intent.putExtra("title", 1);
            getParentFragment().startActivity(intent);
            break;
        }

        }
    }
}
