/*
 * End-to-end Robolectric checks of the 寝室考评 flow. A college account opens the tile, picks the 日常考评
 * model and grades room 101 (an item score, a bed score, a violation bed and a photo), then saves
 * it and sees the grading reloaded. A second check seeds an unsynced grading row, taps the tile's
 * sync badge and runs SDGradeSyncService. It then confirms through TestApp.stub that the record
 * and its photo bytes arrived. The helpers drive the score dialog, read the title, fetch list rows
 * and search the view tree.
 */
package com.evtato.hqb.sd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.CallWSUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SDGradeTest {

    /** 寝室考评 tile: a college account grades a room of its college (items, bed, violation, photo) and saves it. */
    @Test
    public void collegeGradesRoom() throws Exception {
        // The home intent is started only after the extra bed row is inserted, so the screens read
        // the database with it.
        Intent home = TestApp.signIn("college");
        Map<String, Object> other = new HashMap<>(); // a college-4 student in room 101's empty bed
        other.put("roomid", "5001");
        other.put("bedid", "9004");
        other.put("studentKey", "10001_2018006");
        other.put("studentName", "赵强");
        other.put("bedNo", "4");
        other.put("collegeId", "4");
        // Puts a college-4 student into bed 9004 of room 5001, which the college-3 account must
        // not see.
        new GradeService(RuntimeEnvironment.getApplication()).insertBySql(Collections.singletonList(other));
        Activity main = TestApp.start(home);
        // The first AdapterView in the window, found depth-first, is the tile grid. Position 0 is
        // the tile that gets opened.
        AdapterView<?> tiles = find(main.getWindow().getDecorView(), AdapterView.class);
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        Activity models = TestApp.start(TestApp.nextStarted(main, 3000));
        TestApp.idle(1500);
        TestApp.byText(models.findViewById(R.id.sd_ll_model), "日常考评").performClick();
        SDGradeActivity grade = TestApp.start(TestApp.nextStarted(models, 3000));
        // only building 1, its floor and beds of college 3 (floor 2 is college 4's)
        assertEquals(1, ((ListView) grade.findViewById(R.id.lv_flat)).getAdapter().getCount());
        ExpandableListView rooms = grade.findViewById(R.id.qqlv);
        assertEquals(1, rooms.getExpandableListAdapter().getGroupCount());
        // Called directly with a null view: group 0, child 0 selects the first room, 101.
        grade.onChildClick(rooms, null, 0, 0, 0);
        TestApp.idle(800);
        // The title has the form 日打分-room-model.
        assertEquals("日打分-101-日常考评", title(grade));

        // Tapping the score area opens the score dialog, and score() answers it with the digit 7.
        row(grade, R.id.lv_sd_room, 0).findViewById(R.id.ll_grade_sorce).performClick();
        score(grade, "7");
        ListView beds = grade.findViewById(R.id.lv_fragment_bed);
        // Three beds are listed: room 101's bed holding the college-4 student is filtered out.
        assertEquals(3, beds.getAdapter().getCount());
        row(beds, R.id.lv_child_kd, 0).findViewById(R.id.ll_grade_sorce).performClick();
        score(grade, "3");
        // The violation row's icon opens the bed picker, which offers 5 choices.
        row(grade, R.id.sd_lv_illegal, 0).findViewById(R.id.iv_item_grade_safe).performClick();
        Activity bedPick = TestApp.start(TestApp.nextStarted(grade, 2000));
        assertEquals(5, ((AdapterView<?>) bedPick.findViewById(R.id.gv_ill_bed)).getAdapter().getCount());
        TestApp.tap(TestApp.byText(bedPick.getWindow().getDecorView(), "1"));
        TestApp.tap(TestApp.byText(bedPick.getWindow().getDecorView(), "确定"));
        AdapterView<?> photos = grade.findViewById(R.id.gv_grade_photo);
        // The first photo cell starts a capture, and TestApp.snap answers it.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        TestApp.snap(grade);
        TestApp.idle(300);
        assertEquals("17", ((TextView) grade.findViewById(R.id.tv_total)).getText().toString());

        // Saving shows the 打分成功 toast and moves straight on to the next room, 102, as the title
        // shows.
        grade.findViewById(R.id.btn_savescore).performClick();
        TestApp.idle(800);
        assertEquals("打分成功", ShadowToast.getTextOfLatestToast());
        assertEquals("日打分-102-日常考评", title(grade));
        // back on room 101 the saved grading comes back
        grade.onChildClick(rooms, null, 0, 0, 0);
        TestApp.idle(800);
        assertEquals("日打分-101-日常考评", title(grade));
        // The reloaded room item keeps its 7, and the bed shows 8 分.
        assertEquals("7", ((TextView) row(grade, R.id.lv_sd_room, 0).findViewById(R.id.tv_item_srcoe)).getText());
        assertEquals("8 分", ((TextView) row(grade, R.id.lv_fragment_bed, 0).findViewById(R.id.tv_kd_score)).getText().toString());
        assertTrue(TestApp.byText(grade.findViewById(R.id.sd_lv_illegal), "1") != null);
        // After the reload, the photo grid has two cells.
        assertEquals(2, ((AdapterView<?>) grade.findViewById(R.id.gv_grade_photo)).getAdapter().getCount());
    }

    /** Sync badge of the 寝室考评 tile: the unsynced grading and its photo reach the server, the tile shows it done. */
    @Test
    public void badgeUploadsGrading() throws Exception {
        Intent home = TestApp.signIn("admin");
        GradeService db = new GradeService(RuntimeEnvironment.getApplication());
        // TestApp.jpeg writes a JPEG under the app's external files dir. Its path goes into pic as
        // a one-element bracketed list.
        File photo = TestApp.jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "p.jpg"));
        // getParaMap supplies the account's base parameters. sync set to 0 marks the row as not
        // yet uploaded.
        Map<String, Object> row = CallWSUtil.getParaMap(RuntimeEnvironment.getApplication());
        row.put("datetext", "2026-12-01");
        row.put("roomid", "5101");
        row.put("modelid", "1");
        row.put("json", "[{\"tableid\":\"41\",\"totalscore\":18}]");
        row.put("itemlist", "[]");
        row.put("source", 1);
        row.put("sync", 0);
        row.put("pic", "[" + photo + "]");
        db.insertSDGradeRecord(row);
        Activity main = TestApp.start(home);
        // While an unsynced grading exists, the badge uses the sync drawable.
        assertEquals(R.drawable.sync, shadowOf(((ImageView) sync(main)).getDrawable()).getCreatedFromResId());
        sync(main).performClick();
        // Robolectric records the service start but doesn't run the service, so the test builds it
        // from the recorded intent. Calling create() alone is enough to start the upload here.
        Robolectric.buildService(SDGradeSyncService.class, shadowOf(main).getNextStartedService()).create();
        TestApp.idle(3000);

        // After the upload, nothing is left unsynced and the badge switches to sync_finish.
        assertTrue(db.getSDNotSyncGrade().isEmpty());
        assertEquals(R.drawable.sync_finish, shadowOf(((ImageView) sync(main)).getDrawable()).getCreatedFromResId());
        // The last sdscore record in the TestApp.stub store is the one just sent.
        JSONArray stored = new JSONObject(TestApp.stub("records?kind=sdscore")).getJSONArray("data");
        JSONObject sent = stored.getJSONObject(stored.length() - 1);
        assertEquals("5101", sent.getString("roomid"));
        assertEquals("[{\"tableid\":\"41\",\"totalscore\":18}]", sent.getString("json"));
        // fileids names the uploaded file, whose bytes must equal the local photo's.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestApp.bytes("http://server.example/stub/file/" + sent.getString("fileids")));
    }

    /**
     * Answers the score dialog opened by the previous tap: it presses the digit button and then
     * OK, then idles so the screen updates.
     */
    private static void score(Activity grade, String digit) {
        Activity dialog = TestApp.start(TestApp.nextStarted(grade, 2000));
        TestApp.byText(dialog.getWindow().getDecorView(), digit).performClick();
        dialog.findViewById(R.id.btn_grade_ok).performClick();
        TestApp.idle(300);
    }

    /** The sync badge of the 寝室考评 tile. */
    private static View sync(Activity main) {
        // The badge sits inside the tile, so it is searched for under the label's parent.
        return ((View) TestApp.byText(main.getWindow().getDecorView(), "寝室考评").getParent()).findViewById(R.id.iv_sync);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.mid_tv)).getText().toString();
    }

    /** First row of the list's first (nested) list with that id. */
    private static View row(Object parent, int list, int i) {
        // Accepts either an Activity, whose decor view is searched, or a View such as a bed list.
        View p = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        // getChildAt indexes laid-out rows, so i counts visible rows, not adapter positions.
        return ((ListView) p.findViewById(list)).getChildAt(i);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls) {
        // The loop is skipped when v itself matches. Otherwise children are searched depth-first
        // in order, and the first match is returned. A non-matching leaf gives null.
        for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return cls.isInstance(v) ? (T) v : null;
    }
}
