/*
 * Maps the per-room id reply as floors of rooms, where each room carries only an id.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

import java.util.List;

/**
 * 楼栋内各寝室本期检查记录的id {data:{list:[{roomlist:[{id}]}]}}，id为空表示还没有记录
 */
public class DormQueryIdBean extends BaseResultEntity<DormQueryIdBean.DataBean> {

    public static class DataBean {
        private List<ListBean> list;//楼层

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private List<RoomlistBean> roomlist;//寝室

            public List<RoomlistBean> getRoomlist() {
                return roomlist;
            }

            public static class RoomlistBean {
                /**
                 * A String rather than the int used by DormCheckDayGetIdByRoomid, so a missing
                 * record shows as null or empty text instead of 0.
                 */
                private String id;

                public String getId() {
                    return id;
                }
            }
        }
    }
}
