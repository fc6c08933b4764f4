package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.service.DormCheckService;
import com.evtato.hqb.service.DormSyncFromPadToPCService;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.TagCloudView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Room check A to E from the 寝室检查 tile, sent at once or uploaded from the tile's badge. */
@RunWith(RobolectricTestRunner.class)
public class RoomCheckJobsTest {

    private static final String API = "http://ap.dormcheck.example/Apartment/roomcheck/";

    /** With sync on, a day check sends each room at once: a new mark with its photo, and an update of the PC's check. */
    @Test
    public void dayCheckSendsEachRoomAtOnce() throws Exception {
        MainActivity home = TestApp.home("admin");
        SharePreUtils.saveBoolean("isSyncOpen", true, home); // the settings' sync switch is on
        String day = TimeUtils.getSysTime("yyyy-MM-dd"), when = "&currentday=" + day;
        TestApp.post(API + "roomcheckday/mark?roomid=5002&rating=A&memo=PC" + when);
        String pcId = new JSONObject(TestApp.get(API + "roomcheckday/getId?roomid=5002" + when)).getJSONObject("data").getString("id");

        GradeRankActivity g = open(home, R.id.ll_check_day);
        assertEquals("寝室检查-" + day + "-日", ((TextView) g.findViewById(R.id.mid_tv)).getText().toString());
        room(g, 0, 0);
        rate(g, 1, 0, "桌面有杂物");
        photo(g);
        save(g, DormCheckService.class);
        assertEquals("寝室检查打分成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5002", g.roomId);
        rate(g, 3, 0, "");
        save(g, DormCheckService.class);
        assertEquals("寝室检查修改分数成功", ShadowToast.getTextOfLatestToast());

        JSONArray floor = list("dayscorequery", when).getJSONObject(0).getJSONArray("roomlist");
        JSONObject added = floor.getJSONObject(0).getJSONObject("datamap"), updated = floor.getJSONObject(1).getJSONObject("datamap");
        assertEquals("B 较整洁 桌面有杂物 1", added.getString("score") + " " + added.getString("labeldesc") + " "
                + added.getString("memo") + " " + added.getJSONArray("imglist").length());
        assertEquals(pcId + " D 杂乱", updated.getString("id") + " " + updated.getString("score") + " " + updated.getString("labeldesc"));
        assertEquals(0, new GradeService(home).getNotSyncGrade("1", 1).size());
    }

    /** Two rooms saved one after the other reach one service together: each is sent with its own rating, the worker ends, and a restart without an intent sends nothing. */
    @Test
    public void checksSavedTogetherKeepTheirRooms() throws Exception {
        MainActivity home = TestApp.home("admin");
        SharePreUtils.saveBoolean("isSyncOpen", true, home);
        GradeRankActivity g = open(home, R.id.ll_check_day);
        room(g, 1, 0);
        rate(g, 4, 1, "");
        photo(g);
        g.findViewById(R.id.btn_savescore).performClick();
        assertEquals("5004", g.roomId);
        rate(g, 1, 0, "");
        photo(g);
        g.findViewById(R.id.btn_savescore).performClick();
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ServiceController<DormCheckService> service = Robolectric.buildService(DormCheckService.class, first).create().startCommand(0, 1);
        service.get().onStartCommand(second, 0, 2); // while the first room's photo is still uploading
        Robolectric.buildService(DormCheckService.class).create().get().onStartCommand(null, 0, 3); // the system restarts the sticky service
        TestApp.idle(2500);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("DormCheckService$DormCheck")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
        JSONArray floor = list("dayscorequery", "&currentday=" + TimeUtils.getSysTime("yyyy-MM-dd")).getJSONObject(1).getJSONArray("roomlist");
        assertEquals("E B", floor.getJSONObject(0).getJSONObject("datamap").getString("score") + " "
                + floor.getJSONObject(1).getJSONObject("datamap").getString("score"));
        assertEquals(0, new GradeService(home).getNotSyncGrade("1", 1).size());
    }

