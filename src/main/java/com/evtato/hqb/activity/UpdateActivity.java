/*
 * Offers an app update described by the "Version" extra and installs the APK saved at the path
 * SystemConstants.getApk gives for it. A file that already exists with an MD5 equal to the
 * version's md5 value is handed straight to the package installer. A file with a different MD5 is
 * deleted and downloaded again. Downloads run through HttpDownManager with one DownInfo that is
 * reused across clicks. Progress and completion arrive through httpProgressOnNextListener, and
 * completion opens the installer. When isNecessary is 1 the cancel button is hidden and Back exits
 * the app.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.retrofit_rx.downlaod.DownInfo;
import com.evtato.hqb.retrofit_rx.downlaod.HttpDownManager;
import com.evtato.hqb.retrofit_rx.listener.HttpDownOnNextListener;
import com.evtato.hqb.utils.MD5Util;
import com.evtato.hqb.utils.constants.SystemConstants;

import java.io.File;

public class UpdateActivity extends BaseActivity {

    private Button btn_update;
    private Button btn_update_cancel;
    private TextView tvMsg;
    NumberProgressBar progressBar;
    private VersionInfo versionInfo;
    private File outputFile;
    DownInfo apkApi;
    /**
     * Copied from the version info. A value of 1 hides the cancel button and makes Back exit the
     * app instead of closing this screen.
     */
    private int isNecessary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        btn_update = (Button) findview(R.id.btn_update);
        btn_update_cancel = (Button) findview(R.id.btn_update_cancel);
        progressBar = (NumberProgressBar) findview(R.id.number_progress_bar);
        tvMsg = (TextView) findview(R.id.tv_msg);
        findview(R.id.right_iv).setVisibility(View.GONE);
        findview(R.id.left_iv).setVisibility(View.GONE);
        ((TextView) findview(R.id.mid_tv)).setText("后勤宝");

        versionInfo = (VersionInfo) getIntent().getSerializableExtra("Version");
        outputFile = SystemConstants.getApk(versionInfo);
        // Only changes the button label when a matching file is already on disk. The click handler
        // repeats the check, so the label is never what decides the action.
        if (outputFile.exists() && versionInfo.getMd5Value().equals(MD5Util.md5file(outputFile.getPath()))) {
            btn_update.setText("安装");
        }
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file and its MD5 are checked again on every click, so a file finished or
                // changed since onCreate is handled correctly.
                outputFile = SystemConstants.getApk(versionInfo);
                if (outputFile.exists()) {
                    if (versionInfo.getMd5Value().equals(MD5Util.md5file(outputFile.getPath()))) {
                        Uri uri = Uri.fromFile(outputFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    } else {
                        // The mismatched file is removed before the download starts again.
                        outputFile.delete();
                        downApk();
                    }
                } else {
                    downApk();
                }
            }
        });
        btn_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        isNecessary = versionInfo.getIsNecessary();
        if (isNecessary == 1) {
            tvMsg.setText("有重要版本更新，下载后才能使用！");
            btn_update_cancel.setVisibility(View.GONE);
        } else {
            tvMsg.setText("有新的版本，请下载更新！");
            btn_update_cancel.setVisibility(View.VISIBLE);
        }
    }

    private void downApk() {
        HttpDownManager manager = HttpDownManager.getInstance();
        // DownInfo is built only on the first download. Later calls reuse it, so its URL and save
        // path stay as set on that first call.
        if (apkApi == null) {
            String apkUrl = versionInfo.getDownloadUrl();
            apkApi = new DownInfo(apkUrl, httpProgressOnNextListener);
            apkApi.setSavePath(outputFile.getAbsolutePath());
        }
        // The progress bar becomes visible only in onStart. Until a download has started, stopDown
        // is called on apkApi before startDown.
        if (progressBar.getVisibility() == View.GONE) {
            HttpDownManager.getInstance().stopDown(apkApi);
        }
        manager.startDown(apkApi);
    }

    // 暂停下载
    private void pause() {
        if (apkApi != null)
            HttpDownManager.getInstance().pause(apkApi);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // apkApi stays null if the user never started a download; otherwise that download is
        // stopped when the screen is destroyed.
        if (apkApi != null) {
            HttpDownManager.getInstance().stopDown(apkApi);
        }
    }

    // 下载回调
    HttpDownOnNextListener<DownInfo> httpProgressOnNextListener = new HttpDownOnNextListener<DownInfo>() {
        @Override
        public void onNext(DownInfo baseDownEntity) {
            // Shows the save path reported by the download manager.
            Toast.makeText(UpdateActivity.this, baseDownEntity.getSavePath(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText("提示:开始下载");
        }

        @Override
        public void onComplete() {
            // Completion opens the installer right away. The file's MD5 is only logged here, not
            // compared; the hash check runs only on a later click.
            tvMsg.setText("提示：下载完成");
            btn_update.setText("安装");
            Uri uri = Uri.fromFile(outputFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
            Log.i("MD5", MD5Util.md5file(outputFile.getPath()));
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Only the message changes; the button keeps its label, and a later click goes through
            // the same exists/MD5 check.
            tvMsg.setText("下载失败,请稍后再试");
        }

        @Override
        public void onPuase() {
            super.onPuase();
            tvMsg.setText("提示:暂停");
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
            btn_update.setText("下载中...");
            tvMsg.setText("提示:下载中");
            // Both lengths are cast to int for the bar, so the counts must fit in an int for the
            // progress to display correctly.
            progressBar.setMax((int) countLength);
            progressBar.setProgress((int) readLength);
        }
    };

    @Override
    public void onBackPressed() {
        // A mandatory update (isNecessary 1) cannot be dismissed with Back; the app is exited
        // instead.
        if (isNecessary == 1) {
            activityUtils.breakApp();
        } else {
            super.onBackPressed();
        }
    }
}
