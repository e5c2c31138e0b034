/*
 * Shows a check-in topic's header card and a paged grid of check-in posts, loads the pages from
 * the server, and keeps the list in step with refresh broadcasts. initViews wires the views,
 * adapter and listeners, sends the first page request and registers the refresh receiver. The
 * getCardList response fills the header only for page 1 and appends posts without duplicates for
 * every page. pageIndex, noteList and duplicateMap are shared state: a pull-down resets pageIndex
 * to 1 so the next response clears the list and the map, while a pull-up asks for the current
 * pageIndex. setEmptyView then picks the pull mode from hasMore and swaps between the grid and the
 * empty view, and scrolling drives onChanged, which fades in the overlay title bar.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.mitera.waterdrop.module.topic.adapter.CardAdapter;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicAffixBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.broadcast.IRefreshCards;
import com.mitera.waterdrop.module.topic.broadcast.RefreshBroadcastReceiver;
import com.mitera.waterdrop.module.topic.holder.ICardListener;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.CalculateHeightGridView;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase.Mode;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase.OnRefreshListener2;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView.IBindTitleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡页面
 * 
 */
public class CheckInListAct extends BaseActivity implements OnItemClickListener,
		OnClickListener, ICardListener, OnRefreshListener2<ScrollView>,
		IBindTitleListener, IRefreshCards {

	private PullToRefreshScrollView lv;
	private CalculateHeightGridView gvCards;
	private RefreshBroadcastReceiver refreshBroadcastReceiver;

	private TextView tvPublicFadeTitle;
	private ImageView publicFadeIconLeft;
	private RelativeLayout rlPublicFadeTitle, rlCardTitle;

	// 卡片
	private ImageView ivCardBg, ivCardCheckIn;
	private TextView tvCheckInDays;
	private LinearLayout llCheckInDays;
	private TextView tvNotCheckin;

	private List<NoteBean> noteList = new ArrayList<NoteBean>();
	private CardAdapter adapter;

	/**
	 * Post ids already in noteList, each mapped to itself and used only as a set, so a post that
	 * comes back on a later page is not added twice; it is cleared together with noteList when
	 * page 1 arrives.
	 */
	private Map<Long, Long> duplicateMap = new HashMap<Long, Long>();

	/**
	 * Next page to request, starting at 1. It only advances after a response that carried at least
	 * one post, so an empty page leaves it unchanged and the next pull-up asks for the same page
	 * again.
	 */
	private int pageIndex = 1;
	/**
	 * Stays 0 when the intent has no topicId, and getCardList refuses to send any request while it
	 * is 0 or less.
	 */
	private long topicId = 0;
	
	private TopicBean topic;
	
	/**
	 * Kept from an earlier response when a later page-1 response sends an empty share text, and
	 * passed to CheckInShareAct when a card is clicked.
	 */
	private String from, shareText = "";
	
	/**
	 * Request code used when onClick starts CheckInAct.
	 */
	private static final int REQ_CHECK_IN = 0;
	private LinearLayout llNull;
	private ImageView ivNull;
	private TextView tvNull;


	@Override
	protected int getContentViewId() {
		return R.layout.act_check_in_list;
	}

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();

		Intent intent = getIntent();
		topicId = intent.getLongExtra("topicId", 0);
		from = intent.getStringExtra("from");
	}

	@Override
	protected void initViews() {
		lv = (PullToRefreshScrollView) findViewById(R.id.lv);
		gvCards = (CalculateHeightGridView) findViewById(R.id.gv_cards);

		// 透明标题栏
		rl_public_title.setVisibility(View.GONE);
		rlPublicFadeTitle = (RelativeLayout) findViewById(R.id.rl_public_fade_title);
		tvPublicFadeTitle = (TextView) findViewById(R.id.tv_public_fade_title);
		publicFadeIconLeft = (ImageView) findViewById(R.id.public_fade_icon_left);
		rlCardTitle = (RelativeLayout) findViewById(R.id.rl_card_title);
		
		// 卡片
		ivCardBg = (ImageView) findViewById(R.id.iv_card_bg);
		ivCardCheckIn = (ImageView) findViewById(R.id.iv_card_checkin);
		tvCheckInDays = (TextView) findViewById(R.id.tv_checkin_days);
		llCheckInDays = (LinearLayout) findViewById(R.id.ll_checkin_days);
		tvNotCheckin = (TextView) findViewById(R.id.tv_not_checkin);
		
		// 空视图
		llNull = (LinearLayout) findViewById(R.id.ll_null);
		ivNull = (ImageView) findViewById(R.id.iv_null);
		tvNull = (TextView) findViewById(R.id.tv_null);
		
		// 空视图的布局参数
		LinearLayout.LayoutParams layoutParams = new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = PxAndDipUtils.dip2px(this, 100);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		llNull.setLayoutParams(layoutParams);
		
		// 空视图的图片隐藏
		ivNull.setVisibility(View.GONE);
		tvNull.setText("打张卡人生才完美！");

		// 卡片日期的文字设置
		tvCheckInDays.setTypeface(StringUtil.getCustomFont());

		// ivCardBg获得焦点
		ivCardBg.setFocusable(true);
		ivCardBg.setFocusableInTouchMode(true);
		ivCardBg.requestFocus();
		ivCardCheckIn.setOnClickListener(this);
		rlCardTitle.setOnClickListener(this);

		adapter = new CardAdapter(this, noteList, this);
		gvCards.setAdapter(adapter);
		// The first request goes out before the item and refresh listeners are attached; Volley
		// delivers the response later on the main thread, so the listeners are in place by then.
		getCardList();

		gvCards.setOnItemClickListener(this);
		lv.setOnRefreshListener(this);
		lv.setTitleListener(this);

		publicFadeIconLeft.setOnClickListener(this);

		// 注册刷新广播
		refreshBroadcastReceiver = new RefreshBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("WD_KEY_REFRESH_CARDS");
		// This one only takes broadcasts from inside the app.
		registerAppReceiver(refreshBroadcastReceiver, filter);

	}

	/**
	 * 获取加载列表
	 */
	private void getCardList() {
		// This check comes before the dialog is shown, so an invalid topic never leaves a spinner
		// open.
		if (topicId <= 0) {
			Tips.tipShort("数据请求错误");
			return;
		}
		// 首页才显示加载框
		if (pageIndex == 1) {
			 ProgressDialog.showDialog(this);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId + "");
		params.put("page", pageIndex + "");
		// Each request asks for 10 posts, and from is only sent when the intent supplied a
		// non-empty value.
		params.put("pageSize", "10");
		if(!TextUtils.isEmpty(from)) {
			params.put("from", from);
		}
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<NoteListBean>(Method.GET,
				Configs.WD_REQ_POSTLIST_TOPIC, params, NoteListBean.class,
				new Response.Listener<NoteListBean>() {
					@Override
					public void onResponse(NoteListBean result) {
						// The refresh indicator and the dialog are dismissed first on every
						// response, whatever its code, so neither stays on screen after a failed
						// result.
						lv.onRefreshComplete();
						ProgressDialog.dismissDialog();
						if (result != null) {
							if (result.getCode() == 1) {
								// 第一次加载的时候，展示卡片
								if (pageIndex == 1) {
									// The list is cleared here, once the response has arrived
									// rather than when the pull starts, so the old cards stay
									// visible while the refresh request is in flight.
									duplicateMap.clear();
									noteList.clear();
									ivCardCheckIn.setVisibility(View.VISIBLE);
									shareText = !TextUtils.isEmpty(result.getShareText())? result.getShareText():shareText;
									topic = result.getTopic();
									// A missing topic or affix is replaced by an empty bean, so
									// the title and image calls below, and later clicks, have an
									// object to read.
									if(topic == null) {
										topic = new TopicBean();
									}
									TopicAffixBean topicAffix = topic.getTopicAffix();
									if(topicAffix == null) {
										topicAffix = new TopicAffixBean();
									}
									// 标题
									ViewUtils.textViewSetText(tvPublicFadeTitle, topic.getTitle(), "", true);

									// 打卡天数
									if (result.getUserDayCount() > 0) {
										tvNotCheckin.setVisibility(View.GONE);
										llCheckInDays.setVisibility(View.VISIBLE);
										int checkInCounts = result.getUserDayCount();
										// Counts below 10 are padded to two digits, so 7 shows as
										// "07" and 12 shows as "12".
										if (checkInCounts < 10) {
											tvCheckInDays.setText("0" + checkInCounts);
										} else {
											tvCheckInDays.setText(checkInCounts + "");
										}
									} else {
										tvNotCheckin.setVisibility(View.VISIBLE);
										llCheckInDays.setVisibility(View.GONE);
									}

									// 卡片背景图片
									App.IMAGELOADER.displayImage(topicAffix.getImgUrl(),
											ivCardBg, ViewUtils.setBannerImageOptions());
									rlCardTitle.setVisibility(View.VISIBLE);

								}

								// 帖子列表，按postId去重
								List<NoteBean> list = result.getPostList();
								if (list != null && list.size() > 0
										&& noteList != null) {
									for (NoteBean note : list) {
										if (note == null) {
											continue;
										}
										long id = note.getPostId();
										// HashMap.get returns null only for ids not seen yet. For
										// example, if page 1 held post 42 and page 2 returns 42
										// and 43, only 43 is appended.
										if (duplicateMap.get(id) == null) {
											noteList.add(note);
											duplicateMap.put(id, id);
										}
									}
									adapter.setData(noteList);
									adapter.notifyDataSetChanged();
									pageIndex++;
								}

								boolean hasMore = result.isHasMore();
								// This runs for every successful response, so a page 1 with no
								// posts switches to the empty view.
								setEmptyView(hasMore);

							} else {
								// When the code is not 1, the server's message is shown and both
								// the list and pageIndex are left unchanged.
								Tips.tipShort(result.getMessage());
							}
						} else {
							Tips.tipLong("服务器旷工，信息提交失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lv.onRefreshComplete();
						ProgressDialog.dismissDialog();
						// A network failure leaves pageIndex and the list untouched, so the next
						// pull asks for the same page again.
						Tips.tipShort("网络不给力，信息提交失败");
					}
				});
		queue.add(detailRequest);
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GridView gv = (GridView) parent;
		// The note is taken from the grid's adapter by position rather than read from noteList.
		NoteBean note = (NoteBean) gv.getItemAtPosition(position);
		if (note == null) {
			Tips.tipShort("数据错误");
			return;
		}
		Intent intent = new Intent(this, CheckInShareAct.class);
		// 分享文案，服务端请求到的
		intent.putExtra("WD_KEY_SHARE_TEXT", shareText);
		// 话题title
		if(topic != null) {
			intent.putExtra("title", topic.getTitle());
		}
		intent.putExtra("WD_KEY_NOTE_ENTITY", note);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_card_title:
			// 打卡记录
			Intent intent = new Intent(CheckInListAct.this, CheckInRecordsAct.class);
			// Uses the topic id from the loaded response, not the topicId extra.
			intent.putExtra("topicId", topic.getTopicId());
			startActivity(intent);
			break;
		case R.id.iv_card_checkin:
		case R.id.ll_card_checkin:
			// 进入打卡页
			Intent checkinIntent = new Intent(this, CheckInAct.class);
			checkinIntent.putExtra("WD_KEY_TOPIC_ENTITY", topic);
			startActivityForResult(checkinIntent, REQ_CHECK_IN);
			break;
		case R.id.public_fade_icon_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refreshCards(Intent intent) {
		// Intents with no note, or with a note whose post id is not positive, are ignored. A
		// missing operation defaults to 9999, which falls through to the default case and does
		// nothing.
		if (intent == null)
			return;
		NoteBean note = (NoteBean) intent.getSerializableExtra("WD_KEY_NOTE_ENTITY");
		if(note != null && note.getPostId() > 0) {
			int operation = intent.getIntExtra("WD_KEY_OPERATION", 9999);
			
			switch (operation) {
			case 0:
				// 新增打卡
				noteList.add(0, note);
				adapter.notifyDataSetChanged();
				llNull.setVisibility(View.GONE);
				gvCards.setVisibility(View.VISIBLE);
				// 刷新打卡天数
				int checkedInDays = intent.getIntExtra("WD_KEY_CHECKIN_DAYS", 0);
				// Same padding as in getCardList, so 3 shows as "03"; a zero or missing day count
				// shows the not-checked-in text instead.
				if (checkedInDays > 0) {
					tvNotCheckin.setVisibility(View.GONE);
					llCheckInDays.setVisibility(View.VISIBLE);
					if (checkedInDays < 10) {
						tvCheckInDays.setText("0" + checkedInDays);
					} else {
						tvCheckInDays.setText(checkedInDays + "");
					}
				} else {
					tvNotCheckin.setVisibility(View.VISIBLE);
					llCheckInDays.setVisibility(View.GONE);
				}
				break;
			case 1:
				// 删除打卡
				int size = noteList.size();
				// Scans for the post by id and stops at the first match, so the loop never reads
				// past the list after it has shrunk.
				for(int i = 0; i < size ; i ++) {
					NoteBean item = noteList.get(i);
					if(note.getPostId() > 0 && item.getPostId() == note.getPostId()) {
						noteList.remove(i);
						adapter.setData(noteList);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				// When the delete empties the list, the grid is replaced by the empty view and the
				// method returns early.
				if(noteList == null || noteList.size() <= 0) {
					gvCards.setVisibility(View.GONE);
					llNull.setVisibility(View.VISIBLE);
					return;
				}
				llNull.setVisibility(View.GONE);
				gvCards.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}
	}

	@Override
	public void favorOrUnfavor(NoteBean note, boolean setTarget) {
		if (!setTarget) {
			// 取消赞
			ProtocolManager.cancelfavorAction(note.getPostId(), this);
		} else {
			// 赞
			ProtocolManager.favorAction(note.getPostId(), this);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Resetting to 1 makes the response handler clear the list and the duplicate map and
		// redraw the header.
		pageIndex = 1;
		getCardList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-up reuses pageIndex as already advanced by the last non-empty response, which is
		// the next unseen page.
		getCardList();
	}

	@Override
	public void onChanged(float scrollY) {
		// The fade starts at a scroll of 300 and spans 45 × 1.3 = 58.5 px. Below 300 the bar is
		// transparent and the white back icon is fully opaque. From 300 to 358.5 the bar alpha
		// rises linearly, so a scroll of 329.25 gives 0.5. Over the first 28.6 px of that span the
		// white icon fades out, from 1 at 300 to about 0.02 at 328.6. After that the general back
		// icon fades in, reaching about 0.48 at 340.
		float scrollBaseThreshold = 300;
		float value = 1.3f;
		rlPublicFadeTitle.setVisibility(View.VISIBLE);
		if (scrollY < scrollBaseThreshold) {
			rlPublicFadeTitle.setAlpha(0);
			publicFadeIconLeft.setAlpha((float) 1);
			publicFadeIconLeft.setImageResource(R.drawable.public_back_icon_white);
		} else if (scrollY < (45 * value + scrollBaseThreshold)) {
			rlPublicFadeTitle.setAlpha((scrollY - scrollBaseThreshold)
					/ (45 * value));
			if (scrollY < (scrollBaseThreshold + 22 * value)) {
				publicFadeIconLeft.setAlpha((45 * value - (scrollY - scrollBaseThreshold)
						* 2) / (45 * value));
				publicFadeIconLeft.setImageResource(R.drawable.public_back_icon_white);
			} else {
				publicFadeIconLeft.setAlpha(((scrollY - scrollBaseThreshold) * 2 - 40
						* value)
						/ (45 * value));
				publicFadeIconLeft.setImageResource(R.drawable.selector_general_back);
			}
		} else {
			// Past the span, the bar stays at 0.97 alpha and the back icon is fully opaque.
			rlPublicFadeTitle.setAlpha((float) 0.97);
			publicFadeIconLeft.setAlpha((float) 1);
			publicFadeIconLeft.setImageResource(R.drawable.selector_general_back);
		}

	}
	/**
	 * 根据是否还有更多数据设置刷新模式，并切换列表和空视图
	 */
	private void setEmptyView(boolean hasMore) {
		// BOTH enables pull-up paging only while the server reports more posts; otherwise only
		// pull-down refresh remains.
		if (hasMore) {
			lv.setMode(Mode.BOTH);
		} else {
			lv.setMode(Mode.PULL_FROM_START);
		}
		if (noteList != null && noteList.size() > 0) {
			llNull.setVisibility(View.GONE);
			gvCards.setVisibility(View.VISIBLE);
		} else {
			gvCards.setVisibility(View.GONE);
			llNull.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onDestroy runs before initViews has created the
		// receiver.
		if (refreshBroadcastReceiver != null) {
			unregisterReceiver(refreshBroadcastReceiver);
		}
		refreshBroadcastReceiver = null;
	}

}
