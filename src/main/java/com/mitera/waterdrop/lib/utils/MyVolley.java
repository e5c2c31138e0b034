/*
 * Holds one Volley RequestQueue for the whole process; init must run before getRequestQueue, which
 * otherwise throws IllegalStateException.
 */
package com.mitera.waterdrop.lib.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyVolley {

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        // Each call builds a new queue and replaces the stored one; the previous queue is not
        // stopped here.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("MyVolley not initialized");
        }
        return mRequestQueue;
    }
}
