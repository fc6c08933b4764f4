/*
 * Shows the students in the beds of one room as a grid, using the room and college ids passed in
 * the starting intent. The bed rows come from the local database. Which query is used depends on
 * the stored extend value. Beds with no student are left out, and each remaining bed becomes an
 * SDGradeItem shown through SDIllegalDialogAdapter.
 */
package com.evtato.hqb.sd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.sd.adapter.SDIllegalDialogAdapter;
import com.evtato.hqb.sd.entity.SDGradeItem;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDIllegalDialogActivity extends Activity {

    public Intent intent;
    private GridView gv;
    private GradeService service;
    private String collegeid, roomid;
    private List<Map<String, Object>> bedlist;
    private List<SDGradeItem> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_illbed);
        intent = getIntent();
        collegeid = intent.getStringExtra("collegeid");
        roomid = intent.getStringExtra("roomid");
        service = new GradeService(this);
        String extend = SharePreUtils.read(this, "extend");
        // College and instructor accounts see only the beds matching their college id. Every other
        // account sees all beds in the room.
        if ("t_rbac_college".equals(extend) || "t_rbac_instructor".equals(extend))
            bedlist = service.selectBedByRoomidAndCollegeId(roomid, collegeid);
        else
            bedlist = service.selectBedByRoomid(roomid);
        itemList = new ArrayList<SDGradeItem>();
        // With no beds the method returns before initView, so the layout shows a grid with no
        // adapter.
        if (bedlist == null || bedlist.size() == 0)
            return;
        for (Map<String, Object> map : bedlist) {
            // Beds with a null or empty studentKey are skipped, so only occupied beds appear.
            if (map.get("studentKey") == null||TextUtils.isEmpty(map.get("studentKey").toString()))
                continue;
            SDGradeItem item = new SDGradeItem();
            // For an occupied bed, bedNo, bedid and studentName must be present, because toString
            // is called on each of them.
            item.setBedNo(map.get("bedNo").toString());
            item.setBedId(map.get("bedid").toString());
            item.setStudentno(map.get("studentKey").toString());
            item.setStudentname(map.get("studentName").toString());
            itemList.add(item);
        }
        initView();
    }

    private void initView() {
        gv = (GridView) findViewById(R.id.gv_ill_bed);
        SDIllegalDialogAdapter adapter = new SDIllegalDialogAdapter(itemList, this);
        gv.setAdapter(adapter);
    }
}
