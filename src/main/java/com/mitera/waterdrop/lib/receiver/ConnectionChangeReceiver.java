/*
 * On each connectivity broadcast, fetches the ConnectivityManager once and caches it, then has
 * NetUtil.setNetState recompute the shared network flags; the intent's contents are not read.
 */
package com.mitera.waterdrop.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mitera.waterdrop.lib.utils.NetUtil;

/**
 * 网络连接监听器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private ConnectivityManager cm;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (cm == null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetUtil.setNetState(cm, context);

    }

}
