/*
 * Unchecked exception for failed requests. It carries either a message or, when built from a
 * result entity, that entity's message and code.
 */
package com.evtato.hqb.retrofit_rx.exception;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

/**
 * 请求异常
 */
public class HttpTimeException extends RuntimeException {
    public static final int NO_DATA = 2;

    private int code;
    public int getCode() { return code; }

    /**
     * Maps a numeric result to text: 2 (NO_DATA) gives "无数据" and any other value gives "error".
     * code stays 0 here.
     */
    public HttpTimeException(int resultCode) {
        this(getApiExceptionMessage(resultCode));
    }

    public HttpTimeException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Only this constructor sets code, copying it from the server response.
     */
    public HttpTimeException(BaseResultEntity resultEntity) {
        super(resultEntity.getMsg());
        code = resultEntity.getCode();
    }

    private static String getApiExceptionMessage(int code) {
        String message;
        switch (code) {
            case NO_DATA:
                message = "无数据";
                break;
            default:
                message = "error";
                break;
        }

        return message;
    }
}
