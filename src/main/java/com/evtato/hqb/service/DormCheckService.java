/*
 * Runs as a background Android service that sends a dorm check score to the apartment server, off
 * the main thread. Each start command that carries an intent, while the network check passes,
 * starts a DormCheck thread. That thread copies the intent's extras into the service's shared
 * fields under a lock on the service, then calls updateGrade when an id is present and setGrade
 * otherwise. Both methods upload each local picture first, post the score form to the endpoint
 * picked by check type, and on a code 0 "ok" reply record the map through GradeService and toast.
 */
package com.evtato.hqb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.ChangeGradeResultBean;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MultiUpload;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 后台提交寝室检查打分
 */
public class DormCheckService extends Service {
    /**
     * Shared scratch state that DormCheck.run fills from the extras and that setGrade and
     * updateGrade then read; it is only touched inside the lock on the service.
     */
    String labelid = "";
    String labeldesc = "";
    String roomid = "", datetext = "", semesterid = "", memo = "", rating = "", id = "";
    /**
     * Stays -1 when the intent has no checktype extra; it picks both the endpoint and the "type"
     * parameter.
     */
    int checktype = -1;
    private GradeService service;
    private DormCheck dormCheck;
    String fileid = "";
    String fileidForTest = "";

    @Override
    public void onCreate() {
        // Created before any start command can run a thread, since both submit methods write to it
        // after a successful reply.
        service = new GradeService(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent, and so no check to send.
        if (intent != null && NetUtil.isCheckNet(DormCheckService.this)) {
            dormCheck = new DormCheck(intent);
            dormCheck.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One thread per start; several may wait on the lock while one submits.
     */
    class DormCheck extends Thread {
        private final Intent intent;

        DormCheck(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            super.run();
            // The fields are shared by every start, so one check is read and sent at a time.
            synchronized (DormCheckService.this) {
                labelid = intent.getStringExtra("labelid");
                labeldesc = intent.getStringExtra("labeldesc");
                roomid = intent.getStringExtra("roomId");
                semesterid = intent.getStringExtra("semesterId");
                memo = intent.getStringExtra("memo");
                rating = intent.getStringExtra("rating");
                id = intent.getStringExtra("id");
                checktype = intent.getIntExtra("checktype", -1);
                fileid = intent.getStringExtra("pic");
                datetext = intent.getStringExtra("datetext");
                // Kept as a separate copy because updateGrade reads fileidForTest while setGrade
                // reads fileid.
                fileidForTest = fileid;
                // A non-empty id names a record the server already has, so the update endpoint is
                // used.
                if (!"".equals(id)) {
                    updateGrade();
                } else {
                    setGrade();
                }
            }
        }
    }

    /** Shows the toast on the main thread; the worker has no looper of its own. */
    private void toast(final String text) {
        // Posting to the main looper's handler runs the toast on the UI thread, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DormCheckService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 提交
    private void setGrade() {
        NetRequestConstant nrc = new NetRequestConstant();
        NetRequestConstant picnrc = new NetRequestConstant();
        picnrc.requestUrl = "http://apartment.example/api/public/uploadfile/upload_img/";
        String fileids = "";
        if (fileid != null && !"".equals(fileid)) {
            // fileid is a comma-separated list of local paths, so "a.jpg,b.jpg" gives two uploads,
            // each a blocking request.
            String[] srr = fileid.split(",");
            for (int i = 0; i < srr.length; i++) {
                List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
                // Every upload carries the stored adminid and schoolCode as form fields beside the
                // image part named "img".
                texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(DormCheckService.this, "adminid")));
                texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(this, "schoolCode")));
                HashMap<File, String> files = new HashMap<File, String>();
                files.put(new File(srr[i]), "img");
                String resup = new MultiUpload(
                        "http://apartment.example/api/public/uploadfile/upload_img/")
                        .upload(texts, files);
                String fileId = JsonUtils.parseUpdowmPic(resup);
                // Each returned id gets a trailing comma, giving for example "id1,id2," after two
                // uploads.
                fileids += fileId + ",";
            }
        }
        // Common request parameters come from CallWSUtil, and the fields below are added on top.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Week checks (0), types 1 and 2, and day checks (5) each post to their own mark endpoint.
        switch (checktype) {
            case 0:
                nrc.requestUrl = "http://apartment.example/api/roomcheck/roomcheckweek/mark";
                break;
            case 1:
            case 2:
                nrc.requestUrl = "http://apartment.example/api/roomcheck/roomcheck/mark";
                break;
            case 5:
                nrc.requestUrl = "http://apartment.example/api/roomcheck/roomcheckday/mark";
                break;
        }
        // Drops the one trailing comma, so "id1,id2," is sent as "id1,id2".
        if (!TextUtils.isEmpty(fileids)) {
            map.put("fileid", fileids.substring(0, fileids.length() - 1));
        }
        // The semester comes from the stored "time" JSON in preferences, not from the intent's
        // semesterId extra.
        map.put("semesterid", JsonUtils
                .parseDate(SharePreUtils.read(DormCheckService.this, "time")).get("semesterid").toString());
        map.put("datetext", datetext);
        // The same datetext value is sent under both datetext and currentweek.
        map.put("currentweek", datetext);
        map.put("score", rating);
        // monthtype is the half of the month that TimeUtils reports, sent as a string.
        map.put("monthtype", TimeUtils.getHalfOfMonth() + "");
        map.put("roomid", roomid);
        map.put("type", checktype);
        // currentday is the device's date at submit time, formatted yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        String str = format.format(date);
        map.put("currentday", str);
        map.put("labelid", labelid);
        map.put("labeldesc", labeldesc);
        map.put("rating", rating);
        if (memo != null && !TextUtils.isEmpty(memo)) {
            map.put("memo", memo);
        }
        nrc.map = map;
        //提交评分数据
        String res = NetUtil.httpPost(nrc);
        Gson gson = new Gson();
        ChangeGradeResultBean changeGradeResultBean = gson
                .fromJson(res, ChangeGradeResultBean.class);
        // Gson gives null for a null or empty response, so a failed request is dropped quietly,
        // with no local record and no toast.
        if (changeGradeResultBean != null) {
            String msgResult = changeGradeResultBean.getMsg();
            int codeResult = changeGradeResultBean.getCode();
            // Both code 0 and msg "ok" are required before the local copy is marked, through
            // modifySyn with flag 1.
            if (codeResult == 0 && "ok".equals(msgResult)) {
                service.modifySyn(map, 1);
                toast("寝室检查打分成功");
            }
        }
    }

