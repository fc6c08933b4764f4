/*
 * Holds the details of one accommodation change as plain fields behind getters and setters, with
 * no logic of its own. Apart from keystatus, every value is a String, so times stay in whatever
 * text form they arrive in and are not parsed here. A String field that was never set reads null.
 */
package com.evtato.hqb.entity;

/**
 * 调宿/入住/退宿/留宿等住宿变动记录的详情
 */
public class ChangeRecord {
    private String name;//学生姓名
    private String classPath;//学院班级
    private String roomPath;//原床位/房间A
    private String newRoomPath;//新床位/房间B
    private String studentA;//人员A
    private String studentB;//人员B
    private String memo;//备注
    private String flag;//业务类型，留宿时为留宿时间
    /**
     * This is an int, so a record that never had it set reads 0, which is neither of the listed
     * states.
     */
    private int keystatus;//钥匙状态 1待归还 3待领取
    private String keytype;//钥匙类型
    /**
     * addtime and adminName describe the application itself, which comes before both the review
     * and the execution.
     */
    private String addtime;//申请时间
    private String adminName;//申请人
    /**
     * The fields ending in 0 record the review step and those ending in 1 the execution step; each
     * time goes with the user that has the same suffix.
     */
    private String createTime0;//审核时间
    private String username0;//审核人
    private String createTime1;//执行时间
    private String username1;//执行人

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getRoomPath() {
        return roomPath;
    }

    public void setRoomPath(String roomPath) {
        this.roomPath = roomPath;
    }

    public String getNewRoomPath() {
        return newRoomPath;
    }

    public void setNewRoomPath(String newRoomPath) {
        this.newRoomPath = newRoomPath;
    }

    public String getStudentA() {
        return studentA;
    }

    public void setStudentA(String studentA) {
        this.studentA = studentA;
    }

    public String getStudentB() {
        return studentB;
    }

    public void setStudentB(String studentB) {
        this.studentB = studentB;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getKeystatus() {
        return keystatus;
    }

    public void setKeystatus(int keystatus) {
        this.keystatus = keystatus;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getCreateTime0() {
        return createTime0;
    }

    public void setCreateTime0(String createTime0) {
        this.createTime0 = createTime0;
    }

    public String getUsername0() {
        return username0;
    }

    public void setUsername0(String username0) {
        this.username0 = username0;
    }

    public String getCreateTime1() {
        return createTime1;
    }

    public void setCreateTime1(String createTime1) {
        this.createTime1 = createTime1;
    }

    public String getUsername1() {
        return username1;
    }

    public void setUsername1(String username1) {
        this.username1 = username1;
    }
}
