/*
 * Orders users by their int id alone.
 */
package com.evtato.hqb.entity;

/**
 * 用户，按id排序
 */
public class User implements Comparable<User> {
    private int id;

    /**
     * 只返回-1、0、1，Utils.sort按这三个值交换
     */
    @Override
    public int compareTo(User another) {
        // Compares instead of subtracting, so ids at opposite extremes, such as Integer.MIN_VALUE
        // against 1, still order correctly.
        if (id < another.id) {
            return -1;
        }
        return id == another.id ? 0 : 1;
    }
}
