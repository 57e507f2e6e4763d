/*
 * Single-method callback that receives a WebView and an int progress value.
 */
package com.norlavex.buluosdk;

import android.webkit.WebView;

/**
 * 社区webview的加载进度回调
 */
public interface WebViewOperateCallback {

    void onProgressChanged(WebView view, int newProgress);
}
