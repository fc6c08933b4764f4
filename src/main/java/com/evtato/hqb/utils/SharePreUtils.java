/*
 * Reads and writes one private SharedPreferences file, named NAME, for the whole app. Every write
 * goes through an editor committed synchronously before returning. Reads fall back to "" or false
 * for keys never written. Strings and booleans share one key space, and the gesture password is
 * just another string key.
 */
package com.evtato.hqb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 本地缓存(SharedPreferences)的读写，整个应用共用一个文件
 */
public class SharePreUtils {
    private static final String NAME = "config";
    /** 手势密码与账号信息里的字段同名 */
    private static final String GESTURE = "gesturepwd";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 批量保存，值一律存为字符串，null存为空串
     */
    public static void save(Map<String, Object> map, Context context) {
        SharedPreferences.Editor editor = getSp(context).edit();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Each value is stored through toString, so Integer 5 becomes "5" and is read back as
            // a String.
            editor.putString(entry.getKey(), value == null ? "" : value.toString());
        }
        // A single commit stores the whole batch together. Reading one of these keys with
        // readBoolean throws ClassCastException, because the stored type is String.
        editor.commit();
    }

    public static void put(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    /**
     * 读取字符串，没有保存过时返回空串
     */
    public static String read(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }

    /**
     * 读取开关，没有保存过时为false
     */
    public static boolean readBoolean(Context context, String key) {
        // Keys written by put or save are strings, and getBoolean on them throws
        // ClassCastException.
        return getSp(context).getBoolean(key, false);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static String getGesturePassword(Context context) {
        return read(context, GESTURE);
    }

    public static void setGesturePassword(Context context, String password) {
        // A null password is passed to putString, which removes the key, so getGesturePassword
        // then returns "".
        put(context, GESTURE, password);
    }
}
