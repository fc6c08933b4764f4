/*
 * Lets the user pick a bed and sends the choice back over RxBus. It reuses the flat list and
 * floor/room tree from FlatActivity. When a room is tapped, that room's beds are loaded from
 * GradeService into a second list. Tapping a bed posts its map under the key changebedid and
 * closes the screen. No activity result is set.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.DrombedAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.BusEntity;
import com.evtato.hqb.rx.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DromBedActivity extends FlatActivity
{
    private RelativeLayout ll_dorm_tip;
    private ListView lv_stulist;
    private TextView tv_drom_tip;
    private RelativeLayout rl_search_stu;
    private List<Map<String, Object>> bedlist;
    private DrombedAdapter dromadapter;
    private GradeService service;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drom_bed);
        initView();
        service = new GradeService(this);
    }

    /**
     * FlatActivity's setup must run in this order. initFlatListview fixes flatid, which initRoom's
     * getFloorList reads. initRoom fills floorlist, which setRoom turns into the expandable tree.
     * The bed list starts hidden behind the tip until a room is tapped.
     */
    private void initView()
    {
        findViewById(R.id.right_iv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.mid_tv)).setText("选择床位");
        initFlatListview(null);
        initRoom();
        setRoom();
        tv_drom_tip = (TextView) findview(R.id.tv_dorm_tip);
        ll_dorm_tip = (RelativeLayout) findview(R.id.ll_dorm_tip);
        lv_stulist=(ListView)findview(R.id.lv_stulist);
        lv_stulist.setVisibility(View.GONE);
        bedlist=new ArrayList<>();
        dromadapter=new DrombedAdapter(bedlist,this);
        lv_stulist.setAdapter(dromadapter);
        // Reads the same bedlist object the adapter was last given through setList, so position
        // indexes match the rows on screen.
        lv_stulist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The choice reaches whoever subscribes to RxBus for the changebedid key, and
                // finish() returns there immediately.
                BusEntity busEntity=new BusEntity();
                busEntity.setKey("changebedid");
                busEntity.setStrValue(bedlist.get(position));
                RxBus.getInstance().post(busEntity);
                finish();
            }
        });
        tv_drom_tip.setVisibility(View.VISIBLE);
        ll_dorm_tip.setVisibility(View.VISIBLE);
        tv_drom_tip.setText("选择寝室");
    }

   /**
    * Has the same signature as FlatActivity.onChildClick, so it replaces it. It receives room taps
    * because initRoom registers this activity as the tree's child-click listener.
    */
   public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        if(lv_stulist.getVisibility()==View.GONE){
            lv_stulist.setVisibility(View.VISIBLE);
            ll_dorm_tip.setVisibility(View.GONE);
            tv_drom_tip.setVisibility(View.GONE);
        }
        updataQQlist(groupPosition,childPosition);
        return false;
    }

    /**
     * Finds the tapped room through floorlist by group index (floor) and child index (room). It
     * stores the room's id and name, then asks GradeService for that room's beds. The tapped
     * positions go to the shared QQListAdapter before it redraws.
     */
    private void updataQQlist(int groupPosition, int childPosition)
    {
        roomId=((Map) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomid").toString();
        roomName=((Map) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomname").toString();
        bedlist=service.selectBedByRoomid(roomId);
        setBedlist();
        sela.setPindex(groupPosition);
        sela.setCindex(childPosition);
        sela.notifyDataSetChanged();
    }

    /**
     * An empty bed result hides the list and shows the tip again. Otherwise the adapter gets the
     * new list and refreshes.
     */
    private void setBedlist()
    {
        if(bedlist.size()==0){
            lv_stulist.setVisibility(View.GONE);
            ll_dorm_tip.setVisibility(View.VISIBLE);
            tv_drom_tip.setVisibility(View.VISIBLE);
            tv_drom_tip.setText("该宿舍无床位");
        }
        else {
            lv_stulist.setVisibility(View.VISIBLE);
            tv_drom_tip.setVisibility(View.GONE);
            dromadapter.setList(bedlist);
            dromadapter.notifyDataSetChanged();
        }
    }

}
