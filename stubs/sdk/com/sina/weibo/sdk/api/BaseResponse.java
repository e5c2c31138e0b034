// Stand-in for Weibo SDK v3: the Weibo client's answer (errCode 0 ok, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api;

public class BaseResponse {
    public int errCode;
    public String transaction;
}