    private void updateGrade() {
        NetRequestConstant nrc = new NetRequestConstant();
        NetRequestConstant picnrc = new NetRequestConstant();
        picnrc.requestUrl = "http://apartment.example/api/public/uploadfile/upload_img/";
        String fileids = "";
        // Uploads the pictures one by one when the copied path list is non-empty, as in setGrade.
        if (fileidForTest != null && !"".equals(fileidForTest) && fileidForTest.length() > 0) {// 有图片路径时逐个上传
            String[] srr = fileidForTest.split(",");
            for (int i = 0; i < srr.length; i++) {
                List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
                texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(DormCheckService.this, "adminid")));
                texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(this, "schoolCode")));
                HashMap<File, String> files = new HashMap<File, String>();
                files.put(new File(srr[i]), "img");
                String resup = new MultiUpload(
                        "http://apartment.example/api/public/uploadfile/upload_img/")
                        .upload(texts, files);
                String fileId = JsonUtils.parseUpdowmPic(resup);
                fileids += fileId + ",";
            }
        }
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Same type-to-endpoint mapping as setGrade, but to the mark_update endpoints.
        switch (checktype) {
            case 0:
                nrc.requestUrl = "http://apartment.example/api/roomcheck/roomcheckweek/mark_update";
                break;
            case 1:
            case 2:
                nrc.requestUrl = "http://apartment.example/api/roomcheck/roomcheck/mark_update";
                break;
            case 5:
                nrc.requestUrl = "http://apartment.example/api/roomcheck/roomcheckday/mark_update";
                break;
        }
        if (!TextUtils.isEmpty(fileids)) {
            // Drops two characters when the one before the trailing comma is also a comma, so
            // "id1,," becomes "id1", while "id1,id2," still becomes "id1,id2".
            if (fileids.substring(0, fileids.length() - 1).endsWith(",")) {
                map.put("fileid", fileids.substring(0, fileids.length() - 2));
            } else {
                map.put("fileid", fileids.substring(0, fileids.length() - 1));
            }
        }
        // The update request identifies the record by id and carries only the label, rating and
        // memo fields.
        map.put("id", id);
        // An empty labelid or memo is left out of the request, while labeldesc and rating are
        // always sent.
        if (!"".equals(labelid)) {
            map.put("labelid", labelid);
        }
        map.put("labeldesc", labeldesc);
        map.put("rating", rating);
        if (!"".equals(memo)) {
            map.put("memo", memo);
        }
        nrc.map = map;
        // 提交评分数据
        String res = NetUtil.httpPost(nrc);
        Gson gson = new Gson();
        ChangeGradeResultBean changeGradeResultBean = gson
                .fromJson(res, ChangeGradeResultBean.class);
        if (changeGradeResultBean != null) {
            String msgResult = changeGradeResultBean.getMsg();
            int codeResult = changeGradeResultBean.getCode();
            if (codeResult == 0 && "ok".equals(msgResult)) {
                // After success the room, semester, date and type are added so that modifySyn gets
                // the same keys that setGrade stores.
                map.put("roomid", roomid);
                map.put("semesterid", JsonUtils
                        .parseDate(SharePreUtils.read(DormCheckService.this, "time")).get("semesterid").toString());
                map.put("datetext", datetext);
                map.put("type", checktype);
                service.modifySyn(map, 1);
                toast("寝室检查修改分数成功");
            }
        }
    }

}
