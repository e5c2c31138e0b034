// Stand-in for Weibo SDK v2: the app's Weibo registration.
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo instance;
    private String appKey;
    private String redirectUrl;
    private String scope;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        instance.scope = scope;
        return instance;
    }
}
