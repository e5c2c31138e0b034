/*
 * Converts a length in dp to pixels using the system display density.
 */
package com.mitera.waterdrop.views.chart;

import android.content.res.Resources;

public class Tools {

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
