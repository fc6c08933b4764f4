/*
 * Groups the hygiene inspection items of one type under a title and an order, with each item as a
 * KDGradeItem tree.
 */
package com.evtato.hqb.kd;

import java.util.List;

/**
 * 卫生检查表中的一个类型及其评分项
 */
public class KDGradeTable {
    private String typeId;//类型id
    private String title;//类型名称
    private String listOrder;//排列顺序
    /**
     * getItemList returns this same list object, so edits through it change this table's items.
     */
    private List<KDGradeItem> itemList;//评分项

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListOrder(String listOrder) {
        this.listOrder = listOrder;
    }

    public List<KDGradeItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<KDGradeItem> itemList) {
        this.itemList = itemList;
    }
}
