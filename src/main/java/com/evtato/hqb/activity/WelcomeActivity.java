/*
 * Decides where the app goes after the start screen. onCreate calls checkVersion. Without a
 * network it goes straight to startMainActivity; with one it asks the app market's update agent
 * and the server for the latest version. The server reply comes back through onNext under the same
 * tag string the request was built with. A "getVersion" reply may chain a "getTime" request, and
 * either path ends in startMainActivity unless a forced update opens UpdateActivity. onError sends
 * a 302 to WebActivity and every other error to startMainActivity, so a failed request does not
 * halt start-up.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.utils.AppUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        checkVersion();
    }

    /**
     * Runs once from onCreate; after WebActivity returns, onActivityResult goes on instead.
     */
    private void checkVersion() {
        // 检测手机是否联网
        if (NetUtil.isCheckNet(this)) {
            //小米检测
            XiaomiUpdateAgent.update(this);
            // 请求网络判断是否有新版本
            getVersion();
        } else {
            // Offline there is no version reply, so the stored newVersionName is set to empty
            // rather than left over from an earlier start.
            Map<String, Object> map = new HashMap<>();
            map.put("newVersionName", "");
            SharePreUtils.save(map, WelcomeActivity.this);
            // 没有网络，直接跳转至首页
            startMainActivity();
        }
    }

    /**
     * 跳转首页
     */
    private void startMainActivity() {
        //延迟500毫秒
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // Picks the next screen in a fixed order: no saved adminid goes to login, a saved
                // adminid without a gesture password goes to lock setup, and both present go to
                // unlock.
                if (TextUtils.isEmpty(SharePreUtils.read(WelcomeActivity.this, "adminid"))) {
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                } else if (TextUtils.isEmpty(SharePreUtils.getGesturePassword(WelcomeActivity.this))) {
                    intent = new Intent(WelcomeActivity.this, SetLockActivity.class);
                } else {
                    intent = new Intent(WelcomeActivity.this, UnlockActivity.class);
                }
                startActivity(intent);
            }
        }, 500);
    }

    private void getTime() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // onNext saves the raw reply of this request as-is under "time".
        HttpGetPage get = new HttpGetPage("getTime",
                "http://ap.service.example/Apartment/basesetup/timesetup/get_list", map);
        manager.doHttpVersion(get);
    }

    private void getVersion() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        HttpGet get = new HttpGet("getVersion",
                "http://ap.service.example/Apartment/mobil/version/get_version_msg", map);
        manager.doHttpVersion(get);
    }

    //禁止返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onNext(String resulte, String mothead) {
        super.onNext(resulte, mothead);
        Map<String, Object> map = new HashMap<>();
        switch (mothead) {
            //获取服务器上版本
            case "getVersion":
                // 解析json
                VersionInfo versionInfo = JsonUtils.parseVersion(resulte);
                // 若当前版本不是最新版本，弹出更新信息，引导用户更新
                if (!versionInfo.getVersionName().equals(AppUtils.getVerName(this)) && versionInfo.getVersionCode()
                                                                                                  > AppUtils
                                                                                                           .getVerCode
                                                                                                                    (this)) {
                    // Reached only when the server's version name differs from the installed one
                    // and its code is higher. For example, server 2.1/21 against installed 2.0/20
                    // passes, but an equal name with a higher code does not. isNecessary 1 opens
                    // UpdateActivity and breaks out, skipping getTime and the next screen; any
                    // other value only stores the new version for later.
                    if (1 == versionInfo.getIsNecessary()) {
                        Intent intent = new Intent(this, UpdateActivity.class);
                        intent.putExtra("Version", versionInfo);
                        startActivity(intent);
                        break;
                    } else {
                        // 保存新版本信息
                        map.put("newVersionName", versionInfo.getVersionName());
                        map.put("newVersionCode", versionInfo.getVersionCode());
                        SharePreUtils.save(map, WelcomeActivity.this);
                    }
                }
                // 已选择学校时先获取时间设置
                if (!TextUtils.isEmpty(SharePreUtils.read(this, "schoolCode"))) {
                    // A chosen school needs its time settings first, so startMainActivity waits
                    // for the getTime reply; without a schoolCode it runs now.
                    getTime();
                } else {
                    startMainActivity();
                }
                break;
            case "getTime":
                //保存时间到手机
                map.put("time", resulte);
                SharePreUtils.save(map, WelcomeActivity.this);
                //跳转主界面
                startMainActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        //服务器返回302 跳转页面输入地址
        if (e instanceof HttpException) {
            int code = ((HttpException) e).response().code();
            // Request code 0 is not checked on return: onActivityResult moves on to the next
            // screen whatever the result.
            if (code == 302) {
                startActivityForResult(new Intent(WelcomeActivity.this, WebActivity.class), 0);
                return;
            }
        }
        // Any other error, HTTP or not, still lets start-up go on.
        startMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startMainActivity();
    }
}
