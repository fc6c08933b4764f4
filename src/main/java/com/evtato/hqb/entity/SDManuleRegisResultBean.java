/*
 * Models the lookup response: a returnCode plus a param object whose list holds student entries.
 * Its nested ListBean is the shared student shape that the record, search and recognition result
 * classes extend or embed, so a field added there appears in all of them.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 按学号/证件号查询报到人员 {returnCode, param:{list:[学生信息]}}
 */
public class SDManuleRegisResultBean {
    private String returnCode;
    private ParamBean param;

    public String getReturnCode() {
        return returnCode;
    }

    public ParamBean getParam() {
        return param;
    }

    public static class ParamBean {
        /**
         * Declared as ArrayList rather than List, so whatever fills it must supply that concrete
         * type. It stays null when absent.
         */
        private ArrayList<ListBean> list;

        public ArrayList<ListBean> getList() {
            return list;
        }

        /**
         * 报到学生信息，报到记录、查询结果、人脸识别结果都用这个格式
         */
        public static class ListBean implements Serializable {
            /**
             * The numeric ids are Integer wrappers, so a missing value is null, and unboxing one
             * into an int throws NullPointerException.
             */
            private Integer id;//报到记录id
            private Integer userId;
            private Integer schoolId;
            private Integer flatId;
            private String realName;
            private String number;//学号
            private String collegeName;
            private String className;
            private String phone;
            private String cardId;//身份证号
            private String cardIdSub;//其他证件号
            /**
             * A single joined String. Getting the separate parts relies on the hyphen separator
             * shown in the example.
             */
            private String room;//宿舍，区-楼-层-寝室，如 北区-1号楼-1层-101
            private String headImgUrl;
            /**
             * May be null as well as 0 or 1, since the wrapper has no default.
             */
            private Integer reportWay;//报到方式 0人脸 1手动
            private String reportTime;//报到时间，未报到时为空

            public Integer getId() {
                return id;
            }

            public Integer getUserId() {
                return userId;
            }

            public Integer getSchoolId() {
                return schoolId;
            }

            public Integer getFlatId() {
                return flatId;
            }

            public String getRealName() {
                return realName;
            }

            public String getNumber() {
                return number;
            }

            public String getCollegeName() {
                return collegeName;
            }

            public String getClassName() {
                return className;
            }

            public String getPhone() {
                return phone;
            }

            public String getCardId() {
                return cardId;
            }

            public String getCardIdSub() {
                return cardIdSub;
            }

            public String getRoom() {
                return room;
            }

            public String getHeadImgUrl() {
                return headImgUrl;
            }

            public Integer getReportWay() {
                return reportWay;
            }

            public String getReportTime() {
                return reportTime;
            }
        }
    }
}
