/*
 * Plain bean for one type and its scoring items; every field stays null until its setter runs, so
 * getItemlist may return null.
 */
package com.evtato.hqb.sd.entity;

import java.util.List;

/**
 * 楼层考核表中的一个类型及其评分项
 */
public class SDGradeTable {
    private String typeid;//类型id
    private String typename;//类型名称
    private String typelistorder;//排列顺序
    /**
     * The list is stored as given, not copied, so changes the caller makes show through
     * getItemlist.
     */
    private List<SDGradeItem> itemlist;//评分项

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setTypelistorder(String typelistorder) {
        this.typelistorder = typelistorder;
    }

    public List<SDGradeItem> getItemlist() {
        return itemlist;
    }

    public void setItemlist(List<SDGradeItem> itemlist) {
        this.itemlist = itemlist;
    }
}
