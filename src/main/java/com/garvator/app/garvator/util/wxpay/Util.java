/*
 * Converts a Bitmap to PNG bytes in memory and can recycle the Bitmap afterwards.
 */
package com.garvator.app.garvator.util.wxpay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享工具类
 */
public class Util {

    /**
     * Bitmap转为PNG字节数组
     *
     * @param needRecycle 转换后是否回收Bitmap
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress has finished, so the bytes are complete; when
            // needRecycle is true, the caller must not use bmp again.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
