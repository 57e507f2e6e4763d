package com.garvator.app.garvator.constant;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 全局状态
 */
public class Constant {
    /** true while a page pushed from a tab sits on the back stack */
    public static final AtomicBoolean isEnterNext = new AtomicBoolean(false);
    /** false while a pushed page's slide animation has not ended */
    public static final AtomicBoolean isLoadFinish = new AtomicBoolean(true);
}
