/*
 * WebChromeClient that CommunityManager binds to its WebView. It forwards loading progress to the
 * manager's optional callback and turns the page's file-chooser requests into a launch of the
 * manager's image picker. The callback is stored on the manager so that its onActivityResult can
 * later complete it.
 */
package com.norlavex.buluosdk;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * @说明 : 社区webview的WebChromeClient，转发加载进度并处理文件选择
 */
class CommunityChromeClient extends BaseChromeClient {

    final CommunityManager manager;

    //~ Constructors ============================================================================== >>

    CommunityChromeClient(CommunityManager manager) {
        super(manager);
        this.manager = manager;
    }

    //~ Methods =================================================================================== >>

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The operate callback is optional; progress is forwarded only when one was given.
        if (this.manager.operateCallback != null) {
            this.manager.operateCallback.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A pending Uri[] callback receives null before it is replaced, so the page's earlier
        // request is not left waiting.
        if (this.manager.fileChooserCallback != null) {
            this.manager.fileChooserCallback.onReceiveValue(null);
        }

        this.manager.fileChooserCallback = filePathCallback;
        this.manager.launchImagePicker(CommunityManager.FILE_CHOOSER_REQUEST_CODE);

        // Returning true tells the WebView that this client will complete filePathCallback.
        return true;
    }

    /**
     * Single-Uri form of the chooser; the callback is stored in uploadCallback, which
     * handleFileChooserResult checks alongside fileChooserCallback.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.manager.uploadCallback = valueCallback;
        this.manager.launchImagePicker(CommunityManager.FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Delegates to the one-argument form, ignoring acceptType.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        this.openFileChooser(valueCallback);
    }

    /**
     * Also delegates to the one-argument form, ignoring both type arguments.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String fileType) {
        this.openFileChooser(valueCallback);
    }
}
