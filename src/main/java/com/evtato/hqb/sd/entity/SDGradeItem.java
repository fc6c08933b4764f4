/*
 * Represents one grading node at either of two levels: a bed node (bed and student fields plus
 * subNodes) or a scored item (item fields plus Mark). Scores are carried as strings, and isChanged
 * compares the current Mark with the totalmark baseline to detect edits. The class is
 * Serializable, so whole node trees, including their subNodes lists, can be copied or stored as
 * serialized data.
 */
package com.evtato.hqb.sd.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 量化评分实体类
 *
 *
 */
public class SDGradeItem implements Serializable,Cloneable{

	private String itemid;//单项ID（标准ID）
	private String studentno;//学生学号
	private String itemname;//项目名称
	private String typeId;//类型标号
	private String studentname;
	private String bedNo;//床位号码
	private String bedId;//床位的主键
	/**
	 * Child item nodes, used only when this instance is a bed node; a serialized copy carries this
	 * list along only if the list implementation is itself serializable.
	 */
	private List<SDGradeItem> subNodes;//床位评分实体
	private String itemlistorder;//排列顺序
	private String fullmark;//总分
	private String Mark;//单项评分
	private String number;//选项ID
	/**
	 * Baseline score; the bed parser sets it from the same "score" value as Mark, so isChanged
	 * starts out false until Mark is edited.
	 */
	private String totalmark;//床位总分

	public String getMark() {
		return Mark;
	}

	public void setMark(String mark) {
		Mark = mark;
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

	public String getBedId() {
		return bedId;
	}

	public void setBedId(String bedId) {
		this.bedId = bedId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTotalmark() {
		return totalmark;
	}

	public void setTotalmark(String totalmark) {
		this.totalmark = totalmark;
	}

	public List<SDGradeItem> getSubNodes() {
		return subNodes;
	}

	public void setSubNodes(List<SDGradeItem> subNodes) {
		this.subNodes = subNodes;
	}

	/**
	 * Parses totalmark as a double and Mark as an int, then compares Mark with the truncated
	 * total; only NumberFormatException is caught, and it is logged and treated as unchanged.
	 */
	public boolean isChanged(){
		try {
			double totalscore = Double.valueOf(totalmark);
			int changescore = Integer.valueOf(Mark);

			// Example: totalmark "8.0" and Mark "8" gives 8 == 8, so false; Mark "7" gives true;
			// Mark "8.5" fails Integer parsing and falls through to false.
			if(changescore!=(int)totalscore) {
				return true;
			} else{
				return false;
			}
		} catch (NumberFormatException e){
			e.printStackTrace();
		}
		return false;
	}
	public String getItemname() {
		return itemname;
	}
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}
	public String getItemlistorder() {
		return itemlistorder;
	}
	public void setItemlistorder(String itemlistorder) {
		this.itemlistorder = itemlistorder;
	}
	public String getFullmark() {
		return fullmark;
	}
	public void setFullmark(String fullmark) {
		this.fullmark = fullmark;
	}
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

}
