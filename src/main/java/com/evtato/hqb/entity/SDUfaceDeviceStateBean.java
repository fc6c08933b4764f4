/*
 * Models the device state reply. param.entity holds two status flags and the building id of the
 * device.
 */
package com.evtato.hqb.entity;

/**
 * Uface设备状态 {returnCode, param:{entity:{padBindStatus, discernStatus, flatId}}}
 */
public class SDUfaceDeviceStateBean {
    private String returnCode;
    private ParamBean param;

    public String getReturnCode() {
        return returnCode;
    }

    public ParamBean getParam() {
        return param;
    }

    public static class ParamBean {
        private EntityBean entity;

        public EntityBean getEntity() {
            return entity;
        }

        public static class EntityBean {
            /**
             * Both flags are primitive booleans, so a missing field reads as false and cannot be
             * told apart from an explicit false.
             */
            private boolean padBindStatus;//是否已绑定平板
            private boolean discernStatus;//是否已开启识别
            /**
             * An Integer, so it is null when absent from the response.
             */
            private Integer flatId;//设备所在楼栋

            public boolean isPadBindStatus() {
                return padBindStatus;
            }

            public boolean isDiscernStatus() {
                return discernStatus;
            }

            public Integer getFlatId() {
                return flatId;
            }
        }
    }
}
