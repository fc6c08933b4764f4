/*
 * Carries one update description: the numeric version code and display name, the package download
 * location, its digest, release notes and a force flag. It is Serializable, so the whole object
 * can pass through Java serialization.
 */
package com.evtato.hqb.entity;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionInfo implements Serializable {
    /**
     * An int, so comparing two versions is a plain numeric comparison, unlike versionName.
     */
    private int versionCode;//版本号
    private String versionName;//版本名称
    private String downloadUrl;//下载地址
    private String md5Value;//安装包MD5
    private String memo;//更新说明
    /**
     * An int rather than a boolean. It stays 0 when never set.
     */
    private int isNecessary;//是否强制更新，1为强制

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getIsNecessary() {
        return isNecessary;
    }

    public void setIsNecessary(int isNecessary) {
        this.isNecessary = isNecessary;
    }
}
