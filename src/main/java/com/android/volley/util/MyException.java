/*
 * Checked exception used when the network layer cannot build its request queue.
 */
package com.android.volley.util;

/**
 * 网络层无法提供服务时抛出（例如还没有可用的 Context 来建立请求队列）。
 */
public class MyException extends Exception {

    public MyException(String message) {
        super(message);
    }
}
