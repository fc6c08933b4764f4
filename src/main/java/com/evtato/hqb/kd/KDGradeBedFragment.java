/*
 * Builds the per-bed scoring page. Each bed in the hosting KDGradeActivity's bed list that has a
 * student becomes one row, whose sub-nodes are the items of the activity's third table. The rows
 * go through a KDGradeAdapter in table mode 2, so each bed shows a computed score. A photo grid
 * collects pictures through ActivityUtils, and they come back through onActivityResult under
 * PHOTOBED. getScoreitem turns the marked beds into a JSON array, and preccess shows the message
 * of a network reply. The fragment reads list_table and bedlist straight from KDGradeActivity, so
 * it must be hosted by that activity.
 */
package com.evtato.hqb.kd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.fragment.BaseFragment;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.Netcallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KDGradeBedFragment extends BaseFragment implements Netcallback {
	private ListView lv_kd_safe;
	public KDGradeAdapter adapter;
	private ScrollView sll_score;

	private TextView tv_kd_tip;

	/*
	 * 拍照
	 */
	public List<String> pathlist;
	private GridView gv_kd_safe_photo;
	private PhotoGrideViewAdapter photoadapter;
	/**
	 * One row per occupied bed; each row's sub-nodes are the scoring items that bed is marked
	 * against.
	 */
	public ArrayList<KDGradeItem> beditemlist;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_kd_safe, null);

		initView();
		return view;

	}

	public void initView() {

		pathlist = new ArrayList<String>();
		lv_kd_safe = (ListView) view.findViewById(R.id.lv_kd_safe);
		gv_kd_safe_photo = (GridView) view
				.findViewById(R.id.gv_kd_safe_photo);
		tv_kd_tip = (TextView) view.findViewById(R.id.tv_kd_tip);
		sll_score = (ScrollView) view.findViewById(R.id.sll_score);
		// With no tables the list stays hidden and the photo grid gets no adapter, so photoadapter
		// stays null.
		if (((KDGradeActivity) getActivity()).list_table == null || ((KDGradeActivity) getActivity()).list_table.size() == 0) {

			lv_kd_safe.setVisibility(View.GONE);
		} else {
			lv_kd_safe.setVisibility(View.VISIBLE);
			gv_kd_safe_photo.setVisibility(View.VISIBLE);
			photoadapter = new PhotoGrideViewAdapter(pathlist, getActivity());
			gv_kd_safe_photo.setAdapter(photoadapter);
			gv_kd_safe_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ActivityUtils.photoItemClick(pathlist, position,
							photoadapter, getActivity(),
							KDGradeActivity.PHOTOBED);
				}

			});
			// Requires at least three tables, since index 2 is read; bed rows are built only when
			// that table's title matches.
			if ("个人卫生检查".equals(((KDGradeActivity) getActivity()).list_table
					.get(2).getTitle())) {
				beditemlist = new ArrayList<KDGradeItem>();
				for (int j = 0; j < ((KDGradeActivity) getActivity()).bedlist
						.size(); j++) {
					// Beds with an empty studentKey are skipped. Each bed map must hold non-null
					// studentKey, bedNo, bedid and studentName values, or toString throws
					// NullPointerException.
					if (!TextUtils.isEmpty(((KDGradeActivity) getActivity()).bedlist
							.get(j).get("studentKey").toString())) {
						((KDGradeActivity) getActivity()).getTable();
						List<KDGradeItem> list = ((KDGradeActivity) getActivity()).list_table
								.get(2).getItemList();
						KDGradeItem item = new KDGradeItem();
						item.setBedNo(((KDGradeActivity) getActivity()).bedlist
								.get(j).get("bedNo").toString());
						item.setBedId(((KDGradeActivity) getActivity()).bedlist
								.get(j).get("bedid").toString());
						item.setStudentno(((KDGradeActivity) getActivity()).bedlist
								.get(j).get("studentKey").toString());
						item.setStudentname(((KDGradeActivity) getActivity()).bedlist
								.get(j).get("studentName").toString());
						item.setSubNodes(list);
						beditemlist.add(item);
					}

				}
				// With no occupied beds, the tip text replaces the score area.
				if (beditemlist.size() == 0) {
					sll_score.setVisibility(View.GONE);
					tv_kd_tip.setVisibility(View.VISIBLE);
				} else {
					tv_kd_tip.setVisibility(View.GONE);
					sll_score.setVisibility(View.VISIBLE);
				}
				// Table mode 2 makes each row show a 100-point score computed from its sub-nodes.
				adapter = new KDGradeAdapter(beditemlist, getContext(), 2);
				((BaseActivity) getActivity())
						.setListViewHeightBasedOnChildren(lv_kd_safe);
				lv_kd_safe.setAdapter(adapter);
			}
		}
		((BaseActivity) getActivity())
        .setListViewHeightBasedOnChildren(lv_kd_safe);
	}

	/**
	 * Re-measures the list to fit all its rows; call it after the rows' content changes.
	 */
	public void setListHeight()
	{
		((BaseActivity) getActivity())
		.setListViewHeightBasedOnChildren(lv_kd_safe);
	}

	/**
	 * Restores saved bed marks from the map's "bedscoreitem" JSON array. For the table titled
	 * "床位分", entries are consumed in order, bed by bed and item by item: with 2 beds and 3 items,
	 * entries 0–2 mark bed 0 and entries 3–5 mark bed 1. A shorter array throws JSONException at
	 * the first missing index, which is caught and printed, and marks already set stay in place.
	 */
	private void setSavedRecord(Map<String, Object> map) {

		try {
			String bedscoreitem = map.get("bedscoreitem").toString();
			JSONArray bedscore = new JSONArray(bedscoreitem);
			for (int i = 0; i < ((KDGradeActivity) getActivity()).list_table
					.size(); i++) {
				int index = 0;
				if ("床位分".equals(((KDGradeActivity) getActivity()).list_table
						.get(i).getTitle())) {
					// newlist is the same list object as beditemlist, so the marks land in the
					// rows the adapter shows.
					List<KDGradeItem> newlist = beditemlist;
					for (int j = 0; j < beditemlist.size(); j++) {
						for (int k = 0; k < ((KDGradeActivity) getActivity()).list_table
								.get(i).getItemList().size(); k++) {
							JSONObject bedobj = bedscore.getJSONObject(index);
							index++;
							int score = JSONCatch.parseInt("score", bedobj);
							newlist.get(j).getSubNodes().get(k)
									.setMark(score + "");
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Flattens each bed's sub-nodes into one object per item holding itemid, score and bedid, so 2
	 * beds with 3 items each give 6 objects. itemid is parsed to an Integer and throws
	 * NumberFormatException if it is not numeric, while score stays the mark string as set.
	 */
	public static String getScoreitem(List<KDGradeItem> scorelist) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (KDGradeItem item : scorelist) {
			for (KDGradeItem sub : item.getSubNodes()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("itemid", Integer.valueOf(sub.getItemId()));
				map.put("score", sub.getMark());
				map.put("bedid", item.getBedId());
				list.add(map);
			}

		}
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Valid only after initView has built the photo grid; with no tables photoadapter is null.
	 */
	public void setPhotolist(List<String> list) {
		photoadapter.setList(list);

	}


	@Override
	public void preccess(Object res, boolean flag, String methodName) {
		try {
			((KDGradeActivity) getActivity()).dismissDialog();
			JSONObject obj = new JSONObject(res.toString());
			int code = JSONCatch.parseInt("code", obj);
			String msg = JSONCatch.parseString("msg", obj);
			((KDGradeActivity) getActivity()).ShowToast(getActivity(), msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// PHOTOBED matches the request code passed to photoItemClick.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == KDGradeActivity.PHOTOBED) {
			ActivityUtils.setPhoto(pathlist, photoadapter);
		}
	}

}
