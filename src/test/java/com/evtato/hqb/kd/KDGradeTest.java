/*
 * Drives the 宿舍检查 weekly inspection under Robolectric. inspect opens the tile and scores room 101
 * for cleanliness, safety and one bed's personal area through the keypad and bed dialogs. It then
 * adds a safety photo and saves, leaving one row in the local KD table. The first test reopens the
 * room and saves again as a change. The second hands the type screen's result back to home, taps
 * the tile's sync icon and runs KDGradeSyncService. It then compares the requests the server
 * recorded, and the uploaded photo's bytes, with the saved row. The Numeric shadow replaces
 * InetAddresses.isNumericAddress in every test.
 */
package com.evtato.hqb.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.InetAddresses;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.activity.MainActivity;
import com.evtato.hqb.db.GradeService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** 宿舍检查 and its upload KDGradeSyncService, from the home tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KDGradeTest.Numeric.class)
public class KDGradeTest {

    /**
     * Set by inspect; uploadFromTile uses them to hand the type screen's result to home.
     */
    private Intent typeIntent;
    private Activity type;

    /** The inspection is kept in g_kd_table and comes back, and saves again, when the room is picked again. */
    @Test
    public void weekInspectionIsSaved() throws Exception {
        KDGradeActivity a = inspect(TestApp.home("admin"));
        // Flat position 1 in expanded group 0 is its first room again, reopening the saved
        // inspection.
        a.qqlv_drom.performItemClick(null, 1, 0);
        TestApp.idle(2000); // the save button takes one tap each two seconds
        View root = a.getWindow().getDecorView();
        // The scores entered in inspect are shown again for the reopened room.
        assertEquals("7", ((TextView) ((View) TestApp.byText(root, "地面").getParent()).findViewById(R.id.tv_item_srcoe)).getText());
        assertEquals("98 分", ((TextView) ((View) TestApp.byText(root, "张伟").getParent()).findViewById(R.id.tv_kd_score)).getText().toString());
        assertEquals(2, ((GridView) a.safeFragment.getView().findViewById(R.id.gv_kd_safe_photo)).getCount());
        a.findViewById(R.id.tv_grade_safe).performClick();
        // Total is 95 as saved: 97 after 地面 scored 7, then 2 less once 违规电器 was set on two beds.
        assertEquals("95", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());
        // Saving an inspection that exists reports 修改成功 instead of 打分成功.
        a.findViewById(R.id.btn_savescore).performClick();
        TestApp.idle(600);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = new GradeService(a).getKDNotSyncGrade().get(0);
        // The one row has type 0, week 11, cleanliness 97 and safety 95.
        assertEquals("5001 0 11 97 95", row.get("roomid") + " " + row.get("type") + " " + row.get("time") + " "
                + row.get("clearscore") + " " + row.get("safescore"));
        // scoreitem keeps the 个人区域 score of 8 against bed 9001.
        assertTrue(row.get("scoreitem").toString().contains("{\"itemid\":4,\"score\":\"8\",\"bedid\":\"9001\"}"));
    }

