/*
 * Callback reporting bytes written against the total during an upload.
 */
package com.evtato.hqb.retrofit_rx.listener.upload;

/**
 * <p>
 * 文件上传进度监听
 */
public interface UploadProgressListener
{
    void onProgress(long byteWriter,long totalRead);
}
