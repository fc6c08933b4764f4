/*
 * Shows flats, then floors and rooms, then the students in a room, and can return a chosen student
 * to the caller. Flat and room data are read as JSON from SharePreUtils. A room's occupants are
 * fetched over HTTP through the inherited manager, and the reply arrives in onNext under the
 * request tag. The integer extra type decides what a bed tap does. For type 1, the result is
 * confirmed only after a second request about borrowed keys returns in onNext.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.DromStudentAdapter;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.QQListAdapter;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.QQListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DromInfoActivity extends BaseActivity implements ExpandableListView.OnChildClickListener
{
    private String studentName;
    private TextView tv_drom_tip;
    private RelativeLayout ll_dorm_tip;
    private ImageView iv_dorm_tip;
    private GradeFlatAdapter flatadapter;

    private List<Flat> flatlist;
    private List<Map<String, Object>> floorlist;
    private List<Map<String, Object>> bedlist;
    private String roomId;
    private String roomName;

    private List<Map<String, String>> groups;
    private List<List<Map<String, String>>> childs;
    private int gindex;
    private int cindex;
    private QQListView qqlv_drom;
    private ListView lv_stulist;
    private DromStudentAdapter dromadapter;
    private String flatname;
    private ListView lv_flat;
    /**
     * Shared-preferences key for the selected flat's room JSON, formed as the flat id plus "room".
     */
    private String roompath;
    /**
     * -1 when the launching intent carries no type, in which case bed taps do nothing.
     */
    private  int type;
    private QQListAdapter sela;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drom_info);
        studentName = getIntent().getStringExtra("studentName");
         type = getIntent().getIntExtra("type", -1);
        initView();
        setRoom();
    }


    /**
     * The first flat is the default. Its roompath must be set before initData parses floorlist,
     * and setRoom runs afterwards from onCreate because it needs both qqlv_drom and floorlist.
     */
    private void initView()
    {
        tv_drom_tip = (TextView) findViewById(R.id.tv_dorm_tip);
        ll_dorm_tip = (RelativeLayout) findViewById(R.id.ll_dorm_tip);
        iv_dorm_tip = (ImageView) findViewById(R.id.iv_dorm_tip);
        findViewById(R.id.right_iv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.mid_tv)).setText("宿舍信息");
        qqlv_drom = (QQListView) findViewById(R.id.qqlv);
        qqlv_drom.setHeaderView(getLayoutInflater().inflate(R.layout.group_header, qqlv_drom, false));
        qqlv_drom.setOnChildClickListener(this);
        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        roompath=flatlist.get(0).getFlatId()+"room";
        initData();
        initFlatListview();
        lv_stulist = (ListView) findViewById(R.id.lv_stulist);
        bedlist = new ArrayList<>();
        dromadapter = new DromStudentAdapter(bedlist, this);
        lv_stulist.setAdapter(dromadapter);
        // The bed-click listener is attached only for a non-negative type, so without a type the
        // screen is view-only.
        if (type >= 0)
        {
            lv_stulist.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // A bed whose studentName is empty counts as vacant and only shows a toast.
                    if (!TextUtils.isEmpty(bedlist.get(position).get("studentName").toString()))
                    {
                        // Adds extras to the intent that started this activity, so the launch
                        // extras also travel back with the result.
                        Intent intent = getIntent();
                        intent.putExtra("bedId", bedlist.get(position).get("bedId").toString());
                        intent.putExtra("studentName", bedlist.get(position).get("studentName").toString());
                        intent.putExtra("studentKey", bedlist.get(position).get("studentKey").toString());
                        intent.putExtra("phone", bedlist.get(position).get("phone").toString());
                        intent.putExtra("studentNumber",bedlist.get(position).get("studentNumber").toString());
                        // Joins flat title, room name and bed number with dashes, e.g. flat "A",
                        // room "101", bed "3" gives "A-101-3".
                        intent.putExtra("dormpath",flatname+"-"+roomName +"-"+ bedlist.get(position).get("bedNum").toString());
                        switch (type)
                        {
                            // For these types the name is replaced by name plus number in
                            // brackets, e.g. "Li(2019001)", before returning.
                            case 2:
                            case 3:
                            case 9:
                                intent.putExtra("studentName", bedlist.get(position).get("studentName").toString() + "(" + bedlist.get(position).get("studentNumber").toString() + ")");
                                setResult(RESULT_OK,intent);
                                finish();
                                break;
                            // The result is set but the activity stays open. onNext calls finish()
                            // only when the borrowed-key reply allows it.
                            case 1:
                                setResult(RESULT_OK,intent);
                                NetMethod.getBorrowedByStuno(DromInfoActivity.this,DromInfoActivity.this,bedlist.get(position).get("studentNumber").toString(),false);
                                break;
                            case 0:
                                setResult(RESULT_OK,intent);
                                finish();
                                break;
                            default:

                                break;
                        }
                    }
                    else
                    {
                        ShowToast(DromInfoActivity.this, "该床位是空的！");
                    }
                }
            });
        }
        lv_stulist.setVisibility(View.GONE);
        tv_drom_tip.setVisibility(View.VISIBLE);
        ll_dorm_tip.setVisibility(View.VISIBLE);
        tv_drom_tip.setText("选择您想查看的寝室");
    }

    /**
     * Shows the flat list with the first flat's title as the current name.
     */
    private void initFlatListview()
    {
        lv_flat = (ListView) findViewById(R.id.lv_flat);
          flatname=flatlist.get(0).getTitle();
        flatadapter = new GradeFlatAdapter(this, flatlist);
        lv_flat.setAdapter(flatadapter);
        lv_flat.setSelector(new ColorDrawable(0));
        lv_flat.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Switching flats clears any open student list and restores the prompt, because
                // the room selection no longer applies.
                if (lv_stulist.getVisibility() == View.VISIBLE)
                {
                    lv_stulist.setVisibility(View.GONE);
                    ll_dorm_tip.setVisibility(View.VISIBLE);
                    tv_drom_tip.setVisibility(View.VISIBLE);
                    tv_drom_tip.setText("选择您想查看的寝室");
                }
                // The flat's title, highlight, roompath, floor data and room tree are all
                // refreshed, in that order, from the tapped position.
                flatname = flatlist.get(position).getTitle();
                flatadapter.setCurrentItem(position);
                flatadapter.notifyDataSetChanged();
                roompath = flatlist.get(position).getFlatId() + "room";
                initData();
                setRoom();
            }
        });
    }

    /**
     * roomId defaults to the first room of the first floor, so the stored JSON is expected to hold
     * at least one floor with one room.
     */
    private void initData()
    {
        floorlist = JsonUtils.parseRoom(this, SharePreUtils.read(this, roompath));
        roomId=((Map) ((List) floorlist.get(0).get("roomList")).get(0)).get("roomid").toString();
    }

    /**
     * Builds the two-level data for QQListAdapter. groups holds one map per floor, with the floor
     * name under "g". childs holds one list of room maps per floor, where "c" is the displayed
     * text.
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
                // A non-empty purpose is shown instead of the room name, and such rooms get no
                // stuCount entry. For example, a room with purpose "storage" shows "storage",
                // while room "101" with stuCount 0 shows "101".
                if (rlist.get(j).get("purpose") != null && !TextUtils.isEmpty(rlist.get(j).get("purpose").toString()))
                {
                    childdata.put("c", rlist.get(j).get("purpose").toString());
                }
                else
                {
                    childdata.put("stuCount",rlist.get(j).get("stuCount").toString());
                    childdata.put("c", rlist.get(j).get("roomname").toString());
                }
                    // roomId is added for every room, whichever branch set the text.
                    childdata.put("roomId",rlist.get(j).get("roomid").toString());
                    child.add(childdata);
            }
            childs.add(child);
        }
        // Maps "g" to R.id.groupto in each group row and "c" to R.id.textChild in each child row.
        sela =new QQListAdapter(this,  qqlv_drom, groups,
                R.layout.group, new String[] { "g" },new int[] { R.id.groupto }, childs,
                R.layout.childs, new String[] { "c" }, new int[] { R.id.textChild });
        qqlv_drom.setAdapter(sela);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {

        // The first room tap swaps the prompt for the student list. Later taps keep the list
        // visible.
        if (lv_stulist.getVisibility() == View.GONE)
        {
            lv_stulist.setVisibility(View.VISIBLE);
            ll_dorm_tip.setVisibility(View.GONE);
            tv_drom_tip.setVisibility(View.GONE);
        }
        updataQQlist(groupPosition, childPosition);
        return false;
    }

    private void updataQQlist(int groupPosition, int childPosition)
    {
        roomId = ((Map) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomid").toString();
        roomName = ((Map) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomname").toString();
        // A room whose child map has stuCount "0" is treated as empty without any network request.
        // Every other room goes through getDromStudent.
        if (childs.get(groupPosition).get(childPosition).get("purpose") != null
                || (childs.get(groupPosition).get(childPosition).get("stuCount")!=null && childs.get(groupPosition).get(childPosition).get("stuCount").equals("0")))
        {
            lv_stulist.setVisibility(View.GONE);
            ll_dorm_tip.setVisibility(View.VISIBLE);
            tv_drom_tip.setVisibility(View.VISIBLE);
            tv_drom_tip.setText("该宿舍暂无学生入住");
        }
        else
        {
            getDromStudent();
        }
        // The tapped positions are stored and passed to the adapter before it redraws.
        gindex=groupPosition;
        cindex=childPosition;
        sela.setPindex(gindex);
        sela.setCindex(cindex);
        sela.notifyDataSetChanged();
    }

     /**
      * Sends the common parameters from CallWSUtil plus roomid. The tag getDromStudent comes back
      * as the second argument of onNext, which selects how the reply is parsed.
      */
     private void getDromStudent()
    {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("roomid", roomId);
        HttpGet get = new HttpGet("getDromStudent", "http://ap.dorm-service.example/Apartment/flatdata/rooms/get_all_room_people", map);
        manager.doHttpDeal(get);
    }

    @Override
    public void onError(Throwable e)
    {

    }



    /**
     * Handles replies from both requests, choosing the branch by the tag each request was made
     * with.
     */
    @Override
    public void onNext(String resulte, String mothead)
    {
        switch (mothead){
            case "getDromStudent":
                // The parsed occupant list replaces bedlist, and the adapter receives the same
                // list, so bed-click positions refer to the rows shown.
                bedlist=JsonUtils.getDromStudent(resulte);
                if(bedlist.size()==0){
                    lv_stulist.setVisibility(View.GONE);
                    ll_dorm_tip.setVisibility(View.VISIBLE);
                    tv_drom_tip.setVisibility(View.VISIBLE);
                    tv_drom_tip.setText("该宿舍暂无学生入住");
                }
                else {
                    lv_stulist.setVisibility(View.VISIBLE);
                    tv_drom_tip.setVisibility(View.GONE);
                    dromadapter.setList(bedlist);
                    dromadapter.notifyDataSetChanged();
                }

                break;
            case "getBorrowedByStuno":
                // The reply is parsed twice and only its first entry is checked. A num of 0
                // finishes the activity with the result set on the earlier tap. Any other num
                // shows a toast, and an empty list gives a different toast.
                if(JsonUtils.getLendKeyList(resulte).size()!=0) {
                    LendKey sk = JsonUtils.getLendKeyList(resulte).get(0);
                    if (sk.getNum() == 0) {
                        finish();
                    } else {
                        ShowToast(this, "该学生已经接过钥匙，请先归还后再继续借");
                    }
                }
                else {
                    ShowToast(this,"该学生不属于本楼栋");
                }
                break;
               default:
                   break;
        }

    }

}
