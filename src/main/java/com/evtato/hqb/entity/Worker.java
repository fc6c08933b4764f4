/*
 * Describes one repair worker with name, work number, picture, contact and category, all held as
 * Strings. It is Serializable, so an instance can be carried whole through Java serialization.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;

/**
 * 维修人员
 */
public class Worker implements Serializable {
    private String name;//姓名
    /**
     * Kept as a String, so leading zeros in a work number survive.
     */
    private String workno;//工号
    private String pic;//头像
    private String lxfs;//联系方式
    private String cxdw;//所属分类

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkno() {
        return workno;
    }

    public void setWorkno(String workno) {
        this.workno = workno;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLxfs() {
        return lxfs;
    }

    public void setLxfs(String lxfs) {
        this.lxfs = lxfs;
    }

    public void setCxdw(String cxdw) {
        this.cxdw = cxdw;
    }
}
