package com.evtato.hqb.utils;

/**
 * 旧接口请求结果回调
 */
public interface Netcallback {

    /**
     * @param res        返回内容，请求失败时为""
     * @param flag       请求是否成功
     * @param methodName 请求的方法名
     */
    void preccess(Object res, boolean flag, String methodName);
}
