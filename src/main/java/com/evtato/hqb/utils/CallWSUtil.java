/*
 * Builds parameter maps for requests: one preloaded with the stored account id, school code and
 * token, and one empty map for callers to fill.
 */
package com.evtato.hqb.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class CallWSUtil {

    /**
     * 公共参数：当前账号、学校代码和令牌
     */
    public static Map<String, Object> getParaMap(Context context) {
        // A new HashMap is made on each call, so callers can add their own entries without
        // touching other requests.
        Map<String, Object> map = new HashMap<>();
        map.put("adminid", SharePreUtils.read(context, "adminid"));
        map.put("schoolcode", SharePreUtils.read(context, "schoolCode"));
        map.put("token", SharePreUtils.read(context, "token"));
        return map;
    }

    /**
     * 旧接口的请求内容，由调用处填写
     */
    public static Map<String, Object> getParamMap() {
        return new HashMap<>();
    }
}
