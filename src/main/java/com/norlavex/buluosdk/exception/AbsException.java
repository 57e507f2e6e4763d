/*
 * Checked exception that carries public message and code fields; getMessage returns the message
 * field.
 */
package com.norlavex.buluosdk.exception;

/**
 * 社区请求失败：服务器给出的错误信息和错误码（网络失败时为 -1）
 */
public class AbsException extends Exception {

    public String message;
    public int code;

    @Override
    public String getMessage() {
        return message;
    }
}
