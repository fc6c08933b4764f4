/*
 * Lets an inspector grade dormitory rooms one building at a time and step through them in order.
 * onCreate loads the building list from shared preferences and builds the building list and the
 * floor/room list from GradeService's local JSON. It then fetches the grade letters with their
 * description tags, and the server record ids of checked rooms, in the background; each fetch
 * falls back to a copy cached in SharePreUtils when the request fails or returns no data. Picking
 * a room clears the form and reloads any saved local record. Saving writes through grade() to the
 * local database, then either starts DormCheckService or sends a progress broadcast, and moves on
 * to the next room or floor. The intent's type value (0 weekly, 1 and 2 half month, 5 daily) picks
 * the endpoint, cache keys, title and datetext everywhere, and fields such as score, string and
 * idString carry the form's state between the handlers.
 */
package com.evtato.hqb.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.GradeRankLabelAdapter;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.adapter.QQListAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.DormLabelBean;
import com.evtato.hqb.entity.DormLatestDataBean;
import com.evtato.hqb.entity.DormQueryIdBean;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.service.DormCheckService;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.QQListView;
import com.evtato.hqb.widget.TagCloudView;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 打分详情
 *
 */
public class GradeRankActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener {
    /**
     * Request code for the combined camera and storage permission request;
     * onRequestPermissionsResult opens the picture picker only if all three are granted.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 111;
    /**
     * Request code for the read-storage request made after a photo returns; when granted,
     * ActivityUtils.setPhoto adds the new photo to pathlist.
     */
    private static final int READ_EXTERNAL_REQUEST_CODE = 222;
    /**
     * Same object as this; kept so the network callbacks can read preferences and show toasts.
     */
    Context mContext;
    private QQListView qqlv_grade;
    private ListView lv_flat;
    public String roomName = "";// 当前房间名称
    /**
     * Set in updataQQlist from the tapped room's "roomid" in floorlist; it keys the local record
     * lookup and is sent to DormCheckService.
     */
    public String roomId;// 选中的房间id
    private List<Flat> flatlist;// 楼栋列表
    /**
     * Each entry holds "floorname" and "roomList", a list of room maps with "roomid", "roomname"
     * and "purpose". Group and child positions in the room list index straight into it, and it is
     * rebuilt whenever the building changes.
     */
    private List<Map<String, Object>> floorlist;// 楼层列表
    public String flatid;// 当前楼栋id
    /**
     * The chosen grade letter, such as "A". Empty means nothing is chosen, which blocks saving,
     * and a non-empty value on an unsaved room makes isChanged report an edit.
     */
    public String score;// 评分
    private TextView tv_rank,title;
    private TextView tv_score_a, tv_score_b, tv_score_c, tv_score_d,
            tv_score_e;
    private PhotoGrideViewAdapter adapter;
    private GridView gv_rank_photo;
    private EditText et_rank_info;
    private LinearLayout ll_rank_score;
    private Button btn_savescore;
    private LinearLayout ll_grade_rank, ll_content;
    private TextView tv_tip_content;
    /**
     * Adapter of the floor/room list; setRoom replaces it, and updataQQlist marks the current room
     * through setCindex and setPindex.
     */
    public QQListAdapter sela;
    private GradeService service;
    /**
     * Read from the intent extra "type": 0 weekly, 1 and 2 half month, 5 daily. Any other value
     * leaves the title empty, and getIdFromRoomCheckResult then sends no request.
     */
    public int type = 0;
    private GradeFlatAdapter flatadapter;
    /**
     * flatindex is the building on show; onflatindex holds the tapped position while the
     * unsaved-changes dialog is open, and the negative button sets it back.
     */
    private int flatindex = 0, onflatindex = 0;
    /**
     * issaved is true when the current room has a local record; isChanged never reports edits on
     * such a room.
     */
    public boolean ischanged = false, issaved = false;
    private TagCloudView descriptionLable_tcv;
    /**
     * Position of the last used building in flatlist, or 0 when "currentflatid" matches none.
     */
    private int index = -1;
    /**
     * Period text for the record: the week number, the month text or the day, set in grade() and
     * parseDayLatestDataJson and passed to DormCheckService.
     */
    private String datetext = "";
    /**
     * gindex and cindex are the floor and room positions of the current room; the save handler
     * increments them to move to the next room.
     */
    private int gindex;
    private int cindex;
    private GradeRankLabelAdapter gradeRankLabelAdapter;
    int position=0;
    /**
     * Comma-joined building ids for each period type: initFlatListview stores the first building,
     * and changflat appends each new building once.
     */
    private String dayFlatString="";//已获得日常数据的楼栋,用，分隔存放
    private String weekFlatString = "";//已获得周的数据的楼栋，用，分隔存放
    private String halfMonthFlatString = "";//已获得双周的数据的楼栋，用，分隔存放
    /**
     * Server record id of the selected room, taken from idFloorList at the same floor and room
     * positions, and sent as "id" to DormCheckService; it keeps its old value when idFloorList is
     * empty.
     */
    String idValue = "";//当前房间id
    /**
     * Replaced wholesale by parseDormQueryIdData with the parsed floors.
     */
    List<DormQueryIdBean.DataBean.ListBean> idFloorList = new ArrayList<>();   //一个楼栋的对象
    List<List<DormQueryIdBean.DataBean.ListBean>> idFloorListForTest = new ArrayList<>();   //所有楼栋的对象

