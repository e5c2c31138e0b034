/*
 * Makes a ProgressBar permanently indeterminate and draws its spinner with a
 * CircularProgressDrawable in a fixed color, with a stroke of 4dp converted using the screen
 * density.
 */
package com.mitera.waterdrop.views.pb;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A ProgressBar whose indeterminate drawable is a {@link CircularProgressDrawable}. */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new CircularProgressDrawable(Color.rgb(0x58, 0xae, 0xef),
                4 * getResources().getDisplayMetrics().density));
    }
}
