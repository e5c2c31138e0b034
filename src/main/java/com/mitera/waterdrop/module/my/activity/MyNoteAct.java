/*
 * Shows a paged list of posts chosen by the "type" extra (1 to 5 are posts related to the current
 * user, 6 the newest posts, 7 the hottest) and keeps the loaded items in step with changes made
 * elsewhere. getList fetches page pageIndex, 20 posts at a time, into noteList, which the
 * NoteAdapter shares, and uses repeatMap to drop post ids that are already shown. Pull-to-refresh
 * restarts at page 1, and load-more fetches the next page while hasMore holds. Results from
 * NoteDetailAct or ComprehendAct, and refreshListReceiver events, edit noteList items in place for
 * favours, votes, comments and deletions.
 */
package com.mitera.waterdrop.module.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.module.topic.adapter.NoteAdapter;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.topic.bean.VoteBean;
import com.mitera.waterdrop.module.topic.holder.INoteListener;
import com.mitera.waterdrop.module.utilsBean.HashMapBean;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.xlist.IXListViewLoadMore;
import com.mitera.waterdrop.views.xlist.IXListViewRefreshListener;
import com.mitera.waterdrop.views.xlist.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的贴子列表（发过/评论过/赞过/投过票/打过卡）及最新、最热贴子
 * 
 */

public class MyNoteAct extends BaseActivity implements IXListViewLoadMore, IXListViewRefreshListener, OnItemClickListener, INoteListener {

	private XListView lv_note;
	private NoteAdapter adapter;
	private LinearLayout ll_null;
	private ImageView iv_null;
	private TextView tv_null;
	
	/**
	 * Set by refreshListReceiver so that the next onResume redraws the list; cleared once that
	 * redraw has happened.
	 */
	private boolean refreshListFlag = false;
	private int noteType;// 1：我发过的贴子；2:我评论过的贴子；3：我赞过的贴子；4：我投过票的贴子；5：我打过的卡；6：最新贴子；7：最热贴子
	/**
	 * Next page to request, starting at 1; getList advances it only when a page returned at least
	 * one post, so a page that comes back empty is requested again on the next load.
	 */
	private int pageIndex = 1;
	/**
	 * Used as a set of post ids already in noteList (key and value are the same id); it is cleared
	 * together with noteList whenever page 1 loads.
	 */
	private Map<Long, Long> repeatMap = new HashMap<Long, Long>();
	/**
	 * Copied from the last successful response; onLoadMore fetches nothing while it is false.
	 */
	private boolean hasMore = false;
	/**
	 * The same instance is handed to the adapter, so in-place edits appear after
	 * notifyDataSetChanged without copying.
	 */
	private List<NoteBean> noteList = new ArrayList<NoteBean>();

	@Override
	protected int getContentViewId() {
		return R.layout.act_my_note;
	}

	protected int checkTicket() {
		return 0;
	}

