/*
 * Sets up a WebView for mobile pages: JavaScript and DOM storage are on, the layout uses the page
 * viewport zoomed out to fit, and links stay inside the same view.
 */
package com.garvator.app.garvator.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView设置工具类
 */
public class WebViewUtils {

    /**
     * 设置WebView: 支持JavaScript, 页面内跳转仍在本WebView中打开
     */
    public static void setWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation in this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
