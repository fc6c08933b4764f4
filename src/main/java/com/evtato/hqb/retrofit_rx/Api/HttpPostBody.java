/*
 * Sends its url and options through HttpService.httpPostBody. Its only constructor takes every
 * field, so all three are set at creation.
 */
package com.evtato.hqb.retrofit_rx.Api;

import com.evtato.hqb.retrofit_rx.http.HttpService;

import java.util.Map;

import rx.Observable;

/**
 * POST(表单头)请求，参数放在options里
 */
public class HttpPostBody extends BaseApi {

    public HttpPostBody(String mothed, String url, Map<String, Object> options) {
        setMothed(mothed);
        setUrl(url);
        setOptions(options);
    }

    @Override
    public Observable<String> getObservable(HttpService methods) {
        return methods.httpPostBody(getUrl(), getOptions());
    }
}
