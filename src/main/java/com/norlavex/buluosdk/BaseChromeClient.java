/*
 * A WebChromeClient for the community WebView whose openFileChooser answers each file request with
 * null, so no file is chosen.
 */
package com.norlavex.buluosdk;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 社区webview的WebChromeClient基类，也接住旧版WebView的文件选择
 */
class BaseChromeClient extends WebChromeClient {

    BaseChromeClient(CommunityManager manager) {
    }

    /** 旧版WebView的文件选择入口；此处不选择文件，回答null */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String fileType) {
        valueCallback.onReceiveValue(null);
    }
}
