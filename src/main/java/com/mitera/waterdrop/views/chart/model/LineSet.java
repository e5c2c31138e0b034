/*
 * Holds one chart line's points as two parallel lists, labels and values, which addPoints keeps in
 * step. It also holds public style fields that the chart reads on every draw. The setters only
 * assign those fields, so a change shows on the next redraw.
 */
package com.mitera.waterdrop.views.chart.model;

import java.util.ArrayList;
import java.util.List;

/** The points of one line (label and value each) and the style it is drawn with. */
public class LineSet {

    /**
     * Label i belongs to value i, and the chart draws one label under each point, so both lists
     * must stay the same length.
     */
    public final List<String> labels = new ArrayList<String>();
    public final List<Long> values = new ArrayList<Long>();

    public boolean dots;
    public int dotsColor = 0xFF000000;
    public float dotsRadius = 3;
    public float dotsStrokeThickness;
    public int dotsStrokeColor = 0xFF000000;
    public float lineThickness = 1;
    public int lineColor = 0xFF000000;
    public boolean dashed;
    public boolean smooth;
    public boolean fill;
    public int[] gradientColors;
    public float[] gradientPositions;

    /**
     * Appends in order. values must hold at least labels.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException after adding only the points before the short index.
     */
    public void addPoints(String[] labels, long[] values) {
        for (int i = 0; i < labels.length; i++) {
            this.labels.add(labels[i]);
            this.values.add(values[i]);
        }
    }

    public void setDots(boolean dots) {
        this.dots = dots;
    }

    public void setDotsColor(int color) {
        this.dotsColor = color;
    }

    public void setDotsRadius(float radius) {
        this.dotsRadius = radius;
    }

    public void setDotsStrokeThickness(float thickness) {
        this.dotsStrokeThickness = thickness;
    }

    public void setDotsStrokeColor(int color) {
        this.dotsStrokeColor = color;
    }

    public void setLineThickness(float thickness) {
        this.lineThickness = thickness;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /**
     * A non-null colors array makes the chart fill the area under the line even when fill is
     * false. Both arrays go straight to a LinearGradient, where positions may be null to spread
     * the colors evenly.
     */
    public void setGradientFill(int[] colors, float[] positions) {
        this.gradientColors = colors;
        this.gradientPositions = positions;
    }
}
