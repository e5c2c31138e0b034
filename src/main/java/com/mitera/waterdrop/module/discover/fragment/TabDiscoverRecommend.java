/*
 * Shows a banner carousel above one list of recommended topics followed by latest topics. When the
 * activity is created, any JSON cached in shared preferences is rendered first. Then one batched
 * GET fetches the banner, recommend and latest sections. Its handler clears the shared lists and
 * passes each section's JSON to getJson, which parses, caches and renders it. Pull-to-refresh
 * repeats the same request. The banner pager holds one padding page on each side of the real
 * pages, and onPageSelected jumps from a padding page to the real page it copies.
 */
package com.mitera.waterdrop.module.discover.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.module.discover.adapter.BannerVpAdapter;
import com.mitera.waterdrop.module.discover.bean.BannerBean;
import com.mitera.waterdrop.module.discover.bean.BannerListBean;
import com.mitera.waterdrop.module.discover.bean.TopicListBean;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.adapter.TopicModifyAdapter;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.PageControlView;
import com.mitera.waterdrop.views.autovp.AutoScrollViewPager;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页面-推荐界面
 * 
 */
public class TabDiscoverRecommend extends Fragment implements IXListViewRefreshListener,
		ViewPager.OnPageChangeListener, TopicModifyAdapter.TopicItemClickListener {
	private FrameLayout flAuto;
	private AutoScrollViewPager asvp;
	private Bitmap bitmap = null;
	private PageControlView pcv;
	private View header;
	private XListView lvTopic;
	private LinearLayout llNull;
	private ImageView ivNull;
	private TextView tvNull;

	private BannerVpAdapter bannerVpAdapter;

	private TopicModifyAdapter adapter;
	/**
	 * Recommend items come first, then latest items, both in server order; recommendCount marks
	 * where the recommend section ends, and onItemClick uses it.
	 */
	private List<TopicBean> topics = new ArrayList<TopicBean>();
	private List<BannerBean> bannerList = new ArrayList<BannerBean>();
	/**
	 * Holds one inflated view per pager page, which is the banner count plus two.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private String className = this.getClass().getName();
	/**
	 * Raw size of the last non-empty recommend list, null entries included, so it can exceed the
	 * number of recommend items actually added to topics.
	 */
	private int recommendCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discover_recommend,
				container, false);
		initViews(v);

		return v;
	}

	/**
	 * The header holds the carousel, the page dots and the empty-state view, and it scrolls with
	 * the topic list as a non-selectable header row.
	 */
	private void initViews(View v) {
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_top_screen, null);
		if (header != null) {
			flAuto = (FrameLayout) header.findViewById(R.id.fl_auto_vp);
			flAuto.setFocusable(true);
			flAuto.setFocusableInTouchMode(true);
			flAuto.requestFocus();
			pcv = (PageControlView) header.findViewById(R.id.pcv);
			llNull = (LinearLayout) header.findViewById(R.id.ll_null);
			ivNull = (ImageView) header.findViewById(R.id.iv_null);
			tvNull = (TextView) header.findViewById(R.id.tv_null);

			// The empty-state block sits 100dp below the top of the header, centred horizontally.
			LinearLayout.LayoutParams ll_null_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_null_params.topMargin = PxAndDipUtils.dip2px(getActivity(),
					100.0F);
			ll_null_params.gravity = Gravity.CENTER_HORIZONTAL;
			llNull.setLayoutParams(ll_null_params);
			asvp = (AutoScrollViewPager) header.findViewById(R.id.auto_vp);

			// The pager advances every 5000 ms, pauses while touched and wraps around.
			asvp.setInterval(5000L);
			asvp.setStopScrollWhenTouch(true);
			asvp.setDirection(AutoScrollViewPager.RIGHT);
			asvp.setCycle(true);
			asvp.setBorderAnimation(true);
			asvp.setOnPageChangeListener(this);
			pcv.initImageSourceId(R.drawable.banner_dot_offfocus,
					R.drawable.banner_dot_onfocus);
			ivNull.setImageResource(R.drawable.iv_null_topic);
			tvNull.setText("去关注感兴趣的话题吧");
		}
		lvTopic = (XListView) v.findViewById(R.id.lv_ptr);
		// The header is added here, before onActivityCreated sets the adapter, because older
		// ListView versions reject headers added after setAdapter.
		lvTopic.addHeaderView(header, null, false);
		lvTopic.setPullRefreshEnable(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the fragment's view is recreated, the existing adapter is kept, refreshed and set
		// on the new list view.
		if (adapter == null) {
			adapter = new TopicModifyAdapter(getActivity(), topics, this);
			adapter.setListType(TopicModifyAdapter.TAB_RECOMMEND);
			lvTopic.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			lvTopic.setAdapter(adapter);
		}

		// Cached responses from the last successful request are rendered at once if any of the
		// three is non-empty; the network result later replaces them.
		String bannerJson = App.getSharePref().getString(
						"WD_KEY_JSON_F2R_BANNER", "");
		String recommendJson = App.getSharePref().getString(
						"WD_KEY_JSON_F2R_RECOMMENDLIST", "");
		String latestJson = App.getSharePref().getString(
						"WD_KEY_JSON_F2R_NEWLIST", "");
		if (!TextUtils.isEmpty(bannerJson) || !TextUtils.isEmpty(recommendJson)
				|| !TextUtils.isEmpty(latestJson)) {
			getJson(bannerJson, recommendJson, latestJson, true);
		}

		getRecommendList();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(className);
	}

	private void getRecommendList() {
		ProgressDialog.showDialog(getActivity());
		// Three calls travel as a JSON array in one parameter; the response handler reads their
		// results under dotted keys such as ad.getBannerList.
		String batch = "[\"method=ad/getBannerList&type=3\",\"method=topic/latestList&page=1&pageSize=15\",\"method=topic/recommendList&page=1&pageSize=15\"]";
		Map<String, String> params = new HashMap<>();
		params.put("batchMethodFeed", batch);

		RequestQueue queue = MyVolley.getRequestQueue();
		final DefaultReqest<LinkedHashMap> detailRequest = new DefaultReqest<LinkedHashMap>(
				Request.Method.GET,
				Configs.WD_REQ_LOGIN_BATCH_RUN, params,
				LinkedHashMap.class, new Response.Listener<LinkedHashMap>() {
					@Override
					public void onResponse(LinkedHashMap result) {
						lvTopic.stopRefresh();
						ProgressDialog.dismissDialog();

						// Clearing the lists and detaching the banner adapter lets getJson rebuild
						// everything from scratch; without this, each refresh would append
						// duplicate topics and banner pages.
						topics.clear();
						imageViews.clear();
						bannerList.clear();
						bannerVpAdapter = null;
						asvp.setAdapter(bannerVpAdapter);
						if (result != null) {
							// Each section is turned back into a JSON string so that getJson
							// parses and caches the same form that the preference path supplies.
							String bannerJson = GsonMapper
									.getInstance()
									.toJson(result.get("ad.getBannerList"));
							String recommendJson = GsonMapper
									.getInstance()
									.toJson(result.get("topic.recommendList"));
							String latestJson = GsonMapper
									.getInstance()
									.toJson(result.get("topic.latestList"));
							getJson(bannerJson, recommendJson, latestJson, false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinners stop, and the data already shown (cached or
						// earlier) stays on screen.
						lvTopic.stopRefresh();
						ProgressDialog.dismissDialog();
					}
				});
		queue.add(detailRequest);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		@SuppressWarnings("unused")
		int bottomMargin = pcv.getBottom();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if (bannerList != null && bannerList.size() > 0) {
			int currIndex = position;
			int size = bannerList.size();
			// Example with 3 banners, giving pages 0 to 4: page 0 maps to 3 (dot 2) and jumps
			// there; page 4 maps to 1 (dot 0) and jumps there; page 2 stays, with dot 1. The jump
			// is made without animation so the wrap is not visible.
			if (position == 0) {
				currIndex = size;
			} else if (position == size + 1) {
				currIndex = 1;
			}
			// Page 1 is the first banner, so its dot is currIndex - 1 (the padding pages map to
			// the real page they copy).
			pcv.snapCurrentIndex(currIndex - 1);
			if (position != currIndex) {
				asvp.setCurrentItem(currIndex, false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd(className);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	@Override
	public void onRefresh() {
		getRecommendList();
	}

	/**
	 * Each section is parsed in its own try block, so a malformed banner does not stop the topic
	 * lists. On the network path, each section that parses to a non-null bean is committed back to
	 * its preference key for the next launch.
	 */
	private void getJson(String bannerJson, String recommendJson,
			String latestJson, boolean isFromPref) {
		try {
			BannerListBean banner = GsonMapper.getInstance().fromJson(
					bannerJson, BannerListBean.class);
			if (banner != null) {
				if (!isFromPref) {
					App.getSharePref()
							.edit()
							.putString(
									"WD_KEY_JSON_F2R_BANNER",
									bannerJson).commit();
				}
				// If the parsed bean has no list, size() throws, and the catch below hides the
				// banner frame.
				bannerList = banner.getBannerList();
				int size = bannerList.size();
				// Two extra pages hold the padding copies; for example, 3 banners give 5 image
				// views.
				size = size + 2;
				pcv.setCount(bannerList.size());
				pcv.snapCurrentIndex(0);
				ImageView imageView = null;
				for (int i = 0; i < size; i++) {
					imageView = (ImageView) LayoutInflater.from(getActivity())
							.inflate(R.layout.item_banner, null);
					imageViews.add(imageView);
				}
				if (imageViews != null && imageViews.size() >= 1) {
					flAuto.setVisibility(View.VISIBLE);
					// A new adapter is built only when the field is null; the network path sets it
					// to null first, and the cached path runs when it is still at its initial
					// null.
					if (bannerVpAdapter == null) {
						bannerVpAdapter = new BannerVpAdapter(
								getActivity(), imageViews, bannerList);
						bannerVpAdapter.setType(3);
						if (bannerList != null && bannerList.size() > 0) {
							asvp.setAdapter(bannerVpAdapter);
							asvp.setOffscreenPageLimit(3);
							// Page 1 is the first real banner; page 0 is the padding copy of the
							// last one.
							asvp.setCurrentItem(1);
						}
					}
				} else {
					flAuto.setVisibility(View.GONE);
				}

				// With a single banner, auto-scroll stops and the dots are hidden; any other count
				// restarts scrolling.
				if (bannerList.size() == 1) {
					asvp.stopAutoScroll();
					pcv.setVisibility(View.INVISIBLE);
				} else {
					pcv.setVisibility(View.VISIBLE);
					asvp.startAutoScroll(500);
				}
			}
		} catch (Exception e) {
			Logger.e("数据解析错误");
			flAuto.setVisibility(View.GONE);
			e.printStackTrace();
		}

		try {
			TopicListBean recommend = GsonMapper.getInstance().fromJson(
					recommendJson, TopicListBean.class);
			if (recommend != null) {
				if (!isFromPref) {
					App.getSharePref()
							.edit()
							.putString(
									"WD_KEY_JSON_F2R_RECOMMENDLIST",
									recommendJson).commit();
				}
				// The first item gets the top flag and the section title, middle items get center,
				// and the last gets bottom. With one item, that item is only top and center; with
				// two, they are top/center and bottom.
				if (recommend.getTopicList() != null
						&& recommend.getTopicList().size() > 0) {
					int size = recommend.getTopicList().size();
					recommendCount = size;
					for (int i = 0; i < size; i++) {
						TopicBean item = (TopicBean) recommend.getTopicList().get(i);
						if (item != null) {
							if (i <= 0) {
								item.setTop(true);
								item.setCenter(true);
								item.setMainTitle("蜗牛推荐");
							} else if (i > 0 && i < (size - 1)) {
								item.setCenter(true);
							} else {
								item.setBottom(true);
							}
							topics.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("数据解析错误");
			e.printStackTrace();
		}

		// Latest topics are flagged the same way and appended after the recommend items, so
		// positions past recommendCount belong to this section.
		try {
			TopicListBean latest = GsonMapper.getInstance().fromJson(
					latestJson, TopicListBean.class);
			if (latest != null) {
				if (!isFromPref) {
					App.getSharePref()
							.edit()
							.putString(
									"WD_KEY_JSON_F2R_NEWLIST",
									latestJson).commit();
				}
				if (latest.getTopicList() != null
						&& latest.getTopicList().size() > 0) {
					int size = latest.getTopicList().size();
					for (int i = 0; i < size; i++) {
						TopicBean item = (TopicBean) latest.getTopicList().get(i);
						if (item != null) {
							if (i <= 0) {
								item.setTop(true);
								item.setCenter(true);
								item.setMainTitle("最新话题");
							} else if (i > 0 && i < (size - 1)) {
								item.setCenter(true);
							} else {
								item.setBottom(true);
							}
							topics.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("数据解析错误");
			e.printStackTrace();
		}

		// The adapter receives the same list instance that the fragment keeps filling and
		// clearing.
		adapter.setData(topics);
		// The empty state appears when neither topic section added an item, even if banners were
		// shown.
		if (topics == null || topics.size() <= 0) {
			llNull.setVisibility(View.VISIBLE);
		} else {
			llNull.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(TopicBean topic, int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The adapter's position is split at recommendCount for analytics; for example, with
		// recommendCount 5, position 3 logs F2R-B1 with n=3, and position 7 logs F2R-B2 with n=2.
		if (recommendCount - position > 0) {
			map.put("n", String.valueOf(position));
			MobclickAgent.onEvent(App.getContext(), "F2R-B1", map);
		} else {
			map.put("n", String.valueOf(position - recommendCount));
			MobclickAgent.onEvent(App.getContext(), "F2R-B2", map);
		}
		if (topic != null) {
			Intent intent = null;
			int topicType = topic.getType();
			// Type 2 topics open the check-in list; every other type opens the comprehend screen
			// with mode 2 and the topic type.
			if (topicType == 2) {
				intent = new Intent(App.getContext(), CheckInListAct.class);
				intent.putExtra("topicId", topic.getTopicId());
			} else {
				intent = new Intent(App.getContext(), ComprehendAct.class);
				intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
				intent.putExtra("topicId", topic.getTopicId());
				intent.putExtra("topicType", topicType);
			}
			startActivityForResult(intent, 18);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不要显示调用super.onSaveInstanceState(outState)
	}

	@Override
	public void onItemLongClick(TopicBean topic, int position) {

	}

}