    /** The tile's sync icon uploads the inspection with its person scores and photo, and marks it synced. */
    @Test
    public void uploadFromTile() throws Exception {
        MainActivity main = TestApp.home("admin");
        KDGradeActivity a = inspect(main);
        // The photo path is stored inside brackets, which are stripped to give a file path.
        String photo = new GradeService(a).getKDNotSyncGrade().get(0).get("safememopath").toString().replaceAll("[\\[\\]]", "");
        type.onBackPressed();
        // Robolectric does not pass results between activities, so the type screen's result is
        // handed to home here.
        shadowOf(main).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        TestApp.idle(300);
        View tile = (View) TestApp.byText(main.getWindow().getDecorView(), "宿舍检查").getParent();
        tile.findViewById(R.id.iv_sync).performClick();
        // The spinner shows while the upload runs.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.pb_sync).getVisibility());
        // Runs the service home started, with the intent it gave.
        Robolectric.buildService(KDGradeSyncService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 50 times at 200 ms each, about 10 s, until the row is synced.
        for (int i = 0; i < 50 && !new GradeService(a).getKDNotSyncGrade().isEmpty(); i++) {
            TestApp.idle(200);
        }
        TestApp.idle(300);
        assertEquals(0, new GradeService(a).getKDNotSyncGrade().size());
        assertEquals(R.drawable.sync_finish, shadowOf(((ImageView) tile.findViewById(R.id.iv_sync)).getDrawable()).getCreatedFromResId());
        // The last two requests recorded for kdscore are the room score and then the person score.
        JSONArray sent = new JSONObject(TestApp.stub("records?kind=kdscore")).getJSONArray("data");
        JSONObject room = sent.getJSONObject(sent.length() - 2), person = sent.getJSONObject(sent.length() - 1);
        assertEquals("week/addweekscore 5001 11 95", room.get("_path") + " " + room.get("roomid") + " " + room.get("currentweek") + " " + room.get("safescore"));
        assertEquals("week/add_person_score", person.get("_path"));
        assertTrue(person.getString("scoreitem").contains("{\"itemid\":4,\"score\":\"8\",\"bedid\":\"9001\"}"));
        // The uploaded safety photo must match the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), TestApp.bytes(room.getString("safememopath")));
    }

    /** Home tile 宿舍检查, 周检查, room 101: 地面 7, 违规电器 on beds 1 and 2, bed 1 个人区域 8, a safety photo, save. */
    KDGradeActivity inspect(MainActivity main) {
        View tile = TestApp.byText(main.getWindow().getDecorView(), "宿舍检查");
        // The title view sits two levels below its grid cell, so the grid is three parents up and
        // the cell two.
        GridView grid = (GridView) tile.getParent().getParent().getParent();
        grid.performItemClick(null, grid.indexOfChild((View) tile.getParent().getParent()), 0);
        typeIntent = TestApp.nextStarted(main, 1000);
        type = TestApp.start(typeIntent);
        type.findViewById(R.id.ll_grade_week).performClick();
        KDGradeActivity a = TestApp.start(TestApp.nextStarted(type, 1000));
        assertEquals("周打分", ((TextView) a.findViewById(R.id.mid_tv)).getText().toString());
        a.qqlv_drom.expandGroup(0);
        a.qqlv_drom.performItemClick(null, 1, 0);
        TestApp.idle(800);
        View root = a.getWindow().getDecorView();
        a.findViewById(R.id.tv_grade_clear).performClick();
        keypad(a, (View) TestApp.byText(root, "地面").getParent(), "7");
        assertEquals("97", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());
        a.findViewById(R.id.tv_grade_safe).performClick();
        ((View) TestApp.byText(root, "违规电器").getParent()).findViewById(R.id.iv_item_grade_safe).performClick();
        Intent beds = TestApp.nextStarted(a, 1000);
        KDSafeDialogActivity b = TestApp.start(TestApp.sys(beds));
        // Taps beds 1 and 2, then 确定.
        for (String bed : new String[]{"1", "2", "确定"}) {
            TestApp.tap(TestApp.byText(b.getWindow().getDecorView(), bed));
        }
        // The bed dialog's result is handed back here, which brings the total to 95.
        shadowOf(a).receiveResult(beds, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals("95", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());
        a.findViewById(R.id.tv_grade_personage).performClick();
        keypad(a, (View) TestApp.byText(root, "个人区域").getParent(), "8");
        a.findViewById(R.id.tv_grade_safe).performClick();
        ((GridView) a.safeFragment.getView().findViewById(R.id.gv_kd_safe_photo)).performItemClick(null, 0, 0);
        TestApp.snap(a);
        a.findViewById(R.id.btn_savescore).performClick();
        TestApp.idle(600);
        assertEquals("打分成功", ShadowToast.getTextOfLatestToast());
        return a;
    }

    /** Taps a score row, keys a digit on the keypad dialog, confirms, and hands the result back. */
    static void keypad(KDGradeActivity a, View row, String key) {
        // ll_grade_sorce opens the keypad dialog activity for this row.
        row.findViewById(R.id.ll_grade_sorce).performClick();
        Intent pad = TestApp.nextStarted(a, 1000);
        KDGradeDialogActivity d = TestApp.start(TestApp.sys(pad));
        TestApp.byText(d.getWindow().getDecorView(), key).performClick();
        d.findViewById(R.id.btn_grade_ok).performClick();
        shadowOf(a).receiveResult(pad, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    /** As on a device, a host name is no numeric address (the host JVM says it is, and OSS would then put path-style). */
    @Implements(InetAddresses.class)
    public static class Numeric {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[\\d.]+|.*:.*");
        }
    }
}
