/*
 * Wraps the response that hands out temporary upload credentials. The common code and msg envelope
 * comes from BaseResultEntity, and its data part is typed as DataBean.
 */
package com.evtato.hqb.entity;

import com.evtato.hqb.retrofit_rx.Api.BaseResultEntity;

/**
 * 报修图片上传用的OSS临时凭证 {code, data:{securityToken, accessKeyId, ...}}
 */
public class RepairGetOSSDataBean extends BaseResultEntity<RepairGetOSSDataBean.DataBean> {

    /**
     * Every field has only a getter, so values come only from the parsed response. expiration is a
     * String, so any expiry check must parse it first.
     */
    public static class DataBean {
        private String securityToken;
        private String accessKeyId;
        private String accessKeySecret;
        private String expiration;//过期时间
        private String displayer;//上传目录前缀
        private String ossBucket;
        private String ossEndpoint;

        public String getSecurityToken() {
            return securityToken;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getDisplayer() {
            return displayer;
        }

        public String getOssBucket() {
            return ossBucket;
        }

        public String getOssEndpoint() {
            return ossEndpoint;
        }
    }
}
