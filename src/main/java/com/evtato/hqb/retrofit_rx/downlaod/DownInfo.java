/*
 * Holds one download's state: source url, target path, bytes done and total, and the listener.
 * HttpDownManager reads and updates it across runs.
 */
package com.evtato.hqb.retrofit_rx.downlaod;

import com.evtato.hqb.retrofit_rx.listener.HttpDownOnNextListener;

/**
 * 下载任务信息
 */
public class DownInfo {
    private String url;//下载地址
    /**
     * Must be set before startDown, which builds a File from it.
     */
    private String savePath;//保存路径
    private long readLength;//已下载长度，断点续传时从这里开始
    private long countLength;//文件总长度
    /**
     * Set only by the constructor. The manager calls it without null checks, so it must not be
     * null.
     */
    private HttpDownOnNextListener<DownInfo> listener;//下载回调

    public DownInfo(String url, HttpDownOnNextListener<DownInfo> listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public HttpDownOnNextListener<DownInfo> getListener() {
        return listener;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }
}
