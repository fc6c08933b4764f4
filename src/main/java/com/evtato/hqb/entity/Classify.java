/*
 * Pairs a category name and number with its workers; because list can be null, callers must check
 * it before iterating over it.
 */
package com.evtato.hqb.entity;

import java.util.List;

/**
 * 维修人员分类及其人员
 */
public class Classify {
    private String name;//分类名称
    private int cxdw;//分类编号
    private List<Worker> list;//该分类的人员，没有人员时为null

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCxdw(int cxdw) {
        this.cxdw = cxdw;
    }

    public List<Worker> getList() {
        return list;
    }

    public void setList(List<Worker> list) {
        this.list = list;
    }
}
