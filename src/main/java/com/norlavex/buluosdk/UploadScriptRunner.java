/*
 * Runnable that UploadTask posts onto the WebView once encoding succeeds. It wraps the Base64
 * image in a javascript: URL that calls the page's uploadPicture function and loads it.
 */
package com.norlavex.buluosdk;

/**
 * @说明 : 把图片 encode任务结束后，传到javascript的异步任务
 */
class UploadScriptRunner implements Runnable {
    final UploadTask task;

    //~ Constructors ============================================================================== >>

    UploadScriptRunner(UploadTask task) {
        this.task = task;
    }

    //~ Methods =================================================================================== >>

    @Override
    public void run() {
        String script = "javascript:uploadPicture('" + this.task.encodedImage + "')";
        // The script string grows with the image, so an out-of-memory error here drops this upload
        // instead of crashing.
        try {
            this.task.manager.webViewRef.get().loadUrl(script);
        } catch (OutOfMemoryError e) {
            /* ignore */
        }
    }
}
