/*
 * Static, stateless helpers for picking, copying, decoding and encoding images. Their outputs
 * chain: getImagePath gives the path that loadBitmap reads, and encodeBase64 takes the Bitmap that
 * loadBitmap returns. Path and decode failures return null.
 */
package com.norlavex.buluosdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图、读图和编码图片
 */
public class SdkUtils {

    /** 上传图片的最长边 */
    private static final int MAX_SIDE = 1280;

    /** 无须准备：各方法只用传入的参数 */
    public static void init() {
    }

    /** 选择一张图片的Intent；没有 context 时为 null */
    public static Intent createPickImageIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return Intent.createChooser(intent, "选择图片");
    }

    /**
     * 选中图片的本地路径：file 地址直接取路径，content 地址先复制到缓存目录
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null || context == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The file name is fixed, so each content pick overwrites the previous copy, and a path
        // returned earlier then holds the newer image.
        File file = new File(context.getCacheDir(), "buluo_pick");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // If the resolver gives a null stream, the copy is skipped and the path of an empty
            // file is returned.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** 解码图片，最长边缩到 MAX_SIDE 左右；不能解码时为 null */
    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass reads the size without allocating pixels; a missing or undecodable
        // file leaves a non-positive size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // Doubles while one more halving would still stay at or above MAX_SIDE: 4000x3000 stops at
        // 2 (4000/4 = 1000 < 1280) and decodes about 2000x1500, while a 2000-pixel side keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** JPEG 压缩后的 Base64（不换行） */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
