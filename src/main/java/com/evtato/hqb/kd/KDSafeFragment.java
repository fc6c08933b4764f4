/*
 * Safety-scoring tab of KDGradeActivity: shows the first table's check items in a ListView through
 * KDGradeAdapter, next to a photo grid. Bed-picker results arrive in onActivityResult with group
 * and item indices plus the chosen ids, which are appended as leaf nodes under that check item.
 * getSorce then subtracts capped deductions from 100, and getitemlist flattens every leaf into a
 * JSON array for submission. The view must be inflated before initView runs, because initView
 * looks up its widgets.
 */
package com.evtato.hqb.kd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class KDSafeFragment extends BaseFragment {
	private View view;
	public KDGradeAdapter adapter;
	public    List<KDGradeItem> list;
	private ListView lv_kd_safe;
	private GridView gv_kd_safe_photo;
	public    List<Map<String,Object>>     illlist;
	/**
	 * Recomputed by getSorce and reset to 100 by initView.
	 */
	public  int safeScore = 100;  //安全得分

	public	    List<String> pathlist;
	private    PhotoGrideViewAdapter photoadapter;
	public    ArrayList<String> bedidlist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_kd_safe, null);
		initView();
		return view;
	}

	public void initView(){
		safeScore = 100;
		if (list == null )
			list = new ArrayList<>();
		else
			list.clear();
		if (illlist == null)
			illlist = new ArrayList<>();
		else
			illlist.clear();
		if (pathlist == null)
			pathlist = new ArrayList<>();
		else
			pathlist.clear();
		// The fragment works on the item list of the activity's first table, so index 0 of
		// list_table must exist.
		list  = ((KDGradeActivity) getActivity()).list_table.get(0).getItemList();
		lv_kd_safe = (ListView) view.findViewById(R.id.lv_kd_safe);
		gv_kd_safe_photo = (GridView) view.findViewById(R.id.gv_kd_safe_photo);
		adapter = new KDGradeAdapter(list, getActivity(),0);
		lv_kd_safe.setAdapter(adapter);
		photoadapter = new PhotoGrideViewAdapter(pathlist,getActivity());
		gv_kd_safe_photo.setAdapter(photoadapter);
		gv_kd_safe_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Request code PHOTOSAFE sends the photo result to the photo branch of
				// onActivityResult.
				ActivityUtils.photoItemClick(pathlist,position,photoadapter,getActivity(),KDGradeActivity.PHOTOSAFE);
			}
		});
		// Sizes the ListView to fit all its rows through the BaseActivity helper, so the host
		// activity must extend BaseActivity.
		setListHeight();
	}

	public  void setListHeight(){
		((BaseActivity) getActivity()).setListViewHeightBasedOnChildren(lv_kd_safe);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity c = getActivity();
		// Only RESULT_OK is handled; any request code other than PHOTOSAFE is treated as a
		// bed-picker result.
		if (resultCode == Activity.RESULT_OK){
            if (requestCode == KDGradeActivity.PHOTOSAFE){
				ActivityUtils.setPhoto(pathlist, photoadapter);
            }else {
				// Missing indices default to 0, which selects the first group and the first check
				// item.
				int position =  data.getIntExtra("position", 0);
				int groupposition = data.getIntExtra("groupposition", 0);
				bedidlist = (ArrayList<String>) data.getSerializableExtra("bedidlist");
				List<KDGradeItem> itemlist;
				// A check item without leaves gets a new list; otherwise ids are appended to its
				// existing leaves, so picking the same bed twice adds two entries.
				if (list.get(groupposition).getSubNodes().get(position).getSubNodes() == null){
					itemlist = new ArrayList<>();
				}
				else {
					itemlist = list.get(groupposition).getSubNodes().get(position).getSubNodes();
				}
				for (int i = 0 ;i<bedidlist.size();i++){
					KDGradeItem bedno = new KDGradeItem();
					bedno.setBedId(bedidlist.get(i));
					itemlist.add(bedno);
				}
				list.get(groupposition).getSubNodes().get(position).setSubNodes(itemlist);
				// Called for its side effect of updating safeScore after the new leaves are added.
				int sorce =getSorce();
				adapter.setList(list);
				((BaseActivity) getActivity()).setListViewHeightBasedOnChildren(lv_kd_safe);   //重新计算listview的高度
				adapter.notifyDataSetChanged();
			}
		}
	 }

	/**
	 * Walks group, check item and leaf, with leaves visited from last to first, so the JSON order
	 * reverses insertion order. Each top-level item must have non-null subNodes. A leaf with id
	 * "0" becomes a roomid entry, any other id a bedid entry; e.g. fullMark "2", itemId "15", bed
	 * "3" gives {"bedid":"3","score":2,"itemid":15}. Non-numeric fullMark or itemId throws
	 * NumberFormatException.
	 */
	public String getitemlist(){
        illlist.clear();
		for (int i=0;i<list.size();i++){
			KDGradeItem subietm = list.get(i);
            for (int j = 0;j<subietm.getSubNodes().size();j++){
	           KDGradeItem   subcietm = subietm.getSubNodes().get(j);
				if (subcietm.getSubNodes() == null || subcietm.getSubNodes().size() == 0)
					continue;
				for (int k=subcietm.getSubNodes().size()-1;k>=0;k--){
					Map<String,Object> map = new HashMap<>();
					// bed id "0" stands for the whole room
					if ("0".equals(subcietm.getSubNodes().get(k).getBedId())){
						map.put("roomid", ((KDGradeActivity)getActivity()).roomId);
					}else {
						map.put("bedid", subcietm.getSubNodes().get(k).getBedId());
					}
					map.put("score",Integer.valueOf(subcietm.getFullMark()));
					map.put("itemid",Integer.valueOf(subcietm.getItemId()));
					illlist.add(map);
				}
          }
		}
		return  new Gson().toJson(illlist);
	}


	public void setPhotolist(List<String> path){
		photoadapter.setList(path);
	}

	/**
	 * For each check item, leaves count up to topnum times its fullMark; e.g. fullMark 2, topnum 3
	 * with 5 leaves deducts 3*2=6, and with 2 leaves deducts 4. Items with null leaves deduct
	 * nothing. The total is taken from 100 and floored at 0, so deductions of 120 give 0.
	 */
	public int getSorce(){
		int minuScore = 0,i;
		for (KDGradeItem gItem : list) {  // gradeitem
			for (KDGradeItem Bclass : gItem.getSubNodes()) {   //checkitem
				if (Bclass.getSubNodes() != null ){
					// deductions per check item are capped at topnum occurrences
					if (Bclass.getSubNodes().size() < Integer.valueOf(Bclass.getTopnum())){
						minuScore = minuScore + Bclass.getSubNodes().size() * Integer.valueOf(Bclass.getFullMark());
					}else {
						minuScore = minuScore + Integer.valueOf(Bclass.getTopnum()) * Integer.valueOf(Bclass.getFullMark());
					}
				}
			}
		}
		if(minuScore >= 100){
			i = 0;
		}else {
			i = 100 - minuScore;
		}
		safeScore = i;
		return i;
	}
}
