/*
 * Runs the room-scoring screen. The user picks a building, then a room from the expandable list,
 * and that room's stored grade is loaded into paged fragments whose tab names appear in
 * lv_grade_title. updataQQlist finds the room and its college tables. initGrdae then rebuilds the
 * pages as one room/bed pair per table, followed by a violations page and a photo page. grade()
 * reads those pages back by position into one record for GradeService. saveRecord stores that
 * record, may start SDGradeSyncService, then moves on to the next room. isChanged guards building
 * switches, room switches and exit with a confirm dialog.
 */
package com.evtato.hqb.sd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.FlatActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.sd.adapter.MyAdapter;
import com.evtato.hqb.sd.adapter.TitleAdapter;
import com.evtato.hqb.sd.fragment.SDGradeBedFragment;
import com.evtato.hqb.sd.fragment.SDGradePhotoFragment;
import com.evtato.hqb.sd.fragment.SDGradeRoomFragment;
import com.evtato.hqb.sd.fragment.SDIllegalFragment;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.NoScrollViewPager;
import com.evtato.hqb.widget.dialog.AlertDialog;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class SDGradeActivity extends FlatActivity {
    private LinearLayout ll_score;
    public static final int SOCRE = 11011;
    public static final int ILLAGEL = 11012;
    private ArrayList<String> titleList;
    private ArrayList<Fragment> fragmentList;
    private FragmentManager fragmentManager;
    /**
     * Set from the "type" extra in onCreate (0 when the extra is absent). It picks the title
     * prefix in setTitle (0 weekly, 1 daily, 2 monthly, 3 spot check) and is stored as the
     * record's "source".
     */
    public int type = 1;
    public String collegeIds, date, modelid, modelname;
    private MyAdapter fadapter;
    private NoScrollViewPager viewpage;
    private ListView lv_grade_title;
    private TitleAdapter titleAdapter;
    public int checkId;
    private LinearLayout ll_content;
    private RelativeLayout ll_savecolumn;
    private Button btn_savescore;
    private List<String> arrlist;
    public GradeService service;
    private Map<String, Object> grademap;
    private TextView title, tv_total;
    private List<Map<String, String>> tableList;
    /**
     * Child and group position of the current room in floorlist; saveRecord steps them forward to
     * reach the next room.
     */
    private int cindex, gindex;
    private TextView tv_grade_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sd_activity_grade);
        title = findview(R.id.mid_tv);
        service = new GradeService(this);
        // A missing extra gives 0, which overrides the field's initial value of 1.
        type = getIntent().getIntExtra("type", 0);
        // Kept as a string because it is passed to GradeService lookups and written into the
        // record; a missing extra becomes "0".
        modelid = getIntent().getIntExtra("modelid", 0) + "";
        modelname = getIntent().getStringExtra("modelname");
        titleList = new ArrayList<>();
        // College and instructor roles see only the building ids GradeService returns for
        // colleges; other roles start with an empty list.
        if (isCollege()) {
            arrlist = service.getCollegeFlatids();
        } else {
            arrlist = new ArrayList<>();
        }
        checkId = getIntent().getIntExtra("checkId", 0);
        // findView must run before initview, because initview attaches the adapter and click
        // listener to lv_grade_title, which findView looks up.
        findView();
        initview();
        title.setText("日打分-" + modelname);
    }

    /**
     * Builds the title from type, roomName and modelname; a type outside 0..3 leaves the title
     * empty.
     */
    private void setTitle() {
        String stitle = "";
        switch (type) {
            case 0:
                stitle = "周打分-" + roomName;
                break;
            case 1:
                stitle = "日打分-" + roomName + "-" + modelname;
                break;
            case 2:
                stitle = "月打分-" + roomName;
                break;
            case 3:
                stitle = "抽查打分--" + getIntent().getStringExtra("title") + roomName;
                break;
        }
        title.setText(stitle);
    }

    @Override
    protected void getFloorList() {
        if (isCollege()) {
            // For college roles the rooms are filtered by the stored "collegeids" preference, so
            // only rooms of the user's colleges appear.
            floorlist = JsonUtils.getAllRoom(service.getJsonByFlatid(flatid), SharePreUtils.read(this, "collegeids"));
        } else {
            floorlist = JsonUtils.getAllRoom(service.getJsonByFlatid(flatid));
        }
    }

    /**
     * True only when the stored "extend" role is the college or the instructor role; this switches
     * building, room and college filtering throughout the screen.
     */
    private boolean isCollege() {
        String extend = SharePreUtils.read(this, "extend");
        return "t_rbac_college".equals(extend) || "t_rbac_instructor".equals(extend);
    }


    private void findView() {
        findViewById(R.id.right_iv).setVisibility(View.GONE);
        lv_grade_title = findview(R.id.lv_grade_title);
        ll_score = (LinearLayout) findViewById(R.id.ll_score);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_savecolumn = (RelativeLayout) findViewById(R.id.ll_savecolumn);
        tv_total = (TextView) findViewById(R.id.tv_total);
        btn_savescore = (Button) findViewById(R.id.btn_savescore);
        // throttleFirst passes the first tap and drops further taps for 2 seconds, so one quick
        // double tap cannot save twice and skip a room.
        RxView.clicks(btn_savescore).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                saveRecord();
            }
        });


    }

    private void initview() {
        titleAdapter = new TitleAdapter(titleList, this);
        lv_grade_title.setAdapter(titleAdapter);
        lv_grade_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                titleAdapter.setIndex(position);
                viewpage.setCurrentItem(position);
                // The total bar is shown only on a room page whose totalscore is not -1; every
                // other page hides it.
                if (fragmentList.get(position) instanceof SDGradeRoomFragment && ((SDGradeRoomFragment) fragmentList.get(position)).totalscore != -1) {
                    setTotalscore(((SDGradeRoomFragment) fragmentList.get(position)).totalscore + "");
                } else {
                    ll_score.setVisibility(View.GONE);
                }
            }
        });
        fragmentList = new ArrayList<>();
        viewpage = (NoScrollViewPager) findViewById(R.id.vp_fragment);
        viewpage.setNoScroll(true);
        fragmentManager = getSupportFragmentManager();

        fadapter = new MyAdapter(fragmentManager, fragmentList);
        viewpage.setAdapter(fadapter);

        // The building list, room setup and room selection run only after the pager and adapters
        // exist, since selecting a room rebuilds fragmentList.
        initFlatListview(arrlist);
        initRoom();
        setRoom();
    }

    /**
     * Rebuilds titles and pages for roomId. With separate true, two tables give titles and pages
     * [room A, bed A, room B, bed B, violations, photo]. grade() relies on this order: pair i sits
     * at i*2 and i*2+1, and the last two pages come last.
     */
    private void initGrdae(boolean separate) {
        titleList.clear();
        fragmentList.clear();
        // The stored record for this room, model and type; a missing "json", "itemlist" or "pic"
        // reaches the fragments as "".
        grademap = service.getSDGrade(roomId, modelid, type);
        if (separate) {
            for (Map<String, String> tableMap : tableList) {
                titleList.add("寝室(" + tableMap.get("shortname") + ")");
                titleList.add("床位(" + tableMap.get("shortname") + ")");
                fragmentList.add(SDGradeRoomFragment.newInstance(tableMap.get("collegeid"), grademap.get("json") == null ? "" : grademap.get("json").toString()));
                fragmentList.add(SDGradeBedFragment.newInstance(tableMap.get("collegeid"), grademap.get("json") == null ? "" : grademap.get("json").toString()));

            }
        } else {
            titleList.add("寝室");
            titleList.add("床位");
            fragmentList.add(SDGradeRoomFragment.newInstance(collegeIds, grademap.get("json") == null ? "" : grademap.get("json").toString()));
            fragmentList.add(SDGradeBedFragment.newInstance(collegeIds, grademap.get("json") == null ? "" : grademap.get("json").toString()));

        }


        titleList.add("违章");
        titleList.add("拍照");
        fragmentList.add(SDIllegalFragment.newInstance(grademap.get("itemlist") == null ? "" : grademap.get("itemlist").toString()));
        fragmentList.add(SDGradePhotoFragment.newInstance(grademap.get("pic") == null ? "" : grademap.get("pic").toString()));

        titleAdapter.setList(titleList);
        titleAdapter.notifyDataSetChanged();
        fadapter.setFragmentList(fragmentList);
        fadapter.notifyDataSetChanged();
        // Each rebuild returns to the first tab so that the tab highlight and the pager agree.
        titleAdapter.setIndex(0);
        viewpage.setCurrentItem(0);
        // Keeping every page alive lets isChanged and grade() read state from pages the user never
        // opened.
        viewpage.setOffscreenPageLimit(fragmentList.size());
        // No else branch here, so the total bar keeps whatever visibility it had before.
        if (fragmentList.get(0) instanceof SDGradeRoomFragment && ((SDGradeRoomFragment) fragmentList.get(0)).totalscore != -1) {
            setTotalscore(((SDGradeRoomFragment) fragmentList.get(0)).totalscore + "");
        }
    }

    /**
     * flatindex is the building last switched to; onflatindex is reset to it when the user
     * declines the switch.
     */
    private int flatindex = 0;
    private int onflatindex = 0;

    @Override
    protected void onFlatItemClick(final int position) {
        // Unsaved scores on the room, bed or violations pages prompt the user first; the switch
        // happens only on confirmation.
        if (isChanged()) {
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
                }
            }).show();
        } else {
            flatChanged(position);
        }
    }

    @Override
    protected void flatChanged(int position) {
        flatindex = position;
        ShowDialog("正在切换楼栋");
        // Goes back to the first page and hides the save bar before the base class reloads the
        // building.
        viewpage.setCurrentItem(0);
        ll_savecolumn.setVisibility(View.GONE);
        super.flatChanged(position);
        // After 500 ms the tabs are hidden and ll_content is shown, so no grading pages are
        // visible until a room is picked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_grade_title.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                dismissDialog();
            }
        }, 500);

    }

    public void setTotalscore(String score) {
        ll_score.setVisibility(View.VISIBLE);
        tv_total.setText(score);
    }

    /**
     * Returns "" when the total bar is hidden, so a total from another page is never reported.
     */
    public String getTotalscore() {
        return ll_score.getVisibility() == View.GONE ? "" : (tv_total.getText() == null ? "" : tv_total.getText().toString());
    }

    /**
     * Only room, bed and violations pages are checked; photo changes never trigger the unsaved
     * prompt.
     */
    private boolean isChanged() {
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof SDGradeRoomFragment) {
                if (((SDGradeRoomFragment) fragment).isChanged()) return true;
            } else if (fragment instanceof SDGradeBedFragment) {
                if (((SDGradeBedFragment) fragment).isChanged()) return true;
            } else if (fragment instanceof SDIllegalFragment) {
                if (((SDIllegalFragment) fragment).isChanged()) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
        // The first room tap after a building switch swaps ll_content for the tabs and the save
        // bar.
        if (View.GONE == lv_grade_title.getVisibility()) {
            lv_grade_title.setVisibility(View.VISIBLE);
            ll_savecolumn.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
        }
        if (isChanged()) {
            new AlertDialog(this).builder().setContent("您还没有保存，是否进入另一间")
                    .setNegativeButton("否，我点错了", new View.OnClickListener() {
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
        // Returns false, so the click is not consumed here.
        return false;
    }

    /**
     * Loads the room at the given group and child of floorlist and marks it as selected in the
     * list adapter.
     */
    private void updataQQlist(int groupPosition, int childPosition) {
        Map<String, Object> map = ((List<Map<String, Object>>) floorlist.get(groupPosition).get("roomList")).get(childPosition);
        // The room is reloaded when the id differs or ll_content is hidden. onChildClick always
        // hides ll_content first, so tapping the same room again also reloads it.
        if (!roomId.equals(map.get("roomid").toString()) || ll_content.getVisibility() != View.VISIBLE) {
            roomId = map.get("roomid").toString();
            collegeIds = map.get("collegeids").toString();
            roomName = map.get("roomname").toString();
            setTitle();
            if (isCollege()) {
                // College roles keep only the room's colleges that also appear in their stored
                // list, splitting on ",".
                collegeIds = StringUtils.getIntersection(collegeIds, SharePreUtils.read(this, "collegeids"), ",");
            }
            tableList = service.getTableList(modelid + "", collegeIds);
            // With 0 or 1 tables, one unlabelled room/bed pair is built from collegeIds; with two
            // or more, each table gets its own labelled pair.
            if (tableList.size() <= 1) {
                initGrdae(false);
            } else {
                initGrdae(true);
            }
            cindex = childPosition;
            gindex = groupPosition;
            sela.setCindex(cindex);
            sela.setPindex(gindex);
            sela.notifyDataSetChanged();
            // Closes any progress dialog still open, for example the one saveRecord shows, after
            // 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                // Back asks for confirmation when there are unsaved changes; both paths finish
                // with RESULT_OK.
                if (isChanged()) {
                    new AlertDialog(this).builder().setContent("您还没有保存，是否退出")
                            .setNegativeButton("否，我点错了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setPositiveButton("是的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).show();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Saves the current room, then advances. Example: three rooms in group 0 and current cindex 1.
     * cindex becomes 2, which is less than 3, so room 2 loads. From cindex 2 it becomes 3, gindex
     * moves to 1, and room 0 of group 1 loads.
     */
    private void saveRecord() {
        ShowDialog("正在切换房间");
        // With no tables nothing is written, but the screen still advances.
        if (tableList.size() == 0) {
            dismissDialog();
        } else {
            // On a failed insert the dialog closes and the screen stays on this room.
            if (!grade()) {
                dismissDialog();
                return;
            }
            // Sync starts only when the "isSyncOpen" preference is on and NetUtil reports a
            // network.
            if (SharePreUtils.readBoolean(this, "isSyncOpen") && NetUtil.isCheckNet(this)) {
                Intent intent = new Intent(this, SDGradeSyncService.class);
                startService(intent);
            }
        }

        if (++cindex < ((List) floorlist.get(gindex).get("roomList")).size()) {
            updataQQlist(gindex, cindex);
            // Posted to run after the list updates; cindex has already moved, so cindex - 1 keeps
            // the just-saved row at the top.
            qqlv_drom.post(new Runnable() {
                @Override
                public void run() {
                    qqlv_drom.requestFocusFromTouch();
                    qqlv_drom.setSelection(cindex - 1);
                }
            });
        } else if (++gindex < floorlist.size()) {
            // onGroupClick is called for the group just left and then for the group entered,
            // before its first room loads.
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

            // Both indices went past the end, so they are reset to the last room. That room stays
            // selected and the button text says there is no next room.
            gindex = floorlist.size() - 1;
            cindex = ((List) floorlist.get(gindex).get("roomList")).size() - 1;
            ShowToast(this, "没有下一间了");
            btn_savescore.setText("没有下一间了");
            sela.setCindex(cindex);
            sela.setPindex(gindex);
            sela.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 1000);
        }


    }

    /**
     * Writes one local record for the room. The i-th table is matched with the college id of the
     * i-th entry of tableList.
     */
    public boolean grade() {
        // Starts from the shared request parameters of CallWSUtil and adds the room fields.
        Map<String, Object> grade = CallWSUtil.getParaMap(this);
        List<Map<String, Object>> jsonList = new ArrayList<>();
        // Each table entry gets its table id, found from modelid and that entry's collegeid, plus
        // the room and bed scores from its page pair.
        for (int i = 0; i < tableList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("tableid", service.getSDTableid(modelid + "", tableList.get(i).get("collegeid")));
            // The instanceof checks skip a field when the position holds another page type, so a
            // mismatched layout loses scores instead of throwing.
            if (fragmentList.get(i * 2) instanceof SDGradeRoomFragment) {
                map.put("totalscore", ((SDGradeRoomFragment) fragmentList.get(i * 2)).totalscore);
                map.put("roomjson", ((SDGradeRoomFragment) fragmentList.get(i * 2)).getRoomScore());
            }
            if (fragmentList.get(i * 2 + 1) instanceof SDGradeBedFragment) {
                map.put("bedjson", ((SDGradeBedFragment) fragmentList.get(i * 2 + 1)).getBedScore());
            }
            jsonList.add(map);
        }
        String json = JSON.toJSONString(jsonList);
        grade.put("datetext", TimeUtils.getSysdate());
        grade.put("roomid", roomId);
        grade.put("modelid", modelid);
        grade.put("json", json);
        Log.i("json", json);
        // The violations and photo pages are found by counting back from the end, which holds for
        // any number of table pairs.
        if (fragmentList.get(fragmentList.size() - 2) instanceof SDIllegalFragment) {
            String itemlist = ((SDIllegalFragment) fragmentList.get(fragmentList.size() - 2)).getitemlist();
            grade.put("itemlist", itemlist);
        }
        grade.put("source", type);
        // sync 0 marks the record as not yet uploaded.
        grade.put("sync", 0);
        if (fragmentList.get(fragmentList.size() - 1) instanceof SDGradePhotoFragment) {
            grade.put("pic", ((SDGradePhotoFragment) fragmentList.get(fragmentList.size() - 1)).pathlist);
        }
        // The result of the insert decides whether saveRecord continues.
        return service.insertSDGradeRecord(grade);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
