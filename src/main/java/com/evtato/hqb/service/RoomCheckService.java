/*
 * Sends room inspection scores to a web server from a background thread. onCreate loads the
 * unsynced grades for the stored adminid and, if the network is up, starts RoomCheck.
 * onStartCommand copies one check's fields from the intent into the service fields, and restarts
 * the thread once the service has been torn down. The thread either edits one existing mark or
 * posts each unsynced grade in the list, uploading its photos first and broadcasting progress. It
 * then calls onDestroy, which sets index to -1, interrupts and clears the thread, and stops the
 * service.
 */
package com.evtato.hqb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MultiUpload;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class RoomCheckService extends Service {
    /**
     * Local database access; it supplies the unsynced list and records which rows the server took.
     */
    private GradeService ser;
    /**
     * Unsynced grades, one map per row keyed by column names such as "pic", "roomid", "type" and
     * "score"; loaded once in onCreate.
     */
    private List<Map<String, Object>> list;
    private RoomCheck roomCheck;
    private Intent intent;
    /**
     * Position in list of the next row to post; -1 marks the service as torn down, which ends the
     * setGrade loop and lets onStartCommand start a new thread.
     */
    int index = 0;
    int falied = 0;
    String labelid="";//检查项id
    String labeldesc="";//检查项名称
    String roomid="";//宿舍号id
    int checktype=-1;//类型0，1，2，5
    String datetext="";//时间
    String semesterid="";//学期id
    String memo="";//备注
    String rating="";//扣分
    String id="";//修改分数id
    boolean isChecked = false;
    String fileid="";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        ser = new GradeService(RoomCheckService.this);
        // Loaded before the network check, so the list exists even if the thread is only started
        // later from onStartCommand.
        list = ser.getNotSyncGrade(SharePreUtils.read(this, "adminid"), 1);
        index = 0;
        // Without network the service tears itself down at once, and super.onCreate is not called.
        if (NetUtil.isCheckNet(this)) {
            intent = new Intent();
            // One intent is reused for every progress broadcast, its extra overwritten on each
            // row.
            intent.setAction("android.intent.action.roomcheckprogress");
            roomCheck = new RoomCheck();
            roomCheck.start();
            super.onCreate();
        } else {
            onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command overwrites these single-check fields; an extra that is missing gives
        // null.
        labelid = intent.getStringExtra("labelid");
        labeldesc = intent.getStringExtra("labeldesc");
        roomid = intent.getStringExtra("roomId");
        semesterid = intent.getStringExtra("semesterId");
        memo = intent.getStringExtra("memo");
        rating = intent.getStringExtra("rating");
        id = intent.getStringExtra("id");
        checktype = intent.getIntExtra("checktype",-1);
        fileid = intent.getStringExtra("pic");
        // Restarts only after onDestroy has run, for instance when onCreate found no network.
        // Since index stays -1, a restarted thread posts no list rows and only the single-update
        // path does work.
        if(index == -1&&roomCheck==null){
            roomCheck = new RoomCheck();
            roomCheck.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Setting -1 makes a running setGrade loop stop after its current row.
        index = -1;
        if (roomCheck!=null){
            roomCheck.interrupt();
            roomCheck = null;
        }
        stopSelf();
        super.onDestroy();
    }

    class RoomCheck extends Thread {

        @Override
        public void run() {
            // The test is against the empty string, so a null id also takes the update path; only
            // an id of exactly "" sends the queued new marks.
            if (!"".equals(id)) {
                updateGrade();
            } else {
                setGrade();
            }
            // Tears the service down from this worker thread once the work is done.
            onDestroy();
            super.run();
        }
        public void updateGrade(){
            NetRequestConstant nrc = new NetRequestConstant();
            NetRequestConstant picnrc =new NetRequestConstant();
            picnrc.requestUrl="http://campus-api.example/apartment/public/uploadfile/upload_img/";
            //上传照片
            String fileids="";
            // fileid holds comma-separated local image paths; each is uploaded on its own, and the
            // returned server ids are joined with a comma after each. For example, "a.jpg, b.jpg"
            // gives two uploads and "id1,id2,".
            if (!"".equals(fileid)) {
                String ptaharray = fileid;
                for (int i = 0; i < ptaharray.split(",").length; i++) {
                    List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
                    texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(
                            RoomCheckService.this, "adminid")));
                    texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(
                            RoomCheckService.this, "schoolCode")));
                    HashMap<File, String> files = new HashMap<File, String>();
                    files.put(new File(ptaharray.split(",")[i].trim()), "img");
                    String resup = new MultiUpload("http://campus-api.example/apartment/public/uploadfile/upload_img/").upload(texts,
                            files);
                    String fileId = JsonUtils.parseUpdowmPic(resup);
                    fileids = fileids + fileId + ",";
                }
            }
            Map<String, Object> map = CallWSUtil.getParaMap(RoomCheckService.this);
            // Types 1 and 2 share one endpoint; any other type leaves requestUrl unset.
            switch (checktype){
                case 0:
                    nrc.requestUrl= "http://campus-api.example/apartment/roomcheck/roomcheckweek/mark_update";
                    break;
                case 1:
                case 2:
                    nrc.requestUrl= "http://campus-api.example/apartment/roomcheck/roomcheck/mark_update";
                    break;
                case 5:
                    nrc.requestUrl= "http://campus-api.example/apartment/roomcheck/roomcheckday/mark_update";
                    break;
            }
            if(!TextUtils.isEmpty(fileids))
            {
                // Strips the trailing comma, and one more if the last upload gave an empty id:
                // "id1,," becomes "id1" and "id1,id2," becomes "id1,id2".
                if(fileids.substring(0, fileids.length() - 1).endsWith(",")){
                    map.put("fileid",fileids.substring(0, fileids.length() - 2));
                }
                else{
                    map.put("fileid",fileids.substring(0, fileids.length() - 1));}
            }
            map.put("id",id);
            // labelid and memo are sent only when non-empty, while labeldesc and rating are always
            // sent.
            if(!"".equals(labelid))
                map.put("labelid",labelid);
            map.put("labeldesc",labeldesc);
            map.put("rating", rating);
            if(!"".equals(memo))
                map.put("memo", memo);

            nrc.map = map;
            // The response is not checked, and nothing is recorded locally for an edit.
            NetUtil.httpPost(nrc);
        }

        private void setGrade() {
            // The loop also ends as soon as onDestroy sets index to -1.
            while (index>= 0 && index < list.size()) {
                NetRequestConstant nrc = new NetRequestConstant();
                NetRequestConstant picnrc =new NetRequestConstant();
                picnrc.requestUrl="http://campus-api.example/apartment/public/uploadfile/upload_img/";
                //上传照片
                String fileids="";
                // "pic" holds a bracketed list such as "[a.jpg, b.jpg]"; a null, empty or "[]"
                // value skips the upload.
                if (list.get(index).get("pic")!=null &&
                        !TextUtils.isEmpty(list.get(index).get("pic").toString()) &&
                        !"[]".equals(list.get(index).get("pic").toString()) ) {
                    String ptaharray = list.get(index).get("pic").toString();
                    // substring(1, length-1) drops the brackets, then the text is split on commas
                    // and each path is trimmed.
                    for (int i = 0; i < ptaharray.substring(1,ptaharray.length()-1).split(",").length; i++) {
                        List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
                        texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(
                                RoomCheckService.this, "adminid")));
                        texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(
                                RoomCheckService.this, "schoolCode")));
                        HashMap<File, String> files = new HashMap<File, String>();
                        files.put(new File(ptaharray.substring(1,ptaharray.length()-1).split(",")[i].trim()), "img");
                        String resup = new MultiUpload("http://campus-api.example/apartment/public/uploadfile/upload_img/").upload(texts,
                                files);
                        String fileId = JsonUtils.parseUpdowmPic(resup);
                        fileids = fileids + fileId + ",";
                    }
                }
                Map<String, Object> map = CallWSUtil.getParaMap(RoomCheckService.this);
                String roomId=list.get(index).get("roomid").toString();
                // As in updateGrade, the row's type picks the endpoint; it is also sent as
                // monthtype.
                switch (Integer.valueOf(list.get(index).get("type").toString())){
                    case 0:
                        nrc.requestUrl= "http://campus-api.example/apartment/roomcheck/roomcheckweek/mark";
                        break;
                    case 1:
                    case 2:
                        nrc.requestUrl= "http://campus-api.example/apartment/roomcheck/roomcheck/mark";
                        break;
                    case 5://日常
                        nrc.requestUrl= "http://campus-api.example/apartment/roomcheck/roomcheckday/mark";
                        break;
                }
                if(!TextUtils.isEmpty(fileids))
                    map.put("fileid",fileids.substring(0, fileids.length() - 1));
                // The semester id comes from the stored "time" preference, not from the row or the
                // intent.
                map.put("semesterid",JsonUtils.parseDate(SharePreUtils.read(
                        RoomCheckService.this, "time")).get("semesterid").toString());
                map.put("datetext", list.get(index).get("datetext"));
                map.put("currentweek",list.get(index).get("currentweek").toString());
                map.put("score",list.get(index).get("score").toString());
                map.put("monthtype",list.get(index).get("type").toString());
                map.put("roomid", roomId);
                // currentday is the device's date at sending time in yyyy-MM-dd form, not the
                // row's datetext.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String currentDay = dateFormat.format(curDate);
                map.put("currentday", currentDay);
                map.put("labelid",list.get(index).get("labelid").toString());
                map.put("labeldesc",list.get(index).get("labeldesc").toString());
                // The row's score is sent twice, as score and as rating.
                map.put("rating",list.get(index).get("score").toString());
                if(list.get(index).get("memo")!=null&&!TextUtils.isEmpty(list.get(index).get("memo").toString()))
                    map.put("memo", list.get(index).get("memo").toString());

                nrc.map = map;
                // Only a check the server took is marked synced; a failed one is sent again next time.
                if (JsonUtils.isSuccess(NetUtil.httpPost(nrc)))
                    ser.modifySyn(list.get(index), 1);
                // Moves on whether or not the post succeeded, so each row is tried once per run.
                index++;
                // Progress is the integer percent of rows handled; with 3 rows it sends 1*100/3 =
                // 33, then 66, then 100.
                intent.putExtra("roomcheckprogress", index * 100 / list.size());
                sendBroadcast(intent);
             }
        }
    }
}
