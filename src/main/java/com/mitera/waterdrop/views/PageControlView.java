/*
 * initImageSourceId must run before the dots can appear: without the off image onDraw draws
 * nothing. setCount triggers layout and redraw, snapCurrentIndex only a redraw. The measured width
 * is the dots plus gaps plus padding, and the row is centred in whatever size the parent gives.
 */
package com.mitera.waterdrop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots: the current one drawn with the "on" image, the others with the "off" one. */
public class PageControlView extends View {

    private Drawable offDot, onDot;
    private int count, current;
    /**
     * Computed by the field initializer, which runs after super() so resources are available.
     */
    private final int gap = dp(6);

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initImageSourceId(int offResId, int onResId) {
        offDot = getResources().getDrawable(offResId);
        onDot = getResources().getDrawable(onResId);
        requestLayout();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws; an index outside 0 to count-1 leaves every dot off.
     */
    public void snapCurrentIndex(int index) {
        current = index;
        invalidate();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int dotW() {
        // Dot size comes from the off image; the on image is drawn in the same bounds. Falls back
        // to 6dp before images are set.
        return offDot != null && offDot.getIntrinsicWidth() > 0 ? offDot.getIntrinsicWidth() : dp(6);
    }

    private int dotH() {
        return offDot != null && offDot.getIntrinsicHeight() > 0 ? offDot.getIntrinsicHeight() : dp(6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: 5 dots of 12px with 12px gaps measure 5*12 + 4*12 = 108px, plus
        // padding.
        int w = count > 0 ? count * dotW() + (count - 1) * gap : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotH() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (offDot == null || count <= 0) {
            return;
        }
        int w = dotW(), h = dotH();
        // Centres the row ignoring padding; a row wider than the view starts at a negative left.
        int left = (getWidth() - count * w - (count - 1) * gap) / 2;
        int top = (getHeight() - h) / 2;
        for (int i = 0; i < count; i++) {
            Drawable d = i == current ? onDot : offDot;
            d.setBounds(left, top, left + w, top + h);
            d.draw(canvas);
            left += w + gap;
        }
    }
}
