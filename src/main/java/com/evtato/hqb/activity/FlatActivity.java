/*
 * Base activity that builds a flat (building) picker and a floor/room tree for subclasses. Flats
 * come from SharePreUtils under "flats", and the saved currentflatid picks the initial one. Floors
 * and rooms for the selected flatid are read as JSON from GradeService and turned into groups and
 * childs for QQListAdapter. Subclasses call initFlatListview, then initRoom, then setRoom, and
 * override onChildClick or onFlatItemClick to react to taps.
 */
package com.evtato.hqb.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.QQListAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.QQListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlatActivity extends BaseActivity implements  AdapterView.OnItemClickListener,ExpandableListView.OnChildClickListener
{
    public GradeFlatAdapter flatadapter;
    public String flatid;

    public List<Flat> flatlist;
    public List<Map<String, Object>> floorlist;
    public String roomId;
    public String roomName;
    public String flatname;

    public List<Map<String, String>> groups;
    public List<List<Map<String, String>>> childs;
    public QQListView qqlv_drom;
    public ListView lv_flat;
    public QQListAdapter sela;
    /**
     * Position of the selected flat within flatlist.
     */
    private int index=-1;
    GradeService service = new GradeService(this);

    /**
     * Android calls this two-argument form only for activities declared to persist across reboots.
     * A subclass using the one-argument onCreate sets its own layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.activity_flat);

    }
    /**
     * Needs flatid already set, because getFloorList reads it. An empty floor list closes the
     * activity. Otherwise the first room of the first floor becomes the default roomId and
     * roomName.
     */
    protected void initRoom(){
        qqlv_drom = (QQListView) findViewById(R.id.qqlv);
        qqlv_drom.setVisibility(View.VISIBLE);
        qqlv_drom.setHeaderView(getLayoutInflater().inflate(R.layout.group_header, qqlv_drom, false));
        qqlv_drom.setOnChildClickListener(this);
        getFloorList();
        if (floorlist.size() == 0)
        {
            finish();
        }else {
            roomId = ((Map) ((List) floorlist.get(0).get("roomList")).get(0)).get("roomid").toString();
            roomName = ((Map) ((List) floorlist.get(0).get("roomList")).get(0)).get("roomname").toString();
        }
    }

    /**
     * getIndexOfFlat returns -1 when the saved flat id is not found, and the index then falls back
     * to 0.
     */
    protected void initFlatListview(List<String> arrlist)
    {
        getFlatList();
        index=Utils.getIndexOfFlat(SharePreUtils.read(this,"currentflatid"),flatlist);
        index=index==-1?0:index;
        // When arrlist is given, only flats whose ids it contains are kept. For example, flats A,
        // B, C with C saved (index 2) and arrlist [B] leave only B. Because a flat was removed,
        // the index resets to 0 so it cannot point past the shortened list.
        if(arrlist!=null && arrlist.size()>0)
        {
            List<Flat> removelist = new ArrayList<>();
            for (Flat f : flatlist)
            {
                if (!arrlist.contains(f.getFlatId()))
                {
                    removelist.add(f);
                }
            }
            flatlist.removeAll(removelist);
            if (removelist.size() != 0) {
                index = 0;
            }
        }
        lv_flat = (ListView) findViewById(R.id.lv_flat);
        // With no flats, a toast is shown and no adapter or flatid is set.
        if (flatlist.size() == 0)
        {
            ShowToast(this, "没有楼栋数据，请重新加载数据");
        } else
        {

            flatname = flatlist.get(index).getTitle();
            flatid = flatlist.get(index).getFlatId();
            flatadapter = new GradeFlatAdapter(this, flatlist);
            flatadapter.setCurrentItem(index);
            lv_flat.setAdapter(flatadapter);
            lv_flat.setSelection(index<flatlist.size()?index:0);
            lv_flat.setSelector(new ColorDrawable(0));
            lv_flat.setOnItemClickListener(this);
        }

    }

    /**
     * Same conversion as the room tree elsewhere: floor names go under "g", and each room's
     * displayed text under "c" is its purpose when non-empty, otherwise its roomname together with
     * stuCount. The roomId is kept for every room.
     */
    public void setRoom()
    {
        groups = new ArrayList<>();
        childs = new ArrayList<>();
        for (int i = 1; i <= floorlist.size(); i++)
        {
            Map<String, String> group = new HashMap<>();
            group.put("g", floorlist.get(i - 1).get("floorname").toString());
            groups.add(group);
            List<Map<String, String>> child = new ArrayList<>();
            List<Map<String, Object>> rlist = (List<Map<String, Object>>) floorlist.get(i - 1).get("roomList");
            for (int j = 0; j < rlist.size(); j++)
            {
                Map<String, String> childdata = new HashMap<>();
                if (rlist.get(j).get("purpose") != null && !TextUtils.isEmpty(rlist.get(j).get("purpose").toString()))
                {
                    childdata.put("c", rlist.get(j).get("purpose").toString());
                }
                else
                {
                    childdata.put("stuCount", rlist.get(j).get("stuCount").toString());
                    childdata.put("c", rlist.get(j).get("roomname").toString());
                }
                childdata.put("roomId", rlist.get(j).get("roomid").toString());
                child.add(childdata);
            }
            childs.add(child);
        }
        sela = new QQListAdapter(this, qqlv_drom, groups,
                R.layout.group, new String[]{"g"}, new int[]{R.id.groupto}, childs,
                R.layout.childs, new String[]{"c"}, new int[]{R.id.textChild});
        qqlv_drom.setAdapter(sela);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l)
    {
        return false;
    }

    /**
     * Acts only when a different flat is tapped. The new flat's room data is loaded first, and the
     * switch is made only if its first floor has at least one room. This is because flatChanged
     * reads room 0 of floor 0.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        if(flatid!=flatlist.get(position).getFlatId()){
            List<Map<String,Object>> list=JsonUtils.getAllRoom(service.getJsonByFlatid(flatlist.get(position).getFlatId()));
            if(list.size()>0 && ((List) list.get(0).get("roomList")).size()>0) {
                onFlatItemClick(position);
            }else {
                ShowToast("该楼栋没有房间信息");
            }
        }
    }

    /**
     * Subclasses can override this to run their own logic on a flat switch, and by default it
     * calls flatChanged.
     */
    protected void onFlatItemClick(int position)
    {
        flatChanged(position);
    }
    protected void onRoomItemClick(){

    };


    /**
     * flatid must be updated before getFloorList, which loads by it. The tree is then rebuilt for
     * the new flat, and roomId resets to that flat's first room.
     */
    protected void flatChanged(int position)
    {
        flatid = flatlist.get(position).getFlatId();
        getFloorList();
        roomId = ((Map) ((List) floorlist.get(0).get("roomList")).get(0)).get("roomid").toString();
        flatname = flatlist.get(position).getTitle();
        flatadapter.setCurrentItem(position);
        flatadapter.notifyDataSetChanged();
        setRoom();
    }
    protected void getFloorList()
    {
        // Parses the JSON that GradeService stores for the current flatid into the floor list,
        // each floor holding a roomList.
        floorlist = JsonUtils.getAllRoom(service.getJsonByFlatid(flatid));
    }
    protected void getFlatList(){
        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
    }
}
