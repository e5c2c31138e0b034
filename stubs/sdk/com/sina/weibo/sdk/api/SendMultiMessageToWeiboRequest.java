// Stand-in for Weibo SDK v3: a share request.
package com.sina.weibo.sdk.api;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
