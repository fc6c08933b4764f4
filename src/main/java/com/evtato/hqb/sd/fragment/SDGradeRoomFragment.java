/*
 * Shows the room scoring items for one college as a list and keeps a running total score. On view
 * creation it reads the college id and saved JSON from its arguments, and loads the items either
 * from that JSON or from the stored template table. It sums their marks and subscribes to RxBus
 * events that lower the total and set one item's mark, until the fragment is destroyed. The host
 * must be an SDGradeActivity and a BaseActivity, and reads results through getRoomScore and
 * isChanged.
 */
package com.evtato.hqb.sd.fragment;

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
import com.evtato.hqb.sd.adapter.SDGradeItemAdapter;
import com.evtato.hqb.sd.entity.SDGradeItem;
import com.evtato.hqb.sd.entity.SDGradeTable;
import com.evtato.hqb.sd.entity.Utils;
import com.evtato.hqb.utils.JsonUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 宿舍打分寝室Fragment
 *
 */
public class SDGradeRoomFragment extends RxFragment {

	private View view;

	public SDGradeItemAdapter adapter; // 适配器

	private ListView lv_sd_room;// 宿舍打分寝室项ListView

	private String collegeId; // 高校id

	private GradeService service;

	/**
	 * Running sum of item marks; -1 means no template table was found, which makes isChanged
	 * return false.
	 */
	public int totalscore = 0; // 总分

	private TextView tv_room_tip; // 提示

	/**
	 * Sum of the marks when the list was loaded; isChanged compares totalscore against it.
	 */
	private int fullMark; // 总满分

	public boolean ischanged = false;

	private String tableid; // 宿舍打分模板id

	private String typeList; // 总的打分项

	private List<SDGradeTable> tableList; // 各种模板类别

	private List<SDGradeItem> itemList; // 数据源

	public List<String> pathlist; // 图片路径

	private String json; // 保存的数据

	// 获取fragment实例，并传入文本数据
	public static SDGradeRoomFragment newInstance(String collegeid, String json) {
		// The same keys are read back in onCreateView; an empty json makes initView load the
		// template items instead of saved ones.
		SDGradeRoomFragment fragment = new SDGradeRoomFragment();
		Bundle args = new Bundle();
		args.putString("collegeId", collegeid);
		args.putString("json", json);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		collegeId = getArguments().getString("collegeId");
		json = getArguments().getString("json");
		view = inflater.inflate(R.layout.sd_fragment_room, null);
		service = new GradeService(getActivity());
		lv_sd_room = (ListView) view.findViewById(R.id.lv_sd_room);
		tv_room_tip = (TextView) view.findViewById(R.id.tv_room_tip);
		initView();
		// Events arrive until DESTROY; other objects are ignored, and only Maps carrying this
		// fragment's college id and table 1 are applied.
		RxBus.getInstance().toObserverable(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				if (o instanceof Map) {
					String collegeid = ((Map) o).get("collegeid").toString();
					String table = ((Map) o).get("table").toString();
					if (collegeId.equals(collegeid) && 1 == Integer.valueOf(table)) {
						int minus = (Integer) (((Map) o).get("minus"));
						// minus is subtracted, e.g. a total of 10 with minus 2 gives 8, which is
						// pushed to the host activity as text.
						totalscore -= minus;
						((SDGradeActivity) getActivity()).setTotalscore(totalscore + "");
						String score = ((Map) o).get("score").toString();
						int position = Integer.valueOf(((Map) o).get("position").toString());
						int groupposition = Integer.valueOf(((Map) o).get("groupposition").toString());
						// position indexes itemList directly, so it must match the adapter row.
						itemList.get(position).setMark(score);
						adapter.setList(itemList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		return view;
	}

	/**
	 * 获取打寝室分项
	 *
	 * @return
	 */
	public List<Map<String, Object>> getRoomScore() {
		// One map per item in list order, with itemid, itemname, score and fullmark; relies on
		// initView having filled itemList.
		List<Map<String, Object>> list = new ArrayList<>();
		for (SDGradeItem item : itemList) {
			Map<String, Object> map = new HashMap<>();
			map.put("itemid", item.getItemid());
			map.put("itemname", item.getItemname());
			map.put("score", item.getMark());
			map.put("fullmark", item.getFullmark());
			list.add(map);
		}
		return list;
	}

	/**
	 * 判断打分寝室有无变化
	 *
	 * @return
	 */
	public boolean isChanged() {
		// E.g. marks 5 and 3 give fullMark 8, and after a minus of 2 the total is 6, so this
		// returns true.
		if (totalscore == -1) {
			return false;
		} else {
			return !(fullMark == totalscore);
		}
	}

	private void initView() {
		// modelid comes from the host SDGradeActivity; the template id is later used to pick this
		// room's entries out of the saved JSON.
		tableid = service.getSDTableid(((SDGradeActivity) getActivity()).modelid + "", collegeId);
		typeList = service.getSDTable(((SDGradeActivity) getActivity()).modelid + "", collegeId);
		tableList = JsonUtils.parseSDTable(typeList);
		if (tableList == null || tableList.size() == 0) {
			tv_room_tip.setVisibility(View.VISIBLE);
			totalscore = -1;
		} else {
			// Saved JSON takes priority; otherwise the items of the table whose type name matches
			// are used, and the last match wins if several share it.
			if (!TextUtils.isEmpty(json)) {
				itemList = Utils.getRoomGrade(json, tableid);
			} else {
				for (SDGradeTable table : tableList) {
					if ("寝室".equals(table.getTypename())) {
						itemList = table.getItemlist();
					}
				}
			}
			// Neither source guarantees a list, so an empty one keeps the sum and the adapter
			// working.
			if (itemList == null) {
				itemList = new ArrayList<>();
			}
			// Marks are parsed with Integer.valueOf, so a non-numeric mark throws
			// NumberFormatException; fullMark ends equal to the full sum.
			for (int j = 0; j < itemList.size(); j++) {
				totalscore += Integer.valueOf(itemList.get(j).getMark());
				fullMark = totalscore;
			}
			service = new GradeService(getActivity());
			adapter = new SDGradeItemAdapter(itemList, getActivity(), 0, 1, collegeId);
			lv_sd_room.setAdapter(adapter);
		}
		ischanged = false;
		// Runs on both branches, so the ListView is sized even when only the tip is shown.
		setListHeight();
	}

	private void setListHeight() {
		((BaseActivity) getActivity()).setListViewHeightBasedOnChildren(lv_sd_room);
	}
}
