/*
 * Pads numbers below 10 with one leading zero, while 10 and above, e.g. 123, pass through
 * unchanged.
 */
package com.evtato.hqb.utils;

/**
 * 数字格式化
 */
public class NumberUtils {

    /**
     * 不足两位时前面补0，如 5 -> "05"
     */
    public static String addZeroFront(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
