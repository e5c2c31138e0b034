/*
 * Draws a grey full ring and a blue arc from the top, clockwise, with a stroke one tenth of the
 * smaller side. The setters are synchronized and use postInvalidate, which may be called off the
 * UI thread; setMax keeps max at 0 or more and pulls progress down to it, and setProgress clamps
 * to 0 to max.
 */
package com.mitera.waterdrop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc shows progress as a percentage (0 to 100), capped at max. */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200x100 view gets a 10px stroke, radius 45 and centre (100, 50).
        float ring = Math.min(getWidth(), getHeight()) / 10f;
        // Pulled in by half the stroke so the stroke stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - ring / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStrokeWidth(ring);
        paint.setColor(Color.rgb(0xe5, 0xe5, 0xe5));
        canvas.drawCircle(cx, cy, r, paint);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(Color.rgb(0x58, 0xae, 0xef));
        // Sweep is 360 * progress / 100, so progress 25 draws 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
