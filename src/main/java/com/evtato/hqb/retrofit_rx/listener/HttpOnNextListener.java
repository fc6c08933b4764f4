package com.evtato.hqb.retrofit_rx.listener;

/**
 * 用于在Http请求访问成功，失败后的回调
 */

public interface HttpOnNextListener {

    /**
     * 成功后的回调
     *
     * @param result
     */
    void onNext(String result, String mothed);

    /**
     * 失败或者错误方法
     * 可用来统一处理错误
     *
     * @param e
     */
    void onError(Throwable e);

}
