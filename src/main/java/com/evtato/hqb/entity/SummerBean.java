/*
 * Serializable holder for a summer-period setting: text fields for times, ids and display strings
 * plus two int flags, each exposed through a plain getter and setter.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;

/*
 * 暑假时间设置
 */
public class SummerBean implements Serializable{
	/*激活时间*/
	private String applytime;
	/*谁激活的*/
	private String assigned;
	/*结束时间*/
	private String endtime;
	/*是否是暑托班 1:是,0:普通共用*/
	private int isfree;
	/*是否暑期时间 1开启, 0已关闭*/
	/*0普通功能模式 1暑期模式*/
	private int isopen;
	/*暑假班所属 展示就将这个值换成一个字段*/
	private String  schoolyearid;
	/*远程学期主键*/
	private String semesterid;
	/*学期名称*/
	private String semestername;
	/*开始时间*/
	private String starttime;
	/*主键唯一*/
	private int summerid;
	/*简介 展示用该字段*/
	private String text;
	/**
	 * Title text; like the other String fields it stays null until set.
	 */
	private String title;
	
	public String getApplytime() {
		return applytime;
	}
	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}
	public String getAssigned() {
		return assigned;
	}
	public void setAssigned(String assigned) {
		this.assigned = assigned;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	
	
	/**
	 * isfree and isopen are plain ints with no range check, and both start at 0 on a new instance,
	 * so an unset bean reads as the ordinary, closed mode described in the field notes.
	 */
	public int getIsfree() {
		return isfree;
	}
	public void setIsfree(int isfree) {
		this.isfree = isfree;
	}
	public int getIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	public String getSchoolyearid() {
		return schoolyearid;
	}
	public void setSchoolyearid(String schoolyearid) {
		this.schoolyearid = schoolyearid;
	}
	public String getSemesterid() {
		return semesterid;
	}
	public void setSemesterid(String semesterid) {
		this.semesterid = semesterid;
	}
	public String getSemestername() {
		return semestername;
	}
	public void setSemestername(String semestername) {
		this.semestername = semestername;
	}
	/**
	 * Start and end times are held as text; nothing here checks that starttime comes before
	 * endtime.
	 */
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	/**
	 * summerid starts at 0 on a new instance and changes only through setSummerid.
	 */
	public int getSummerid() {
		return summerid;
	}
	public void setSummerid(int summerid) {
		this.summerid = summerid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
