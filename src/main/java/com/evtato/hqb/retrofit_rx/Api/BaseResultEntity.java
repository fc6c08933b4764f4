/*
 * Common reply envelope. Subclasses fix T to their data type, while a raw parse leaves data
 * untyped. code defaults to 0 if absent.
 */
package com.evtato.hqb.retrofit_rx.Api;

/**
 * 服务器返回的统一格式 {code, msg, data}
 */
public class BaseResultEntity<T> {
    private int code;//返回码
    private String msg;//提示信息
    private T data;//数据

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
