/*
 * Fragment that shows and edits per-bed scores for one college inside SDGradeActivity.
 * onCreateView reads the arguments, then initView fills itemList, either from saved JSON through
 * Utils.getBedGrade or fresh from the "床位" table's items, with one deep-copied set per occupied
 * bed. An RxBus subscription, tied to the DESTROY event, applies score edits from the adapter back
 * into itemList. getBedScore and isChanged then read that same itemList, so it is the single
 * shared state between display, edits and export.
 */
package com.evtato.hqb.sd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.sd.SDGradeActivity;
import com.evtato.hqb.sd.adapter.SDGradeAdapter;
import com.evtato.hqb.sd.entity.SDGradeItem;
import com.evtato.hqb.sd.entity.SDGradeTable;
import com.evtato.hqb.sd.entity.Utils;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 量化打分床位fragment
 *
 *
 */
public class SDGradeBedFragment extends RxFragment {
    /**
     * Set from the arguments in onCreateView; it also filters which RxBus events this fragment
     * applies.
     */
    private String collegeId;
    private String typeList;

    /**
     * Holds the table whose type name is "床位"; its item list is the template copied for each bed
     * when no saved JSON exists.
     */
    private SDGradeTable bedTable;//床位项目
    /**
     * Parent nodes, one per bed, each with scored subNodes; the adapter, the RxBus handler,
     * getBedScore and isChanged all work on this list.
     */
    private List<SDGradeItem> itemList;

