/*
 * Describes one node of a grading tree, either a bed row whose subNodes are its score items or a
 * score item whose subNodes are sub-items, both using this one class. Because it is Serializable,
 * a whole tree can travel through a Bundle or Intent extra. Serializing a node also writes every
 * node under it, so the List behind subNodes must be serializable too.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考核评分项；床位行的subNodes为该床位的各评分项，评分项的subNodes为其下的子项
 */
public class GradeItem implements Serializable {
    private String itemId;//评分项id
    private String fid;//父项id
    private String typeId;//类型id
    private String title;//项目名称
    private String listOrder;//排列顺序
    private String number;//选项编号
    private int fullMark;//满分
    /**
     * setFullMark leaves mark untouched and an int defaults to 0, so whoever builds the item must
     * also set mark for it to start at the full mark.
     */
    private int mark;//当前评分，初始为满分
    /**
     * Kept as a raw int; its values are not interpreted in this class.
     */
    private int standardType;//评分标准类型
    private int isconfiscat;//是否没收
    private String bedId;//床位id
    private String bedNo;//床位号
    private String studentno;//学生学号
    private String studentname;//学生姓名
    /**
     * Links point downward only; apart from fid, which holds the parent's id, nothing leads back
     * to the parent.
     */
    private List<GradeItem> subNodes;//子项

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTypeId() {
        return typeId;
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

    public void setNumber(String number) {
        this.number = number;
    }

    public int getFullMark() {
        return fullMark;
    }

    public void setFullMark(int fullMark) {
        this.fullMark = fullMark;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getStandardType() {
        return standardType;
    }

    public void setStandardType(int standardType) {
        this.standardType = standardType;
    }

    public void setIsconfiscat(int isconfiscat) {
        this.isconfiscat = isconfiscat;
    }

    public String getBedId() {
        return bedId;
    }

    public void setBedId(String bedId) {
        this.bedId = bedId;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getStudentno() {
        return studentno;
    }

    public void setStudentno(String studentno) {
        this.studentno = studentno;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public List<GradeItem> getSubNodes() {
        return subNodes;
    }

    public void setSubNodes(List<GradeItem> subNodes) {
        this.subNodes = subNodes;
    }
}
