/*
 * Callback receiving bytes read so far, total length and completion during a download.
 */
package com.evtato.hqb.retrofit_rx.downlaod.DownLoadListener;

/**
 * <p>
 * 文件下载进度监听
 */
public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
