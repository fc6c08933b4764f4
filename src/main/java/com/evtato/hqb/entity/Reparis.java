/*
 * Serializable holder for thirteen String fields describing one record, each with a plain getter
 * and setter that store and return the value unchanged, with no validation, defaults or derived
 * values.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape;
 * adding, removing or renaming fields changes it and makes older serialized copies unreadable.
 */
public class Reparis implements Serializable{
	
	/**
	 * Every field, including state, times and flags, is a String, so any parsing or range checks
	 * are left to callers.
	 */
	private String repairs_state;
	private String repairs_orderNo ;
	/**
	 * Kept as text; the class fixes no date format.
	 */
	private String repairs_addTime;
	/**
	 * Code fields sit beside their display fields (addressCode with address, proCode with
	 * proName); setting one never updates the other.
	 */
	private String repairs_addressCode;
	private String repairs_address;
	private String repairs_proCode;
	private String repairs_proName;
	private String repairs_proDetail;
	private String repairs_userId;
	private String repairs_userName;
	private String repairs_userTel;
	private String repairs_style;
	/**
	 * Like state, a flag held as a String; it is null until set.
	 */
	private String repairs_revFlag;
	
	public String getRepairs_state() {
		return repairs_state;
	}
	public void setRepairs_state(String repairs_state) {
		this.repairs_state = repairs_state;
	}
	public String getRepairs_orderNo() {
		return repairs_orderNo;
	}
	public void setRepairs_orderNo(String repairs_orderNo) {
		this.repairs_orderNo = repairs_orderNo;
	}
	public String getRepairs_addTime() {
		return repairs_addTime;
	}
	public void setRepairs_addTime(String repairs_addTime) {
		this.repairs_addTime = repairs_addTime;
	}
	public String getRepairs_addressCode() {
		return repairs_addressCode;
	}
	public void setRepairs_addressCode(String repairs_addressCode) {
		this.repairs_addressCode = repairs_addressCode;
	}
	public String getRepairs_address() {
		return repairs_address;
	}
	public void setRepairs_address(String repairs_address) {
		this.repairs_address = repairs_address;
	}
	public String getRepairs_proCode() {
		return repairs_proCode;
	}
	public void setRepairs_proCode(String repairs_proCode) {
		this.repairs_proCode = repairs_proCode;
	}
	public String getRepairs_proName() {
		return repairs_proName;
	}
	public void setRepairs_proName(String repairs_proName) {
		this.repairs_proName = repairs_proName;
	}
	public String getRepairs_proDetail() {
		return repairs_proDetail;
	}
	public void setRepairs_proDetail(String repairs_proDetail) {
		this.repairs_proDetail = repairs_proDetail;
	}
	public String getRepairs_userId() {
		return repairs_userId;
	}
	public void setRepairs_userId(String repairs_userId) {
		this.repairs_userId = repairs_userId;
	}
	public String getRepairs_userName() {
		return repairs_userName;
	}
	public void setRepairs_userName(String repairs_userName) {
		this.repairs_userName = repairs_userName;
	}
	public String getRepairs_userTel() {
		return repairs_userTel;
	}
	public void setRepairs_userTel(String repairs_userTel) {
		this.repairs_userTel = repairs_userTel;
	}
	public String getRepairs_style() {
		return repairs_style;
	}
	public void setRepairs_style(String repairs_style) {
		this.repairs_style = repairs_style;
	}
	public String getRepairs_revFlag() {
		return repairs_revFlag;
	}
	public void setRepairs_revFlag(String repairs_revFlag) {
		this.repairs_revFlag = repairs_revFlag;
	}
	

}
