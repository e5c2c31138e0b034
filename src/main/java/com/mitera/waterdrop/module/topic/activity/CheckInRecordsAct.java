/*
 * Shows the current user's check-in posts for one topic, loaded page by page from the server into
 * a pull-to-refresh scroll view. The first page fills a header with the topic title, a date range
 * and the check-in day count, and puts the first two unique posts into two header cards; the
 * remaining posts go into the grid, and later pages are appended to it. Page requests share
 * pageIndex and duplicateMap: pageIndex goes back to 1 on pull-down or a refresh broadcast, and it
 * advances only after a page is applied. Tapping any card opens the share screen, and a refresh
 * broadcast carrying a valid note reloads the list from the first page.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.adapter.CardAdapter;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.topic.broadcast.IRefreshCards;
import com.mitera.waterdrop.module.topic.broadcast.RefreshBroadcastReceiver;
import com.mitera.waterdrop.module.topic.holder.CardUtils;
import com.mitera.waterdrop.module.topic.holder.CardViewHolder;
import com.mitera.waterdrop.module.topic.holder.ICardListener;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.CalculateHeightGridView;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInRecordsAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ICardListener, PullToRefreshBase.OnRefreshListener2<ScrollView>, IRefreshCards {
    private PullToRefreshScrollView lv;
    private CalculateHeightGridView gvRecords;

    private RelativeLayout rlCard;
    private LinearLayout llHeaderCards, llCardCheckIn, llNull;
    private TextView tvCardCheckIn, tvRecordTitle, tvRecordStartDate, tvRecordEndDate, tvNull;
    private ImageView ivNull, ivCardCheckin;

    private List<NoteBean> noteList = new ArrayList<NoteBean>();
    private CardAdapter adapter;

    private CardViewHolder holder1, holder2;
    /**
     * Used as a set of post ids that are already shown, in header cards or the grid. It drops
     * repeats within a page and across pages, and it is cleared only when the first page is
     * applied again.
     */
    private Map<Long, Long> duplicateMap = new HashMap<Long, Long>();
    //当前请求的页码，从1开始
    private int pageIndex = 1;
    /**
     * Taken from the latest first-page response and replaced by an empty TopicBean when the
     * response has none; it stays null until that response arrives.
     */
    private TopicBean topic;
    /**
     * Overwritten only when a response carries non-empty share text, so an earlier value survives
     * responses that omit it.
     */
    private String shareText = "";
    private RefreshBroadcastReceiver refreshBroadcastReceiver;
    /**
     * Falls back to 0 when the launching intent has no "topicId" extra, and is sent unchanged in
     * every page request.
     */
    private long topicId = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_check_in_records;
    }

    @Override
    protected void initDateBeforSetContentView() {
        super.initDateBeforSetContentView();
        // Read here so it is set before initViews issues the first request.
        topicId = getIntent().getLongExtra("topicId", 0);
    }

    @Override
    protected void initViews() {
        lv = (PullToRefreshScrollView) findViewById(R.id.lv);
        gvRecords = (CalculateHeightGridView) findViewById(R.id.gv_records);

        rlCard = (RelativeLayout) findViewById(R.id.rl_card);
        llHeaderCards = (LinearLayout) findViewById(R.id.ll_header_cards);
        llCardCheckIn = (LinearLayout) findViewById(R.id.ll_card_checkin);
        tvCardCheckIn = (TextView) findViewById(R.id.tv_card_checkin);
        ivCardCheckin = (ImageView) findViewById(R.id.iv_card_checkin);

        tvRecordTitle = (TextView) findViewById(R.id.tv_record_title);
        tvRecordStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvRecordEndDate = (TextView) findViewById(R.id.tv_end_date);

        llNull = (LinearLayout) findViewById(R.id.ll_null);
        ivNull = (ImageView) findViewById(R.id.iv_null);
        tvNull = (TextView) findViewById(R.id.tv_null);

        // Positions the empty-state block 100dp below the top, centred horizontally; its image is
        // hidden so only the text shows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = PxAndDipUtils.dip2px(this, 100);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        llNull.setLayoutParams(params);
        ivNull.setVisibility(View.GONE);
        tvNull.setText("打张卡人生才完美！");

        tvCardCheckIn.setTypeface(StringUtil.getCustomFont());

        rl_public_title.setFocusable(true);
        rl_public_title.setFocusableInTouchMode(true);
        rl_public_title.requestFocus();

        holder1 = new CardViewHolder();
        holder2 = new CardViewHolder();

        // The first child of the header row binds to holder1 with a 5dp right padding, every other
        // child binds to holder2 with a 5dp left padding. Both cards stay hidden until the first
        // page decides how many to show.
        for (int i = 0; i < llHeaderCards.getChildCount(); i++) {
            View view = llHeaderCards.getChildAt(i);
            if (i == 0) {
                CardUtils.initViews(holder1, view);
                holder1.llCard.setPadding(0, 0, PxAndDipUtils.dip2px(this, 5), 0);
                holder1.llCard.setVisibility(View.GONE);
            } else {
                CardUtils.initViews(holder2, view);
                holder2.llCard.setPadding(PxAndDipUtils.dip2px(this, 5), 0, 0, 0);
                holder2.llCard.setVisibility(View.GONE);
            }
        }
        // The adapter is given noteList itself, so the later clear and addAll calls followed by
        // notifyDataSetChanged update the grid.
        adapter = new CardAdapter(this, noteList, this);
        gvRecords.setAdapter(adapter);

        getCardList();
        gvRecords.setOnItemClickListener(this);
        ivCardCheckin.setOnClickListener(this);
        lv.setOnRefreshListener(this);

        // Registered for the WD_KEY_REFRESH_CARDS action and unregistered in onDestroy.
        refreshBroadcastReceiver = new RefreshBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("WD_KEY_REFRESH_CARDS");
        registerReceiver(refreshBroadcastReceiver, filter);
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "我的全部瞬间";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Grid items come only from noteList, which never holds the two posts shown in the header
        // cards.
        GridView gv = (GridView) parent;
        NoteBean note = (NoteBean) gv.getItemAtPosition(position);
        Intent intent = new Intent(this, CheckInShareAct.class);
        intent.putExtra("WD_KEY_SHARE_TEXT", shareText);
        intent.putExtra("WD_KEY_NOTE_ENTITY", note);
        startActivity(intent);
    }

    private void getCardList() {
        // The blocking progress dialog appears only for a first-page load; later loads rely on the
        // pull indicator.
        if (pageIndex == 1) {
            ProgressDialog.showDialog(this);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", topicId+"");
        params.put("page", pageIndex + "");
        // Pages are fixed at 10 posts, and the page number is 1-based.
        params.put("pageSize", "10");
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<NoteListBean>(Method.GET, Configs.WD_REQ_LIST_OF_ME_BY_TOPIC,
                params, NoteListBean.class, new Response.Listener<NoteListBean>() {
            @Override
            public void onResponse(NoteListBean result) {
                // Every successful response, whatever the page or code, stops the pull indicator
                // and closes the dialog.
                lv.onRefreshComplete();
                ProgressDialog.dismissDialog();
                if (result != null) {
                    if (result.getCode() == 1) {//状态码正常
                        // Header fields such as title, dates, count and share text are rebuilt
                        // only for the first page.
                        if (pageIndex == 1) {//第一页清空原始数据，重新添加
                            noteList.clear();
                            rlCard.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(result.getShareText())) {
                                shareText = result.getShareText();
                            }
                            topic = result.getTopic();
                            if (topic == null) {
                                topic = new TopicBean();
                            }
                            ViewUtils.textViewSetText(tvRecordTitle, topic.getTitle(), "", true);

                            // Both values are millisecond timestamps, formatted with the year /
                            // month / day pattern.
                            long startDate = result.getFirstPublishTimeLong();
                            long endDate = result.getNowTimeLong();

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy / MM / dd");
                            String start = sdf.format(startDate);
                            String end = sdf.format(endDate);

                            // With a day count of zero or less, the check-in button appears and
                            // the start label shows the end date, so both labels read the same
                            // day.
                            if (result.getUserDayCount() <= 0) {//未打卡
                                ivCardCheckin.setVisibility(View.VISIBLE);
                                llCardCheckIn.setVisibility(View.GONE);
                                ViewUtils.textViewSetText(tvRecordStartDate, end, "", true);
                            } else {//已打卡
                                ivCardCheckin.setVisibility(View.GONE);
                                llCardCheckIn.setVisibility(View.VISIBLE);
                                int checkInCounts = result.getUserDayCount();
                                // Pads the count to two digits: 7 becomes "07", 12 stays "12", and
                                // 105 stays "105".
                                if (checkInCounts < 10) {
                                    tvCardCheckIn.setText("0" + checkInCounts);
                                } else {
                                    tvCardCheckIn.setText(checkInCounts + "");
                                }
                                ViewUtils.textViewSetText(tvRecordStartDate, start, "", true);
                            }
                            ViewUtils.textViewSetText(tvRecordEndDate, end, "", true);
                        }
                        List<NoteBean> list = result.getPostList();
                        // An empty later page is skipped entirely, so pageIndex does not advance
                        // and the next pull-up asks for the same page. A first page is applied
                        // even when empty, so the empty state can show.
                        if (list != null && (list.size() > 0 || pageIndex == 1)) {
                            if (pageIndex == 1) {//第一页清空原始数据，重新添加
                                duplicateMap.clear();
                                noteList.clear();

                                // Removes repeated ids within the first page. For example, ids 5,
                                // 5, 8 give list1 of [5, 8], size 2, so both posts fill the header
                                // cards and the grid stays empty. Null entries are skipped.
                                List<NoteBean> list1 = new ArrayList<NoteBean>();
                                for (NoteBean note : list) {
                                    if (note != null) {
                                        long id = note.getPostId();
                                        if (duplicateMap.get(id) == null) {
                                            list1.add(note);
                                            duplicateMap.put(id, id);
                                        }
                                    }
                                }

                                gvRecords.setVisibility(View.VISIBLE);
                                llNull.setVisibility(View.GONE);
                                int size = list1.size();
                                // No usable posts: the cards are hidden, the empty view is shown
                                // and pull-up is disabled. The early return skips
                                // notifyDataSetChanged, the pageIndex increment and the hasMore
                                // mode update.
                                if (size <= 0) {
                                    holder1.llCard.setVisibility(View.INVISIBLE);
                                    holder2.llCard.setVisibility(View.INVISIBLE);
                                    gvRecords.setVisibility(View.GONE);
                                    llNull.setVisibility(View.VISIBLE);

                                    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    return;
                                } else if (size == 1) {
                                    holder1.llCard.setVisibility(View.VISIBLE);
                                    // INVISIBLE rather than GONE keeps the second card's space in
                                    // the row.
                                    holder2.llCard.setVisibility(View.INVISIBLE);
                                    NoteBean note = list1.get(0);
                                    CardUtils.setCardValue(CheckInRecordsAct.this, holder1, note, CheckInRecordsAct.this);
                                    holder1.llCard.setOnClickListener(new HeaderNoteClickListener(note));
                                } else if (size == 2) {
                                    holder1.llCard.setVisibility(View.VISIBLE);
                                    holder2.llCard.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < size; i++) {
                                        NoteBean note = list1.get(i);
                                        if (i == 0) {
                                            CardUtils.setCardValue(CheckInRecordsAct.this, holder1, note, CheckInRecordsAct.this);
                                            holder1.llCard.setOnClickListener(new HeaderNoteClickListener(note));
                                        } else if (i == 1) {
                                            CardUtils.setCardValue(CheckInRecordsAct.this, holder2, note, CheckInRecordsAct.this);
                                            holder2.llCard.setOnClickListener(new HeaderNoteClickListener(note));
                                        }
                                    }
                                } else {
                                    // More than two posts: the first two fill the header cards and
                                    // the rest go to the grid. For example, 10 unique posts give 2
                                    // header cards and 8 grid items.
                                    holder1.llCard.setVisibility(View.VISIBLE);
                                    holder2.llCard.setVisibility(View.VISIBLE);
                                    List<NoteBean> tempList1 = list1.subList(0, 2);
                                    for (int i = 0; i < tempList1.size(); i++) {
                                        NoteBean note = tempList1.get(i);
                                        if (i == 0) {
                                            CardUtils.setCardValue(CheckInRecordsAct.this, holder1, note, CheckInRecordsAct.this);
                                            holder1.llCard.setOnClickListener(new HeaderNoteClickListener(note));
                                        } else if (i == 1) {
                                            CardUtils.setCardValue(CheckInRecordsAct.this, holder2, note, CheckInRecordsAct.this);
                                            holder2.llCard.setOnClickListener(new HeaderNoteClickListener(note));
                                        }
                                    }

                                    // subList is a view of list1; addAll copies its elements into
                                    // noteList.
                                    List<NoteBean> tempList2 = list1.subList(2, list1.size());
                                    if (tempList2 != null && tempList2.size() > 0 && noteList != null) {
                                        noteList.addAll(tempList2);
                                    }
                                }
                            } else {
                                // Appends only posts whose id has not been seen, including ids
                                // shown in the header cards, because duplicateMap keeps every
                                // first-page id.
                                for (NoteBean note : list) {
                                    if (note != null) {
                                        long id = note.getPostId();
                                        if (duplicateMap.get(id) == null) {
                                            noteList.add(note);
                                            duplicateMap.put(id, id);
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Advances only after a page has been applied, so pageIndex always
                            // names the next page to request.
                            pageIndex++;
                        }

                        // Pull-up loading stays enabled only while the server reports more pages.
                        if (result.isHasMore()) {
                            lv.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // Any code other than 1 shows the server's message, and the lists and
                        // pageIndex stay unchanged.
                        Tips.tipShort(result.getMessage());
                    }
                } else {
                    Tips.tipLong("服务器旷工，信息提交失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error pageIndex is unchanged, so the next pull retries the same
                // page.
                lv.onRefreshComplete();
                ProgressDialog.dismissDialog();
                Tips.tipShort("网络不给力，信息提交失败");
            }
        });
        queue.add(detailRequest);
    }

    @Override
    public void favorOrUnfavor(NoteBean note, boolean setTarget) {
        // setTarget false removes the favourite and true adds it, both keyed by the post id.
        if (!setTarget) {
            ProtocolManager.cancelfavorAction(note.getPostId(), this);
        } else {
            ProtocolManager.favorAction(note.getPostId(), this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_card_checkin:
                Intent intent = new Intent(this, CheckInAct.class);
                // Passes the topic from the latest first-page response to the check-in screen.
                intent.putExtra("WD_KEY_TOPIC_ENTITY", topic);
                startActivity(intent);
                break;
        }
    }

    /**
     * Holds the note bound at the time the card was filled; every first-page load attaches new
     * listeners to both cards.
     */
    private class HeaderNoteClickListener implements View.OnClickListener {
        private NoteBean note;

        private HeaderNoteClickListener(NoteBean note) {
            this.note = note;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CheckInRecordsAct.this, CheckInShareAct.class);
            // shareText is read at click time, so the latest value from the server is used.
            intent.putExtra("WD_KEY_SHARE_TEXT", shareText);
            intent.putExtra("WD_KEY_NOTE_ENTITY", note);
            startActivity(intent);
        }
    }

    //---------------------下拉刷新与加载更多
    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Only resets the page number here; duplicateMap and noteList are cleared once the
        // first-page response is applied.
        pageIndex = 1;
        getCardList();
    }

    //加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Requests the page pageIndex already points to, the one after the last applied page.
        getCardList();
    }

    @Override
    public void refreshCards(Intent intent) {
        if (intent != null) {
            NoteBean note = (NoteBean) intent.getSerializableExtra("WD_KEY_NOTE_ENTITY");
            // Only a note with a positive post id triggers a full reload from the first page;
            // other broadcasts are ignored.
            if (note != null && note.getPostId() > 0) {
                pageIndex = 1;
                getCardList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if a receiver was registered, then drops the reference.
        if (refreshBroadcastReceiver != null) {
            unregisterReceiver(refreshBroadcastReceiver);
        }
        refreshBroadcastReceiver = null;
    }
}
