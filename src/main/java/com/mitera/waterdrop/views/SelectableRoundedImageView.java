/*
 * Clips the ImageView's drawing to its bounds with the top-left and top-right corners rounded by
 * 4dp and the bottom corners square.
 */
package com.mitera.waterdrop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn with rounded top corners. */
public class SelectableRoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 4 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        // Radii go in x,y pairs clockwise from top-left: the first two pairs round the top corners
        // and the zero pairs keep the bottom square.
        clip.addRoundRect(rect, new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        // save and restore limit the clip to the image drawing done by super.onDraw.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
