/*
 * Adds pinch zoom, double-tap zoom and dragging to an ImageView by driving its image matrix. The
 * drawn matrix is baseMatrix, which fits the drawable centered in the padded view, followed by
 * suppMatrix, which holds the user's zoom and pan. apply combines the two and shifts suppMatrix so
 * the image stays centered when smaller than the view and covers the edges when larger. update
 * rebuilds the fit and clears the zoom, and onGlobalLayout calls it whenever the view size or the
 * drawable changes.
 */
package com.mitera.waterdrop.views.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/** Gives an ImageView pinch zoom, double-tap zoom and dragging of the zoomed image. */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Scales are relative to the fitted size: 1 is the fit, 3 is three times the fit.
     */
    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    /**
     * Gestures change only suppMatrix; drawMatrix is rebuilt on every apply.
     */
    private final Matrix baseMatrix = new Matrix(), suppMatrix = new Matrix(), drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private int lastWidth, lastHeight;
    private Drawable lastDrawable;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The MATRIX scale type is needed for setImageMatrix to take effect. This line also
        // replaces any touch listener the view already had.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Clamps the step so the total scale stays between 1 and MAX_SCALE. At
                        // scale 2.5, a pinch factor of 1.5 is cut to 1.2, which reaches 3.
                        float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() < DOUBLE_TAP_SCALE) {
                    // setScale also discards any pan; the correction in apply then pulls the image
                    // back within the edges.
                    suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                } else {
                    suppMatrix.reset();
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the finger's movement reversed, so negating them moves the
                // image with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Only the x scale is read. Every gesture here scales both axes equally, so it stands for
        // both.
        return values[Matrix.MSCALE_X];
    }

    /** Fits the current image into the view again and clears any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        lastDrawable = d;
        lastWidth = imageView.getWidth();
        lastHeight = imageView.getHeight();
        int vw = lastWidth - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = lastHeight - imageView.getPaddingTop() - imageView.getPaddingBottom();
        suppMatrix.reset();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // An image 300 wide in a 400-wide view is centered with its left at 50. An image 800
            // wide with its left at 20 shifts by -20, so no gap shows at the left edge.
            float dx = rect.width() <= vw ? (vw - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0;
            float dy = rect.height() <= vh ? (vh - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
            // Storing the correction in suppMatrix makes later gestures start from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // While zoomed in, the parent may not intercept, so panning is not taken over by a
            // scrolling parent; at fit scale the parent can still scroll.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Always consumes the event so that both detectors see the whole gesture.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes happen often, so only a real size or drawable change resets the zoom.
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight
                || imageView.getDrawable() != lastDrawable) {
            update();
        }
    }
}
