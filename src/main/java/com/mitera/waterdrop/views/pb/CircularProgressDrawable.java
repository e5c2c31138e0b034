/*
 * Draws a 270-degree arc whose start angle follows the time elapsed since start, one full turn per
 * 1000 ms. While running, each draw schedules another invalidate about 16 ms later, so frames keep
 * coming until stop unschedules the runnable.
 */
package com.mitera.waterdrop.views.pb;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** An indeterminate spinner: an arc turning once a second while running. */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public CircularProgressDrawable(int color, float strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // Insets by half the stroke width so the stroke stays inside the bounds.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getBounds());
        oval.inset(half, half);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // After 2500 ms elapsed the angle is 900 degrees, which mod 360 gives 180. Before start,
        // startTime is 0, so the angle follows uptime instead.
        canvas.drawArc(oval, elapsed * 360f / 1000 % 360, 270, false, paint);
        if (running) {
            scheduleSelf(frame, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void start() {
        // Repeated start calls keep the original start time, so the arc does not jump.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
        invalidateSelf();
    }

    /**
     * Stops immediately, exactly like stop.
     */
    public void progressiveStop() {
        stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
