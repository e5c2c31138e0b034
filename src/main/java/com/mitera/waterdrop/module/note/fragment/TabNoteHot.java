/*
 * Shows a pull-to-refresh list of hot notes, fetched page by page at 20 per page from the hot-list
 * endpoint. getNoteList requests the page given by pageIndex; on success it appends the returned
 * posts to noteList, skips any post id already recorded in map, and advances pageIndex. Pulling
 * down resets to page 1, which clears both the list and the map. Favour and vote actions from
 * NoteAdapter are sent to ProtocolManager, and refreshNoteList, updateComment and deleteNote let
 * other code change the shown items in place.
 */
package com.mitera.waterdrop.module.note.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.note.adapter.NoteAdapter;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.VoteBean;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabNoteHot extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, NoteAdapter.IOperationListener {
	private PullToRefreshListView lv_ptr;
	private ListView lv_note;
	private NoteAdapter adapter;
	/**
	 * The next page to request: it starts at 1, grows by one after each response with code 1, and
	 * is reset to 1 by a pull-down.
	 */
	private int pageIndex = 1;
	/**
	 * The list behind the adapter; it is changed in place and then handed back through setData or
	 * followed by notifyDataSetChanged.
	 */
	private List<NoteBean> noteList = new ArrayList<>();
	/**
	 * Post ids already in noteList, with each id used as both key and value, so that a later page
	 * repeating a post is dropped.
	 */
	private Map<Long, Long> map = new HashMap<>();

	/**
	 * Empty and without a super call, so nothing is saved into the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_note_hot, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		lv_ptr = (PullToRefreshListView) v.findViewById(R.id.lv_ptr);
		// The inner ListView holds the adapter and receives item clicks, while lv_ptr handles the
		// pull gestures.
		lv_note = lv_ptr.getRefreshableView();
		adapter = new NoteAdapter(getActivity(), noteList, this);
		adapter.setStepIn(true);
		lv_note.setAdapter(adapter);
		// Loads page 1 as soon as the views exist.
		getNoteList();
		lv_note.setOnItemClickListener(this);
		lv_ptr.setOnRefreshListener(this);
	}

	private void getNoteList() {
		// The progress dialog is shown only for the first page, so loading further pages happens
		// without it.
		if (pageIndex == 1) {
			ProgressDialog.showDialog(getActivity());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(20));

		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<>(
				Request.Method.GET, Configs.WD_REQ_POST_HOTLIST,
				params, NoteListBean.class,
				new Response.Listener<NoteListBean>() {
					@Override
					public void onResponse(NoteListBean result) {
						ProgressDialog.dismissDialog();
						lv_ptr.onRefreshComplete();
						// A response for page 1 replaces what is shown: the list and the id map
						// are emptied before new posts are added, and this is how a pull-down
						// refresh discards old items.
						if (pageIndex == 1) {
							noteList.clear();
							map.clear();
							adapter.setData(noteList);
						}
						if (result != null) {
							if (result.getCode() == 1) {
								List<NoteBean> postList = result.getPostList();
								if (postList != null && postList.size() > 0) {
									for (int i = 0; i < postList.size(); i++) {
										long id = postList.get(i).getPostId();
										// Skips a post whose id is already in map. For example, if
										// page 1 held ids 7 and 8 and page 2 returns 8 and 9, only
										// 9 is appended.
										if (map.get(postList.get(i).getPostId()) == null) {
											map.put(id, id);
											noteList.add(postList.get(i));
										}
									}
								}
								adapter.setData(noteList);
								// Advances after any response with code 1, even an empty one.
								pageIndex++;
								// A non-empty page turns on pulling up for more, while an empty
								// one leaves only pull-down, so paging stops at the end. The check
								// uses the full returned list, not the count left after duplicates
								// are dropped.
								if (result.getPostList() != null
										&& result.getPostList().size() > 0) {
									lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// On a non-1 code for page 1, only refresh stays available. On
								// later pages both directions remain, so pulling up can be tried
								// again.
								if (pageIndex == 1) {
									lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
								}
								Tips.tipShort(result.getMessage());
							}
						} else {
							Tips.tipLong("\u670d\u52a1\u5668\u65f7\u5de5\uff0c\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a Volley error, the dialog and the refresh indicator are closed and
						// pageIndex is left unchanged, so the next pull asks for the same page
						// again.
						ProgressDialog.dismissDialog();
						lv_ptr.onRefreshComplete();
						Tips.tipShort("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25");
					}
				});
		queue.add(detailRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		ListView lv = (ListView) parent;
		// getItemAtPosition takes account of any header views the ListView has, which a raw index
		// into noteList would not.
		Object item = lv.getItemAtPosition(position);
		NoteBean note = (NoteBean) item;
		// A null item is replaced by an empty NoteBean, so startAct always receives a note.
		if (note == null) {
			note = new NoteBean();
		}
		((BaseActivity) getActivity()).startAct(note);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the refresh header with the current date and time in abbreviated form before
		// reloading.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to 1 makes the response handler clear the list and the id map.
		pageIndex = 1;
		getNoteList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests pageIndex, which already points one past the last page that succeeded.
		getNoteList();
	}

	@Override
	public void favorOrUnfavor(NoteBean note, boolean setTarget) {
		// false cancels the favour and true sets it. Only the server is told here; the shown item
		// is changed separately, by refreshNoteList.
		if (!setTarget) {
			ProtocolManager.cancelfavorAction(note.getPostId());
		} else {
			ProtocolManager.favorAction(note.getPostId());
		}
	}

	@Override
	public void vote(long postId, long optionId) {
		ProtocolManager.voteAction(postId, optionId);
	}

	/**
	 * Applies one recorded action to the shown list and handles only the first post whose id is in
	 * the given map, which shadows the map field. For a vote post the value is the chosen option
	 * id. For any other post, 0 means unfavour and any other value means favour.
	 */
	public void refreshNoteList(Map<Long, Long> map) {
		int size = noteList.size();
		for (int i = 0; i < size; i++) {
			NoteBean item = noteList.get(i);
			if (map.containsKey(item.getPostId())) {
				// type bit 4 marks a vote post
				if ((item.getType() & 4) == 4) {
					// Scans for the affix of type 4, which holds the vote options, and stops at
					// the first one found.
					List<AffixBean> affixList = item.getAffixList();
					AffixBean affix = null;
					if (affixList != null && affixList.size() > 0) {
						for (int j = 0; j < affixList.size(); j++) {
							affix = affixList.get(j);
							if (affix != null
									&& affix.getAffixType() == 4) {
								break;
							}
						}
					}
					if (affix != null) {
						// Records the chosen option and adds one to both the affix total and that
						// option's count. For example, voting option 12 on an affix with count 5
						// sets the count to 6 and raises option 12's vote count by one.
						long voteOptionId = map.get(item.getPostId());
						affix.setVoteOptionId(voteOptionId);
						affix.setCount(affix.getCount() + 1);

						List<VoteBean> list = affix.getVoteOptionList();
						for (int j = 0; j < list.size(); j++) {
							VoteBean vote = list.get(j);
							if (voteOptionId == vote.getOptionId()) {
								vote.setVoteCount(vote.getVoteCount() + 1);
								break;
							}
						}
					} else {
						// With no affix found, this post is passed over and the search goes on to
						// later items.
						continue;
					}
				} else {
					if (map.get(item.getPostId()) == 0) { // 取消点赞
						// If the post is already unfavoured, the method returns without a redraw.
						// Otherwise the count drops by one; for example, a favourCount of 3
						// becomes 2.
						if (item.isFavour()) {
							item.setFavour(false);
							item.setFavourCount(item.getFavourCount() - 1);
						} else {
							return;
						}
					} else { // 点赞
						// If the post is already favoured, the method returns without a redraw.
						// Otherwise the count rises by one; for example, a favourCount of 3
						// becomes 4.
						if (!item.isFavour()) {
							item.setFavour(true);
							item.setFavourCount(item.getFavourCount() + 1);
						} else {
							return;
						}
					}
				}
				// Redraws once after the change, then stops, so at most one post is updated per
				// call.
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Sets the comment count on the first note with this id. A postId of zero or less never
	 * matches, so in that case nothing changes.
	 */
	public void updateComment(long postId, int commentCount) {
		int size = noteList.size();
		for (int i = 0; i < size; i++) {
			NoteBean item = noteList.get(i);
			if (postId > 0 && item.getPostId() == postId) {
				item.setCommentCount(commentCount); // 更新评论数
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Removes the first note with this id and hands the list back to the adapter. A postId of zero
	 * or less removes nothing. The map field keeps the id, so a later page that returns the same
	 * post still skips it.
	 */
	public void deleteNote(long postId) {
		int size = noteList.size();
		NoteBean item = null;
		for (int i = 0; i < size; i++) {
			item = noteList.get(i);
			if (postId > 0 && item.getPostId() == postId) {
				// The break right after this removal keeps the cached size from running past the
				// shortened list.
				noteList.remove(i);
				adapter.setData(noteList);
				break;
			}
		}
	}
}
