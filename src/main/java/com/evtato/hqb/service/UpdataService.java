/*
 * Handles an app-update request: onStartCommand reads a VersionInfo extra, resolves its APK file
 * through SystemConstants.getApk, and, when the network check passes and that file already exists,
 * deletes it if its MD5 differs from the expected value. downApk hands one reused DownInfo to
 * HttpDownManager together with httpProgressOnNextListener, which logs and stops the service once
 * the download completes or fails, and pause suspends that same DownInfo.
 */
package com.evtato.hqb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.stetho.common.LogUtil;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.retrofit_rx.downlaod.DownInfo;
import com.evtato.hqb.retrofit_rx.downlaod.HttpDownManager;
import com.evtato.hqb.retrofit_rx.listener.HttpDownOnNextListener;
import com.evtato.hqb.utils.MD5Util;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.constants.SystemConstants;

import java.io.File;

public class UpdataService extends Service {

    private VersionInfo versionInfo;
    private NotificationManager mNotificationManager = null;
    private Notification mNotification;
    private File outputFile;

    @Override
    public IBinder onBind(Intent intent) {
        // throw null raises a NullPointerException, so any attempt to bind to this service fails.
        throw null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            versionInfo = (VersionInfo) intent.getSerializableExtra("VersionInfo");
            if (versionInfo != null) {
                outputFile = SystemConstants.getApk(versionInfo);
                if (NetUtil.isCheckNet(this)) {
                    // An existing file is kept only if its MD5 equals versionInfo's value; on a
                    // mismatch it is deleted.
                    if (outputFile.exists()) {
                        if (!versionInfo.getMd5Value().equals(MD5Util.md5file(outputFile.getPath()))) {
                            outputFile.delete();
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both onComplete and onError call stopSelf, so the service ends whichever way the download
     * finishes.
     */
    HttpDownOnNextListener<DownInfo> httpProgressOnNextListener = new HttpDownOnNextListener<DownInfo>() {
        @Override
        public void onNext(DownInfo baseDownEntity) {
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
        }

        @Override
        public void onStart() {
            LogUtil.i("开始下载");
        }

        @Override
        public void onComplete() {
            LogUtil.i("下载成功");
            stopSelf();
        }


        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogUtil.i("下载失败");
            stopSelf();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onPuase() {
            super.onPuase();
            LogUtil.i("暂停下载");
            LogUtil.i(outputFile.getPath());
        }

    };
    /**
     * Built on the first downApk call and reused afterwards, so pause and later starts act on the
     * same download record.
     */
    DownInfo apkApi;

    /**
     * 下载应用
     */
    private void downApk() {
        //单任务下载配置
        HttpDownManager manager = HttpDownManager.getInstance();
        if(apkApi==null){
            String apkUrl = versionInfo.getDownloadUrl();
            apkApi = new DownInfo(apkUrl, httpProgressOnNextListener);
            apkApi.setSavePath(outputFile.getAbsolutePath());
        }
        manager.startDown(apkApi);
    }

    /**
     * 暂停下载
     */
    private void pause() {
        if(apkApi!=null){
            HttpDownManager.getInstance().pause(apkApi);
        }
    }
}
