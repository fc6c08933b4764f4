/*
 * Mutable parameter holder for NetUtil.httpPost: when requestUrl is null, the address is the
 * service base plus methodname, and type defaults to POST.
 */
package com.evtato.hqb.utils;

import android.content.Context;

import com.evtato.hqb.activity.HttpRequestType;

import java.util.Map;

/**
 * 旧接口请求参数：未给地址时按方法名请求接口服务
 */
public class NetRequestConstant {
    public Context context;
    public Map<String, Object> map;
    public String requestUrl;
    public String methodname;
    public HttpRequestType type = HttpRequestType.POST;

    public void setMethodname(String methodname) {
        this.methodname = methodname;
    }

    public void setType(HttpRequestType type) {
        this.type = type;
    }
}
