/*
 * Lists the two HTTP methods, GET and POST, for older requests.
 */
package com.evtato.hqb.activity;

/**
 * 旧接口请求方式，默认POST
 */
public enum HttpRequestType {
    GET, POST
}
