/*
 * Uploads offline registration records (visits, key loans, large items, late returns, nights out,
 * abnormal in/out and rule breaches) from a background thread. onCreate loads the unsynced rows
 * and, if online, starts a Register thread. For each row, the thread builds request parameters by
 * funcType, uploads any attached images first, then posts the row. Rows that succeed are marked
 * synced, and a progress percentage is broadcast after each row. The static index is the shared
 * cursor: -1 means stopped, and advance lets only the current thread move it.
 */
package com.evtato.hqb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MultiUpload;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 同步登记数据
 */


public class RegisterSyncService extends Service {

    private GradeService ser;
    private OSS oss;
    /**
     * Static and volatile, so the worker thread sees values written by the service. onDestroy sets
     * it to -1 to stop the loop, and advance increments it under the service lock.
     */
    private static volatile int index = 0;
    private Register register;
    private Intent intent;
    private List<Map<String, Object>> list;
    /**
     * Written by getImgPath and read immediately afterwards in the same switch case, so only the
     * worker thread should use it.
     */
    private String imgpaths;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        ser = new GradeService(this);
        oss = NetUtil.initOSS();
        intent = new Intent();
        // Action string of the progress broadcasts sent after each row.
        intent.setAction("android.intent.register.progress");
        list = ser.getNotSyncRegister();
        index = 0;
        // When offline, onDestroy leaves index at -1 and register null, which is the state
        // onStartCommand treats as restartable.
        if(NetUtil.isCheckNet(this)){
            register = new Register();
            register.start();
            super.onCreate();
        }else{
            onDestroy();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarts only after a full stop, when index is -1 and register is cleared. Starts that
        // arrive during a running sync leave it alone, so repeated starts never run two loops.
        if (index == -1 && register == null) {
            list = ser.getNotSyncRegister();
            index = 0;
            register = new Register();
            register.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public synchronized void onDestroy() {
        // Setting -1 first makes the loop condition fail at its next check. Clearing register
        // makes advance reject the old thread even if it is still inside a request.
        index = -1;
        if (register != null) {
            register.interrupt();
            register = null;
        }
        // onDestroy is also called by the worker when the loop ends, so the service stops itself
        // once every row is processed. synchronized keeps this from interleaving with advance.
        stopSelf();
        super.onDestroy();
    }


    class Register extends Thread {

        @Override
        public void run() {
            // Gives this worker thread a Looper so code run on it can create handlers.
            Looper.prepare();
            index = 0;
            int i;
            // Reading index once into i keeps the bounds check and list.get on the same value,
            // even if onDestroy sets -1 in between.
            while ((i = index) >= 0 && i < list.size()) {
                final Map<String, Object> row = list.get(i);
                NetRequestConstant nrc = new NetRequestConstant();
                // The base parameters include adminid, which case 4 copies into systemuserid.
                Map<String, Object> map = CallWSUtil.getParaMap(RegisterSyncService.this);
                map.put("memo", row.get("memo"));
                map.put("name", row.get("name"));
                map.put("roomid", row.get("roomid"));
                map.put("bedid", row.get("bedid"));
                map.put("phone", row.get("phone"));
                map.put("studentkey", row.get("studentKey"));
                // funcType must be an Integer to unbox. Values not listed here leave requestUrl
                // unset.
                switch ((int) row.get("funcType")) {
                    case 0:
                        String fileid = getFileId(row);
                        map.put("starttime", row.get("time"));
                        map.put("visitrelation", row.get("parameterType"));
                        // An id number of 15 or more characters gives 1 and a shorter one gives 0.
                        // For example, 18 characters gives 1 and 9 gives 0.
                        map.put("credentialtype", row.get("idno").toString().length() >= 15 ? 1 : 0);
                        map.put("credential", row.get("idno"));
                        map.put("label", 1);
                        if (!TextUtils.isEmpty(fileid)) {
                            map.put("fileid", fileid);
                        }
                        nrc.requestUrl = "https://ap.dorm-service.example/Apartment/register/visitrecord/add_record";
                        break;
                    case 1:
                        map.put("starttime", row.get("time"));
                        map.put("idno", row.get("idno"));
                        map.put("isroom", row.get("parameterType"));
                        // Only type 2 uploads images and posts to the non-student endpoint. Other
                        // types post without file ids.
                        if ((int) row.get("type") == 2) {
                            String fileids = getFileId(row);
                            nrc.requestUrl = "https://ap.dorm-service.example/Apartment/register/borrowkey/add_notstu_record";
                            if (!TextUtils.isEmpty(fileids)) {
                                map.put("fileids", fileids);
                            }
                        } else {
                            nrc.requestUrl = "https://ap.dorm-service.example/Apartment/register/borrowkey/add_record";
                        }
                        break;
                    case 2:
                        String fileids = getFileId(row);
                        // Drops the first six characters of studentKey, so "ABCDEF2021001" gives
                        // "2021001". studentKey needs at least six characters.
                        map.put("studentnumber", row.get("studentKey").toString().substring(6));
                        map.put("articlelist", row.get("illJson"));
                        map.put("inout", row.get("type"));
                        map.put("addtime", row.get("time"));
                        if (!TextUtils.isEmpty(fileids)) {
                            map.put("fileids", fileids);
                        }
                        nrc.requestUrl = "http://ap.dorm-service.example/Apartment/register/large/insertlarge";
                        break;
                    case 3:
                        // The paths uploaded through OSS come back comma-joined, and a trailing
                        // comma is removed. For example, "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
                        getImgPath(row);
                        map.put("backlatetime", row.get("time"));
                        if (!TextUtils.isEmpty(imgpaths)) {
                            map.put("memopath", imgpaths.endsWith(",") ? imgpaths.substring(0, imgpaths.length() - 1) : imgpaths);
                        }
                        nrc.requestUrl = "http://ap.dorm-service.example/Apartment/register/backlate/add_record";
                        break;
                    case 4:
                        getImgPath(row);
                        map.put("outtime", row.get("time"));
                        map.put("systemuserid", map.get("adminid"));
                        if (!TextUtils.isEmpty(imgpaths)) {
                            map.put("memopath", imgpaths.endsWith(",") ? imgpaths.substring(0, imgpaths.length() - 1) : imgpaths);
                        }
                        nrc.requestUrl = "http://ap.dorm-service.example/Apartment/register/nightout/insertnight";
                        break;
                    case 9:
                        String fid = getFileId(row);
                        if (!TextUtils.isEmpty(fid)) {
                            map.put("fileid", fid);
                        }
                        map.put("inout", row.get("type"));
                        map.put("addtime", row.get("time"));
                        map.put("status", row.get("parameterType"));
                        nrc.requestUrl = "http://ap.dorm-service.example/Apartment/inout/abnormalinoutrecord/add_inoutrecord";
                        break;
                    case 10:
                        getImgPath(row);
                        map.put("type", row.get("type"));
                        map.put("addtime", row.get("time"));
                        map.put("illegaGoodsJson", row.get("illJson"));
                        if (!TextUtils.isEmpty(imgpaths)) {
                            map.put("memopath", imgpaths.endsWith(",") ? imgpaths.substring(0, imgpaths.length() - 1) : imgpaths);
                        }
                        nrc.requestUrl = "http://ap.dorm-service.example/Apartment/register/registerillegarecord/add_illegarecord";
                        break;
                }
                nrc.map = map;
                String res = NetUtil.httpPost(nrc);
                // Only a success reply marks the row synced. Failed rows stay unsynced for a later
                // run, and the loop moves on either way.
                if (JsonUtils.isSuccess(res)) {
                    ser.modifyRegisterSync(row);
                }
                // False means this thread was stopped or replaced, so it exits without calling
                // onDestroy again.
                if (!advance(this)) {
                    return;
                }
                // Uses index after the increment. For example, 3 of 8 rows done gives 3*100/8 =
                // 37.
                intent.putExtra("register_progress", index * 100 / list.size());
                sendBroadcast(intent);
            }
            // Sets index to -1 and clears register, so the next onStartCommand reloads the
            // unsynced rows and starts afresh.
            onDestroy();
            super.run();
        }
    }

    /**
     * Synchronized with onDestroy, so checking thread identity and incrementing cannot race with a
     * stop.
     */
    private synchronized boolean advance(Register r) {
        if (register != r) {
            return false;
        }
        index++;
        return true;
    }

    /**
     * Strips the brackets from imgpaths and splits the rest on commas. Each path is uploaded as
     * its own multipart request together with adminid and schoolcode, and the returned ids are
     * joined with commas. A null, empty or "[]" value returns "". Paths whose upload yields no id
     * are skipped.
     */
    private String getFileId(Map<String, Object> row) {
        String res;
        String ptaharray;
        String fileids = "";
        if (row.get("imgpaths") != null && !TextUtils.isEmpty(row.get("imgpaths").toString())
                && !"[]".equals(row.get("imgpaths").toString())) {
            ptaharray = row.get("imgpaths").toString();
            for (int i = 0; i < ptaharray.substring(1, ptaharray.length() - 1).split(",").length; i++) {
                List<BasicNameValuePair> texts = new ArrayList<>();
                texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(this, "adminid")));
                texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(this, "schoolCode")));
                HashMap<File, String> files = new HashMap<>();
                // trim removes the spaces after commas, as in "[a.jpg, b.jpg]".
                files.put(new File(ptaharray.substring(1, ptaharray.length() - 1).split(",")[i].trim()), "img");
                res = new MultiUpload("http://ap.dorm-service.example/Apartment/public/uploadfile/upload_img/").upload(texts, files);
                String fileId = JsonUtils.parseUpdowmPic(res);
                if (!TextUtils.isEmpty(fileId)) {
                    if (i == ptaharray.length() - 1) {
                        fileids += fileId;
                    } else {
                        fileids += fileId + ",";
                    }
                }
            }
        }
        // Removes a trailing comma, so "7,9," becomes "7,9".
        if (fileids.endsWith(",")) {
            fileids = fileids.substring(0, fileids.length() - 1);
        }

        return fileids;
    }

    private void getImgPath(Map<String, Object> row) {
        // Resetting to null first keeps a row without images from reusing the previous row's
        // paths.
        imgpaths = null;
        if (row.get("imgpaths") != null) {
            if (!TextUtils.isEmpty(row.get("imgpaths").toString())) {
                // Unlike getFileId, "[]" is not excluded here. It becomes a list holding one empty
                // string.
                String[] path = row.get("imgpaths").toString()
                        .substring(1, row.get("imgpaths").toString().length() - 1).split(",");
                // Uploads every path through the OSS client and stores the returned path string
                // that the switch cases attach as memopath.
                imgpaths = NetUtil.uploadPic(oss, Arrays.asList(path));
            }
        }
    }


}
