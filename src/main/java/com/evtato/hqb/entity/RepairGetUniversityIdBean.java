/*
 * Typed envelope whose data part is a DataBean carrying one String universityId.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

/**
 * 根据学校代码查询报修系统的学校id {code, msg, data:{universityId}}
 */
public class RepairGetUniversityIdBean extends BaseResultEntity<RepairGetUniversityIdBean.DataBean> {

    public static class DataBean {
        /**
         * Null when the data object lacks this field.
         */
        private String universityId;

        public String getUniversityId() {
            return universityId;
        }
    }
}
