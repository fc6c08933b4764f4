/*
 * Download lifecycle callbacks. Start, result, completion and progress must be implemented, while
 * stop, pause and error default to doing nothing.
 */
package com.evtato.hqb.retrofit_rx.listener;

/**
 * <p>
 * 描述：下载回掉
 */
public abstract class HttpDownOnNextListener<T> {
    abstract public void onNext(T t);

    abstract public void onStart();

    abstract public void onComplete();

    /**
     * 停止下载时回调
     */
    public void onStop() {

    }

    /*设置暂停的回调*/
    public void onPuase() {

    }

    /*进度回调*/
    abstract public void updateProgress(
            long readLength, long countLength);

    public void onError(Throwable e) {

    }
}