    public SDGradeAdapter adapter;
    private ListView lv_sd_bed;
    private TextView tv_bed_tip;
    private View view;
    private List<SDGradeTable> tableList;
    private List<Map<String, Object>> bedlist;
    public List<String> pathlist;
    private String tableid;
    private GradeService service;
    private String json;
    /**
     * Arguments are stored in a Bundle and read back in onCreateView, so they survive the fragment
     * being recreated by the system.
     */
    public static SDGradeBedFragment newInstance(String collegeId, String json) {
        SDGradeBedFragment f = new SDGradeBedFragment();
        Bundle args = new Bundle();
        args.putString("collegeId", collegeId);
        args.putString("json", json);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collegeId = getArguments().getString("collegeId");
        json = getArguments().getString("json");
        service = new GradeService(getActivity());
        // Created before initView so that itemList is non-null even when initView returns early,
        // which lets getBedScore and isChanged iterate an empty list.
        itemList = new ArrayList<>();
        view = inflater.inflate(R.layout.fragment_grade_bed, null);

        tv_bed_tip = (TextView) view.findViewById(R.id.tv_bed_tip);

        lv_sd_bed = (ListView) view.findViewById(R.id.lv_fragment_bed);

        // Must run after tv_bed_tip and lv_sd_bed are looked up, because initView writes to both.
        initView();

        // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed, so later
        // bus events no longer reach this fragment.
        RxBus.getInstance().toObserverable(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                if (object instanceof Map) {
                    String id = ((Map) object).get("collegeid").toString();
                    String tableid = ((Map) object).get("table").toString();
                    // Only events for this college and table 2 apply; 2 is the same table code
                    // passed to SDGradeAdapter below, so room-level events with another code are
                    // ignored here.
                    if (collegeId.equals(id) && 2==Integer.valueOf(tableid)) {
                        String score = ((Map) object).get("score").toString();
                        int position = Integer.valueOf((((Map) object).get("position").toString()));
                        int groupposition = Integer.valueOf(((Map) object).get("groupposition").toString());
                        // Example: {collegeid:"c1", table:"2", groupposition:"1", position:"3",
                        // score:"5"} sets the fourth item of the second bed to "5" before the
                        // adapter is refreshed.
                        itemList.get(groupposition).getSubNodes().get(position).setMark(score);
                        adapter.setList(itemList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        return view;
    }

    private void initView(){
        // Casts the host to SDGradeActivity to read modelid, so this fragment works only inside
        // that activity.
        tableid = service.getSDTableid(""+((SDGradeActivity)getActivity()).modelid,collegeId);//得到tableid
        typeList = service.getSDTable(""+((SDGradeActivity)getActivity()).modelid,collegeId);
        tableList = JsonUtils.parseSDTable(typeList);
        // Without any linked table the tip explains the missing setup, and no adapter is created.
        if(tableList==null||tableList.size()==0) {
            tv_bed_tip.setVisibility(View.VISIBLE);
            tv_bed_tip.setText("该学院没有设置模块打分表关联");
            return;
        }
        // Non-empty saved JSON wins over building a fresh list, so previously entered scores are
        // restored instead of the template values.
        if(!TextUtils.isEmpty(json)) {
            itemList = Utils.getBedGrade(json, tableid);
            adapter = new SDGradeAdapter(itemList,getActivity(),2,collegeId);
            lv_sd_bed.setAdapter(adapter);
        } else {
            for(SDGradeTable table: tableList) {
                // Scans every table without breaking, so if several tables are named "床位" the last
                // one becomes bedTable.
                if("床位".equals(table.getTypename())) {
                    bedTable = table;
                }
            }
            if (bedTable == null) {
                tv_bed_tip.setVisibility(View.VISIBLE);
                return;
            }
            bedlist = service.selectBedByRoomidAndCollegeId(((SDGradeActivity)getActivity()).roomId, collegeId);
            if (null != bedlist&&bedlist.size()!=0) {
                for (Map<String, Object> tempMap : bedlist) {
                    // Beds with no studentKey, or an empty one, are skipped, so unoccupied beds
                    // get no grading rows.
                    if (tempMap.get("studentKey") != null && !TextUtils.isEmpty(tempMap.get("studentKey").toString())) {
                        SDGradeItem parentNode = new SDGradeItem();
                        parentNode.setBedNo(tempMap.get("bedNo").toString());
                        parentNode.setBedId(tempMap.get("bedid").toString());
                        parentNode.setStudentno(tempMap.get("studentKey").toString());
                        parentNode.setStudentname(tempMap.get("studentName").toString());
                        List<SDGradeItem>newItemList = null;
                        try{
                            // Each bed receives its own copy of the template items; sharing one
                            // list would make setMark on one bed change every bed. If copying
                            // fails, that bed's subNodes stay null.
                            newItemList = ActivityUtils.deepCopy(bedTable.getItemlist());
                        } catch (IOException e){
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        parentNode.setSubNodes(newItemList);
                        itemList.add(parentNode);
                    }
                }
                adapter = new SDGradeAdapter(itemList,getActivity(),2,collegeId);
                lv_sd_bed.setAdapter(adapter);
            } else {
                tv_bed_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    private void  setListHeight(){
        ((BaseActivity)getActivity()).setListViewHeightBasedOnChildren(lv_sd_bed);
    }

    /**
     * Converts itemList back into maps with the same keys that Utils.getBedGrade reads, plus a
     * per-bed "totalscore" summed from the item marks.
     */
    public List<Map<String,Object>> getBedScore() {
        List<Map<String, Object>> list = new ArrayList<>();
        for(SDGradeItem parentNode:itemList) {
            Map<String, Object> bedmap = new HashMap<String, Object>();
            int totalscore = 0;
            List<Map<String,Object>>bedlist = new ArrayList<>();
            for(SDGradeItem subitem:parentNode.getSubNodes()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("itemid", subitem.getItemid());
                map.put("score",subitem.getMark());
                map.put("fullmark", subitem.getFullmark());
                map.put("itemlistorder", subitem.getItemlistorder());
                map.put("itemname",subitem.getItemname());
                // Marks must be integer strings; for example marks "3" and "4" give a totalscore
                // of 7, while "3.5" throws NumberFormatException out of this method.
                totalscore+= (Integer.valueOf(subitem.getMark()));
                bedlist.add(map);
            }
            bedmap.put("beditem", bedlist);
            bedmap.put("bedid",parentNode.getBedId());
            bedmap.put("studentName",parentNode.getStudentname());
            bedmap.put("bedNo", parentNode.getBedNo());
            bedmap.put("studentKey", parentNode.getStudentno());
            bedmap.put("totalscore", totalscore);
            list.add(bedmap);
        }
        return list;
    }

    /**
     * Returns true as soon as any bed's sub-item reports a change, and false when no table was
     * linked or nothing differs.
     */
    public boolean isChanged(){
        if (tableList == null || tableList.size() == 0)
            return false;
            for (SDGradeItem parentItem : itemList) {
                if (parentItem != null) {
                    if (parentItem.getSubNodes() != null) {
                        for (SDGradeItem item : parentItem.getSubNodes()) {
                            if (item.isChanged())
                                return true;
                        }
                    }
                }
            }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
