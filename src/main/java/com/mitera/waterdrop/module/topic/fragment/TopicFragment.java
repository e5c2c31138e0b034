/*
 * Shows the user's followed topics and partaken topics in one pull-to-refresh list, under a header
 * with an auto-scrolling, wrap-around banner. On creation, JSON cached in shared preferences is
 * drawn first, then the network is queried. Page 1 uses a single batch request that returns both
 * the banner and the follow list. Later pages call the follow-list endpoint directly.
 * focusTopicList and partTopicList hold the two groups, and topicList, the adapter's backing list,
 * is always rebuilt as the followed group followed by the partaken group through loop. The
 * broadcast receiver and the confirm dialog then change these lists in place and rebuild the view.
 */
package com.mitera.waterdrop.module.topic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.discover.adapter.BannerVpAdapter;
import com.mitera.waterdrop.module.discover.bean.BannerBean;
import com.mitera.waterdrop.module.discover.bean.BannerListBean;
import com.mitera.waterdrop.module.discover.bean.TopicListBean;
import com.mitera.waterdrop.module.topic.adapter.TopicModifyAdapter;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.TipDialog;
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

/**
 * Refresh, load-more, dialog confirm, banner paging and item clicks all arrive here as callbacks,
 * and all of them act on the same three lists.
 */
