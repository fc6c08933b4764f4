/*
 * Shows the apartment-management home screen: a title bar with the user, role and current
 * building, a paged grid of function tiles, and a banner counting records not yet uploaded.
 * onCreate measures the screen to size the pager, then builds the tiles from the stored function
 * list. Progress arrives two ways, through a BroadcastReceiver registered in onCreate and
 * unregistered in onDestroy, and through an RxBus subscription that ends at DESTROY. Both update
 * the AppAdapter of the page holding the matching function. An account change rebuilds the title
 * and tiles from preferences.
 */
package com.evtato.hqb.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.AppAdapter;
import com.evtato.hqb.adapter.MyViewPagerAdapter;
import com.evtato.hqb.adapter.control.PageControl;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.Progress;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.service.RegisterSyncService;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.FlatPopupWindow;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class MainActivity extends BaseActivity {

    private int screenHeight;//屏幕高度
    private int statusBarHeight;//通知栏高度
    private int actionBarHeight;//actinBar高度
    private int restHeight;//剩余控件高度
    /**
     * Set to 0 in the constructor and not read anywhere in this class.
     */
    int dataCount;   //数据数量
    private List<Flat> flatList;
    private ViewPager viewPager; //对应的viewPager
    private PageControl pageControl;
    private MyViewPagerAdapter adapter;
    private List<AppAdapter> adapterlist;
    private Map<Integer, GridView> map;//gridView的集合
    /**
     * A float so that function.length / PAGE_SIZE in initViews is real division before Math.ceil.
     */
    private static final float PAGE_SIZE = 6;//每一页最多的展示的数据条数
    private ProgressReceiver receiver;
    private RelativeLayout rl_register_sync;//同步提示部分布局
    private TextView tv_register_tip;//同步提示部分布局
    /**
     * Guards against starting RegisterSyncService twice. onClick sets it, and the receiver clears
     * it only when register_progress reaches 100.
     */
    private boolean uploading = false;//是否正在上传
    private ImageView iv_register_sync;//上传未同步数据按钮
    private TextView tv_currentFlat;//切换楼栋
    private ImageView iv_moreFlat;//切换楼栋
    private FlatPopupWindow fpw;//切换楼栋的popwindw
    /**
     * Position in flatList of the stored "currentflatid", or -1 when not found; the title then
     * falls back to the first building.
     */
    private int index = -1;
    private GradeService service;
    private IntentFilter intentFilter;
    private Animation operatingAnim;
    private String res;
    private String[] function;
    private RelativeLayout toolbar_title;
    private final int REQUEST_PERMISSION = 111;
    private TextView info;   //显示用户名+归属部门
    private TextView title;
    private ImageView myinfo;   //头像

    /**
     * dataCount is set to 0 here, before onCreate runs.
     */
    public MainActivity() {
        dataCount = 0;  //初始化数据的数量
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTitle();
        // Must be found before getActionBarHeight, which attaches its pre-draw listener to this
        // view.
        toolbar_title = (RelativeLayout) findViewById(R.id.toolbar_title);
        getScreenHeight();
        getStatusBarHeight();
        getActionBarHeight();
        // Runs after the three height getters because it subtracts their stored fields.
        // actionBarHeight is still whatever was stored before any pre-draw pass.
        getRestHeight();
        // Uses restHeight and screenHeight computed just above to size the pager and indicator
        // row.
        getFunction();
        service = new GradeService(this);

        //加载旋转动画层
        operatingAnim = AnimationUtils.loadAnimation(this,R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        //广播接受者
        receiver = new ProgressReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.progress");
        intentFilter.addAction("android.intent.register.progress");
        intentFilter.addAction("android.intent.action.roomcheckprogress");
        intentFilter.addAction("android.com.geese.newMessage");
        registerReceiver(receiver, intentFilter);

        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed. Progress
        // objects only act at 100, and the string "AccountChanged" triggers a reload.
        RxBus.getInstance().toObserverable(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if(o instanceof Progress){
                    if(((Progress) o).getProgress() == 100){
                        rl_register_sync.setVisibility(View.GONE);
                        ShowToast(MainActivity.this,"同步完成");
                    }
                }else{
                    if ("AccountChanged".equals(o)) {
                        flatList = JsonUtils.getFlat(SharePreUtils.read(MainActivity.this,"flats"));
                        // With no buildings left the user is sent back to login, and the rebuild
                        // below is skipped by the return.
                        if (flatList.size()==0){
                            ActivityUtils.ReLogin(MainActivity.this);
                            ShowToast(MainActivity.this,"没有检测到楼栋数据，请重新登录");
                            return;
                        }
                        index = Utils.getIndexOfFlat(SharePreUtils.read(MainActivity.this,"currentflatid"),flatList);
                        tv_currentFlat.setText(index==-1?"当前楼栋："+flatList.get(0).getTitle():"当前楼栋："+flatList.get(index).getTitle());
                        // Inflating the layout again replaces every view, so initTitle re-finds
                        // and re-labels them and getFunction rebuilds the pager and tiles.
                        setContentView(R.layout.activity_main);
                        initTitle();
                        getFunction();
                    }
                }
            }
        });
        requestPermissionForGeese();
    }
    /**
     * 动态权限
     */
    private void requestPermissionForGeese() {
        // The request is only made on API 23+ and only when CAMERA is missing; the storage
        // permissions are asked for together with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[] {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,//往SD卡写入数据
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION);
        }
    }
    /**
     * 动态权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_PERMISSION:
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED&&grantResults[1]== PackageManager.PERMISSION_GRANTED&&grantResults[2]== PackageManager.PERMISSION_GRANTED){
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取剩余空间的高度
     */
    public int getRestHeight() {
        // Whatever is left below the status bar and the toolbar. For example, a 1920 screen with a
        // 72 status bar and a 168 toolbar gives 1680.
        restHeight = screenHeight - statusBarHeight - actionBarHeight;
        return restHeight;
    }

    /**
     * 获取手机状态通知栏高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimension. If it is absent the id is 0 and
        // the field keeps its earlier value, 0 at first.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * 获取actionBar高度
     */
    public int getActionBarHeight(){
        ViewTreeObserver vto = toolbar_title.getViewTreeObserver();
        // The listener fires before every frame and keeps actionBarHeight at the measured toolbar
        // height. Returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = toolbar_title.getMeasuredHeight();
                actionBarHeight = height;
                return true;
            }
        });
        // Returns the field as it stands now. The listener only changes it on later draw passes.
        return actionBarHeight;
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
        return screenHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the unsynced-records banner from per-type counts. onStart calls it, so it refreshes
     * each time the screen becomes visible.
     */
    private void setNoSyncTip() {
        List<Map<String, Object>> list = service.getRegisterCountByType();
        if (list.size() == 0){
            //全部同步上传时隐藏提示
            rl_register_sync.setVisibility(View.GONE);
        }else{
            rl_register_sync.setVisibility(View.VISIBLE);
            String tip = "";
            for (Map<String, Object> map:list) {
                // Maps funcType to a record label, and any type not listed adds nothing. For
                // example, {type 0, count 3} and {type 3, count 1} give "3条访客登记记录 1条晚归记录 待上传".
                switch ((int)map.get("funcType")) {
                    case 0:
                        tip += map.get("count")+"条访客登记记录 ";
                        break;
                    case 1:
                        tip += map.get("count")+"条借钥匙记录 ";
                        break;
                    case 2:
                        tip += map.get("count")+"条大宗物品进出记录 ";
                        break;
                    case 3:
                        tip += map.get("count")+"条晚归记录 ";
                        break;
                    case 4:
                        tip += map.get("count")+"条晚出记录 ";
                        break;
                    case 9:
                        tip += map.get("count")+"条异常出入记录 ";
                        break;
                    case 10:
                        tip += map.get("count")+"条违章物品记录 ";
                        break;
                }
            }
            tip+="待上传";
            tv_register_tip.setText(tip);
        }
    }
    private void initTitle() {
        // Reads the buildings from the JSON under "flats". The list is kept in flatList for the
        // popup and for later lookups.
        flatList = JsonUtils.getFlat(SharePreUtils.read(this,"flats"));
        tv_currentFlat = (TextView) findview(R.id.right_tv);
        tv_currentFlat.setVisibility(View.VISIBLE);
        tv_currentFlat.setOnClickListener(this);
        index = Utils.getIndexOfFlat(SharePreUtils.read(this,"currentflatid"),flatList);
        // With an empty list the building label keeps its layout text.
        if (!flatList.isEmpty()) {
            tv_currentFlat.setText(index==-1?"当前楼栋："+flatList.get(0).getTitle():"当前楼栋："+flatList.get(index).getTitle());
        }
        iv_moreFlat = (ImageView) findview(R.id.right_iv);
        iv_moreFlat.setVisibility(View.GONE);
        title = (TextView) findview(R.id.mid_tv);
        title.setText("公寓管理");

        info = (TextView) findview(R.id.left_tv);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(this);
        myinfo = (ImageView) findview(R.id.left_iv);

        iv_register_sync = (ImageView) findview(R.id.iv_register_sync);
        iv_register_sync.setOnClickListener(this);
        rl_register_sync = (RelativeLayout) findview(R.id.rl_register_sync);
        tv_register_tip = (TextView) findview(R.id.tv_register_tip);
        myinfo.setImageResource(R.drawable.main_head);
        // The label is the user name, with "(role)" added only when both are non-empty. For
        // example, name A and role B give "A(B)", and an empty name gives "".
        String sinfo = "";
        if(!TextUtils.isEmpty(SharePreUtils.read(this,"userName"))){
            sinfo += SharePreUtils.read(this,"userName");
        }
        if(!TextUtils.isEmpty(sinfo) && !TextUtils.isEmpty(SharePreUtils.read(this,"roleName"))){
            sinfo = sinfo + "(" + SharePreUtils.read(this,"roleName") + ")";
        }
        info.setText(sinfo);

    }

    /**
     * Creates the popup the first time, then only hands it the current flatList on later opens.
     */
    private void showPop() {
        if (fpw == null) {
            fpw = new FlatPopupWindow(this, flatList, tv_currentFlat);
            fpw.setOnChooseListener(new FlatPopupWindow.OnChooseListener() {
                @Override
                public void onClick(AdapterView<?> adapterView, View view, int i, long l) {
                    tv_currentFlat.setText("当前楼栋：" + flatList.get(i).getTitle());
                    // Saves the chosen building's id under "currentflatid", which initTitle reads
                    // through getIndexOfFlat.
                    SharePreUtils.put(MainActivity.this, "currentflatid", flatList.get(i).getFlatId());
                    fpw.dismiss();
                }
            });
        } else {
            fpw.setChooselist(flatList);
        }
        fpw.show(tv_currentFlat);
    }
    /**
     * 根据账号配置获取功能列表并初始化功能页
     */
    private void getFunction() {
        String extend = SharePreUtils.read(this, "extend");
        // An empty "extend", or the one listed value, loads the tile names from "functionSetup".
        // Any other value shows the single fixed function.
        if (TextUtils.isEmpty(extend) || "t_rbac_flat_admin".equals(extend)) {
            res = SharePreUtils.read(this, "functionSetup");
            function = JsonUtils.getPadSet(res);
        } else {
            function = new String[]{"寝室考评"};
        }
        if (function.length > 0) {
            initViews();
            viewPager = (ViewPager) findViewById(R.id.myviewpager);
            // Integer division happens first. With restHeight 1680 this gives 420 * 3 = 1260 px of
            // height, and the top margin equals statusBar plus toolbar height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) restHeight / 4 * 3);
            params.setMargins(0, screenHeight - restHeight, 0, 0);
            viewPager.setLayoutParams(params);
            adapter = new MyViewPagerAdapter(this, map);
            viewPager.setAdapter(adapter);
            // Keeps the page indicator in step with the page shown.
            viewPager.setOnPageChangeListener(new MyListener());
        } else {
            ShowToast(this,"您的学校没有开启任何功能");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setNoSyncTip();
    }

    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the highlight of the dot indicator to the page now showing.
            pageControl.selectPage((int) position);
        }
    }

    public void initViews() {
        // For example, 7 functions give ceil(7 / 6.0) = 2 pages, and 0 functions give 0 pages.
        int PageCount = (int) Math.ceil(function.length / PAGE_SIZE);
        adapterlist = new ArrayList<>();
        map = new HashMap<>();
        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(this);
            appPage.setGravity(Gravity.CENTER_HORIZONTAL);
            appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The page index i is passed so each adapter can show its share of the names. The same
            // adapter also handles item clicks.
            AppAdapter appadapter = new AppAdapter(this, function, i);
            appPage.setAdapter(appadapter);
            // One or two functions get that many columns and extra top padding. Three or more use
            // three columns with no top padding.
            switch (function.length){
                case 2:
                case 1:
                    appPage.setPadding(141, 260, 141, 0);
                    appPage.setNumColumns(function.length);
                    break;
                default:
                    appPage.setPadding(141, 00, 141, 0);
                    appPage.setNumColumns(3);
                    break;
            }
            appPage.setHorizontalSpacing(40);
            appPage.setVerticalSpacing(30);
            appPage.setOnItemClickListener(appadapter);
            // Keyed by page index; MyViewPagerAdapter reads this map to supply pages.
            map.put(i, appPage);
            adapterlist.add(appadapter);
        }
        LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
        // The dot indicator row gets one tenth of restHeight, for example 168 px when restHeight
        // is 1680.
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) restHeight / 10);
        group.setLayoutParams(groupParams);
        pageControl = new PageControl(this, group, PageCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_sync:
                // The upload is started only when there is a network, and only when no upload is
                // already running. The spinner keeps turning until the receiver sees
                // register_progress at 100.
                if (NetUtil.isCheckNet(this)) {
                    if(uploading){
                        ShowToast(this,"正在上传中...");
                    }else{
                        uploading = true;
                        //未上传数据
                        Intent intent = new Intent(this, RegisterSyncService.class);
                        startService(intent);
                        if (operatingAnim != null) {
                            iv_register_sync.startAnimation(operatingAnim);
                        }
                    }
                } else {
                    ShowToast(this, "请联网后在上传");
                }
                break;
            case R.id.right_iv:
            case R.id.right_tv:
                //楼栋切换
                showPop();
                break;
            case R.id.left_iv:
            case R.id.left_tv:
                //个人信息
                startActivity(MyInfomationActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        activityUtils.breakApp();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A result tagged "Grade" resets every progress kind on every page to -1.
            if ((data != null) && (data.hasExtra("comfrom")) && "Grade".equals(data.getStringExtra("comfrom"))) {
                for (AppAdapter appAdapter : adapterlist) {
                    appAdapter.setProgress(-1);
                    appAdapter.setRoomProgress(-1);
                    appAdapter.setKDProgress(-1);
                    appAdapter.setSDProgress(-1);
                }
            } else {
                if ((data != null) && (data.hasExtra("haveNew"))) {
                    HashMap<Integer, Boolean> haveNew = new HashMap<>();
                    haveNew.put(data.getIntExtra("type", 0), data.getBooleanExtra("haveNew", false));
                    // Dividing the function's position by 6 gives the page it is on; position 8
                    // gives page 1. If the name is missing, -1 / 6 is 0 in integer division, so
                    // page 0 is used.
                    adapterlist.get(Arrays.asList(function).indexOf("人员变动记录") / 6).setHaveNew(haveNew);
                }
            }
        }

    }

    /**
     * 接受广播的更新进度
     */
    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first extra present is handled, in this order: progress, roomcheckprogress,
            // kd_progress, sd_progress, register_progress, haveNew. Each goes to the page holding
            // its named function.
            if (intent.hasExtra("progress")) {
                adapterlist.get(Arrays.asList(function).indexOf("宿舍考评") / 6).setProgress(intent.getIntExtra("progress", 0));
            } else {
                if (intent.hasExtra("roomcheckprogress")) {
                    int progress = intent.getIntExtra("roomcheckprogress", 0);
                    adapterlist.get(Arrays.asList(function).indexOf("寝室检查") / 6).setRoomProgress(progress);
                } else {
                    if (intent.hasExtra("kd_progress")) {
                        adapterlist.get(Arrays.asList(function).indexOf("宿舍检查") / 6).setKDProgress(intent.getIntExtra("kd_progress", 0));
                    } else {
                        if (intent.hasExtra("sd_progress")) {
                            adapterlist.get(Arrays.asList(function).indexOf("寝室考评") / 6).setSDProgress(intent.getIntExtra("sd_progress", 0));
                        } else {
                            if (intent.hasExtra("register_progress")) {
                                if (intent.getIntExtra("register_progress", 0) == 100) {
                                    uploading = false;
                                    iv_register_sync.clearAnimation();
                                    rl_register_sync.setVisibility(View.GONE);
                                    ShowToast(MainActivity.this,"同步完成");
                                } else {
                                    // Starts the spinner for uploads reported in progress that
                                    // were not started by the button here, and does so only once.
                                    if(!uploading){
                                        uploading = true;
                                        if (operatingAnim != null) {
                                            iv_register_sync.startAnimation(operatingAnim);
                                        }
                                    }
                                }
                            } else {
                                if (intent.hasExtra("haveNew")) {
                                    // A one-entry map from "type" (default 0) to the haveNew flag,
                                    // given to the page with the change-record function.
                                    HashMap<Integer, Boolean> haveNew = new HashMap<>();
                                    haveNew.put(intent.getIntExtra("type", 0), intent.getBooleanExtra("haveNew", false));
                                    adapterlist.get(Arrays.asList(function).indexOf("人员变动记录") / 6).setHaveNew(haveNew);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
