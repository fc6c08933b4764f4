/*
 * Models one student's registration history. The entries sit at param.entity.list, and each holds
 * only a time and a room.
 */
package com.evtato.hqb.entity;

import java.util.List;

/**
 * 某学生的报到明细 {returnCode, param:{entity:{list:[{reportTime, room}]}}}
 */
public class SDRegistrationRecordDetailBean {
    private String returnCode;
    private ParamBean param;

    public String getReturnCode() {
        return returnCode;
    }

    public ParamBean getParam() {
        return param;
    }

    /**
     * Each nesting level is a separate object that stays null if the response omits it. Reaching
     * the list therefore takes a null check at param, at entity and at list.
     */
    public static class ParamBean {
        private EntityBean entity;

        public EntityBean getEntity() {
            return entity;
        }

        public static class EntityBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                private String reportTime;//报到时间
                private String room;//报到宿舍

                public String getReportTime() {
                    return reportTime;
                }

                public String getRoom() {
                    return room;
                }
            }
        }
    }
}