public class TopicFragment extends Fragment implements IXListViewRefreshListener, IXListViewLoadMore,
			TipDialog.TipDialogListener, ViewPager.OnPageChangeListener, TopicModifyAdapter.TopicItemClickListener{
		
		private XListView lvTopic;
		private View header;
		private FrameLayout flAuto;
		private LinearLayout ll_null;
		private ImageView iv_null;
		private TextView tv_null;
		/**
		 * Only network data can set this to true; data read from the preference cache always
		 * leaves it false.
		 */
		private boolean hasMore=false;
		private PageControlView pcv;
		private AutoScrollViewPager asvp;
		/**
		 * Registered in bindReceiver during initViews and unregistered in onDestroy.
		 */
		private UpdataBroadCastRecrivre castRecrivre;
		/**
		 * The extras of the last broadcast are kept in these public fields before
		 * refreshListReceiver is called.
		 */
		public long receiverId = 0L;
		public String receiverValue = "";
		public int receiverType = 0;
		public String strValue = "";
		private TopicModifyAdapter adapter;
		/**
		 * Last parsed follow-list bean. refreshListReceiver writes the changed lists back into it
		 * and saves it to preferences again.
		 */
		private TopicListBean follow;
		public boolean refreshListFlag;
		/**
		 * pageIndex is the next page to request, starting at 1. longClickFlag is 1 for unfollow
		 * and 2 for remove-partake, and onItemLongClick sets it. followCount is how many followed
		 * items lead topicList, so a row position below it belongs to the followed group.
		 */
		private int pageIndex=1,longClickFlag=0,followCount;
		/**
		 * Holds the id chosen by a long click until the dialog is confirmed in onPositive.
		 */
		private long topicId=0;
		private Bitmap bitmap = null;
		private BannerVpAdapter bannerVpAdapter;
		
		//分类容器
		private List<TopicBean> focusTopicList = new ArrayList<TopicBean>();
		private List<TopicBean> partTopicList = new ArrayList<TopicBean>();
		//主容器
		private List<TopicBean> topicList = new ArrayList<TopicBean>();
		/**
		 * Holds bannerList.size()+2 pages: an extra copy at each end lets the banner wrap around.
		 */
		private List<ImageView> imageViews = new ArrayList<ImageView>();	
		private List<BannerBean> bannerList = new ArrayList<BannerBean>();
		private String className = this.getClass().getName();

		/**
		 * The body is empty and does not call super, so this fragment adds nothing to outState.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v=inflater.inflate(R.layout.fragment_topic, container, false);
			// initViews runs before the view is returned, so the list and header exist before any
			// callback can reach them.
			initViews(v);
			return v;
		}

		private void initViews(View v) {
			// Registers the receiver first, so list-change broadcasts are caught even while the
			// first request is still pending.
			bindReceiver();
			header=LayoutInflater.from(getActivity()).inflate(R.layout.layout_top_screen, null);
			if(header!=null){
				flAuto=(FrameLayout) header.findViewById(R.id.fl_auto_vp);
				flAuto.setFocusable(true);
				flAuto.setFocusableInTouchMode(true);
				flAuto.requestFocus();
				pcv=(PageControlView) header.findViewById(R.id.pcv);
				ll_null=(LinearLayout) header.findViewById(R.id.ll_null);
				iv_null=(ImageView) header.findViewById(R.id.iv_null);
				tv_null=(TextView) header.findViewById(R.id.tv_null);
				// The empty hint starts with a 100dp top margin; setEmptyView later resets it to
				// 70dp when it shows the hint.
				LinearLayout.LayoutParams ll_null_params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				ll_null_params.topMargin=PxAndDipUtils.dip2px(getActivity(), 100);
				ll_null_params.gravity=Gravity.CENTER_HORIZONTAL;
				ll_null.setLayoutParams(ll_null_params);
				asvp=(AutoScrollViewPager) header.findViewById(R.id.auto_vp);
				// Pages change every 5000 ms, and touching the banner stops the scrolling.
				asvp.setInterval(5000);
				asvp.setStopScrollWhenTouch(true);
				asvp.setDirection(1);
				asvp.setCycle(true);
				asvp.setBorderAnimation(true);
				asvp.setOnPageChangeListener(this);
				pcv.initImageSourceId(R.drawable.banner_dot_offfocus, R.drawable.banner_dot_onfocus);
				iv_null.setImageResource(R.drawable.iv_null_topic);
				tv_null.setText("去关注感兴趣的话题吧");
			}
			
			lvTopic=(XListView) v.findViewById(R.id.lv_ptr);
			// The header is added as a non-selectable row, so the banner and the empty hint scroll
			// together with the topics.
			lvTopic.addHeaderView(header,null,false);
			// The adapter is given topicList itself, so every later clear or add on that list is
			// what the adapter shows.
			adapter=new TopicModifyAdapter(getActivity(),topicList,this);
			lvTopic.setAdapter(adapter);
			lvTopic.setPullLoadEnable(this);
			lvTopic.setPullRefreshEnable(this);
			
			// Cached JSON from the last network load is drawn at once with isFromPref true. That
			// call does not write the cache and leaves hasMore false, so load-more stays off until
			// network data comes in.
			String bannerJson=App.getSharePref().getString("WD_KEY_JSON_F1_BANNER", "");
			String followJson=App.getSharePref().getString("WD_KEY_JSON_F1_FOLLOWLIST", "");
			getJson(bannerJson, followJson,true);
			// pageIndex is still 1 here, so this always takes the batch path.
			getTopicList();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Paired with onPageEnd in onDestroy for page analytics.
			MobclickAgent.onPageStart(className);
			if(adapter!=null){
				// Redraws rows in case a bean was changed while the fragment was not shown, for
				// example the fresh flag reset in onItemClick.
				adapter.notifyDataSetChanged();
			}
		}
				
		//刷新列表的广播接收
	    public class UpdataBroadCastRecrivre extends BroadcastReceiver {
	   		/**
	   		 * A missing id extra gives 0, which refreshListReceiver rejects with a tip instead of
	   		 * changing the lists.
	   		 */
	   		@Override
	   		public void onReceive(Context context, Intent intent) {
	   			receiverId = intent.getLongExtra("wd_key_receiver_id", 0);
	   			receiverValue = intent.getStringExtra("wd_key_receiver_value");
	   			receiverType = intent.getIntExtra("wd_key_receiver_type", 0);
	   			strValue = intent.getStringExtra("wd_key_receiver_str");
	   			refreshListReceiver(receiverId,receiverValue,receiverType,strValue);
	   		}
	    }
	    
	    //初始化广播接收
	    public void bindReceiver(){
			castRecrivre = new UpdataBroadCastRecrivre();
			IntentFilter filter = new IntentFilter();
			filter.addAction("refresh_broadcase_zan");
			((MainTabAct) getActivity()).registerAppReceiver(castRecrivre, filter);
	    }
		
		/**
		 * A single GET sends batchMethodFeed with two sub-calls: the type-1 banner list and page 1
		 * of the follow list, 15 per page with partakeFlag 1. The LinkedHashMap response is keyed
		 * by "ad.getBannerList" and "topic.followList".
		 */
		private void getBatchList(){
			String batch="[\"method=ad/getBannerList&type=1\",\"method=topic/followList&page=1&pageSize=15&partakeFlag=1\"]";	
			Map<String, String> params=new HashMap<String, String>();
			params.put("batchMethodFeed", batch);
			RequestQueue queue=MyVolley.getRequestQueue();
			DefaultReqest<LinkedHashMap> detailRequest=new DefaultReqest<LinkedHashMap>(Method.GET, Configs.WD_REQ_LOGIN_BATCH_RUN, params, LinkedHashMap.class,
					new Listener<LinkedHashMap>() {
						@Override
						public void onResponse(LinkedHashMap result) {
							lvTopic.stopRefresh();
							lvTopic.stopLoadMore();
							ProgressDialog.dismissDialog();
							// getJson only appends, so a first-page response must clear every list
							// first. The banner adapter is also set to null, because getJson
							// builds a new one only when the field is null.
							if(pageIndex==1){
								topicList.clear();
								focusTopicList.clear();
								partTopicList.clear();
								imageViews.clear();
								bannerList.clear();
								bannerVpAdapter=null;
								asvp.setAdapter(bannerVpAdapter);
							}
							if(result!=null){
								// Each sub-result is turned back into JSON so getJson can parse it
								// with the same code used for the cache, and also store that JSON
								// as the new cache.
								String bannerJson=GsonMapper.getInstance().toJson(result.get("ad.getBannerList"));
								String followJson=GsonMapper.getInstance().toJson(result.get("topic.followList"));								
								getJson(bannerJson, followJson,false);
							}
						}
					}, new ErrorListener() {
						// Nothing is cleared on error, so the rows already shown stay in place.
						@Override
						public void onErrorResponse(VolleyError error) {
							lvTopic.stopRefresh();
							lvTopic.stopLoadMore();
							ProgressDialog.dismissDialog();
						}
					});
			queue.add(detailRequest);
		}
			
		/**
		 * Pages after the first skip the banner and ask for the follow list alone. Each result
		 * page is added to the two group lists.
		 */
		private void getTopicList(){
			if(pageIndex<=1){
				ProgressDialog.showDialog(getActivity());
				getBatchList();
			}else{
				Map<String, String> params=new HashMap<String, String>();
				params.put("withCount", String.valueOf(1));
				params.put("recommend", String.valueOf(1));
				params.put("page", String.valueOf(pageIndex));
				params.put("pageSize", String.valueOf(15));
				params.put("partakeFlag", "1");
				RequestQueue queue=MyVolley.getRequestQueue();
				DefaultReqest<TopicListBean> detailRequest=new DefaultReqest<TopicListBean>(
						Method.GET, Configs.WD_REQ_TOPIC_FOLLOWLIST, params, TopicListBean.class,
						new Listener<TopicListBean>() {
							@Override
							public void onResponse(TopicListBean result) {
								lvTopic.stopRefresh();
								lvTopic.stopLoadMore();
									ProgressDialog.dismissDialog();
									if(result!=null){
										if(result.getCode()==1){
											// topicList is rebuilt from the accumulated group
											// lists. loop sets the flags of every item again, so
											// if page 1 held 15 followed items and page 2 adds 3,
											// item 14 becomes center and item 17 becomes bottom.
											topicList.clear();
											if(result.getTopicList()!=null){
												focusTopicList.addAll(result.getTopicList());
											}
											if(result.getPartakeTopicList()!=null){
												partTopicList.addAll(result.getPartakeTopicList());
											}
											// followCount is kept in step with the grown followed
											// group, so click positions still map to the right
											// group.
											followCount=focusTopicList.size();
											loop(followCount,focusTopicList,topicList,"我关注的话题");
											loop(partTopicList.size(),partTopicList,topicList,"我参与的话题");
											// The page advances only on code 1. A failed or
											// rejected call asks for the same page again.
											pageIndex++;
											if(adapter!=null){
												adapter.notifyDataSetChanged();
											}
											if(result.isHasMore()){
												hasMore=true;
											}else{
												hasMore=false;
											}
										}
									}else{
										Tips.tipLong("服务器旷工，信息提交失败");
									}
								}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								lvTopic.stopRefresh();
								lvTopic.stopLoadMore();
								ProgressDialog.dismissDialog();
								Tips.tipShort("网络不给力，信息提交失败");
							}
						});
				queue.add(detailRequest);
			}
				
		}
		
		/**
		 * POSTs removal of one partaken topic; a non-positive id is rejected locally. On success,
		 * the followed items are copied into topicList unchanged, since their flags are still
		 * right, and only the partaken group is flagged again.
		 */
		private void removeTopic(final long topicId){
			if(topicId<=0){
				Tips.tipShort("数据错误");
				return;
			}
			ProgressDialog.showDialog(getActivity());
			Map<String, String> params=new HashMap<String, String>();
			params.put("topicId", String.valueOf(topicId));
			RequestQueue queue=MyVolley.getRequestQueue();
			DefaultReqest<BaseResponse> detailRequest=new DefaultReqest<BaseResponse>(Method.POST,
					Configs.WD_REQ_TOPIC_REMOVE_PARTAKE, params, BaseResponse.class,
					new Listener<BaseResponse>() {
						@Override
						public void onResponse(BaseResponse result) {
							ProgressDialog.dismissDialog();
							if(result!=null){
								if(result.getCode()==1){
									Tips.tipShort(result.getMessage());
									topicList.clear();
									if(focusTopicList!=null){
										topicList.addAll(focusTopicList);	
									}
									// Removes only the first item with a matching id. If none
									// matches, the group stays the same and is just flagged again.
									int sizeOrigin=partTopicList.size();
									for (int i = 0; i < sizeOrigin; i++) {
										TopicBean topic=partTopicList.get(i);
										if(topicId==topic.getTopicId()){
											partTopicList.remove(i);
											break;
										}
									}
									int sizeNew=partTopicList.size();
									// When the last partaken topic is removed, sizeNew is 0 and
									// loop adds nothing.
									loop(sizeNew,partTopicList,topicList,"我参与的话题");
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
									setEmptyView();
									
								}else{
									Tips.tipShort(result.getMessage());
								}
							}else{
								Tips.tipLong("服务器旷工，信息提交失败");
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ProgressDialog.dismissDialog();
							Tips.tipShort("网络不给力，信息提交失败");
						}
					});
			queue.add(detailRequest);
		}
		
		/**
		 * Does the same as removeTopic for the followed group. The item is dropped from
		 * focusTopicList, that group is flagged again, and the partaken items are added after it
		 * unchanged.
		 */
		private void unfollowTopic(final long topicId){
			if(topicId<=0){
				Tips.tipShort("数据错误");
				return;
			}
			ProgressDialog.showDialog(getActivity());
			Map<String, String> params=new HashMap<String, String>();
			params.put("topicId", String.valueOf(topicId));
			RequestQueue queue=MyVolley.getRequestQueue();
			DefaultReqest<BaseResponse> detailRequest=new DefaultReqest<BaseResponse>(Method.POST,
					Configs.WD_REQ_TOPIC_UNFOLLOW, params, BaseResponse.class,
					new Listener<BaseResponse>() {
						@Override
						public void onResponse(BaseResponse result) {
							ProgressDialog.dismissDialog();
							if(result!=null){
								if(result.getCode()==1){
									Tips.tipShort(result.getMessage());
									topicList.clear();
									int sizeOrigin=focusTopicList.size();
									for (int i = 0; i < sizeOrigin; i++) {
										TopicBean topic=focusTopicList.get(i);
										if(topicId==topic.getTopicId()){
											focusTopicList.remove(i);
											break;
										}
									}
									int sizeNew=focusTopicList.size();
									// Must change along with the followed group, otherwise clicks
									// on rows near the group boundary would be counted in the
									// wrong group.
									followCount=sizeNew;
									loop(sizeNew,focusTopicList,topicList,"我关注的话题");
									if(partTopicList!=null){
										topicList.addAll(partTopicList);	
									}
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
									setEmptyView();
									
								}else{
									Tips.tipShort(result.getMessage());
								}
							}else{
								Tips.tipLong("服务器旷工，信息提交失败");
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ProgressDialog.dismissDialog();
							Tips.tipShort("网络不给力，信息提交失败");
						}
					});
			queue.add(detailRequest);
		}
		 
		@Override
		public void onPageScrollStateChanged(int state) {
			pcv.getBottom();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Maps pager positions 0..size+1 onto the banners. With 3 banners, position 0 becomes
		 * index 3: dot 2 is lit and the pager jumps to page 3 with no animation. Position 4
		 * becomes index 1 and jumps to page 1. Position 2 lights dot 1 and does not jump.
		 */
		@Override
		public void onPageSelected(int position) {
			if(bannerList!=null&&bannerList.size()>0){
					int currIndex = position;
					int size=bannerList.size();
					if (position == 0) {
						currIndex = size;
					} else if (position == size + 1) {
						currIndex = 1;
					}
					pcv.snapCurrentIndex(currIndex - 1);
					if (position != currIndex) {
						asvp.setCurrentItem(currIndex, false);
					}
			}
		 }

		/**
		 * Uses the topicId and longClickFlag that onItemLongClick stored before it opened this
		 * dialog.
		 */
		@Override
		public void onPositive() {
			if(longClickFlag==1){
				unfollowTopic(topicId);
			}else if(longClickFlag==2){
				removeTopic(topicId);
			}
		}

		@Override
		public void onLoadMore() {
			// Only fetches once page 1 has come from the network with hasMore. A cache-only state
			// hides the load-more footer instead.
			if(pageIndex>1&&hasMore){
				getTopicList();
			}else{
				lvTopic.hidePullLoad();
			}
		}

		@Override
		public void onRefresh() {
			// Resetting to page 1 sends the request through the batch path, and its response
			// clears all lists before parsing.
			pageIndex=1;
			getTopicList();
		}
		
		//解析数据并赋值，区分数据是否来自pref
		private void getJson(String bannerJson,String followJson,boolean isFromPref){
			// Banner and follow list are parsed in separate try blocks, so bad banner JSON still
			// lets the topic list load. Network data, where isFromPref is false, is also written
			// back to the preference cache.
			try {
				BannerListBean banner=GsonMapper.getInstance().fromJson(bannerJson, BannerListBean.class);
				if(banner!=null){
					if(!isFromPref){
						App.getSharePref().edit().putString("WD_KEY_JSON_F1_BANNER", bannerJson).commit();
					}
					bannerList=banner.getBannerList();
					// Adds two pages for the wrap copies: 3 banners give 5 image views. If
					// getBannerList returns null, size() throws, and the catch hides the banner
					// frame.
					int size=bannerList.size()+2;
					pcv.setCount(bannerList.size());
					pcv.snapCurrentIndex(0);
					for(int i=0;i<size;i++){
						ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.item_banner, null);
						imageViews.add(imageView);
					}
					if(imageViews!=null&&imageViews.size()>=1){
						flAuto.setVisibility(View.VISIBLE);
						// The adapter is built only when none exists yet, so a parse that follows
						// an existing banner keeps its old adapter.
						if(bannerVpAdapter==null){
							bannerVpAdapter=new BannerVpAdapter(getActivity(), imageViews, bannerList);
						 	bannerVpAdapter.setType(1);
						 	if(bannerList!=null&&bannerList.size()>0){
							 	asvp.setAdapter(bannerVpAdapter);
								asvp.setOffscreenPageLimit(3);
								// Starts on page 1, the first real banner, because page 0 is the
								// copy of the last one.
								asvp.setCurrentItem(1);
						 	}
						}
					}else{
						flAuto.setVisibility(View.GONE);
					}
					// A single banner does not scroll and shows no dot indicator.
					if(bannerList.size()==1){
						asvp.stopAutoScroll();
						pcv.setVisibility(View.INVISIBLE);
					}else{
						pcv.setVisibility(View.VISIBLE);
						asvp.startAutoScroll(500);
					}
				}
			} catch (Exception e) {
				flAuto.setVisibility(View.GONE);
				Logger.i("数据解析错误");
				e.printStackTrace();
			}
			
			// Cleared first, so if parsing fails, refreshListReceiver does not save a stale bean.
			follow=null;
			try {
				follow=GsonMapper.getInstance().fromJson(followJson, TopicListBean.class);
				if(follow!=null){
					if(!isFromPref){
						App.getSharePref().edit().putString("WD_KEY_JSON_F1_FOLLOWLIST", followJson).commit();
					}
					if(follow.getTopicList()!=null&&follow.getTopicList().size()>0){		
						int size=follow.getTopicList().size();
						followCount=size;
						// The followed items are flagged into focusTopicList, and that whole list
						// is then copied into topicList. The page-1 clear in the batch callback
						// keeps items from being added twice.
						loop(size,follow.getTopicList(),focusTopicList,"我关注的话题");
					}
					if(focusTopicList!=null){
						topicList.addAll(focusTopicList);
					}
					if(follow.getPartakeTopicList()!=null&&follow.getPartakeTopicList().size()>0){
						int size=follow.getPartakeTopicList().size();
						loop(size,follow.getPartakeTopicList(),partTopicList,"我参与的话题");
					}
					if(partTopicList!=null){
						topicList.addAll(partTopicList);
					}
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					// Only network data advances the page. After page 1 comes back with hasMore,
					// pageIndex becomes 2 and load-more uses the direct endpoint.
					if(!isFromPref){
						if(follow.isHasMore()){
							hasMore=true;
							pageIndex++;
						}else{
							hasMore=false;
						}
					}else{
						hasMore=false;
					}
				}
			} catch (Exception e) {
				Logger.i("数据解析错误");
				e.printStackTrace();
			}
			setEmptyView();
		}
				
		/**
		 * Type 4 adds the topic to the followed group and drops it from the partaken group; type 6
		 * removes it from the followed group. Other types only redraw and save the cache again. A
		 * non-positive id shows a tip and changes nothing.
		 */
		public void refreshListReceiver(long receiverId,String receiverValue,int receiverType,String strValue){
			if(receiverId>0&&focusTopicList!=null&&partTopicList!=null){
				int size=focusTopicList.size();
				switch (receiverType) {
				case 4://加入关注列表，并从参与列表移除
					TopicBean topicNew=null;
					for (int i = 0; i < size; i++) {
						TopicBean topic=focusTopicList.get(i);
						if(topic!=null&&topic.getTopicId()==receiverId){
							topicNew=topic;
							break;
						}
					}
					if(topicNew==null){
						// If the topic is not already followed, a minimal bean is built from the
						// broadcast: the title comes from strValue and the type from
						// receiverValue. A receiverValue that is not a number makes
						// Integer.valueOf throw.
						TopicBean new_topic=new TopicBean();
						new_topic.setTopicId(receiverId);
						new_topic.setTitle(strValue);
						if(!TextUtils.isEmpty(receiverValue)){
							new_topic.setType(Integer.valueOf(receiverValue));
						}
						focusTopicList.add(new_topic);
					}
					topicList.clear();
					followCount=focusTopicList.size();
					loop(followCount,focusTopicList,topicList,"我关注的话题");
					// partSize is captured before the removal so it can tell whether anything was
					// removed. With 4 partaken items and one match, loop flags the remaining 3;
					// with no match, the items are added unchanged.
					int partSize=partTopicList.size();
					for (int j = 0; j < partSize; j++) {
						TopicBean topic=partTopicList.get(j);
						if(topic!=null&&topic.getTopicId()==receiverId){
							partTopicList.remove(j);
							break;
						}
					}
					if(partSize!=partTopicList.size()){
						loop(partSize-1,partTopicList,topicList,"我参与的话题");
					}else{
						topicList.addAll(partTopicList);
					}
				
					break;
				case 6://从关注列表移除
					for (int i = 0; i < size; i++) {
						TopicBean topic=focusTopicList.get(i);
						if(topic!=null && topic.getTopicId()==receiverId){
							focusTopicList.remove(i);
							break;
						}
					}
					topicList.clear();
					followCount=focusTopicList.size();
					loop(followCount,focusTopicList,topicList,"我关注的话题");
					if(partTopicList!=null){
						topicList.addAll(partTopicList);
					}
					break;
				default:
					break;
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				// Keeps the cached JSON in step with the lists, so the next cold start draws the
				// changed lists from preferences. If the last parse failed, follow is null and
				// nothing is saved.
				if(follow!=null){
					follow.setTopicList(focusTopicList);
					follow.setPartakeTopicList(partTopicList);
					String followJson=GsonMapper.getInstance().toJson(follow);
					App.getSharePref().edit().putString("WD_KEY_JSON_F1_FOLLOWLIST", followJson).commit();
				}
				setEmptyView();
				refreshListFlag=true;
			}else{
				Tips.tipShort("数据错误");
			}
		}
		
		//显示空白页面
		private void setEmptyView(){
			// The empty hint is a view inside the header, so it is shown in place of rows rather
			// than over the list.
			if(topicList.size()>0&&topicList!=null){
				ll_null.setVisibility(View.GONE);
			}else{
				ll_null.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.topMargin=PxAndDipUtils.dip2px(getActivity(), 70);
				params.gravity=Gravity.CENTER_HORIZONTAL;
				ll_null.setLayoutParams(params);
			}
		}		
		
		/**
		 * Analytics split the click by group. With followCount 5, position 3 sends F1-B1-Sub with
		 * n=3, and position 7 sends F1-B2-Sub with n=2. The clicked bean then has its fresh flag
		 * cleared and is put at the matching id's place in topicList before the topic is opened.
		 */
		@Override
		public void onItemClick(TopicBean topic,int position) {
			HashMap<String, String> map= new HashMap<String, String>();
			if(followCount-position>0){
				map.put("n", String.valueOf(position));
				MobclickAgent.onEvent(App.getContext(), "F1-B1-Sub", map);
			}else{
				map.put("n",  String.valueOf(position-followCount));
				MobclickAgent.onEvent(App.getContext(), "F1-B2-Sub", map);
			}
			int before = -1;
			int size = topicList.size();
			for (int i = 0; i < size; i++) {
				TopicBean item = topicList.get(i);
				// Beans with an id of 0 or less are never matched, so their fresh flag is left as
				// it was.
				if (topic.getTopicId() > 0 && item != null && topic.getTopicId() == item.getTopicId()) {
					before = i;
					break;
				}
			}
			if (before != -1) {
				topic.setFresh(0);
				topicList.set(before,topic);
			}
			((BaseActivity)getActivity()).startAct(topic);
		}

		@Override
		public void onItemLongClick(TopicBean topic,int position) {
			// The group under the press decides which dialog opens, and onPositive later uses
			// longClickFlag to pick unfollowTopic or removeTopic.
			topicId=topic.getTopicId();
			if(followCount-position>0){
				longClickFlag=1;
				TipDialog.showDialog(getActivity(), "是否取消关注", "是", "否", this);
			}else{
				longClickFlag=2;
				TipDialog.showDialog(getActivity(), "是否移除", "是", "否", this);
			}
		}  
		/**
		 * Flags the first size items of in and adds them to out. One item gets top, bottom and the
		 * group title. Otherwise the first item gets top, center and the title, middle items get
		 * center, and the last item gets bottom: for 3 items that is [top+center+title], [center],
		 * [bottom]. A size of 0 adds nothing, and null items are skipped only when size is more
		 * than 1.
		 */
		private void loop(int size,List<TopicBean> in,List<TopicBean> out,String title){
			if(size==1){
				TopicBean item = in.get(0);
				item.setMainTitle(title);
				item.setBottom(true);
				item.setTop(true);
				item.setCenter(false);
				out.add(item);
			}else{
				for(int i=0;i<size;i++){
					TopicBean item = in.get(i);
					if(item!=null){
						item.setTop(false);
						item.setCenter(false);
						item.setBottom(false);
						if(i <= 0){
							item.setTop(true);
							item.setCenter(true);
							item.setMainTitle(title);
						}else if(i > 0 && i < size - 1){
							item.setCenter(true);
						}else{
							item.setBottom(true);
						}
						out.add(item);
					}
				}
		 }
	}
		
		/**
		 * Unregisters through the host activity, which must still be a MainTabAct, and ends the
		 * page analytics begun in onResume.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if(castRecrivre!=null){
				((MainTabAct) getActivity()).unregisterReceiver(castRecrivre);
			}
			MobclickAgent.onPageEnd(className);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
		}
		
}
