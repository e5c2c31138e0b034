/*
 * Receives what the WeChat SDK delivers through this activity's launch intent: handleIntent
 * dispatches it to onReq or onResp. A successful SendAuth response passes its authorization code
 * to weChatLoginAction, inherited from BaseActivity. Every other outcome closes the activity at
 * once.
 */
package com.mitera.waterdrop.wxapi;

import android.view.View;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：授权码交给 weChatLoginAction，登录成功后关闭，登录页 onResume 继续
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected int getContentViewId() {
        return R.layout.act_welcome;
    }

    @Override
    protected void initViews() {
        rl_public_title.setVisibility(View.GONE);
        // A false result means the intent held nothing for the SDK, so no callback will follow and
        // the activity would otherwise stay open on the welcome layout.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            weChatLoginAction(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }
}
