/*
 * Runs room-by-room dormitory inspection scoring, with safety, cleanliness and personal-behaviour
 * pages held as three fragments in a pager. onCreate reads the mode (type), an optional history
 * date, the building id list and the check id from the intent, then loads the scoring table; the
 * screen is built only if a table was found. Picking a building and then a room goes through
 * updataQQlist and initFrament, which re-initialise the fragments and overlay any stored record
 * for that room. The throttled save button calls grade() to insert the record, may start the sync
 * service, and then moves on to the next room or building. onActivityResult sends results from
 * detail screens back into the fragments, and the displayed total in tv_total is shared across
 * these steps.
 */
package com.evtato.hqb.kd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.FlatActivity;
import com.evtato.hqb.adapter.FragmentAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.NoScrollViewPager;
import com.evtato.hqb.widget.WidgetUtils;
import com.evtato.hqb.widget.dialog.AlertDialog;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class KDGradeActivity extends FlatActivity {

    /**
     * Local store used to look up scoring tables, beds per room and saved records.
     */
    public GradeService service;
    public String date;//点击历史记录传过来的时间，周，月，抽查
    /**
     * Any other value leaves tableId and list_table unset in getTable and the title empty in
     * setTitle.
     */
    public int type = 0;//0周，2月，3抽查
    private ArrayList<String> arrlist;//楼栋id列表，有哪几栋楼

    private LinearLayout ll_content;//显示打分分类，安全，卫生等，两级筛选隐藏与现实
    private LinearLayout ll_grade_titlebar;
    private LinearLayout ll_score;//总得分，规定是100分，减去扣分
    private RelativeLayout ll_savecolumn;

    private TextView tv_grade_personage;
    private TextView tv_grade_safe;
    private TextView tv_grade_total;
    private TextView tv_grade_clear;
    private TextView tv_total;

    private NoScrollViewPager viewpage;

    private List<TextView> tvlist;
    private List<Fragment> fragmentList;
    public KDGradeClearFragment clearFragment;
    public KDGradeBedFragment bedFragment;
    public KDSafeFragment safeFragment;

    private Button btn_savescore;// 保存打分，同步到服务器
    private int cindex;//qqlv_drom 菜单的孩子序列，区分开楼跟房间
    private int gindex;// qqlv_drom 菜单的父节点
    public List<Map<String, Object>> bedlist;//床位id列表

    /**
     * Text colours passed with textbg to WidgetUtils.changeChoose whenever the selected tab
     * changes.
     */
    private int[] textcoclor = {0xFF3B3D40, 0xFF2B5499};
    /**
     * Request codes matched in onActivityResult; SOCRE results carry the table, position,
     * groupposition, minus and score extras.
     */
    public static final int SOCRE  = 11011;
    public static final int ILLAGEL = 11012;
    public static final  int PHOTOSAFE = 11013;
    public static final  int PHOTOCLEAR = 11014;
    public static final  int PHOTOBED = 11015;


    /**
     * Id of the table in use: the week or month table from the base setup for types 0 and 2, or
     * the "tableId" extra for type 3. It is stored with each record.
     */
    public String tableId ;
    /**
     * Also stored as the record's time value when type is 3.
     */
    public int checkId; //抽查id

    private  TextView title;

    /**
     * When null, onCreate finishes the activity. getSavedRecord reads index 1 as the cleanliness
     * table and index 2 as the behaviour table.
     */
    public List<KDGradeTable> list_table;//打分表
    /**
     * Set to the chosen position by flatChanged. onflatindex is synced with it from the
     * building-switch dialog.
     */
    private int flatindex = 0;
    private int onflatindex =0;

    /**
     * While true, moving to another room or building skips the unsaved-change prompt.
     */
    public boolean issaved = false;//判断当前房间是否保存打分数据
    private int[] textbg = {R.color.group_gray, R.color.white};

    /**
     * Parsed from the "kd_baseSetup" preference on every getTable call; supplies the week and
     * month table ids.
     */
    private KDBaseSetup setup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_kd);
        title = (TextView) findViewById(R.id.mid_tv);

        service = new GradeService(this);
        date = getIntent().getStringExtra("date");
        type = getIntent().getIntExtra("type", 0);

        // Building data comes from the "flats" preference, while the intent limits which building
        // ids are listed.
        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        arrlist = (ArrayList<String>) getIntent().getSerializableExtra("flatidlist");
        checkId = getIntent().getIntExtra("checkId", 0);
        // Must run before the null check below, because the layout is only built when a table
        // exists.
        getTable();
        if(list_table==null){
            ShowToast(this,"没有正在使用的打分表！");
            finish();
        }else{
            findView();
            initview();
        }
        // The title view was found before the branch, so this runs even when the activity is
        // finishing.
        setTitle();

    }


    /**
     * Without a history date the title names the mode. With a date it becomes a record title and
     * appends roomName. Type 3 also appends the "title" extra.
     */
    private void setTitle() {
        String stitle = "";
        switch (type){
            case 0:
                if(TextUtils.isEmpty(date)){
                    stitle = "周打分";
                }else{
                    stitle = "周打分记录"+roomName;
                }
                break;
            case 2:
                if(TextUtils.isEmpty(date)){
                    stitle = "月打分";
                }else{
                    stitle = "月打分记录"+roomName;
                }
                break;
            case 3:
                if(TextUtils.isEmpty(date)){
                    stitle = "抽查打分--"+getIntent().getStringExtra("title");
                }else{
                    stitle = "抽查打分记录--"+getIntent().getStringExtra("title")+roomName;
                }
                break;
        }
        title.setText(stitle);
    }

    /**
     * In history mode (date set), the room id from the intent replaces the one the base class
     * chose, so bedlist is loaded for the viewed record's room.
     */
    @Override
    protected void initRoom() {
        super.initRoom();
        if(!TextUtils.isEmpty(date)){
            roomId = getIntent().getStringExtra("roomId");
        }
        bedlist = service.selectBedByRoomid(roomId);
    }

    /**
     * Called again from onChildClick and initFrament, so list_table is re-read from the store each
     * time. For type 3 the string extra goes through Integer.valueOf, which throws
     * NumberFormatException if it is missing or not numeric.
     */
    public void getTable() {
        setup = JsonUtils.getKDBaseSetup(SharePreUtils.read(this, "kd_baseSetup"));
        switch (type) {
            case 0:
                tableId = setup.getWeek()+"";
                list_table = service.getTableById(setup.getWeek());   //周
                break;
            case 2:
                tableId = setup.getMonth()+"";
                list_table = service.getTableById(setup.getMonth());   //月
                break;
            case 3:
                tableId = getIntent().getStringExtra("tableId");
                list_table = service.getTableById(Integer.valueOf(tableId)); //抽查
                break;
        }
    }

    /**
     * Registers this activity as the click handler of the three tab labels, so tab switching goes
     * through onClick.
     */
    private void findView() {
        findViewById(R.id.right_iv).setVisibility(View.GONE);

        ll_grade_titlebar = (LinearLayout) findViewById(R.id.ll_grade_titlebar);
        ll_score = (LinearLayout) findViewById(R.id.ll_score);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_savecolumn = (RelativeLayout) findViewById(R.id.ll_savecolumn);


        tv_grade_safe = (TextView) findViewById(R.id.tv_grade_safe);
        tv_grade_clear = (TextView) findViewById(R.id.tv_grade_clear);
        tv_grade_total = (TextView) findViewById(R.id.tv_grade_total);
        tv_grade_personage = (TextView) findViewById(R.id.tv_grade_personage);
        tv_total = (TextView) findViewById(R.id.tv_total);

        btn_savescore = (Button) findViewById(R.id.btn_savescore);

        tv_grade_safe.setOnClickListener(this);
        tv_grade_clear.setOnClickListener(this);
        tv_grade_personage.setOnClickListener(this);

        /**
         * 使用RxView防重点击，间隔时间为2000毫秒
         */
        RxView.clicks(btn_savescore)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    // Only the first click in each two-second window reaches saveRecord.
                    @Override
                    public void call(Void aVoid) {
                        saveRecord();
                    }
                });
    }

    /**
     * tvlist and fragmentList are filled in the same order, so tvlist.indexOf(v) in onClick is
     * also the page index.
     */
    private void initview() {

        tvlist = new ArrayList<>();
        tvlist.add(tv_grade_safe);
        tvlist.add(tv_grade_clear);
        tvlist.add(tv_grade_personage);

        fragmentList = new ArrayList<>();
        safeFragment = new KDSafeFragment();
        clearFragment = new KDGradeClearFragment();
        bedFragment = new KDGradeBedFragment();

        fragmentList.add(safeFragment);
        fragmentList.add(clearFragment);
        fragmentList.add(bedFragment);

        viewpage = (NoScrollViewPager) findViewById(R.id.vp_fragment);
        viewpage.setNoScroll(true);
        // The limit is above the page count, so all three fragments stay alive and their score
        // fields and lists can be read while another page is shown.
        viewpage.setOffscreenPageLimit(4);
        FragmentManager manager = getSupportFragmentManager();
        FragmentAdapter fadapter = new FragmentAdapter(manager, fragmentList);
        viewpage.setAdapter(fadapter);
        viewpage.setCurrentItem(0);


        // Buildings are listed first, then the room is chosen, and bedlist depends on the roomId
        // that initRoom sets.
        initFlatListview(arrlist);//初始化楼房信息
        initRoom();//房间信息
        setRoom();

    }

    /**
     * Asks only when the current room is unsaved and differs from its default scores. "No" keeps
     * the current building; "yes" switches to the clicked one.
     */
    @Override
    protected void onFlatItemClick(final int position) {

        if (!issaved && isChanged()) {
            new AlertDialog(this).builder().setContent("您还没有保存，是否进入另一栋楼").setNegativeButton("否，我点错了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onflatindex = flatindex;
                }
            }).setPositiveButton("是的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flatindex = onflatindex;
                    flatChanged(position);
                }
            }).show();

        } else {
            flatChanged(position);
        }
    }

    /**
     * Resets to the first tab and hides the save bar before the base class switches buildings.
     * After 500 ms the grade title bar is hidden, ll_content is shown and the progress dialog is
     * closed.
     */
    @Override
    protected void flatChanged(int position) {
        flatindex = position;
        ShowDialog("正在切换楼栋");
        viewpage.setCurrentItem(0);
        ll_savecolumn.setVisibility(View.GONE);
        super.flatChanged(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_grade_titlebar.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        }, 500);
    }

    /**
     * Public setter for the score text shown in the ll_score row.
     */
    public void setTv_total(String score) {
        tv_total.setText(score);
    }

    /**
     * 判断数据是否已改变未保存
     */
    private boolean isChanged() {
        // The safety score starts at 100, so any other value means deductions were recorded.
        if (100 != safeFragment.safeScore) {

            return true;
        }
        // Null rows and rows without sub nodes are skipped; any changed behaviour sub item counts
        // as unsaved.
        for (KDGradeItem item : bedFragment.beditemlist) {
            if (item == null || item.getSubNodes() == null)
                continue;
            for (KDGradeItem subitem : item.getSubNodes()) {
                if (subitem.isChanged()) {
                    return true;
                }
            }
        }
        // A cleanliness score of -1 is treated like 100, so for example 95 counts as changed but
        // -1 does not.
        if(-1 != clearFragment.scroe && 100 != clearFragment.scroe){
            return true;
        }
        return false;
    }


    /**
     * The first room click after a building switch restores the title bar and save column, hides
     * ll_content and reloads the table. Returning false leaves the click unhandled for the list's
     * default behaviour.
     */
    @Override
    public boolean onChildClick(final ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
        if (View.GONE == ll_grade_titlebar.getVisibility()) {
            ll_grade_titlebar.setVisibility(View.VISIBLE);
            ll_savecolumn.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            getTable();
        }
        if (!issaved && isChanged()) {
            // The negative button does nothing, so the current room stays loaded.
            new AlertDialog(this).builder().setContent("您还没有保存，是否进入另一间").setNegativeButton("否，我点错了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setPositiveButton("是的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updataQQlist(groupPosition, childPosition);
                }
            }).show();
        } else {
            updataQQlist(groupPosition, childPosition);
        }
        return false;
    }

    /**
     * 初始化各打分页面，并加载当前房间已保存的数据
     */
    public void initFrament() {
        // list_table is refreshed before each fragment is re-initialised, and any saved data is
        // then laid over the fresh pages.
        getTable();
        bedFragment.initView();
        clearFragment.initView();
        safeFragment.initView();
        ll_score.setVisibility(View.VISIBLE);
        // Page 0 (safety) is selected at the end, so the total starts with the safety score.
        tv_total.setText(safeFragment.safeScore+"");
        Map<String, Object> map;
        // Live scoring looks up the room's record for this type, while history mode looks up the
        // record for the given date.
        if(TextUtils.isEmpty(date)){
            map = service.getKDGrade(roomId, type);
        }else{
            map = service.getKDGrade(roomId, date, type);
        }
        if (null != map && map.size() > 0) {
            issaved = true;
            getSavedRecord(map);
        } else {
            issaved = false;
        }
        WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, 0);
    }

    /**
     * 切换到指定房间并刷新打分页面
     *
     * @param groupPosition
     * @param childPosition
     */
    private void updataQQlist(final int groupPosition, final int childPosition) {
        // Room id comes from floorlist[group]["roomList"][child]["roomid"]. The stored indices are
        // what saveRecord advances from.
        roomId = ((List<Map<String, Object>>) floorlist.get(groupPosition).get("roomList")).get(childPosition).get("roomid").toString();
        tv_total.setText("");
        bedlist = service.selectBedByRoomid(roomId);
        this.cindex = childPosition;
        this.gindex = groupPosition;
        sela.setCindex(cindex);
        sela.setPindex(gindex);
        sela.notifyDataSetChanged();
        initFrament();
        // Closes the dialog that saveRecord or flatChanged opened, after the pages have been
        // rebuilt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, 500);
    }


    /**
     * 为打分界面加载保存的数据
     *
     * @param map 数据库查询返回的map
     */
    private void getSavedRecord(Map<String, Object> map) {
        // Every map value is turned into a string before parsing. A missing key makes toString()
        // throw before the try block.
        String safescore = map.get("safescore") + "";
        tv_total.setText(safescore);
        String clearscorelist = map.get("clearscorelist").toString();

        try {
            // clearscorelist is a flat JSON array of {"score"} objects in group-then-leaf order.
            // For example, groups with 2 and 3 leaves use indices 0–1 for group 0 and 2–4 for
            // group 1.
            JSONArray roomscore = new JSONArray(clearscorelist);
            for (int i = 0; i < list_table.size(); i++) {
                int index = 0;

                List<KDGradeItem> newlist = clearFragment.list;
                for (int j = 0; j < list_table.get(1).getItemList().size(); j++) { //初始化清洁卫生分子项
                    for (int k = 0; k < list_table.get(1).getItemList().get(j).getSubNodes().size(); k++) { //找出可打分的叶子节点
                        JSONObject roomobj = roomscore.getJSONObject(index);
                        index++;
                        int score = JSONCatch.parseInt("score", roomobj);
                        newlist.get(j).getSubNodes().get(k).setMark(score + "");
                    }
                }
                clearFragment.adapter.setList(newlist);
                clearFragment.adapter.notifyDataSetChanged();
                clearFragment.setListHeight();
                try{
                    // If the stored cleanliness score does not parse, it falls back to the full
                    // 100.
                    clearFragment.scroe = Integer.valueOf(map.get("clearscore") + "");

                }catch (NumberFormatException e){
                    clearFragment.scroe = 100;
                }
            }
            // Photo paths are stored in bracketed, comma-separated list form. For example,
            // "[/a.jpg, /b.jpg]" yields two trimmed paths, and "[]" (length 2) adds none.
            String clearmemopath = map.get("clearmemopath").toString();
            if (clearmemopath.length() > 2) {
                String[] arraypic = clearmemopath.substring(1, clearmemopath.length() - 1).split(",");
                for (String path : arraypic) {
                    clearFragment.pathlist.add(path.trim());
                }
                clearFragment.setPhotolist(clearFragment.pathlist);
            }
            String scoreitem = map.get("scoreitem").toString();
            // Entries are flattened as bed row j times table-2 item k. With 2 beds and 3 items
            // there are 6 entries, and bed 1, item 0 is at index 3.
            JSONArray bedscore = new JSONArray(scoreitem);
            for (int i = 0; i < list_table.size(); i++) {
                int index = 0;
                List<KDGradeItem> newlist = bedFragment.beditemlist;
                for (int j = 0; j < bedFragment.beditemlist.size(); j++) { //初始化人员行为分子项
                    for (int k = 0; k < list_table.get(2).getItemList().size(); k++) { //找出可打分的叶子节点
                        JSONObject bedobj = bedscore.getJSONObject(index);
                        index++;
                        int score = JSONCatch.parseInt("score", bedobj);
                        newlist.get(j).getSubNodes().get(k).setMark(score + "");
                    }
                }
                bedFragment.adapter.setList(newlist);
                bedFragment.adapter.notifyDataSetChanged();
                bedFragment.setListHeight();
            }
            String permemopath = map.get("permemopath").toString();

            if (permemopath.length() > 2) {
                String[] arraypic = permemopath.substring(1, permemopath.length() - 1).split(",");
                for (String path : arraypic) {
                    bedFragment.pathlist.add(path.trim());
                }
                bedFragment.setPhotolist(bedFragment.pathlist);
            }


            String safescorelist = map.get("safescorelist").toString();

            // Each entry has an itemid and an optional bedid. Every leaf collects the entries with
            // its item id, scanning the array from the end, as sub nodes; an empty bedid becomes
            // "0".
            JSONArray illlist = new JSONArray(safescorelist);
            int count = 0;
            for (int j = 0; j < safeFragment.list.size(); j++) {
                for (int k = 0; k < safeFragment.list.get(j).getSubNodes().size(); k++) { //找出可打分的叶子节点，并获得他们所在的床位（如果有床位）
                    int itemId = Integer.valueOf(safeFragment.list.get(j).getSubNodes().get(k).getItemId());
                    List<KDGradeItem> sub = new ArrayList<>();
                    for (int i = illlist.length()-1; i >= 0; i--) {
                        JSONObject obj = illlist.getJSONObject(i);
                        String bedid = JSONCatch.parseString("bedid", illlist.getJSONObject(i));
                        int itemid = JSONCatch.parseInt("itemid", obj);
                        if (itemId == itemid) {
                            ++count;
                            KDGradeItem item = new KDGradeItem();
                            if ("".equals(bedid)) {
                                item.setBedId("0");
                            } else {
                                item.setBedId(bedid);
                            }
                            sub.add(item);
                        }
                    }
                    safeFragment.list.get(j).getSubNodes().get(k).setSubNodes(sub);
                }
            }
            // Called only after all leaves have received their sub nodes, and before the adapter
            // is refreshed with the list.
            safeFragment.getSorce();
            safeFragment.adapter.setList(safeFragment.list);
            safeFragment.adapter.notifyDataSetChanged();
            safeFragment.setListHeight();

            String safememopath = map.get("safememopath").toString();

            if (safememopath.length() > 2) {
                String[] arraypic = safememopath.substring(1, safememopath.length() - 1).split(",");
                for (String path : arraypic) {
                    safeFragment.pathlist.add(path.trim());
                }
                safeFragment.setPhotolist(safeFragment.pathlist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the tab cases then switch pages.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_grade_safe:
                ll_score.setVisibility(View.VISIBLE);
                tv_total.setText(safeFragment.safeScore+"");
                tv_grade_total.setText("安全检查分");
                WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, tvlist.indexOf(v));
                break;

            case R.id.tv_grade_clear:
                ll_score.setVisibility(View.VISIBLE);
                tv_total.setText(clearFragment.scroe+"");
                tv_grade_total.setText("卫生检查分");
                WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, tvlist.indexOf(v));
                break;

            case R.id.tv_grade_personage:
                // The behaviour page has no single total, so the score row is hidden.
                ll_score.setVisibility(View.GONE);
                WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, tvlist.indexOf(v));
                break;
            case R.id.left_iv:
                // Sets RESULT_OK for the calling screen; this handler itself does not finish the
                // activity.
                setResult(RESULT_OK);
                break;
        }

    }


    /**
     * 保存打分记录
     */
    private void saveRecord() {

        // The dialog opened here is closed by updataQQlist's delayed task, by the one-second task
        // at the end, or straight away on failure.
        ShowDialog("正在切换房间");
        if (grade()) {//评分成功
            // The sync service starts only when the "isSyncOpen" preference is on and the network
            // check passes.
            if (SharePreUtils.readBoolean(this,"isSyncOpen") && NetUtil.isCheckNet(this)){
                Intent intent = new Intent(this, KDGradeSyncService.class);
                startService(intent);
            }
            // Advances to the next room in the same building. For example, after saving room 2 of
            // 5, cindex becomes 3 and that room is loaded.
            ++cindex;
            if (cindex < ((List<Map<String, Object>>) floorlist.get(gindex).get("roomList")).size()) { //保存后加载下一间评分
                updataQQlist(gindex, cindex);
                qqlv_drom.post(new Runnable() {
                    @Override
                    public void run() {
                        qqlv_drom.requestFocusFromTouch();
                        // The list is scrolled after layout, using cindex - 1.
                        qqlv_drom.setSelection(cindex - 1);
                    }
                });
            } else {
                ++gindex;
                if (gindex < floorlist.size()) { //保存后跳入下一栋楼继续评分

                    // onGroupClick is called twice, to collapse the previous building and then
                    // expand the next, before room 0 of that building is loaded.
                    qqlv_drom.onGroupClick(qqlv_drom, null, gindex - 1, 0);//先将之前展开的收回
                    qqlv_drom.onGroupClick(qqlv_drom, null, gindex, 0);//再展开下一栋，同时更新qqlistview
                    qqlv_drom.post(new Runnable() {
                        @Override
                        public void run() {
                            qqlv_drom.requestFocusFromTouch();
                            qqlv_drom.setSelection(0);
                        }
                    });
                    updataQQlist(gindex, 0);

                } else {//已经到达本届面的尽头
                    // Past the last building, the indices are clamped back to the last room so a
                    // further save stays in range.
                    gindex = floorlist.size() - 1;
                    cindex = ((List<Map<String, Object>>) floorlist.get(gindex).get("roomList")).size() - 1;
                    ShowToast(this, "没有下一间了");
                    btn_savescore.setText("没有下一间了");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    }, 1000);
                }
            }
        }else {
            dismissDialog();
        }
    }

    /**
     * 打分功能，数据存入数据库
     *
     * @return 返回保存状态
     */
    public boolean grade() {

        // Starts from CallWSUtil's base parameter map and adds the week and semester parsed from
        // the "time" preference.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek").toString());
        map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid").toString());
        map.put("roomid", roomId);
        map.put("type", type);
        map.put("tableid", tableId);
        // Each record is inserted with sync set to 0.
        map.put("sync", 0);
        map.put("clearscore", clearFragment.scroe);
        map.put("safescore", safeFragment.safeScore);
        // These fields were already read from safeFragment and clearFragment above, so the
        // fallback branches are reached only after that access.
        if (null != safeFragment) {
            map.put("safescorelist", safeFragment.getitemlist());
            map.put("safememopath", safeFragment.pathlist);
        } else {
            map.put("safescorelist", "[]");
            map.put("safememopath", "[]");
        }
        if (null != clearFragment) {
            map.put("clearscorelist", clearFragment.getScoreitem(clearFragment.list));
            map.put("clearmemopath", clearFragment.pathlist);
        } else {
            map.put("clearscorelist", "[]");
            map.put("clearmemopath", "[]");
        }
        if (null != bedFragment) {
            map.put("scoreitem", bedFragment.getScoreitem(bedFragment.beditemlist));
            map.put("permemopath", bedFragment.pathlist);
        } else {
            map.put("scoreitem", "[]");
            map.put("permemopath", "[]");
        }

        // The time key distinguishes records: the current week for type 0, the system month for
        // type 2, and checkId for type 3.
        switch (type) {
            case 0:
                map.put("time", map.get("currentweek"));
                break;
            case 2:

                map.put("time", TimeUtils.getSysMonth());
                break;
            case 3:
                map.put("time", checkId);
                break;
        }
        GradeService ser = new GradeService(this);
        // The method returns the insert result, and saveRecord advances only when it is true.
        return ser.insetKDGradeRecord(map);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Extras identify the edited leaf by group and position, plus the score text and
                // the deduction in minus.
                case SOCRE:
                    int table = data.getIntExtra("table", 0);
                    int position = data.getIntExtra("position", 0);
                    int groupposition = data.getIntExtra("groupposition", 0);
                    int minus = data.getIntExtra("minus", 0);
                    List<KDGradeItem> newlist;
                    if (table == 1) {//清洁卫生分分
                        newlist = clearFragment.list;
                        newlist.get(groupposition).getSubNodes().get(position).setMark(data.getStringExtra("score"));
                        clearFragment.adapter.setList(newlist);
                        clearFragment.adapter.notifyDataSetChanged();
                        // The new cleanliness score is the shown total minus the deduction,
                        // floored at 0; for example, 100 - 5 gives 95, and 100 - 120 gives 0. The
                        // total text must hold an integer here.
                        clearFragment.scroe = Integer.valueOf(tv_total.getText().toString())- minus;
                        if(clearFragment.scroe<=0){
                            clearFragment.scroe =0;
                        }
                        tv_total.setText(clearFragment.scroe+"");
                    } else {//人员行为分
                        newlist = bedFragment.beditemlist;
                        newlist.get(groupposition).getSubNodes().get(position).setMark(data.getStringExtra("score"));
                        bedFragment.adapter.setList(newlist);
                        bedFragment.adapter.notifyDataSetChanged();
                    }
                    break;
                // The safety fragment applies the result itself, and its recalculated score is
                // then shown.
                case ILLAGEL://安全检查问题项目
                    safeFragment.onActivityResult(requestCode, resultCode, data);
                    tv_total.setText(safeFragment.safeScore+"");
                    break;
                case PHOTOSAFE:
                    safeFragment.onActivityResult(requestCode, resultCode, data);//安全检查照片
                    break;
                case PHOTOCLEAR:
                    clearFragment.onActivityResult(requestCode, resultCode, data);//卫生检查照片
                    break;
                case PHOTOBED:
                    bedFragment.onActivityResult(requestCode, resultCode, data);//人员行为违纪照片
                    break;
            }
        } else {
            clearFragment.adapter.notifyDataSetChanged();
            bedFragment.adapter.notifyDataSetChanged();
        }

        // The base class sees every result after the fragments have.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
