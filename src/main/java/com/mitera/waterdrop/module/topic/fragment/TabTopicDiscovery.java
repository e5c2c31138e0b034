/*
 * Shows recommended topics in a pull-to-refresh list, with an auto-scrolling banner pager and dot
 * indicator above it that are built only from the first page. initViews wires the views and starts
 * the first load. getHotTopicList requests the current pageIndex. On page 1 its callback clears
 * all shared state, then it rebuilds the banners, appends topics not already seen by id and
 * advances pageIndex. Pull-down resets pageIndex to 1 and pull-up requests whatever page is next.
 * onPageSelected maps the banner pager's padded positions back to real banners.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.adapter.DiscoveryBannerVpAdapter;
import com.mitera.waterdrop.module.topic.adapter.TopicAdapter;
import com.mitera.waterdrop.module.topic.bean.HotBannerBean;
import com.mitera.waterdrop.module.topic.bean.TopicListBean;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.PageControlView;
import com.mitera.waterdrop.views.autovp.AutoScrollViewPager;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题 发现Fragment
 * 
 * 包括热门banner及热门话题列表
 */
public class TabTopicDiscovery extends Fragment implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private PullToRefreshScrollView lv_ptr;
	private ListView lv_popular;
	private PageControlView dot_view; // banner小圆点
	private LinearLayout ll_null;
	private TextView tv_null, tv_hot;
	private ImageView iv_null;

	/**
	 * The next page to request. It is advanced only by a successful response that carries a topic
	 * list, and the value 1 makes the callback reset the list and banners.
	 */
	private int pageIndex = 1;
	private Bitmap bitmap = null;
	private AutoScrollViewPager auto_vp; // 翻页广告
	private FrameLayout fl_auto_vp;

	/**
	 * Topic ids already added to topics, with key and value the same. Lookups here stop a topic
	 * that appears on two pages from being listed twice.
	 */
	private Map<Long, Long> map = new HashMap<Long, Long>();
	private TopicAdapter adapter;

	private List<TopicBean> topics = new ArrayList<TopicBean>();
	private List<HotBannerBean> hotBannerList = new ArrayList<HotBannerBean>();

	private DiscoveryBannerVpAdapter bannerVpAdapter;
	/**
	 * One view per pager page, which is the banner count plus two wrap-around pages.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_topic_discovery, container,
				false);
		initViews(v);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void initViews(View v) {
		lv_ptr = (PullToRefreshScrollView) v.findViewById(R.id.lv_ptr);
		lv_popular = (ListView) v.findViewById(R.id.lv_popular);
		dot_view = (PageControlView) v.findViewById(R.id.dot_view);
		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
		tv_hot = (TextView) v.findViewById(R.id.tv_hot);

		auto_vp = (AutoScrollViewPager) v.findViewById(R.id.auto_vp);
		// The pager flips every 5000 ms, cycles, and stops while touched.
		auto_vp.setInterval(5000);
		auto_vp.setDirection(1);
		auto_vp.setStopScrollWhenTouch(true);
		auto_vp.setCycle(true);
		auto_vp.setBorderAnimation(true);
		auto_vp.setOnPageChangeListener(this);

		fl_auto_vp = (FrameLayout) v.findViewById(R.id.fl_auto_vp);
		dot_view.initImageSourceId(R.drawable.banner_dot_offfocus,
				R.drawable.banner_dot_onfocus);
		// The adapter is built over the same topics list that the callback fills. The chained call
		// needs a user to be present at this point, or it throws.
		adapter = new TopicAdapter(getActivity(), topics, 3, App.getUserInfo()
				.getUser().getUserId());
		lv_ptr.setOnRefreshListener(this);
		lv_popular.setAdapter(adapter);
		lv_popular.setOnItemClickListener(this);

		// A recreated view starts from page 1, so the banners are built again on its new pager.
		pageIndex = 1;
		getHotTopicList();

	}

	/**
	 * 加载热门话题列表（含热门banner）。
	 */
	private void getHotTopicList() {
		// The blocking dialog appears only for the first page, and the pull-to-refresh footer
		// covers later pages.
		if (pageIndex == 1) {
			ProgressDialog.showDialog(getActivity());
		}
		Map<String, String> params = new HashMap<String, String>();
		// The request asks for recommended topics, 15 per page.
		params.put("recommend", String.valueOf(1));
		params.put("page", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(15));
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<TopicListBean> detailRequest = new DefaultReqest<TopicListBean>(
				0, Configs.WD_REQ_TOPIC_HOTLIST, params,
				TopicListBean.class, new Response.Listener<TopicListBean>() {
					@Override
					public void onResponse(TopicListBean result) {
						// The response can arrive after the fragment has detached. It returns here
						// before any view is touched.
						if (getActivity() == null) {
							return;
						}
						lv_ptr.onRefreshComplete();
						ProgressDialog.dismissDialog();
						if (result != null) {
							// Only code 1 is treated as success. Any other code falls through to
							// the message branch below.
							if (result.getCode() == 1) {
								// A first-page result replaces everything. Passing the null
								// adapter detaches the old banner pages before new views are
								// built.
								if (pageIndex == 1) {
									topics.clear();
									imageViews.clear();
									bannerVpAdapter = null;
									hotBannerList.clear();
									auto_vp.setAdapter(bannerVpAdapter);

									map.clear();
								}

								if (result.getHotTopicBannerList() != null
										&& pageIndex == 1) {
									hotBannerList = result
											.getHotTopicBannerList();
									// The two extra pages are wrap copies. For example, 3 banners
									// give 5 pages: position 0 mirrors banner 3 and position 4
									// mirrors banner 1.
									int count = hotBannerList.size() + 2;
									dot_view.setCount(hotBannerList.size());
									dot_view.snapCurrentIndex(0);
									for (int i = 0; i < count; i++) {
										ImageView imageView = (ImageView) LayoutInflater
												.from(getActivity()).inflate(
														R.layout.item_banner,
														null);
										imageViews.add(imageView);
									}
									if (imageViews == null
											|| imageViews.size() < 1) {
										fl_auto_vp.setVisibility(View.GONE);
									} else {
										fl_auto_vp.setVisibility(View.VISIBLE);
										if (bannerVpAdapter == null) {
											bannerVpAdapter = new DiscoveryBannerVpAdapter(
													getActivity(), imageViews,
													hotBannerList);

											// The adapter is attached only when at least one real
											// banner exists. Starting at item 1 skips the leading
											// wrap copy.
											if (hotBannerList != null
													&& hotBannerList.size() > 0) {
												auto_vp.setAdapter(bannerVpAdapter);
												auto_vp.setOffscreenPageLimit(3);
												auto_vp.setCurrentItem(1);
											}
										}
									}
									// A single banner does not rotate, and its dots are hidden.
									if (hotBannerList.size() == 1) {
										auto_vp.stopAutoScroll();
										dot_view.setVisibility(View.INVISIBLE);
									} else {
										dot_view.setVisibility(View.VISIBLE);
										auto_vp.startAutoScroll(500);
									}
								}

								// Example: page 1 returns ids 5 and 6, and page 2 returns 6 and 7.
								// Only 7 is appended, because 6 is already in map.
								if (result.getTopicList() != null) {
									if (result.getTopicList() != null
											&& result.getTopicList().size() > 0) {
										for (int i = 0; i < result
												.getTopicList().size(); i++) {
											long belongTopicId = result
													.getTopicList().get(i)
													.getTopicId();
											if (map.get(belongTopicId) == null) {
												topics.add(result
														.getTopicList().get(i));
												map.put(belongTopicId,
														belongTopicId);
											}
										}
									}

									adapter.setData(topics);

									// The page advances only when a topic list came back. A
									// response without one makes the next pull-up request the same
									// page again.
									pageIndex++;
								}

								// The empty-state view is shown only when nothing has accumulated
								// across all loaded pages.
								if (topics != null && topics.size() != 0) {
									lv_popular.setVisibility(View.VISIBLE);// 显示推荐列表
									ll_null.setVisibility(View.GONE); // 隐藏异常情况
									tv_hot.setVisibility(View.VISIBLE);
								} else {
									lv_popular.setVisibility(View.GONE); // 隐藏推荐列表
									ll_null.setVisibility(View.VISIBLE); // 显示异常情况
									tv_hot.setVisibility(View.GONE);
								}

								// An empty page is taken as the end of the list, so only pull-down
								// stays enabled.
								if (result.getTopicList() != null
										&& result.getTopicList().size() > 0) {
									lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}

							} else {
								// A failure on page 1 shows the empty state. A failure on a later
								// page keeps the loaded list and leaves pull-up on, so the same
								// page can be retried.
								if (pageIndex == 1) {
									lv_popular.setVisibility(View.GONE);
									ll_null.setVisibility(View.VISIBLE);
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
						// pageIndex is left unchanged on a network error, so the next pull
						// requests the same page.
						lv_ptr.onRefreshComplete();
						ProgressDialog.dismissDialog();
						Tips.tipShort("网络不给力，信息提交失败");
					}
				});
		queue.add(detailRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView) parent;
		// A null item is replaced with an empty bean, so the intent extras still carry its default
		// values.
		TopicBean result = (TopicBean) lv.getItemAtPosition(position);
		if (result == null) {
			result = new TopicBean();
		}
		Intent intent = new Intent(App.getContext(), ComprehendAct.class);
		// The topic is opened in ComprehendAct with type 2 and the topic's id, type and owner.
		intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
		intent.putExtra("topicId", result.getTopicId());
		intent.putExtra("topicType", result.getType());
		intent.putExtra("userId", result.getUserId());
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		dot_view.getBottom();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position mapping depends on the banner count, so nothing happens while there are no
		// banners.
		if (hotBannerList != null && hotBannerList.size() > 0) {
			int currIndex = position;
			int size = hotBannerList.size();
			// 首尾为循环用的占位页，跳到对应的真实页
			if (position == 0) {
				currIndex = size;
			} else if (position == size + 1) {
				currIndex = 1;
			}

			// The dot index follows the real banner page. With 3 banners, positions 1, 2, 3
			// give dots 0, 1, 2.
			dot_view.snapCurrentIndex(currIndex - 1);

			// The pager jumps without animation only from a wrap page. With 3 banners, position 4
			// jumps to 1 and position 0 jumps to 3, so the cycle looks seamless.
			if (position != currIndex) {
				auto_vp.setCurrentItem(currIndex, false);
			}
		}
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
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The pull header's last-updated label is set to the current date and time in abbreviated
		// form.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Resetting to page 1 makes the callback clear the list, the id map and the banners before
		// it refills them.
		pageIndex = 1;
		getHotTopicList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The request uses the pageIndex left by the last successful response, which is the
		// following page.
		getHotTopicList();
	}
}
