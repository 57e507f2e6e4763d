package com.norlavex.buluosdk;

import android.os.AsyncTask;
import android.webkit.WebView;

/**
 * @说明 : 专门用来encode 图片 的 异步任务
 */
class UploadTask extends AsyncTask<Void, Void, Void> {
    final CommunityManager manager;
    final String imagePath;
    String encodedImage;

    //~ Constructors ============================================================================== >>

    UploadTask(CommunityManager manager, String imagePath) {
        this.manager = manager;
        this.imagePath = imagePath;
    }

    //~ Methods =================================================================================== >>

    @Override
    protected Void doInBackground(Void... params) {
        // Loading and Base64 encoding run off the main thread. The result stays null on failure.
        this.encodedImage = this.manager.loadBitmapAsBase64(this.imagePath);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Nothing is sent to the page if encoding failed or the WebView is gone. The script is
        // posted to run on the WebView's thread.
        WebView webView = this.manager.webViewRef.get();
        if (this.encodedImage != null && webView != null) {
            webView.post(new UploadScriptRunner(this));
        }
    }
}
