/*
 * Wraps org.json getters so that a missing or unconvertible field yields a default value instead
 * of a JSONException.
 */
package com.evtato.hqb.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取json字段，字段不存在或类型不对时返回默认值：字符串为""，数字为-1，对象和数组为null
 */
public class JSONCatch {

    /**
     * obj itself must not be null, since only JSONException is caught.
     */
    public static String parseString(String key, JSONObject obj) {
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static Integer parseInt(String key, JSONObject obj) {
        try {
            return obj.getInt(key);
        } catch (JSONException e) {
            // A returned -1 cannot be told apart from a real -1 in the data.
            return -1;
        }
    }

    public static long parseLong(String key, JSONObject obj) {
        try {
            return obj.getLong(key);
        } catch (JSONException e) {
            return -1;
        }
    }

    public static JSONObject parseJsonobject(String key, JSONObject obj) {
        try {
            return obj.getJSONObject(key);
        } catch (JSONException e) {
            // Callers must check for null before reading from the returned object.
            return null;
        }
    }

    public static JSONArray parseJsonarray(String key, JSONObject obj) {
        try {
            return obj.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
