/*
 * Loads the grade records not yet synced for the stored admin id from the local database, and
 * builds an RxJava pipeline that uploads them. onCreate reads the records into the shared list and
 * builds a Retrofit client that returns Observables. If the device is online, it also prepares a
 * progress broadcast intent. syncAss sends the whole list in a bulk sync call and then re-emits
 * each record. Each record is posted to endpoints chosen by its type, and its picture list is
 * split into paths. The listener callbacks and onBind do nothing.
 */
package com.evtato.hqb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.http.HttpService;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GradeSyncService extends Service implements HttpOnNextListener {


    private Retrofit retrofit;
    /**
     * Rows from the local grade store, read once in onCreate. syncAss emits these same maps and
     * changes each one in place by adding keys.
     */
    private List<Map<String, Object>> list;
    int index = 0;
    private Intent intent;
    int falied = 0;
    private GradeService ser;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        // Passes this service, which is both a Context and an HttpOnNextListener. The created
        // manager is not kept in a field.
        new HttpManager(this);
        ser = new GradeService(this);
        // The admin id comes from shared preferences under the key "adminid".
        list = ser.getNotSyncGrade(SharePreUtils.read(this, "adminid"), 0);
        index = 0;
        // The scalars converter carries plain strings and primitives, and the RxJava adapter makes
        // HttpService calls return Observables that syncAss can chain. The per-record posts pass
        // absolute URLs, so they do not use this base URL.
        retrofit = new Retrofit.Builder().baseUrl("http://code.dorm-service.example/Apartment/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new OkHttpClient()).build();
        // When offline, onDestroy is called directly, super.onCreate is skipped and the progress
        // intent stays null.
        if(NetUtil.isCheckNet(this)){
            intent = new Intent();
            intent.setAction("android.intent.action.progress");
            super.onCreate();
        }else{
            onDestroy();
        }
    }


    private void syncAss() {
        retrofit.create(HttpService.class)
                .sync(list).flatMap(new Func1<Boolean, Observable<Map<String, Object>>>() {
            @Override
            public Observable<Map<String, Object>> call(Boolean aBoolean) {
                return Observable.from(list);
            }
        })
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Map<String, Object>>() {
                    @Override
                    public void call(final Map<String, Object> stringObjectMap) {
                        String roomurl = "", bedurl = "", picurl = "";
                        String roomid = stringObjectMap.get("roomid").toString();
                        int source = 0;
                        String specialid = "";
                        // The type picks the endpoint family and builds specialid and source. For
                        // example, type 0 with roomid 12, semesterid 5 and currentweek 3 gives
                        // "12-5-3" and source 0. Type 1 gives roomid plus the system date with
                        // source 2, and type 2 gives roomid plus the month with source 1. Type 3
                        // uses checkid and keeps source 0. Any other type leaves the three URLs as
                        // empty strings.
                        switch (Integer.valueOf(stringObjectMap.get("type").toString())) {
                            case 0:
                                roomurl = "http://ap.dorm-service.example/Apartment/evaluation/weekscore/add_room_score/";
                                bedurl = "http://ap.dorm-service.example/Apartment/evaluation/weekscore/add_bed_score/";
                                picurl = "http://ap.dorm-service.example/Apartment/evaluation/weekscore/upload_picture/";
                                // The semester id is parsed from the JSON stored under "time" in
                                // preferences. It is also written into the row so the posts carry
                                // it.
                                final String semesterid = JsonUtils.parseDate(SharePreUtils.read(GradeSyncService.this, "time")).get("semesterid").toString();
                                String currentweek = stringObjectMap.get("currentweek").toString();
                                stringObjectMap.put("semesterid", semesterid);
                                specialid = roomid + "-" + semesterid + "-" + currentweek;
                                source = 0;
                                break;
                            case 1:
                                roomurl = "http://ap.dorm-service.example/Apartment/evaluation/dayscore/add_room_score/";
                                bedurl = "http://ap.dorm-service.example/Apartment/evaluation/dayscore/add_bed_score/";
                                picurl = "http://ap.dorm-service.example/Apartment/evaluation/dayscore/upload_picture/";
                                specialid = roomid + "-" + TimeUtils.getSysdate();
                                source = 2;
                                break;
                            case 2:
                                roomurl = "http://ap.dorm-service.example/Apartment/evaluation/monthscore/add_room_score/";
                                bedurl = "http://ap.dorm-service.example/Apartment/evaluation/monthscore/add_bed_score/";
                                picurl = "http://ap.dorm-service.example/Apartment/evaluation/monthscore/upload_picture/";
                                specialid = roomid + "-" + TimeUtils.getSysMonth();
                                source = 1;
                                break;
                            case 3:
                                roomurl = "http://ap.dorm-service.example/Apartment/evaluation/scorecheck/add_room_score/";
                                bedurl = "http://ap.dorm-service.example/Apartment/evaluation/scorecheck/add_bed_score/";
                                picurl = "http://ap.dorm-service.example/Apartment/evaluation/scorecheck/upload_picture/";
                                specialid = roomid + "-" + stringObjectMap.get("checkid");
                                break;
                        }
                        // Each post is subscribed on its own and its response is discarded, so the
                        // three calls have no ordering between them.
                        retrofit.create(HttpService.class).httpPost(roomurl, stringObjectMap).subscribe();
                        retrofit.create(HttpService.class).httpPost(bedurl, stringObjectMap).subscribe();
                        retrofit.create(HttpService.class).httpPost(picurl, stringObjectMap).subscribe();
                        // gradetime must be a Long for this cast to succeed. These three keys are
                        // added only after the score posts have been issued, ready for the special
                        // post below.
                        stringObjectMap.put("checktime", TimeUtils.convertTime((Long) stringObjectMap.get("gradetime")));
                        stringObjectMap.put("specialid", specialid);
                        stringObjectMap.put("source", source);
                        retrofit.create(HttpService.class).httpPost("http://ap.dorm-service.example/Apartment/evaluation/lllegal/special/", stringObjectMap).subscribe();

                    }
                }).map(new Func1<Map<String, Object>, String[]>() {
            @Override
            public String[] call(Map<String, Object> stringObjectMap) {
                String ptaharray;
                String[] ss = null;
                // pic is expected to look like "[a.jpg,b.jpg]". The brackets are stripped and the
                // rest is split on commas, giving {"a.jpg","b.jpg"}. A null, empty or "[]" value
                // yields null, and any spaces after the commas are kept in the parts.
                if (stringObjectMap.get("pic") != null && !TextUtils.isEmpty(stringObjectMap.get("pic").toString())
                        && !"[]".equals(stringObjectMap.get("pic").toString())) {
                    ptaharray = stringObjectMap.get("pic").toString();
                    ss = ptaharray.substring(1, ptaharray.length() - 1).split(",");
                }
                return ss;
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onNext(String resulte, String mothead) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