    /** Week checks saved with sync off leave the tile unsynced; its badge sends a new mark with two photos and an update of the PC's check. */
    @Test
    public void tileBadgeUploadsUnsyncedChecks() throws Exception {
        MainActivity home = TestApp.home("admin");
        Map<String, String> time = JsonUtils.parseDate(SharePreUtils.read(home, "time"));
        String when = "&semesterid=" + time.get("semesterid") + "&currentweek=" + time.get("currentWeek");
        TestApp.post(API + "roomcheckweek/mark?roomid=5003&rating=A&memo=PC" + when);
        String pcId = new JSONObject(TestApp.get(API + "roomcheckweek/getId?roomid=5003" + when)).getJSONObject("data").getString("id");

        GradeRankActivity g = open(home, R.id.ll_check_week);
        room(g, 1, 0);
        rate(g, 2, 0, "");
        room(g, 1, 1); // a mis-tap on the next room, taken back in the unsaved-changes dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("5003", g.roomId);
        g.findViewById(R.id.btn_savescore).performClick();
        assertEquals("5004", g.roomId);
        rate(g, 4, 1, "");
        photo(g);
        photo(g);
        g.findViewById(R.id.btn_savescore).performClick();
        assertEquals("没有下一间了", ShadowToast.getTextOfLatestToast());
        TestApp.idle(1000);
        View tile = tile(home);
        assertEquals(R.drawable.sync, shadowOf(((ImageView) tile.findViewById(R.id.iv_sync)).getDrawable()).getCreatedFromResId());
        assertEquals(2, new GradeService(home).getNotSyncGrade("1", 1).size());

        tile.findViewById(R.id.iv_sync).performClick();
        run(DormSyncFromPadToPCService.class);
        JSONArray floor = list("weekscorequery", when).getJSONObject(1).getJSONArray("roomlist");
        JSONObject updated = floor.getJSONObject(0).getJSONObject("datamap"), added = floor.getJSONObject(1).getJSONObject("datamap");
        assertEquals(pcId + " C 一般", updated.getString("id") + " " + updated.getString("score") + " " + updated.getString("labeldesc"));
        assertEquals("E 有违章电器 2", added.getString("score") + " " + added.getString("labeldesc") + " " + added.getJSONArray("imglist").length());
        assertEquals(0, new GradeService(home).getNotSyncGrade("1", 1).size());
        tile = tile(home);
        assertEquals(R.drawable.sync_finish, shadowOf(((ImageView) tile.findViewById(R.id.iv_sync)).getDrawable()).getCreatedFromResId());
    }

    /** Half month: a check of the month's second half (type 2) that the server lacks is added and marked synced. */
    @Test
    public void secondHalfCheckIsMarkedSynced() {
        MainActivity home = TestApp.home("admin");
        GradeService service = new GradeService(home);
        Map<String, Object> row = new HashMap<>();
        row.put("roomid", "5001");
        row.put("datetext", TimeUtils.getSysMonth());
        row.put("type", 2);
        row.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(home, "time")).get("semesterid"));
        row.put("adminid", "1");
        row.put("score", "C");
        row.put("sync", 0);
        row.put("pic", "[]");
        service.insertRoomCheck(row);
        home.startService(new Intent(home, DormSyncFromPadToPCService.class));
        run(DormSyncFromPadToPCService.class);
        assertEquals(0, service.getNotSyncGrade("1", 1).size());
    }

    // ---------- helpers ----------

    /** The 寝室检查 tile opens the room check; the period chosen there opens the rating screen for the first flat. */
    private static GradeRankActivity open(MainActivity home, int period) {
        ActivityUtils.funClick(home, "寝室检查");
        Activity rc = TestApp.start(shadowOf(home).getNextStartedActivity());
        rc.findViewById(period).performClick();
        GradeRankActivity g = TestApp.start(shadowOf(rc).getNextStartedActivity());
        TestApp.idle(1500);
        assertEquals("12", g.flatid);
        return g;
    }

    private static void room(GradeRankActivity g, int floor, int room) {
        ExpandableListView qq = g.findViewById(R.id.qqlv_grade);
        qq.expandGroup(floor);
        qq.performItemClick(null, qq.getFlatListPosition(ExpandableListView.getPackedPositionForChild(floor, room)), 0);
        TestApp.idle(600);
    }

    /** Picks the rating (0 = A) and one of its labels, and writes the memo. */
    private static void rate(GradeRankActivity g, int rating, int label, String memo) {
        LinearLayout ll = g.findViewById(R.id.ll_rank_score);
        AdapterView<?> ranks = (AdapterView<?>) ll.getChildAt(ll.getChildCount() - 1);
        ranks.performItemClick(null, rating, 0);
        ((TagCloudView) g.findViewById(R.id.descriptionLable_tcv)).getChildAt(label).performClick();
        ((EditText) g.findViewById(R.id.et_rank_info)).setText(memo);
    }

    /** Taps the add cell of the photo wall; the camera writes its picture where it was asked to. */
    private static void photo(GradeRankActivity g) {
        AdapterView<?> photos = g.findViewById(R.id.gv_rank_photo);
        int add = photos.getAdapter().getCount() - 1;
        photos.performItemClick(null, add, 0);
        TestApp.snap(g);
        assertEquals(add + 2, photos.getAdapter().getCount());
    }

    private static void save(GradeRankActivity g, Class<? extends Service> service) {
        g.findViewById(R.id.btn_savescore).performClick();
        run(service);
    }

    /** Runs the service the app asked for, with the intent it gave. */
    private static void run(Class<? extends Service> service) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        TestApp.idle(2500);
    }

    /** The 寝室检查 tile. */
    private static View tile(MainActivity home) {
        return (View) TestApp.byText(home.getWindow().getDecorView(), "寝室检查").getParent();
    }

    /** Flat 12's floors as the server lists its checks. */
    private static JSONArray list(String query, String when) throws Exception {
        return new JSONObject(TestApp.get(API.replace("ap.", "") + query + "/get_list?flatid=12" + when))
                .getJSONObject("data").getJSONArray("list");
    }
}
