/*
 * Robolectric tests for dorm grading. One test enters a week's marks through the keypad, violation
 * and photo screens and checks what is saved. One browses records of each grading type. Two run
 * the sync service over stored grades and check what the server recorded. Each test signs in as
 * admin first. The record and upload tests write grades straight into GradeService with
 * grade(...), whose marks equal those gradeAWeek enters, so the records show the same 18. Dialogs
 * started for a result are opened by peeking the pending request; done() then takes that request
 * and hands the dialog's result back through the activity shadow.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Dorm grading (宿舍考评), its records (考评记录) and its upload. */
@RunWith(RobolectricTestRunner.class)
public class GradeTest {
    /**
     * Application context shared by the preferences and GradeService calls.
     */
    private Application app;
    /**
     * Intent returned by the sign-in, started by the upload tests to reach the home screen.
     */
    private Intent main;

    /** Signs in as admin through the app's own download. */
    @Before
    public void download() {
        app = RuntimeEnvironment.getApplication();
        main = TestApp.signIn("admin");
    }

    /** 宿舍考评 -> 周: marks off a room and a bed item, a violation needs a photo, "保存" stores and moves on. */
    @Test
    public void gradeAWeek() {
        // With sync on, a successful save starts SyncService, which is checked after saving.
        SharePreUtils.saveBoolean("isSyncOpen", true, app);
        // "Grade" opens the grading flow; records() passes "Record" to reach the record screens.
        Activity type = TestApp.start(new Intent(app, GradetypeActivity.class).putExtra("comfrom", "Grade"));
        type.findViewById(R.id.ll_grade_week).performClick();
        GradeActivity grade = TestApp.start(shadowOf(type).getNextStartedActivity());
        assertEquals("查寝周打分", text(grade, R.id.mid_tv));
        ExpandableListView rooms = grade.findViewById(R.id.qqlv);
        rooms.expandGroup(0);
        TestApp.idle(300);
        // With group 0 expanded, flat position 0 is the floor row and 1 its first room.
        rooms.performItemClick(rooms.getChildAt(1), 1, 0);
        TestApp.idle(700);
        // Kept to prove that saving moves on to another room.
        String roomId = grade.roomId;
        assertEquals("20", text(grade, R.id.tv_total));

        // 有垃圾 (full mark 5): 8 is refused, 3 is taken
        GradeDialogActivity keypad = keypad(grade, R.id.lv_fragment_room);
        // Key index 7 enters 8, over the item's full mark of 5, so the error shows; index 2 then
        // enters 3.
        key(keypad, 7);
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.tv_srcoe_error).getVisibility());
        key(keypad, 2);
        done(grade, keypad, R.id.btn_grade_ok);
        // 20 less the 2 points taken off this item gives 18.
        assertEquals("18", text(grade, R.id.tv_total));
        // the first bed's 床铺 (full mark 10): 8
        keypad = keypad(grade, R.id.lv_fragment_bed);
        key(keypad, 7);
        done(grade, keypad, R.id.btn_grade_ok);

        // 热得快 on the first bed
        AbsListView illegal = child(grade, R.id.lv_grade_illagel);
        illegal.performItemClick(illegal.getChildAt(0), 0, 0);
        // Peeked rather than taken, so done() can still find this request.
        IllageDialogActivity beds = TestApp.start(TestApp.sys(shadowOf(grade).peekNextStartedActivityForResult().intent));
        TestApp.idle(200);
        tap(beds, 0);
        tap(beds, ((AbsListView) beds.findViewById(R.id.gv_ill_bed)).getCount() - 1);
        // Button 0 skips the press; the violation screen's current result is handed back as it is.
        done(grade, beds, 0);
        assertEquals("1", text(grade, R.id.tv_ill));

        // Saving is refused while a violation has no photo.
        grade.findViewById(R.id.btn_savescore).performClick();
        assertEquals("有违章必须拍照后才能打分", ShadowToast.getTextOfLatestToast());

        // the camera writes its picture where the app asked
        grade.findViewById(R.id.tv_grade_photo).performClick();
        AbsListView photos = grade.findViewById(R.id.gv_grade_photo);
        TestApp.idle(200);
        // The first cell of the photo grid starts the capture that TestApp.snap answers.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        TestApp.snap(grade);
        TestApp.idle(200);

        grade.findViewById(R.id.btn_savescore).performClick();
        assertEquals("打分成功", ShadowToast.getTextOfLatestToast());
        TestApp.idle(700);
        // A successful save loads another room.
        assertTrue(!roomId.equals(grade.roomId));
        assertEquals("com.evtato.hqb.service.SyncService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // 18 fails the pass value; the next room, saved untouched, passes
        String next = grade.roomId, week = JsonUtils.parseDate(SharePreUtils.read(app, "time")).get("currentWeek");
        grade.findViewById(R.id.btn_savescore).performClick();
        TestApp.idle(700);
        // Queried with "0", the week type: the room marked down to 18 did not pass, while the room
        // saved untouched did.
        assertEquals(0, new GradeService(app).selectHistoryGrade(roomId, week, "0").get("passed"));
        assertEquals(1, new GradeService(app).selectHistoryGrade(next, week, "0").get("passed"));

        // back on the graded room its saved marks, violation and photo show
        rooms.performItemClick(rooms.getChildAt(1), 1, 0);
        TestApp.idle(700);
        assertEquals("18", text(grade, R.id.tv_total));
        assertEquals("3", text(child(grade, R.id.lv_fragment_room).getChildAt(0), R.id.tv_item_srcoe));
        assertEquals("8", text(child(grade, R.id.lv_fragment_bed).getChildAt(0), R.id.tv_item_srcoe));
        assertEquals("1", text(grade, R.id.tv_ill));
        assertEquals(2, photos.getAdapter().getCount());
    }

    /** 考评记录: the graded week, day, month and check are listed and lead to a room's saved marks. */
    @Test
    public void records() {
        String week = JsonUtils.parseDate(SharePreUtils.read(app, "time")).get("currentWeek");
        String today = TimeUtils.getSysdate(), month = TimeUtils.getSysMonth();
        // Indexed by grading type: 0 week, 1 day, 2 month, 3 check, which uses today's date like a
        // day grade.
        String[] dates = {week, today, month, today};
        for (int t = 0; t < 4; t++) {
            // One stored grade of room 5001 for each type.
            grade("5001", t, dates[t], "[]", "[]");
        }
        Activity type = TestApp.start(new Intent(app, GradetypeActivity.class).putExtra("comfrom", "Record"));
        // The week cell's label is "第" + week + "周".
        Intent floors = cell(type, R.id.ll_grade_week, "第" + week + "周");
        assertEquals(week, floors.getStringExtra("date"));
        Activity rooms = TestApp.start(floors);
        ((ExpandableListView) rooms.findViewById(R.id.qqlv_statistical)).expandGroup(0);
        TestApp.idle(300);
        ((ViewGroup) rooms.findViewById(R.id.item_tag)).getChildAt(0).performClick();
        GradeActivity room = TestApp.start(shadowOf(rooms).getNextStartedActivity());
        TestApp.idle(300);
        assertEquals("周打分记录-101", text(room, R.id.mid_tv));
        // Seeded room items 3 + 5 + 10 give 18.
        assertEquals("18", text(room, R.id.tv_total));
        assertEquals("3", text(child(room, R.id.lv_fragment_room).getChildAt(0), R.id.tv_item_srcoe));
        assertEquals("8", text(child(room, R.id.lv_fragment_bed).getChildAt(0), R.id.tv_item_srcoe));
        // both lists are sized to their rows when first shown
        assertTrue(room.findViewById(R.id.lv_fragment_room).getLayoutParams().height > 0);
        assertTrue(room.findViewById(R.id.lv_fragment_bed).getLayoutParams().height > 0);

        // 日 -> today -> 102: "完成" steps on to the next room, 201
        grade("5002", 1, today, "[]", "[]");
        // Characters from index 8 on, with one leading zero dropped, so a day part "07" gives the
        // label "7".
        Intent day = cell(type, R.id.ll_grade_day, today.substring(8).replaceFirst("^0", ""));
        assertEquals(today, day.getStringExtra("date"));
        rooms = TestApp.start(day);
        ((ExpandableListView) rooms.findViewById(R.id.qqlv_statistical)).expandGroup(0);
        TestApp.idle(300);
        ((ViewGroup) rooms.findViewById(R.id.item_tag)).getChildAt(1).performClick();
        room = TestApp.start(shadowOf(rooms).getNextStartedActivity());
        TestApp.idle(300);
        assertEquals("日打分记录-102", text(room, R.id.mid_tv));
        // On a record screen the save button steps on to the next room, 5003, and its text
        // changes.
        room.findViewById(R.id.btn_savescore).performClick();
        TestApp.idle(700);
        assertEquals("5003", room.roomId);
        assertEquals("查看下一间", text(room, R.id.btn_savescore));

        // Month label: the first four characters, 年, the number after index 5 as an integer (so
        // "03" shows as 3), then 月.
        assertEquals(month, cell(type, R.id.ll_grade_month,
                month.substring(0, 4) + "年" + Integer.valueOf(month.substring(5)) + "月").getStringExtra("date"));
        // The check record passes type 3 to the screen it starts.
        assertEquals(3, cell(type, R.id.ll_grade_check, today).getIntExtra("type", 0));
    }

    /** The 宿舍考评 tile's badge uploads an unsynced grade: scores, photo and violation reach the stand-in. */
    @Test
    public void upload() {
        // A real JPEG in the cache directory, listed in the stored grade's pic field.
        File shot = TestApp.jpeg(new File(app.getCacheDir(), "shot.jpg"));
        // Week grade of room 5001 with one violation on bed 9001.
        grade("5001", 0, JsonUtils.parseDate(SharePreUtils.read(app, "time")).get("currentWeek"), "[" + shot + "]",
                "[{\"bedid\":\"9001\",\"itemid\":101}]");
        Activity home = TestApp.start(main);
        ImageView badge = badge(home);
        // An unsynced grade exists, so the badge shows the sync drawable.
        assertEquals(R.drawable.sync, shadowOf(badge.getDrawable()).getCreatedFromResId());
        badge.performClick();
        Intent sync = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so it is built here and given one
        // start command.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Polls up to 50 times, 200 ms each, until getNotSyncGrade for this admin comes back
        // empty.
        for (int i = 0; i < 50 && !new GradeService(app).getNotSyncGrade(SharePreUtils.read(app, "adminid"), 0).isEmpty(); i++) {
            TestApp.idle(200);
        }
        TestApp.idle(300);
        assertEquals(R.drawable.sync_finish, shadowOf(badge(home).getDrawable()).getCreatedFromResId());
        String score = TestApp.stub("records?kind=score"), special = TestApp.stub("records?kind=special");
        // Room marks for 5001 carry typeid 1 and bed marks bedtypeid 2, as seeded.
        assertTrue(score.contains("weekscore/add_room_score:5001:1:"));
        // The score items travel as a JSON string inside the JSON body, hence the escaped quotes.
        assertTrue(score.contains("\"scoreitem\":\"[{\\\"itemid\\\":111,\\\"score\\\":3}"));
        assertTrue(score.contains("weekscore/add_bed_score:5001:2:"));
        assertTrue(score.contains("weekscore/upload_picture:5001:"));
        // fileids must consist of digits only.
        assertTrue(score.matches("(?s).*\"fileids\":\"\\d+\".*"));
        assertTrue(special.contains("\"itemlist\":\"[{\\\"bedid\\\":\\\"9001\\\",\\\"itemid\\\":101}]\""));
    }

    /** A photo that fails to upload keeps its grade unsynced; the violation still goes out. */
    @Test
    public void lostPhotoKeepsGradeUnsynced() {
        // The photo path names a file that is never created.
        grade("5004", 0, JsonUtils.parseDate(SharePreUtils.read(app, "time")).get("currentWeek"),
                "[" + new File(app.getCacheDir(), "gone.jpg") + "]", "[{\"bedid\":\"9777\",\"itemid\":101}]");
        Activity home = TestApp.start(main);
        badge(home).performClick();
        Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls at most 50 rounds until the violation for bed 9777 appears in the server's
        // records.
        for (int i = 0; i < 50 && !TestApp.stub("records?kind=special").contains("9777"); i++) {
            TestApp.idle(200);
        }
        assertTrue(TestApp.stub("records?kind=special").contains("9777"));
        // No picture upload is recorded for this room, and the grade stays unsynced.
        assertTrue(!TestApp.stub("records?kind=score").contains("upload_picture:5004:"));
        assertEquals(1, new GradeService(app).getNotSyncGrade(SharePreUtils.read(app, "adminid"), 0).size());
    }

    /** The sync badge of the 宿舍考评 tile. */
    private static ImageView badge(Activity home) {
        // Finds the view showing "宿舍考评" and looks up the sync icon inside its parent, the tile.
        return ((View) TestApp.byText(home.getWindow().getDecorView(), "宿舍考评").getParent()).findViewById(R.id.iv_sync);
    }

    /** A saved grade of a room (one item marked 3, the first bed of 101's 8) as GradeActivity stores it. */
    private void grade(String roomId, int type, String date, String pic, String illegal) {
        Map<String, Object> row = new HashMap<>();
        row.put("roomid", roomId);
        row.put("type", type);
        row.put("date", date);
        // currentweek is set to the date for every type, not only for week grades.
        row.put("currentweek", date);
        row.put("typeid", 1);
        row.put("bedtypeid", 2);
        row.put("tableid", 21);
        row.put("scoreitem", "[{\"itemid\":111,\"score\":3},{\"itemid\":112,\"score\":5},{\"itemid\":121,\"score\":10}]");
        String beds = "";
        // Bed n gets bedid "900n" and a studentkey ending in n; bed 1 scores 8 and the others 10.
        for (int bed = 1; bed <= 3; bed++) {
            beds += ",{\"itemid\":21,\"score\":" + (bed == 1 ? 8 : 10) + ",\"studentkey\":\"10001_201800" + bed + "\",\"bedid\":\"900" + bed + "\"}";
        }
        // substring(1) drops the comma written before the first bed.
        row.put("bedscoreitem", "[" + beds.substring(1) + "]");
        row.put("itemlist", illegal);
        row.put("pic", pic);
        // sync 0 leaves the row unsynced, which the upload tests depend on.
        row.put("sync", 0);
        row.put("passed", 0);
        row.put("adminid", SharePreUtils.read(app, "adminid"));
        new GradeService(app).insertGrade(row);
    }

    /** Opens a record screen from its entry and taps the grid cell labelled so; returns what it starts. */
    private static Intent cell(Activity type, int entry, String label) {
        type.findViewById(entry).performClick();
        Activity list = TestApp.start(shadowOf(type).getNextStartedActivity());
        TestApp.idle(200);
        ViewGroup grid = list.findViewById(R.id.gv_grade_record);
        // Every cell is checked; if no label matches, nothing is clicked and nothing new is
        // started.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell's label is its first child.
            if (label.equals(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getText().toString())) {
                grid.getChildAt(i).performClick();
            }
        }
        return shadowOf(list).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first child list of a grading tab. */
    private static AbsListView child(Activity a, int list) {
        // The nested child list inside the first group row of the tab's list.
        return ((AbsListView) a.findViewById(list)).getChildAt(0).findViewById(R.id.lv_child_room);
    }

    /** Taps the first item of a tab's first group and opens the keypad it starts. */
    private static GradeDialogActivity keypad(GradeActivity grade, int list) {
        // The score field of the first item opens the keypad for a result.
        child(grade, list).getChildAt(0).findViewById(R.id.ll_grade_sorce).performClick();
        // Peeked so done() can take the same request later.
        return TestApp.start(TestApp.sys(shadowOf(grade).peekNextStartedActivityForResult().intent));
    }

    private static void key(GradeDialogActivity keypad, int index) {
        // Lets the keypad's grid lay out before a key is looked up by index.
        TestApp.idle(100);
        ((AbsListView) keypad.findViewById(R.id.gv_grade_g)).getChildAt(index).findViewById(R.id.cell_key).performClick();
    }

    /** Presses a dialog's button (0: none) and hands its result back as the system would. */
    private static void done(Activity grade, Activity dialog, int button) {
        if (button != 0) {
            dialog.findViewById(button).performClick();
        }
        // Takes the request left pending by keypad() or by the violation tap, so each opened
        // dialog needs exactly one done().
        IntentForResult asked = shadowOf(grade).getNextStartedActivityForResult();
        // Robolectric does not pass results between activities, so the dialog's code and data are
        // delivered by hand.
        shadowOf(grade).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), TestApp.sys(shadowOf(dialog).getResultIntent()));
        TestApp.idle(200);
    }

    private static void tap(Activity beds, int index) {
        View bed = ((AbsListView) beds.findViewById(R.id.gv_ill_bed)).getChildAt(index).findViewById(R.id.tb_ill_bed);
        // A single ACTION_UP at (0,0), with no DOWN before it, sent straight to the bed's view.
        bed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.idle(100);
    }
}
