/*
 * Shared request helpers: each builds a parameter map, wraps it in an HttpPost or HttpGet carrying
 * a method name, and runs it through an HttpManager bound to the calling screen. The result then
 * reaches listener.onNext together with that name. The context passed in must be an
 * RxAppCompatActivity, since it is cast for HttpManager. uploadPic works differently: it runs on a
 * background thread with MultiUpload and reports through a Netcallback on the UI thread.
 */
package com.evtato.hqb.utils;

import android.content.Context;

import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 几个界面共用的请求，结果以方法名回到listener.onNext
 */
public class NetMethod {

    private static final String API_URL = "http://api.dorm-service.example/Apartment/";

    /**
     * 学生借钥匙
     */
    public static void addBorrowKey(Context context, HttpOnNextListener listener, Map<String, Object> map) {
        // Unlike the other helpers, this one adds no common account parameters; the map is sent
        // exactly as given.
        HttpPost post = new HttpPost("addBorrowKey", API_URL + "register/borrowkey/add_record", map);
        new HttpManager(listener, (RxAppCompatActivity) context).doHttpDeal(post);
    }

    /**
     * 按学号查学生及其未归还的钥匙
     */
    public static void getBorrowedByStuno(Context context, HttpOnNextListener listener, String stuno, boolean showProgress) {
        Map<String, Object> map = CallWSUtil.getParaMap(context);
        map.put("keyword", stuno);
        // This request uses its own full address instead of API_URL, and it is the only one that
        // lets the caller turn the loading dialog off.
        HttpGet get = new HttpGet("getBorrowedByStuno",
                "http://apartment.example/Geese_Apartment/register/borrowkey/query_name_studentkey", map);
        get.setShowProgress(showProgress);
        new HttpManager(listener, (RxAppCompatActivity) context).doHttpDeal(get);
    }

    /**
     * 学生还钥匙
     */
    public static void returnKey(Context context, HttpOnNextListener listener, int borrowkeyId) {
        giveBack(context, listener, "returnKey", "register/borrowkey/return_key", borrowkeyId);
    }

    /**
     * 非学生还钥匙
     */
    public static void returnNoStu(Context context, HttpOnNextListener listener, int borrowkeyId) {
        giveBack(context, listener, "returnNoStu", "register/borrowkey/return_notstu", borrowkeyId);
    }

    /**
     * Shared by returnKey and returnNoStu, which differ only in callback name and path; endtime is
     * the current system time string.
     */
    private static void giveBack(Context context, HttpOnNextListener listener, String method, String path, int borrowkeyId) {
        Map<String, Object> map = CallWSUtil.getParaMap(context);
        map.put("borrowkeyid", borrowkeyId);
        map.put("endtime", TimeUtils.getSysTimeS());
        HttpPost post = new HttpPost(method, API_URL + path, map);
        new HttpManager(listener, (RxAppCompatActivity) context).doHttpDeal(post);
    }

    /**
     * 返还违章物品
     */
    public static void retrunIllage(Context context, HttpOnNextListener listener, int illegalid) {
        Map<String, Object> map = CallWSUtil.getParaMap(context);
        // backadmin reuses the adminid already read into the map.
        map.put("backadmin", map.get("adminid"));
        map.put("illegalid", illegalid);
        map.put("backtime", TimeUtils.getSysTimeS());
        HttpPost post = new HttpPost("retrunIllage", API_URL + "register/registerillegarecord/give_back", map);
        new HttpManager(listener, (RxAppCompatActivity) context).doHttpDeal(post);
    }

    /**
     * 人员变动的钥匙：待领取时领取，已领取时归还
     */
    public static void receiveOrRetrun(Context context, HttpOnNextListener listener, LendKey lend) {
        Map<String, Object> map = CallWSUtil.getParaMap(context);
        map.put("bedlogid", lend.getBedLogId());
        // Flag 5 sends the mode type as status, and any other flag sends flag − 1; for example,
        // flag 3 sends status 2.
        if (lend.getFlag() == 5)
            map.put("status", lend.getModetype());
        else
            map.put("status", lend.getFlag() - 1);
        map.put("mainid", lend.getBorrowkeyId());
        // keystatus 1 selects return_key and anything else selects receive_key; the same word is
        // both the last path segment and the name passed to onNext.
        String method = lend.getKeystatus() == 1 ? "return_key" : "receive_key";
        HttpPost post = new HttpPost(method, "http://ap.backend.example/Geese_Apartment/stmessage/bedlog/" + method, map);
        new HttpManager(listener, (RxAppCompatActivity) context).doHttpDeal(post);
    }

    /**
     * 上传图片，得到的文件id以","连接，交给cb.preccess(ids, 全部成功, "uploadPic")
     */
    public static void uploadPic(final Context context, final Netcallback cb, final List<String> paths) {
        // context must be a BaseActivity, which is used for the progress text and to get back onto
        // the UI thread.
        final BaseActivity activity = (BaseActivity) context;
        activity.ShowDialog("正在上传图片");
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder ids = new StringBuilder();
                boolean ok = true;
                for (String path : paths) {
                    List<BasicNameValuePair> texts = new ArrayList<>();
                    texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(context, "adminid")));
                    texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(context, "schoolCode")));
                    HashMap<File, String> files = new HashMap<>();
                    // Each file goes in its own request with the field name img, and paths are
                    // trimmed first.
                    files.put(new File(path.trim()), "img");
                    String fileId = JsonUtils.parseUpdowmPic(new MultiUpload(API_URL
                            + "public/uploadfile/upload_img/").upload(texts, files));
                    // An empty id marks that file as failed, but the loop goes on; with three
                    // paths where the second fails, the result is "id1,id3" with flag false.
                    if (fileId.length() == 0) {
                        ok = false;
                    } else {
                        ids.append(ids.length() > 0 ? "," : "").append(fileId);
                    }
                }
                final String res = ids.toString();
                final boolean flag = ok;
                // The callback runs on the UI thread, so it may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.preccess(res, flag, "uploadPic");
                    }
                });
            }
        }).start();
    }
}
