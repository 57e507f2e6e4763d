/*
 * Sets up a WebView for the community page and moves images picked on the device into it.
 * loadCommunity stores the references, applies settings, binds the chrome and page clients and
 * loads the URL. A pick starts from the chrome client or from page script through pickImage, and
 * the result comes back through onActivityResult. If a chooser callback is pending, the result
 * goes to handleFileChooserResult and a FileChooserTask; otherwise an UploadTask encodes it as
 * Base64 and UploadScriptRunner hands it to the page. The Activity and WebView are weakly held, so
 * get() can yield null once they are gone.
 */
package com.norlavex.buluosdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norlavex.buluosdk.util.SdkUtils;
import com.norlavex.buluosdk.util.StringUtils;
import com.norlavex.buluosdk.util.TaskRunner;

import java.lang.ref.WeakReference;

/**
 * 社区内webview的管理类
 */
public class CommunityManager {
    //~ Constants ================================================================================= >>

    /** 选择图片时的请求编号 */
    static final int FILE_CHOOSER_REQUEST_CODE = 5155;

    //~ Private Fields ============================================================================ >>

    private String communityUrl;
    /**
     * Put into the user agent by configureWebView, so it must be set before that call.
     */
    private String userId;
    /**
     * Weak, so this manager, which BuLuo keeps in a static field, does not keep the activity
     * alive.
     */
    private WeakReference<Activity> activityRef;
    WeakReference<WebView> webViewRef;
    WebViewOperateCallback operateCallback;

    /**
     * Non-null while a single-Uri chooser request waits for a result; cancelFileChooser answers it
     * with null and clears it.
     */
    ValueCallback<Uri> uploadCallback;
    /**
     * Same role for the Uri[] chooser form; CommunityChromeClient sets it in onShowFileChooser.
     */
    ValueCallback<Uri[]> fileChooserCallback;

    //~ Protected Methods ========================================================================= >>

    String loadBitmapAsBase64(String imagePath) {
        // Stays null when the path is null, the bitmap cannot be loaded or encoding runs out of
        // memory.
        String encodedImage = null;
        if (imagePath != null) {
            Bitmap bitmap = SdkUtils.loadBitmap(activityRef.get(), imagePath);
            if (bitmap != null) {
                try {
                    encodedImage = SdkUtils.encodeBase64(bitmap);
                } catch (OutOfMemoryError e) {
                    /* ignore */
                }

                // Runs after the encode attempt whether or not it succeeded, releasing the pixel
                // memory.
                bitmap.recycle();
            }
        }

        return encodedImage;
    }

    //~ Private Methods =========================================================================== >>

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureWebView() {
        WebSettings wSet = webViewRef.get().getSettings();

        String userAgentString = wSet.getUserAgentString();
        // Prefixes the default agent with the user id, e.g. id 42 gives "sendUser:42;" followed by
        // the previous agent string.
        wSet.setUserAgentString("sendUser:" + userId + ";" + userAgentString);

        wSet.setJavaScriptEnabled(true);
        wSet.setMinimumFontSize(8);
        wSet.setMinimumLogicalFontSize(8);
        wSet.setDefaultFontSize(16);
        wSet.setDefaultFixedFontSize(13);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSet.setDomStorageEnabled(true);
        // 1024*1024*10 = 10485760 bytes, i.e. 10 MB.
        wSet.setAppCacheMaxSize(1024*1024*10);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true);
        wSet.setUseWideViewPort(true);
        wSet.setGeolocationEnabled(true);
        wSet.setAllowFileAccess(false);

        // fit screen in default
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // SDK_INT above 10 means API 11 or later, where setDisplayZoomControls exists; this hides
        // the on-screen buttons while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT > 10) {
            wSet.setDisplayZoomControls(false);
        }

        // Exposes this object to page script as user_community; on API 17 and later only
        // @JavascriptInterface methods such as pickImage are callable.
        webViewRef.get().addJavascriptInterface(this, "user_community");
        // Removes interfaces some WebView versions register under these names, leaving
        // user_community as the added bridge.
        webViewRef.get().removeJavascriptInterface("searchBoxJavaBridge_");
        webViewRef.get().removeJavascriptInterface("accessibility");
        webViewRef.get().removeJavascriptInterface("accessibilityTraversal");

        // Mixed content mode exists from API 21; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webViewRef.get().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Bound after the settings; both clients keep this manager to reach its callbacks and
        // references.
        bindWebClients();
    }

    //~ Methods =================================================================================== >>

    void launchImagePicker(int requestCode) {
        // A null intent means no picker is available, so nothing is launched.
        Intent chooserIntent = SdkUtils.createPickImageIntent(activityRef.get());
        if (chooserIntent != null) {
            activityRef.get().startActivityForResult(chooserIntent, requestCode);
        }
    }

    private void bindWebClients() {
        webViewRef.get().setWebChromeClient(new CommunityChromeClient(this));
        webViewRef.get().setWebViewClient(new CommunityWebViewClient(this));
    }

    /** 通知等待中的文件选择回调没有选中文件 */
    private void cancelFileChooser() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK for this request code cancels both pending callbacks.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == FILE_CHOOSER_REQUEST_CODE)) {
            // For an OK result data is dereferenced, so a result Intent must be present.
            String imagePath = SdkUtils.getImagePath(activityRef.get(), data.getData());
            if (!StringUtils.isEmpty(imagePath)) {
                // Encoding runs on a background task so the UI thread is not blocked.
                if ((uploadCallback != null) || (fileChooserCallback != null)) {
                    TaskRunner.execute(new FileChooserTask(this, imagePath));
                }
            } else {
                // An empty path is answered with null, and focus returns to the WebView.
                cancelFileChooser();
                webViewRef.get().requestFocus();
            }
        } else {
            cancelFileChooser();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a callback pending, every result goes to the chooser path; otherwise only an OK
        // result for the picker code starts an UploadTask, as after pickImage.
        if ((uploadCallback != null) || (fileChooserCallback != null)) {
            this.handleFileChooserResult(requestCode, resultCode, data);
        } else {
            if ((resultCode == Activity.RESULT_OK) && (requestCode == FILE_CHOOSER_REQUEST_CODE)) {
                String imagePath = SdkUtils.getImagePath(activityRef.get(), data.getData());
                if (!StringUtils.isEmpty(imagePath)) {
                    TaskRunner.execute(new UploadTask(this, imagePath));
                }
            }
        }
    }

    public void loadCommunity(Activity activity, WebView webView, String communityUrl, String userId, WebViewOperateCallback webViewOperateCallback) {
        // All fields are stored before configureWebView, which reads webViewRef and userId.
        this.webViewRef = new WeakReference<>(webView);
        this.activityRef = new WeakReference<>(activity);
        this.communityUrl = communityUrl;
        this.userId = userId;
        this.operateCallback = webViewOperateCallback;

        this.configureWebView();
        webView.loadUrl(this.communityUrl);
    }

    @JavascriptInterface
    public void pickImage() {
        this.launchImagePicker(FILE_CHOOSER_REQUEST_CODE);
    }

}
