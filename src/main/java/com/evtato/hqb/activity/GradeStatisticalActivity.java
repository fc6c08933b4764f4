/*
 * Presents grading statistics as a flat picker beside a floor-grouped room list. Flats come from
 * the "flats" preference. The selected flat's id in roompath drives initData, which loads that
 * flat's floors and rooms from GradeService JSON into floorlist, and then setRoom, which rebuilds
 * the grouped list and a fresh GradeStatisticalAdapter. Both run once at start and again on each
 * flat tap, in that order, because setRoom reads floorlist. The "date" and "type" extras are
 * passed through to the adapter, and type also picks the title.
 */
package com.evtato.hqb.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.GradeStatisticalAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.QQListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeStatisticalActivity extends BaseActivity {

	private GradeFlatAdapter flatadapter;
	private QQListView qqlv_statistical;
	private ListView lv_flat;
	/**
	 * Per-floor maps holding "floorname" and a "roomList" of room maps, as read by setRoom.
	 */
	private List<Map<String, Object>> floorlist;//房间列表
	private GradeStatisticalAdapter sela;//寝室adapter
	private String date;
	private List<Flat> flatlist;//楼层列表
	private String roompath;
	private String[] flats;
	List<List<Map<String, String>>> childs;
	List<Map<String, String>> groups;

	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_statistical);

		flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
		date = getIntent().getStringExtra("date");
		type = getIntent().getIntExtra("type", 0);
		flats = SharePreUtils.read(this, "flatids").split(",");
		// The flat whose floors and rooms are shown (stored in flat_table). The first flat is shown
		// initially, so flatlist must not be empty.
		roompath = flatlist.get(0).getFlatId();
		// initData must run before initView, since initView ends in setRoom, which reads
		// floorlist.
		initData();
		initView();
	}

	private void initView() {
		switch (type) {
		case 0:
			((TextView)findview(R.id.mid_tv)).setText("周打分记录");
			break;
		case 1:
			((TextView)findview(R.id.mid_tv)).setText("日打分记录");
			break;
		case 2:
			((TextView)findview(R.id.mid_tv)).setText("月打分记录");
			break;
		case 3:
			((TextView)findview(R.id.mid_tv)).setText("抽查打分记录");
			break;
		default:
			break;
		}
		qqlv_statistical = (QQListView) findview(R.id.qqlv_statistical);
		qqlv_statistical.setSelector(new ColorDrawable(0x00000000));
		// The group row layout doubles as the list's header view; it is the same layout the
		// adapter uses for groups.
		qqlv_statistical.setHeaderView(getLayoutInflater().inflate(R.layout.item_grade_record_group, qqlv_statistical, false));

		lv_flat = (ListView) findview(R.id.lv_statistical_flat);
		initFlatListview();
		setRoom();
	}

	/**
	 * 楼层信息
	 */
	private void initFlatListview() {
		flatadapter = new GradeFlatAdapter(this, flatlist);
		lv_flat.setAdapter(flatadapter);
		lv_flat.setSelector(new ColorDrawable(0x00000000));// 背景色
		lv_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped flat in the picker, then reloads and rebuilds the room list for
				// that flat.
				flatadapter.setCurrentItem(position);
				flatadapter.notifyDataSetChanged();
				roompath = flatlist.get(position).getFlatId();
				initData();
				setRoom();
			}
		});
	}


	public void initData() {
		floorlist = JsonUtils.getAllRoom(new GradeService(this).getJsonByFlatid(roompath));		
	}	
	/**
	 * Builds two parallel lists: groups holds each floor name under "g", and childs at the same
	 * index holds that floor's rooms, each with a label "c" and a "roomId".
	 */
	@SuppressWarnings("unchecked")
	public void setRoom(){
		groups = new ArrayList<Map<String, String>>();
		List<Map<String, String>> child;
		childs = new ArrayList<List<Map<String, String>>>();
		Map<String, String> m;
		for (int i = 1; i <= floorlist.size(); i++) {
			m = new HashMap<String, String>();
			m.put("g", floorlist.get(i-1).get("floorname").toString());
			groups.add(m);
			child = new ArrayList<Map<String, String>>();
			Map<String, String> childdata ;
			
			List<Map<String, Object>> rlist = (List<Map<String, Object>>) floorlist.get(i-1).get("roomList");
			
			for (int j = 0; j < rlist.size(); j++) {
				childdata = new HashMap<String, String>();
				// A room's non-empty purpose is preferred as its label; otherwise its roomname is
				// used.
				if (rlist.get(j).get("purpose") != null && !TextUtils.isEmpty(rlist.get(j).get("purpose").toString())) {
					childdata.put("c", rlist.get(j).get("purpose").toString());
				}else{
					childdata.put("c", rlist.get(j).get("roomname").toString());
				}
				childdata.put("roomId", rlist.get(j).get("roomid").toString());
				child.add(childdata);
			}
			childs.add(child);//添加子项
		}

		// A new adapter is built on every call rather than updating the old one, so list state
		// resets whenever the flat changes.
		sela = new GradeStatisticalAdapter(this, qqlv_statistical, groups, 
				R.layout.item_grade_record_group, new String[]{"g"}, 
				new int[]{R.id.groupto}, childs, 
				R.layout.item_statistical, date, type);
		qqlv_statistical.setAdapter(sela);
	}

}
