/*
 * Describes one request. A subclass picks the HttpService call in getObservable, and the object
 * itself acts as the map step that screens the raw JSON reply before it reaches the caller. The
 * identifier, url, options and progress-dialog settings are held here for whatever runs the
 * request.
 */
package com.evtato.hqb.retrofit_rx.Api;

import com.evtato.hqb.retrofit_rx.exception.HttpTimeException;
import com.evtato.hqb.retrofit_rx.http.HttpService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * 请求的基类：mothed为请求标识，结果回调onNext(result, mothed)时原样带回
 * 作为map的函数检查返回的code，不为0时抛出HttpTimeException，走onError
 */
public abstract class BaseApi implements Func1<String, String> {
    private String mothed;
    private String url;
    private Map<String, Object> options;
    /* 是否显示加载框 */
    private boolean showProgress = true;
    /* 加载框能否取消，取消时同时取消请求 */
    private boolean cancel;
    private boolean cache;

    public abstract Observable<String> getObservable(HttpService methods);

    @Override
    public String call(String result) {
        // Parses into the raw BaseResultEntity only to read code, then passes the String on
        // unchanged. A reply with code 0 returns the text, a reply with code 5 throws, and a reply
        // without code reads as 0 and passes. An empty reply makes Gson return null, which also
        // passes.
        BaseResultEntity entity = new Gson().fromJson(result, BaseResultEntity.class);
        if (entity != null && entity.getCode() != 0) {
            throw new HttpTimeException(entity);
        }
        return result;
    }

    public String getMothed() {
        return mothed;
    }

    public void setMothed(String mothed) {
        this.mothed = mothed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 发请求时取参数的副本：参数到io线程里才读，调用方接着改同一个map(如连发几个请求)不影响这次
     */
    public Map<String, Object> getOptions() {
        return options == null ? null : new HashMap<>(options);
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }
}
