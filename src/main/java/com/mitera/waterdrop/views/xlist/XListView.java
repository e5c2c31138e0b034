/*
 * Adds a pull-to-refresh header and an optional load-more footer to a ListView by resizing views
 * inside them as the finger moves. While the list shows its top, the header's inner layout grows
 * by the finger travel divided by OFFSET_RATIO. At the end of the list, the footer's bottom
 * padding grows the same way. On release, a pull beyond threshold (refresh) or half of it (load
 * more) sets the busy flag and calls the listener. stopRefresh and stopLoadMore reset the views,
 * and no new pull of that kind is accepted until then.
 */
package com.mitera.waterdrop.views.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitera.waterdrop.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A ListView that calls its listeners when pulled down at the top (refresh) or up at the bottom (load more). */
public class XListView extends ListView {

    /**
     * Finger travel per pixel revealed: a 180px move grows the header by 100px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    private final int threshold;
    private final LinearLayout header, headerContent, footer;
    private final TextView hint, status, time, footerHint;
    private IXListViewRefreshListener refreshListener;
    private IXListViewLoadMore loadMoreListener;
    /**
     * footerAdded makes addFooterView run only once. loadHidden keeps the footer text hidden from
     * then on, since nothing here clears it.
     */
    private boolean refreshing, loading, loadHidden, footerAdded;
    private int footerPull;
    /**
     * -1 marks that no gesture is in progress; the next event then sets the baseline.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        hint = new TextView(context);
        status = new TextView(context);
        time = new TextView(context);
        headerContent.setId(R.id.ll_parent);
        hint.setId(R.id.xlistview_header_hint_textview);
        status.setId(R.id.xlistview_header_status);
        time.setId(R.id.xlistview_header_time);
        headerContent.addView(hint);
        headerContent.addView(status);
        headerContent.addView(time);
        // The content starts at height 0, so the header takes no space until it is pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header at position 0, so getFirstVisiblePosition() == 0 means
        // the top is showing.
        addHeaderView(header, null, false);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footer.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setFooterPull(0);
        setHeaderText();
    }


    public View getHeaderView() {
        return header;
    }

    public void setPullRefreshEnable(IXListViewRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The footer is added on the first call, so the list has no footer unless load more is
     * enabled.
     */
    public void setPullLoadEnable(IXListViewLoadMore listener) {
        loadMoreListener = listener;
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        footerHint.setVisibility(loadHidden ? GONE : VISIBLE);
    }

    public void hidePullLoad() {
        loadHidden = true;
        loading = false;
        footerHint.setVisibility(GONE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // The time is stamped only when a refresh actually ran; the header collapses either
            // way.
            time.setText("最后更新: " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        }
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        setFooterPull(0);
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Clamps the negative heights produced by upward drags to 0.
        headerContent.getLayoutParams().height = Math.max(0, height);
        headerContent.requestLayout();
        setHeaderText();
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        // At rest the padding is a quarter of threshold above and below; pulling adds to the
        // bottom padding.
        int pad = threshold / 4;
        footerHint.setPadding(0, pad, 0, pad + footerPull);
        setFooterText();
    }

    private void setHeaderText() {
        hint.setVisibility(refreshing ? GONE : VISIBLE);
        status.setVisibility(refreshing ? VISIBLE : GONE);
        hint.setText(headerHeight() > threshold ? "松开刷新数据" : "下拉刷新");
        status.setText("正在刷新...");
    }

    private void setFooterText() {
        footerHint.setText(loading ? "正在加载..."
                : footerPull > threshold / 2 ? "松开载入更多" : "上拉加载更多");
    }

    private boolean canLoad() {
        return loadMoreListener != null && !loading;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Refresh takes priority. At the top, a downward move, or any move while the
                // header is open, resizes the header. setSelection(0) keeps the header in view as
                // it grows.
                if (refreshListener != null && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHeight() + dy / OFFSET_RATIO));
                    setSelection(0);
                } else if (canLoad() && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || dy < 0)) {
                    // Uses the opposite sign, so an upward move (dy < 0) increases footerPull.
                    setFooterPull((int) (footerPull - dy / OFFSET_RATIO));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (headerHeight() > 0 && !refreshing) {
                    // With threshold 120px, a header pulled to 130px starts a refresh and settles
                    // at 120px; one pulled to 100px collapses.
                    if (headerHeight() > threshold) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        refreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull > 0) {
                    // A short pull, or one made while already loading, snaps back without a call.
                    boolean load = canLoad() && footerPull > threshold / 2;
                    loading = load;
                    setFooterPull(0);
                    if (load) {
                        loadMoreListener.onLoadMore();
                    }
                }
                break;
        }
        // The list still handles every event, so scrolling continues alongside the resizing.
        return super.onTouchEvent(ev);
    }
}
