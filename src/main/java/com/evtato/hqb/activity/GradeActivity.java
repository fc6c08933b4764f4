/*
 * Lets a checker score dormitory rooms one at a time and save each score locally. onCreate loads
 * the active score table for the requested type (0 to 3) and builds a pager of room, bed and
 * optional violation and photo fragments, chosen by the scsetups switches, next to the base
 * class's building and room lists. Picking a room runs updataQQlist and then initFrament, which
 * reloads the table, resets each fragment and overlays any stored record through getSavedRecord.
 * Score edits arrive through onActivityResult and set ischanged, which triggers an unsaved-changes
 * prompt before leaving the room or building. The save button calls grade() to insert the record,
 * then steps to the next room via gindex and cindex. A non-empty date extra opens a stored record
 * instead, and in that mode the button only browses.
 */
package com.evtato.hqb.activity;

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
import com.evtato.hqb.adapter.FragmentAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.GradeItem;
import com.evtato.hqb.entity.GradeTable;
import com.evtato.hqb.fragment.GradeBedFragment;
import com.evtato.hqb.fragment.GradeIllegalFragment;
import com.evtato.hqb.fragment.GradePhotoFragment;
import com.evtato.hqb.fragment.GradeRoomFragment;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.NoScrollViewPager;
import com.evtato.hqb.widget.WidgetUtils;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeActivity extends FlatActivity {
    /**
     * Request codes compared in onActivityResult: SOCRE routes a room or bed mark change, ILLAGEL
     * forwards the result to the violation fragment.
     */
    public static int SOCRE = 0x2b03;
    public static int ILLAGEL = 0x2b04;
    private LinearLayout ll_grade_titlebar;
    /**
     * Selects the table_type_N preference key in getTable, the title text, and which date value
     * grade() stores.
     */
    public int type = 0;
    private TextView tv_grade_room, tv_grade_bed, tv_grade_illegal, tv_grade_photo, tv_total, tv_ill;
    private Button btn_savescore;
    private TextView title;
    private RelativeLayout ll_savecolumn;
    private NoScrollViewPager viewpage;
    private List<Fragment> fragmentList;
    public GradeRoomFragment roomFragment;
    public GradeBedFragment bedFragment;
    public GradeIllegalFragment illegalfragment;
    public GradePhotoFragment photofragment;
    public List<GradeTable> list_table;
    /**
     * flatindex is set to the building position in flatChanged; onflatindex is only read and
     * written by the dialog in onFlatItemClick.
     */
    private int flatindex = 0, onflatindex = 0;
    /**
     * ischanged is set by every RESULT_OK in onActivityResult and cleared after a successful save
     * or a confirmed switch; issaved is true when the current room already has a stored record,
     * and then no prompt is shown.
     */
    public boolean ischanged = false;
    public boolean issaved = false;
    private List<TextView> tvlist;
    /**
     * Two-entry colour and background arrays passed to WidgetUtils.changeChoose to style the tab
     * row.
     */
    private int[] textcoclor = {0xFF3B3D40, 0xFF2B5499};
    private int[] textbg = {R.color.group_gray, R.color.white};
    public GradeService service;
    public List<Map<String, Object>> bedlist;
    private LinearLayout ll_content;
    /**
     * Feature switches read from the scsetups preference; a value of 0 enables the bed, role
     * (violation) and photo tabs, and the takephoto and wgphoto photo rules in grade().
     */
    private Map<String, Integer> scsetups;
    /**
     * A non-empty date means a stored record is being viewed; tableId is only assigned when date
     * is empty, which is also the only case in which grade() runs.
     */
    public String date, tableId;
    private ArrayList<String> arrlist;
    /**
     * Read from the intent and written into every saved grade as checkid.
     */
    private int checkId;
    /**
     * cindex and gindex are the child and group position of the current room in floorlist; the
     * save button increments them to find the next room.
     */
    private int cindex;
    private int gindex;
    /**
     * Pass flag stored with each grade. It starts at 1 for each room and is only recomputed when a
     * room item score comes back in onActivityResult.
     */
    private int passed = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() does not return, so setTitle still runs when no table exists; title is looked
        // up before that check so it is never null there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        title = (TextView) this.findViewById(R.id.mid_tv);
        service = new GradeService(this);
        date = getIntent().getStringExtra("date");
        type = getIntent().getIntExtra("type", 0);

        // The building list comes from the flats preference and must be set before initview builds
        // the building list from arrlist.
        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        arrlist = (ArrayList<String>) getIntent().getSerializableExtra("flatidlist");
        checkId = getIntent().getIntExtra("checkId", 0);
        getTable();

        if (list_table == null) {
            ShowToast(this, "没有正在使用的打分表！");
            this.finish();
        } else {
            findView();
            initview();
        }
        // Runs after initview so that, for a stored record, roomName already holds the "-"
        // prefixed room name taken from the intent.
        setTitle();
    }

    private void setTitle() {
        // Each type has a live and a record title; in record mode roomName is appended, so a room
        // name extra of A101 with type 0 gives "周打分记录-A101". A type outside 0 to 3 leaves the
        // title empty.
        String stitle = "";
        switch (type) {
            case 0:
                if (TextUtils.isEmpty(date)) {
                    stitle = "查寝周打分";
                } else {
                    stitle = "周打分记录" + roomName;
                }
                break;
            case 1:
                if (TextUtils.isEmpty(date)) {
                    stitle = "查寝日打分";
                } else {
                    stitle = "日打分记录" + roomName;
                }
                break;
            case 2:
                if (TextUtils.isEmpty(date)) {
                    stitle = "查寝月打分";
                } else {
                    stitle = "月打分记录" + roomName;
                }
                break;
            case 3:
                if (TextUtils.isEmpty(date)) {
                    stitle = "查寝抽查打分--" + getIntent().getStringExtra("title");
                } else {
                    stitle = "抽查打分记录--" + getIntent().getStringExtra("title") + roomName;
                }
                break;
        }
        title.setText(stitle);
    }

    @Override
    protected void initRoom() {
        // In record mode the room id from the intent replaces the one left by the base class
        // before beds are loaded, so bedlist belongs to the opened room.
        super.initRoom();// 左侧楼栋、房间列表
        if (!TextUtils.isEmpty(date)) {
            roomId = getIntent().getStringExtra("roomId");
        }
        bedlist = service.selectBedByRoomid(roomId);
    }

    public void getTable() {
        // Types other than 0 to 3 leave res null; onCreate treats a null list_table as "no table
        // in use" and closes the screen.
        String res = null;
        switch (type) {
            case 0:
                res = SharePreUtils.read(this, "table_type_0");
                break;
            case 1:
                res = SharePreUtils.read(this, "table_type_1");
                break;
            case 2:
                res = SharePreUtils.read(this, "table_type_2");

                break;
            case 3:
                res = SharePreUtils.read(this, "table_type_3");
                break;
        }
        // Called again by initFrament on every room change and by onChildClick when the panel
        // reopens, so the table is re-read from preferences each time.
        list_table = JsonUtils.parseGradeItem(this, res);
    }

    private void findView() {
        // Parsed here because initview, which runs right after, decides which tabs to create from
        // these switches.
        scsetups = JsonUtils.parseScsetups(SharePreUtils.read(this, "scsetups"));

        findViewById(R.id.right_iv).setVisibility(View.GONE);
        ll_grade_titlebar = (LinearLayout) findViewById(R.id.ll_grade_titlebar);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_savecolumn = (RelativeLayout) this.findViewById(R.id.ll_savecolumn);
        tv_grade_room = (TextView) this.findViewById(R.id.tv_grade_room);
        tv_grade_bed = (TextView) this.findViewById(R.id.tv_grade_bed);
        tv_grade_illegal = (TextView) this.findViewById(R.id.tv_grade_illegal);
        tv_grade_photo = (TextView) this.findViewById(R.id.tv_grade_photo);
        tv_total = (TextView) this.findViewById(R.id.tv_total);
        tv_ill = (TextView) this.findViewById(R.id.tv_ill);// 违章次数
        btn_savescore = (Button) this.findViewById(R.id.btn_savescore);

        tv_grade_room.setOnClickListener(this);
        tv_grade_bed.setOnClickListener(this);
        tv_grade_illegal.setOnClickListener(this);
        tv_grade_photo.setOnClickListener(this);
        btn_savescore.setOnClickListener(this);
    }

    /**
     * tvlist and fragmentList are filled in the same order, so a tab's index in tvlist is its
     * pager page. With role=1 and photo=0 the pages are room 0, bed 1, photo 2, and tapping the
     * photo tab selects index 2.
     */
    private void initview() {
        /********************** 设置viewpager *********************/
        tvlist = new ArrayList<TextView>();
        tvlist.add(tv_grade_room);
        fragmentList = new ArrayList<Fragment>();
        roomFragment = new GradeRoomFragment();
        fragmentList.add(roomFragment);
        // The bed fragment and tab are always added, even when the bed tab stays hidden, so
        // grade() and initFrament can use bedFragment without a null check.
        bedFragment = new GradeBedFragment();
        tvlist.add(tv_grade_bed);
        fragmentList.add(bedFragment);

        if (scsetups.get("bed") == 0) {
            tv_grade_bed.setVisibility(View.VISIBLE);
        }
        // The violation and photo fragments exist only when enabled and stay null otherwise, which
        // is why later code checks them for null.
        if (scsetups.get("role") == 0) {
            illegalfragment = new GradeIllegalFragment();
            tvlist.add(tv_grade_illegal);
            fragmentList.add(illegalfragment);
            tv_grade_illegal.setVisibility(View.VISIBLE);
            findview(R.id.ll_ill).setVisibility(View.VISIBLE);
        }
        if (scsetups.get("photo") == 0) {
            photofragment = new GradePhotoFragment();
            tvlist.add(tv_grade_photo);
            fragmentList.add(photofragment);
            tv_grade_photo.setVisibility(View.VISIBLE);
        }

        // 设置ViewPager的属性
        viewpage = (NoScrollViewPager) findViewById(R.id.vp_fragment);
        viewpage.setNoScroll(true);
        // A limit of 4 keeps every created page alive, so hideLv and initView calls in flatChanged
        // and initFrament reach fragments that are not on screen.
        viewpage.setOffscreenPageLimit(4);
        FragmentManager manager = getSupportFragmentManager();
        FragmentAdapter fadapter = new FragmentAdapter(manager, fragmentList);
        viewpage.setAdapter(fadapter);
        viewpage.setCurrentItem(0);
        /********************** 设置viewpager *********************/

        initFlatListview(arrlist);// 楼栋

        initRoom();// Room
        setRoom();
        // In live mode every save uses the first table's id. In record mode the building and room
        // lists are hidden and the scoring panel is shown at once.
        if (TextUtils.isEmpty(date)) {
            tableId = list_table.get(0).getTableId();
        } else {
            btn_savescore.setText("完成");
            lv_flat.setVisibility(View.GONE);
            qqlv_drom.setVisibility(View.GONE);
            ll_grade_titlebar.setVisibility(View.VISIBLE);
            ll_savecolumn.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            // initRoom already copied roomId from the intent when date is set, so this lookup and
            // the assignment below use the same room.
            bedlist = service.selectBedByRoomid(roomId);
            roomId = getIntent().getStringExtra("roomId");
            roomName = "-" + getIntent().getStringExtra("roomName");
            // "查看下一间" steps on from the opened room.
            for (int g = 0; g < floorlist.size(); g++) {
                List rooms = (List) floorlist.get(g).get("roomList");
                for (int c = 0; c < rooms.size(); c++) {
                    if (roomId.equals(((Map) rooms.get(c)).get("roomid").toString())) {
                        gindex = g;
                        cindex = c;
                    }
                }
            }
        }
    }

    @Override
    protected void onFlatItemClick(final int position) {
        if (!issaved) {
            if (ischanged) {
                new AlertDialog(this).builder().setContent("您还没有保存，是否进入另一栋楼")
                        .setNegativeButton("否，我点错了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onflatindex = flatindex;
                            }
                        }).setPositiveButton("是的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flatindex = onflatindex;
                        flatChanged(position);
                        ischanged = false;
                    }
                }).show();
            } else {
                flatChanged(position);
            }
        } else {
            flatChanged(position);
        }
    }

    @Override
    protected void flatChanged(int position) {
        flatindex = position;
        ShowDialog("正在切换楼栋");
        viewpage.setCurrentItem(0);
        roomFragment.hideLv();
        bedFragment.hideLv();
        if (illegalfragment != null) {
            illegalfragment.hideLv();
        }
        if (photofragment != null) {
            photofragment.hideLv();
        }
        ll_savecolumn.setVisibility(View.GONE);
        tv_total.setText("");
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
     * Subtracts the given score from the shown total, treating empty text as 0. Starting empty,
     * "3" gives -3 and a following "5" gives -8. Integer.valueOf throws NumberFormatException on
     * non-numeric text.
     */
    public void setTv_total(String score) {
        if (TextUtils.isEmpty(tv_total.getText()) || "".equals(tv_total.getText())) {
            tv_total.setText("" + (-Integer.valueOf(score)));
        } else {
            tv_total.setText(
                    "" + (Integer.valueOf(tv_total.getText().toString()) - Integer.valueOf(score)));
        }
    }

    public void setTv_ill(int num) {
        tv_ill.setText(num + "");// 违章次数
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
        // 选中一项后，跳转到此
        if (View.GONE == ll_grade_titlebar.getVisibility()) {
            ll_grade_titlebar.setVisibility(View.VISIBLE);
            ll_savecolumn.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            getTable();
        }
        if (!issaved) {
            if (ischanged) {
                new AlertDialog(this).builder().setContent("您还没有保存，是否进入另一间")
                        .setNegativeButton("否，我点错了", new View.OnClickListener() {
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
        } else {
            updataQQlist(groupPosition, childPosition);
        }
        return false;
    }

    /**
     * Order matters: the table is reloaded, every existing fragment is re-initialised, and only
     * then does a stored record overwrite the marks. Finally the first tab is selected.
     */
    public void initFrament() {
        getTable();
        if (roomFragment != null) {
            roomFragment.initView();
        }
        if (bedFragment != null) {
            bedFragment.initView();
        }
        if (illegalfragment != null) {
            illegalfragment.initView();
        }
        if (photofragment != null) {
            photofragment.initList();
        }

        Map<String, Object> map = null;
        if (TextUtils.isEmpty(date)) {
            // Live mode looks up the room's current grade for this type; record mode looks up the
            // grade stored for the given date.
            map = service.selectGradeByRoomid(roomId, String.valueOf(type));
        } else {
            map = service.selectHistoryGrade(roomId, date, String.valueOf(type));
        }

        // A found record both fills the fragments and marks the room as saved, which turns off the
        // leave prompt.
        if (null != map && map.size() > 0) {
            issaved = true;
            getSavedRecord(map);
        } else {
            issaved = false;
        }
        WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, 0);// 根据选的按钮切换颜色
    }

    private void updataQQlist(int groupPosition, int childPosition) {
        // Switching rooms resets the total display and the pass flag to 1, reloads beds, and moves
        // the room list highlight to the new position before the fragments are rebuilt.
        roomId = ((Map) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomid").toString();
        tv_total.setText("");
        passed = 1;
        bedlist = service.selectBedByRoomid(roomId);// roomId
        this.cindex = childPosition;
        this.gindex = groupPosition;
        sela.setCindex(cindex);
        sela.setPindex(gindex);
        sela.notifyDataSetChanged();
        initFrament();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, 500);
    }

    /**
     * Copies a stored record into the fragments. A JSONException from any part, such as an array
     * shorter than the number of items, is caught at the end, so the parts after it are skipped.
     */
    private void getSavedRecord(Map<String, Object> map) {
        String scoreitem = map.get("scoreitem").toString();
        try {
            JSONArray roomscore = new JSONArray(scoreitem);
            // Room scores form one flat array in table order, group j then sub-item k, with index
            // running across all groups. A score of -1 adds 1 to the total, 0 or more adds itself,
            // other negatives add nothing. Marks [2, -1, 0, -3] give a total of 3.
            for (int i = 0; i < list_table.size(); i++) {
                int index = 0, total = 0;
                if ("寝室分".equals(list_table.get(i).getTitle())) {
                    List<GradeItem> newlist = roomFragment.list;
                    for (int j = 0; j < list_table.get(i).getItemList().size(); j++) {
                        for (int k = 0; k < list_table.get(i).getItemList().get(j).getSubNodes().size(); k++) {
                            JSONObject roomobj = roomscore.getJSONObject(index);
                            index++;
                            int score = JSONCatch.parseInt("score", roomobj);
                            if (score == -1) {
                                total++;
                            } else if (score >= 0) {
                                total += score;
                            }
                            newlist.get(j).getSubNodes().get(k).setMark(score);
                        }
                    }
                    roomFragment.adapter.setList(newlist);
                    roomFragment.adapter.notifyDataSetChanged();
                    // Only tables titled 寝室分 are read, and index restarts for each one, so with
                    // several such tables the shown total comes from the last.
                    tv_total.setText(total + "");
                }
            }

            if (scsetups.get("bed") == 0) {
                String bedscoreitem = map.get("bedscoreitem").toString();
                JSONArray bedscore = new JSONArray(bedscoreitem);
                // Bed scores are bed-major: for each bed j, one entry per item of the 床位分 table,
                // so index = j * items + k. With 3 items, bed 1 item 0 is entry 3.
                for (int i = 0; i < list_table.size(); i++) {
                    int index = 0;
                    if ("床位分".equals(list_table.get(i).getTitle())) {
                        List<GradeItem> newlist = bedFragment.beditemlist;
                        for (int j = 0; j < bedFragment.beditemlist.size(); j++) {
                            for (int k = 0; k < list_table.get(i).getItemList().size(); k++) {
                                JSONObject bedobj = bedscore.getJSONObject(index);
                                index++;
                                int score = JSONCatch.parseInt("score", bedobj);
                                newlist.get(j).getSubNodes().get(k).setMark(score);
                            }
                        }
                        bedFragment.adapter.setList(newlist);
                        bedFragment.adapter.notifyDataSetChanged();
                    }
                }
            }

            if (scsetups.get("role") == 0) {// 违章
                String itemlist = map.get("itemlist").toString();
                JSONArray illlist = new JSONArray(itemlist);
                int count = 0;
                // For each violation item, gathers every stored entry with the same itemid,
                // scanning from last to first, so each sub list is in reverse stored order. An
                // empty bedid becomes "0". count adds up all matches, so entries matching no item
                // are not counted.
                for (int j = 0; j < illegalfragment.list.size(); j++) {
                    for (int k = 0; k < illegalfragment.list.get(j).getSubNodes().size(); k++) {
                        int itemId = Integer
                                .valueOf(illegalfragment.list.get(j).getSubNodes().get(k).getItemId());
                        List<GradeItem> sub = new ArrayList<GradeItem>();
                        for (int i = illlist.length() - 1; i >= 0; i--) {
                            JSONObject obj = illlist.getJSONObject(i);
                            String bedid = JSONCatch.parseString("bedid", illlist.getJSONObject(i));
                            int itemid = JSONCatch.parseInt("itemid", obj);
                            if (itemId == itemid) {
                                count++;
                                GradeItem item = new GradeItem();
                                if ("".equals(bedid)) {
                                    item.setBedId("0");
                                } else {
                                    item.setBedId(bedid);
                                }
                                sub.add(item);
                            }
                        }
                        illegalfragment.list.get(j).getSubNodes().get(k).setSubNodes(sub);
                    }
                }
                setTv_ill(count);
                illegalfragment.adapter.setList(illegalfragment.list);
                illegalfragment.adapter.notifyDataSetChanged();
            }

            if (scsetups.get("photo") == 0) {
                // Expects the list text wrapped in one character at each end, such as "[a, b]",
                // and trims each comma-separated part. Text of length 2 or less, such as "[]",
                // leaves the photo list as initFrament set it.
                String pic = map.get("pic").toString();
                if (pic.length() > 2) {
                    String[] arraypic = pic.substring(1, pic.length() - 1).split(",");// 对取出的String类型的地址数组进行分割
                    List<String> pathlist = new ArrayList<String>();
                    for (String s : arraypic) {
                        pathlist.add(s.trim());
                    }
                    photofragment.pathlist = pathlist;
                    photofragment.adapter.setList(pathlist);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for views handled by the base class.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_grade_room:
            case R.id.tv_grade_bed:
            case R.id.tv_grade_illegal:
                // 执行操作前切换状态
                WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, tvlist.indexOf(v));
                break;
            case R.id.tv_grade_photo:
                photofragment.showGv();
                WidgetUtils.changeChoose(viewpage, tvlist, textcoclor, textbg, tvlist.indexOf(v));
                break;
            case R.id.btn_savescore:// 下一间
                // In live mode the room must save before moving on; if grade() fails, its toast
                // explains why and the dialog is closed here. Sync starts only if the isSyncOpen
                // preference is set and the network is available. Record mode saves nothing and
                // only steps through rooms.
                ShowDialog("正在切换房间");
                if (TextUtils.isEmpty(date)) {
                    boolean gradeb = grade();
                    if (gradeb) {
                        if (SharePreUtils.readBoolean(this, "isSyncOpen")) {
                            if (NetUtil.isCheckNet(this)) {
                                Intent intent = new Intent(this, SyncService.class);
                                this.startService(intent);
                            }
                        }
                        ischanged = false;
                    } else {
                        dismissDialog();
                        break;
                    }
                } else {
                    btn_savescore.setText("查看下一间");
                }
                // Moves to the next room of the same group, or else to the first room of the next
                // group, where the list is told about the previous and new group before the room
                // loads.
                ++cindex;
                if (cindex < ((List) floorlist.get(gindex).get("roomList")).size()) {
                    updataQQlist(gindex, cindex);
                    qqlv_drom.post(new Runnable() {
                        @Override
                        public void run() {
                            qqlv_drom.requestFocusFromTouch();
                            qqlv_drom.setSelection(cindex - 1);
                        }
                    });
                } else {
                    ++gindex;
                    if (gindex < floorlist.size()) {
                        qqlv_drom.onGroupClick(qqlv_drom, null, gindex - 1, 0);
                        qqlv_drom.onGroupClick(qqlv_drom, null, gindex, 0);
                        qqlv_drom.post(new Runnable() {
                            @Override
                            public void run() {
                                qqlv_drom.requestFocusFromTouch();
                                qqlv_drom.setSelection(0);
                            }
                        });
                        updataQQlist(gindex, 0);
                    } else {
                        // Past the last room the indices are clamped back to it, so each further
                        // press increments both past the end again and shows the same message.
                        gindex = floorlist.size() - 1;
                        cindex = ((List) floorlist.get(gindex).get("roomList")).size() - 1;
                        ShowToast(this, "没有下一间了");
                        btn_savescore.setText("没有下一间了");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        }, 500);
                    }
                }
                break;
            case R.id.left_iv:// 返回
                // Only the result is set here; super.onClick has already seen this click.
                this.setResult(RESULT_OK);
                break;
        }
    }

    /**
     * Builds one grade record from the fragments and inserts it. Returns false without inserting
     * when a photo rule fails, after showing the matching toast.
     */
    public boolean grade() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("currentweek", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek"));
        map.put("roomid", roomId);// 房间ID
        map.put("typeid", Integer.valueOf(roomFragment.list.get(0).getTypeId()));// 房间打分表大分ID
        // bedtypeid is added only when the bed list has a first bed with a first sub-item.
        if (bedFragment != null && bedFragment.beditemlist != null && bedFragment.beditemlist.size() > 0 && bedFragment.beditemlist.get(0).getSubNodes() != null && bedFragment.beditemlist.get(0).getSubNodes().size() > 0 && bedFragment.beditemlist.get(0).getSubNodes().get(0) != null) {
            map.put("bedtypeid", Integer.valueOf(bedFragment.beditemlist.get(0).getSubNodes().get(0).getTypeId()));// 床位ID
        }
        map.put("tableid", Integer.valueOf(tableId));// 表
        map.put("scoreitem", GradeRoomFragment.getScoreitem(roomFragment.list));
        if (bedFragment != null) {
            map.put("bedscoreitem", GradeBedFragment.getScoreitem(bedFragment.beditemlist));
        } else {
            map.put("bedscoreitem", "[]");
        }
        map.put("type", type);
        map.put("sync", 0);
        map.put("checkid", checkId);
        map.put("passed", passed);
        // 设置考核人ID
        map.put("adminid", SharePreUtils.read(this, "adminid"));

        if (photofragment != null) {
            // The photo fragment's list goes in as is; an empty java.util list prints as "[]", the
            // same text as the fallback, which is what the photo checks below compare against.
            map.put("pic", photofragment.pathlist);
        } else {
            map.put("pic", "[]");
        }
        if (illegalfragment != null) {
            map.put("itemlist", illegalfragment.getitemlist());
        } else {
            map.put("itemlist", "[]");
        }

        // 设置时间
        switch (type) {
            case 0:
                map.put("date", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("currentWeek"));
                break;
            case 1:
                map.put("date", TimeUtils.getSysdate());
                break;
            case 2:
                map.put("date", TimeUtils.getSysMonth());
                break;
            case 3:
                map.put("date", TimeUtils.getSysdate());
                break;
        }
        boolean insertb = false;
        // With photos enabled, takephoto=0 needs at least one photo for every grade, and wgphoto=0
        // needs one whenever a violation is listed.
        if (scsetups.get("photo") == 0 && scsetups.get("takephoto") == 0 && "[]".equals(map.get("pic").toString())) {
            ShowToast(this, "必须拍照后才能打分");
        } else if (scsetups.get("photo") == 0 && scsetups.get("wgphoto") == 0 && !"[]".equals(map.get("itemlist").toString()) && "[]".equals(map.get("pic").toString())) {
            ShowToast(this, "有违章必须拍照后才能打分");
        } else {
            GradeService ser = new GradeService(this);
            insertb = ser.insertGrade(map);
        }

        return insertb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SOCRE) {
                int table = data.getIntExtra("table", 0);
                int position = data.getIntExtra("position", 0);
                int groupposition = data.getIntExtra("groupposition", 0);
                int minus = data.getIntExtra("minus", 0);
                if (table == 0) {
                    // 更换list的数据后，更换值显示
                    List<GradeItem> newlist = roomFragment.list;
                    newlist.get(groupposition).getSubNodes().get(position).setMark(Integer.valueOf(data.getStringExtra("score")));
                    roomFragment.adapter.setList(newlist);
                    roomFragment.adapter.notifyDataSetChanged();
                    tv_total.setText((Integer.valueOf(tv_total.getText().toString()) - minus) + "");
                    passed = (Integer.valueOf(tv_total.getText().toString()) >= Integer.valueOf(list_table.get(0).getPassValue())) ? 1
                            : 0;
                } else {
                    List<GradeItem> newlist = bedFragment.beditemlist;
                    newlist.get(groupposition).getSubNodes().get(position).setMark(Integer.valueOf(data.getStringExtra("score")));
                    bedFragment.adapter.setList(newlist);
                    bedFragment.adapter.notifyDataSetChanged();
                }

            } else if (requestCode == GradePhotoFragment.TAKE_PICTURE) {
                photofragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == ILLAGEL) {
                // 违章结果处理保存
                illegalfragment.onActivityResult(requestCode, resultCode, data);
            }
            // Any successful result marks the room as changed, including photo and violation
            // results.
            ischanged = true;
        } else {
            // On a cancelled result only the room and bed lists are redrawn;
            // super.onActivityResult always runs afterwards.
            roomFragment.adapter.notifyDataSetChanged();
            bedFragment.adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
