/*
 * Process-wide settings: a shared thread pool, two public connectivity flags this class never
 * writes, a debug switch read from Configs, and helpers that copy or clear the system default HTTP
 * proxy in JVM properties.
 */
package com.mitera.waterdrop.lib.config;

import android.net.Proxy;

import com.mitera.waterdrop.config.Configs;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BaseConfigure {

    /**
     * A cached pool reuses idle threads and creates a new one whenever none is free, so the thread
     * count has no fixed bound.
     */
    public static final Executor FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    public static boolean isWiFi;
    public static boolean isConnected;

    public static boolean isDebug() {
        return Configs.isDebug();
    }

    public static void setProxy() {
        String host = Proxy.getDefaultHost();
        // With no default proxy host nothing is written, so proxy properties set earlier stay in
        // place until removeProxy clears them.
        if (host != null) {
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", String.valueOf(Proxy.getDefaultPort()));
        }
    }

    public static void removeProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
