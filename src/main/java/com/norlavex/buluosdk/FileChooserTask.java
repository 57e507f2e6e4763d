/*
 * Checks off the main thread that a chosen file decodes as an image. It then answers the manager's
 * pending file-chooser callbacks with the file's Uri, or with null when it does not decode.
 */
package com.norlavex.buluosdk;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * @说明 : 检查选中的图片能否解码，再把它交给页面的文件选择回调（不能解码时回答null）
 */
class FileChooserTask extends AsyncTask<Void, Void, Uri> {
    final CommunityManager manager;
    final String imagePath;

    FileChooserTask(CommunityManager manager, String imagePath) {
        this.manager = manager;
        this.imagePath = imagePath;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, so no pixels are allocated; outWidth is not positive when
        // the file is missing or is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return options.outWidth > 0 ? Uri.fromFile(new File(imagePath)) : null;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // Runs on the main thread. Each pending callback is answered once and then cleared. Both
        // the single-Uri callback and the Uri-array callback are served, and null in either tells
        // the page that no file was chosen.
        if (manager.uploadCallback != null) {
            manager.uploadCallback.onReceiveValue(uri);
            manager.uploadCallback = null;
        }
        if (manager.fileChooserCallback != null) {
            manager.fileChooserCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            manager.fileChooserCallback = null;
        }
    }
}
