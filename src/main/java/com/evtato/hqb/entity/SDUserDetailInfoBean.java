/*
 * Wraps the latest recognized student in param.entity, reusing the shared student shape. Test
 * returnCode before entity, since the code in the class note marks a reply that has no new entry.
 */
package com.evtato.hqb.entity;

/**
 * Uface设备最新识别到的学生 {returnCode, param:{entity:学生信息}}，120111表示还没有新的识别
 */
public class SDUserDetailInfoBean {
    private String returnCode;
    private ParamBean param;

    public String getReturnCode() {
        return returnCode;
    }

    public ParamBean getParam() {
        return param;
    }

    public static class ParamBean {
        private SDManuleRegisResultBean.ParamBean.ListBean entity;

        public SDManuleRegisResultBean.ParamBean.ListBean getEntity() {
            return entity;
        }
    }
}
