/*
 * Carries one record of any kind listed in the class note, told apart by type. All kinds share
 * this one flat shape, so which fields carry data depends on the kind, and the rest stay at their
 * defaults. The int fields default to 0 and the String fields to null when never set, so a real 0
 * cannot be told apart from an unset value. The class is Serializable, so a whole record, every
 * field included, can be written out and restored through Java serialization.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;

/**
 * 通用记录：借钥匙、物品出入、晚归、夜不归宿、住宿业务、留宿、来访、违章电器等，
 * type区分记录种类（1借钥匙 2物品出入 3晚归 4夜不归宿 7住宿业务 8留宿 9来访 10违章电器）
 */
public class LendKey implements Serializable {
    /**
     * Selects the record kind. The meaningful values are those in the class note, and nothing here
     * rejects any other.
     */
    private int type;//记录种类
    /**
     * Shared id field for every record kind, not only key loans, whatever the name suggests.
     */
    private int borrowkeyId;//记录id
    /**
     * Raw status code with no legend here. The display text is carried separately in statusName.
     */
    private int flag;//状态
    private String studentKey;
    private String studentNumber;//学号
    private String name;//姓名
    private String phone;//电话
    private String headurl;//头像
    private String roomPath;//房间/床位
    private String bedId;//床位id
    /**
     * All four times are plain Strings, so their format is whatever was set, and ordering or
     * arithmetic on them needs parsing first.
     */
    private String startTime;//开始时间
    private String endTime;//结束时间
    private String addTime;//添加时间
    private String updateTime;//修改时间
    private String memo;//备注
    /**
     * Held as one String, so callers split it themselves to get the individual image ids.
     */
    private String fileid;//图片，逗号分隔
    private String coverpeople;//被访人
    private String statusName;//状态名称
    private int num;//数量
    /**
     * Which of the two noted meanings applies depends on type.
     */
    private int isOld;//是否旧记录/是否归还
    private String businessName;//住宿业务名称
    private String bedLogId;//住宿业务id
    /**
     * Only the values 1 and 3 are named. Any other value, including the default 0, passes through
     * unchecked.
     */
    private int keystatus;//钥匙状态 1待归还 3待领取
    private String keytype;//钥匙类型
    private String modetype;//业务方式
    /**
     * An int code with no legend here, kept separate from type, which selects the record kind.
     */
    private int inoutType;//出入类型
    private String articleAllName;//物品名称
    private String bpersonnelName;//借出人
    private String rpersonnelName;//归还人

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBorrowkeyId() {
        return borrowkeyId;
    }

    public void setBorrowkeyId(int borrowkeyId) {
        this.borrowkeyId = borrowkeyId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getStudentKey() {
        return studentKey;
    }

    public void setStudentKey(String studentKey) {
        this.studentKey = studentKey;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getRoomPath() {
        return roomPath;
    }

    public void setRoomPath(String roomPath) {
        this.roomPath = roomPath;
    }

    public String getBedId() {
        return bedId;
    }

    public void setBedId(String bedId) {
        this.bedId = bedId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getCoverpeople() {
        return coverpeople;
    }

    public void setCoverpeople(String coverpeople) {
        this.coverpeople = coverpeople;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIsOld() {
        return isOld;
    }

    public void setIsOld(int isOld) {
        this.isOld = isOld;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBedLogId() {
        return bedLogId;
    }

    public void setBedLogId(String bedLogId) {
        this.bedLogId = bedLogId;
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

    public String getModetype() {
        return modetype;
    }

    public void setModetype(String modetype) {
        this.modetype = modetype;
    }

    public int getInoutType() {
        return inoutType;
    }

    public void setInoutType(int inoutType) {
        this.inoutType = inoutType;
    }

    public String getArticleAllName() {
        return articleAllName;
    }

    public void setArticleAllName(String articleAllName) {
        this.articleAllName = articleAllName;
    }

    public void setBpersonnelName(String bpersonnelName) {
        this.bpersonnelName = bpersonnelName;
    }

    public void setRpersonnelName(String rpersonnelName) {
        this.rpersonnelName = rpersonnelName;
    }
}
