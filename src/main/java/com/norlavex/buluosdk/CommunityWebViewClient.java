package com.norlavex.buluosdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 社区webview的WebViewClient：社区内的链接在本webview中打开
 */
class CommunityWebViewClient extends WebViewClient {

    final CommunityManager manager;

    CommunityWebViewClient(CommunityManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
