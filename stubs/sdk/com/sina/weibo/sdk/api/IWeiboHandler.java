// Stand-in for Weibo SDK v3: receives the Weibo client's answers.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
