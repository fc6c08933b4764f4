/*
 * Holds one type section of an assessment table: its identifiers, display order, scoring
 * thresholds and the list of GradeItem entries scored under it. Every numeric-looking value is
 * kept as a String, including the pass and excellent scores and the failure counts, so any
 * comparison or arithmetic needs parsing by the caller.
 */
package com.evtato.hqb.entity;

import java.util.List;

/**
 * 考核表中的一个类型及其评分项
 */
public class GradeTable {
    private String tableId;//考核表id
    private String typeId;//类型id
    private String title;//类型名称
    /**
     * Kept as text, so sorting on it directly orders lexically and 10 sorts before 2.
     */
    private String listOrder;//排列顺序
    private String standardType;//评分标准类型
    private String passValue;//及格分
    private String betterValue;//优秀分
    private String passContinuity;//连续不及格次数
    private String passNumber;//不及格次数
    /**
     * Null until set. getItemList hands back this same list object, so changes made through it
     * change this table.
     */
    private List<GradeItem> itemList;//评分项

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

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

    public String getStandardType() {
        return standardType;
    }

    public void setStandardType(String standardType) {
        this.standardType = standardType;
    }

    public String getPassValue() {
        return passValue;
    }

    public void setPassValue(String passValue) {
        this.passValue = passValue;
    }

    public void setBetterValue(String betterValue) {
        this.betterValue = betterValue;
    }

    public void setPassContinuity(String passContinuity) {
        this.passContinuity = passContinuity;
    }

    public void setPassNumber(String passNumber) {
        this.passNumber = passNumber;
    }

    public List<GradeItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<GradeItem> itemList) {
        this.itemList = itemList;
    }
}
