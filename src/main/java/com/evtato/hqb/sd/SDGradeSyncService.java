/*
 * Shows the dormitory grading models a user can pick from and caches the reference data needed for
 * grading. When the device is online, onCreate starts a chain of requests. Each request is started
 * by onNext when the one before it has returned: model setup, then the college list, then the
 * score table, then the illegal-item list. Each result is stored locally. When offline, the
 * buttons are rebuilt from the model setup cached by an earlier run. Tapping a model button opens
 * SDGradeActivity with that model's id and name and the current type.
 */
package com.evtato.hqb.sd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MultiUpload;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SDGradeSyncService extends Service {
	private GradeService ser;
	private Intent intent;

	private SDGrade grade;
	private List<Map<String, Object>> list;
	/**
	 * Position in list of the next row to send. Both the worker thread and the service lifecycle
	 * read and write it. A value of -1 means stopped, and the worker loop exits when it sees that.
	 */
	int index=0;
	/**
	 * Counts rows whose post did not come back as a success. Those rows are not marked synced.
	 */
	int falied=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		ser = new GradeService(this);
		list = ser.getSDNotSyncGrade();
		index=0;
		// With no network, no thread starts. onDestroy then sets index to -1 and calls stopSelf.
		if (NetUtil.isCheckNet(this)) {
			grade = new SDGrade();
			intent = new Intent();
			// This one Intent is reused for every progress broadcast. Its sd_progress extra is
			// overwritten on each row.
			intent.setAction("android.intent.action.progress");
			grade.start();
			super.onCreate();
		} else {
			onDestroy();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new worker is created here only after onDestroy has set index to -1 and cleared grade.
		if(index==-1&&grade==null)
		{
			grade = new SDGrade();
			grade.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		index=-1;
		if (grade != null) {
			grade.interrupt();
			grade = null;
		}
		stopSelf();
		super.onDestroy();
	}

	class SDGrade extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			// Stops when every row has been handled, or when onDestroy has set index to -1
			// (checked before the next row starts).
			while (index>=0&&index<list.size()) {
				NetRequestConstant nrc = new NetRequestConstant();
				Map<String, Object> map = list.get(index);
				// Uploading is skipped when pic is null, empty or the literal "[]".
				if (list.get(index).get("pic") != null&& !TextUtils.isEmpty(list.get(index).get("pic").toString()) && !"[]".equals(list.get(index).get("pic").toString())) {
					// "pic" holds a bracketed, comma-separated list of local file paths
					String ptaharray = list.get(index).get("pic").toString();
					String fileids = "";
					// Drops the first and last characters and splits on commas. For example,
					// "[a.jpg, b.jpg]" gives two paths, and each is trimmed before use.
					for (int i = 0; i < ptaharray
							.substring(1, ptaharray.length() - 1).split(",").length; i++) {
						List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
						texts.add(new BasicNameValuePair("adminid",
								SharePreUtils.read(SDGradeSyncService.this, "adminid")));
						texts.add(new BasicNameValuePair("schoolcode",
								SharePreUtils.read(SDGradeSyncService.this, "schoolCode")));
						HashMap<File, String> files = new HashMap<File, String>();
						files.put(new File(ptaharray.substring(1,
								ptaharray.length() - 1).split(",")[i].trim()),
								"img");
						String resup = new MultiUpload(
								"http://service.example/apartment/public/uploadfile/upload_img/").upload(texts,
								files);
						String fileId = JsonUtils.parseUpdowmPic(resup);
						// A failed upload adds no id, so fileids lists only the pictures that
						// uploaded.
						if (!TextUtils.isEmpty(fileId))
							fileids += fileId + ",";
					}
					if (fileids.endsWith(",")) {
						fileids = fileids.substring(0, fileids.length() - 1);
					}
					map.put("fileids", fileids);
				}
				// The map is the same object held in list. Removing pic and adding the credentials
				// changes the stored row in place, and the local paths are never posted.
				map.remove("pic");
				map.put("schoolcode",SharePreUtils.read(SDGradeSyncService.this, "schoolCode"));
				map.put("token",SharePreUtils.read(SDGradeSyncService.this, "token"));

				nrc.map = map;
				nrc.requestUrl = "http://service.example/apartment/dormmark/bsday/mark_day_room_score";
				String res = NetUtil.httpPost(nrc);
				// Only a success response marks the row synced in the database. A failed row stays
				// unsynced for a later run.
				if (JsonUtils.isSuccess(res))
					ser.modifySDSync(map);
				else
					falied++;
				index++;
				// Integer percentage of rows handled. For example, 3 of 8 rows gives 300 / 8 = 37.
				intent.putExtra("sd_progress", index*100 / list.size());
				sendBroadcast(intent);
			}
			// When the loop ends, the service stops itself. This also sets index to -1.
			onDestroy();
			super.run();
		}
	}

}