	protected String getTitleText() {
		// A missing or unknown type (the intent default is 0) gives an empty title.
		return noteType == 1 ? "我发过的贴子" : noteType == 2 ? "我评论过的贴子" : noteType == 3 ? "我赞过的贴子" : noteType == 4 ? "我投过票的贴子" : noteType == 5 ? "我打过的卡" : noteType == 6 ? "最新贴子" : noteType == 7 ? "最热贴子" : "";
	}

	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; 0 matches no endpoint in getList, so the request
		// is refused with an error tip.
		noteType = intent.getIntExtra("type", 0);
	}

	protected void initViews() {
		bindReceiver();
		lv_note = (XListView) this.findViewById(R.id.lv_ptr);
		ll_null = (LinearLayout) this.findViewById(R.id.ll_null);
		iv_null = (ImageView)this.findViewById(R.id.iv_null);
		tv_null = (TextView)this.findViewById(R.id.tv_null);
		adapter = new NoteAdapter(MyNoteAct.this, noteList, this);
		lv_note.setAdapter(adapter);
		// The first page is requested here, before the refresh and load-more listeners are
		// attached.
		getList();
		lv_note.setPullLoadEnable(this);
		lv_note.setPullRefreshEnable(this);
		lv_note.setOnItemClickListener(this);
		if(noteType == 1){
			iv_null.setImageResource(R.drawable.iv_null_note);
			tv_null.setText("您还没发过贴子");
		} else if(noteType == 2){
			iv_null.setImageResource(R.drawable.iv_null_note);
			tv_null.setText("您还没评论过贴子");
		} else if(noteType == 3){
			iv_null.setImageResource(R.drawable.iv_null_note);
			tv_null.setText("您还没赞过贴子");
		} else if(noteType == 4){
			iv_null.setImageResource(R.drawable.iv_null_vote);
			tv_null.setText("您还没参与过投票");
		} else if(noteType == 5){
			// Only the check-in list switches the adapter to analytics page layout 3.
			adapter.setUmengPageLayout(3);
			iv_null.setImageResource(R.drawable.iv_null_check_in);
			tv_null.setText("您还没打过卡");
		} else if(noteType == 6){
			iv_null.setImageResource(R.drawable.iv_null_note);
			tv_null.setText("无最新贴子");
		} else if(noteType == 7){
			iv_null.setImageResource(R.drawable.iv_null_note);
			tv_null.setText("无最热贴子");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Broadcast edits have already changed noteList in place, so this only hands the list back
		// to the adapter and redraws once.
		if (refreshListFlag) {
			if (adapter != null && noteList != null) {
				adapter.setData(noteList);
				adapter.notifyDataSetChanged();
				refreshListFlag = false;
			}
		}
	}

	private void getList() {
		// The blocking dialog appears only for page 1, which covers both the first load and
		// pull-to-refresh; load-more does not show it.
		if (pageIndex == 1) {
			ProgressDialog.showDialog(this);
		}
		String noteUrl = "";
		if(noteType == 1 || noteType == 2 || noteType == 3 || noteType == 4 || noteType == 5){
			noteUrl = Configs.WD_REQ_POST_ABOUT_ME_LIST;
		} else if(noteType == 6){
			noteUrl = Configs.WD_REQ_POST_LIST;//最新贴子
		} else if(noteType == 7){
			noteUrl = Configs.WD_REQ_POST_HOTLIST;//最热贴子
		}
		
		if(TextUtils.isEmpty(noteUrl)){
			Tips.tipShort("数据错误");
			return;
		}
		Map<String, String> parametersMap = new HashMap<String, String>();
		// Types 1 to 5 share one endpoint, so this parameter is the only thing in the request that
		// tells those lists apart.
		parametersMap.put("type", String.valueOf(noteType));
		parametersMap.put("page", String.valueOf(pageIndex));
		parametersMap.put("pageSize", String.valueOf(20));
		RequestQueue mQueue = MyVolley.getRequestQueue();
		DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<NoteListBean>(Method.GET, noteUrl, parametersMap, NoteListBean.class, new Response.Listener<NoteListBean>() {
			@Override
			public void onResponse(NoteListBean value) {
				ProgressDialog.dismissDialog();
				lv_note.stopLoadMore();
				lv_note.stopRefresh();
				// Page 1 replaces everything, so a refresh drops all earlier posts and their ids
				// before the new ones are added.
				if (pageIndex == 1) {
					noteList.clear();
					repeatMap.clear();
					adapter.notifyDataSetChanged();
				}

				if (value != null) {
					if (value.getCode() == 1) {

						if (value.getPostList() != null && value.getPostList().size() > 0) {
							for (int i = 0; i < value.getPostList().size(); i++) {
								long postId = value.getPostList().get(i).getPostId();
								// A post whose id is already listed is skipped; a page made up
								// only of repeats still advances pageIndex but adds nothing.
								if (repeatMap.get(postId) == null) {
									noteList.add(value.getPostList().get(i));
									repeatMap.put(postId, postId);
								}
							}
							adapter.notifyDataSetChanged();
							pageIndex++;
						}

						if (value.isHasMore()) {
							hasMore = true;
						}else {
							hasMore = false;
						}
						
						// The empty view changes only after a response with code 1; an error or a
						// failed response leaves it as it was.
						if(noteList==null || noteList.size()==0){
							ll_null.setVisibility(View.VISIBLE);
						}else{
							ll_null.setVisibility(View.GONE);
						}
					} else {
						Tips.tipShort(value.getMessage());
					}
				} else {
					Tips.tipLong("服务器旷工，信息提交失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismissDialog();
				lv_note.stopLoadMore();
				lv_note.stopRefresh();
				Tips.tipShort("网络不给力，信息提交失败");
			}
		});
		mQueue.add(detailRequest);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map = new HashMap<String, String>();  
		map.put("n", String.valueOf(position));
		// Only the newest (6) and hottest (7) lists log the clicked position as an analytics
		// event.
		if(noteType == 6){
			MobclickAgent.onEvent(App.getContext(), "Fn-Cell", map);
		} else if(noteType == 7){
			MobclickAgent.onEvent(App.getContext(), "Fh-Cell", map);
		}
		
		ListView lv = (ListView) parent;
		NoteBean note = (NoteBean) lv.getItemAtPosition(position);
		// A null item is replaced by an empty bean so the code below can read from it without a
		// null check.
		if (note == null) {
			note = new NoteBean();
		}
		UserBean user = note.getUser();
		if (user == null) {
			user = new UserBean();
		}
		// Only posts with a type below 16 open NoteDetailAct; request code 20 routes its result
		// back to onActivityResult.
		if(note.getType() < 16){
			Intent intent = new Intent(App.getContext(), NoteDetailAct.class);
			intent.putExtra("postId", note.getPostId());
			startActivityForResult(intent, 20);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 20 is handled; operation 0 reports comment and favour
		// or vote changes, 1 reports a deletion, and a missing operation (9999) does nothing.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 20:
						if (data != null) {
							int operation = data.getIntExtra("WD_KEY_OPERATION", 9999);
							switch (operation) {
								case 0:// 评论
									int commentCount = data.getIntExtra("WD_KEY_COMMENT_COUNT", 0);
									long postId = data.getLongExtra("postId", 0);
									// The "map" extra carries post ids mapped to their new favour
									// or vote state, and it is applied before the comment count.
									HashMapBean hashMapBean = (HashMapBean) data.getSerializableExtra("map");
									if (hashMapBean != null) {
										Map<Long, Long> map = hashMapBean.getMap();
										if (map != null) {
											refreshNoteList(map);
										}
									}
									// A postId of 0 means the extra was absent, so the comment
									// count is left alone.
									if (postId > 0) {
										updateComment(postId, commentCount);
									}
	
									break;
								case 1:// 删除贴子
									NoteBean noteBean = (NoteBean) data.getSerializableExtra("post");
									if (noteBean != null && noteBean.getPostId() > 0) {
										deleteNote(noteBean.getPostId());
									}
									break;
								default:
									break;
							}
						}
						break;
					default:
						break;
				}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getList();
	}

	@Override
	public void onLoadMore() {
		// Loads only after at least one page has arrived and the server reported more; the fetch
		// runs 1500 ms later. Otherwise the load-more footer is hidden.
		if (pageIndex > 1 && hasMore) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getList();
				}
			}, 1500);
		} else {
			lv_note.hidePullLoad();
		}
	}

	public void favorOrUnfavor(NoteBean bean, boolean flag) {
		// flag false cancels the favour and true adds it; the post's id is the only thing sent.
		if (!flag) {
			ProtocolManager.cancelfavorAction(bean.getPostId(), MyNoteAct.this);
		} else {
			ProtocolManager.favorAction(bean.getPostId(), MyNoteAct.this);
		}
	}

	public void vote(long postId, long optionId) {
		ProtocolManager.voteAction(postId, optionId, MyNoteAct.this);

	}

	private void updateComment(long postId, int count) {
		// Only the first post with a matching id is updated; a postId of 0 never matches.
		int total = noteList.size();
		for (int i = 0; i < total; i++) {
			NoteBean bean = noteList.get(i);
			if (postId > 0 && bean.getPostId() == postId) {
				bean.setCommentCount(count);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Applies the first post in noteList whose id is in the map, then ends the scan. For posts
	 * whose type has bit 4 set, the value is the chosen vote option id; otherwise 0 means
	 * unfavoured and any other value means favoured. Example: {42→0} on favoured post 42 with
	 * favourCount 5 gives favour false and a count of 4.
	 */
	private void refreshNoteList(Map<Long, Long> map) {
		int total = noteList.size();
		for (int i = 0; i < total; i++) {
			NoteBean bean = noteList.get(i);
			if (map.containsKey(bean.getPostId())) {
				if ((bean.getType() & 4) == 4) {
					List<AffixBean> fileList = bean.getAffixList();
					AffixBean affixBean = null;
					if (fileList != null && fileList.size() > 0) {
						for (int j = 0; j < fileList.size(); j++) {
							affixBean = fileList.get(j);
							if (affixBean != null && affixBean.getAffixType() == 4) {
								break;
							}
						}
					}
					if (affixBean == null) {
						continue;
					}
					long optionId = map.get(bean.getPostId());
					// If the vote is already on this option, the scan ends with no change and no
					// redraw.
					if (affixBean.getVoteOptionId() == optionId) {
						break;
					}
					// Example: choosing option 7 when it has 3 votes and the affix count is 10
					// gives 4 votes and a count of 11.
					affixBean.setVoteOptionId(optionId);
					affixBean.setCount(affixBean.getCount() + 1);
					List<VoteBean> list = affixBean.getVoteOptionList();
					for (int j = 0; j < list.size(); j++) {
						VoteBean voteBean = list.get(j);
						if (optionId == voteBean.getOptionId()) {
							voteBean.setVoteCount(voteBean.getVoteCount() + 1);
							break;
						}
					}
				} else {
					// Counts move only when the favour state actually changes, so a repeated
					// report cannot adjust them twice.
					if (map.get(bean.getPostId()) == 0) {
						if (!bean.isFavour()) {
							break;
						}
						bean.setFavour(false);
						bean.setFavourCount(bean.getFavourCount() - 1);
					} else {
						if (bean.isFavour()) {
							break;
						}
						bean.setFavour(true);
						bean.setFavourCount(bean.getFavourCount() + 1);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void deleteNote(long postId) {
		int total = noteList.size();
		for (int i = 0; i < total; i++) {
			NoteBean bean = noteList.get(i);
			if (postId > 0 && bean.getPostId() == postId) {
				// repeatMap still holds the removed id, so later pages will not add that post back
				// until a refresh clears the map.
				noteList.remove(i);
				adapter.setData(noteList);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog left open by an unfinished request so it does not outlive the activity.
		ProgressDialog.dismissDialog();
	}

	@Override
	public void viewTopic(NoteBean note, int position) {
		HashMap<String, String> map = new HashMap<String, String>();  
		map.put("n", String.valueOf(position));
		if(noteType == 6){
			MobclickAgent.onEvent(App.getContext(), "Fn-Sub", map);
		} else if(noteType == 7){
			MobclickAgent.onEvent(App.getContext(), "Fh-Sub", map);
		}
		
		Intent intent = new Intent(App.getContext(), ComprehendAct.class);
		intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
		intent.putExtra("WD_KEY_NOTE_TYPE", note.getType());
		intent.putExtra("topicId", note.getTopicId());
		startActivityForResult(intent, 20);
		
	}

	@Override
	public void refreshListReceiver(long postId, String opValue0, int operationFlag, String opValuestr0) {
		super.refreshListReceiver(postId, opValue0, operationFlag, opValuestr0);
		
		int listSize = noteList.size();
		// operationFlag 1 is a favour change ("1" or "-1"), 2 is a vote (option id) and 3 is a
		// comment count change ("1" or "-1"). An empty opValue0 returns before refreshListFlag is
		// set, so nothing is redrawn.
		switch (operationFlag) {
			// 赞或者踩
			case 1: 
				if(TextUtils.isEmpty(opValue0)){
					Tips.tipShort("数据错误");
					return;
				}
				for(int i = 0 ; i < listSize ; i ++){
					NoteBean tempNote = noteList.get(i);
					if(tempNote != null && tempNote.getPostId() == postId){
						// Example: "1" on an unfavoured post with 5 favours gives favoured and 6;
						// "-1" on a favoured post gives 4; repeating the same value changes
						// nothing.
						if(Integer.valueOf(opValue0) == 1 && !tempNote.isFavour()){
							tempNote.setFavour(true);
							tempNote.setFavourCount(tempNote.getFavourCount() + Integer.valueOf(opValue0));
						} else if(Integer.valueOf(opValue0) == -1 && tempNote.isFavour()){
							tempNote.setFavour(false);
							tempNote.setFavourCount(tempNote.getFavourCount() + Integer.valueOf(opValue0));
						}
						break;
					}
				}
				break;
			// 投票
			case 2:
				if(TextUtils.isEmpty(opValue0)){
					Tips.tipShort("数据错误");
					return;
				}
				for(int i = 0 ; i < listSize ; i ++){
					NoteBean tempNote = noteList.get(i);
					if(tempNote != null && tempNote.getPostId() == postId){
						List<AffixBean> affixList = tempNote.getAffixList();
						AffixBean affix = null;
						if (affixList != null && affixList.size() > 0) {
							for (int j = 0; j < affixList.size(); j++) {
								AffixBean tempAffix = affixList.get(j);
								if (tempAffix != null && tempAffix.getAffixType() == 4) {
									affix = tempAffix;
									break;
								}
							}
						}
						if (affix != null) {
							// Each vote event sets the option and adds one to the affix total and
							// to that option, without checking the option stored before.
							long optionId = Long.valueOf(opValue0);
							affix.setVoteOptionId(optionId);
							affix.setCount(affix.getCount() + 1);
							List<VoteBean> voteList = affix.getVoteOptionList();
							for (int j = 0; j < voteList.size(); j++) {
								VoteBean voteBean = voteList.get(j);
								if (optionId == voteBean.getOptionId()) {
									voteBean.setVoteCount(voteBean.getVoteCount() + 1);
									break;
								}
							}
						}
					}
				}
				break;
			// 评论
			case 3:
				if(TextUtils.isEmpty(opValue0)){
					Tips.tipShort("数据错误");
					return;
				}
				for(int i = 0 ; i < listSize ; i ++){
					NoteBean tempNote = noteList.get(i);
					if(tempNote != null && tempNote.getPostId() == postId){
						// Only a change of +1 or -1 is applied; any other number leaves the count
						// as it was.
						if(Integer.valueOf(opValue0) == -1 || Integer.valueOf(opValue0) == 1){
							tempNote.setCommentCount(tempNote.getCommentCount() + Integer.valueOf(opValue0));
						}
						break;
					}
				}
				break;
		}
		// 在onResume时刷新列表
		refreshListFlag = true;
	}
}
