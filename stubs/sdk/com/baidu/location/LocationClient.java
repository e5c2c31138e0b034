// Stand-in for Baidu location: every fix is one fixed place (bd09ll), delivered on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final double LONGITUDE = 116.404;
    public static final double LATITUDE = 39.915;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;
    private long lastRequest;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Delivers a single fix per start and ignores the option's scan span, unlike Baidu's client,
     * which repeats fixes every scanSpan ms when that is 1000 or more.
     */
    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    // 0: a fix is coming; 1: not started; 6: asked again within a second.
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (SystemClock.elapsedRealtime() - lastRequest < 1000) {
            return 6;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        lastRequest = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(LONGITUDE, LATITUDE);
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
