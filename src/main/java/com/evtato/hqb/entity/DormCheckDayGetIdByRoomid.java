/*
 * Maps a per-room record-id reply into DataBean; the week and half-month reply classes extend it
 * unchanged.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

/**
 * 根据寝室id查询日常检查记录的id {data:{id}}，id为0表示没有记录
 */
public class DormCheckDayGetIdByRoomid extends BaseResultEntity<DormCheckDayGetIdByRoomid.DataBean> {

    public static class DataBean {
        private int id;

        public int getId() {
            return id;
        }
    }
}
