/*
 * Sends its url and options as a GET through HttpService.httpGet.
 */
package com.evtato.hqb.retrofit_rx.Api;

import com.evtato.hqb.retrofit_rx.http.HttpService;

import java.util.Map;

import rx.Observable;

/**
 * GET请求，参数放在options里
 */
public class HttpGet extends BaseApi {

    /**
     * Leaves url and options null, so set them before getObservable runs.
     */
    public HttpGet() {
    }

    public HttpGet(String mothed) {
        setMothed(mothed);
    }

    public HttpGet(String mothed, String url, Map<String, Object> options) {
        setMothed(mothed);
        setUrl(url);
        setOptions(options);
    }

    @Override
    public Observable<String> getObservable(HttpService methods) {
        // getOptions gives a fresh copy here, so later edits to the caller's map do not reach this
        // call.
        return methods.httpGet(getUrl(), getOptions());
    }
}
