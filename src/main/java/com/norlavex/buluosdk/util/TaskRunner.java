/*
 * Runs an AsyncTask on THREAD_POOL_EXECUTOR, in parallel instead of on the serial default.
 */
package com.norlavex.buluosdk.util;

import android.os.AsyncTask;

/**
 * 在线程池中并行执行异步任务
 */
public class TaskRunner {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
