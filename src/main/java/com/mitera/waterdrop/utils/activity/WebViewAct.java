/*
 * Loads the URL from the intent's "url" extra into the layout's WebView, with JavaScript on and a
 * plain WebViewClient so followed links open in the same view instead of another app. checkTicket
 * returns 0 and the title is empty.
 */
package com.mitera.waterdrop.utils.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;

/**
 * 网页: shows the page of the extra "url" inside the app.
 */
public class WebViewAct extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.act_webview;
    }

    @Override
    protected void initViews() {
        WebView webView = (WebView) findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int checkTicket() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return "";
    }
}
