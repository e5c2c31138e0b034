/*
 * Shows a paged list of posts in a pull-to-refresh list and keeps it in step with actions taken
 * elsewhere. getNoteList fetches one page of 20 posts over Volley. Its success handler merges the
 * page into noteList, skipping post ids already recorded in map, and hands the list to
 * NoteAdapter. pageIndex is the shared cursor: pull-down resets it to 1 so the next response
 * replaces the list, and pull-up reuses the advanced value to append. refreshNoteList,
 * updateComment and deleteNote patch single items in noteList in place, and the adapter calls back
 * into favorOrUnfavor and vote.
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

public class TabNoteNew extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, NoteAdapter.IOperationListener {

    private PullToRefreshListView lv_ptr;
    private ListView lv_note;
    private NoteAdapter adapter;

    /**
     * Page to request next. When it is 1 the next response replaces the list, and each successful
     * response advances it by one.
     */
    private int pageIndex = 1;

    private List<NoteBean> noteList = new ArrayList<NoteBean>();
    /**
     * Post ids already in noteList, used as a set (key and value are the same id) so overlapping
     * pages add no duplicate rows. It is cleared together with noteList on page 1.
     */
    private Map<Long, Long> map = new HashMap<Long, Long>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_note_new, container, false);
        initViews(v);
        return v;
    }

    /**
     * Stores nothing and does not call super, so no state of this fragment is written to the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void initViews(View v) {
        lv_ptr = (PullToRefreshListView) v.findViewById(R.id.lv_ptr);
        lv_note = lv_ptr.getRefreshableView();

        // The adapter gets the same list object that the fetch handler and the patch methods
        // modify, so notifyDataSetChanged alone is enough to show their edits.
        adapter = new NoteAdapter(getActivity(), noteList, this);
        adapter.setStepIn(true);
        lv_note.setAdapter(adapter);
        // Loads the first page as soon as the views exist; pageIndex is still 1 here, so the
        // progress dialog is shown.
        getNoteList();

        lv_note.setOnItemClickListener(this);
        lv_ptr.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListView lv = (ListView) parent;
        // The list view resolves the position through its wrapped adapter. Rows that are not posts
        // give null, and an empty NoteBean is passed to startAct instead.
        NoteBean note = (NoteBean) lv.getItemAtPosition(position);
        if (note == null) {
            note = new NoteBean();
        }
        ((BaseActivity) getActivity()).startAct(note);
    }


    private void getNoteList() {
        // Only the first page shows the blocking dialog; later pages rely on the pull-up
        // indicator.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(this.getActivity());
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));

        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<NoteListBean>(Request.Method.GET, Configs.WD_REQ_POST_LIST, params, NoteListBean.class,
                new Response.Listener<NoteListBean>() {
                    @Override
                    public void onResponse(NoteListBean result) {

                        // Both indicators are cleared before any branch, so they end even when the
                        // server reports a failure.
                        ProgressDialog.dismissDialog();
                        lv_ptr.onRefreshComplete();

                        // A response for page 1 replaces everything: the list and the id set are
                        // emptied before this page is added.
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
                                        // Example: page 1 held posts 30 down to 11, and a new post
                                        // then pushes post 11 onto page 2. Its id is already in
                                        // map, so it is skipped rather than shown twice.
                                        if (map.get(postList.get(i).getPostId()) == null) {
                                            map.put(id, id);
                                            noteList.add(postList.get(i));
                                        }
                                    }
                                }
                                adapter.setData(noteList);

                                //设置上拉加载更多UI
                                pageIndex++;
                                if (result.getPostList() != null && result.getPostList().size() > 0) {
                                    lv_ptr.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            } else {
                                // On a server-reported failure pageIndex does not advance, so a
                                // retry asks for the same page. Pull-up stays enabled unless
                                // nothing has loaded yet.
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
                ProgressDialog.dismissDialog();
                lv_ptr.onRefreshComplete();
                Tips.tipShort("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25");
            }
        });

        queue.add(detailRequest);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting to 1 makes the response handler clear the list and the id set before it adds
        // the fresh first page.
        pageIndex = 1;
        getNoteList();
    }

    /**
     * Requests pageIndex as advanced by the last successful response, so the results are appended
     * to the current list.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //加载更多
        getNoteList();
    }

    @Override
    public void favorOrUnfavor(NoteBean note, boolean setTarget) {
        // setTarget false sends an unfavour request and true sends a favour request for the post's
        // id. The local list is not changed here.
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
     * Applies the outcome of favour or vote actions to the loaded posts. map is keyed by post id.
     * For posts whose type has bit 0x04 set, the value is the chosen vote option id. Otherwise 0
     * means the post was unfavoured and any other value means it was favoured. Only the first
     * matching post in list order is handled.
     */
    public void refreshNoteList(Map<Long, Long> map) {
        int size = noteList.size();
        for (int i = 0; i < size; i++) {
            NoteBean item = noteList.get(i);
            if (map.containsKey(item.getPostId())) {

                // Vote posts: store the chosen option on the affix, add one to its total count and
                // add one to the matching option's vote count.
                if ((item.getType() & 0x04) == 0x04) {
                    List<AffixBean> affixList = item.getAffixList();
                    AffixBean affix = null;
                    if (affixList != null && affixList.size() > 0) {
                        for (int j = 0; j < affixList.size(); j++) {
                            affix = affixList.get(j);
                            if (affix != null && affix.getAffixType() == 4) {
                                break;
                            }
                        }
                    }
                    if (affix == null) {
                        continue;
                    }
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
                    // If the post is already in the target favour state, the loop is left without
                    // changing its count or refreshing the adapter.
                    if (map.get(item.getPostId()) == 0L) {
                        if (!item.isFavour()) {
                            break;
                        }
                        item.setFavour(false);
                        item.setFavourCount(item.getFavourCount() - 1);
                    } else {
                        if (item.isFavour()) {
                            break;
                        }
                        item.setFavour(true);
                        item.setFavourCount(item.getFavourCount() + 1);
                    }
                }

                adapter.notifyDataSetChanged();

                break;
            }
        }

    }

    public void updateComment(long postId, int commentCount) {
        int size = noteList.size();
        for (int i = 0; i < size; i++) {
            NoteBean item = noteList.get(i);
            // Ids of 0 or less never match. The list's own objects are edited, so
            // notifyDataSetChanged shows the new count.
            if (postId > 0 && item.getPostId() == postId) {
                item.setCommentCount(commentCount);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    //删除帖子
    public void deleteNote(long postId) {
        int size = noteList.size();
        for (int i = 0; i < size; i++) {
            NoteBean item = noteList.get(i);
            if (postId > 0 && item.getPostId() == postId) {
                // Breaking straight after the removal keeps the cached size from running past the
                // shortened list.
                noteList.remove(i);
                adapter.setData(noteList);
                break;
            }
        }
    }
}
