/*
 * Holds one building's id, display title, gender code and sort position; the caller sets all of
 * them, and none is computed or checked here.
 */
package com.evtato.hqb.entity;

/**
 * 楼栋
 */
public class Flat {
    private String flatId;//楼栋id
    private String title;//生活区-楼栋名称
    private int sex;//楼栋性别
    private int listOrder;//排列顺序

    public String getFlatId() {
        return flatId;
    }

    public void setFlatId(String flatId) {
        this.flatId = flatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }
}
