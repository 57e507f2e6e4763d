/*
 * A WebViewClient that overrides nothing, so the platform's default page handling applies.
 */
package com.norlavex.buluosdk;

import android.webkit.WebViewClient;

/**
 * 社区webview的WebViewClient：社区内的链接在本webview中打开
 */
class CommunityWebViewClient extends WebViewClient {

    CommunityWebViewClient(CommunityManager manager) {
    }
}
