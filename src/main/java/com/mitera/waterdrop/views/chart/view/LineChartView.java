/*
 * Draws line charts on a RelativeLayout. Callers set the axis range, grid and label options, add
 * LineSet data, then call show, which only invalidates so that onDraw repaints everything from
 * stored state. onDraw spreads point indices evenly across the plot width with xAt and maps values
 * linearly between minValue and maxValue with yAt. It draws the grid, axes and y labels first,
 * then for each set the optional filled area, the line, the dots and the x labels. One Paint is
 * shared by every step, so each step resets the style, color, shader and path effect it depends
 * on.
 */
package com.mitera.waterdrop.views.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitera.waterdrop.views.chart.Tools;
import com.mitera.waterdrop.views.chart.model.LineSet;

import java.util.ArrayList;
import java.util.List;

/** A line chart: each LineSet's points joined by a line, x labels below, tooltips as child views. */
public class LineChartView extends RelativeLayout {

    /**
     * Drawn in list order, so later sets paint over earlier ones.
     */
    private final List<LineSet> data = new ArrayList<LineSet>();
    private final List<View> tooltips = new ArrayList<View>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean xAxis = true, yAxis = true;
    private int labelColor = 0xFF000000;
    private Paint gridPaint;
    private int gridColumns;
    /**
     * The y range used by yAt and by the y-axis label loop; a step of zero draws no y labels.
     */
    private long minValue, maxValue, step;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call the chart would never paint.
        setWillNotDraw(false);
        paint.setTextSize(Tools.fromDpToPx(10));
    }

    /**
     * Clears the data and the grid but keeps the axis range, label color and tooltips;
     * dismissAllTooltips removes the tooltips separately.
     */
    public void reset() {
        data.clear();
        gridPaint = null;
        invalidate();
    }

    public void dismissAllTooltips() {
        for (View tip : tooltips) {
            removeView(tip);
        }
        tooltips.clear();
    }

    public void showTooltip(View tooltip) {
        tooltips.add(tooltip);
        addView(tooltip);
    }

    public void setXAxis(boolean show) {
        xAxis = show;
    }

    public void setYAxis(boolean show) {
        yAxis = show;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setVerticalGrid(Paint paint, int columns) {
        gridPaint = paint;
        gridColumns = columns;
    }

    /**
     * Arguments may come in either order and the step may be negative: (100, 0, -25) stores min 0,
     * max 100, step 25.
     */
    public void setAxisBorderValues(long min, long max, long step) {
        minValue = Math.min(min, max);
        maxValue = Math.max(min, max);
        this.step = Math.abs(step);
    }

    public void addData(LineSet set) {
        data.add(set);
    }

    public void show() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plot area sits 20dp inside the padding on the left, right and top. At the bottom it
        // leaves room for the x labels plus 8dp.
        float pad = Tools.fromDpToPx(20);
        float left = getPaddingLeft() + pad, right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        float bottom = getHeight() - getPaddingBottom() - paint.getTextSize() - Tools.fromDpToPx(8);
        // Undoes the state left by the previous frame's last set, which may have been a dashed
        // stroke with a shader.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setPathEffect(null);
        if (gridPaint != null) {
            // Grid columns are spaced like points: 5 columns on a plot from 0 to 400 land at 0,
            // 100, 200, 300 and 400.
            for (int i = 0; i < gridColumns; i++) {
                float x = xAt(i, gridColumns, left, right);
                canvas.drawLine(x, top, x, bottom, gridPaint);
            }
        }
        paint.setColor(labelColor);
        paint.setStrokeWidth(Tools.fromDpToPx(1));
        if (xAxis) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (yAxis) {
            canvas.drawLine(left, top, left, bottom, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Draws labels from min to max in step increments; the step > 0 test prevents an
            // endless loop when no step was set. A range of 0..100 with step 25 gives 0, 25, 50,
            // 75 and 100.
            for (long v = minValue; step > 0 && v <= maxValue; v += step) {
                canvas.drawText(String.valueOf(v), left - Tools.fromDpToPx(4), yAt(v, top, bottom), paint);
            }
        }
        for (LineSet set : data) {
            int n = set.values.size();
            float[] xs = new float[n], ys = new float[n];
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                xs[i] = xAt(i, n, left, right);
                ys[i] = yAt(set.values.get(i), top, bottom);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else if (set.smooth) {
                    // Both control points share the segment's x midpoint and keep the end heights,
                    // which gives a flat tangent at every point.
                    float mid = (xs[i - 1] + xs[i]) / 2;
                    line.cubicTo(mid, ys[i - 1], mid, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            // The area is the line closed straight down to the x axis at both ends.
            if (n > 0 && (set.fill || set.gradientColors != null)) {
                Path area = new Path(line);
                area.lineTo(xs[n - 1], bottom);
                area.lineTo(xs[0], bottom);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.lineColor);
                if (set.gradientColors != null) {
                    // A vertical gradient from the plot top to the x axis, clamped beyond those
                    // ends; while the shader is set it replaces lineColor.
                    paint.setShader(new LinearGradient(0, top, 0, bottom, set.gradientColors,
                            set.gradientPositions, Shader.TileMode.CLAMP));
                }
                canvas.drawPath(area, paint);
                paint.setShader(null);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.lineColor);
            paint.setStrokeWidth(set.lineThickness);
            if (set.dashed) {
                // 10px dashes with 10px gaps, not scaled by density.
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            }
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                if (set.dots) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.dotsColor);
                    canvas.drawCircle(xs[i], ys[i], set.dotsRadius, paint);
                    // The outline is drawn over the filled dot at the same radius, so half of the
                    // stroke falls outside the dot.
                    if (set.dotsStrokeThickness > 0) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(set.dotsStrokeThickness);
                        paint.setColor(set.dotsStrokeColor);
                        canvas.drawCircle(xs[i], ys[i], set.dotsRadius, paint);
                    }
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(labelColor);
                // Each label is centered under its point, with its baseline 4dp above the bottom
                // padding.
                canvas.drawText(set.labels.get(i), xs[i], getHeight() - getPaddingBottom() - Tools.fromDpToPx(4), paint);
            }
        }
    }

    /**
     * For n = 3 with left 0 and right 200 the points fall at 0, 100 and 200; a single point is
     * centered.
     */
    private static float xAt(int i, int n, float left, float right) {
        return n <= 1 ? (left + right) / 2 : left + (right - left) * i / (n - 1);
    }

    /**
     * Higher values sit nearer the top, and a zero range centers every point. With min 0, max 100,
     * top 20 and bottom 220, v = 25 gives 220 - 200 × 0.25 = 170. Values outside the range land
     * outside the plot.
     */
    private float yAt(long v, float top, float bottom) {
        if (maxValue == minValue) {
            return (top + bottom) / 2;
        }
        return bottom - (bottom - top) * (v - minValue) / (float) (maxValue - minValue);
    }
}
