/*
 * Shows a building's rooms and, once a room is picked, the beds and students in it, read from the
 * local database through GradeService. The "type" extra decides what a bed tap does: type 1 checks
 * online whether the student already holds a key, type 10 returns a student or a whole-room row,
 * and without a type (-1) rows are not clickable. The chosen row goes back to the caller as the
 * "registerInfo" extra, and picks made in RoomSearchActivity are passed straight back the same
 * way.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.DromStudentAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宿舍花名册
 * 
 */
public class RoomActivity extends FlatActivity {

	private RelativeLayout ll_dorm_tip;
	private TextView tv_drom_tip;
	private ListView lv_stulist;
	private String studentName;

	private GradeService service;
	private DromStudentAdapter dromadapter;
	private List<Map<String, Object>> bedlist;
	private int type; // 1 代表发起借钥匙界面 ,10 代表发起列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drom_info);
		studentName = getIntent().getStringExtra("studentName");
		// -1 when the caller sends no type, which leaves the bed list without a click listener.
		type = getIntent().getIntExtra("type", -1);
		initView();
		// Created after initView, which works only because getDromStudent, its one user here, runs
		// on a later room click.
		service = new GradeService(this);
	}

	private RelativeLayout rl_search_stu;
	private int SEARCHSTU = 25311;

	private void initView() {
		findViewById(R.id.right_iv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.mid_tv)).setText("宿舍花名册");
		initFlatListview(null);
		initRoom();
		setRoom();
		tv_drom_tip = (TextView) findview(R.id.tv_dorm_tip);
		ll_dorm_tip = (RelativeLayout) findview(R.id.ll_dorm_tip);
		rl_search_stu = (RelativeLayout) findview(R.id.rl_search_stu);
		rl_search_stu.setOnClickListener(this);
		lv_stulist = (ListView) findview(R.id.lv_stulist);
		lv_stulist.setVisibility(View.GONE);
		bedlist = new ArrayList<Map<String, Object>>();
		dromadapter = new DromStudentAdapter(bedlist, this);
		lv_stulist.setAdapter(dromadapter);
		if (type >= 0) {
			lv_stulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// An empty studentName marks an unoccupied bed, which cannot be chosen.
					if (TextUtils.isEmpty(bedlist.get(position).get("studentName").toString())) {
						ShowToast(RoomActivity.this, "该床位是空的！");
					} else {
						Intent intent = getIntent();
						Map<String, Object> registerInfo = bedlist.get(position);
						// dormpath joins building, room and bed, e.g. flatname "A", roomName "101"
						// and bedNo 3 give "A-101-3"; with no bedNo it is "A-101".
						String bed = "";
						if (bedlist.get(position).get("bedNo") != null
								&& !TextUtils.isEmpty(bedlist.get(position).get("bedNo").toString()))
							bed = "-" + bedlist.get(position).get("bedNo");
						registerInfo.put("dormpath", flatname + "-" + roomName + bed);
						switch (type) {
						case 1: // 发起借钥匙界面
							// Online, the key check runs and its answer arrives in onNext;
							// offline, the row is returned at once with no check.
							if (NetUtil.isCheckNet(RoomActivity.this)) {
								NetMethod.getBorrowedByStuno(RoomActivity.this, RoomActivity.this,
										bedlist.get(position).get("studentNumber").toString(), false);
							} else {
								intent.putExtra("registerInfo", (Serializable) registerInfo);
								setResult(RESULT_OK, intent);
								finish();
							}

							break;
						case 10:
							registerInfo.put("roomid", roomId);
							// Row 0 is the whole-room row that setBedlist inserts for type 10, so
							// it is sent as type "2" and every student row as type "1".
							if (position == 0) {
								registerInfo.put("studentName", "集体");
								registerInfo.put("type", "2");
							} else
								registerInfo.put("type", "1");
							break;
						}
						intent.putExtra("registerInfo", (Serializable) registerInfo);
						setResult(RESULT_OK, intent);
						// Types 1 and 6 stay open here: for type 1 online, onNext finishes the
						// activity with the RESULT_OK set above once the student is cleared, or
						// replaces it with RESULT_CANCELED.
						if (1 != type && 6 != type)
							finish();
					}
				}
			});
		}
		tv_drom_tip.setVisibility(View.VISIBLE);
		ll_dorm_tip.setVisibility(View.VISIBLE);
		tv_drom_tip.setText("选择您想查看的寝室");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_search_stu:
			Intent intent = new Intent(this, RoomSearchActivity.class);
			intent.putExtra("comfrom", "RoomActivity");
			intent.putExtra("type", type);
			intent.putExtra("flatid", flatid);
			startActivityForResult(intent, SEARCHSTU);
			break;
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (lv_stulist.getVisibility() == View.GONE) {
			lv_stulist.setVisibility(View.VISIBLE);
			ll_dorm_tip.setVisibility(View.GONE);
			tv_drom_tip.setVisibility(View.GONE);
		}
		updataQQlist(groupPosition, childPosition);
		return false;
	}

	private void updataQQlist(int groupPosition, int childPosition) {
		roomId = ((Map<String, Object>) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomid")
				.toString();
		roomName = ((Map<String, Object>) ((List) floorlist.get(groupPosition).get("roomList")).get(childPosition)).get("roomname")
				.toString();
		// Read as purpose present, or stuCount equal to "0", since && binds tighter than ||;
		// either case shows the empty-room tip without querying beds.
		if (null != childs.get(groupPosition).get(childPosition).get("purpose")
				|| null != childs.get(groupPosition).get(childPosition).get("stuCount")
						&& "0".equals(childs.get(groupPosition).get(childPosition).get("stuCount").toString())) {
			lv_stulist.setVisibility(View.GONE);
			ll_dorm_tip.setVisibility(View.VISIBLE);
			tv_drom_tip.setVisibility(View.VISIBLE);
			tv_drom_tip.setText("该宿舍暂无学生入住");
		} else {
			getDromStudent();
		}
		gindex = groupPosition;
		cindex = childPosition;
		sela.setPindex(gindex);
		sela.setCindex(cindex);
		sela.notifyDataSetChanged();
	}

	private int gindex;
	private int cindex;

	private void getDromStudent() {
		// Replaces the field with a new list, so setBedlist must hand it to the adapter again.
		bedlist = service.selectBedByRoomid(roomId);
		setBedlist();
	}

	private void setBedlist() {
		if (bedlist.size() == 0) {
			lv_stulist.setVisibility(View.GONE);
			ll_dorm_tip.setVisibility(View.VISIBLE);
			tv_drom_tip.setVisibility(View.VISIBLE);
			tv_drom_tip.setText("该宿舍暂无学生入住");
		} else {
			// Inserting at index 0 shifts every student down one row, which the click listener's
			// position 0 check relies on.
			if (type == 10) {
				Map<String, Object> roommap = new HashMap<String, Object>();
				roommap.put("isRoom", true);
				roommap.put("studentName", "集体");
				bedlist.add(0, roommap);
			}
			lv_stulist.setVisibility(View.VISIBLE);
			tv_drom_tip.setVisibility(View.GONE);
			dromadapter.setList(bedlist);
			dromadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNext(String resulte, String mothead) {
		switch (mothead) {
		case "getDromStudent":
			bedlist = JsonUtils.getDromStudent(resulte);
			setBedlist();
			break;
		case "getBorrowedByStuno":
			// An empty list means the student is not found for this building; otherwise the first
			// record's count decides, and 0 means no key is out, so the activity closes with the
			// result already set.
			if (JsonUtils.getLendKeyList(resulte).size() != 0) {
				LendKey lend = JsonUtils.getLendKeyList(resulte).get(0);
				if (lend.getNum() == 0) {
					finish();
				} else {
					setResult(RESULT_CANCELED);
					ShowToast(RoomActivity.this, "该学生已经接过钥匙，请先归还后再继续借");
				}
			} else {
				setResult(RESULT_CANCELED);
				ShowToast(RoomActivity.this, "该学生不属于本楼栋");
			}
			break;
		}
	}

	@Override
	protected void onFlatItemClick(int p) {
		// Changing building hides the current room's students and restores the prompt before the
		// superclass handles the change.
		if (lv_stulist.getVisibility() == View.VISIBLE) {
			lv_stulist.setVisibility(View.GONE);
			ll_dorm_tip.setVisibility(View.VISIBLE);
			tv_drom_tip.setVisibility(View.VISIBLE);
		}
		tv_drom_tip.setText("选择您想查看的寝室");
		super.onFlatItemClick(p);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A student picked in the search screen is passed straight back to this screen's caller.
		if (SEARCHSTU == requestCode && RESULT_OK == resultCode) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
