/*
 * Holds one student's profile as plain String fields plus an int fileId, with no logic or
 * validation. Values are kept as text exactly as set, so dates such as birthDay are not parsed,
 * and a field that was never set reads null, or 0 for fileId. Several names match columns of
 * s_table in DBopenhelper, such as studentNumber, headImgurl, sex, collegeId, collegeName,
 * classId, className, phone, currentAddress, teacherName and teacherPhone, but nothing here reads
 * or writes that table.
 */
package com.evtato.hqb.entity.Dao;

/**
 * 学生详细信息
 */
public class Student {
    private String studentNumber;//学号
    private String name;//姓名
    /**
     * Holds an image address as text; nothing here loads it.
     */
    private String headImgurl;//头像
    private String sex;//性别
    private String birthDay;//出生日期
    private String political;//政治面貌
    private String nation;//民族
    private String origin;//籍贯
    private String marital;//婚姻状况
    /**
     * As a String, it keeps leading zeros and non-digit characters.
     */
    private String identityCard;//身份证号
    /**
     * collegeId and classId are the keys behind the display names collegeName and className; each
     * is set separately, so nothing keeps a key and its name consistent.
     */
    private String collegeId;
    private String collegeName;//学院
    private String classId;
    private String className;//班级
    private String studentGrade;//年级
    private String studentType;//学生类型
    private String homeAddress;//家庭住址
    /**
     * This is the student's own number; the counsellor's number is kept separately in
     * teacherPhone.
     */
    private String phone;//电话
    /**
     * Free text for the current lodging, not split into building or room ids.
     */
    private String currentAddress;//当前住宿
    private String memo;//备注
    private String teacherName;//辅导员
    private String teacherPhone;//辅导员电话
    private String statusName;//学籍状态
    private String degree;//学历
    /**
     * An int, unlike the other ids here, which are Strings.
     */
    private int fileId;//档案id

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

    public String getHeadImgurl() {
        return headImgurl;
    }

    public void setHeadImgurl(String headImgurl) {
        this.headImgurl = headImgurl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setPolitical(String political) {
        this.political = political;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setMarital(String marital) {
        this.marital = marital;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setCollegeId(String collegeId) {
        this.collegeId = collegeId;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setStudentGrade(String studentGrade) {
        this.studentGrade = studentGrade;
    }

    public void setStudentType(String studentType) {
        this.studentType = studentType;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPhone() {
        return teacherPhone;
    }

    public void setTeacherPhone(String teacherPhone) {
        this.teacherPhone = teacherPhone;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
}
