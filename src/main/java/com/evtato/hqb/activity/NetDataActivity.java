/*
 * Runs a loading screen that downloads setup data from the backend, caches it in preferences and a
 * local database, and opens MainActivity once every expected step has finished. Each request
 * carries a tag name, and onNext switches on that tag to store the response and send the next
 * request, so control moves through HttpManager callbacks rather than down one method. The
 * getAppSet response decides which optional request chains run and sets netAccount, the number of
 * steps expected. progess counts finished steps, and starMain compares the two after every
 * response. A failed network check or request switches to a failure layout that offers Wi-Fi
 * settings or a retry, and the retry starts over with a login.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.AppUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements HttpOnNextListener so the HttpManager built in onCreate reports each tagged response
 * to onNext and each failure to onError.
 */
public class NetDataActivity extends BaseActivity implements HttpOnNextListener {

    /**
     * Feature names from the getAppSet response. The list is empty until that response arrives,
     * and it decides both which optional chains run and how many steps netAccount expects.
     */
    private List<String> functionSetup = new ArrayList<>();
    private HttpManager manager;
    /**
     * Shared request parameters. getFlats, getBeds and scoreSetups put flatid or type into this
     * same map, so those entries stay in it for every later request built from it.
     */
    private Map<String, Object> map;
    /**
     * Collects raw responses under preference keys and is written out in one save in starMain. The
     * reLogin response replaces it with the parsed user info.
     */
    private Map<String, Object> spmap;
    private ProgressBar pb_netdata;
    /**
     * Finished-step counter. It is raised at the end of every onNext call and once more by the
     * bed-insert thread.
     */
    int progess = 0;
    /**
     * Expected step count. It stays 100 until getAppSet sets it, so progress shown before then is
     * measured against 100.
     */
    private int netAccount = 100;
    private long t;
    private long t1;
    private long t2;
    private long t3;
    private boolean fristLogin;

    private List<Map<String, Object>> bedlist;
    private int roomListIndex = 0;
    private int roomDataIndex = 0;
    private TextView tv_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        manager = new HttpManager(this, this);
        map = CallWSUtil.getParaMap(this);
        fristLogin = getIntent().getBooleanExtra("fristLogin", false);
        spmap = new HashMap<>();
        bedlist = new ArrayList<>();

