/*
 * Shows the settings screen: the Wi-Fi name, two saved sync switches, a password link, a version
 * check, and a reload action that pulls the latest room check scores for every flat from the
 * server and hands each record to GradeService. The reload goes through getDataByType, which fills
 * flatids and enqueues one asynchronous OkHttp request per flat for the weekly, half-month and
 * daily queries. Each callback posts its raw JSON to the main-thread handler under its own what
 * code. The handler passes it to the matching parse method, which turns each scored room into a
 * map for insertRoomCheckFromPCToPad. The database is opened in onCreate and closed in onDestroy,
 * and version replies come back through onNext, which stores them and calls setVersion.
 */
package com.evtato.hqb.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.db.DBManager;
import com.evtato.hqb.db.DBopenhelper;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.DormLatestDataBean;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.utils.AppUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.SlideSwitch;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Extends BaseActivity, from which it takes findview, startActivity(Class), the manager field and
 * the onClick and onNext hooks it overrides.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult when opening the system Wi-Fi settings;
     * onActivityResult does not check it.
     */
    private static final int WIFI = 34;
    SQLiteDatabase db;
    /**
     * Rebuilt from the saved flats on each getDataByType call; the three request methods loop over
     * its length, so getDataByType must have run first or they fail on a null array.
     */
    String[] flatids;
    private TextView tv_setting_wifi;
    private SlideSwitch ss_sync;
    private SlideSwitch switch_sync_register;
    private LinearLayout ll_download_setting;
    private LinearLayout ll_setting_update;
    private TextView tv_setting_update;
    private TextView tv_modify_pwd;
    private LinearLayout ll_setting_wifi;
    /**
     * Parsed from the flats preference; the request loops index it with the same i as flatids,
     * which works because both have the same size.
     */
    private List<Flat> flatlist;
    DBopenhelper helper;
    ArrayList list;
    /**
     * Held while the request loops build and enqueue their calls and while the handler dispatches
     * a message; the OkHttp callbacks do not take it, they only post messages.
     */
    public final Object lock1 = new Object();

    /**
     * Receives every downloaded record through insertRoomCheckFromPCToPad; it is built at field
     * initialisation with this activity as its context.
     */
    private GradeService service = new GradeService(this);
    public int type = 0;
    /**
     * Set only by parseDayLatestDataJson, to the date text of the last record it stored.
     */
    private String datetext = "";
    /**
     * Overwritten with each flat id as the request loops run; the callbacks do not read it,
     * because each id is already part of its request URL.
     */
    private String flatid = "";
    /**
     * Query kinds that getDataByType walks in order; only 0, 1 and 5 have a case there, so 2
     * starts no request.
     */
    int[] types = {0, 1, 2, 5};
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, the main thread. OkHttp callbacks send messages here so that parsing and
     * inserts run on that thread. Codes 100, 200 and 300 pair the week, half-month and day senders
     * with their parsers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (lock1) {
                switch (msg.what) {
                    case 100:
                        String getWeekData = msg.getData().getString("bundleWeekLatestData");
                        // An empty payload would be skipped; the senders never post one, because
                        // they check the body before sending.
                        if (!"".equals(getWeekData)) {
                            parseWeekLatestData(getWeekData);
                        }
                        break;
                    case 200:
                        String getHalfMonthData = msg.getData().getString("bundleHalfMonthLatestData");
                        if (!"".equals(getHalfMonthData)) {
                            parseHalfMonthLatestData(getHalfMonthData);
                        }
                        break;
                    case 300:
                        String getDayData = msg.getData().getString("bundleDayLatestData");
                        if (!"".equals(getDayData)) {
                            parseDayLatestData(getDayData);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Working lists shared by all parse methods: listBeanList and roomListBeanList are replaced
     * for each response, while dataMapBeanList gains every stored datamap and nothing here clears
     * it.
     */
    List<DormLatestDataBean.DataBean.ListBean> listBeanList = new ArrayList<>();
    List<DormLatestDataBean.DataBean.ListBean.RoomlistBean> roomListBeanList = new ArrayList<>();
    List<DormLatestDataBean.DataBean.ListBean.RoomlistBean.DatamapBean> dataMapBeanList = new ArrayList<>();
    String id = "";
    String roomidString = "";
    ArrayList mapList = new ArrayList<>();
    List<List> allDataList = new ArrayList<>();

    /**
     * initView runs before the database is set up, so nothing in it may touch db. DBManager must
     * be initialised with the helper before getInstance opens the shared database that onDestroy
     * closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        helper = DBopenhelper.getInstance(this);
        DBManager.initializeInstance(helper);
        db = DBManager.getInstance(helper)
                .openDatabase();
    }

    /**
     * Binds the views, sends clicks to this activity's onClick, and restores both switches from
     * preferences before filling the Wi-Fi and version labels.
     */
    private void initView() {
        findview(R.id.right_iv).setVisibility(View.GONE);
        ((TextView) findview(R.id.mid_tv)).setText("设置");

        tv_setting_update = (TextView) findview(R.id.tv_setting_update);
        ll_setting_update = (LinearLayout) findview(R.id.ll_setting_update);
        ll_setting_update.setOnClickListener(this);
        ll_download_setting = (LinearLayout) findview(R.id.ll_download_setting);
        ll_setting_wifi = (LinearLayout) findview(R.id.ll_setting_wifi);
        ll_download_setting.setOnClickListener(this);
        ll_setting_wifi.setOnClickListener(this);

        tv_setting_wifi = (TextView) findview(R.id.tv_setting_wifi);

        ss_sync = (SlideSwitch) findview(R.id.switch_sync);
        // The switch starts at the last saved value, and each slide writes the new state straight
        // back, so the saved flag follows the switch.
        ss_sync.setState(SharePreUtils.readBoolean(this, "isSyncOpen"));
        ss_sync.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                SharePreUtils.saveBoolean("isSyncOpen", true, SettingActivity.this);
            }

            @Override
            public void close() {
                SharePreUtils.saveBoolean("isSyncOpen", false, SettingActivity.this);

            }
        });

        // Same pattern as ss_sync, with its own preference key.
        switch_sync_register = (SlideSwitch) findview(R.id.switch_sync_register);
        switch_sync_register.setState(SharePreUtils.readBoolean(this, "isRegisterSyncOpen"));
        switch_sync_register.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                SharePreUtils.saveBoolean("isRegisterSyncOpen", true, SettingActivity.this);
            }

            @Override
            public void close() {
                SharePreUtils.saveBoolean("isRegisterSyncOpen", false, SettingActivity.this);

            }
        });

        tv_modify_pwd = (TextView) findview(R.id.tv_modify_pwd);
        tv_modify_pwd.setOnClickListener(this);

        setWifiState();

        setVersion();

    }

    /**
     * Reads the version that onNext cached. With no saved name the label is blank. Otherwise the
     * saved code is compared with the installed one: a saved 12 against an installed 11 shows the
     * update hint in blue, while 11 against 11 shows the current version name in black. A
     * non-numeric saved code makes Integer.valueOf throw, and the catch leaves the label as it
     * was.
     */
    private void setVersion() {
        try {
            if (TextUtils.isEmpty(SharePreUtils.read(this, "newVersionName"))) {
                tv_setting_update.setText("");
            } else {
                if (Integer.valueOf(SharePreUtils.read(this, "newVersionCode")) > AppUtils.getVerCode(this)) {
                    tv_setting_update.setText("有新的版本" + SharePreUtils.read(this, "newVersionName") + "可以更新");
                    tv_setting_update.setTextColor(getResources().getColor(R.color.textcolor_blue));
                } else {
                    tv_setting_update.setText("已经是最新的版本了 " + AppUtils.getVerName(this));
                    tv_setting_update.setTextColor(getResources().getColor(R.color.content_black));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the SSID only when NetUtil reports a network, and the not-connected text otherwise; if
     * a network exists but getConnectionInfo returns null, the label becomes empty.
     */
    private void setWifiState() {
        if (NetUtil.isCheckNet(this)) {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            String wifiId = "";
            if (info != null) {
                wifiId = info.getSSID();
            }

            // SSIDs are reported wrapped in quotes
            if (wifiId.startsWith("\"") && wifiId.endsWith("\"")) {
                tv_setting_wifi.setText(wifiId.substring(1, wifiId.length() - 1));
            } else {
                tv_setting_wifi.setText(wifiId);
            }
        } else {
            tv_setting_wifi.setText("未连接");
        }

    }

    /**
     * Rebuilds flatids from the flats preference, then fires the week, half-month and day queries
     * in that order. Each method only enqueues calls and returns at once, so the responses arrive
     * later and in any order. An empty flat list sends nothing.
     */
    public void getDataByType() {
        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        flatids = new String[flatlist.size()];
        for (int i = 0; i < flatlist.size(); i++) {
            flatids[i] = flatlist.get(i).getFlatId();
        }
        // Case 5 is the last case, so its missing break lets nothing fall through.
        for (int ty : types)
            switch (ty) {
                case 0:
                    getWeekLatestData();
                    break;
                case 1:
                    getHalfMonthLatestData();
                    break;
                case 5:
                    getDayLatestData();
            }

    }

    /**
     * Enqueues one weekly score query per flat, built from the semester id and current week in the
     * time preference, on a client created fresh for each call. A non-empty body whose data parses
     * to non-null goes to the handler with code 100. An empty body shows a toast.
     */
    public void getWeekLatestData() {
        OkHttpClient okHttpClientWeek = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // One builder serves every flat: each build() takes a snapshot, and the next pass replaces
        // the URL before building again.
        final Request.Builder builderWeek = new Request.Builder();
        synchronized (lock1) {
            for (int i = 0; i < flatids.length; i++) {
                flatid = flatlist.get(i).getFlatId();
                // The time preference is parsed again for each field on every pass.
                String semesterid = JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString();
                String currentweek = JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString();
                String url = "http://api.dormcheck.example/Geese_Apartment/roomcheck/weekscorequery/get_list?flatid=" + flatid
                        + "&semesterid=" + semesterid + "&currentweek=" + currentweek;

                // FORCE_NETWORK makes OkHttp skip any cached response, so the scores are fetched
                // from the server each time.
                final Request requestWeek = builderWeek.get().url("http://api.dormcheck.example/Geese_Apartment/roomcheck/weekscorequery/get_list?flatid=" + flatid
                        + "&semesterid=" + semesterid + "&currentweek=" + currentweek).addHeader("Connnection",
                        "close").cacheControl(CacheControl.FORCE_NETWORK).build();
                Call weekcall = okHttpClientWeek.newCall(requestWeek);
                weekcall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body and may be called only once. It runs on an
                        // OkHttp worker thread, which is why UI work goes through the handler or
                        // runOnUiThread.
                        String getWeekLatestData = response.body().string();
                        if (!"".equals(getWeekLatestData)) {
                            Gson gson = new Gson();
                            // Parsed here only to test the data field; parseWeekLatestData parses
                            // the same string again on the main thread.
                            DormLatestDataBean dormLatestDataBean = gson.fromJson(getWeekLatestData, DormLatestDataBean.class);

                            if (dormLatestDataBean.getData() != null) {
                                Message weekMessage = new Message();
                                Bundle weekBundle = new Bundle();
                                weekBundle.putString("bundleWeekLatestData", getWeekLatestData);
                                weekMessage.what = 100;
                                weekMessage.setData(weekBundle);
                                handler.sendMessage(weekMessage);
                            }
                        } else {
                            // A toast must be shown from the main thread, hence runOnUiThread from
                            // this worker callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SettingActivity.this, "请求网络数据有错,请检查网络状态", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as the weekly query, but keyed by the month from TimeUtils.getSysMonth and the
     * half from getHalfOfMonth, and posting code 200.
     */
    public void getHalfMonthLatestData() {

        OkHttpClient okHttpClientHalfMonth = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        final Request.Builder builderHalfMonth = new Request.Builder();
        synchronized (lock1) {

            for (int i = 0; i < flatids.length; i++) {
                flatid = flatlist.get(i).getFlatId();
                String halfmonth_date = TimeUtils.getSysMonth();
                String datetype = String.valueOf(TimeUtils.getHalfOfMonth());

                String url = "http://api.dormcheck.example/Geese_Apartment/roomcheck/scorequery/get_list?flatid=" + flatid + "&date=" + halfmonth_date + "&datetype=" + datetype;

                // Built from the same values as url above, with a close header and a forced
                // network fetch.
                final Request requestHalfMonth = builderHalfMonth.get().url("http://api.dormcheck.example/Geese_Apartment/roomcheck/scorequery/get_list?flatid=" + flatid + "&date=" + halfmonth_date + "&datetype=" + datetype).addHeader("Connnection", "close").cacheControl(CacheControl.FORCE_NETWORK).build();
                Call halemonthcall = okHttpClientHalfMonth.newCall(requestHalfMonth);
                halemonthcall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String getHalfMonthLatestData = response.body().string();
                        if (!"".equals(getHalfMonthLatestData)) {

                            Gson gson = new Gson();
                            DormLatestDataBean dormLatestDataBean = gson.fromJson(getHalfMonthLatestData, DormLatestDataBean.class);
                            if (dormLatestDataBean.getData() != null) {
                                Message halfMonthMessage = new Message();
                                Bundle halfMonthBundle = new Bundle();
                                halfMonthBundle.putString("bundleHalfMonthLatestData", getHalfMonthLatestData);
                                halfMonthMessage.what = 200;
                                halfMonthMessage.setData(halfMonthBundle);
                                handler.sendMessage(halfMonthMessage);

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SettingActivity.this, "请求网络数据有错,请检查网络状态", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Daily query per flat for today's date in yyyy-MM-dd form, posting code 300. Unlike the other
     * two, this request keeps the builder's default headers and cache. Its toast appears when the
     * data field is null rather than when the body is empty.
     */
    public void getDayLatestData() {
        OkHttpClient okHttpClientDay = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        final Request.Builder builderDay = new Request.Builder();

        synchronized (lock1) {
            for (int i = 0; i < flatids.length; i++) {

                // The date is formatted inside the loop, so each flat gets the date current at its
                // own pass.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                String currentDay = format.format(date);
                flatid = flatlist.get(i).getFlatId();

                String urlDay = "http://api.dormcheck.example/Geese_Apartment/roomcheck/dayscorequery/get_list?flatid=" + flatid + "&currentday=" + currentDay;

                final Request requestDay = builderDay.get().url(urlDay).build();
                Call daycall = okHttpClientDay.newCall(requestDay);
                daycall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String getDayLatestData = response.body().string();
                        if (!"".equals(getDayLatestData)) {
                            Gson gson = new Gson();
                            DormLatestDataBean dormLatestDataBean = gson.fromJson(getDayLatestData, DormLatestDataBean.class);

                            if (dormLatestDataBean.getData() != null) {
                                Message dayMessage = new Message();
                                dayMessage.what = 300;
                                Bundle dayBundle = new Bundle();
                                dayBundle.putString("bundleDayLatestData", getDayLatestData);
                                dayMessage.setData(dayBundle);
                                handler.sendMessage(dayMessage);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SettingActivity.this, "请求网络数据有错,请检查网络状态", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Walks list, then roomlist, then datamap, and stores each room whose datamap exists with a
     * non-zero id; the rest are skipped. Each stored map carries type "0", sync 1, the admin id,
     * the semester and week from preferences, today's date, and the datamap's label, memo and
     * score, with the week number as datetext.
     */
    private void parseWeekLatestData(String getLatestData) {
        Gson gson = new Gson();
        // Parsed before the empty check. Gson returns null for an empty string, so the check below
        // is what keeps an empty payload away from getData.
        DormLatestDataBean dormLatestDataBean = gson.fromJson(getLatestData, DormLatestDataBean.class);
        if (!"".equals(getLatestData)) {
            if (dormLatestDataBean.getData() != null) {
                listBeanList = dormLatestDataBean.getData().getList();
                for (int i = 0; i < listBeanList.size(); i++) {
                    roomListBeanList = listBeanList.get(i).getRoomlist();
                    for (int j = 0; j < roomListBeanList.size(); j++) {
                        if (roomListBeanList.get(j).getDatamap() != null) {

                            if (roomListBeanList.get(j).getDatamap().getId() != 0) {
                                dataMapBeanList.add(roomListBeanList.get(j).getDatamap());

                                String mapid = String.valueOf(roomListBeanList.get(j).getDatamap().getId());
                                String labelid = roomListBeanList.get(j).getDatamap().getLabelid();
                                String labeldesc = roomListBeanList.get(j).getDatamap().getLabeldesc();
                                String memo = roomListBeanList.get(j).getDatamap().getMemo();
                                String score = roomListBeanList.get(j).getDatamap().getScore();
                                String room = roomListBeanList.get(j).getRoomName();
                                String roomid = roomListBeanList.get(j).getRoomid();
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("room", room);
                                map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                                map.put("roomid", roomid);
                                map.put("score", score);
                                map.put("type", "0");
                                // sync is set to 1 on every record taken from the server.
                                map.put("sync", 1);
                                map.put("adminid", SharePreUtils.read(this, "adminid"));
                                map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date(System.currentTimeMillis());
                                String currentDayStr = format.format(date);
                                map.put("currentday", currentDayStr);
                                map.put("labelid", labelid);
                                map.put("labeldesc", labeldesc);
                                map.put("memo", memo);
                                map.put("datetext", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                                // One insert per stored datamap, so a response with two flats of
                                // three scored rooms each makes six calls.
                                service.insertRoomCheckFromPCToPad(map);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as the weekly parser. The rows differ in type, which comes from
     * TimeUtils.getHalfOfMonth instead of a fixed string, and in datetext, which is the month from
     * getSysMonth.
     */
    private void parseHalfMonthLatestData(String getLatestData) {
        Gson gson = new Gson();
        DormLatestDataBean dormLatestDataBean = gson.fromJson(getLatestData, DormLatestDataBean.class);
        if (!"".equals(getLatestData)) {
            if (dormLatestDataBean.getData() != null) {
                listBeanList = dormLatestDataBean.getData().getList();
                for (int i = 0; i < listBeanList.size(); i++) {
                    roomListBeanList = listBeanList.get(i).getRoomlist();
                    for (int j = 0; j < roomListBeanList.size(); j++) {
                        if (roomListBeanList.get(j).getDatamap() != null) {

                            if (roomListBeanList.get(j).getDatamap().getId() != 0) {
                                dataMapBeanList.add(roomListBeanList.get(j).getDatamap());

                                String mapid = String.valueOf(roomListBeanList.get(j).getDatamap().getId());
                                String labelid = roomListBeanList.get(j).getDatamap().getLabelid();
                                String labeldesc = roomListBeanList.get(j).getDatamap().getLabeldesc();
                                String memo = roomListBeanList.get(j).getDatamap().getMemo();
                                String score = roomListBeanList.get(j).getDatamap().getScore();
                                String room = roomListBeanList.get(j).getRoomName();
                                String roomid = roomListBeanList.get(j).getRoomid();
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("room", room);
                                map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                                map.put("roomid", roomid);
                                map.put("score", score);
                                // Unlike the weekly and daily parsers, this stores whatever
                                // getHalfOfMonth returns rather than a string literal.
                                map.put("type", TimeUtils.getHalfOfMonth());
                                map.put("sync", 1);
                                map.put("adminid", SharePreUtils.read(this, "adminid"));
                                map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date(System.currentTimeMillis());
                                String currentDayStr = format.format(date);
                                map.put("currentday", currentDayStr);
                                map.put("labelid", labelid);
                                map.put("labeldesc", labeldesc);
                                map.put("memo", memo);

                                map.put("datetext", TimeUtils.getSysMonth());
                                service.insertRoomCheckFromPCToPad(map);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Daily variant: the null and id checks are joined into one condition, type is "5", and
     * datetext is today's date, the same string stored in currentday.
     */
    private void parseDayLatestData(String getLatestData) {
        Gson gson = new Gson();
        DormLatestDataBean dormLatestDataBean = gson.fromJson(getLatestData, DormLatestDataBean.class);
        if (!"".equals(getLatestData)) {
            if (dormLatestDataBean.getData() != null) {
                listBeanList = dormLatestDataBean.getData().getList();
                for (int i = 0; i < listBeanList.size(); i++) {
                    roomListBeanList = listBeanList.get(i).getRoomlist();
                    for (int j = 0; j < roomListBeanList.size(); j++) {
                        if (roomListBeanList.get(j).getDatamap() != null
                                && roomListBeanList.get(j).getDatamap().getId() != 0) {
                            dataMapBeanList.add(roomListBeanList.get(j).getDatamap());

                            String mapid = String.valueOf(roomListBeanList.get(j).getDatamap().getId());
                            String labelid = roomListBeanList.get(j).getDatamap().getLabelid();
                            String labeldesc = roomListBeanList.get(j).getDatamap().getLabeldesc();
                            String memo = roomListBeanList.get(j).getDatamap().getMemo();
                            String score = roomListBeanList.get(j).getDatamap().getScore();
                            String room = roomListBeanList.get(j).getRoomName();
                            String roomid = roomListBeanList.get(j).getRoomid();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("room", room);
                            map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                            map.put("roomid", roomid);
                            map.put("score", score);
                            map.put("type", "5");
                            map.put("sync", 1);
                            map.put("adminid", SharePreUtils.read(this, "adminid"));
                            map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = new Date(System.currentTimeMillis());
                            String currentDayStr = format.format(date);
                            map.put("currentday", currentDayStr);
                            map.put("labelid", labelid);
                            map.put("labeldesc", labeldesc);
                            map.put("memo", memo);

                            map.put("datetext", currentDayStr);
                            service.insertRoomCheckFromPCToPad(map);

                        }
                    }
                }

            }
        }
    }

    /**
     * General form of the three parsers, with fields chosen by the type argument. For type 1 the
     * stored type comes from getHalfOfMonth; any other value is stored as the integer itself.
     * datetext is the week for 0, the month for 1 and 2 and today for 5; any other type puts no
     * datetext. It also leaves roomidString and the datetext field at the values of the last
     * stored room.
     */
    private void parseDayLatestDataJson(String getLatestData, int type) {
        Gson gson = new Gson();
        DormLatestDataBean dormLatestDataBean = gson.fromJson(getLatestData, DormLatestDataBean.class);
        if (!"".equals(getLatestData)) {
            if (dormLatestDataBean.getData() != null) {
                listBeanList = dormLatestDataBean.getData().getList();
                for (int i = 0; i < listBeanList.size(); i++) {
                    roomListBeanList = listBeanList.get(i).getRoomlist();
                    for (int j = 0; j < roomListBeanList.size(); j++) {
                        if (roomListBeanList.get(j).getDatamap() != null) {
                            if (roomListBeanList.get(j).getDatamap().getId() != 0) {
                                dataMapBeanList.add(roomListBeanList.get(j).getDatamap());

                                String mapid = String.valueOf(roomListBeanList.get(j).getDatamap().getId());
                                String labelid = roomListBeanList.get(j).getDatamap().getLabelid();
                                String labeldesc = roomListBeanList.get(j).getDatamap().getLabeldesc();
                                String memo = roomListBeanList.get(j).getDatamap().getMemo();
                                String score = roomListBeanList.get(j).getDatamap().getScore();
                                String room = roomListBeanList.get(j).getRoomName();
                                String roomid = roomListBeanList.get(j).getRoomid();

                                // Once the loops end, this holds the id of the last stored room.
                                roomidString = roomid;
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("room", room);
                                map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                                map.put("roomid", roomid);
                                map.put("score", score);
                                if (type == 1) {
                                    map.put("type", TimeUtils.getHalfOfMonth());
                                } else
                                    map.put("type", type);

                                map.put("sync", 1);
                                map.put("adminid", SharePreUtils.read(this, "adminid"));
                                map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date(System.currentTimeMillis());
                                String currentDayStr = format.format(date);
                                map.put("currentday", currentDayStr);
                                map.put("labelid", labelid);
                                map.put("labeldesc", labeldesc);
                                map.put("memo", memo);
                                switch (type) {
                                    case 0:
                                        map.put("datetext", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                                        datetext = JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString();
                                        break;
                                    case 1:
                                    case 2:
                                        map.put("datetext", TimeUtils.getSysMonth());
                                        datetext = TimeUtils.getSysMonth();
                                        break;
                                    case 5:
                                        map.put("datetext", currentDayStr);
                                        datetext = currentDayStr;
                                        break;
                                }

                                service.insertRoomCheckFromPCToPad(map);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the database opened in onCreate through the same DBManager instance, which needs
     * helper to still be set; helper is cleared only afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        DBManager.getInstance(helper).closeDatabase();
        helper = null;
    }

    /**
     * Runs the base handler first, then dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // On confirm, NetDataActivity opens and then the reload starts; the downloads run in
            // the background and post their results to this activity's handler.
            case R.id.ll_download_setting:
                new AlertDialog(this).builder().setContent("是否重新加载数据")
                        .setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(NetDataActivity.class);
                        getDataByType();
                    }
                }).show();
                break;
            case R.id.ll_setting_wifi:
                // Opens the system Wi-Fi settings; on return, onActivityResult refreshes the
                // label.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, WIFI);
                break;
            case R.id.tv_modify_pwd:
                startActivity(ModifyPwdActivity.class);
                break;
            case R.id.ll_setting_update:
                // Asks the server for the latest version; the reply arrives in onNext.
                getVersion();
                break;
        }
    }


    /**
     * Sends a GET tagged getVersion with the common parameters from CallWSUtil; onNext switches on
     * this same tag to recognise the reply.
     */
    private void getVersion() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        HttpGet get = new HttpGet("getVersion", "http://api.dormcheck.example/Geese_Apartment/mobil/version/get_version_msg", map);
        manager.doHttpDeal(get);
    }

    /**
     * Runs for any returning request, not only WIFI, and ignores the result code, so the Wi-Fi
     * label is refreshed every time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setWifiState();
    }

    /**
     * Handles replies from the inherited manager, keyed by the tag given to HttpGet. For
     * getVersion it caches the server's version name and code, refreshes the label, and opens
     * UpdateActivity only when the name differs and the code is higher. For example, server code
     * 13 with a new name against installed 12 opens it, while a higher code with the same name
     * does not.
     */
    @Override
    public void onNext(String resulte, String mothead) {
        super.onNext(resulte, mothead);

        switch (mothead) {
            case "getVersion":
                VersionInfo versionInfo = JsonUtils.parseVersion(resulte);
                Map<String, Object> map = new HashMap<>();
                map.put("newVersionName", versionInfo.getVersionName());
                map.put("newVersionCode", versionInfo.getVersionCode());
                // Saved before setVersion runs so that it reads the new values.
                SharePreUtils.save(map, SettingActivity.this);
                setVersion();
                if (!versionInfo.getVersionName().equals(AppUtils.getVerName(this)) && versionInfo.getVersionCode() > AppUtils.getVerCode(this)) {
                    Intent intent = new Intent(this, UpdateActivity.class);
                    intent.putExtra("Version", versionInfo);
                    startActivity(intent);
                }
                break;
        }
    }
}
