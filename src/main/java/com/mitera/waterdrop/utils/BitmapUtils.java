/*
 * Bitmap helpers that render a view to an image, stamp a mark onto an image and encode an image as
 * PNG bytes, plus a time-stamped id builder. Each helper allocates a fresh bitmap or byte array
 * and leaves its input as it was, except bmpToByteArray when asked to recycle. No state is shared
 * between calls.
 */
package com.mitera.waterdrop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Clears the background drawable's callback before dropping it, so the drawable no longer
     * points back to this view; a view with no background is left alone.
     */
    public static void cleanBackgroundResourceCache(View view) {
        if (view == null) {
            return;
        }
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setCallback(null);
            view.setBackground(null);
        }
    }

    /** Draws the view (a ScrollView's whole content) into a new bitmap; null if it has no size. */
    public static Bitmap getViewBitmap(View view) {
        View content = view;
        // For a ScrollView only its first child is drawn, because the child has the full scrolled
        // height while the ScrollView has only its on-screen height.
        if (view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0) {
            content = ((ScrollView) view).getChildAt(0);
        }
        int w = content.getWidth();
        int h = content.getHeight();
        // Views not laid out yet report zero size, and createBitmap rejects non-positive sizes, so
        // null is returned instead.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The ScrollView's own background is not part of the child's drawing, so it is painted
        // first, stretched to the content size.
        Drawable bg = view.getBackground();
        if (content != view && bg != null) {
            bg.setBounds(0, 0, w, h);
            bg.draw(canvas);
        }
        content.draw(canvas);
        return bitmap;
    }

    /** Draws the mark over the bottom right corner of a copy of src. */
    public static Bitmap toConformBitmap(Context context, Bitmap src, Bitmap mark) {
        if (src == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (mark != null) {
            // Example: at density 2.0 the margin is 20px, so a 100x50 mark on a 1000x800 image is
            // drawn at (880, 730).
            int margin = PxAndDipUtils.dip2px(context, 10);
            canvas.drawBitmap(mark, src.getWidth() - mark.getWidth() - margin,
                    src.getHeight() - mark.getHeight() - margin, null);
        }
        return result;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored; the bytes are already in the
        // stream before the bitmap is recycled.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static String buildTransaction(String type) {
        // Appends the current millisecond time to type, or uses the time alone when type is null;
        // e.g. "img" gives "img" followed by the millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