    List<DormQueryIdBean.DataBean.ListBean.RoomlistBean> idRoomList = new ArrayList<>();   //一个楼栋的寝室对象
    List<List<DormQueryIdBean.DataBean.ListBean.RoomlistBean>> idRoomListForTest = new ArrayList<>();   //所有楼栋的寝室对象
    /**
     * Cleared and refilled on every parse, in floor then room order.
     */
    List<String> idList = new ArrayList<>();//一个楼栋内所有寝室id
    /**
     * Raw JSON of today's daily results, either from the network or from the "dormLatestData"
     * cache.
     */
    String getLatestData="";//服务器返回的最新日常检查的结果
    List<DormLatestDataBean.DataBean.ListBean> listBeanList = new ArrayList<>();
    List<DormLatestDataBean.DataBean.ListBean.RoomlistBean> roomListBeanList = new ArrayList<>();
    List<DormLatestDataBean.DataBean.ListBean.RoomlistBean.DatamapBean> dataMapBeanList = new ArrayList<>();
    //分项打分集合
    List<String> rankList = new ArrayList<>();
    /**
     * For each letter, the LabelList and LabelIdList lists run in parallel, so entry i of both
     * belongs to the same description tag.
     */
    List<DormLabelBean.DataBean.ABean> aBeanList = new ArrayList<>();
    List<String> aLabelList = new ArrayList<>();
    List<String> aLabelIdList = new ArrayList<>();
    List<DormLabelBean.DataBean.BBean> bBeanList = new ArrayList<>();
    List<String> bLabelList = new ArrayList<>();
    List<String> bLabelIdList = new ArrayList<>();
    List<DormLabelBean.DataBean.CBean> cBeanList = new ArrayList<>();
    List<String> cLabelList = new ArrayList<>();
    List<String> cLabelIdList = new ArrayList<>();
    List<DormLabelBean.DataBean.DBean> dBeanList = new ArrayList<>();
    List<String> dLabelList = new ArrayList<>();
    List<String> dLabelIdList = new ArrayList<>();
    List<DormLabelBean.DataBean.EBean> eBeanList = new ArrayList<>();
    List<String> eLabelList = new ArrayList<>();
    List<String> eLabelIdList = new ArrayList<>();
    String getData = "";
    /**
     * Comma-joined descriptions of the selected tags, kept in step with idString, which holds
     * their label ids; both are toggled in onTagCloudViewClick and saved as "labeldesc" and
     * "labelid".
     */
    String string = new String();
    String idString = new String();
    /**
     * Point at the chosen letter's lists rather than copies; changeDesLable sets them, and tag
     * click positions index them.
     */
    List<String> labelList = new ArrayList<>();
    List<String> idLabelList = new ArrayList<>();
    /**
     * Parameter map from CallWSUtil.getParaMap; only "schoolcode" is read here, in getNetData.
     */
    private Map<String, Object> netmap;//请求接口的公共参数
    /**
     * Paths of the room's photos. The same list object is handed to PhotoGrideViewAdapter, so
     * clearing it and notifying empties the grid.
     */
    private List<String> pathlist;//图片墙上显示的照片地址集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: type must be read before setTitle and initFlatListview, initView must
        // create lv_flat and pathlist before initFlatListview and setRoom use them, and
        // initFlatListview must fill floorlist before setRoom reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_rank);
        mContext = this;
        netmap = CallWSUtil.getParaMap(this);
        title = (TextView) findview(R.id.mid_tv);
        type = getIntent().getIntExtra("type", 0);
        // 楼栋列表
        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        service = new GradeService(GradeRankActivity.this);
        setTitle();
        initView();
        initFlatListview();
        setRoom();
        getNetData();
    }

    //********************************获取当前楼栋房间对应的今日？本周？其他一段日期的去重id********************************
    @SuppressWarnings("unchecked")
    public void getIdFromRoomCheckResult() {//调用接口获取当前楼栋被检查过的房间id
        // currentDay is used only by the daily request.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        final String currentDay = simpleDateFormat.format(curDate);
        // Each branch sends a GET for the current flatid. Non-empty data is parsed and cached
        // under a key for that period type; a failure, or a response whose data is null, falls
        // back to that cached copy, and an empty body changes nothing. The callbacks run on
        // OkHttp's background thread.
        switch (type) {
            case 0:
                OkHttpClient okHttpClientWeek = new OkHttpClient();
                okhttp3.Request.Builder weekBuilder = new okhttp3.Request.Builder();
                // Semester id and current week come from the cached "time" JSON; toString on a
                // missing key would throw, so both keys must be present.
                String semesterid = JsonUtils.parseDate(SharePreUtils.read(GradeRankActivity.this, "time")).get("semesterid").toString();
                String currentWeek = JsonUtils.parseDate(SharePreUtils.read(GradeRankActivity.this, "time")).get("currentWeek").toString();
                String weekPath = "http://dormcheck.example" + "/Apartment/roomcheck/weekscorequery/get_flat_list?flatid=" + flatid + "&semesterid=" + semesterid + "&currentweek=" + currentWeek;
                okhttp3.Request weekRequest = weekBuilder.get().url(weekPath).build();
                okhttp3.Call weekCall = okHttpClientWeek.newCall(weekRequest);
                weekCall.enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        String getWeekIdStringFailure = SharePreUtils.read(mContext, "dormQueryWeekIdData");
                        if (getWeekIdStringFailure != null && !"".equals(getWeekIdStringFailure)) {
                            parseDormQueryIdData(getWeekIdStringFailure);
                        }
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept in a local and used for
                        // both the parse and the cache.
                        final String getWeekIdString = response.body().string();
                        if (!"".equals(getWeekIdString)) {
                            Gson gson = new Gson();
                            // Parsed here only to test getData(); parseDormQueryIdData parses the
                            // same text again.
                            DormQueryIdBean dormQueryIdBean = gson.fromJson(getWeekIdString, DormQueryIdBean.class);
                            if (dormQueryIdBean.getData() != null) {
                                parseDormQueryIdData(getWeekIdString);
                                SharePreUtils.put(GradeRankActivity.this, "dormQueryWeekIdData", getWeekIdString);
                            } else {
                                String getWeekIdString1 = SharePreUtils.read(mContext, "dormQueryWeekIdData");
                                if (getWeekIdString1 != null && !"".equals(getWeekIdString1)) {
                                    parseDormQueryIdData(getWeekIdString1);
                                }
                            }
                        }

                    }
                });
                break;

            case 1:
            case 2:
                OkHttpClient okHttpClientHalfMonth = new OkHttpClient();
                okhttp3.Request.Builder halfMonthBuilder = new okhttp3.Request.Builder();
                // Month text and which half of the month it is, from TimeUtils; setTitle treats
                // getHalfOfMonth() == 1 as the first half.
                String halfMonthDate = TimeUtils.getSysMonth();
                String dateType = String.valueOf(TimeUtils.getHalfOfMonth());
                String halfMonthPath = "http://dormcheck.example" + "/Apartment/roomcheck/scorequery/get_flat_list?flatid=" + flatid + "&date=" + halfMonthDate + "&datetype=" + dateType;
                okhttp3.Request halfMonthRequest = halfMonthBuilder.get().url(halfMonthPath).build();
                okhttp3.Call halfMonthCall = okHttpClientHalfMonth.newCall(halfMonthRequest);
                halfMonthCall.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Half-month responses use their own cache key, so a fallback never mixes
                        // in another period's ids.
                        String getHalfMonthIdStringFailure = SharePreUtils.read(mContext, "dormQueryHalfMonthIdData");
                        if (getHalfMonthIdStringFailure != null && !"".equals(getHalfMonthIdStringFailure)) {
                            parseDormQueryIdData(getHalfMonthIdStringFailure);
                        }
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String getHalfMonthIdString = response.body().string();
                        if (!"".equals(getHalfMonthIdString)) {
                            Gson gson = new Gson();
                            DormQueryIdBean dormQueryIdBean = gson.fromJson(getHalfMonthIdString, DormQueryIdBean.class);
                            if (dormQueryIdBean.getData() != null) {
                                parseDormQueryIdData(getHalfMonthIdString);
                                SharePreUtils.put(GradeRankActivity.this, "dormQueryHalfMonthIdData", getHalfMonthIdString);
                            } else {
                                String getHalfMonthIdString1 = SharePreUtils.read(mContext, "dormQueryHalfMonthIdData");
                                if (getHalfMonthIdString1 != null && !"".equals(getHalfMonthIdString1)) {
                                    parseDormQueryIdData(getHalfMonthIdString1);
                                }
                            }
                        }
                    }
                });
                break;
            case 5:
                OkHttpClient okHttpClientDay = new OkHttpClient();
                okhttp3.Request.Builder dayBuilder = new okhttp3.Request.Builder();
                // The daily query is keyed by today's date in yyyy-MM-dd form.
                okhttp3.Request dayRequest = dayBuilder.get().url("http://dormcheck.example" + "/Apartment/roomcheck/dayscorequery/get_flat_list?flatid=" + flatid + "&currentday=" + currentDay).build();
                okhttp3.Call call = okHttpClientDay.newCall(dayRequest);
                call.enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The daily cache key is separate from the weekly and half-month keys.
                        final String getDayIdStringFailure = SharePreUtils.read(mContext, "dormQueryIdData");
                        if (getDayIdStringFailure != null && !"".equals(getDayIdStringFailure)) {
                            parseDormQueryIdData(getDayIdStringFailure);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String getDayIdString = response.body().string();
                        if (!"".equals(getDayIdString)) {
                            Gson gson = new Gson();
                            DormQueryIdBean dormQueryIdBean = gson.fromJson(getDayIdString, DormQueryIdBean.class);
                            if (dormQueryIdBean.getData() != null) {
                                parseDormQueryIdData(getDayIdString);
                                SharePreUtils.put(GradeRankActivity.this, "dormQueryIdData", getDayIdString);
                            } else {
                                String getDayIdString1 = SharePreUtils.read(mContext, "dormQueryIdData");
                                if (getDayIdString1 != null && !"".equals(getDayIdString1)) {
                                    parseDormQueryIdData(getDayIdString1);
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Flattens floors and rooms into idList and leaves idFloorList pointing at the parsed floors.
     * updataQQlist indexes idFloorList with floorlist's positions, so the server must list floors
     * and rooms in the same order as the local data. For example, two floors with 3 and 2 rooms
     * give idList five ids.
     */
    private void parseDormQueryIdData(String getIdString) {
        // Cleared first because every room tap and every save triggers a new parse; without this
        // the ids would pile up.
        idList.clear();
        Gson gson = new Gson();
        DormQueryIdBean dormQueryIdBean = gson.fromJson(getIdString, DormQueryIdBean.class);
        if (dormQueryIdBean.getData() != null) {
            idFloorList = dormQueryIdBean.getData().getList();
            for (int j = 0; j < idFloorList.size(); j++) {
                idRoomList = idFloorList.get(j).getRoomlist();
                for (int k = 0; k < idRoomList.size(); k++) {
                    String id = idRoomList.get(k).getId();
                    idList.add(id);
                }
            }
        } else {
            // A null data block means neither the server nor the cache had ids, so the user is
            // told to open the module online first.
            Toast.makeText(mContext, "第一次使用寝室检查模块，请先在联网状态下点击具体打分功能模块进行数据的获取", Toast.LENGTH_SHORT).show();
        }
    }

    //********************************获取日常检查最新结果*********************************
    public void getLatestData() {
        // Fetches today's daily results for the current building, using the same fallback scheme
        // as the id requests but with the "dormLatestData" cache.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String currentStr = format.format(curDate);
        OkHttpClient okHttpClient = new OkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Request request = builder.get().url("http://dormcheck.example" + "/Apartment/roomcheck/dayscorequery/get_list?flatid=" + flatid + "&currentday=" + currentStr).build();
        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // On failure the cached copy is parsed, and the toast is posted with runOnUiThread
                // because this callback runs off the main thread.
                getLatestData = SharePreUtils.read(mContext, "dormLatestData");
                parseDayLatestDataJson(getLatestData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "请求网络数据有错,请检查网络状态", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                getLatestData = response.body().string();
                // A non-empty body with data is cached only when its list has entries; an empty
                // list falls back to the cache, and null data does nothing.
                if(!"".equals(getLatestData)){
                    Gson gson = new Gson();
                    DormLatestDataBean dormLatestDataBean = gson.fromJson(getLatestData, DormLatestDataBean.class);
                    if(dormLatestDataBean.getData()!=null){
                        if (dormLatestDataBean.getData().getList().size() > 0) {
                            SharePreUtils.put(mContext, "dormLatestData", getLatestData);
                            parseDayLatestDataJson(getLatestData);
                        } else {
                            getLatestData = SharePreUtils.read(mContext, "dormLatestData");
                            parseDayLatestDataJson(getLatestData);
                        }
                    }
                }else {
                    // An empty body only shows the network-error toast, with no cache fallback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "请求网络数据有错,请检查网络状态", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Walks floors and rooms and, for each room that has a record, appends its datamap to
     * dataMapBeanList. It fills one map with the same keys grade() writes, overwriting it per
     * room, so after the loop the map holds the last such room's values. It also sets datetext by
     * type.
     */
    private void parseDayLatestDataJson(String getLatestData) {
        Gson gson = new Gson();
        DormLatestDataBean dormLatestDataBean = gson.fromJson(getLatestData, DormLatestDataBean.class);

        // getData() is dereferenced without a null check, so the text must contain a data block.
        if (dormLatestDataBean.getData().getList().size() > 0) {
            HashMap<String, Object> map = new HashMap<>();
            listBeanList = dormLatestDataBean.getData().getList();
            for (int i = 0; i < listBeanList.size(); i++) {
                roomListBeanList = listBeanList.get(i).getRoomlist();
                for (int j = 0; j < roomListBeanList.size(); j++) {
                    // A datamap id of 0 is treated as no record for that room.
                    if (roomListBeanList.get(j).getDatamap() != null && roomListBeanList.get(j).getDatamap().getId() != 0) {
                        dataMapBeanList.add(roomListBeanList.get(j).getDatamap());
                        String id = String.valueOf(roomListBeanList.get(j).getDatamap().getId());
                        String labelid = roomListBeanList.get(j).getDatamap().getLabelid();
                        String labeldesc = roomListBeanList.get(j).getDatamap().getLabeldesc();
                        String memo = roomListBeanList.get(j).getDatamap().getMemo();
                        String score = roomListBeanList.get(j).getDatamap().getScore();
                        List<String> path_lit = new ArrayList<>();
                        List<DormLatestDataBean.DataBean.ListBean.RoomlistBean.DatamapBean.ImglistBean> picList = roomListBeanList.get(j).getDatamap().getImglist();
                        String roomId = roomListBeanList.get(j).getRoomid();
                        map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                        map.put("roomid", roomId);
                        map.put("score", score);
                        map.put("type", type);
                        map.put("sync", 0);
                        map.put("pic", picList);
                        map.put("adminid", SharePreUtils.read(this, "adminid"));
                        map.put("semesterid", JsonUtils
                                .parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date curDate = new Date(System.currentTimeMillis());
                        String currentDayStr = format.format(curDate);
                        map.put("currentday", currentDayStr);
                        map.put("labelid", labelid);
                        map.put("labeldesc", labeldesc);
                        map.put("memo", memo);
                        // The datetext rule matches grade(): the week number for type 0, the month
                        // for types 1 and 2, and the day for type 5.
                        switch (type) {
                            case 0:
                                map.put("datetext", JsonUtils
                                        .parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                                datetext = JsonUtils
                                        .parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString();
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
                    }
                }
            }
        }
    }

    //********************************获取网络基础数据********************************
    public void getNetData() {
        // Fetches the grade letters and description tags for the school code from netmap. Non-null
        // data is parsed and cached as "labelDorm"; null data or a failure falls back to that
        // cache.
        OkHttpClient okHttpClient = new OkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Request request = builder.get().url("http://dormcheck.example" + "/Apartment/roomcheck/roomchecklabel/get_setup?schoolcode" + "=" + netmap.get("schoolcode")).build();
        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String getData = SharePreUtils.read(GradeRankActivity.this, "labelDorm");
                // equals on a null value returns false, so a null read passes the first test and
                // is stopped by the null check.
                if (!"".equals(getData) && getData != null) {
                    parseJsonData(getData);
                } else {
                    // A Toast on this background thread needs a Looper, so one is prepared.
                    // Looper.loop() then keeps processing messages and does not return while that
                    // looper runs.
                    Looper.prepare();
                    Toast.makeText(GradeRankActivity.this, "基础数据缺失，请连接网络后使用", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String getData = response.body().string();
                if (!"".equals(getData)) {
                    Gson gson = new Gson();
                    DormLabelBean dormLabelBean = gson.fromJson(getData, DormLabelBean.class);
                    DormLabelBean.DataBean dataBean = dormLabelBean.getData();
                    if (dataBean != null) {
                        parseJsonData(getData);
                        SharePreUtils.put(GradeRankActivity.this, "labelDorm", getData);
                    } else {
                        String getData1 = SharePreUtils.read(GradeRankActivity.this, "labelDorm");
                        if (getData1 != null && !"".equals(getData1)) {
                            parseJsonData(getData1);
                        }
                    }
                }
            }
        });

    }

    /**
     * Adds each present letter to rankList and copies its label ids and texts into that letter's
     * parallel lists, without clearing anything first. For example, data with only A, B and D
     * gives ["A","B","D"] and a three-column grid.
     */
    public void parseJsonData(final String getData) {
        Gson gson = new Gson();
        DormLabelBean dormLabelBean = gson.fromJson(getData, DormLabelBean.class);
        DormLabelBean.DataBean dataBean = dormLabelBean.getData();
        if (dataBean != null) {
            if (dataBean.getA() != null) {
                rankList.add("A");
                aBeanList = dataBean.getA();
                for (int i = 0; i < aBeanList.size(); i++) {
                    aLabelIdList.add(String.valueOf(aBeanList.get(i).getLabel_id()));
                    aLabelList.add(aBeanList.get(i).getLabel_desc());
                }
            }
            if (dataBean.getB() != null) {
                rankList.add("B");
                bBeanList = dataBean.getB();
                for (int i = 0; i < bBeanList.size(); i++) {
                    bLabelIdList.add(String.valueOf(bBeanList.get(i).getLabel_id()));
                    bLabelList.add(bBeanList.get(i).getLabel_desc());
                }
            }
            if (dataBean.getC() != null) {
                rankList.add("C");
                cBeanList = dataBean.getC();
                for (int i = 0; i < cBeanList.size(); i++) {
                    cLabelIdList.add(String.valueOf(cBeanList.get(i).getLabel_id()));
                    cLabelList.add(cBeanList.get(i).getLabel_desc());
                }
            }
            if (dataBean.getD() != null) {
                rankList.add("D");
                dBeanList = dataBean.getD();
                for (int i = 0; i < dBeanList.size(); i++) {
                    dLabelIdList.add(String.valueOf(dBeanList.get(i).getLabel_id()));
                    dLabelList.add(dBeanList.get(i).getLabel_desc());
                }
            }
            if (dataBean.getE() != null) {
                rankList.add("E");
                eBeanList = dataBean.getE();
                for (int i = 0; i < eBeanList.size(); i++) {
                    eLabelIdList.add(String.valueOf(eBeanList.get(i).getLabel_id()));
                    eLabelList.add(eBeanList.get(i).getLabel_desc());
                }
            }
            // initLabel creates views, so it is posted to the UI thread from this network-thread
            // caller.
            runOnUiThread(new Runnable() {
                public void run() {
                    initLabel(rankList);
                }
            });
        }
    }

    /**
     * Builds a new GridView of grade letters and appends it to ll_rank_score. A tap switches the
     * tag cloud to that letter's labels, sets score and tv_rank, clears the memo and highlights
     * the tapped cell.
     */
    public void initLabel(final List<String> rankList) {
        gridView = new GridView(this);
        // One column per letter keeps all letters in a single row; for example, 5 letters give 5
        // columns.
        gridView.setNumColumns(rankList.size());
        gridView.setHorizontalSpacing(10);
        gradeRankLabelAdapter = new GradeRankLabelAdapter(this, rankList);
        gridView.setAdapter(gradeRankLabelAdapter);
        gradeRankLabelAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // changeDesLable resets string and idString, so changing the letter drops the tags
                // chosen under the old one.
                changeDesLable(rankList.get(position));
                score = rankList.get(position);
                tv_rank.setText(score);
                et_rank_info.setText("");
                if (gradeRankLabelAdapter.getSelectIndex() == -1) {
                    gradeRankLabelAdapter.setSelectIndex(position);
                } else {
                    gradeRankLabelAdapter.setSelectIndex(position);
                }
                gradeRankLabelAdapter.notifyDataSetInvalidated();
            }
        });
        ll_rank_score.addView(gridView);
    }

    GridView gridView;

    /**
     * Clears the chosen tags, points labelList and idLabelList at the given letter's lists, shows
     * them in the tag cloud and installs the tag listener again. A value that is no letter, such
     * as "" from clearInfo, matches no case, so the lists keep pointing at the previous letter.
     */
    public void changeDesLable(String rank) {
        string = "";
        idString = "";
        switch (rank) {
            case "A":
                labelList = aLabelList;
                idLabelList = aLabelIdList;
                descriptionLable_tcv.setTags(aLabelList);
                break;
            case "B":
                labelList = bLabelList;
                idLabelList = bLabelIdList;
                descriptionLable_tcv.setTags(bLabelList);
                break;
            case "C":
                labelList = cLabelList;
                idLabelList = cLabelIdList;
                descriptionLable_tcv.setTags(cLabelList);
                break;
            case "D":
                labelList = dLabelList;
                idLabelList = dLabelIdList;
                descriptionLable_tcv.setTags(dLabelList);
                break;
            case "E":
                labelList = eLabelList;
                idLabelList = eLabelIdList;
                descriptionLable_tcv.setTags(eLabelList);
                break;
        }
        //描述点击后的事件监听
        onTagCloudViewClick();
    }

    /**
     * Each tag tap toggles that tag's id in idString and its text in string. For example, with
     * idString "3,7,9", tapping id 7 gives "9,3", tapping id 5 then gives "9,3,5", and from an
     * empty string a tap gives "5".
     */
    public void onTagCloudViewClick() {
        descriptionLable_tcv.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                boolean hasId = false;
                if (idString.length() > 0) {
                    String[] srr = idString.split(",");
                    String s = idLabelList.get(position);
                    int pos = 0;
                    for (int i = 0; i < srr.length; i++) {
                        if (s.equals(srr[i]) && (s.length() == srr[i].length())) {
                            hasId = true;
                            pos = i;
                        }
                    }
                    if (hasId) {
                        idString = "";
                        for (int j = 0; j < srr.length; j++) {
                            if (j != pos) {
                                // Remaining entries are prepended, so after a removal they come
                                // out in reverse order, and the trailing comma is cut below;
                                // "3,7,9" without 7 builds "9,3," and then "9,3".
                                idString = srr[j] + "," + idString;
                            }
                        }
                        if (idString.endsWith(",")) {
                            idString = idString.substring(0, idString.length() - 1);
                        }
                    } else {
                        idString = idString + "," + idLabelList.get(position);
                    }
                } else {
                    idString = idString + idLabelList.get(position);
                }
                // Same toggle on the description text at the same tag position, which keeps string
                // in step with idString.
                boolean hasStringContent = false;
                if (string.length() > 0) {
                    String[] srr = string.split(",");
                    String s = labelList.get(position);
                    int pos = 0;
                    for (int i = 0; i < srr.length; i++) {
                        if (s.equals(srr[i]) && (s.length() == srr[i].length())) {
                            hasStringContent = true;
                            pos = i;
                        }
                    }
                    if (hasStringContent) {
                        string = "";
                        for (int j = 0; j < srr.length; j++) {
                            if (j != pos) {
                                string = srr[j] + "," + string;
                            }
                        }
                        if (string.endsWith(",")) {
                            string = string.substring(0, string.length() - 1);
                        }
                    } else {
                        string = string + "," + labelList.get(position);
                    }
                } else {
                    string = string + labelList.get(position);
                }
            }
        });
    }

    /**
     * Builds the title from type: type 0 with currentWeek 8 shows week 8, types 1 and 2 show the
     * month and its half, and type 5 shows today's yyyy-MM-dd date.
     */
    private void setTitle() {
        Map<String, String> map_time = JsonUtils.parseDate(SharePreUtils.read(
                this, "time"));
        String stitle = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String date = format.format(curDate);

        switch (type) {
            case 0:
                stitle = "寝室检查-第" + map_time.get("currentWeek") + "周";
                break;
            case 1:
            case 2:
                // The initial value is always overwritten by one of the two branches below.
                String period = "上旬";
                if (TimeUtils.getHalfOfMonth() == 1) {
                    period = "上旬";
                } else {
                    period = "下旬";
                }
                stitle = "寝室检查-" + TimeUtils.getMonth() + "月" + period;
                break;
            case 5:
                stitle = "寝室检查-" + date + "-日";
                break;
            default:
                break;
        }
        title.setText(stitle);
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        // Wires the views. The room list reports child clicks to onChildClick, the save button
        // reports to onClick, and the photo grid either opens the picture picker or the image
        // viewer.
        findViewById(R.id.right_iv).setVisibility(View.GONE);
        qqlv_grade = (QQListView) findview(R.id.qqlv_grade);
        qqlv_grade.setHeaderView(getLayoutInflater().inflate(
                R.layout.group_header, qqlv_grade, false));
        qqlv_grade.setOnChildClickListener(this);
        // 图片墙
        gv_rank_photo = (GridView) findview(R.id.gv_rank_photo);

        et_rank_info = (EditText) findview(R.id.et_rank_info);
        ll_content = (LinearLayout) findview(R.id.ll_content);// 展开列表
        tv_tip_content = (TextView) findview(R.id.tv_tip_content);
        lv_flat = (ListView) findview(R.id.lv_flat);
        tv_rank = (TextView) findview(R.id.tv_rank);
        btn_savescore = (Button) findview(R.id.btn_savescore);
        // GradeRankActivity itself implements only OnChildClickListener, so this compiles because
        // BaseActivity is a View.OnClickListener; the click lands in the onClick override below.
        btn_savescore.setOnClickListener(this);
        ll_grade_rank = (LinearLayout) findview(R.id.ll_grade_rank);// 打分图标部分
        ll_rank_score = (LinearLayout) findview(R.id.ll_rank_score);
        descriptionLable_tcv = (TagCloudView) findview(R.id.descriptionLable_tcv);

        gv_rank_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_rank_photo
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 照片数量
                        if (pathlist.size() == position && position < 4) {
                            adapter.setTakepic(true);
                            adapter.notifyDataSetChanged();
                            //检查当前版本：
                            if (Build.VERSION.SDK_INT < 23) {
                                showPicturePicker();
                            } else if (ActivityCompat.checkSelfPermission(GradeRankActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                //请求权限
                                ActivityCompat.requestPermissions(GradeRankActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, TAKE_PHOTO_REQUEST_CODE);
                            } else {
                                showPicturePicker();
                            }
                        } else {
                            Intent intent = new Intent(GradeRankActivity.this,
                                    ImagePagerActivity.class);
                            // The viewer receives the paths as a String array plus the tapped
                            // index.
                            String[] path = new String[pathlist.size()];
                            for (int i = 0; i < pathlist.size(); i++) {
                                path[i] = pathlist.get(i);
                            }
                            intent.putExtra("image_urls", path);
                            intent.putExtra("image_index", position);
                            intent.putExtra("SOURCE", "SDCARD");
                            startActivity(intent);
                        }
                    }
                });
        // Created here, so clearInfo and getSavedRecord, which run later, always find a list to
        // clear or fill.
        pathlist = new ArrayList<>();
        adapter = new PhotoGrideViewAdapter(pathlist, this);
        adapter.setHeight(260);
        gv_rank_photo.setAdapter(adapter);
    }

    public void initData() {
    }

    /**
     * Resets the whole form: memo, score, photos, tag selection and grid highlight.
     * gradeRankLabelAdapter stays null until the labels arrive, hence the check, and
     * changeDesLable("") resets the tag strings and reinstalls the listener.
     */
    private void clearInfo() {
        et_rank_info.setText("");
        et_rank_info.setHint("请输入文字说明(选填)");
        score = "";
        tv_rank.setText(score);
        pathlist.clear();
        adapter.setList(pathlist);
        adapter.notifyDataSetChanged();
        string = "";
        idString = "";
        descriptionLable_tcv.setTags(null);
        if (gradeRankLabelAdapter != null) {
            gradeRankLabelAdapter.setSelectIndex(-1);
            gradeRankLabelAdapter.notifyDataSetChanged();
        }
        changeDesLable("");
    }

    // *******************左侧楼栋列表********************

    public void initFlatListview() {
        // Restores the last used building from "currentflatid"; -1 (not found) falls back to the
        // first building.
        index = Utils.getIndexOfFlat(SharePreUtils.read(GradeRankActivity.this, "currentflatid"), flatlist);
        index = index == -1 ? 0 : index;
        flatadapter = new GradeFlatAdapter(this, flatlist);
        flatadapter.setCurrentItem(index);
        lv_flat.setAdapter(flatadapter);
        lv_flat.setSelection(index < flatlist.size() ? index : 0);
        lv_flat.setSelector(new ColorDrawable(Color.TRANSPARENT));
        flatindex = index;
        flatid = flatlist.get(index).getFlatId();// 当前楼栋
        // Starts this period type's list of visited buildings with the opening building and stores
        // it in preferences.
        switch (type) {
            case 0:
                weekFlatString = flatid;
                SharePreUtils.put(this, "weekFlatidString", weekFlatString);
                break;
            case 1:
            case 2:
                halfMonthFlatString = flatid;
                SharePreUtils.put(this, "halfMonthFlatString", halfMonthFlatString);
                break;
            case 5:
                dayFlatString = flatid;
                SharePreUtils.put(this, "dayFlatString", dayFlatString);
                break;
        }
        // Must come after flatid is set, because the request is built from it.
        getIdFromRoomCheckResult();
        // floorlist comes from GradeService's local JSON for this building; setRoom in onCreate
        // depends on it.
        floorlist = JsonUtils.getAllRoom(service.getJsonByFlatid(flatid));
        lv_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping the building already shown does nothing.
                if (flatindex != position) {
                    onflatindex = position;
                    // Unsaved edits ask for confirmation first: the negative button restores
                    // onflatindex, and the positive button switches buildings and clears
                    // ischanged.
                    if (isChanged()) {
                        new AlertDialog(GradeRankActivity.this)
                                .builder()
                                .setContent("您还没有保存，是否进入另一栋楼")
                                .setNegativeButton("否，我点错了",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                onflatindex = flatindex;
                                            }
                                        }).setPositiveButton("是的", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                flatindex = onflatindex;
                                changflat(onflatindex);
                                ischanged = false;
                            }
                        }).show();
                    } else {
                        changflat(position);
                    }
                }
            }
        });
    }

    /**
     * Switches to the building at position. It sets flatid, records the building as visited for
     * the current type, reloads floorlist, shows the floor list instead of the grading panel,
     * clears the form, rebuilds the room list and fetches ids again; the progress dialog closes
     * 500 ms later.
     */
    private void changflat(int position) {
        flatindex = position;
        ShowDialog("正在切换楼栋");
        flatid = flatlist.get(position).getFlatId();// 当前楼栋;
        switch (type) {
            case 0:
                boolean hasWeekFlatid = false;
                // The string is split and each part compared whole, so id 1 does not match "12".
                // For example, "4" becomes "4,7" on switching to 7, and switching back to 4 leaves
                // "4,7".
                String[] weekFlatSrr = weekFlatString.split(",");
                String thisWeekFlatid = flatid;
                for (int i = 0; i < weekFlatSrr.length; i++) {
                    if (thisWeekFlatid.equals(weekFlatSrr[i]) && thisWeekFlatid.length() == weekFlatSrr[i].length()) {
                        hasWeekFlatid = true;
                        break;
                    }
                }
                if (!hasWeekFlatid) {
                    weekFlatString = weekFlatString + "," + thisWeekFlatid;
                }
                SharePreUtils.put(this, "weekFlatString", weekFlatString);
                break;
            case 1:
            case 2:
                boolean hasHalfMonthFlatid = false;
                String[] halfMonthFlatSrr = halfMonthFlatString.split(",");
                String thisHalfMonthFlatid = flatid;
                for (int i = 0; i < halfMonthFlatSrr.length; i++) {
                    if (thisHalfMonthFlatid.equals(halfMonthFlatSrr[i]) && thisHalfMonthFlatid.length() == halfMonthFlatSrr[i].length()) {
                        hasHalfMonthFlatid = true;
                        break;
                    }
                }
                if (!hasHalfMonthFlatid) {
                    halfMonthFlatString = halfMonthFlatString + "," + thisHalfMonthFlatid;
                }
                SharePreUtils.put(this, "halfMonthFlatString", halfMonthFlatString);
                break;
            case 5:
                boolean hasDayFlatid = false;
                String[] DayFlatSrr = dayFlatString.split(",");
                String thisDayFlatid = flatid;
                for (int i = 0; i < DayFlatSrr.length; i++) {
                    if (thisDayFlatid.equals(DayFlatSrr[i]) && thisDayFlatid.length() == DayFlatSrr[i].length()) {
                        hasDayFlatid = true;
                        break;
                    }
                }
                if (!hasDayFlatid) {
                    dayFlatString = dayFlatString + "," + thisDayFlatid;
                }
                SharePreUtils.put(this, "dayFlatString", dayFlatString);
                String weekString = SharePreUtils.read(this, "dayFlatString");
                break;
        }
        // 楼层列表
        floorlist = JsonUtils.getAllRoom(service.getJsonByFlatid(flatid));
        // The grading panel stays hidden until a room is picked in the new building.
        ll_grade_rank.setVisibility(View.GONE);
        ll_content.setVisibility(View.VISIBLE);
        flatadapter.setCurrentItem(position);
        flatadapter.notifyDataSetChanged();
        clearInfo();
        setRoom();
        getIdFromRoomCheckResult();
        // The Handler is created on the main thread, so the delayed hide runs there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ll_content.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        }, 500);
    }

    List<Map<String, String>> groups;
    List<List<Map<String, String>>> childs;

    // *******************左侧楼栋列表********************

    // ********************左侧楼层列表********************
    @SuppressWarnings("unchecked")
    public void setRoom() {
        // Builds the group data ("g", the floor name) and the child data for the room list. Each
        // child shows its "purpose" when that is set and its "roomname" otherwise, and also
        // carries "roomId". Positions map one to one onto floorlist, which onChildClick and
        // updataQQlist rely on.
        groups = new ArrayList<>();
        childs = new ArrayList<>();
        for (int i = 1; i <= floorlist.size(); i++) {
            Map<String, String> group = new HashMap<>();
            group.put("g", floorlist.get(i - 1).get("floorname").toString());
            groups.add(group);
            List<Map<String, String>> child = new ArrayList<>();
            List<Map<String, Object>> rlist = (List<Map<String, Object>>) floorlist.get(i - 1).get("roomList");
            for (int j = 0; j < rlist.size(); j++) {
                Map<String, String> childdata = new HashMap<>();
                if (rlist.get(j).get("purpose") != null && !TextUtils.isEmpty(rlist.get(j).get("purpose").toString())) {
                    childdata.put("c", rlist.get(j).get("purpose").toString());
                } else {
                    childdata.put("c", rlist.get(j).get("roomname").toString());
                }
                childdata.put("roomId", rlist.get(j).get("roomid").toString());
                child.add(childdata);
            }
            childs.add(child);
        }
        sela = new QQListAdapter(this, qqlv_grade, groups, R.layout.group,
                new String[]{"g"}, new int[]{R.id.groupto}, childs, R.layout.childs, new String[]{"c"}, new int[]{R.id.textChild});
        qqlv_grade.setAdapter(sela);
    }

    // ********************左侧楼层列表********************

    // 房间点击事件
    @SuppressWarnings("unchecked")
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                final int groupPosition, final int childPosition, long id) {
        // Shows the grading panel and refreshes the checked-room ids. Unsaved edits ask for
        // confirmation; the negative button does nothing, so the previous room's form stays.
        // Returning false leaves the click unconsumed.
        ll_grade_rank.setVisibility(View.VISIBLE);
        ll_content.setVisibility(View.GONE);
        getIdFromRoomCheckResult();

        if (isChanged()) {
            new AlertDialog(this)
                    .builder()
                    .setContent("您还没有保存，是否进入另一间")
                    .setNegativeButton("否，我点错了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setPositiveButton("是的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updataQQlist(groupPosition, childPosition);
                    ischanged = false;
                }
            }).show();
        } else {
            updataQQlist(groupPosition, childPosition);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void updataQQlist(int groupPosition, int childPosition) {
        // roomId comes from floorlist at the tapped positions. clearInfo runs before
        // getSavedRecord so that a saved record overwrites a blank form.
        roomId = ((List<Map<String, Object>>) floorlist.get(groupPosition).get("roomList")).get(childPosition).get("roomid").toString();
        clearInfo();
        getSavedRecord();
        if (idFloorList != null && idFloorList.size() > 0) {
            // Uses the same floor and room positions on the server's idFloorList, so this works
            // only while both lists are ordered alike.
            idValue = idFloorList.get(groupPosition).getRoomlist().get(childPosition).getId();
        }
        // The stored positions are where the save handler continues from.
        cindex = childPosition;
        gindex = groupPosition;
        sela.setCindex(cindex);
        sela.setPindex(gindex);
        sela.notifyDataSetChanged();
        // Closes the progress dialog the save handler opened, after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismissDialog();
            }
        }, 500);
    }

    /**
     * 获取寝室打分记录
     */
    private void getSavedRecord() {
        // Looks up the local record for this room, type and semester. If one exists, it restores
        // the memo, score, grid highlight, chosen tags and photos and sets issaved; otherwise it
        // clears issaved so isChanged can react.
        Map<String, Object> map = service.getRoomCheckByRoomid(roomId,
                String.valueOf(type), JsonUtils
                        .parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
        if (map != null && map.size() > 0) {
            issaved = true;
            if (map.get("memo") != null && !TextUtils.isEmpty(map.get("memo").toString())) {
                et_rank_info.setText(String.valueOf(map.get("memo")));
            }
            score = map.get("score").toString();
            tv_rank.setText(score);
            // changeDesLable empties string and idString, so both are restored from the record
            // only after it runs.
            changeDesLable(score);
            for (int i = 0; i < rankList.size(); i++) {
                if (score.equals(rankList.get(i))) {
                    gradeRankLabelAdapter.setSelectIndex(i);
                }
            }
            idString = map.get("labelid").toString();
            string = map.get("labeldesc").toString();
            String[] labeldesc_srr = string.split(",");
            for (int i = 0; i < labelList.size(); i++) {
                for (int j = 0; j < labeldesc_srr.length; j++) {
                    if (labeldesc_srr[j].equals(labelList.get(i))) {
                        // The tag cloud's i-th child is treated as the view of labelList entry i,
                        // and a matching saved description is shown as selected in blue.
                        TextView tv = (TextView) descriptionLable_tcv.getChildAt(i);
                        tv.setSelected(true);
                        tv.setTextColor(Color.parseColor("#0000ff"));
                        descriptionLable_tcv.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.dormlabel_blue));
                    }
                }
            }
            // 照片
            if (map.get("pic") != null && !"".equals(map.get("pic").toString())) {
                String pic = map.get("pic").toString();
                if (pic.length() > 2) {
                    String[] arraypic = pic.substring(1, pic.length() - 1).split(",");
                    for (String path : arraypic) {
                        pathlist.add(path.trim());
                    }
                    adapter.setList(pathlist);
                }
            }
        } else {
            issaved = false;
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // super handles the clicks BaseActivity owns. Save refreshes the ids, requires a score,
        // writes locally through grade(), then syncs or broadcasts and moves on to the next room.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_savescore:
                getIdFromRoomCheckResult();//点击保存的时候默认需要刷新一下房间数据
                final String semesterId = JsonUtils
                        .parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString();
                if (TextUtils.isEmpty(score)) {
                    ShowToast(this, "请选择一个检查成绩");
                } else {
                    ShowDialog("正在切换房间");
                    if (grade()) {
                        // Syncs only when the "isSyncOpen" preference is on and NetUtil reports a
                        // network; otherwise the record stays local and the progress broadcast is
                        // sent instead.
                        if (SharePreUtils.readBoolean(this, "isSyncOpen")
                                && NetUtil.isCheckNet(this)) {// 如果同步开启，并且有网络
                            Intent intent = new Intent(this,
                                    DormCheckService.class);
                            intent.putExtra("labelid", idString);
                            intent.putExtra("labeldesc", string);
                            intent.putExtra("roomId", roomId);
                            intent.putExtra("checktype", type);
                            intent.putExtra("datetext", datetext);
                            intent.putExtra("semesterId", semesterId);
                            intent.putExtra("memo", et_rank_info.getText()
                                    .toString());
                            intent.putExtra("rating", score);
                            intent.putExtra("id", idValue);
                            // The photo paths are joined with commas for the service, so ["a","b"]
                            // becomes "a,b".
                            String picString = "";
                            for (int i = 0; i < pathlist.size(); i++) {
                                if (i == 0) {
                                    picString = picString + pathlist.get(i);
                                } else {
                                    picString = picString + "," + pathlist.get(i);
                                }
                            }
                            intent.putExtra("pic", picString);
                            startService(intent);
                        } else {
                            // 当前保存的房间
                            Intent intentBroadCast = new Intent();
                            // Sends the "roomcheckprogress" broadcast with value 1 when not
                            // syncing.
                            intentBroadCast.setAction("android.intent.action.roomcheckprogress");
                            intentBroadCast.putExtra("roomcheckprogress", 1);
                            sendBroadcast(intentBroadCast);
                        }
                        ischanged = false;
                        // Pre-increments cindex to try the next room on this floor. For a floor of
                        // 3 rooms, cindex 1 becomes 2 and room 2 loads; from cindex 2 it becomes
                        // 3, and the next floor is tried.
                        if (++cindex < ((List<Map<String, Object>>) floorlist.get(gindex).get("roomList")).size()) {// 下一间房
                            updataQQlist(gindex, cindex);
                            qqlv_grade.post(new Runnable() {
                                @Override
                                public void run() {
                                    qqlv_grade.requestFocusFromTouch();
                                    qqlv_grade.setSelection(cindex - 1);
                                }
                            });
                        } else if (++gindex < floorlist.size()) {// 下一层楼
                            // The next floor's first room is loaded after calling onGroupClick for
                            // the previous and the new floor positions and scrolling to the top.
                            qqlv_grade.onGroupClick(qqlv_grade, null, gindex - 1, 0);
                            qqlv_grade.onGroupClick(qqlv_grade, null, gindex, 0);
                            qqlv_grade.post(new Runnable() {
                                @Override
                                public void run() {
                                    qqlv_grade.requestFocusFromTouch();
                                    qqlv_grade.setSelection(0);
                                }
                            });
                            updataQQlist(gindex, 0);
                        } else {
                            // Past the last room of the last floor, both positions are set back to
                            // that last room so they stay valid indexes, and the user is told
                            // there is no next room.
                            gindex = floorlist.size() - 1;
                            cindex = ((List<Map<String, Object>>) floorlist.get(gindex).get("roomList")).size() - 1;
                            // 最后一间
                            ShowToast(this, "没有下一间了");
                            btn_savescore.setText("保存");
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            dismissDialog();
                                        }
                                    }, 500);
                        }
                    } else {
                        // If the local insert fails, the dialog just closes and the form stays on
                        // this room.
                        dismissDialog();
                    }
                }
                break;
            case R.id.left_iv:
                setResult(RESULT_OK);
                break;
        }
    }

    public boolean grade() {
        // Builds the local record for the current room from the form: score, labels, photos,
        // semester, week and day, with sync set to 0. The memo is added only when it is not blank.
        // It sets datetext by type and returns insertRoomCheck's result, which decides whether the
        // save handler moves on.
        HashMap<String, Object> map = new HashMap<>();
        map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
        map.put("roomid", roomId);
        map.put("score", score);
        map.put("type", type);
        map.put("sync", 0);
        // The pathlist object itself goes into the map.
        map.put("pic", pathlist);
        map.put("adminid", SharePreUtils.read(this, "adminid"));
        map.put("semesterid", JsonUtils
                .parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String currentDayStr = format.format(curDate);
        map.put("currentday", currentDayStr);
        map.put("labelid", idString);
        map.put("labeldesc", string);
        if (!TextUtils.isEmpty(et_rank_info.getText().toString().trim())) {
            map.put("memo", et_rank_info.getText().toString());
        }
        // Type 0 stores the week number, types 1 and 2 the month from getSysMonth, and type 5
        // today's yyyy-MM-dd date.
        switch (type) {
            case 0:
                map.put("datetext", JsonUtils
                        .parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
                datetext = JsonUtils
                        .parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString();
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
        return service.insertRoomCheck(map);
    }

    /**
     * Reports unsaved edits only for rooms without a local record, when a score, a non-blank memo
     * or a photo is present. For example, a new room with score "B" returns true, while an edited
     * room loaded from a record returns false.
     */
    private boolean isChanged() {
        if (!issaved) {
            if (!TextUtils.isEmpty(score)
                    || !TextUtils.isEmpty(et_rank_info.getText().toString()
                    .trim()) || pathlist.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                // The camera request asked for three permissions, and the picker opens only if all
                // three were granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    showPicturePicker();
                } else {
                    Toast.makeText(this, "拍照授权失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case READ_EXTERNAL_REQUEST_CODE:
                // Once storage can be read, setPhoto adds the captured photo to pathlist and
                // refreshes the grid.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityUtils.setPhoto(pathlist, adapter);
                } else {
                    Toast.makeText(this, "读取存储授权失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful capture (request 1024), the photo is added at once below API 23 or
        // when storage reading is already granted; otherwise the permission is requested and
        // onRequestPermissionsResult adds it.
        super.onActivityResult(requestCode, resultCode, data);
        // 1024: 拍照返回
        if (resultCode == RESULT_OK && 1024 == requestCode) {
            if (Build.VERSION.SDK_INT < 23) {
                ActivityUtils.setPhoto(pathlist, adapter);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,}, READ_EXTERNAL_REQUEST_CODE);

            } else {
                ActivityUtils.setPhoto(pathlist, adapter);
            }
        }
    }
}
