// Stand-in for the WeChat SDK: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public interface ErrCode {
        /**
         * Only ERR_OK is defined here; the SDK also defines failure codes such as ERR_USER_CANCEL.
         */
        int ERR_OK = 0;
    }
}
