/*
 * Keeps the app's local SQLite store for dormitory inspection, student beds, repair reports,
 * accounts, flats and check templates, using the shared helper from DBopenhelper.getInstance. Most
 * methods open a database from the helper, run one query or statement, close the cursor and
 * database, and return maps keyed by column name. Saves first select on a composite key, then
 * update the match or insert a new row. Period keys come from the stored "time" preference's
 * currentWeek, the system day or month from TimeUtils, or the checkId of a KDGradeActivity
 * context. Unsynced rows (sync=0) are read by the getNotSync methods and set to 1 by the matching
 * modify method after upload.
 */
package com.evtato.hqb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtato.hqb.kd.KDGradeActivity;
import com.evtato.hqb.kd.KDGradeTable;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeService {
	/**
	 * Obtained once per service from the helper's getInstance. Each method asks it for a database
	 * and closes that database before returning, so no connection is held between calls.
	 */
	private DBopenhelper helper = null;
	/**
	 * Used to show Toasts, to read SharePreUtils preferences, and in the type 3 branches of
	 * getKDGrade(roomid,type), isKDGraded and getDatetext, where it is cast to KDGradeActivity to
	 * read checkId. Those calls therefore need a KDGradeActivity as the context; other methods
	 * accept any Context.
	 */
	private Context context;
	public GradeService(Context context) {
		this.context = context;
		helper = DBopenhelper.getInstance(context);
	}
	/**
	 * 插入宿舍   单个插入
	 */
	public void insertBed(Map<String,Object> map) {
		SQLiteDatabase db= helper.getReadableDatabase();
		// The bed id passes through String.valueOf, so a missing "bedid" key is looked up as the
		// literal text "null" rather than as SQL NULL.
		Cursor cursor = db.rawQuery("select count(bedid) from s_table where bedid=?" ,
				new String[]{
				String.valueOf(map.get("bedid"))});
		// Inserts only when the count query yields no row or a count of zero. An existing bedid is
		// left exactly as stored: this method never updates fields, unlike insertBySql, which
		// replaces.
		if(cursor==null||!cursor.moveToFirst()||cursor.getInt(0)<=0){
			// The count ran on a readable handle, so a writable one is fetched before the insert.
			// The 8 values are taken from the map keys of the same names as the columns.
			db = helper.getWritableDatabase();
			db.execSQL("insert into s_table(roomid,bedid,studentKey,studentName,bedNo,lock,status,bedStatus) values(?,?,?,?,?,?,?,?)",
					new Object[]{map.get("roomid"), map.get("bedid"),map.get("studentKey"),map.get("studentName"),
					map.get("bedNo"),map.get("lock"),map.get("status"),map.get("bedStatus")});
		}
		cursor.close();
		db.close();
		
			
	}
	/**
	 * 根据roomid和gradetype 获得打分记录
	 * @param roomid
	 * @param type
	 * @return
	 */
	public Map<String, Object> selectGradeByRoomid(String roomid, String type) {
		Map<String, Object> rmap = new HashMap<String, Object>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor =null;
		// Integer.valueOf parses the type string, so a non-numeric type throws
		// NumberFormatException before any query runs. A type outside 0 to 3 matches no case and
		// runs no query.
		switch (Integer.valueOf(type)) {
		case 0:
			// Type 0 is weekly: it matches the currentweek column against currentWeek, parsed by
			// JsonUtils from the "time" preference. The other types match the date column instead.
			cursor = db
					.rawQuery(
							"select * from g_table where roomid=? and currentweek=? and type=?",
							new String[] {
									roomid,
									JsonUtils
											.parseDate(
													SharePreUtils.read(context,"time"))
											.get("currentWeek").toString(),
									type });
			break;
		case 1:
			// Types 1 and 3 both key on today's date from TimeUtils.getSysdate. Type 2 keys on the
			// current month string from getSysMonth.
			cursor = db.rawQuery(
					"select * from g_table where roomid=? and date=? and type=?",
					new String[] { roomid, TimeUtils.getSysdate(), type });
			break;
		case 2:
			cursor = db.rawQuery(
					"select * from g_table where roomid=? and date=? and type=?",
					new String[] { roomid, TimeUtils.getSysMonth(), type });
			break;
		case 3:
			cursor = db.rawQuery(
					"select * from g_table where roomid=? and date=? and type=?",
					new String[] { roomid, TimeUtils.getSysdate(), type });
			break;
		
		}
		// When several rows match, the loop overwrites the same keys each time, so the map ends up
		// holding the last row returned. With no match it stays empty rather than null. Unlike
		// selectHistoryGrade, the "passed" column is not copied here.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				rmap.put("roomid", cursor.getString(cursor
						.getColumnIndex("roomid")));
				rmap.put("date", cursor.getString(cursor.getColumnIndex("date")));
				rmap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				rmap.put("bedscoreitem", cursor.getString(cursor
						.getColumnIndex("bedscoreitem")));
				rmap.put("scoreitem",
						cursor.getString(cursor.getColumnIndex("scoreitem")));
				rmap.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
				rmap.put("bedtypeid",
						cursor.getInt(cursor.getColumnIndex("bedtypeid")));
				rmap.put("tableid",
						cursor.getInt(cursor.getColumnIndex("tableid")));
				rmap.put("currentweek",
						cursor.getInt(cursor.getColumnIndex("currentweek")));
				rmap.put("checkid",
						cursor.getInt(cursor.getColumnIndex("checkid")));
				rmap.put("sync", cursor.getInt(cursor.getColumnIndex("sync")));
				rmap.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
				rmap.put("itemlist",
						cursor.getString(cursor.getColumnIndex("itemlist")));
				rmap.put("gradetime", cursor.getLong(cursor.getColumnIndex("gradetime")));

			}
		}
		cursor.close();
		db.close();
		return rmap;

	}
	/**
	 * 获得某项检查已经打分的记录
	 * @param type 用于判断是哪种检查
	 * @param date 检查对应的日期字段
	 * @return
	 */
	public Map<String, Object> selectHistoryGrade(String roomid,String date,String type){
		// Stays null unless a row matches. Callers must therefore null-check the result, unlike
		// selectGradeByRoomid, which returns an empty map.
		Map<String, Object> rmap = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// The caller supplies the date key directly, so this reads any past period rather than
		// only the current one. All three arguments are bound as text.
		Cursor cursor = db.rawQuery("select * from g_table where roomid=? and date=? and type=?",
				new String[] { roomid, date, type });
		if (cursor != null && cursor.getCount() > 0) {
			rmap = new HashMap<String, Object>();
			while (cursor.moveToNext()) {
				rmap.put("roomid", cursor.getString(cursor
						.getColumnIndex("roomid")));
				rmap.put("date", cursor.getString(cursor.getColumnIndex("date")));
				rmap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				rmap.put("bedscoreitem", cursor.getString(cursor
						.getColumnIndex("bedscoreitem")));
				rmap.put("scoreitem",
						cursor.getString(cursor.getColumnIndex("scoreitem")));
				rmap.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
				rmap.put("bedtypeid",
						cursor.getInt(cursor.getColumnIndex("bedtypeid")));
				rmap.put("tableid",
						cursor.getInt(cursor.getColumnIndex("tableid")));
				rmap.put("currentweek",
						cursor.getInt(cursor.getColumnIndex("currentweek")));
				rmap.put("checkid",
						cursor.getInt(cursor.getColumnIndex("checkid")));
				rmap.put("sync", cursor.getInt(cursor.getColumnIndex("sync")));
				rmap.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
				rmap.put("itemlist",
						cursor.getString(cursor.getColumnIndex("itemlist")));
				rmap.put("gradetime", cursor.getLong(cursor.getColumnIndex("gradetime")));
				// "passed" is read only in this reader. The other g_table readers leave it out of
				// their maps.
				rmap.put("passed", cursor.getInt(cursor.getColumnIndex("passed")));
				
			}
		}
		
		cursor.close();
		db.close();
		return rmap;
	}
		

	

	
	/**
	 * 判断该宿管在某日期、某类型下是否已有检查记录
	 * @param date  日期
	 * @param type  类型
	 * @return
	 */
	public boolean isGradedRecord(String date,int type,String adminid) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		// count(scoreitem) counts only rows whose scoreitem is not NULL. A saved row with a NULL
		// scoreitem therefore does not make this method report a record.
		String sql = "select count(scoreitem) from g_table where date=? and type=? and adminid=?";
		SQLiteStatement stat = db.compileStatement(sql);
		stat.bindString(1, date);
		// The int type is bound as text by concatenating it with "", the same way insertGrade's
		// lookups pass it through String.valueOf.
		stat.bindString(2, ""+type);
		stat.bindString(3, adminid);
		Long count = stat.simpleQueryForLong();
		if(count>0){
			result = true;
			db.close();
		}else{
			result = false;
			db.close();
		}
		return result;
	}
	/**
	 * 判断某种类型的检查共记录了几个日期
	 * @param type
	 * @return
	 */
	public int recordCount(int type,String adminid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = 0;
		// GROUP BY date yields one result row per distinct date, so counting rows on the client
		// gives the number of dates. For example, five rows for this type and admin spread over
		// two dates produce two groups, so the method returns 2.
		String sql = "select count(scoreitem) from g_table where type=? and adminid=? group by date";
		Cursor cursor = db.rawQuery(sql, new String[]{""+type,adminid});
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		return count;
	}
	/***
	 * 获得卫生检查历史日期列表
	 * @param adminid
	 * @return
	 */
	public List<String> getCheckDate(String adminid){
		List<String> list= new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Type 3 is fixed in the SQL. GROUP BY returns each date once, and with no ORDER BY the
		// list keeps whatever order SQLite produces.
		Cursor cursor = db.rawQuery("select date from g_table where type=3 and adminid=? group by date", new String[]{adminid});
		while(cursor.moveToNext()){
			list.add(cursor.getString(cursor.getColumnIndex("date")));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 判断该宿舍是否已经在某个日期做过某类型的检查
	 * @param type  检查类型
	 * @return
	 */
	public boolean isGradedRecord(String roomid,String date, int type) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Same count rule as the admin overload: only rows with a non-NULL scoreitem count. This
		// overload is scoped to one room instead of one admin.
		String sql = "select count(scoreitem) from g_table where roomid=? and date=? and type=?";
		SQLiteStatement stat = db.compileStatement(sql);
		stat.bindString(1, roomid);
		stat.bindString(2, date);
		stat.bindString(3, ""+type);
		Long count = stat.simpleQueryForLong();
		if(count>0){
			result = true;
			db.close();
		}else{
			result = false;
			db.close();
		}
		return result;
	}
	/**
	 * 判断是否已经打过分  type 0按周  2按月  1和3按天
	 * @param type
	 * @return
	 */
	public boolean isGraded(String roomid,int type) {
		boolean result = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		// The period is chosen by type below and bound to the date placeholder. For type 0, the
		// week string from the "time" preference is bound there.
		String sql = "select count(scoreitem) from g_table where roomid=? and date=? and type=?";
		SQLiteStatement stat = db.compileStatement(sql);
		stat.bindString(1, roomid);
		// A type outside 0 to 3 leaves parameter 2 unbound. SQLite treats an unbound parameter as
		// NULL, and date=NULL matches nothing, so the count is 0 and the result is false.
		switch (Integer.valueOf(type)) {
		case 0:
			stat.bindString(2, JsonUtils
					.parseDate(SharePreUtils.read(context, "time"))
					.get("currentWeek").toString());
			break;
		case 1:
			stat.bindString(2, TimeUtils.getSysdate());
			break;
		case 2:
			stat.bindString(2, TimeUtils.getSysMonth());
			break;
		case 3:
			stat.bindString(2, TimeUtils.getSysdate());
			break;

		}
		stat.bindString(3, "" + type);
		Long count = stat.simpleQueryForLong();
		if(count>0){
			result = true;
			db.close();
		}else{
			result = false;
			db.close();
		}
		return result;
	}


	/**
	 * 检查项插入记录
	 * @param map
	 * @return
	 */
	public boolean insertGrade(Map<String, Object> map) {
		// The (roomid, date, type) triple is treated as the identity of a grade record. Both
		// branches stamp gradetime with System.currentTimeMillis, so any "gradetime" in the map is
		// ignored.
		SQLiteDatabase db = helper.getWritableDatabase();
		//注意 检查项的比较是以这个为判断
		Cursor cursor = db
				.rawQuery(
						"select * from g_table where roomid=? and date=? and type=? ",
						new String[] { String.valueOf(map.get("roomid")),
								String.valueOf(map.get("date")),
								String.valueOf(map.get("type")), });
		// The update rewrites every other column, including adminid and sync, so the last admin to
		// save owns the record. Callers that resave an uploaded record must pass sync 0 for it to
		// be picked up again.
		if (cursor != null && cursor.getCount() > 0) {
			db.execSQL(
					"update g_table set bedscoreitem=?,scoreitem=?,typeid=?,bedtypeid=?,tableid=?,currentweek=?,checkid=?,sync=?,pic=?,itemlist=?,gradetime=?,passed=?,adminid=? where roomid=? and date=? and type=?",
					new Object[] { map.get("bedscoreitem"),
							map.get("scoreitem"), map.get("typeid"),
							map.get("bedtypeid"), map.get("tableid"),
							map.get("currentweek"), map.get("checkid"),
							map.get("sync"), map.get("pic"),
							map.get("itemlist"),
							System.currentTimeMillis(),
							map.get("passed"), map.get("adminid"),
							map.get("roomid"), map.get("date"),
							map.get("type"), });
			cursor.close();
			db.close();
			// Toast.makeText needs a thread with a Looper, so this method is meant to be called
			// from the UI thread. It returns true on both branches; SQL errors surface as
			// exceptions, not as false.
			Toast.makeText(context, "修改成功",Toast.LENGTH_SHORT).show();
		} else {
			
			db.execSQL(
					"insert into g_table (roomid,date,type,bedscoreitem,scoreitem,typeid,bedtypeid,tableid,currentweek,checkid,sync,pic,itemlist,gradetime,passed,adminid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { map.get("roomid"), map.get("date"),
							map.get("type"), map.get("bedscoreitem"),
							map.get("scoreitem"), map.get("typeid"),
							map.get("bedtypeid"), map.get("tableid"),
							map.get("currentweek"), map.get("checkid"),
							map.get("sync"), map.get("pic"),
							map.get("itemlist"),System.currentTimeMillis(),
							map.get("passed"),map.get("adminid")});
			cursor.close();
			db.close();
			Toast.makeText(context, "打分成功",Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * 通过PC端导入宿舍的卫生信息
	 * @param map
	 */
	public synchronized void insertRoomCheckFromPC(SQLiteDatabase db,Map<String, Object> map) {
		// The caller owns the database here. It is neither opened nor closed, so several records
		// can be written on one connection. A null or closed handle makes the call a silent no-op.
		if(db!=null&&db.isOpen()){
		Cursor cursor = db
				.rawQuery(
						"select * from c_table where roomid=? and datetext=? and type=? and semesterid=?",
						new String[] { String.valueOf(map.get("roomid")),
								String.valueOf(map.get("datetext")),
								String.valueOf(map.get("type")),
								String.valueOf(map.get("semesterid")) });
		if(cursor!=null){
			
		

			// The update or insert runs inside a transaction. An exception is only printed, and it
			// skips setTransactionSuccessful, so endTransaction in the finally block rolls that
			// write back.
			db.beginTransaction();
			try {
				if (cursor != null && cursor.getCount() > 0) {
					// An update leaves sync, adminid, currentweek and currentday as stored. The
					// insert below writes 15 columns, including labelposition and rankposition.
					db.execSQL(
							"update c_table set labelid=?,labeldesc=? ,rankposition=?,labelposition=?,memo=?,pic=?,score=?  where roomid=? and datetext=? and type=? and semesterid=?",
							new Object[] {
									map.get("labelid"),
									map.get("labeldesc"),
									map.get("rankposition"),
									map.get("labelposition"),
									map.get("memo"),
									map.get("pic"),
									map.get("score"),
									map.get("roomid"),
									map.get("datetext"),
									map.get("type"),
									map.get("semesterid") });
					cursor.close();
				} else {
					db.execSQL(
							"insert into c_table (roomid,datetext ,type,currentweek,score ,sync,pic,memo ,semesterid,adminid,currentday,labelid,labeldesc,labelposition,rankposition) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { map.get("roomid"),
									map.get("datetext"), map.get("type"),
									map.get("currentweek"), map.get("score"),
									map.get("sync"), map.get("pic"),
									map.get("memo"), map.get("semesterid"),
									map.get("adminid"), map.get("currentday"),
									map.get("labelid"), map.get("labeldesc"),
									map.get("labelposition"), map.get("rankposition") });
					cursor.close();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		}
		
	}
	public synchronized boolean insertRoomCheckFromPCToPad(Map<String, Object> map) {

		// Same key as insertRoomCheck, but a narrower write. The update touches only labelid,
		// labeldesc, memo and score, keeping the stored pic, positions and sync. The insert omits
		// pic, labelposition and rankposition.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from c_table where roomid=? and datetext=? and type=? and semesterid=?",
						new String[] { String.valueOf(map.get("roomid")),
								String.valueOf(map.get("datetext")),
								String.valueOf(map.get("type")),
								String.valueOf(map.get("semesterid")) });

		String room=String.valueOf(map.get("room"));
		// Returns false only when rawQuery gives no cursor. Otherwise it returns true after either
		// write.
		if(cursor!=null){
			if (cursor != null && cursor.getCount() > 0) {
				db.execSQL(
						"update c_table set labelid=?,labeldesc=?,memo=?,score=?  where roomid=? and datetext=? and type=? and semesterid=?",
						new Object[] {
								map.get("labelid"),
								map.get("labeldesc"),
								map.get("memo"),
								map.get("score"),
								map.get("roomid"),
								map.get("datetext"),
								map.get("type"),
								map.get("semesterid") });
				cursor.close();
				db.close();
			} else {
				
				db.execSQL(
						"insert into c_table (roomid,datetext ,type,currentweek,score ,sync,memo ,semesterid,adminid,currentday,labelid,labeldesc) values (?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { map.get("roomid"),
								map.get("datetext"), map.get("type"),
								map.get("currentweek"), map.get("score"),
								map.get("sync"),
								map.get("memo"), map.get("semesterid"),
								map.get("adminid"), map.get("currentday"),
								map.get("labelid"), map.get("labeldesc") });
				cursor.close();
				db.close();
			}
			return true;
		}else{
			return false;
		}
		
		

	}
	/**
	 * 保存卫生检查记录
	 * @param map
	 * @return
	 */
	public synchronized boolean insertRoomCheck(Map<String, Object> map) {

		SQLiteDatabase db = helper.getWritableDatabase();
		// A room check is identified by roomid, datetext, type and semesterid. Each value passes
		// through String.valueOf, so a missing key is matched as the text "null".
		Cursor cursor = db
				.rawQuery(
						"select * from c_table where roomid=? and datetext=? and type=? and semesterid=?",
						new String[] { String.valueOf(map.get("roomid")),
								String.valueOf(map.get("datetext")),
								String.valueOf(map.get("type")),
								String.valueOf(map.get("semesterid")) });

		if (cursor != null && cursor.getCount() > 0) {
			// Unlike the PC import paths, this update also writes sync and pic. Resaving with sync
			// 0 therefore queues the record for upload again.
			db.execSQL(
					"update c_table set labelid=?,labeldesc=? ,rankposition=?,labelposition=?,memo=?,pic=?,score=?,sync=? where roomid=? and datetext=? and type=? and semesterid=?",
					new Object[] {
							map.get("labelid"),
							map.get("labeldesc"),
							map.get("rankposition"),
							map.get("labelposition"),
							map.get("memo"),
							map.get("pic"),
							map.get("score"),
							map.get("sync"),
							map.get("roomid"),
							map.get("datetext"),
							map.get("type"),
							map.get("semesterid") });
			cursor.close();
			db.close();
		} else {
			db.execSQL(
					"insert into c_table (roomid,datetext ,type,currentweek,score ,sync,pic,memo ,semesterid,adminid,currentday,labelid,labeldesc/*,labelposition,rankposition*/) values (?,?,?,?,?,?,?,?,?,?,?,?,?/*,?,?*/)",
					new Object[] { map.get("roomid"),
							map.get("datetext"), map.get("type"),
							map.get("currentweek"), map.get("score"),
							map.get("sync"),map.get("pic"),
							map.get("memo"), map.get("semesterid"),
							map.get("adminid"), map.get("currentday"),
							map.get("labelid"), map.get("labeldesc")});
			
			cursor.close();
			db.close();
		}
		return true;

	}

	/**
	 * 是否已被卫生检查过
	 * @param roomid
	 * @param type
	 * @return
	 */
	public boolean isRoomChecked(String roomid, int type,
			String semesterid) {
		// SimpleDateFormat uses the device's default time zone, so "today" for type 5 follows the
		// device clock and zone, with the pattern yyyy-MM-dd.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentDayStr = df.format(currentDate);
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select count(id) from c_table where roomid=? and datetext=? and type=? and semesterid=?";
		SQLiteStatement stat = db.compileStatement(sql);
		stat.bindString(1, roomid);
		// Type 0 binds the current week, types 1 and 2 both fall through to the current month, and
		// type 5 binds today's date. Any other type leaves datetext unbound (NULL), so nothing
		// matches and the result is false.
		switch (Integer.valueOf(type)) {
		case 0:
			stat.bindString(2, JsonUtils
					.parseDate(SharePreUtils.read(context, "time")).get("currentWeek").toString());
			break;
		case 1:
		case 2:
			stat.bindString(2, TimeUtils.getSysMonth());
			break;
		case 5:
			stat.bindString(2, currentDayStr);
			break;
		}
		stat.bindString(3, "" + type);
		stat.bindString(4, semesterid);
		// Starts at 0 so that a failed query, whose Throwable is swallowed below, reads as "not
		// checked". The statement and database are closed in finally on both paths.
		Long count=0l;
		try{
			count = stat.simpleQueryForLong();
		}catch (Throwable e) {
			// 查询失败时按未检查处理
		}finally{
			stat.close();
			db.close();
			
		}
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据roomID获得卫生检查的信息
	 * @param roomid
	 * @param type
	 * @return
	 */
	public Map<String, Object> getRoomCheckByRoomid(String roomid,
			String type,String semesterid) {
		Map<String, Object> rmap = new HashMap<String, Object>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentDayStr = df.format(currentDate);
		// Period selection mirrors isRoomChecked: week for 0, month for 1 and 2, today for 5.
		// Keeping both in step ensures this reads back the same row that isRoomChecked counted.
		switch (Integer.valueOf(type)) {
		case 0:
			cursor = db
					.rawQuery(
							"select * from c_table where roomid=? and datetext=? and type=? and semesterid=?",
							new String[] {
									roomid,
									JsonUtils
											.parseDate(
													SharePreUtils.read(context,"time"))
											.get("currentWeek").toString(),
									type, semesterid });
			break;
		case 1:
		case 2:
			cursor = db.rawQuery(
					"select * from c_table where roomid=? and datetext=? and type=? and semesterid=?",
					new String[] { roomid, TimeUtils.getSysMonth(), type,
							semesterid });
			break;
		case 5:
			cursor = db.rawQuery(
					"select * from c_table where roomid=? and datetext=? and type=? and semesterid=?",
					new String[] { roomid, currentDayStr, type, semesterid });
			break;

		}
		// As in the other single-record readers, later rows overwrite earlier ones, so the
		// returned map describes the last match. It is empty when nothing matched.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				rmap.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				rmap.put("roomid", cursor.getString(cursor.getColumnIndex("roomid")));
				rmap.put("datetext", cursor.getString(cursor.getColumnIndex("datetext")));
				rmap.put("currentday", cursor.getString(cursor.getColumnIndex("currentday")));

				rmap.put("labelid", cursor.getString(cursor.getColumnIndex("labelid")));
				rmap.put("labeldesc", cursor.getString(cursor.getColumnIndex("labeldesc")));
				
				rmap.put("labelposition", cursor.getString(cursor.getColumnIndex("labelposition")));
				rmap.put("rankposition", cursor.getString(cursor.getColumnIndex("rankposition")));
				
				
				rmap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				rmap.put("currentweek",
						cursor.getInt(cursor.getColumnIndex("currentweek")));
				rmap.put("score",
						cursor.getString(cursor.getColumnIndex("score")));
				rmap.put("sync", cursor.getInt(cursor.getColumnIndex("sync")));
				rmap.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
				rmap.put("memo", cursor.getString(cursor.getColumnIndex("memo")));
				rmap.put("semesterid", cursor.getString(cursor.getColumnIndex("semesterid")));
				rmap.put("adminid", cursor.getString(cursor.getColumnIndex("adminid")));

			}
		}
		cursor.close();
		db.close();
		return rmap;
	}

	/**
	 * 通过roomid获得id
	 * @param roomid
	 * @param type
	 * @return
	 */
	public String getIdFromRoomId(String roomid, String type) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentDayStr = df.format(currentDate);

		String id = new String();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Filters on roomid alone, across all types, periods and semesters.
		Cursor cursor = db.rawQuery("select * from c_table where roomid=?",
				new String[] { roomid });
		if (cursor != null && cursor.getCount() > 0) {
			// The loop never moves the cursor after moveToFirst, so every pass reads the first
			// row. The result is the id of the first row returned, or an empty string when the
			// room has no row.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					id = cursor.getString(cursor.getColumnIndex("id"));
				}
			}

		}
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * 修改同步字段
	 * @param map
	 * @param type 0 是宿舍卫生  1是卫生检查
	 */
	public void modifySyn(Map<String, Object> map, int type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Type 0 marks a g_table grade row by roomid, date and type. Type 1 marks a c_table check
		// by roomid, datetext, type and semesterid. Any other type changes nothing. The map is
		// normally one returned by getNotSyncGrade with the same type.
		switch (type) {
		case 0:
			db.execSQL(
					"update g_table set sync=? where roomid=? and date=? and type=?",
					new Object[] { 1, map.get("roomid"), map.get("date"),
							map.get("type") });
			break;
		case 1:
			db.execSQL(
					"update c_table set sync=? where roomid=? and datetext=? and type=? and semesterid=?",
					new Object[] { 1, map.get("roomid"), map.get("datetext"),
							map.get("type"), map.get("semesterid") });
			break;
		}
	}

	/**
	 * 批量获取未同步的打分数据
	 * @param type 0 宿舍卫生 1卫生检查
	 * @return
	 */
	public List<Map<String, Object>> getNotSyncGrade(String adminid,int type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor=null;
		switch (type) {
		case 0:
			// Type 0 returns this admin's g_table rows with sync 0, each as a map holding the key
			// columns that modifySyn(map, 0) needs afterwards.
			cursor = db.rawQuery(
					"select * from g_table where sync=? and adminid=?",
					new String[] { "0" ,adminid});
			while (cursor.moveToNext()){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("roomid", cursor.getString(cursor
						.getColumnIndex("roomid")));
				map.put("date", cursor.getString(cursor.getColumnIndex("date")));
				map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				map.put("bedscoreitem", cursor.getString(cursor
						.getColumnIndex("bedscoreitem")));
				map.put("scoreitem",
						cursor.getString(cursor.getColumnIndex("scoreitem")));
				map.put("typeid", cursor.getInt(cursor.getColumnIndex("typeid")));
				map.put("bedtypeid",
						cursor.getInt(cursor.getColumnIndex("bedtypeid")));
				map.put("tableid",
						cursor.getInt(cursor.getColumnIndex("tableid")));
				map.put("currentweek",
						cursor.getInt(cursor.getColumnIndex("currentweek")));
				map.put("checkid",
						cursor.getInt(cursor.getColumnIndex("checkid")));
				map.put("sync", cursor.getInt(cursor.getColumnIndex("sync")));
				map.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
				map.put("itemlist",
						cursor.getString(cursor.getColumnIndex("itemlist")));
				map.put("gradetime", cursor.getLong(cursor.getColumnIndex("gradetime")));
				list.add(map);
			}
			
			cursor.close();
			break;
		case 1:
			// Type 1 returns this admin's unsynced c_table rows, including semesterid and
			// datetext, which modifySyn(map, 1) uses as keys. Any other type returns an empty
			// list.
			cursor = db.rawQuery(
					"select * from c_table where sync=?and adminid=?",
					new String[] { "0" ,adminid});

			while (cursor.moveToNext()) {
				Map<String, Object> rmap = new HashMap<String, Object>();
				rmap.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				rmap.put("roomid", cursor.getString(cursor.getColumnIndex("roomid")));
				rmap.put("datetext", cursor.getString(cursor.getColumnIndex("datetext")));
				rmap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
				rmap.put("currentweek",
						cursor.getInt(cursor.getColumnIndex("currentweek")));
				rmap.put("score",
						cursor.getString(cursor.getColumnIndex("score")));
				rmap.put("sync", cursor.getInt(cursor.getColumnIndex("sync")));
				rmap.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
				rmap.put("memo", cursor.getString(cursor.getColumnIndex("memo")));
				rmap.put("semesterid",
						cursor.getString(cursor.getColumnIndex("semesterid")));
				rmap.put("adminid",
						cursor.getString(cursor.getColumnIndex("adminid")));
				rmap.put("labelid",
						cursor.getString(cursor.getColumnIndex("labelid")));
				rmap.put("labeldesc",
						cursor.getString(cursor.getColumnIndex("labeldesc")));
				list.add(rmap);
			}
			cursor.close();
			break;
		}
		return list;
	}

	/**
	 * 保存报事报修记录
	 * @param map
	 */
	public void insertRegisterRecord(Map<String, Object> map) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		// The 16th value is a literal 0, so every new report starts unsynced, whatever the map
		// holds for "sync".
		db.execSQL(
				"insert into r_table(funcType,schoolcode,phone,studentKey,bedid,type,idno,name,time,memo,parameterType,imgpaths,adminid,roomid,illJson,sync) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{
						map.get("funcType"),
						map.get("schoolcode"),
						map.get("phone"),
						map.get("studentKey"),
						map.get("bedid"),
						map.get("type"),
						map.get("idno"),
						map.get("name"),
						map.get("time"),
						map.get("memo"),
						map.get("parameterType"),
						map.get("imgpaths"),
						map.get("adminid"),
						map.get("roomid"),
						map.get("illJson"),
						0});
		db.close();
	}
	/**
	 * 获得未同步的报事 报修记录
	 * @return
	 */
	public List<Map<String,Object>> getNotSyncRegister(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Unlike the count methods below, this reads unsynced reports for every admin, each with
		// its primary key "id" for modifyRegisterSync.
		Cursor cursor = db.rawQuery("select * from r_table where sync=?",new String[]{"0"});
		while(cursor.moveToNext()){
			Map<String,Object> rmap = new HashMap<String, Object>();
			rmap.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			rmap.put("funcType", cursor.getInt(cursor.getColumnIndex("funcType")));
			rmap.put("schoolcode", cursor.getString(cursor.getColumnIndex("schoolcode")));
			rmap.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
			rmap.put("studentKey", cursor.getString(cursor.getColumnIndex("studentKey")));
			rmap.put("bedid", cursor.getString(cursor.getColumnIndex("bedid")));
			rmap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
			rmap.put("idno", cursor.getString(cursor.getColumnIndex("idno")));
			rmap.put("name", cursor.getString(cursor.getColumnIndex("name")));
			rmap.put("time", cursor.getString(cursor.getColumnIndex("time")));
			rmap.put("memo", cursor.getString(cursor.getColumnIndex("memo")));
			rmap.put("parameterType", cursor.getString(cursor.getColumnIndex("parameterType")));
			rmap.put("imgpaths", cursor.getString(cursor.getColumnIndex("imgpaths")));
			rmap.put("adminid", cursor.getString(cursor.getColumnIndex("adminid")));
			rmap.put("roomid", cursor.getString(cursor.getColumnIndex("roomid")));
			rmap.put("illJson", cursor.getString(cursor.getColumnIndex("illJson")));
			rmap.put("sync", cursor.getInt(cursor.getColumnIndex("sync")));
			list.add(rmap);
		}
		return list;
	}
	/**
	 * 根据某个宿管未同步的报修报事记录 根据type进行分类统计
	 * @param adminid 宿管的adminid
	 * @return
	 */
	public List<Map<String,Object>> getRegisterCountByType(String adminid){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Groups this admin's unsynced reports by funcType. The count is read through the column
		// name "count(*)", which SQLite takes from the expression text, so adding an alias means
		// changing the lookup too.
		Cursor cursor = db.rawQuery("select funcType,count(*) from r_table where sync=? and adminid=? group by funcType", new String[]{"0",adminid});
		while(cursor.moveToNext()){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("funcType", cursor.getInt(cursor.getColumnIndex("funcType")));
			map.put("count", cursor.getInt(cursor.getColumnIndex("count(*)")));
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 获取所有未同步的报事报修记录 根据type进行分类统计
	 * @return
	 */
	public List<Map<String,Object>> getRegisterCountByType(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Same grouping as the admin overload, but over all admins' unsynced reports. It yields
		// one map per funcType with its count.
		Cursor cursor = db.rawQuery("select funcType,count(*) from r_table where sync=? group by funcType", new String[]{"0"});
		while(cursor.moveToNext()){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("funcType", cursor.getInt(cursor.getColumnIndex("funcType")));
			
			map.put("count", cursor.getInt(cursor.getColumnIndex("count(*)")));
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 修改报事报修记录 的同步字段
	 * @param map 含报事报修记录表的主键id
	 */
	public void modifyRegisterSync(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Marks a single report as synced by primary key. The map must carry the "id" read by
		// getNotSyncRegister.
		db.execSQL("update r_table set sync=? where id=? ", new Object[]{1,map.get("id")});
		db.close();
	}
	/**
	 * 插入卫生检查表
	 * @param map
	 */
	public void insertGradeTable(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A check table is identified by schoolcode plus tableId.
		Cursor cursor = db.rawQuery("select * from t_table where schoolcode=? and tableId=?", 
				new String[]{String.valueOf(map.get("schoolcode")),String.valueOf(map.get("tableId"))});
		
		if(cursor!=null && cursor.getCount()>0){
			// The update binds every value through String.valueOf, so a missing map value is
			// stored as the text "null". The insert below binds the raw objects, so a missing
			// value there becomes SQL NULL.
			db.execSQL("update t_table set title=?,typeList=?,floortype=? where schoolcode=? and tableId=?", 
					new String[]{
						String.valueOf(map.get("title")),
						String.valueOf(map.get("typeList")),
						String.valueOf(map.get("floortype")),
						String.valueOf(map.get("schoolcode")),
						String.valueOf(map.get("tableId"))
					});
		}else{
			db.execSQL("insert into t_table(schoolcode,tableId,title,typeList,floortype) values(?,?,?,?,?)", 
					new Object[]{
						map.get("schoolcode"),
						map.get("tableId"),
						map.get("title"),
						map.get("typeList"),
						map.get("floortype"),
						});
		}
		
		cursor.close();
		db.close();
	} 
	/**
	 * 根据卫生检查表的id获取详细内容
	 * @param id 卫生检查表表id
	 * @return
	 */
	public List<KDGradeTable> getTableById(int id){
		List<KDGradeTable> table = new ArrayList<KDGradeTable>();
		SQLiteDatabase db  = helper.getReadableDatabase();
		// Looks up by tableId only, ignoring schoolcode. The typeList JSON of the last matching
		// row is parsed by JsonUtils.parseTable, and the list stays empty when nothing matches.
		Cursor cursor = db.rawQuery("select typeList from t_table where tableId=?", new String[]{id+""});
		if(cursor!=null && cursor.getCount()>0){
			while (cursor.moveToNext()) {
				String tables=cursor.getString(cursor.getColumnIndex("typeList"));
				table = JsonUtils.parseTable(tables);
			}
		}
		cursor.close();
		db.close();
		return table;
	}
	public boolean insetKDGradeRecord(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A KD grade is identified by roomid, time, type and semesterid. The update rewrites all
		// other columns, including sync, and shows "修改成功"; the insert shows "打分成功". Both need a
		// Looper thread for the Toast, and the method returns true on both paths.
		Cursor cursor = db.rawQuery("select * from g_kd_table where roomid=? and time=? and type=? and semesterid=?",
				new String[] { String.valueOf(map.get("roomid")),
								String.valueOf(map.get("time")),
								String.valueOf(map.get("type")),
								String.valueOf(map.get("semesterid")) });
		if (cursor != null && cursor.getCount() > 0) {
			db.execSQL(
					"update g_kd_table set adminid=?,tableid=?,clearscorelist=?,scoreitem=?,safescorelist=?,clearscore=?,safescore=?,clearmemopath=?,safememopath=?,permemopath=?,sync=? where type=?and semesterid=? and time=? and roomid=?",
					new Object[] {
							map.get("adminid"),
							map.get("tableid"),
							map.get("clearscorelist"),
							map.get("scoreitem"),
							map.get("safescorelist"),
							map.get("clearscore"),
							map.get("safescore"),
							map.get("clearmemopath"),
							map.get("safememopath"),
							map.get("permemopath"),
							map.get("sync"),
							map.get("type"),
							map.get("semesterid"),
							map.get("time"),
							map.get("roomid") });
			Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			cursor.close();
			db.close();
		} else {
			db.execSQL(
							"insert into g_kd_table (semesterid,time,adminid,roomid,tableid,clearscorelist,scoreitem,safescorelist,clearscore,safescore,clearmemopath,safememopath,permemopath,type,sync) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { map.get("semesterid"),
											map.get("time"), 
											map.get("adminid"), 
											map.get("roomid"), 
											map.get("tableid"), 
											map.get("clearscorelist"), 
											map.get("scoreitem"), 
											map.get("safescorelist"), 
											map.get("clearscore"), 
											map.get("safescore"), 
											map.get("clearmemopath"), 
											map.get("safememopath"), 
											map.get("permemopath"), 
											map.get("type"),
											map.get("sync"), });
					cursor.close();
					db.close();
					Toast.makeText(context, "打分成功",Toast.LENGTH_SHORT).show();
				
		}
		
		
		return true;
	}
	
	/**
	 * 获得卫生检查的打分记录
	 * @param roomid
	 * @param type 
	 * @return
	 */
	public Map<String,Object> getKDGrade(String roomid,String time,int type){
		Map<String, Object> rmap = new HashMap<String, Object>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Filters by roomid, time and type but not semesterid. Rows from different semesters with
		// the same time can match, and the last one returned wins.
		Cursor cursor = db
				.rawQuery(
						"select * from g_kd_table where roomid=? and time=? and type=?",
						new String[] {
								roomid,
								time,
								type +""});
	if(cursor!=null&&cursor.getCount()>0){
		while (cursor.moveToNext()){
			rmap=getKDRecord(cursor);
		}
	}
		cursor.close();
		db.close();
		return rmap;
	}
	
	public Map<String,Object> getKDGrade(String roomid,int type){
		String time="";
		// Type 0 uses the current week, 2 the current month, and 3 the checkId of the
		// KDGradeActivity context. Any other type, including 1, leaves time as "", which matches
		// only rows whose time is the empty string.
		switch(type){
		case 0:
		time = JsonUtils.parseDate(SharePreUtils.read(context, "time"))
		.get("currentWeek").toString();
		break;
		case 2:
			time = TimeUtils.getSysMonth();
			break;
			case 3:
				time = ((KDGradeActivity)context).checkId+"";
				break;
		}
		Map<String, Object> rmap = new HashMap<String, Object>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from g_kd_table where roomid=? and time=? and type=?",
						new String[] {
								roomid,
								time,
								type +""});
	if(cursor!=null&&cursor.getCount()>0){
		while (cursor.moveToNext()){
			rmap=getKDRecord(cursor);
		}
	}
		cursor.close();
		db.close();
		return rmap;
	}
	
	
	
	/**
	 * 获得所有未同步的卫生检查记录
	 * @return
	 */
	public List<Map<String,Object>> getKDNotSyncGrade(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from g_kd_table where sync=? ", new String[]{"0"});
		while(cursor.moveToNext()){
			// The records are built by getKDRecord, which omits sync, so callers get just the key
			// and score columns. Those columns are enough for modifyKDSync.
			Map<String,Object> map = getKDRecord(cursor);
			list.add(map);
		}
		cursor.close();
		return list;
	}
	/**
	 * 获取cursor的数据
	 * @param cursor
	 * @return
	 */
	private Map<String,Object> getKDRecord(Cursor cursor){
		// Reads the cursor's current row without moving it, so callers must position the cursor
		// first. Every listed column has to be present in the result, which the select * queries
		// on g_kd_table supply.
		Map<String,Object> rmap = new HashMap<String,Object>();
		rmap.put("semesterid", cursor.getString(cursor.getColumnIndex("semesterid")));
		rmap.put("time", cursor.getString(cursor.getColumnIndex("time")));
		rmap.put("adminid", cursor.getString(cursor.getColumnIndex("adminid")));
		rmap.put("roomid", cursor.getString(cursor.getColumnIndex("roomid")));
		rmap.put("tableid", cursor.getString(cursor.getColumnIndex("tableid")));
		rmap.put("clearscorelist", cursor.getString(cursor.getColumnIndex("clearscorelist")));
		rmap.put("scoreitem", cursor.getString(cursor.getColumnIndex("scoreitem")));
		rmap.put("safescorelist", cursor.getString(cursor.getColumnIndex("safescorelist")));
		rmap.put("clearscore", cursor.getString(cursor.getColumnIndex("clearscore")));
		rmap.put("safescore", cursor.getString(cursor.getColumnIndex("safescore")));
		rmap.put("clearmemopath", cursor.getString(cursor.getColumnIndex("clearmemopath")));
		rmap.put("safememopath", cursor.getString(cursor.getColumnIndex("safememopath")));
		rmap.put("permemopath", cursor.getString(cursor.getColumnIndex("permemopath")));
		rmap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
		return rmap;
	}
	/**
	 * 判断卫生检查是否已经打过分，根据type判断检查时间，time对应当前周、当前月份或检查id
	 * @param roomid
	 * @param type
	 * @return
	 */
	public boolean isKDGraded(String roomid,int type,String semesterid) {
		boolean result =false;
		String time="";
		switch(type){
		case 0:
		time = JsonUtils.parseDate(SharePreUtils.read(context, "time"))
		.get("currentWeek").toString();
		break;
		case 2:
			time = TimeUtils.getSysMonth();
			break;
			case 3:
				time = ((KDGradeActivity)context).checkId+"";
				break;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		// count(clearscorelist) ignores rows whose clearscorelist is NULL. The time key is chosen
		// like getKDGrade(roomid,type), so type 1 or any other type looks for time ''.
		String sql = "select count(clearscorelist) from g_kd_table where roomid=? and time=? and type=? and semesterid=?";
		SQLiteStatement stat = db.compileStatement(sql);
		stat.bindString(1, roomid);
		stat.bindString(2, time);
		stat.bindString(3, type+"");
		stat.bindString(4, semesterid);
		Long count =0l;
		count= stat.simpleQueryForLong();
		db.close();
		if(count>0){
			result = true;
		}
		return result;
	}
	/**
	 * 更新卫生检查同步状态
	 * @param map
	 */
	public void modifyKDSync(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Marks one record synced, using the four key columns that getKDRecord places in the map.
		db.execSQL("update g_kd_table set sync=? where roomid=? and time=? and type=? and semesterid=?", 
				new Object[]{1,map.get("roomid"),map.get("time"),map.get("type"),map.get("semesterid")});
		db.close();
	}
	/**
	 * 清空宿舍表
	 */
	public void truncateBed(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row of s_table. It is meant to run before insertBySql
		// reloads the full student list.
		db.delete("s_table", null, null);
		db.close();
	}
	/**
	 * 批量写入宿舍学生信息
	 * @param list
	 * @return
	 */
	public boolean insertBySql(List<Map<String,Object>> list){
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// REPLACE makes SQLite delete any existing row that conflicts on a unique key of
			// s_table before inserting. Reloading the same beds therefore overwrites them rather
			// than failing.
			String insert="replace into s_table(roomid,bedid,studentKey,studentName,bedNo,lock,status,bedStatus,currentAddress,phone,teacherPhone,teacherName,headImgurl,sex,collegeName,className,studentNumber,flatid,collegeId,classId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Compiled once and rebound for each map, inside one transaction, so the whole list is
			// written as a single unit.
			SQLiteStatement statinsert = db.compileStatement(insert);
			db.beginTransaction();
			for (Map<String, Object> map : list) {
				// Every value is concatenated with "", so numbers are stored as text and a missing
				// key is stored as the text "null".
				statinsert.bindString(1, map.get("roomid")+"");
				statinsert.bindString(2, map.get("bedid")+"");
				statinsert.bindString(3, map.get("studentKey")+"");
				statinsert.bindString(4, map.get("studentName")+"");
				statinsert.bindString(5, map.get("bedNo")+"");
				statinsert.bindString(6, map.get("lock")+"");
				statinsert.bindString(7, map.get("status")+"");
				statinsert.bindString(8, map.get("bedStatus")+"");
				statinsert.bindString(9, map.get("currentAddress")+"");
				statinsert.bindString(10, map.get("phone")+"");
				statinsert.bindString(11, map.get("teacherPhone")+"");
				statinsert.bindString(12, map.get("teacherName")+"");
				statinsert.bindString(13, map.get("headImgurl")+"");
				statinsert.bindString(14, map.get("sex")+"");
				statinsert.bindString(15, map.get("collegeName")+"");
				statinsert.bindString(16, map.get("className")+"");
				statinsert.bindString(17, map.get("studentNumber")+"");
				statinsert.bindString(18, map.get("flatid")+"");
				statinsert.bindString(19, map.get("collegeId")+""); 
				statinsert.bindString(20, map.get("classId")+"");
				long res =statinsert.executeInsert();
				// executeInsert returns -1 on failure. Returning here skips
				// setTransactionSuccessful, so the finally block's endTransaction rolls back every
				// row already written in this batch. For example, a failure on the 3rd of 10 maps
				// leaves s_table without the first two.
				if(res<0){
					return false;
				}
			}
			// Reached only after every map is written. An empty list commits nothing and still
			// returns true.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	/**
	 * 根据roomid获取宿舍学生
	 * @param roomid
	 * @return
	 */
	public List<Map<String,Object>> selectBedByRoomid(String roomid){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from s_table where roomid=?",new String[]{roomid});	
		while(cursor.moveToNext()){
			list.add(getStu(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 根据宿舍号以及学院id获得学生信息
	 * @param roomid
	 * @param collegeId 以逗号分隔
	 * @return
	 */
	public List<Map<String,Object>> selectBedByRoomidAndCollegeId(String roomid,String collegeId){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The comma list drives both the placeholder count and the arguments. For example, roomid
		// "r1" with collegeId "3,7" gives "in(?,?)" and args ["r1","3","7"]. Spaces are kept, so
		// "3, 7" binds " 7".
		String placeHolder = makePlaceholders(collegeId.split(",").length);
		String sql="select * from s_table where roomid=? and collegeId in("+placeHolder+")";
		String[] args = new String[collegeId.split(",").length+1];
		args[0] = roomid;
		for (int i = 0; i < args.length-1; i++) {
			args[i+1] = collegeId.split(",")[i];
		}
		Cursor cursor = db.rawQuery(sql,args);	
		while(cursor.moveToNext()){
			list.add(getStu(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 根据关键字搜索相关的学生 同时根据楼层查找
	 * @param keyword
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Map<String,Object>> selectStuByName(String flatid,String keyword,int page,int pagesize){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from s_table where  flatid=? and( studentName like ? or studentNumber like ?) limit ?,?", 
				new String[]{flatid,keyword+"%",keyword+"%",(page-1)*pagesize+"",pagesize+""});
		while(cursor.moveToNext()){
			list.add(getStu(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 根据关键字搜索相关的学生 不根据楼层
	 * @param keyword
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Map<String,Object>> selectStuByName(String keyword,int page,int pagesize){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Same prefix match and 1-based paging as the flat overload, but across all flats.
		Cursor cursor = db.rawQuery("select * from s_table where  studentName like ? or studentNumber like ? limit ?,?", 
				new String[]{keyword+"%",keyword+"%",(page-1)*pagesize+"",pagesize+""});
		while(cursor.moveToNext()){
			list.add(getStu(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 楼层权限查找学生的方法 以逗号分隔
	 * @param flatids
	 * @param keyword
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Map<String,Object>> selectStuInFlats(String flatids,String keyword,int page,int pagesize){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String placeHolder = makePlaceholders(flatids.split(",").length);
		String sql="select * from s_table where  flatid in("+placeHolder+")  and( studentName like ? or studentNumber like ?) limit ?,?";
		// The argument layout must follow the placeholder order: flat ids first, then two
		// patterns, offset and size. For example, flatids "5,9", keyword "Zh", page 2 and size 10
		// give ["5","9","Zh%","Zh%","10","10"].
		String[] args = new String[flatids.split(",").length+4];
		for (int i = 0; i < args.length-4; i++) {
			args[i] = flatids.split(",")[i];
		}
		
		args[args.length-4] = keyword+"%";
		args[args.length-3] = keyword+"%";
		args[args.length-2] =(page-1)*pagesize+"";
		args[args.length-1] =pagesize+"";
		
		Cursor cursor = db.rawQuery(sql,args);	
		while(cursor.moveToNext()){
			list.add(getStu(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 楼层权限控制 分页查找学生
	 * @param keywords
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Map<String,Object>> selectStuWithPermission(String keywords,int page,int pagesize){
		String flatids = SharePreUtils.read(context, "flatids");
		// An empty or missing "flatids" preference means the admin is not limited to particular
		// flats, so the unfiltered search runs. Otherwise the search is restricted to the listed
		// flats.
		if(TextUtils.isEmpty(flatids)){
			return selectStuByName(keywords, page, pagesize);
		}else{
			return selectStuInFlats(flatids, keywords, page, pagesize);
		}
	}
	/**
	 * 根据关键字 楼层获取满足条件的记录总数
	 * @param keyword
	 * @return
	 */
	public int getStuCountByName(String flatid,String keyword){
		SQLiteDatabase db = helper.getReadableDatabase();
		// COUNT returns exactly one row, so the loop reads it once. The count is fetched through
		// the column named by its expression text, "count(bedid)".
		Cursor cursor = db.rawQuery("select count(bedid) from s_table where flatid=? and (studentName like ? or studentNumber like ?)", new String[]{flatid,keyword+"%",keyword+"%"});
		int count = 0;
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("count(bedid)"));
		}
		cursor.close();
		db.close();
		return count;
	}
	/**
	 * 根据关键字 不分楼层
	 * @param keyword
	 * @return
	 */
	public int getStuCountByName(String keyword){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Same prefix match as selectStuByName(keyword,...), so its total matches that method's
		// pages.
		Cursor cursor = db.rawQuery("select count(bedid) from s_table where studentName like ? or studentNumber like ?", new String[]{keyword+"%",keyword+"%"});
		int count = 0;
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("count(bedid)"));
		}
		cursor.close();
		db.close();
		return count;
	}
	/**
	 * 根据关键字 楼层组合（楼层ids）获取满足条件的记录总数
	 * @param keyword
	 * @return
	 */
	public int getStuCountInFlats(String flatids,String keyword){
		SQLiteDatabase db = helper.getReadableDatabase();
		String placeHolder = makePlaceholders(flatids.split(",").length);
		String sql=" select count(bedid) from s_table where flatid in("+placeHolder+")  and( studentName like ? or studentNumber like ?)";
		// Builds the flat ids plus two patterns in the same order as selectStuInFlats, minus the
		// paging values. The total therefore counts the same rows that the paged search walks
		// through.
		String[] args = new String[flatids.split(",").length+2];
		for (int i = 0; i < args.length-2; i++) {
			args[i] = flatids.split(",")[i];
		}
		
		args[args.length-2] =keyword+"%";
		args[args.length-1] =keyword+"%";
		
		Cursor cursor = db.rawQuery(sql,args);	
		int count = 0;
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("count(bedid)"));
		}
		cursor.close();
		db.close();
		return count;
	}
	/**
	 * 根据权限 获得搜索学生的数目
	 * @param keywords
	 * @return
	 */
	public int getStuCountWithPermission(String keywords){
		String flatids = SharePreUtils.read(context, "flatids");
		// Branches on the same "flatids" preference as selectStuWithPermission. The count and the
		// pages then agree on whether the flat filter applies.
		if(TextUtils.isEmpty(flatids)){
			return getStuCountByName(keywords);
		}else{
			return getStuCountInFlats(flatids, keywords);
		}
	}
	/**
	 * 根据学号搜索学生
	 * @param stuNumber
	 * @return
	 */
	public List<Map<String,Object>> selectStuByNum(String stuNumber){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>(); 
		SQLiteDatabase db = helper.getReadableDatabase();
		// Exact match on studentNumber, with no prefix or flat filter. It can return several beds
		// if the number repeats.
		Cursor cursor = db.rawQuery("select * from s_table where studentNumber=?",new String[]{stuNumber});
		while(cursor.moveToNext()){
			list.add(getStu(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 处理游标赋值
	 * @param cursor
	 * @return
	 */
	public Map<String,Object> getStu(Cursor cursor){
		// Reads the current row only; the caller's loop moves the cursor. The cursor must come
		// from a select * on s_table, because each column is looked up by name. bedNo, lock,
		// status and bedStatus are read as ints, although insertBySql stores them as text.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("roomid", cursor.getString(cursor
				.getColumnIndex("roomid")));
		map.put("bedid", cursor.getString(cursor
				.getColumnIndex("bedid")));
		map.put("studentKey",
				cursor.getString(cursor.getColumnIndex("studentKey")));
		map.put("studentName",
				cursor.getString(cursor.getColumnIndex("studentName")));
		map.put("bedNo",
				cursor.getInt(cursor.getColumnIndex("bedNo")));
		map.put("lock",
				cursor.getInt(cursor.getColumnIndex("lock")));
		map.put("status", cursor.getInt(cursor
				.getColumnIndex("status")));
		map.put("bedStatus", cursor.getInt(cursor
				.getColumnIndex("bedStatus")));
		map.put("headImgurl", cursor.getString(cursor
				.getColumnIndex("headImgurl")));
		
		map.put("sex", cursor.getString(cursor
				.getColumnIndex("sex")));
		map.put("collegeName", cursor.getString(cursor
				.getColumnIndex("collegeName")));
		map.put("className",
				cursor.getString(cursor.getColumnIndex("className")));
		map.put("phone",
				cursor.getString(cursor.getColumnIndex("phone")));
		
		map.put("currentAddress",
				cursor.getString(cursor.getColumnIndex("currentAddress")));
		map.put("teacherName", cursor.getString(cursor
				.getColumnIndex("teacherName")));
		map.put("teacherPhone", cursor.getString(cursor
				.getColumnIndex("teacherPhone")));
		map.put("studentNumber", cursor.getString(cursor
				.getColumnIndex("studentNumber")));
		
		map.put("flatid", cursor.getString(cursor
				.getColumnIndex("flatid")));
		map.put("collegeId",
				cursor.getString(cursor.getColumnIndex("collegeId")));
		map.put("classId",
				cursor.getString(cursor.getColumnIndex("classId")));
		return map;
	}
	
	
	/**
	 * 保存账号信息
	 * @param map
	 * @return
	 */
	public boolean addAccount(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// REPLACE lets saving the same account again overwrite the stored row when it conflicts on
		// a unique key. Map keys differ from columns in two places: "flatIds" goes to flatids and
		// "password" to pwd.
		db.execSQL("replace into u_table (adminid,flatids,roleId,userName,schoolCode,roleName,"
				+ "flatJobNumber,flatPhone,userAccount,pwd,gesturepwd,flats,collegeids,classIds,extend"
				+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{
				map.get("adminid"),
				map.get("flatIds"),
				map.get("roleId"),
				map.get("userName"),
				map.get("schoolCode"),
				map.get("roleName"),
				map.get("flatJobNumber"),
				map.get("flatPhone"),
				map.get("userAccount"),
				map.get("password"),
				map.get("gesturepwd"),
				map.get("flats"),
				map.get("collegeids"),
				map.get("classIds"),
				map.get("extend")
		});
		db.close();
		return true;
	}
	/**
	 * 获取账号列表
	 * @return
	 */
	public List<String> getAccountList(){
		List<String> acclist = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns only the userAccount column of every saved account, for example to fill a login
		// list.
		Cursor cursor = db.rawQuery("select userAccount from u_table", new String[] {});
		while (cursor.moveToNext()) {

			String account = cursor.getString(cursor
					.getColumnIndex("userAccount"));

			acclist.add(account);
		}
		
		cursor.close();
		db.close();
		return acclist;
	}
	/**
	 * 获取保存的所有账号列表
	 * @return
	 */
	public List<Map<String,Object>> getAdminList(){
		List<Map<String,Object>> acclist = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from u_table", new String[] {});
		while (cursor.moveToNext()) {
			Map<String,Object> map = new HashMap<String,Object>();
			
			String adminid = cursor.getString(cursor
					.getColumnIndex("adminid"));
			String flatids = cursor.getString(cursor
					.getColumnIndex("flatids"));
			String roleId = cursor.getString(cursor
					.getColumnIndex("roleId"));
			String userName = cursor.getString(cursor
					.getColumnIndex("userName"));
			String schoolCode = cursor.getString(cursor
					.getColumnIndex("schoolCode"));
			String roleName = cursor.getString(cursor
					.getColumnIndex("roleName"));
			String flatJobNumber = cursor.getString(cursor
					.getColumnIndex("flatJobNumber"));
			String flatPhone = cursor.getString(cursor
					.getColumnIndex("flatPhone"));
			String userAccount = cursor.getString(cursor
					.getColumnIndex("userAccount"));
			String password = cursor.getString(cursor
					.getColumnIndex("pwd"));
			String gesturepwd = cursor.getString(cursor
					.getColumnIndex("gesturepwd"));
			String flats = cursor.getString(cursor
					.getColumnIndex("flats"));
			String classIds = cursor.getString(cursor
					.getColumnIndex("classIds"));
			String collegeids = cursor.getString(cursor
					.getColumnIndex("collegeids"));
			String extend = cursor.getString(cursor
					.getColumnIndex("extend"));
			
			
			// adminid is stored under both "adminid" and "adminId", so readers using either
			// spelling find it.
			map.put("adminid",adminid );
			map.put("adminId",adminid);
			// "flatids" holds the value with single quotes removed and trimmed, while "flatIds"
			// keeps the raw stored text. For example, "'3','5'" becomes "3,5".
			map.put("flatids",flatids.replaceAll("\'", "").trim());
			map.put("flatIds",flatids);
			map.put("roleId",roleId );
			map.put("userName", userName);
			map.put("schoolCode",schoolCode );
			map.put("roleName", roleName);
			map.put("flatJobNumber",flatJobNumber );
			map.put("flatPhone",flatPhone );
			map.put("userAccount",userAccount );
			map.put("password",password );
			map.put("gesturepwd",gesturepwd );
			map.put("flats",flats );
			map.put("collegeids",collegeids );
			map.put("classIds",classIds );
			map.put("extend",extend );
			acclist.add(map);
		}
		cursor.close();
		db.close();
		return acclist;
	}
	
	/**
	 * 获取数据库保存的手势密码
	 * @return
	 */
	public String getGesturePwd(String adminid){
		String gesturePwd="";
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns the last matching row's value, or "" when the admin has no row. A stored NULL
		// comes back as null.
		Cursor cursor = db.rawQuery("select gesturepwd from u_table where adminid=?", new String[] {adminid});
		while(cursor.moveToNext()){
			gesturePwd = cursor.getString(cursor.getColumnIndex("gesturepwd"));
		}
		cursor.close();
		db.close();
		return gesturePwd;
	}
	/**
	 * 获取数据库保存的楼层权限
	 * @return
	 */
	public String getFlats(String adminid){
		String flats="";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select flats from u_table where adminid=?", new String[]{adminid});
		while(cursor.moveToNext()){
			flats = cursor.getString(cursor.getColumnIndex("flats"));
		}
		cursor.close();
		db.close();
		return flats;
	}
	
	/**
	 * 保存手势密码
	 * @param gesturepwd
	 * @return
	 */
	public boolean addGesturePwd(String gesturepwd) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"update u_table set gesturepwd=? where adminid=?",new String[]{gesturepwd,SharePreUtils.read(context, "adminid")});
		db.close();
		return true;
	}
	/**
	 * 添加楼层信息
	 * @param flats
	 */
	public void addFlats(String flats) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Same targeting as addGesturePwd. This method overwrites the logged-in admin's flats
		// column.
		db.execSQL(
				"update u_table set flats=? where adminid=?",new String[]{flats,SharePreUtils.read(context, "adminid")});
		db.close();
	}
	/**
	 * 删除账号
	 * @param adminid
	 */
	public void deleteAccount(String adminid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"delete from u_table where adminid=?",new String[]{adminid});
		db.close();
	}
	/**
	 * 插入楼层信息
	 * @param map
	 */
	public void insertFlats(Map<String,Object> map) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every value is converted with toString, so all four keys (flatid, flatname, collegeids,
		// flatjson) must be present. A missing key throws NullPointerException before the database
		// is touched.
		db.execSQL(
				"replace into flat_table(flatid,flatname,collegeids,flatjson)values(?,?,?,?)",new String[]{
						map.get("flatid").toString(),
						map.get("flatname").toString(),
						map.get("collegeids").toString(),
						map.get("flatjson").toString(),
				});
		db.close();
	}
	
	/**
	 * 返回与当前登录宿管所属学院有交集的所有楼层
	 * @return
	 */
	public List<String> getCollegeFlatids(){
		List<String> list= new ArrayList<String>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The logged-in admin's college ids come from the "collegeids" preference. Each flat's own
		// comma list is compared with them below.
		String collegeids = SharePreUtils.read(context, "collegeids");
		Cursor cursor = db.rawQuery("select flatid,collegeids from flat_table", new String[]{});
		while(cursor.moveToNext()){
			
			String flatCollegeids=cursor.getString(cursor.getColumnIndex("collegeids"));
			// A flat is kept when StringUtils.haveIntersect returns true for the admin's list and
			// the flat's list, compared with comma as the separator.
			if(StringUtils.haveIntersect(collegeids, flatCollegeids, ",")){
				list.add(cursor.getString(cursor.getColumnIndex("flatid")));
			}
			
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 根据flatid 获得该楼层json
	 * @param flatid
	 * @return
	 */
	public String getJsonByFlatid(String flatid) {
		String res="";
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns the flatjson of the last matching row, or "" when the flat is unknown.
		Cursor cursor = db.rawQuery("select flatjson from flat_table where flatid=?", new String[]{flatid});
		while(cursor.moveToNext()){
			res = cursor.getString(cursor.getColumnIndex("flatjson"));
		}
		cursor.close();
		db.close();
		return res;
	}
	/**
	 * 插入检查模板归属数据
	 * @param map
	 */
	public boolean insertSDTableModel(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// All five keys are required, because each is converted with toString. REPLACE lets a
		// reloaded mapping overwrite one that conflicts on a unique key.
		db.execSQL("replace into bj_model_college(tableid,modelid,collegeid,schoolcode,shortname) values(?,?,?,?,?)", new String[]{
				map.get("tableid").toString()
				,map.get("modelid").toString()
				,map.get("collegeid").toString()
				,map.get("schoolcode").toString()
				,map.get("shortname").toString()
				
		});
		db.close();
		return true;
	}
	public void deleteSDTable(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Empties bj_model_college, so it can be reloaded with insertSDTableModel.
		db.execSQL("delete from bj_model_college");
		db.close();
	}
	/**
	 * 根据模板id和学院获取卫生检查表 typelist
	 * @param modleid
	 * @param collegeid
	 * @return
	 */
	public String getSDTable(String modleid,String collegeid){
		String table="";
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only the first college in a comma list is used; for example, "12,15" looks up "12".
		// isSameOne and getTableList handle the case where the colleges map to different tables.
		String s = collegeid.contains(",")?collegeid.split(",")[0]:collegeid;
		// The LEFT JOIN keeps a mapping even when t_table has no row for its tableid. In that case
		// typeList is NULL and the method returns null instead of "".
		Cursor cursor = db.rawQuery("select typeList from bj_model_college a left join t_table b on a.tableid=b.tableid   where a.schoolcode=? and a.modelid=? and a.collegeid=?", new String[]{SharePreUtils.read(context, "schoolCode"),modleid,s});
		while(cursor.moveToNext()){
			table = cursor.getString(cursor.getColumnIndex("typeList"));
		}
		cursor.close();
		db.close();
		return table;
	}
	/**
	 * 获取检查表id
	 * @param modleid
	 * @param collegeid
	 * @return
	 */
	public String getSDTableid(String modleid,String collegeid){
		String tableid="";
		SQLiteDatabase db = helper.getReadableDatabase();
		String s = collegeid.contains(",")?collegeid.split(",")[0]:collegeid;
		// Same first-college rule and "schoolCode" preference as getSDTable, but it returns the
		// mapping's tableid without joining t_table.
		Cursor cursor = db.rawQuery("select tableid from bj_model_college  where schoolcode=? and modelid=? and collegeid=?", new String[]{SharePreUtils.read(context, "schoolCode"),modleid,s});
		while(cursor.moveToNext()){
			tableid = cursor.getString(cursor.getColumnIndex("tableid"));
		}
		cursor.close();
		db.close();
		return tableid;
	}
	/**
	 * 判断某几个学院所在的模板是否都一致
	 * @param modleid 模板id
	 * @param collegeids 逗号拼接的学院id
	 * @return
	 */
	public boolean isSameOne(String modleid,String collegeids){
		boolean result = true;
		SQLiteDatabase db = helper.getReadableDatabase();
		String placeHolder = makePlaceholders(collegeids.split(",").length);
		// GROUP BY tableid gives one row per distinct table among the listed colleges.
		String sql="select tableid from bj_model_college where  schoolcode=? and modelid=? and collegeid in("+placeHolder+") group by tableid";
		String[] args = new String[collegeids.split(",").length+2];
		args[0] = SharePreUtils.read(context, "schoolCode");
		args[1] = modleid;
		for (int i = 0; i < args.length-2; i++) {
			args[i+2] = collegeids.split(",")[i];
		}
		Cursor cursor = db.rawQuery(sql, args);
		int count=0;
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		// One table or none counts as the same. For example, colleges 3 and 7 both mapped to table
		// 10 give 1 row and true; 3→10 and 7→11 give 2 rows and false.
		result = count>1?false:result;
		return result;
	}
	/**
	 * 获取包含某个学院的模板  如果该学院的模板不一致，应该让用户选择按哪个模板进行检查
	 * @param modleid 模板id
	 * @param collegeids 学院集合ID  以逗号拼接
	 * @return
	 */
	public List<Map<String,String>> getTableList(String modleid,String collegeids){
		List<Map<String,String>> tableList = new ArrayList<Map<String,String>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String placeHolder = makePlaceholders(collegeids.split(",").length);
		// group_concat joins the colleges and short names that share a table. For example,
		// colleges 3 and 7 on table 10 give one map with tableid "10" and collegeid "3,7" (order
		// not fixed).
		String sql="select tableid,group_concat(collegeid),group_concat(shortname) from bj_model_college where  schoolcode=? and modelid=? and collegeid in("+placeHolder+") group by tableid";
		String[] args = new String[collegeids.split(",").length+2];
		args[0] = SharePreUtils.read(context, "schoolCode");
		args[1] = modleid;
		for (int i = 0; i < args.length-2; i++) {
			args[i+2] = collegeids.split(",")[i];
		}
		Cursor cursor = db.rawQuery(sql, args);
		while(cursor.moveToNext()){
			Map<String,String> table = new HashMap<String,String>();
			table.put("tableid", cursor.getString(cursor.getColumnIndex("tableid")));
			// The lookups use the expression text as the column name, so they must match the
			// select list exactly.
			table.put("collegeid", cursor.getString(cursor.getColumnIndex("group_concat(collegeid)")));
			table.put("shortname", cursor.getString(cursor.getColumnIndex("group_concat(shortname)")));
			tableList.add(table);
		}
		cursor.close();
		db.close();
		return tableList;
	}
	
	/**
	 * 根据检查的类型获得不同的datetext
	 * @param source 0 当前周  1 当前日期  2 当前月份  3 检查id
	 * @return
	 */
	public String getDatetext(int source) {
		String time="";
		// Source 0 gives the current week, 1 today's date, 2 the current month, and 3 the checkId
		// of the KDGradeActivity context. Any other source returns "".
		switch(source){
		case 0:
			time = JsonUtils.parseDate(SharePreUtils.read(context, "time"))
			.get("currentWeek").toString();
			break;
		case 1:
			time = TimeUtils.getSysdate();
			break;
		case 2:
			time = TimeUtils.getSysMonth();
			break;
			case 3:
				time = ((KDGradeActivity)context).checkId+"";
				break;
		}
		return time;
	}
	
	/**
	 * 插入检查记录
	 * @param map
	 * @return
	 */
	public boolean insertSDGradeRecord(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A template grade is identified by datetext, roomid, modelid, adminid and source. The
		// readers below (getSDGrade, isSDGraded, modifySDSync) do not filter by adminid.
		Cursor cursor = db.rawQuery("select * from g_sd_table where datetext=? and roomid=? and modelid=? and adminid=? and source=?",
				new String[]{String.valueOf(map.get("datetext")),String.valueOf(map.get("roomid")),String.valueOf(map.get("modelid")),String.valueOf(map.get("adminid")),String.valueOf(map.get("source"))});
		if (cursor != null && cursor.getCount() > 0) {
			// The update rewrites json, itemlist, pic and sync, and shows "修改成功"; a new row shows
			// "打分成功". Both paths return true and need a Looper thread for the Toast.
			db.execSQL(
					"update g_sd_table set json=?,itemlist=?,pic=?,sync=? where datetext=? and roomid=? and modelid=? and adminid=? and source=?",
					new Object[] {
							map.get("json"),
							map.get("itemlist"),
							map.get("pic"),
							map.get("sync"),
							map.get("datetext"),
							map.get("roomid"),
							map.get("modelid"),
							map.get("adminid"),
							map.get("source")
							 });
			Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
			cursor.close();
			db.close();
		} else {
			db.execSQL(
							"insert into g_sd_table (datetext,roomid,modelid,adminid,json,itemlist,source,pic,sync) values (?,?,?,?,?,?,?,?,?)",
							new Object[] { map.get("datetext"),
											map.get("roomid"), 
											map.get("modelid"), 
											map.get("adminid"), 
											map.get("json"), 
											map.get("itemlist"), 
											map.get("source"), 
											map.get("pic"),
											map.get("sync")}
							);
					cursor.close();
					db.close();
					Toast.makeText(context, "打分成功",Toast.LENGTH_SHORT).show();
				
		}
		return true;
	}
	
	/**
	 * 获取打分记录
	 * @param roomid
	 * @param datetext
	 * @param modelid
	 * @param source
	 * @return
	 */
	public Map<String,Object> getSDGrade(String roomid,String datetext,String modelid,int source){
		Map<String, Object> rmap = new HashMap<String, Object>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from g_sd_table where roomid=? and datetext=? and modelid=? and source=?",
						new String[] {
								roomid,
								datetext,
								modelid,
								source+""
								});
	// The last matching row wins. The map is empty when the room has no grade for that period,
	// model and source.
	if(cursor!=null&&cursor.getCount()>0){
		while (cursor.moveToNext()){
			rmap=getSDRecord(cursor);
		}
	}
		cursor.close();
		db.close();
		return rmap;
	}
	/**
	 * 获取打分记录
	 * @param roomid
	 * @param modelid
	 * @param source
	 * @return
	 */
	public Map<String,Object> getSDGrade(String roomid,String modelid,int source){
		// Derives the period from source with getDatetext, so this reads the record for the
		// current week, day, month or check.
		return getSDGrade(roomid,getDatetext(source),modelid,source);
	}
	/**
	 * 获得所有未同步的模板检查记录
	 * @return
	 */
	public List<Map<String,Object>> getSDNotSyncGrade(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Covers all admins. Each map comes from getSDRecord and carries the keys modifySDSync
		// needs.
		Cursor cursor = db.rawQuery("select * from g_sd_table where sync=? ", new String[]{"0"});
		while(cursor.moveToNext()){
			Map<String,Object> map = getSDRecord(cursor);
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * 获取数据游标
	 * @param cursor
	 * @return
	 */
	private Map<String,Object> getSDRecord(Cursor cursor){
		// Reads the current row without moving the cursor. sync is not included, so callers decide
		// the synced state from which query returned the row.
		Map<String,Object> rmap = new HashMap<String,Object>();
		rmap.put("datetext", cursor.getString(cursor.getColumnIndex("datetext")));
		rmap.put("adminid", cursor.getString(cursor.getColumnIndex("adminid")));
		rmap.put("roomid", cursor.getString(cursor.getColumnIndex("roomid")));
		rmap.put("modelid", cursor.getString(cursor.getColumnIndex("modelid")));
		rmap.put("json", cursor.getString(cursor.getColumnIndex("json")));
		rmap.put("itemlist", cursor.getString(cursor.getColumnIndex("itemlist")));
		rmap.put("pic", cursor.getString(cursor.getColumnIndex("pic")));
		rmap.put("source", cursor.getInt(cursor.getColumnIndex("source")));
		return rmap;
	}
	
	/**
	 * 判断模板检查是否已经打过分，datetext根据source取得
	 * @param roomid
	 * @param modelid
	 * @param source
	 * @return
	 */
	public boolean isSDGraded(String roomid,String modelid,int source) {
		boolean result =false;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts non-NULL _id values, that is, every matching row. The period comes from
		// getDatetext(source), so an unsupported source checks datetext "".
		String sql = "select count(_id) from g_sd_table  where roomid=? and datetext=? and modelid=? and source=?";
		SQLiteStatement stat = db.compileStatement(sql);
		stat.bindString(1, roomid);
		stat.bindString(2, getDatetext(source));
		stat.bindString(3, modelid);
		stat.bindString(4, source+"");
		Long count =0l;
		count= stat.simpleQueryForLong();
		db.close();
		if(count>0){
			result = true;
		}
		return result;
	}
	/**
	 * 更新同步状态
	 * @param map
	 */
	public void modifySDSync(Map<String,Object> map){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Marks synced by roomid, datetext, modelid and source. The map must carry the "datetext"
		// and "source" produced by getSDRecord.
		db.execSQL("update g_sd_table set sync=?  where roomid=? and datetext=? and modelid=? and source=?", 
				new Object[]{ 1
						,map.get("roomid")
						,map.get("datetext")
						,map.get("modelid")
						,map.get("source")});
		db.close();
	}
	/**
	 * 根据当前的数据量生成对应数据的？，方便用于sql语句批量查询中
	 * @param len
	 * @return
	 */
	String makePlaceholders(int len) {
	    // Callers pass the length of a comma split. A string made only of commas, such as ",",
	    // splits to zero elements and makes this throw, while "" splits to one empty element.
	    if (len < 1) {
	        throw new RuntimeException("No placeholders");
	    } else {
	        // Sized exactly for len marks and len-1 commas. For example, len 3 gives capacity 5
	        // and the result "?,?,?".
	        StringBuilder sb = new StringBuilder(len * 2 - 1);
	        sb.append("?");
	        for (int i = 1; i < len; i++) {
	            sb.append(",?");
	        }
	        return sb.toString();
	    }
	}
}
