/*
 * Wraps Universal Image Loader with one options set built per instance, so every image shown
 * through the same instance shares one placeholder and one caching policy.
 */
package com.garvator.app.garvator.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表中的网络图片加载（Universal Image Loader，内存和磁盘缓存）
 */
public class NetworkPicUtil {
    private DisplayImageOptions options;

    /**
     * @param defaultPic 加载中、地址为空或失败时显示的图片资源，0为不显示
     */
    public NetworkPicUtil(int defaultPic) {
        // One resource covers the loading, empty-URL and failure states, and images are cached in
        // memory and on disk. ImageLoader must be initialised before downloadPic runs.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultPic)
                .showImageForEmptyUri(defaultPic)
                .showImageOnFail(defaultPic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void downloadPic(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
