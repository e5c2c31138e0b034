/*
 * Shares the user's text, and an optional image, to Sina Weibo through the Weibo SDK. initViews
 * reads the "body" and "bitmap" intent extras, fills the edit box, and then either sends right
 * away when a stored token is still valid or starts SSO authorization. AuthDialogListener saves a
 * new token to shared preferences and then calls reqMsg. The Weibo client's answer arrives in
 * onResponse, through responseListener in initViews and in onNewIntent. One shared progress dialog
 * covers the wait, and the activity finishes after a response, a failed or cancelled
 * authorization, or a non-OK SSO result.
 */
package com.mitera.waterdrop.utils.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.Tips;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新浪微博分享页面
 */
public class SinaShareAct extends Activity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Created lazily, with the same arguments, in both initViews and the share click, so whichever
     * path runs first builds it and mSsoHandler is bound to it.
     */
    private Weibo mWeibo;
    /**
     * Filled from shared preferences in initViews or from the authorization callback; every send
     * path checks isSessionValid on it first.
     */
    private Oauth2AccessToken mAccessToken;
    public SsoHandler mSsoHandler;

    private ImageView backImageView;
    private TextView btn_share;
    private EditText ed_contend;

    private ProgressDialog mProgressDialog;
    private boolean mDestroyed = false;
    /** 微博分享接口实例 */
    public IWeiboAPI weiboApi;
    /**
     * Decoded from the "bitmap" intent bytes; null means the post carries text only.
     */
    private Bitmap bitmap;
    String body = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_icon_left:
                finish();
                break;
            case R.id.btn_share:
                // A valid token skips authorization, so pressing share sends at once.
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    reqMsg();
                } else {
                    if (mWeibo == null) {
                        mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://share.example",
                                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    }
                    if (mSsoHandler == null) {
                        mSsoHandler = new SsoHandler(this, mWeibo);
                    }
                    // The dialog is shown before authorize, and every AuthDialogListener callback
                    // dismisses it.
                    showProgressDialog("正在发送微博");
                    // 进行授权
                    mSsoHandler.authorize(new AuthDialogListener(), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sina_share);
        initViews();
    }

    protected void initViews() {
        // Missing extras give null here; TextUtils.isEmpty below treats null and "" alike, so the
        // edit box is simply left blank.
        body = getIntent().getStringExtra("body");
        byte[] bis = getIntent().getByteArrayExtra("bitmap");
        // A missing or zero-length array leaves bitmap null, and reqMsg then attaches no image.
        if (bis != null && bis.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        } else {
            bitmap = null;
        }
        backImageView = (ImageView) findViewById(R.id.public_icon_left);
        backImageView.setOnClickListener(this);

        ed_contend = (EditText) findViewById(R.id.ed_contend);
        if (!TextUtils.isEmpty(body)) {
            ed_contend.setText(body);
            // Puts the cursor after the prefilled text.
            ed_contend.setSelection(body.length());
        }
        btn_share = (TextView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        if (mWeibo == null) {
            mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://share.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this, mWeibo);
        }
        // sina_access_token 的值
        if (!TextUtils.isEmpty(App.getSharePref().getString("sina_access_token", ""))) {
            mAccessToken = new Oauth2AccessToken(App.getSharePref().getString("sina_access_token", "1"), App.getSharePref()
                    .getString("sina_expires_in", "1"));
        }

        // 新浪微博实例化分享接口
        weiboApi = WeiboSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");

        // The app is registered before responseListener so that a share result carried by the
        // launching intent can be handled.
        weiboApi.registerApp();
        weiboApi.responseListener(getIntent(), this);
        // With a valid stored token, opening the activity sends straight away, using the prefilled
        // body as the text.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            reqMsg();
        } else {
            showProgressDialog("正在认证微博");
            // 进行授权
            mSsoHandler.authorize(new AuthDialogListener(), null);
        }
    }

    @SuppressLint("SimpleDateFormat")
    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            String uid = values.getString("uid");
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // The token is built before its validity is checked. When it is invalid, nothing is
            // stored and the activity closes.
            mAccessToken = new Oauth2AccessToken(token, expires_in);
            dismissProgressDialog();
            if (mAccessToken.isSessionValid()) {
                // The uid, token and expiry are written under the same keys that initViews reads
                // on the next launch.
                App.getSharePref().edit().putString("sina_uid", uid).commit();
                App.getSharePref().edit().putString("sina_access_token", token).commit();
                App.getSharePref().edit().putString("sina_expires_in", expires_in).commit();
                // The formatted expiry time is used only for the log line.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String date = dateFormat.format(new Date(mAccessToken.getExpiresTime()));
                Logger.i(date + "expires_in" + expires_in);
                // The token is also kept through AccessTokenKeeper, separately from the preference
                // keys written above.
                AccessTokenKeeper.keepAccessToken(SinaShareAct.this, mAccessToken);
                reqMsg();
            } else {
                finish();
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            dismissProgressDialog();
            Tips.tipLong("微博分享失败");
            finish();
        }

        @Override
        public void onCancel() {
            dismissProgressDialog();
            Tips.tipLong("微博分享已取消");
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            dismissProgressDialog();
            Tips.tipLong("微博认证失败");
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微博客户端返回的分享结果
        weiboApi.responseListener(intent, this);
    }

    /**
     * Reuses one dialog instance and only swaps its message, so the authorization and send phases
     * share one dialog. A Resources.NotFoundException is logged and swallowed.
     */
    public void showProgressDialog(String message) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this, 3);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } catch (Resources.NotFoundException e) {
            Logger.exception(e);
        }
    }

    /**
     * Dismisses only when a dialog was created and mDestroyed is false.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && !mDestroyed) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds a multi-message from the edit box text and the decoded bitmap, and hands it to the
     * Weibo client. The result comes back later through onResponse.
     */
    public void reqMsg() {
        weiboApi.registerApp();

        // 1. 初始化微博的分享消息
        WeiboMultiMessage multmess = new WeiboMultiMessage();

        TextObject textobj = new TextObject();
        // Default text, used when the edit box is empty.
        textobj.text = "分享图片";
        String content = ed_contend.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Non-empty text in the edit box replaces the default; an empty box sends the default
            // text.
            textobj.text = content;
        }
        multmess.textObject = textobj;
        if (bitmap != null) { // 有图片时附带图片
            ImageObject imageobj = new ImageObject();
            imageobj.setImageObject(bitmap);
            multmess.imageObject = imageobj;
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
        multRequest.multiMessage = multmess;
        // The transaction id is the current time in milliseconds as a string, so each request gets
        // a new id.
        multRequest.transaction = String.valueOf(System.currentTimeMillis());

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(SinaShareAct.this, multRequest);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0 and 2 show a tip. Every response, including any other code, still ends with
        // finish below.
        switch (baseResp.errCode) {
            case 0: // 成功
                Tips.tipShort("新浪微博分享成功");
                break;
            case 2: // 失败
                Tips.tipShort("新浪微博分享失败");
                break;
            default:
                break;
        }

        finish();
    }
}
