package com.evtato.hqb.entity;

/**
 * 根据寝室id查询周检查记录的id，格式同日常检查
 */
public class DormCheckWeekGetIdByRoomid extends DormCheckDayGetIdByRoomid {
}
