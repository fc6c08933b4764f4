/*
 * Runs resumable downloads keyed by url. startDown works out the resume offset from the DownInfo
 * and the file on disk, sends a Range request through Retrofit on an io thread, and writes the
 * body into the file at that offset while a wrapping body reports the bytes read. A DownSubscriber
 * per task copies progress into the DownInfo and posts listener callbacks to the main thread. The
 * tasks map, guarded by the instance lock, holds the live task per url, and pause and stopDown
 * unsubscribe it, which also ends the write loop.
 */
package com.evtato.hqb.retrofit_rx.downlaod;

import android.os.Handler;
import android.os.Looper;

import com.evtato.hqb.retrofit_rx.downlaod.DownLoadListener.DownloadProgressListener;
import com.evtato.hqb.retrofit_rx.exception.RetryWhenNetworkException;
import com.evtato.hqb.retrofit_rx.http.HttpService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 文件下载(断点续传)：同一个地址同时只有一个下载任务
 * 暂停或停止后再次开始时，从已下载的长度处用Range请求剩下的部分
 */
public class HttpDownManager {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile HttpDownManager instance;
    /* 正在下载的任务，以下载地址为键 */
    private final Map<String, DownSubscriber> tasks = new HashMap<String, DownSubscriber>();
    /**
     * Bound to the main looper, so progress callbacks reach the listener on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpDownManager getInstance() {
        if (instance == null) {
            synchronized (HttpDownManager.class) {
                if (instance == null) {
                    instance = new HttpDownManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始下载，该地址已在下载时不重复开始
     */
    public synchronized void startDown(final DownInfo info) {
        // A null info, or a url already in tasks, is ignored, so two calls for one url start only
        // one download.
        if (info == null || tasks.containsKey(info.getUrl())) {
            return;
        }
        final File file = new File(info.getSavePath());
        // 续传的起点不超过本地文件的长度；已下完的重新下载
        long start = file.exists() ? Math.min(info.getReadLength(), file.length()) : 0;
        // Trace: readLength 5000 with file length 3000 gives start 3000 and a bytes=3000- request.
        // readLength 10000 with countLength 10000 resets start to 0, and a fresh DownInfo, with
        // both at 0, also starts at 0. Capping by file length matters because readLength counts
        // bytes read from the network, which can run ahead of what reached disk.
        if (start >= info.getCountLength()) {
            start = 0;
        }
        info.setReadLength(start);
        final DownSubscriber subscriber = new DownSubscriber(info, start);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // 服务器不支持Range时返回200和整个文件
                        subscriber.partial = response.code() == 206;
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), subscriber))
                                .build();
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(HttpUrl.get(info.getUrl()).resolve("/"))
                .build();
        // Registered before subscribing, so a second startDown for this url is rejected while this
        // download runs.
        tasks.put(info.getUrl(), subscriber);
        // Subscribing calls the subscriber's onStart at once on the calling thread, so
        // listener.onStart runs inside this locked method.
        retrofit.create(HttpService.class).download("bytes=" + start + "-", info.getUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(new RetryWhenNetworkException())
                .map(new Func1<ResponseBody, DownInfo>() {
                    @Override
                    public DownInfo call(ResponseBody body) {
                        try {
                            // Runs on the io thread. An IOException is rethrown unchecked so that
                            // it reaches onError.
                            writeFile(body, file, subscriber);
                        } catch (IOException e) {
                            throw Exceptions.propagate(e);
                        }
                        return info;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 暂停，已下载的部分保留，再次startDown时续传
     */
    public void pause(DownInfo info) {
        if (info == null) {
            return;
        }
        // Cancelling first unsubscribes the task, so no queued progress is delivered after the
        // pause callback.
        cancel(info);
        // The listener is told even when no task was running for this url.
        info.getListener().onPuase();
    }

    /**
     * 停止下载
     */
    public void stopDown(DownInfo info) {
        if (info == null) {
            return;
        }
        cancel(info);
        info.getListener().onStop();
    }

    /**
     * Removes before unsubscribing, so the url is free at once for a new startDown.
     */
    private synchronized void cancel(DownInfo info) {
        DownSubscriber subscriber = tasks.remove(info.getUrl());
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
    }

    private synchronized void remove(DownSubscriber subscriber) {
        // Removes only if this subscriber is still the registered one, so a task that ends late
        // cannot drop a newer task started for the same url.
        if (tasks.get(subscriber.info.getUrl()) == subscriber) {
            tasks.remove(subscriber.info.getUrl());
        }
    }

    /**
     * 写入文件：续传时保留前面已下载的部分，从断点处接着写
     */
    private void writeFile(ResponseBody body, File file, DownSubscriber subscriber) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With a 206 the file is kept up to start. With a 200 the full body is written from 0.
        // setLength then cuts anything past the offset, so a retry or a stale tail is overwritten
        // rather than appended.
        long offset = subscriber.partial ? subscriber.start : 0;
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(offset);
            raf.seek(offset);
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            int len;
            // Checks for unsubscription on each chunk, so pause or stop ends the write promptly
            // and leaves the bytes written so far for a later resume.
            while (!subscriber.isUnsubscribed() && (len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
            }
        } finally {
            raf.close();
            body.close();
        }
    }

    /**
     * 一个下载任务：把进度写回DownInfo并在主线程回调HttpDownOnNextListener
     */
    private class DownSubscriber extends Subscriber<DownInfo> implements DownloadProgressListener {
        private final DownInfo info;
        /**
         * start is the offset requested, and partial says whether the server honored it. partial
         * is volatile because it is written in the interceptor and read in other callbacks.
         */
        private final long start;
        private volatile boolean partial;

        DownSubscriber(DownInfo info, long start) {
            this.info = info;
            this.start = start;
        }

        @Override
        public void onStart() {
            info.getListener().onStart();
        }

        @Override
        public void onNext(DownInfo downInfo) {
            info.getListener().onNext(downInfo);
        }

        @Override
        public void onCompleted() {
            // onCompleted and onError run on the main thread after observeOn, and they free the
            // url before notifying.
            remove(this);
            info.getListener().onComplete();
        }

        @Override
        public void onError(Throwable e) {
            remove(this);
            info.getListener().onError(e);
        }

        @Override
        public void update(long bytesRead, long contentLength, boolean done) {
            // Runs on the io thread for each read. Trace: start 3000 with partial set, and 1000
            // bytes read of a 7000-byte body, gives read 4000 and count 10000. Without partial,
            // both count from 0.
            long base = partial ? start : 0;
            final long read = base + bytesRead;
            final long count = base + contentLength;
            info.setReadLength(read);
            info.setCountLength(count);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips callbacks that were queued before a pause or stop.
                    if (!isUnsubscribed()) {
                        info.getListener().updateProgress(read, count);
                    }
                }
            });
        }
    }

    /**
     * 读取时报告进度的ResponseBody
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once, so repeated source calls share one counter and one stream.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // End of stream returns -1, which adds nothing and reports done.
                        total += read != -1 ? read : 0;
                        listener.update(total, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