        t = System.currentTimeMillis();
        if (NetUtil.isCheckNet(this)) {
            // The flag stays false until starMain sets it to true, so a load that stops partway
            // leaves it false.
            SharePreUtils.saveBoolean("DataIntegrity", false, this);
            if (fristLogin) {
                tv_update.setText("第一次使用，正在加载数据");
                getAppSet();
            } else {
                // On a later login the stored credentials are sent again and the saved "check"
                // entry is blanked.
                reLogin();
                Map<String, Object> smap = new HashMap<>();
                smap.put("check", "");
                SharePreUtils.save(smap, this);
            }
        } else {
            NetError();
        }
    }

    /**
     * Resets the counters and rebuilds the loading layout. It runs on create and before every
     * retry, so a retry counts its steps from zero.
     */
    private void initView() {
        setContentView(R.layout.activity_setnetdata);
        roomListIndex = 0;
        roomDataIndex = 0;

        progess = 0;

        pb_netdata = (ProgressBar) findViewById(R.id.pb_netdata);
        tv_update = (TextView) findViewById(R.id.tv_update);
        final TextView tv_reLogin = (TextView) findview(R.id.tv_reLogin);
        tv_reLogin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ActivityUtils.ReLogin(NetDataActivity.this);
                progess = 0;
                return false;
            }
        });
        // The relogin link appears only after 10 seconds of loading. Long-pressing it calls
        // ActivityUtils.ReLogin and zeroes progess.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_reLogin.setVisibility(View.VISIBLE);
            }
        }, 10000);
    }

    /**
     * Replaces the loading layout with the failure layout. Any progress bar reference held from
     * before is then no longer on screen until initView runs again.
     */
    private void NetError() {
        setContentView(R.layout.failed_activity);
        ((TextView) findViewById(R.id.mid_tv)).setText("数据加载失败");
        ((TextView) findViewById(R.id.tv_failed)).setText("请检查网络连接是否正常！请退出重新加载!");
        ((ImageView) findViewById(R.id.right_iv)).setVisibility(View.GONE);
        TextView tv_checknet = (TextView) findview(R.id.tv_checknet);
        TextView tv_relogin = (TextView) findview(R.id.tv_relogin);
        tv_relogin.setVisibility(View.VISIBLE);
        tv_checknet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline, this opens Wi-Fi settings, and onActivityResult retries
                // when the user comes back. Once online, it retries at once.
                if (!NetUtil.isCheckNet(NetDataActivity.this))
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), WIFI);
                else {

                    ShowToast(NetDataActivity.this, "网络正常，尝试重新下载数据");
                    initView();
                    reLogin();
                }
            }
        });

        tv_relogin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ActivityUtils.ReLogin(NetDataActivity.this);
                progess = 0;
                return false;
            }
        });
    }

    /**
     * fristLogin is cleared before the request so that, when getAppSet answers, netAccount counts
     * this login response as an extra step.
     */
    private void reLogin() {
        fristLogin = false;
        // This local map hides the shared field, so only the account and password are sent, not
        // the common parameters.
        Map<String, Object> map = new HashMap<>();
        map.put("useraccount", SharePreUtils.read(this, "userAccount"));
        map.put("password", SharePreUtils.read(this, "password"));
        HttpPost login = new HttpPost("reLogin", "https://backend.example/Geese_Apartment/public/login/login/", map);
        login.setShowProgress(false);
        manager.doHttpDeal(login);
    }

    private void getAppSet() {
        HttpGetPage get = new HttpGetPage("getAppSet",
                "http://backend.example/Geese_Apartment/public/padset/get_pad_set", map);
        manager.doHttpDeal(get);
    }

    private void getTimeSetup() {
        HttpGetPage get = new HttpGetPage("getTimeSetup",
                "http://backend.example/Geese_Apartment/basesetup/timesetup/get_list", map);
        manager.doHttpDeal(get);
    }

    private void getFloorList() {
        HttpGetPage get = new HttpGetPage("getFloorList",
                "http://backend.example/Geese_Apartment/flatdata/school/get_floor_list", map);
        manager.doHttpDeal(get);
    }

    private void getRegisterSetup() {
        HttpGetPage get = new HttpGetPage("getRegisterSetup",
                "http://backend.example/Geese_Apartment/register/registertelsetup/get_tel_list", map);
        manager.doHttpDeal(get);
    }

    private void getRoomData(String flatid) {
        map.put("flatid", flatid);
        HttpGetPage get = new HttpGetPage("getRoomData",
                "http://backend.example/Geese_Apartment/mobil/basemsg/flatdetail", map);
        manager.doHttpDeal(get);
    }

    private void getRoomList(String flatid) {
        map.put("flatid", flatid);
        HttpGetPage get = new HttpGetPage(flatid + "room",
                "http://backend.example/Geese_Apartment/flatdata/rooms/get_rooms_list", map);
        manager.doHttpDeal(get);
    }

    /**
     * Reads the saved flat ids from preferences and puts them into the shared map under flatid
     * before the request.
     */
    private void getFlats() {
        map.put("flatid", SharePreUtils.read(this, "flatids"));
        HttpGetPage get = new HttpGetPage("getFlats",
                "http://backend.example/Geese_Apartment/mobil/basemsg/get_rooms_list", map);
        manager.doHttpDeal(get);
    }

    private void getBeds() {
        map.put("flatid", SharePreUtils.read(this, "flatids"));
        HttpGetPage get = new HttpGetPage("getBeds",
                "http://backend.example/Geese_Apartment/mobil/basemsg/flatdetail", map);
        manager.doHttpDeal(get);
    }

    private void scoreBaseSetup() {
        HttpGetPage get = new HttpGetPage("scoreBaseSetup",
                "http://backend.example/Geese_Apartment/evaluation/scsetups/get_base_setup", map);
        manager.doHttpDeal(get);
    }

    private void getTabel() {
        HttpGetPage get = new HttpGetPage("getTabel",
                "http://backend.example/Geese_Apartment/register/labelsetup/get_item_list", map);
        manager.doHttpDeal(get);
    }

    /**
     * The type is added to the tag, for example "scoreSetups2", so onNext can tell the four
     * responses apart and chain 0 to 1 to 2 to 3.
     */
    private void scoreSetups(int type) {
        map.put("type", type);
        HttpGetPage get = new HttpGetPage("scoreSetups" + type,
                "http://backend.example/Geese_Apartment/evaluation/scsetups/get_list", map);
        manager.doHttpDeal(get);
    }

    private void getIllegal() {
        HttpGetPage get = new HttpGetPage("getIllegal",
                "http://backend.example/Geese_Apartment/evaluation/llsetups/get_type_list", map);
        manager.doHttpDeal(get);
    }

    private void kd_getTableList() {
        HttpGetPage get = new HttpGetPage("kd_getTableList",
                "http://backend.example/Geese_Apartment/kdevaluation/setups/get_list", map);
        manager.doHttpDeal(get);
    }

    private void kd_getBaseSetup() {
        HttpGetPage get = new HttpGetPage("kd_getBaseSetup",
                "http://backend.example/Geese_Apartment/kdevaluation/setups/get_base_setup", map);
        manager.doHttpDeal(get);
    }

    private void getModel() {
        HttpGetPage model = new HttpGetPage("getModel",
                "http://backend.example/Geese_Apartment/dormmark/modelsetup/get_model_setup", map);
        manager.doHttpDeal(model);
    }

    private void getModelCollege() {
        HttpGetPage model = new HttpGetPage("getModelCollege",
                "http://backend.example/Geese_Apartment/dormmark/scoresetup/get_mode_college", map);
        manager.doHttpDeal(model);
    }

    private void getTableList() {
        HttpGetPage model = new HttpGetPage("getTableList",
                "http://backend.example/Geese_Apartment/dormmark/scoresetup/get_score_table", map);
        manager.doHttpDeal(model);
    }

    private void getSDIllegal() {
        HttpGetPage model = new HttpGetPage("getSDIllegal",
                "http://backend.example/Geese_Apartment/dormmark/lllegalsetup/get_lllegal_item", map);
        manager.doHttpDeal(model);
    }

    /**
     * Back presses are ignored so the load cannot be left halfway.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Request code for the Wi-Fi settings screen. onActivityResult does not check it and retries
     * on any result.
     */
    private static final int WIFI = 18001;

    @Override
    public void onNext(String resulte, String mothead) {
        switch (mothead) {
            case "reLogin":
                spmap = JsonUtils.parseUserInfo(resulte);
                SharePreUtils.save(spmap, this);

                getAppSet();
                break;
            case "getAppSet":
                spmap.put("functionSetup", resulte);
                functionSetup = Arrays.asList(JsonUtils.getPadSet(resulte));
                // Eight base steps: getAppSet, getFloorList, getFlats, getBeds, the bed insert,
                // getTimeSetup, getRegisterSetup and getTabel. For example, a later login with all
                // three features gives 8 + 1 + 6 + 2 + 4 = 21.
                netAccount = 8;
                if (!fristLogin) netAccount++;
                if (functionSetup.contains("宿舍考评")) netAccount += 6;//宿舍考评需要走6步进度
                if (functionSetup.contains("宿舍检查")) netAccount += 2;//宿管检查需要走两步进度
                if (functionSetup.contains("寝室考评")) netAccount += 4;//寝室考评需要走4步进度
                // These two chains run in parallel. One goes floor list, flats, beds, then time
                // setup; the other goes register setup, then label table.
                getFloorList();
                getRegisterSetup();

                break;
            case "getFloorList":
                spmap.put("flats", resulte);
                // The floor list is also written to the local database, not only kept for
                // preferences.
                GradeService service = new GradeService(NetDataActivity.this);
                service.addFlats(resulte);
                getFlats();
                break;

            case "getTimeSetup":
                // Time setup is requested only after the bed insert, and it then starts up to
                // three optional chains at the same moment, one per enabled feature.
                spmap.put("time", resulte);
                if (functionSetup.contains("宿舍考评"))
                    scoreBaseSetup();
                if (functionSetup.contains("宿舍检查"))
                    kd_getTableList();
                if (functionSetup.contains("寝室考评"))
                    getModel();
                break;
            case "scoreBaseSetup":
                spmap.put("scsetups", resulte);
                getIllegal();
                break;
            case "scoreSetups0":
                spmap.put("table_type_0", resulte);
                scoreSetups(1);
                break;
            case "scoreSetups1":
                spmap.put("table_type_1", resulte);
                scoreSetups(2);
                break;
            case "scoreSetups2":
                spmap.put("table_type_2", resulte);
                scoreSetups(3);
                break;
            case "scoreSetups3":
                spmap.put("table_type_3", resulte);
                // The last table response ends this chain.
                break;
            case "getIllegal":
                spmap.put("illegal", resulte);
                scoreSetups(0);
                break;
            case "getRegisterSetup":
                spmap.put("RegisterSetup", resulte);
                getTabel();
                break;
            case "getTabel":
                spmap.put("tabel", resulte);
                break;
            case "kd_getTableList":
                // The inspection table is parsed and saved straight away rather than held in
                // spmap.
                JsonUtils.parseAndSaveTable(this,resulte);
                kd_getBaseSetup();
                break;
            case "kd_getBaseSetup":
                spmap.put("kd_baseSetup", resulte);
                break;
            case "getFlats":
                JsonUtils.saveFlatsJson(this, resulte);
                getBeds();
                break;
            case "getBeds":
                bedlist = JsonUtils.paresBedList(this, resulte);

                // The database insert runs off the main thread. Its increment is the bed-insert
                // step, and the handler message then sends getTimeSetup from the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GradeService service = new GradeService(NetDataActivity.this);
                        service.insertBySql(bedlist);
                        progess++;
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            case "getModel":
                spmap.put("SDModel", resulte);
                getModelCollege();
                break;
            case "getModelCollege":
                JsonUtils.saveModelCollege(this, resulte);
                getTableList();
                break;
            case "getTableList":
                JsonUtils.parseAndSaveTable(this, resulte);
                getSDIllegal();
                break;
            case "getSDIllegal":
                spmap.put("SDIllegal", resulte);
                break;
        }
        // The value used is the count before the increment. For example, with netAccount 21 and
        // progess 7, the bar shows 7 * 100 / 21 = 33, then progess becomes 8.
        pb_netdata.setProgress(progess++ * 100 / netAccount);
        // Completion is checked after every response, because the parallel chains can finish in
        // any order.
        starMain();
    }

    /**
     * Created as a field, so it is bound to the main thread's looper. Message 0 means the bed
     * insert has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getTimeSetup();
                    break;
            }
        }
    };

    private void starMain() {
        // Runs only once the count reaches the expected total. The cached responses and the app
        // version name are then saved together with one call.
        if (progess >= netAccount) {
            Log.i("OkHttp", "progress:" + progess + "----netAccount:" + netAccount);
            spmap.put("localVerName", AppUtils.getVerName(this));//最新保存一下更新

            SharePreUtils.save(spmap, this);
            pb_netdata.setProgress(100);
            startActivity(MainActivity.class);
            t3 = System.currentTimeMillis();
            // Tells RxBus subscribers that the account data changed before this screen closes.
            RxBus.getInstance().post("AccountChanged");
            SharePreUtils.saveBoolean("DataIntegrity", true, this);
            finish();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any failed request shows the failure screen. Progress is reset only when a retry calls
        // initView.
        NetError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only if the network is now available. Otherwise the failure screen stays.
        if (NetUtil.isCheckNet(this)) {
            initView();
            reLogin();
        }
    }
}
