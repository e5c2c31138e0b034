/*
 * Converts dp to pixels by screen density, rounding to nearest: 3dp at density 1.5 is 4.5, plus
 * 0.5 truncates to 5.
 */
package com.mitera.waterdrop.utils;

import android.content.Context;

public class PxAndDipUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
