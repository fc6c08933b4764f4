/*
 * Forms the tree used in hygiene inspection scoring. A bed row carries the bed and student fields
 * and lists its score items in subNodes, and each item can list sub-items the same way. Scores
 * stay as Strings, and isChanged parses them to tell whether an item's mark differs from its full
 * mark.
 */
package com.evtato.hqb.kd;

import java.io.Serializable;
import java.util.List;

/**
 * 卫生检查评分项；床位行的subNodes为该床位的各评分项，评分项的subNodes为其下的子项
 */
public class KDGradeItem implements Serializable {
    private String itemId;//评分项id
    private String fid;//父项id
    private String typeId;//类型id
    private String title;//项目名称
    private String listOrder;//排列顺序
    private String number;//选项编号
    /**
     * Stored as a String. Any cap on how many sub-items count has to be parsed and applied outside
     * this class.
     */
    private String topnum;//最多计入的子项数
    private String fullMark;//满分
    private String mark;//当前评分，初始为满分
    private String bedId;//床位id
    private String bedNo;//床位号
    private String studentno;//学生学号
    private String studentname;//学生姓名
    /**
     * Null when never set, so walking the tree needs a null check at each node.
     */
    private List<KDGradeItem> subNodes;//子项

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public String getTopnum() {
        return topnum;
    }

    public void setTopnum(String topnum) {
        this.topnum = topnum;
    }

    public String getFullMark() {
        return fullMark;
    }

    public void setFullMark(String fullMark) {
        this.fullMark = fullMark;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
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

    public List<KDGradeItem> getSubNodes() {
        return subNodes;
    }

    public void setSubNodes(List<KDGradeItem> subNodes) {
        this.subNodes = subNodes;
    }

    /**
     * 评分是否已改动：整数评分与满分（取整）不同即为改动，评分不是整数时视为未改动
     */
    public boolean isChanged() {
        // Examples: mark 8 with fullMark 10 gives 8 != 10, so true. Mark 10 with fullMark 10.5
        // truncates the full mark to 10, so false. A null mark makes parseInt throw
        // NumberFormatException, which is caught, so false.
        try {
            return Integer.parseInt(mark) != (int) Double.parseDouble(fullMark);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
