/*
 * Builds the bed-score list for the grading screen. It reads the table and bed data held on the
 * host GradeActivity, makes one GradeItem per occupied bed carrying the bed-score sub-items, fills
 * in marks saved earlier for the activity's room, date and type, and shows the rows through
 * GradeAdapter. getScoreitem turns such a list back into JSON in the same bed-then-item order that
 * setSavedRecord reads. preccess shows the server message after a network call.
 */
package com.evtato.hqb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.adapter.GradeAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.GradeItem;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.Netcallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assumes its host is a GradeActivity; every access casts getActivity() to that class.
 */
public class GradeBedFragment extends BaseFragment implements Netcallback{
	public  GradeAdapter  adapter;
	public   ArrayList<GradeItem> beditemlist;
	private View view ;
	private ListView lv_fragment_bed;
	private TextView tv_bed_tip;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view=inflater.inflate(R.layout.fragment_grade_bed, null);
		// With no date set, initView is skipped, so the list and tip views stay null; hideLv
		// checks for that.
		if (!TextUtils.isEmpty(((GradeActivity)getActivity()).date)) {
			initView();
		}
		return view;
	}
	
	public  void initView() {
			lv_fragment_bed=(ListView) view.findViewById(R.id.lv_fragment_bed);
			tv_bed_tip=(TextView) view.findViewById(R.id.tv_bed_tip);
			if (((GradeActivity)getActivity()).list_table==null||((GradeActivity)getActivity()).list_table.size()==0) {
				lv_fragment_bed.setVisibility(View.GONE);
			}else {
				lv_fragment_bed.setVisibility(View.VISIBLE);
				for(int i=0; i< ((GradeActivity)getActivity()).list_table.size(); i++){
					
					// Only table entries titled 床位分 produce rows; a list_table without one leaves
					// the list without an adapter.
					if("床位分".equals( ((GradeActivity)getActivity()).list_table.get(i).getTitle())){
						beditemlist= new ArrayList<GradeItem>();
						//子评分项根据学生数做相应的更改
						for (int j = 0; j < ((GradeActivity)getActivity()).bedlist.size(); j++) {
							
							// Beds whose studentKey is empty are skipped, and the key must be
							// present, since toString on a missing entry throws.
							if (!TextUtils.isEmpty(((GradeActivity)getActivity()).bedlist.get(j).get("studentKey").toString())) {
								
								((GradeActivity)getActivity()).getTable();
								List<GradeItem> list=((GradeActivity)getActivity()).list_table.get(i).getItemList();
								GradeItem item=new GradeItem();
								item.setBedNo((((GradeActivity)getActivity()).bedlist.get(j).get("bedNo").toString()));
								item.setBedId((((GradeActivity)getActivity()).bedlist.get(j).get("bedid").toString()));
								item.setStudentno(((GradeActivity)getActivity()).bedlist.get(j).get("studentKey").toString());
								item.setStudentname(((GradeActivity)getActivity()).bedlist.get(j).get("studentName").toString());
								item.setSubNodes(list);
								beditemlist.add(item);
							}
							
							         							
						}
						// The tip shows only when no bed had a student.
						if (beditemlist.size()==0) {
							tv_bed_tip.setVisibility(View.VISIBLE);
						}else {
							tv_bed_tip.setVisibility(View.GONE);
						}
						//填充已经保存的历史成绩
						if(!TextUtils.isEmpty(((GradeActivity)getActivity()).date)){
							// Saved marks are applied before the adapter is built, so the first
							// draw already shows them.
							setSavedRecord(new GradeService(getActivity()).selectHistoryGrade(((GradeActivity)getActivity()).roomId, ((GradeActivity)getActivity()).date, String.valueOf(((GradeActivity)getActivity()).type)));
						}
						
						adapter = new GradeAdapter(beditemlist, getContext(),1);
						// The height helper runs after setAdapter so it works on the filled list.
						lv_fragment_bed.setAdapter(adapter);
						((BaseActivity)getActivity()).setListViewHeightBasedOnChildren(lv_fragment_bed);
					}
				}
			}
		
		
		
		
	}
	
	public void hideLv() {
		if (lv_fragment_bed!=null) {
			lv_fragment_bed.setVisibility(View.GONE);
		}
		
	}
	/**
	 * bedscore is a flat array read bed by bed, then item by item. Entry index = bed × itemCount +
	 * item. With 4 items, bed 2's item 1 is entry 2×4+1 = 9. A shorter array throws JSONException,
	 * and rows after that point keep their marks unchanged.
	 */
	private  void setSavedRecord(Map<String, Object> map) {
		if (map == null) return;
		try {
			String bedscoreitem = map.get("bedscoreitem").toString();
			JSONArray bedscore = new JSONArray(bedscoreitem);
			for(int i=0; i<((GradeActivity)getActivity()).list_table.size();i++) {
				// index restarts at 0 for each bed-score entry, so each one reads bedscore from
				// its start.
				int index = 0;
				if("床位分".equals( ((GradeActivity)getActivity()).list_table.get(i).getTitle())){
					// newlist is the same list as beditemlist, so marks are written straight into
					// the rows the adapter will show.
					List<GradeItem> newlist = beditemlist;
					for(int j = 0; j < beditemlist.size(); j++) {
						for(int k = 0; k < ((GradeActivity)getActivity()).list_table.get(i).getItemList().size(); k++) {
							JSONObject bedobj = bedscore.getJSONObject(index);
							index ++;
							int score = JSONCatch.parseInt("score",bedobj );
							newlist.get(j)
								.getSubNodes()
								.get(k)
								.setMark(score);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}      
		
	}

	/**
	 * Flattens beds and their sub-items into one JSON array of objects with itemid, score,
	 * studentkey and bedid. Two beds with 3 items each give 6 entries, bed 0's first, which
	 * matches the index layout setSavedRecord reads.
	 */
	public static String getScoreitem(List<GradeItem> scorelist){
		List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		for (GradeItem item : scorelist) {
			for (GradeItem sub : item.getSubNodes()) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("itemid", Integer.valueOf(sub.getItemId()));
				map.put("score", sub.getMark());
				map.put("studentkey", item.getStudentno());
				map.put("bedid", item.getBedId());
				list.add(map);
			}
		}
		Gson gson=new Gson();
		return gson.toJson(list);
	}
	/**
	 * Network callback: the dialog is dismissed first, so it closes even when res is not valid
	 * JSON; in that case no toast appears.
	 */
	@Override
	public void preccess(Object res, boolean flag, String methodName) {
		try {
			((GradeActivity)getActivity()).dismissDialog();
			JSONObject obj = new JSONObject(res.toString());
			int code = JSONCatch.parseInt("code", obj);
			String msg = JSONCatch.parseString("msg", obj);
			((GradeActivity)getActivity()).ShowToast(getActivity(), msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
