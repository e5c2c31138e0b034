// Stand-in for Weibo SDK v3: a request to the Weibo client.
package com.sina.weibo.sdk.api;

public abstract class BaseRequest {
    public String transaction;
}
