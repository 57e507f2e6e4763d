/*
 * Loads images with Universal Image Loader: getPic shows one asynchronously in an ImageView, and
 * GetLocalOrNetBitmap fetches one synchronously as a Bitmap.
 */
package com.garvator.app.garvator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具（Universal Image Loader）
 */
public class PicUtil {

    /**
     * 把网络图片显示到控件上
     *
     * @param defaultPic 加载中、地址为空或失败时显示的图片资源，0为不显示
     */
    public static void getPic(Context context, ImageView imageView, String url, int defaultPic) {
        // The options are rebuilt on every call and match NetworkPicUtil's: one placeholder for
        // loading, empty URL and failure, plus memory and disk caching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultPic)
                .showImageForEmptyUri(defaultPic)
                .showImageOnFail(defaultPic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 同步取得本地或网络图片（须在子线程调用），失败时返回null
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        // loadImageSync blocks until the image arrives, so it must not run on the main thread. A
        // runtime exception, such as one from an uninitialised loader, becomes null.
        try {
            return ImageLoader.getInstance().loadImageSync(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
