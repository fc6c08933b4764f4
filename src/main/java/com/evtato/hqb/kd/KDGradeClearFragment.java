/*
 * Shows the hygiene-check page: the items of the hosting KDGradeActivity's second table are listed
 * through a KDGradeAdapter in table mode 1. A photo grid sits alongside, and its picks return
 * under PHOTOCLEAR. The view is filled only when the activity already has a date; otherwise
 * initView must be called later to populate it. getScoreitem flattens the rows' sub-nodes into a
 * JSON array of item ids and integer scores.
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

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.fragment.BaseFragment;
import com.evtato.hqb.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KDGradeClearFragment extends BaseFragment {
	private ListView lv_fragment_room;
	public KDGradeAdapter adapter;
	/**
	 * Each initView call resets this to 100 and ischanged to false.
	 */
	public int scroe = -1;
	public boolean ischanged = false;
	public List<KDGradeItem> list;
	private GridView gv_kd_safe_photo;
	private PhotoGrideViewAdapter photoadapter;
	public List<String> pathlist;

	/**
	 * Passes the index to the new fragment as its "index" argument.
	 */
	public static KDGradeClearFragment newInstance(int index) {
		KDGradeClearFragment f = new KDGradeClearFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_kd_safe, null);

		lv_fragment_room = (ListView) view
				.findViewById(R.id.lv_kd_safe);
		gv_kd_safe_photo = (GridView) view
				.findViewById(R.id.gv_kd_safe_photo);
		// Without a date the inflated view stays empty until initView is called.
		if (!TextUtils.isEmpty(((KDGradeActivity) getActivity()).date)) {
			initView();
		}
		return view;

	}

	/**
	 * Rebuilds all state from scratch, so a repeat call discards the earlier list, photo paths and
	 * change flag.
	 */
	public void initView() {
		scroe = 100;
		list = new ArrayList<KDGradeItem>();
		pathlist = new ArrayList<String>();
		ischanged = false;
		if (((KDGradeActivity) getActivity()).list_table == null ||
				((KDGradeActivity) getActivity()).list_table.size() == 0) {
			lv_fragment_room.setVisibility(View.GONE);
		} else {
			lv_fragment_room.setVisibility(View.VISIBLE);
			photoadapter = new PhotoGrideViewAdapter(pathlist, getActivity());
			gv_kd_safe_photo.setAdapter(photoadapter);
			gv_kd_safe_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ActivityUtils.photoItemClick(pathlist, position,
							photoadapter, getActivity(),
							KDGradeActivity.PHOTOCLEAR);
				}

			});
			// Requires at least two tables; if the second one is not titled "卫生检查", the adapter
			// gets the fresh empty list.
			if ("卫生检查".equals(((KDGradeActivity) getActivity()).list_table
					.get(1).getTitle())) {
				list = ((KDGradeActivity) getActivity()).list_table.get(1)
						.getItemList();
			}
			// Mode 1 nests KDGradeItemAdapter children without a score header.
			adapter = new KDGradeAdapter(list, getContext(), 1);
			((BaseActivity) getActivity())
					.setListViewHeightBasedOnChildren(lv_fragment_room);
			lv_fragment_room.setAdapter(adapter);
		}
		setListHeight();
	}

	public void setListHeight()
	{
		((BaseActivity) getActivity())
				.setListViewHeightBasedOnChildren(lv_fragment_room);
	}

	/**
	 * Valid only after initView has found tables; otherwise photoadapter is null.
	 */
	public void setPhotolist(List<String> list) {
		photoadapter.setList(list);

	}

	/**
	 * Unlike the bed version, each object has only itemid and score, both Integers, and no bedid.
	 * A mark such as "7.5" throws NumberFormatException.
	 */
	public static String getScoreitem(List<KDGradeItem> scorelist) {
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		for (KDGradeItem item : scorelist) {
			for (KDGradeItem sub : item.getSubNodes()) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put("itemid", Integer.valueOf(sub.getItemId()));
				map.put("score", Integer.valueOf(sub.getMark()));
				list.add(map);
			}

		}
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// PHOTOCLEAR matches the request code passed to photoItemClick.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == KDGradeActivity.PHOTOCLEAR) {
			ActivityUtils.setPhoto(pathlist, photoadapter);
		}
	}

}
