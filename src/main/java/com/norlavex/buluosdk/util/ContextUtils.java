/*
 * Reads string meta-data from the application manifest and caches the whole Bundle in a static
 * field once a lookup finds one; reset drops the cache. clearUserData removes every WebView cookie
 * in the process.
 */
package com.norlavex.buluosdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;

/**
 * 读取清单的 meta-data，清除社区网页留下的用户数据
 */
public class ContextUtils {

    /** 已读取的 application meta-data */
    private static Bundle metaData;

    public static String getMetaData(Context context, String name) {
        if (metaData == null) {
            try {
                metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // Nothing is cached on this path, so the next call tries the lookup again.
                return null;
            }
        }
        return metaData == null ? null : metaData.getString(name);
    }

    /** 清除社区网页的 cookie（登录状态） */
    public static void clearUserData(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** 丢弃已读取的 meta-data，下次重新读取 */
    public static void reset() {
        metaData = null;
    }
}
