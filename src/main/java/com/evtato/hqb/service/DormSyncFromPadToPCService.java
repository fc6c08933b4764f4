/*
 * Uploads room grades that were recorded on the tablet but not yet synced to the server's
 * room-check endpoints, one row at a time. Each start loads the unsynced rows into list. If a
 * network is available, a worker thread walks the rows and enqueues an asynchronous lookup for
 * each. Each lookup callback either updates the existing server record or posts a new mark. Both
 * paths upload any photos first, post the grade, mark the local row synced through GradeService,
 * and send message 111 to the main-thread handler. The handler counts successes and broadcasts a
 * progress percentage, and the row index i is the key passed through every step.
 */
package com.evtato.hqb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.ChangeGradeResultBean;
import com.evtato.hqb.entity.DormCheckDayGetIdByRoomid;
import com.evtato.hqb.entity.DormCheckHalfMonthGetIdByRoomid;
import com.evtato.hqb.entity.DormCheckWeekGetIdByRoomid;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MultiUpload;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * 只用来单向同步平板上的评分同步到PC 后勤管理(Manage)
 */
public class DormSyncFromPadToPCService extends Service {
    /**
     * Unsynced grade rows loaded on each start. Each row is read by key (roomid, type, pic, score,
     * labelid, labeldesc, memo, currentweek, datetext, semesterid) and addressed by its index
     * through the lookup and upload calls.
     */
    private List<Map<String, Object>> list;
    /**
     * Created in onStartCommand and used both to load the rows and, after a successful post, to
     * mark a row as synced.
     */
    private GradeService service;
    private DormSyncFromPadToPC dormSyncFromPadToPC;
    private Intent intent = new Intent();
    /**
     * weekId, dayId and halfMonthId hold the last server id returned by the week, day and
     * half-month lookups; each callback overwrites its own field.
     */
    int weekId;
    int dayId;
    int halfMonthId;
    /**
     * Number of rows synced in the current run. It is only changed on the handler's thread, so
     * concurrent network callbacks are counted one at a time.
     */
    int testCount = 0;


