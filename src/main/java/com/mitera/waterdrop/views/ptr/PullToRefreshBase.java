/*
 * Stacks a header, a scrolling child built by the subclass, and a footer vertically; negative
 * margins keep the header and footer outside the visible area. onInterceptTouchEvent claims a drag
 * once it passes the touch slop in a direction the subclass reports ready for. onTouchEvent then
 * scrolls this layout by half the finger travel to reveal the header or footer. Releasing past
 * loadingHeight enters refreshing, pins the layout open and calls the listeners. The caller must
 * then call onRefreshComplete, which scrolls back and allows new pulls.
 */
package com.mitera.waterdrop.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Wraps a scrolling view; dragging past its start (or end, in BOTH mode) calls the refresh listener. */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The label shown while pulling: a state line and a "last updated" line. */
    public static class LoadingLayout extends LinearLayout {

        private final TextView label, subLabel;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            label = new TextView(context);
            subLabel = new TextView(context);
            subLabel.setVisibility(GONE);
            addView(label);
            addView(subLabel);
        }

        public void setLastUpdatedLabel(CharSequence text) {
            subLabel.setText(text);
            // Null or empty text hides the second line instead of leaving a blank row.
            subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }
    }

    private final T refreshableView;
    private final LoadingLayout header, footer;
    private final int loadingHeight;
    private final int touchSlop;
    private boolean built;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    /**
     * refreshing blocks new drags until onRefreshComplete. fromStart records which end the drag
     * came from, and that choice picks the scroll direction and the listener2 callback.
     */
    private boolean refreshing, dragging, fromStart;
    private float initY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        loadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        // This runs during the superclass constructor, so a subclass's own fields are not yet
        // initialized when createRefreshableView executes.
        refreshableView = createRefreshableView(context, attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight);
        // A negative margin equal to the header's height hides it above the top edge; scrolling to
        // -loadingHeight brings it fully into view.
        lp.topMargin = -loadingHeight;
        super.addView(header, -1, lp);
        // Zero height with weight 1 lets the child fill all the space, because the header and
        // footer each add a net height of zero.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight);
        lp.bottomMargin = -loadingHeight;
        super.addView(footer, -1, lp);
        // From this point on, addView calls, including children inflated from XML, go into the
        // refreshable view when it is a ViewGroup.
        built = true;
        updateLabels();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Only the header is returned, so last-updated text set through this method appears at the top
     * only.
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
        updateLabels();
    }

    private void updateLabels() {
        // The layout is armed once it has scrolled a full loadingHeight in either direction. The
        // refreshing text takes priority, and null falls back to each layout's idle text.
        boolean armed = Math.abs(getScrollY()) >= loadingHeight;
        String text = refreshing ? "正在载入..." : armed ? "放开以刷新" : null;
        header.label.setText(text != null ? text : "下拉刷新");
        footer.label.setText(text != null ? text : "上拉加载更多");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            initY = ev.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !refreshing && !dragging) {
            float dy = ev.getY() - initY;
            // A downward move past the slop is claimed only when the child is at its start. An
            // upward move also needs BOTH mode and the child at its end. Returning true takes the
            // rest of the gesture away from the child.
            if (dy > touchSlop && isReadyForPullStart()) {
                dragging = true;
                fromStart = true;
            } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
                dragging = true;
                fromStart = false;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initY = ev.getY();
                // A DOWN arrives here only if no child handled it. The layout keeps the gesture
                // only when a pull could start, so that later MOVE events reach it.
                return !refreshing && (isReadyForPullStart() || mode == Mode.BOTH && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Reuses the slop check, so a drag can also begin inside this method.
                    return onInterceptTouchEvent(ev);
                }
                // A 240px downward drag scrolls to -120px. The max clamps reverse movement so the
                // layout never scrolls past its resting position.
                float offset = (ev.getY() - initY) / 2;
                scrollTo(0, fromStart ? (int) -Math.max(0, offset) : (int) Math.max(0, -offset));
                updateLabels();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Released past the threshold: the layout stays open at exactly one loadingHeight
                // while the listener works. If both listeners are set, both are called.
                if (Math.abs(getScrollY()) >= loadingHeight) {
                    refreshing = true;
                    scrollTo(0, fromStart ? -loadingHeight : loadingHeight);
                    updateLabels();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                    if (listener2 != null) {
                        if (fromStart) {
                            listener2.onPullDownToRefresh(this);
                        } else {
                            listener2.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    // Released short of the threshold: snaps back with no callback.
                    scrollTo(0, 0);
                    updateLabels();
                }
                return true;
            default:
                return dragging;
        }
    }
}
