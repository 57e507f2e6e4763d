/*
 * Base Activity that sets up the image loader and the BuLuo SDK once, and forwards every activity
 * result to BuLuo.
 */
package com.garvator.app.garvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.buluosdk.BuLuo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Activity基类：首次创建时初始化图片加载器和社区SDK，并把选图结果交给社区
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isInited guard makes both setups run only for the first BaseActivity created in the
        // process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            BuLuo.init(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever the requestCode, so BuLuo can pick out its own
        // image-picker replies.
        BuLuo.uploadImage(requestCode, resultCode, data);
    }
}
