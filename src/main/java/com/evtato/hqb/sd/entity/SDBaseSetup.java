/*
 * Holds one school's settings for quantified dorm scoring as plain fields, each with a getter and
 * setter. No setter validates, clamps or converts, so any int is stored as given, including
 * negatives or percentages above 100. Unset ints read as 0 and schoolcode reads as null until it
 * is set.
 */
package com.evtato.hqb.sd.entity;

/**
 * 量化项目设置类
 *
 *
 */
public class SDBaseSetup {
    /**
     * Key string for the school these settings belong to; it stays null until setSchoolcode is
     * called.
     */
    private String schoolcode;
    private int perUnpassScore;//人员不及格上限
    private int perSafeScoer;//人员安全分值
    private int appeal;//人员申诉机会
    /**
     * The percentage fields are whole ints with no scale factor; nothing here checks that each
     * lies in 0 to 100 or that related percentages add up.
     */
    private int perClearPercent;//人员清除百分比
    private int roomClearPercent;//寝室扫除百分比
    private int roomSafeScore;//寝室安全分值
    private int roomSafePercent;//寝室安全百分比
    private int roomScorePercent;//寝室总分占比
    private int roomUnpassScore;//寝室不及格分值
    /**
     * Like every int field here, this defaults to 0 when never set, so an unset day value reads as
     * 0; no day range is checked.
     */
    private int month;//每月几号
    private int week;//每星期几
    /**
     * Kept as an int flag rather than a boolean; this class does not fix which values mean yes or
     * no.
     */
    private int secondcheck;//是否需要复检

    public int getAppeal() {
        return appeal;
    }

    public void setAppeal(int appeal) {
        this.appeal = appeal;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getPerClearPercent() {
        return perClearPercent;
    }

    public void setPerClearPercent(int perClearPercent) {
        this.perClearPercent = perClearPercent;
    }

    public int getPerSafeScoer() {
        return perSafeScoer;
    }

    public void setPerSafeScoer(int perSafeScoer) {
        this.perSafeScoer = perSafeScoer;
    }

    public int getPerUnpassScore() {
        return perUnpassScore;
    }

    public void setPerUnpassScore(int perUnpassScore) {
        this.perUnpassScore = perUnpassScore;
    }

    public int getRoomClearPercent() {
        return roomClearPercent;
    }

    public void setRoomClearPercent(int roomClearPercent) {
        this.roomClearPercent = roomClearPercent;
    }

    public int getRoomSafePercent() {
        return roomSafePercent;
    }

    public void setRoomSafePercent(int roomSafePercent) {
        this.roomSafePercent = roomSafePercent;
    }

    public int getRoomSafeScore() {
        return roomSafeScore;
    }

    public void setRoomSafeScore(int roomSafeScore) {
        this.roomSafeScore = roomSafeScore;
    }

    public int getRoomScorePercent() {
        return roomScorePercent;
    }

    public void setRoomScorePercent(int roomScorePercent) {
        this.roomScorePercent = roomScorePercent;
    }

    public int getRoomUnpassScore() {
        return roomUnpassScore;
    }

    public void setRoomUnpassScore(int roomUnpassScore) {
        this.roomUnpassScore = roomUnpassScore;
    }

    public String getSchoolcode() {
        return schoolcode;
    }

    public void setSchoolcode(String schoolcode) {
        this.schoolcode = schoolcode;
    }

    public int getSecondcheck() {
        return secondcheck;
    }

    public void setSecondcheck(int secondcheck) {
        this.secondcheck = secondcheck;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
