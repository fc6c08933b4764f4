/*
 * Defines the app's local SQLite schema and hands out one shared helper. getInstance picks the
 * context, and onCreate runs every statement in TABLES once, when the database file is first
 * created. onUpgrade drops every table listed in NAMES before rebuilding, so a version bump
 * discards all stored rows. TABLES and NAMES must list the same tables, since onUpgrade drops only
 * what NAMES holds.
 */
package com.evtato.hqb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtato.hqb.utils.application.MyApp;

/**
 * 本地数据库，建GradeService用到的各张表
 * 编号类字段用text(roomid、adminid等，查询时都按字符串绑定)，状态和数字字段用integer
 */
public class DBopenhelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper keeps this file in the app's private databases directory; changing the name
     * starts an empty database.
     */
    private static final String DB_NAME = "grade.db";
    /**
     * Raising this triggers onUpgrade on existing installs, which wipes all local data.
     */
    private static final int VERSION = 1;
    private static DBopenhelper instance;
    private Context context;

    /**
     * Each entry is a complete create statement, and they run in order. Tables without a primary
     * key or unique constraint, such as g_table and t_table, accept duplicate rows.
     */
    private static final String[] TABLES = {
            // 宿舍床位及学生，按床位覆盖写入(replace into)
            "create table s_table(bedid text primary key,roomid text,studentKey text,studentName text,"
                    + "bedNo integer,lock integer,status integer,bedStatus integer,currentAddress text,"
                    + "phone text,teacherPhone text,teacherName text,headImgurl text,sex text,"
                    + "collegeName text,className text,studentNumber text,flatid text,collegeId text,classId text)",
            // 宿舍考评打分记录，type 0周 1日 2月 3抽查，date为当前周、日期或月份
            "create table g_table(roomid text,date text,type integer,"
                    + "bedscoreitem text,scoreitem text,typeid integer,bedtypeid integer,tableid integer,"
                    + "currentweek integer,checkid integer,sync integer,pic text,itemlist text,"
                    + "gradetime integer,passed integer,adminid text)",
            // 寝室检查记录，type 0周 1上半月 2下半月 5日
            "create table c_table(id integer primary key autoincrement,roomid text,datetext text,type integer,"
                    + "currentweek integer,score text,sync integer,pic text,memo text,semesterid text,"
                    + "adminid text,currentday text,labelid text,labeldesc text,labelposition text,rankposition text)",
            // 离线保存的登记记录，funcType为登记类型
            "create table r_table(id integer primary key autoincrement,funcType integer,schoolcode text,"
                    + "phone text,studentKey text,bedid text,type integer,idno text,name text,time text,memo text,"
                    + "parameterType text,imgpaths text,adminid text,roomid text,illJson text,sync integer)",
            // 检查表
            "create table t_table(schoolcode text,tableId text,"
                    + "title text,typeList text,floortype text)",
            // 宿舍检查打分记录，type 0周 2月 3抽查
            "create table g_kd_table(semesterid text,time text,"
                    + "adminid text,roomid text,tableid text,clearscorelist text,scoreitem text,"
                    + "safescorelist text,clearscore text,safescore text,clearmemopath text,"
                    + "safememopath text,permemopath text,type integer,sync integer)",
            // 登录过的账号，按adminid覆盖写入
            "create table u_table(adminid text primary key,flatids text,roleId text,userName text,"
                    + "schoolCode text,roleName text,flatJobNumber text,flatPhone text,userAccount text,"
                    + "pwd text,gesturepwd text,flats text,collegeids text,classIds text,extend text)",
            // 楼栋的房间树，按flatid覆盖写入
            "create table flat_table(flatid text primary key,flatname text,collegeids text,flatjson text)",
            // 模板、学院与检查表的对应，一个学校的一个模板下每个学院对应一张表
            "create table bj_model_college(tableid text,modelid text,"
                    + "collegeid text,schoolcode text,shortname text,unique(schoolcode,modelid,collegeid))",
            // 寝室考评(模板)打分记录，source 0周 1日 2月 3抽查
            "create table g_sd_table(_id integer primary key autoincrement,datetext text,roomid text,"
                    + "modelid text,adminid text,json text,itemlist text,source integer,pic text,"
                    + "sync integer)"
    };
    /**
     * Drop order does not matter here because none of the tables declares a foreign key.
     */
    private static final String[] NAMES = {"s_table", "g_table", "c_table", "r_table", "t_table",
            "g_kd_table", "u_table", "flat_table", "bj_model_college", "g_sd_table"};

    private DBopenhelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        // Kept so getInstance can tell whether the cached helper belongs to the current context.
        this.context = context;
    }

    /**
     * 整个应用共用一个实例(换了Application时重建，测试里每个用例一个Application)
     * 界面在字段初始化时就会调用，那时还取不到getApplicationContext，所以先用MyApp
     */
    public static synchronized DBopenhelper getInstance(Context context) {
        // Prefers MyApp's instance; only when that is null does the passed context supply
        // getApplicationContext.
        Context app = MyApp.getInstance() != null ? MyApp.getInstance() : context.getApplicationContext();
        // The contexts are compared by reference, so a new Application object yields a new helper
        // for the same file.
        if (instance == null || instance.context != app) {
            instance = new DBopenhelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the transaction that SQLiteOpenHelper opens for onCreate, so a failing
        // statement leaves no partial schema.
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String name : NAMES) {
            // "if exists" keeps the upgrade from failing when a table was never created.
            db.execSQL("drop table if exists " + name);
        }
        onCreate(db);
    }
}
