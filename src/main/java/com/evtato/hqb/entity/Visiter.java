/*
 * Serializable holder for one visit record: visitor identity, the bed and room paths it is tied
 * to, the linked student, check-in and check-out staff names, times and a status, each field with
 * a plain getter and setter and no logic between them.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;

public class Visiter  implements Serializable{
	/**
	 * 访客主键
	 */
	private int visitid;
	/**
	 * All time values in this class are Strings, so their format and ordering are up to callers.
	 */
	private String startTime;//开始时间
	private String name;//访客姓名
	/**
	 * Stored as an int with no range check; a new instance holds 0.
	 */
	private int credentialType;//证件类型 0,1
	private String credential;//证件号
	/**
	 * roomPath and padroomPath are separate fields; nothing here derives them from bedId, so
	 * callers must set them together when the bed changes.
	 */
	private String bedId;//在寝房间的床位id
	private String phone;//电话
	private String roomPath;//根据床位 id查出来的教室名称+教室详细位置   房间路径
	private String padroomPath;//根据床位 id查出来的寝室名称+寝室详细位置   房间路径
	private String photoPath;//相片路径
	private String memoPath;
	private String ationName;//关系
	private String studentNumber;//学号
	private String peopleName;//学生名
	/**
	 * Not computed from peopleName and studentNumber: setting either of those leaves coverpeople
	 * unchanged, so callers must rebuild it themselves.
	 */
	private String coverpeople; //=学生名+学号
	/**
	 * The field name is capitalized; setStatus assigns it without this because the parameter is
	 * spelled status, so renaming either one to match the other would need this. added.
	 */
	private int Status;
	private String spersonnelName;//初始签入人名
	private String epersonnelName;//初始签出人名
	private String addTime;
	private String endTime;
	/**
	 * memo and memoPath are independent Strings; setting one does not touch the other.
	 */
	private String memo;
	/**
	 * studentKey is a separate field from studentNumber; nothing here keeps the two in step.
	 */
	private String studentKey;
	public String getCoverpeople() {
		return coverpeople;
	}
	public void setCoverpeople(String coverpeople) {
		this.coverpeople = coverpeople;
	}
	public int getVisitid() {
		return visitid;
	}
	public void setVisitid(int visitid) {
		this.visitid = visitid;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCredentialType() {
		return credentialType;
	}
	public void setCredentialType(int credentialType) {
		this.credentialType = credentialType;
	}
	public String getCredential() {
		return credential;
	}
	public void setCredential(String credential) {
		this.credential = credential;
	}
	public String getBedId() {
		return bedId;
	}
	public void setBedId(String bedId) {
		this.bedId = bedId;
	}
	public String getRoomPath() {
		return roomPath;
	}
	public void setRoomPath(String roomPath) {
		this.roomPath = roomPath;
	}
	public String getPadroomPath() {
		return padroomPath;
	}
	public void setPadroomPath(String padroomPath) {
		this.padroomPath = padroomPath;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getAtionName() {
		return ationName;
	}
	public void setAtionName(String ationName) {
		this.ationName = ationName;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getMemoPath() {
		return memoPath;
	}
	public void setMemoPath(String memoPath) {
		this.memoPath = memoPath;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPeopleName() {
		return peopleName;
	}
	public void setPeopleName(String peopleName) {
		this.peopleName = peopleName;
	}
	public String getStudentNumber() {
		return studentNumber;
	}
	public void setStudentNumber(String studentNumber) {
		this.studentNumber = studentNumber;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getSpersonnelName() {
		return spersonnelName;
	}
	public void setSpersonnelName(String spersonnelName) {
		this.spersonnelName = spersonnelName;
	}
	public String getEpersonnelName() {
		return epersonnelName;
	}
	public void setEpersonnelName(String epersonnelName) {
		this.epersonnelName = epersonnelName;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getStudentKey() {
		return studentKey;
	}
	public void setStudentKey(String studentKey) {
		this.studentKey = studentKey;
	}
	

	
}
