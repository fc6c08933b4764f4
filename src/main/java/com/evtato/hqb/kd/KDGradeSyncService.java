/*
 * Uploads locally saved inspection scores that are not yet synced, on a background thread.
 * onCreate loads the unsynced records from GradeService and, if the network is up, starts KDGrade.
 * KDGrade walks the list through the shared index field. For each record it picks the endpoint
 * pair for the record type, uploads the photos in three memo fields through OSS, adds school code
 * and token, and posts the room score and then the per-person score. A record is marked synced
 * only when the required posts succeed. After each record a progress percentage is broadcast;
 * onDestroy sets index to -1, which ends the loop.
 */
package com.evtato.hqb.kd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class KDGradeSyncService extends Service {
    private GradeService ser;
    private List<Map<String, Object>> list;
    private OSS oss;
    private Intent intent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        ser = new GradeService(KDGradeSyncService.this);
        oss = NetUtil.initOSS();
        list = ser.getKDNotSyncGrade();
        // Processing starts at the first unsynced record.
        index = 0;
        if (NetUtil.isCheckNet(this)) {
            grade = new KDGrade();
            intent = new Intent();
            intent.setAction("android.intent.action.progress");
            grade.start();
            super.onCreate();
        } else {
            // With no network the service stops at once and no upload thread is started.
            onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread is started only in the state onDestroy leaves behind: index at -1 and no
        // thread held.
        if (index == -1 && grade == null) {
            grade = new KDGrade();
            grade.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Position of the next record to send, shared by the service and its thread; -1 is the stop
     * signal.
     */
    int index = 0, falied = 0;
    private KDGrade grade;

    class KDGrade extends Thread {
        @Override
        public void run() {
            // Looper.prepare may run only once per thread, which holds here because each run uses
            // a new KDGrade instance.
            Looper.prepare();
            // The condition is checked before each record, so setting index to -1 stops the loop
            // after the current record.
            while (index >= 0 && index < list.size()) {
                NetRequestConstant nrc = new NetRequestConstant();
                NetRequestConstant bednrc = new NetRequestConstant();
                Map<String, Object> map = list.get(index);
                // Each type copies the stored "time" value under the key its endpoint expects:
                // currentweek for 0, datetext for 2, checkid for 3. Any other type leaves both
                // URLs unset.
                switch (Integer.valueOf(map.get("type").toString())) {
                    case 0:
                        nrc.requestUrl = "http://ap.campus.example/Apartment/mbkdevaluation/week/addweekscore";
                        bednrc.requestUrl = "http://ap.campus.example/Apartment/mbkdevaluation/week/add_person_score";
                        map.put("currentweek", map.get("time"));
                        break;
                    case 2:
                        nrc.requestUrl = "http://ap.campus.example/Apartment/mbkdevaluation/month/addmothscore";
                        bednrc.requestUrl = "http://ap.campus.example/Apartment/mbkdevaluation/month/add_person_score";
                        map.put("datetext", map.get("time"));
                        break;
                    case 3:
                        nrc.requestUrl = "http://ap.campus.example/Apartment/mbkdevaluation/check/addcheckscore";
                        bednrc.requestUrl = "http://ap.campus.example/Apartment/mbkdevaluation/check/add_person_score";
                        map.put("checkid", map.get("time"));
                        break;
                }
                String clearmemopath = "";
                // Paths are stored as a list's string form, so the brackets are cut off and the
                // rest is split on commas. For example, "[/a.jpg, /b.jpg]" gives "/a.jpg" and "
                // /b.jpg", keeping the leading space.
                if (map.get("clearmemopath") != null && !TextUtils.isEmpty(map.get("clearmemopath").toString()) && !"[]".equals(map.get("clearmemopath").toString())) {
                    String[] path = map.get("clearmemopath").toString().substring(1, map.get("clearmemopath").toString().length() - 1).split(",");
                    clearmemopath = NetUtil.uploadPic(oss, Arrays.asList(path));
                }
                // The field is always overwritten, with the upload result or an empty string, so
                // the request never sends the stored path list.
                map.put("clearmemopath", clearmemopath);
                String safememopath = "";
                if (map.get("safememopath") != null && !TextUtils.isEmpty(map.get("safememopath").toString()) && !"[]".equals(map.get("safememopath").toString())) {
                    String[] path = map.get("safememopath").toString().substring(1, map.get("safememopath").toString().length() - 1).split(",");
                    safememopath = NetUtil.uploadPic(oss, Arrays.asList(path));
                }
                map.put("safememopath", safememopath);
                String permemopath = "";
                if (map.get("permemopath") != null && !TextUtils.isEmpty(map.get("permemopath").toString()) && !"[]".equals(map.get("permemopath").toString())) {
                    String[] path = map.get("permemopath").toString().substring(1, map.get("permemopath").toString().length() - 1).split(",");
                    permemopath = NetUtil.uploadPic(oss, Arrays.asList(path));
                }
                map.put("permemopath", permemopath);
                map.put("schoolcode", SharePreUtils.read(KDGradeSyncService.this, "schoolCode"));
                map.put("token", SharePreUtils.read(KDGradeSyncService.this, "token"));
                // Both requests share one map, so the per-person post carries the same fields,
                // including the uploaded photo results.
                nrc.map = map;
                bednrc.map = map;
                String res = NetUtil.httpPost(nrc);
                if (JsonUtils.isSuccess(res)) {
                    // equals against a String matches only when scoreitem holds exactly the string
                    // "[]".
                    if (!"[]".equals(map.get("scoreitem"))) {//如果选中扣分项才上传
                        String bedres = NetUtil.httpPost(bednrc);
                        if (JsonUtils.isSuccess(bedres)) {
                            ser.modifyKDSync(map);
                        }
                    } else {
                        ser.modifyKDSync(map);
                    }
                }
                // A record whose post fails is skipped and stays unsynced in the database for a
                // later run.
                index++;
                // Integer percentage of records done. With 3 records it reads 33, 66 and 100 after
                // each step.
                intent.putExtra("kd_progress", index * 100 / list.size());
                sendBroadcast(intent);
            }
            // The service shuts itself down once every record has been tried.
            onDestroy();
            super.run();
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public void onDestroy() {
        // Setting -1 makes the upload loop exit at its next check.
        index = -1;
        if (grade != null) {
            grade.interrupt();
            grade = null;
        }
        stopSelf();
        super.onDestroy();
    }
}
