/*
 * Uploads stored evaluation scores of kind 0 on a background thread, one record at a time, to
 * endpoints chosen by the record's type: weekly, daily, monthly or check. For each record it first
 * posts the room score. Only if that is accepted, or the server says the room was already scored,
 * does it go on to bed scores, photos and special-item entries, all built from one shared
 * parameter map. A record is marked synced only if every follow-up call succeeds; the index
 * advances either way, and a percentage is broadcast after each record.
 */
package com.evtato.hqb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MultiUpload;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
	private GradeService ser;
	private List<Map<String, Object>> list;
	private WeekGrade weekgrade;
	private Intent intent;
	/**
	 * Position in list and stop flag; onDestroy sets it to -1, which ends the worker loop.
	 */
	int index = 0;
	int falied = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		ser = new GradeService(SyncService.this);
		// Kind flag 0 selects evaluation records; RoomCheckService uses 1.
		list = ser.getNotSyncGrade(SharePreUtils.read(this, "adminid"), 0);
		index = 0;
		if (NetUtil.isCheckNet(this)) {
			weekgrade = new WeekGrade();
			intent = new Intent();
			intent.setAction("android.intent.action.progress");
			weekgrade.start();
			super.onCreate();
		} else {
			onDestroy();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Starts a new worker only after a previous run has shut down; this service reads no
		// extras from the start intent.
		if(index == -1&&weekgrade==null){
			weekgrade = new WeekGrade();
			weekgrade.start();
		}

		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		// Setting index to -1 ends the worker loop at its next check, before the thread is
		// interrupted.
		index = -1;
		if (weekgrade!=null){
			weekgrade.interrupt();
			weekgrade = null;
		}
		stopSelf();
		super.onDestroy();
	}

	class WeekGrade extends Thread {

		@Override
		public void run() {
			// Prepares a Looper for the worker thread so that code running on it can create a
			// Handler.
			Looper.prepare();
			while (index>= 0 && index < list.size()) {
				// Any failed follow-up call clears this, and the record then stays unsynced.
				boolean nextStatus = true;
				NetRequestConstant nrc = new NetRequestConstant();
				NetRequestConstant bednrc = new NetRequestConstant();
				NetRequestConstant picnrc = new NetRequestConstant();
				Map<String, Object> map = CallWSUtil.getParaMap(SyncService.this);
                // specialid and source are sent only with the special-item call; type 3 keeps
                // source at 0, the same as weekly.
                String specialid = "";
                int source = 0;
                String roomId=list.get(index).get("roomid").toString();
				switch (Integer.valueOf(list.get(index).get("type").toString())){
					case 0:
						nrc.requestUrl= "http://campus-api.example/apartment/evaluation/weekscore/add_room_score/";
						bednrc.requestUrl="http://campus-api.example/apartment/evaluation/weekscore/add_bed_score/";
						picnrc.requestUrl="http://campus-api.example/apartment/evaluation/weekscore/upload_picture/";
						String semesterid=JsonUtils.parseDate(SharePreUtils.read(
								SyncService.this, "time")).get("semesterid").toString();
						String currentweek =list.get(index).get("currentweek").toString();
						map.put("semesterid",semesterid);
						map.put("currentweek",currentweek);
                        // For example, room 101, semester 7 and week 3 give "101-7-3".
                        specialid = roomId + "-" + semesterid + "-" + currentweek;
                        source = 0;
						break;
					case 1:
						nrc.requestUrl= "http://campus-api.example/apartment/evaluation/dayscore/add_room_score/";
						bednrc.requestUrl="http://campus-api.example/apartment/evaluation/dayscore/add_bed_score/";
						picnrc.requestUrl="http://campus-api.example/apartment/evaluation/dayscore/upload_picture/";
						map.put("date", list.get(index).get("date"));
                        // Daily and monthly ids use the device's current day or month, not the
                        // record's date field.
                        specialid = roomId + "-" + TimeUtils.getSysdate();
                        source = 2;
						break;
					case 2:
						nrc.requestUrl= "http://campus-api.example/apartment/evaluation/monthscore/add_room_score/";
						bednrc.requestUrl="http://campus-api.example/apartment/evaluation/monthscore/add_bed_score/";
						picnrc.requestUrl="http://campus-api.example/apartment/evaluation/monthscore/upload_picture/";
						map.put("date", list.get(index).get("date"));
                        specialid = roomId + "-" + TimeUtils.getSysMonth();
                        source = 1;
						break;
					case 3:
						nrc.requestUrl= "http://campus-api.example/apartment/evaluation/scorecheck/add_room_score/";
						bednrc.requestUrl="http://campus-api.example/apartment/evaluation/scorecheck/add_bed_score/";
						picnrc.requestUrl="http://campus-api.example/apartment/evaluation/scorecheck/upload_picture/";
                        specialid = roomId + "-" + list.get(index).get("checkid");
						map.put("checkid", list.get(index).get("checkid"));
						break;
				}
				map.put("roomid", roomId);
				map.put("tableid", list.get(index).get("tableid"));
				map.put("typeid",list.get(index).get("typeid"));
				map.put("scoreitem", list.get(index).get("scoreitem"));
				//调用正常打分接口
				nrc.map = map;
				String res=NetUtil.httpPost(nrc);
				try {
					// Continues when the post succeeded or when the msg field equals the server's
					// already-scored notice, so a record resent after a partial sync still gets
					// its follow-up calls. If res is not valid JSON, the JSONException is handled
					// below.
					if(JsonUtils.isSuccess(res)||"该寝室已打分，请核对！".equals(JSONCatch.parseString("msg", new JSONObject(res.toString())))){
						//调用加扣分接口
						if(list.get(index).get("bedtypeid")!=null && list.get(index).get("bedscoreitem")!=null  && !"[]".equals(list.get(index).get("bedscoreitem"))){
							map.put("typeid", list.get(index).get("bedtypeid"));
							map.put("scoreitem", list.get(index).get("bedscoreitem"));
							bednrc.map = map;
							String bedres=NetUtil.httpPost(bednrc);
							if(!JsonUtils.isSuccess(bedres))nextStatus=false;
							Log.i("info",bedres.toString()+"bed");
						}
						//上传照片

						if (list.get(index).get("pic")!=null &&
								!TextUtils.isEmpty(list.get(index).get("pic").toString()) &&
								!"[]".equals(list.get(index).get("pic").toString()) ) {
							String ptaharray = list.get(index).get("pic").toString();
							String fileids="";
							for (int i = 0; i < ptaharray.substring(1,ptaharray.length()-1).split(",").length; i++) {
								List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
								texts.add(new BasicNameValuePair("adminid", SharePreUtils.read(
										SyncService.this, "adminid")));
								texts.add(new BasicNameValuePair("schoolcode", SharePreUtils.read(
										SyncService.this, "schoolCode")));
								HashMap<File, String> files = new HashMap<File, String>();
								files.put(new File(ptaharray.substring(1,ptaharray.length()-1).split(",")[i].trim()), "img");
								String resup = new MultiUpload("http://campus-api.example/apartment/public/uploadfile/upload_img/").upload(texts,
										files);
								String fileId = JsonUtils.parseUpdowmPic(resup);
								// Empty ids from failed uploads are skipped; if none remain, the
								// photo post is not made and nextStatus is cleared.
								if(!TextUtils.isEmpty( fileId))
									fileids = fileids + fileId + ",";
							}
							// The map is shared, so the room-score keys are removed before the
							// photo post, leaving roomid and the type-specific keys.
							map.remove("scoreitem");
							map.remove("typeid");
							map.remove("tableid");
							if(fileids.length() > 0){
							map.put("fileids",fileids.substring(0, fileids.length() - 1));
							picnrc.map = map;
							String picres=NetUtil.httpPost(picnrc);
							if(!JsonUtils.isSuccess(picres))nextStatus=false;
							Log.i("info",picres.toString()+"photo");
							}else{
								nextStatus=false;
							}
						}
						//调用违纪打分接口

						if (list.get(index).get("itemlist")!=null &&
								!TextUtils.isEmpty(list.get(index).get("itemlist").toString()) &&
								!"[]".equals(list.get(index).get("itemlist")) ) {
							// The special-item call also drops adminid and adds the item list, the
							// specialid and source from the switch, and a checktime converted from
							// gradetime, which must be stored as a Long for the cast to succeed.
							map.remove("scoreitem");
							map.remove("typeid");
							map.remove("tableid");
							map.remove("adminid");
							map.put("itemlist",list.get(index).get("itemlist").toString());
                            map.put("checktime", TimeUtils.convertTime(
                                    (Long) list.get(index).get("gradetime")));
                            map.put("specialid", specialid);
                            map.put("source", source);
							NetRequestConstant illnrc = new NetRequestConstant();
							illnrc.map = map;
							illnrc.requestUrl = "http://campus-api.example/apartment/evaluation/lllegal/special/";

							String illres=NetUtil.httpPost(illnrc);
							if(!JsonUtils.isSuccess(illres))nextStatus=false;
							Log.i("info",illres.toString()+"ill");
						}
						if(nextStatus){
						ser.modifySyn(list.get(index), 0);
						}
						index++;
					}else{
						// A rejected room score skips all follow-up calls and leaves the record
						// unsynced.
						index++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onDestroy();
					break;
				}
				// Integer percentage of records handled, synced or not: 1 of 3 gives 33.
				intent.putExtra("progress", index * 100 / list.size());
				sendBroadcast(intent);
			}
			onDestroy();
			super.run();
		}
		
	}
}
