/*
 * Static helpers that share no state: an in-place bubble sort of users driven by their compareTo
 * result, reading floor names and paired room name and id lists out of map-shaped records, and a
 * linear search for a flat by id.
 */
package com.evtato.hqb.entity.Dao;

import android.content.Context;
import android.text.TextUtils;

import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	/**
	 * Sorts the given list in place and returns that same list, ascending when falg is true and
	 * descending when it is false. A swap happens only when compareTo returns exactly 1 or -1;
	 * with true, [3,1,2] becomes [1,2,3].
	 */
	public static List<User> sort(List<User> list,boolean falg){
		for (int i=0;i<list.size()-1;i++) {
			for (int j=0;j<list.size()-i-1;j++) {
				if (!falg) {
					if (list.get(j).compareTo(list.get(j+1))==-1) {
						User temp=list.get(j);
						list.set(j, list.get(j+1));
						list.set(j+1, temp);
					}
				}else {
					if (list.get(j).compareTo(list.get(j+1))==1) {
						User temp=list.get(j);
						list.set(j, list.get(j+1));
						list.set(j+1, temp);
					}
				}
				
			}

		}
		return list ;
	}
	public static ArrayList<String> getFloor(List<Map<String,Object>> list){
		ArrayList<String> flats = new ArrayList<String>();
		for (Map<String, Object> map : list) {
			flats.add(map.get("floorname").toString());
		}
		return flats;
	}
	/**
	 * Reads the "roomList" entry and fills two parallel lists, so index i of "roomname" and index
	 * i of "roomid" describe the same room.
	 */
	public static Map<String, ArrayList<String>> getRoom(Map<String,Object> map){
		Map<String, ArrayList<String>> smap =new HashMap<String, ArrayList<String>>();
		ArrayList<String> roomName=new ArrayList<String>();
		ArrayList<String> roomId=new ArrayList<String>();
		List<Map<String , Object>> roomlist=(List<Map<String,Object>>) map.get("roomList");
		for (Map<String, Object> roommap : roomlist) {
			roomName.add(roommap.get("roomname").toString());
			roomId.add(roommap.get("roomid").toString());
		}
		smap.put("roomname", roomName);
		smap.put("roomid", roomId);
		return smap;
	}
	/**
	 * Returns the index of the first flat whose id equals flatid, or -1 for a null or empty list,
	 * an empty id, or no match.
	 */
	public static int getIndexOfFlat(String flatid,List<Flat> flats){
		
		if (flats==null||flats.size()==0||TextUtils.isEmpty(flatid)) {
			return -1;
		}
		for (int i=0;i<flats.size();i++) {
			if (flatid.equals(flats.get(i).getFlatId())) {				
			
				return i;
				
			}
		}
		
		return -1;
	}
	public static List<Flat> getCollegeFlat(Context context){
		List<Flat> list=new ArrayList<Flat>();
		new GradeService(context);
		return list;
	}
	
}
