/*
 * Shows the hot-topic tab: a header with a looping banner carousel, a note navigation row and an
 * empty placeholder, above a paged topic list. On start it renders cached banner and list JSON
 * from shared preferences, then calls getHotList. Page 1 goes through one batch request whose two
 * results are turned back into JSON and fed to getJson, which also caches them; later pages use a
 * plain paged request and merge into the list. topicList, bannerList, imageViews, pageIndex and
 * hasMore are shared by these paths, and pull-to-refresh sets pageIndex back to 1 so the next load
 * is the batch call.
 */
package com.mitera.waterdrop.module.discover.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.discover.adapter.BannerVpAdapter;
import com.mitera.waterdrop.module.discover.bean.BannerBean;
import com.mitera.waterdrop.module.discover.bean.BannerListBean;
import com.mitera.waterdrop.module.discover.bean.TopicListBean;
import com.mitera.waterdrop.module.my.activity.MyNoteAct;
import com.mitera.waterdrop.module.topic.activity.CheckInListAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.adapter.TopicModifyAdapter;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.PageControlView;
import com.mitera.waterdrop.views.autovp.AutoScrollViewPager;
import com.mitera.waterdrop.views.xlist.IXListViewLoadMore;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TabDiscoverHot extends Fragment implements IXListViewRefreshListener, IXListViewLoadMore, View.OnClickListener, ViewPager.OnPageChangeListener,
		TopicModifyAdapter.TopicItemClickListener {
	
	private View header;
	private LinearLayout llNull;
	private ImageView ivNull;
	private TextView tvNull;
	private XListView lvTopic;
	private AutoScrollViewPager asvp;
	private FrameLayout flAuto, flNav, flNewNote, flHotNote;
	private PageControlView pcv;
	/**
	 * Carousel pages: one per banner plus two padding pages. getJson only appends to it, so the
	 * batch response clears it before rebuilding.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private TopicModifyAdapter adapter;
	private BannerVpAdapter bannerVpAdapter;
	private Handler handler = new Handler();
	/**
	 * Next page to request; 1 means the batch call. It moves past 1 only after a network page
	 * reports more topics.
	 */
	private int pageIndex = 1;
	/**
	 * Backing list handed to the adapter. Rows are appended by getJson and the paging callback,
	 * and cleared only in the batch response.
	 */
	private List<TopicBean> topicList = new ArrayList<TopicBean>();
	private List<BannerBean> bannerList = new ArrayList<BannerBean>();
	private Bitmap bitmap = null;
	// 是否有更多话题
	private boolean hasMore = false;
	private String className = getClass().getName();

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discover_hot, container, false);
		initViews(v);

		return v;
	}

	private void initViews(View v) {
		header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_top_screen, null);
		if (header != null) {
			flAuto = (FrameLayout) header.findViewById(R.id.fl_auto_vp);
			flAuto.setFocusable(true);
			flAuto.setFocusableInTouchMode(true);
			flAuto.requestFocus();//获取焦点
			flNav = (FrameLayout) header.findViewById(R.id.fl_nav);
			flNewNote = (FrameLayout) header.findViewById(R.id.fl_new_note);
			flHotNote = (FrameLayout) header.findViewById(R.id.fl_hot_note);
			pcv = (PageControlView) header.findViewById(R.id.pcv);
			llNull  = (LinearLayout) header.findViewById(R.id.ll_null);
			ivNull = (ImageView) header.findViewById(R.id.iv_null);
			tvNull = (TextView) header.findViewById(R.id.tv_null);
			// Replaces the placeholder's params so it sits 100dp down from the header top and is
			// centred horizontally.
			LinearLayout.LayoutParams ll_null_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_null_params.topMargin = PxAndDipUtils.dip2px(getActivity(), 100);
			ll_null_params.gravity = Gravity.CENTER_HORIZONTAL;
			llNull.setLayoutParams(ll_null_params);
			asvp = (AutoScrollViewPager) header.findViewById(R.id.auto_vp);
			asvp.setInterval(5 * 1000);// 间隔5s
			asvp.setStopScrollWhenTouch(true);// 手动滑动开关
			asvp.setDirection(1);
			asvp.setCycle(true);
			asvp.setBorderAnimation(true);
			// The fragment receives page changes, so onPageSelected can jump off the padding
			// pages.
			asvp.setOnPageChangeListener(this);// 设置监听事件
			
			pcv.initImageSourceId(R.drawable.banner_dot_offfocus, R.drawable.banner_dot_onfocus);
			ivNull.setImageResource(R.drawable.iv_null_topic);
			tvNull.setText("去关注感兴趣的话题吧");
			
		}

		lvTopic = (XListView) v.findViewById(R.id.lv_ptr);
		// Added with isSelectable false, so the header does not act as a selectable list item.
		lvTopic.addHeaderView(header, null, false);
		// Pull-up and pull-down gestures call back into onLoadMore and onRefresh here.
		lvTopic.setPullLoadEnable(this);//上拉加载
		lvTopic.setPullRefreshEnable(this);//下拉刷新

		flNewNote.setOnClickListener(this);
		flHotNote.setOnClickListener(this);
	}
 
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is created once over topicList and reused when the view is recreated.
		if (adapter == null) {
			adapter = new TopicModifyAdapter(getActivity(), topicList,this);
			adapter.setListType(TopicModifyAdapter.TAB_HOT);
			lvTopic.setAdapter(adapter);
		} else {
			lvTopic.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		//先加载本地缓存数据
		String bannerJson = App.getSharePref().getString(
				"WD_KEY_JSON_F2L_BANNER", "");
		String hotJson = App.getSharePref().getString(
				"WD_KEY_JSON_F2L_HOTLIST", "");
		// Cached JSON is rendered first with isFromPref true, so it is not written back and
		// hasMore stays false; load-more does nothing until network page 1 arrives.
		getJson(bannerJson, hotJson, true);
		//调网络刷新数据
		getHotList();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(className);
	}

	/**
	 * 轮播图和话题详情数据
	 * 
	 * @param bannerJson
	 * @param hotJson
	 * @param isFromPref
	 */
	private void getJson(String bannerJson,String hotJson, boolean isFromPref) {
		// Banner and list halves are parsed in separate try blocks, so a failure in one still
		// renders the other. With isFromPref false, each parsed string is also saved under the
		// same key onActivityCreated reads.
		try {
			BannerListBean bannerDTO = GsonMapper.getInstance().fromJson(
					bannerJson, BannerListBean.class);
			if (bannerDTO != null) {//不为空
				if (!isFromPref) {
					App.getSharePref()
							.edit()
							.putString("WD_KEY_JSON_F2L_BANNER",
									bannerJson).commit();
				}
				// If the response has no bannerList, the size call below throws and the catch
				// hides the banner area.
				bannerList = bannerDTO.getBannerList();
				int bottom_count = 2;
				// Two extra pages pad the ends for looping: with 3 banners, vpSize is 5 and pages
				// 0 and 4 are the padding pages handled in onPageSelected.
				int vpSize = bannerList.size() + bottom_count;
				
				
				pcv.setCount(bannerList.size());
				pcv.snapCurrentIndex(0);

				for (int i = 0; i < vpSize; i++) {
					ImageView imageView = (ImageView) LayoutInflater.from(
							getActivity()).inflate(R.layout.item_banner, null);
					imageViews.add(imageView);
				}
				if(imageViews!=null && imageViews.size()>=1){//轮播图数据不为空
					flAuto.setVisibility(View.VISIBLE);
					// Built only when none exists; the batch response nulls it, so a live refresh
					// builds a new one over the rebuilt views.
					if(bannerVpAdapter==null){
						bannerVpAdapter = new BannerVpAdapter(getActivity(),
								imageViews, bannerList);
						bannerVpAdapter.setType(2);
						if (bannerList != null && bannerList.size() > 0) {//轮播图数据不为空
							asvp.setAdapter(bannerVpAdapter);
							asvp.setOffscreenPageLimit(3);
							// Page 1 is the first real banner, just past the leading padding page.
							asvp.setCurrentItem(1);
						}
					}
				}else{
					flAuto.setVisibility(View.GONE);
				}
				

				// Only exactly one banner stops auto-scroll and hides the dots; otherwise
				// scrolling restarts after 500 ms.
				if (bannerList.size() == 1) {
					asvp.stopAutoScroll();
					pcv.setVisibility(View.INVISIBLE);
				} else {
					pcv.setVisibility(View.VISIBLE);
					asvp.startAutoScroll(500);// 延迟0.5s
				}
			}
		} catch (Exception e) {
			flAuto.setVisibility(View.GONE);
			Logger.e("数据解析错误");
			e.printStackTrace();
			ProtocolManager.sendExceptionToUmeng(e);
		}
		try {

			TopicListBean listDTO = GsonMapper.getInstance().fromJson(hotJson,
					TopicListBean.class);
			if (listDTO != null) {
				if (!isFromPref) {
					App.getSharePref()
							.edit()
							.putString("WD_KEY_JSON_F2L_HOTLIST",
									hotJson).commit();
				}

				// Rows are appended, not replaced; the batch response clears topicList before this
				// runs.
				if (listDTO.getTopicList() != null
						&& listDTO.getTopicList().size() > 0) {
					int topicSize = listDTO.getTopicList().size();
					for (int i = 0; i < topicSize; i++) {
						TopicBean topicBean = listDTO.getTopicList().get(i);
						if (topicBean != null) {
							// Position flags for the adapter: 3 topics give index 0 top, centre
							// and the section title, index 1 centre, and index 2 bottom. A single
							// topic gets only the index-0 flags.
							if (i <= 0) {
								topicBean.setTop(true);
								topicBean.setCenter(true);
								topicBean.setMainTitle("热门话题");
							} else if(i>0 && i<(topicSize-1)){
								topicBean.setCenter(true);
							} else{
								topicBean.setBottom(true);
							}
							topicList.add(topicBean);
						}
					}
					adapter.setData(topicList);
					
					if(topicList!=null && topicList.size()>0){
						llNull.setVisibility(View.GONE);
					}else{
						llNull.setVisibility(View.VISIBLE);
					}
					
					if (listDTO.isHotAndNewFlag()) {
						flNav.setVisibility(View.VISIBLE);
					} else {
						flNav.setVisibility(View.GONE);
					}
					// Cached data never enables paging. A network page with more topics moves
					// pageIndex from 1 to 2, so onLoadMore then fetches page 2.
					if (isFromPref) {
						hasMore = false;
					} else {
						if (listDTO.isHasMore()) {
							pageIndex++;
							hasMore = true;
						} else {
							hasMore = false;
						}
					}
				} else {
					// An empty page keeps earlier rows and shows the placeholder only when none
					// exist; hasMore and the nav row are left as they were.
					adapter.setData(topicList);
					llNull.setVisibility(topicList.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception e) {
			// A parse failure shows the placeholder and hides the nav row, but leaves existing
			// rows in place.
			llNull.setVisibility(View.VISIBLE);
			flNav.setVisibility(View.GONE);
			Logger.e("数据解析错误");
			e.printStackTrace();
		}
	}
	private void getBatchList() {
		// First page loads banners and 15 topics in one batch call; later pages ask for 15 too, so
		// that page N of the single call follows page 1 without repeating rows.
		String batchList = "[\"method=ad/getBannerList&type=2\",\"method=topic/hotList&page=1&pageSize=15\"]";
		
		// Both method strings travel as one batchMethodFeed parameter in a single request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("batchMethodFeed", batchList);

		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<LinkedHashMap> detailRequest = new DefaultReqest<LinkedHashMap>(Request.Method.GET,
				Configs.WD_REQ_LOGIN_BATCH_RUN, params, LinkedHashMap.class,
				
				new Response.Listener<LinkedHashMap>() {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
					public void onResponse(LinkedHashMap map) {
						// Indicators and the dialog are stopped first, so the list leaves its
						// refresh or load-more state on either outcome.
						lvTopic.stopLoadMore();
						lvTopic.stopRefresh();
						ProgressDialog.dismissDialog();
						if (topicList != null) {
							// Old rows, banner views and the banner adapter are dropped first,
							// because getJson only appends and builds a banner adapter only when
							// none exists.
							topicList.clear();							
							imageViews.clear();
							
							bannerList.clear();
							bannerVpAdapter = null;
							asvp.setAdapter(bannerVpAdapter);
						}
						if (map != null) {
							
							// Each part of the keyed response is turned back into JSON, so getJson
							// parses live data the same way it parses the cache and then stores
							// it.
							String bannerJson = GsonMapper.getInstance().toJson(map.get("ad.getBannerList"));
							String hotJson = GsonMapper.getInstance().toJson(map.get("topic.hotList"));
							getJson(bannerJson , hotJson, false);
						}
					}
				}, new Response.ErrorListener() {//errorListener异常接口

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the cached or earlier rows stay on screen.
						lvTopic.stopLoadMore();
						lvTopic.stopRefresh();
						ProgressDialog.dismissDialog();
					}
				});
		queue.add(detailRequest);

	}
	/**
	 * 获取话题列表
	 */
	private void getHotList() {
		// Page 1 shows a progress dialog and uses the batch call, which also refreshes banners;
		// other pages fetch topics alone with pageSize 15.
		if(pageIndex==1){
			ProgressDialog.showDialog(getActivity());
			getBatchList();
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("withCount", String.valueOf(1));
			params.put("recommend", String.valueOf(1));
			params.put("page", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(15));

			RequestQueue queue = MyVolley.getRequestQueue();
			DefaultReqest<TopicListBean> detailRequest = new DefaultReqest<TopicListBean>(Request.Method.GET,
					Configs.WD_REQ_TOPIC_HOTLIST, params, TopicListBean.class,
					new Response.Listener<TopicListBean>() {
	
						@Override
						public void onResponse(TopicListBean bean) {
							lvTopic.stopLoadMore();
							lvTopic.stopRefresh();
							ProgressDialog.dismissDialog();
							if (bean != null) {
								// Only code 1 changes the list or flags; other codes just stop the
								// indicators above.
								if(bean.getCode()==1){
									if (bean.getTopicList() != null) {
										//查找最后一条数据，如果存在底部标签，移除并变为中间的
										int lastIndex = topicList.size()-1;
										// Relies on topicList holding a row from an earlier page.
										// That old last row moves to centre so the new rows
										// continue the group, and the new last row takes the
										// bottom flag.
										TopicBean findTopicBean = topicList.get(lastIndex);
										if(findTopicBean!=null){
											findTopicBean.setBottom(false);
											findTopicBean.setCenter(true);//变为中间的
											topicList.set(lastIndex, findTopicBean);
										}
										int newDataSize = bean.getTopicList().size();
										for(int i=0;i<newDataSize;i++){
											TopicBean topic = bean.getTopicList().get(i);
											if(topic!=null){
												if(i<(newDataSize-1)){
													topic.setCenter(true);//中间
												}else{
													topic.setBottom(true);//最后一个添加底部标签
												}
												topicList.add(topic);
											}
										}
										adapter.setData(topicList);
										// pageIndex advances only when the response carries a
										// topic list, so an error or a missing list retries the
										// same page.
										pageIndex++;
									}
									if (bean.isHasMore()) {
										hasMore = true;
									} else {
										hasMore = false;
									}
									if (bean.isHotAndNewFlag()) {// 热门和最新
										flNav.setVisibility(View.VISIBLE);
									} else {
										flNav.setVisibility(View.GONE);
									}
								} 
							} else {
								// Shown only when the response body is null.
								Tips.tipLong("服务器旷工，信息提交失败");
							}
						}
					}, new Response.ErrorListener() {// errorListener异常接口
	
						@Override
						public void onErrorResponse(VolleyError error) {
							lvTopic.stopLoadMore();
							lvTopic.stopRefresh();
							ProgressDialog.dismissDialog();
							Tips.tipShort("网络不给力，信息提交失败");
						}
					});
			queue.add(detailRequest);
		}
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the analytics page started in onResume under the same className.
		MobclickAgent.onPageEnd(className);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	/**viewPager的3个回调函数************************************start************************************************/
	@Override
	public void onPageScrollStateChanged(int state) {
		pcv.getBottom();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (bannerList != null && bannerList.size() > 0) {
			int currIndex = position;
			// With 3 banners, position 0 maps to 3 and position 4 maps to 1, the matching real
			// pages; positions 1 to 3 keep their value.
			int size = bannerList.size();
			//首尾为循环用的占位页，跳转到对应的真实页
			if (position == 0) {
				currIndex = size;
			} else if (position == size + 1) {
				currIndex = 1;
			}
			// Page 1 is the first banner, so its dot is currIndex - 1 (the padding pages map to
			// the real page they copy).
			pcv.snapCurrentIndex(currIndex - 1);
			if (position != currIndex) {
				// Jumping without smooth scroll swaps a padding page for its real page with no
				// scroll animation, which keeps the loop continuous.
				asvp.setCurrentItem(currIndex, false);
			}
		}
	}
	
	/**viewPager的3个回调函数************************************end************************************************/
	/**XListView的回调函数************************************start************************************************/
	@Override
	public void onRefresh() {// 自动调用
		// Refresh restarts at page 1, which goes through the batch call and clears the list.
		pageIndex = 1;
		getHotList();
	}

	@Override
	public void onLoadMore() {
		// pageIndex above 1 means page 1 already came from the network. The fetch is posted on the
		// handler after 1500 ms; otherwise the load-more footer is hidden.
		if (pageIndex > 1  && hasMore) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getHotList();
				}
			}, 1500);
			
		} else {
			lvTopic.hidePullLoad();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_new_note:// 最新笔记
			MobclickAgent.onEvent(App.getContext(),"F2L-New");//发现列表--最新笔记
			Intent newNoteAct = new Intent(App.getContext(),MyNoteAct.class);
			// MyNoteAct gets type 6 here; the hot-note button passes 7.
			newNoteAct.putExtra("type", 6);
			startActivity(newNoteAct);
			break;
		case R.id.fl_hot_note:// 热门笔记
			MobclickAgent.onEvent(App.getContext(),"F2L-Hot");//发现列表--热门笔记
			Intent hotNoteAct = new Intent(App.getContext(),MyNoteAct.class);
			hotNoteAct.putExtra("type", 7);
			startActivity(hotNoteAct);
			break;
		default:
			break;
		}
	}

	/**XListView的回调函数************************************end************************************************/
	/**话题列表的回调函数************************************start************************************************/
	@Override
	public void onItemClick(TopicBean topicBean, int position) {
		HashMap<String, String> n_map = new HashMap<String, String>();
		// The tapped position is reported as the n attribute of the analytics event.
		n_map.put("n", String.valueOf(position));// 次序
		MobclickAgent.onEvent(App.getContext(), "F2L-Sub",n_map);// 发现-列表
		if(topicBean!=null){
			int type = topicBean.getType();
			Intent intent;
			// Type 2 opens the check-in list; every other type opens ComprehendAct with the type
			// passed along. Both use request code 18, so results reach this fragment's
			// onActivityResult.
			if(type==2){//打卡分享
				intent = new Intent(App.getContext(), CheckInListAct.class);
				intent.putExtra("topicId", topicBean.getTopicId());
			}else {
				intent = new Intent(App.getContext(), ComprehendAct.class);	
				intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
				intent.putExtra("topicId", topicBean.getTopicId());
				intent.putExtra("topicType", type);
			}
			startActivityForResult(intent, 18);
		}
	}


	@Override
	public void onItemLongClick(TopicBean topicBean, int position) {
	}
	/**话题列表的回调函数************************************end************************************************/

}
