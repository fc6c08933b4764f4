package com.evtato.hqb.entity;

/**
 * 根据寝室id查询半月检查记录的id，格式同日常检查
 */
public class DormCheckHalfMonthGetIdByRoomid extends DormCheckDayGetIdByRoomid {
}