    /**
     * Built when the service object is constructed, which Android does on the main thread, so
     * messages sent from the OkHttp callback threads are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    testCount++;
                    int arg1 = msg.arg1;
                    intent.setAction("android.intent.action.roomcheckprogress");
                    // Progress is the success count times the integer share 100 / list.size().
                    // With 3 rows the share is 33, so broadcasts carry 33, 66 and 99; with more
                    // than 100 rows the share is 0. arg1 read above does not enter the value.
                    intent.putExtra("roomcheckprogress", testCount * (100 / list.size()));// 位置标识
                    sendBroadcast(intent);
                    // Resets the counter once every row has reported success so a later run starts
                    // from zero. If any row fails, the counter keeps its value until onDestroy.
                    if (testCount == list.size()) { // 所有未同步数据都已同步成功
                        testCount = 0;

                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The row list is reloaded on every start command, so each start re-reads whatever rows
        // are still marked unsynced.
        service = new GradeService(DormSyncFromPadToPCService.this);
        // Rows are selected for the adminid saved in shared preferences.
        list = service.getNotSyncGrade(SharePreUtils.read(DormSyncFromPadToPCService.this, "adminid"), 1);

        // Without a network nothing is started and the rows stay unsynced until a later start
        // finds one.
        if (NetUtil.isCheckNet(DormSyncFromPadToPCService.this)) {
            new DormSyncFromPadToPC().start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (dormSyncFromPadToPC != null) {
            dormSyncFromPadToPC.interrupt();
            dormSyncFromPadToPC = null;
        }

        stopSelf();
        super.onDestroy();
        // Cleared after teardown so the progress of the next run begins at zero.
        testCount=0;
    }
    /**
     * Worker thread that only runs the dispatch loop. The loop returns quickly because each row's
     * lookup is enqueued asynchronously rather than waited on.
     */
    class DormSyncFromPadToPC extends Thread{
        @Override
        public void run() {
            super.run();
            startSyncDataFromPadToPC();
        }
    }
    /**
     * 将平板上新增或者修改的评分同步到PC,单向同步
     */
    private void startSyncDataFromPadToPC() {
        // 检测是否有未上传的分数，有则上传
        for (int i = 0; i < list.size(); i++) {
            String roomid = String.valueOf(list.get(i).get("roomid"));
            // 0,1,2,5
            // 非自动  0 周 ；1 前半月  2 后半月  5 天
            String type = String.valueOf(list.get(i).get("type"));
            // type must parse as a number. Any value other than 0, 1, 2 or 5 falls to default, and
            // that row stays unsynced.
            switch (Integer.parseInt(type)) {
                case 0:
                    getWeekRoomCheckId(roomid, i);
                    break;
                case 1:
                case 2:
                    getHalfMonthRoomCheckId(roomid, i);
                    break;
                case 5:
                    getDayRoomCheckId(roomid, i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts a new mark for row i when the server has no record for it. Photos in the row's pic
     * field are uploaded one by one and their returned ids joined into fileid. The type then picks
     * the endpoint, and the form is filled from the row plus today's date. On a reply with code 0
     * and msg "ok", the row is marked synced and the handler is told. Runs on an OkHttp callback
     * thread and blocks it on every upload and post.
     */
    private void setGrade(int type, int i) {
        // 后台上传并入库
        final NetRequestConstant nrc = new NetRequestConstant();
        // 照片上传
        final NetRequestConstant picnrc = new NetRequestConstant();
        picnrc.requestUrl = "http://ap.dormcheck.example/Apartment/public/uploadfile/upload_img/";
        String fileids = "";
        String fileid = String.valueOf(list.get(i).get("pic"));
        // pic holds a bracketed, comma-separated path list such as "[/a.jpg, /b.jpg]". Removing
        // the brackets, splitting on commas and trimming each part gives "/a.jpg" and "/b.jpg".
        fileid = fileid.replace("[", "");
        fileid = fileid.replace("]", "");
        // An empty list "[]" leaves an empty string, so no upload is made and fileid is left out
        // of the form.
        if (fileid != null && !"".equals(fileid) && fileid.length() > 0) {
            String[] srr = fileid.split(",");
            for (int j = 0; j < srr.length; j++) {
                List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
                texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(DormSyncFromPadToPCService.this, "adminid")));
                texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(DormSyncFromPadToPCService.this, "schoolCode")));
                // files
                HashMap<File, String> files = new HashMap<File, String>();
                files.put(new File(srr[j].trim()), "img");
                String upload_url = "http://ap.dormcheck.example/Apartment/public/uploadfile/upload_img/";
                MultiUpload multiUpload = new MultiUpload(upload_url);
                // Each photo is a separate blocking multipart request carrying adminid and
                // schoolcode. The parsed id is appended with a trailing comma, so photos with ids
                // 12 and 34 give "12,34,".
                String resup = multiUpload.upload(texts, files);
                String fileId = JsonUtils.parseUpdowmPic(resup);
                fileids += fileId + ",";
            }
        }

        // Types 1 and 2 share the half-month endpoint; for any other type requestUrl is left
        // unset.
        switch (type) {
            case 0:
                nrc.requestUrl = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheckweek/mark";
                break;
            case 1:
            case 2:
                nrc.requestUrl = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheck/mark";
                break;
            case 5:
                nrc.requestUrl = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheckday/mark";
                break;

            default:
                break;
        }
        // The base parameter map comes from CallWSUtil. The fields below are added to it, and the
        // same map is later handed to modifySyn.
        final Map<String, Object> map = CallWSUtil.getParaMap(DormSyncFromPadToPCService.this);
        // Drops the trailing comma, or two characters when the last id was empty: "12,34," becomes
        // "12,34" and "12,," becomes "12".
        if (!TextUtils.isEmpty(fileids)) {
            // 最后一个逗号要去掉
            if (fileids.substring(0, fileids.length() - 1).endsWith(",")) {
                map.put("fileid", fileids.substring(0, fileids.length() - 2));
            } else {
                map.put("fileid", fileids.substring(0, fileids.length() - 1));
            }
        }

        // 其他参数在此添加
        String labelid = String.valueOf(list.get(i).get("labelid"));
        String labeldesc = String.valueOf(list.get(i).get("labeldesc"));
        String memo = String.valueOf(list.get(i).get("memo"));
        // String.valueOf turns a missing memo into the text "null", which is mapped back to empty
        // here.
        if ("null".equals(memo)) {
            memo = "";
        }

        String rating = String.valueOf(list.get(i).get("score"));
        //-----本地获取----------------------------------------------------------
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        final String str = simpleDateFormat.format(curDate);
        // semesterid comes from the stored "time" preference, not from the row, so it reflects the
        // semester current when the sync runs.
        map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(DormSyncFromPadToPCService.this, "time")).get("semesterid").toString());
        map.put("currentweek", String.valueOf(list.get(i).get("currentweek")));
        // For half-month rows monthtype is the row type itself; for week and day rows it is taken
        // from today's half of the month.
        map.put("monthtype", (type == 1 || type == 2) ? String.valueOf(type) : TimeUtils.getHalfOfMonth());
        map.put("currentday", str);
        map.put("rating", rating);
        map.put("labelid", labelid);
        map.put("labeldesc", labeldesc);
        // memo is only sent when non-empty.
        if (memo != null && !TextUtils.isEmpty(memo)) {
            if ("".equals(memo)) {
                map.put("memo", "");
            } else {
                map.put("memo", memo);
            }
        }
        // datetext is the row's week number for week marks, the row's datetext for half-month
        // marks, and today's date as yyyy-MM-dd for day marks.
        switch (type) {
            case 0:
                map.put("datetext", String.valueOf(list.get(i).get("currentweek")));
                break;
            case 1:
            case 2:
                map.put("datetext", String.valueOf(list.get(i).get("datetext")));
                break;
            case 5:
                map.put("datetext", str);
                break;
            default:
                break;
        }

        // 必传参数
        map.put("type", type);
        // type is put as an Integer while the other fields are strings.
        map.put("roomid", String.valueOf(list.get(i).get("roomid")));
        nrc.map = map;
        // Blocking POST. If the parsed bean is null, or its code and msg are not 0 and "ok",
        // nothing is marked and no message is sent, so the row is sent again on a later start.
        String res = NetUtil.httpPost(nrc);
        Gson gson = new Gson();
        ChangeGradeResultBean changeGradeResultBean = gson.fromJson(res, ChangeGradeResultBean.class);
        if (changeGradeResultBean != null) {
            String msgResult = changeGradeResultBean.getMsg();
            int codeResult = changeGradeResultBean.getCode();
            if (codeResult == 0 && "ok".equals(msgResult)) {
                // good,修改已同步
                service.modifySyn(map, 1);
                // arg1 carries the row index; the handler only counts the message.
                Message msg = new Message();
                msg.what = 111;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Updates the existing server record id for row i. Photo upload, fileid joining and datetext
     * follow setGrade. The differences are that the endpoints end in mark_update, and the form
     * carries id instead of semesterid, currentweek, monthtype and currentday. labelid and memo
     * are skipped when empty.
     */
    private void updateGrade(int id, int type, int i) {
        // 后台上传并入库
        final NetRequestConstant nrc = new NetRequestConstant();
        // 照片上传
        final NetRequestConstant picnrc = new NetRequestConstant();
        picnrc.requestUrl = "http://ap.dormcheck.example/Apartment/public/uploadfile/upload_img/";
        String fileids = "";

        String fileid = String.valueOf(list.get(i).get("pic"));
        fileid = fileid.replace("[", "");
        fileid = fileid.replace("]", "");
        if (fileid != null && !"".equals(fileid) && fileid.length() > 0) {
            String ptaharray = fileid;
            String[] srr = ptaharray.split(",");
            for (int j = 0; j < srr.length; j++) {
                List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
                texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(DormSyncFromPadToPCService.this, "adminid")));
                texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(DormSyncFromPadToPCService.this, "schoolCode")));
                // files
                HashMap<File, String> files = new HashMap<File, String>();
                // Splits the path string again for each photo; the result matches srr[j].
                files.put(new File(ptaharray.split(",")[j].trim()), "img");
                String upload_url = "http://ap.dormcheck.example/Apartment/public/uploadfile/upload_img/";
                MultiUpload multiUpload = new MultiUpload(upload_url);
                String resup = multiUpload.upload(texts, files);
                String fileId = JsonUtils.parseUpdowmPic(resup);
                fileids += fileId + ",";
            }
        }

        // The base map is built before the endpoint is chosen; this order has no effect on the
        // request.
        final Map<String, Object> map = CallWSUtil.getParaMap(DormSyncFromPadToPCService.this);
        switch (type) {
            case 0:
                nrc.requestUrl = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheckweek/mark_update";
                break;
            case 1:
            case 2:
                nrc.requestUrl = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheck/mark_update";
                break;
            case 5:
                nrc.requestUrl = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheckday/mark_update";
                break;

            default:
                break;
        }
        if (fileids != null && !TextUtils.isEmpty(fileids)) {
            // 最后一个逗号要去掉
            if (fileids.substring(0, fileids.length() - 1).endsWith(",")) {
                map.put("fileid", fileids.substring(0, fileids.length() - 2));
            } else {
                map.put("fileid", fileids.substring(0, fileids.length() - 1));
            }
        }
        // 其他参数在此添加
        String labelid = String.valueOf(list.get(i).get("labelid"));
        String labeldesc = String.valueOf(list.get(i).get("labeldesc"));
        String memo = String.valueOf(list.get(i).get("memo"));
        if ("null".equals(memo)) {
            memo = "";
        }
        String rating = String.valueOf(list.get(i).get("score"));

        // id is the positive server id returned by the lookup.
        map.put("id", id);
        if (!"".equals(labelid))
            map.put("labelid", labelid);
        map.put("labeldesc", labeldesc);
        map.put("rating", rating);
        if (!"".equals(memo))
            map.put("memo", memo);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        final String str = simpleDateFormat.format(curDate);
        switch (type) {
            case 0:
                map.put("datetext", String.valueOf(list.get(i).get("currentweek")));
                break;
            case 1:
            case 2:
                map.put("datetext", String.valueOf(list.get(i).get("datetext")));
                break;
            case 5:
                map.put("datetext", str);
                break;
            default:
                break;
        }
        nrc.map = map;
        String res = NetUtil.httpPost(nrc);
        // The request has already been sent, so type, roomid and semesterid added here are only
        // seen by modifySyn and are not posted.
        map.put("type", String.valueOf(list.get(i).get("type")));//type
        map.put("roomid", String.valueOf(list.get(i).get("roomid")));//roomid
        map.put("semesterid", String.valueOf(list.get(i).get("semesterid")));//semesterid

        Gson gson = new Gson();
        // Same success rule as setGrade: only code 0 with msg "ok" marks the row synced and
        // reports progress.
        ChangeGradeResultBean changeGradeResultBean = gson.fromJson(res, ChangeGradeResultBean.class);
        if (changeGradeResultBean != null) {
            String msgResult = changeGradeResultBean.getMsg();
            int codeResult = changeGradeResultBean.getCode();
            if (codeResult == 0 && "ok".equals(msgResult)) {
                // good,修改已同步
                service.modifySyn(map, 1);
                Message msg = new Message();
                msg.what = 111;
                msg.arg1 = i;
                handler.sendMessage(msg);

            }
        }
    }

    //Day
    private void getDayRoomCheckId(String roomid, final int i) {

        // The day lookup keys on today's date rather than a date stored in the row, so a day grade
        // is matched to today's server record.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        final String currentday = simpleDateFormat.format(curDate);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        String uri = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheckday/getId" + "?roomid=" + roomid + "&currentday=" + currentday;
        final Request request = builder.get().url(uri).build();
        Call call = okHttpClient.newCall(request);
        // Enqueued asynchronously, and a network failure is ignored, leaving the row unsynced. The
        // callback thread then runs the blocking upload and post.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string; an empty body ends the callback with no
                // action.
                String netDayData = response.body().string();
                if (!"".equals(netDayData)) {
                    Gson gson = new Gson();
                    DormCheckDayGetIdByRoomid dormCheckDayGetIdByRoomid = gson.fromJson(netDayData, DormCheckDayGetIdByRoomid.class);
                    if (dormCheckDayGetIdByRoomid.getData() != null) {
                        dayId = dormCheckDayGetIdByRoomid.getData().getId();
                        // A positive id means the server already holds a day mark, which is
                        // updated; id 0 means none exists, and a new mark is posted. A negative id
                        // or null data does nothing.
                        if (dormCheckDayGetIdByRoomid.getData().getId() > 0) {
                            updateGrade(dormCheckDayGetIdByRoomid.getData().getId(), 5, i);
                        } else if (dormCheckDayGetIdByRoomid.getData().getId() == 0) {
                            // 没有查到该宿舍id,直接新增
                            setGrade(5, i);
                        }
                    }
                }
            }
        });
    }

    //Half Month
    private void getHalfMonthRoomCheckId(String roomid, final int i) {
        // The half-month lookup keys on the semester from preferences plus the row's datetext,
        // with the row type (1 or 2) sent as monthtype.
        String semesterid = JsonUtils.parseDate(SharePreUtils.read(DormSyncFromPadToPCService.this, "time")).get("semesterid").toString();
        String datetext = String.valueOf(list.get(i).get("datetext"));
        String monthtype = String.valueOf(list.get(i).get("type"));
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        String uri = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheck/getId" + "?roomid=" + roomid + "&semesterid=" + semesterid
                + "&datetext=" + datetext + "&monthtype=" + monthtype;
        final Request request = builder.get().url(uri).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String netHalfMonthData = response.body().string();
                if (!"".equals(netHalfMonthData)) {
                    Gson gson = new Gson();
                    DormCheckHalfMonthGetIdByRoomid dormCheckHalfMonthGetIdByRoomid = gson.fromJson(netHalfMonthData, DormCheckHalfMonthGetIdByRoomid.class);
                    if (dormCheckHalfMonthGetIdByRoomid.getData() != null) {
                        halfMonthId = dormCheckHalfMonthGetIdByRoomid.getData().getId();
                        // The update passes 1 for both halves; in updateGrade the type only picks
                        // the endpoint and datetext branch, where 1 and 2 share a case. The insert
                        // path passes the row's own type, so setGrade posts monthtype 1 or 2.
                        if (dormCheckHalfMonthGetIdByRoomid.getData().getId() > 0) {
                            // 已存在，打分改为修改rating
                            updateGrade(dormCheckHalfMonthGetIdByRoomid.getData().getId(), 1, i);
                        } else if (dormCheckHalfMonthGetIdByRoomid.getData().getId() == 0) {
                            // 没有查到该宿舍id,直接新增
                            setGrade(Integer.parseInt(monthtype), i);
                        }
                    }
                }
            }
        });
    }

    //Week
    public void getWeekRoomCheckId(String roomid, final int i) {
        // The week lookup keys on the preference semester and the row's currentweek. The request
        // URL is rebuilt inline and equals uri.
        String semesterid = JsonUtils.parseDate(SharePreUtils.read(DormSyncFromPadToPCService.this, "time")).get("semesterid").toString();
        String currentweek = String.valueOf(list.get(i).get("currentweek"));
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        String uri = "http://ap.dormcheck.example/Apartment/roomcheck/roomcheckweek/getId" + "?roomid=" + roomid + "&semesterid=" + semesterid
                + "&currentweek=" + currentweek;
        final Request request = builder.get().url("http://ap.dormcheck.example/Apartment/roomcheck/roomcheckweek/getId" + "?roomid=" + roomid + "&semesterid=" + semesterid
                + "&currentweek=" + currentweek).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String netWeekData = response.body().string();
                if (!"".equals(netWeekData)) {
                    Gson gson = new Gson();
                    DormCheckWeekGetIdByRoomid dormCheckWeekGetIdByRoomid = gson.fromJson(netWeekData, DormCheckWeekGetIdByRoomid.class);
                    if (dormCheckWeekGetIdByRoomid.getData() != null) {
                        weekId = dormCheckWeekGetIdByRoomid.getData().getId();
                        // Same decision as the day lookup: an id above 0 updates that record with
                        // type 0, and id 0 posts a new week mark. Anything else leaves the row
                        // unsynced.
                        if (dormCheckWeekGetIdByRoomid.getData().getId() > 0) {
                            updateGrade(dormCheckWeekGetIdByRoomid.getData().getId(), 0, i);
                        } else if (dormCheckWeekGetIdByRoomid.getData().getId() == 0) {
                            // 没有查到该宿舍id,直接新增，并将该数据设置为已同步
                            setGrade(0, i);
                        }
                    }
                }
            }
        });
    }


}
