/*
 * Stateless helpers for phone validation, comma-joining flat titles, zero padding, intersecting
 * separator-delimited lists, flattening a JSON object into a map, and splitting comma lists into
 * tags. haveIntersect is defined through getIntersection, and formartNumber delegates to
 * NumberUtils.
 */
package com.evtato.hqb.utils;

import com.evtato.hqb.entity.Flat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * Exactly 11 digits, a 1 followed by 3–9. "13812345678" passes, while "12812345678" and
     * "+8613812345678" fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为11位手机号
     */
    public static boolean checkMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * 楼栋名称用逗号连接
     */
    public static String flatSting(List<Flat> flats) {
        StringBuilder sb = new StringBuilder();
        for (Flat flat : flats) {
            // A comma goes only between titles, and an empty list yields "".
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(flat.getTitle());
        }
        return sb.toString();
    }

    /**
     * 床位号显示，如 1 -> "01"
     */
    public static String formartNumber(int number) {
        return NumberUtils.addZeroFront(number);
    }

    /**
     * 两个以separator分隔的列表是否有相同的项
     */
    public static boolean haveIntersect(String a, String b, String separator) {
        return getIntersection(a, b, separator).length() > 0;
    }

    /**
     * a中同时出现在b中的项，仍以separator连接，没有时为""
     */
    public static String getIntersection(String a, String b, String separator) {
        StringBuilder sb = new StringBuilder();
        if (a == null || b == null) {
            return "";
        }
        // separator is a regular expression for split but is appended literally when joining, so
        // characters such as "|" or "." split differently than expected. Example: a="1,2,3",
        // b="3,2" gives "2,3", keeping a's order.
        List<String> blist = Arrays.asList(b.split(separator));
        for (String s : a.split(separator)) {
            // Empty items from leading or doubled separators are skipped. Duplicates in a are
            // kept, so a="2,2", b="2" gives "2,2".
            if (s.length() > 0 && blist.contains(s)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * json对象转为Map，值保持json原样(JSONObject、JSONArray、字符串、数字)，解析失败返回空Map
     */
    public static Map<String, Object> getMapForJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // obj.get returns the raw org.json value, and a JSON null arrives as
                // JSONObject.NULL, not Java null.
                map.put(key, obj.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 物品名称串(如"电脑*1,书包*2")拆成标签列表
     */
    public static List<String> String2List(String str) {
        List<String> list = new ArrayList<String>();
        if (str == null) {
            return list;
        }
        // Entries are trimmed and blank ones dropped, so "a, ,b " yields ["a","b"].
        for (String s : str.split(",")) {
            if (s.trim().length() > 0) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
