/*
 * Uses a ScrollView as the refreshable child. It is ready for a pull at the start when scrolled to
 * the top and at the end when scrolled to the bottom. It forwards every vertical scroll position
 * to an optional title listener.
 */
package com.mitera.waterdrop.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public interface IBindTitleListener {
        void onChanged(float scrollY);
    }

    private IBindTitleListener titleListener;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleListener(IBindTitleListener listener) {
        titleListener = listener;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (titleListener != null) {
                    // Passes the new vertical offset t, so the listener receives the content
                    // position each time it changes.
                    titleListener.onChanged(t);
                }
            }
        };
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // The bottom is reached when scrollY covers the child's height minus the visible height;
        // with no child, the view counts as ready.
        return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
