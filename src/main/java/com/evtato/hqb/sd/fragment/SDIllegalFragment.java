/*
 * Lists grouped violation items and records which beds were flagged under each item. The group
 * structure is parsed from the shared-preference value "SDIllegal". Saved entries passed in as a
 * JSON string argument are merged in by setSavedIllagel, and RxBus Intent events add bed entries
 * while the view lives. getitemlist serializes the current entries back to JSON, and isChanged
 * compares that output with the saved string.
 */
package com.evtato.hqb.sd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.sd.adapter.SDGradeAdapter;
import com.evtato.hqb.sd.entity.SDGradeItem;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 宿舍打分违纪Fragment
 */
public class SDIllegalFragment extends RxFragment {

	private View view;

	private ListView sd_lv_illegal; // 违纪项ListView

	public SDGradeAdapter adapter; // 适配器

	public List<SDGradeItem> list; // 违纪列表

	/**
	 * JSON array string of saved entries, each with bedid and itemid, read from the arguments in
	 * initView.
	 */
	private String itemList; // 保存的数据

	public ArrayList<String> bedidlist; // 床位id

	public List<String> pathlist; // 图片路径

	/**
	 * Rebuilt on every getitemlist call; holds one map per flagged bed.
	 */
	public List<Map<String, Object>> illlist; // 违纪数据源

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sd_fragment_illagel, null);
		sd_lv_illegal = (ListView) view.findViewById(R.id.sd_lv_illegal);
		initView();
		// Each Intent names an item by groupposition and position and carries bed ids; one child
		// node per id is appended, so a repeated id is appended again.
		RxBus.getInstance().toObserverable(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				if (o instanceof Intent) {
					Intent intent = (Intent) o;
					int position = intent.getIntExtra("position", 0);
					int groupposition = intent.getIntExtra("groupposition", 0);
					bedidlist = (ArrayList<String>) intent.getSerializableExtra("bedidlist");
					List<SDGradeItem> sub = null;
					// A null child list is replaced by a new one, which setSubNodes then attaches
					// to the item.
					if (list.get(groupposition).getSubNodes().get(position).getSubNodes() == null) {
						sub = new ArrayList<>();
					} else {
						sub = list.get(groupposition).getSubNodes().get(position).getSubNodes();
					}
					for (int i = 0; i < bedidlist.size(); i++) {
						SDGradeItem item = new SDGradeItem();
						item.setBedId(bedidlist.get(i));
						sub.add(item);
					}
					list.get(groupposition).getSubNodes().get(position).setSubNodes(sub);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					// Re-measured because the number of rows may have grown.
					setListHeight();
				}
			}
		});
		return view;
	}

	// 获取fragment实例，并传入文本数据
	public static SDIllegalFragment newInstance(String itemlist) {
		SDIllegalFragment fragment = new SDIllegalFragment();
		Bundle args = new Bundle();
		args.putString("itemList", itemlist);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 获取保存的数据
	 */
	private void setSavedIllagel() {
		try {
			// Each item's itemid is matched against every saved entry; items with no match get an
			// empty child list.
			JSONArray illlist = new JSONArray(itemList);
			for (int j = 0; j < list.size(); j++) {
				for (int k = 0; k < list.get(j).getSubNodes().size(); k++) {
					int itemId = Integer.valueOf(list.get(j).getSubNodes().get(k).getItemid());
					List<SDGradeItem> sub = new ArrayList<>();
					// Entries are read backwards, and getitemlist also walks children backwards,
					// so one item's entries come out in their saved order: saved A then B gives
					// children B, A and output A, B.
					for (int i = illlist.length() - 1; i >= 0; i--) {
						JSONObject obj = illlist.getJSONObject(i);
						String bedid = JSONCatch.parseString("bedid", obj);
						int id = JSONCatch.parseInt("itemid", obj);
						if (itemId == id) {
							SDGradeItem item = new SDGradeItem();
							// An empty bedid is stored as "0" and turned back into "" by
							// getitemlist.
							if ("".equals(bedid)) {
								item.setBedId("0");
							} else {
								item.setBedId(bedid);
							}
							sub.add(item);
						}
					}
					list.get(j).getSubNodes().get(k).setSubNodes(sub);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		itemList = getArguments().getString("itemList");
		illlist = new ArrayList<>();
		// The group structure comes from stored preferences, not from the arguments.
		list = JsonUtils.parseSDIllegal(SharePreUtils.read(getActivity(), "SDIllegal"));
		// Skipped for null, empty or "[]", which leaves the children as parsed.
		if (!TextUtils.isEmpty(itemList) && !"[]".equals(itemList)) {
			setSavedIllagel();
		}
		adapter = new SDGradeAdapter(list, getActivity(), 0, "illegal");
		sd_lv_illegal.setAdapter(adapter);
		setListHeight();
	}

	private void setListHeight() {
		((BaseActivity) getActivity()).setListViewHeightBasedOnChildren(sd_lv_illegal);
	}

	/**
	 * 获取违纪项
	 *
	 * @return
	 */
	public String getitemlist() {
		// Clearing first keeps repeated calls, such as those from isChanged, from piling up
		// entries.
		illlist.clear();
		for (int i = 0; i < list.size(); i++) {
			SDGradeItem item = list.get(i);
			for (int j = 0; j < item.getSubNodes().size(); j++) {
				SDGradeItem subitem = item.getSubNodes().get(j);
				// Items without children add nothing.
				if (subitem.getSubNodes() == null || subitem.getSubNodes().size() == 0) {

				} else {
					List<SDGradeItem> sub = subitem.getSubNodes();
					for (int k = sub.size() - 1; k >= 0; k--) {
						Map<String, Object> map = new HashMap<>();
						if ("0".equals(sub.get(k).getBedId())) {
							map.put("bedid", "");
						} else {
							map.put("bedid", sub.get(k).getBedId());
						}
						map.put("itemid", subitem.getItemid());
						illlist.add(map);
					}
				}
			}
		}
		// A list with no flagged beds serializes to "[]", which isChanged relies on.
		return new Gson().toJson(illlist);
	}

	/**
	 * 判断违纪有没有变化
	 *
	 * @return
	 */
	public boolean isChanged() {
		boolean b = false;
		// With no groups there is nothing that could have changed.
		if (list.size() == 0) {
			b = false;
		} else {
			if (!TextUtils.isEmpty(itemList) && !"[]".equals(itemList)) {// 判断原来的itemlist
				// Compares whole strings, so a different entry order also counts as a change.
				b = !(itemList.equals(getitemlist()));
			} else {
				// Without saved data, any flagged bed counts as a change.
				b = "[]".equals(getitemlist()) ? false : true;
			}
		}
		return b;
	}

}
