/*
 * Drives new-student check-in under Robolectric: binding a face terminal by serial, checking in by
 * face and by hand, and browsing and searching the check-in records. Screens share state through
 * the "sd_registration" preferences (ufaceNumber, sd_flatId) and through the server, which the
 * tests also query with TestApp.post to read a terminal's recognition state and the stored
 * reports. Each test first calls TestApp.backend, then starts screens and waits for their next
 * Intent or latest dialog within a bounded time. Helpers type search keys, set dates, drag a list
 * upward and poll for dialogs.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.widget.KeyValueTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

/** New-student check-in with the face terminal or by hand, and the check-in records. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * Serial of the terminal that is bound, recognized against and queried through all the tests
     * here.
     */
    private static final String DEV = "UF2018A000000001";
    /**
     * Base for the terminal requests the tests send themselves.
     */
    private static final String SERVER = "http://server.example/";

    /** 报到登记 binds the terminal, checks in by face (after the wait-or-change choice) and by hand; leaving closes the terminal. */
    @Test
    public void checkInByFaceAndByHand() {
        TestApp.backend();
        // This is also the pad key that the records test binds by hand.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "pad0001"); // the tablet's id
        KDLogin kd = TestApp.start(new Intent(app(), KDLogin.class));
        // With no serial saved, the face icon opens the bind screen; once one is saved, the same
        // icon opens SDUfaceActivity.
        SDUfaceNumberActivity bind = TestApp.open(kd, R.id.sd_sdlogin_uface_iv);
        EditText serial = bind.findViewById(R.id.sd_uface_manule_et);
        serial.setText(DEV);
        ((ViewGroup) serial.getParent()).getChildAt(2).performClick();
        assertEquals(KDLogin.class.getName(), TestApp.nextStarted(bind, 8000).getComponent().getClassName());
        SharedPreferences sp = bind.getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        // Binding saves the serial and the building id "12" that the server returns for it.
        assertEquals(DEV, sp.getString("ufaceNumber", ""));
        assertEquals("12", sp.getString("sd_flatId", ""));

        // nobody in front of the terminal: it is opened, then the wait-or-change choice shows; wait, and 张伟 is recognized
        SDUfaceActivity face = TestApp.open(kd, R.id.sd_sdlogin_uface_iv);
        // With nobody recognized, the wait-or-change dialog can take up to 30 seconds to show.
        dialog(R.id.sd_uface_getDataFail_wait_btn, 30000);
        assertTrue(discern());
        ShadowDialog.getLatestDialog().findViewById(R.id.sd_uface_getDataFail_wait_btn).performClick();
        // The recognize request for this terminal and student 2018001 is set up only after
        // waiting, and the face screen then starts the detail screen.
        TestApp.stub("uface/recognize?deviceNumber=" + DEV + "&studentNumber=2018001");
        SDRegistrationDetailActivity detail = TestApp.start(TestApp.nextStarted(face, 10000));
        assertEquals("姓名：张伟", text(detail, R.id.sd_detail_name_tv));
        assertEquals("住宿信息：北区-1号楼-1层-101", text(detail, R.id.sd_detail_domitory_tv));
        detail.findViewById(R.id.sd_detail_makeSure_btn).performClick();
        dialog(R.id.sd_regis_addDataSuccess_next_btn, 8000).findViewById(R.id.sd_regis_addDataSuccess_next_btn).performClick();
        assertEquals(KDLogin.class.getName(), TestApp.nextStarted(detail, 8000).getComponent().getClassName());
        // After a check-in the terminal's recognition is off again.
        assertFalse(discern());

        // leaving the face screen closes the opened terminal
        face = TestApp.open(kd, R.id.sd_sdlogin_uface_iv);
        // The face screen is given time to open the terminal before its state is read.
        TestApp.idle(1500);
        assertTrue(discern());
        face.onClickForBack(face.findViewById(R.id.sd_login_title_header_iv));
        assertEquals(KDLogin.class.getName(), TestApp.nextStarted(face, 8000).getComponent().getClassName());
        assertFalse(discern());

        // by hand: one match opens the detail, a reported student gets the message, several matches are listed
        SDManuleActivity manual = TestApp.open(kd, R.id.sd_sdlogin_manule_iv);
        // An ID number matching one student opens the detail screen directly.
        detail = TestApp.start(search(manual, "330101200002020031"));
        assertEquals("学号：2018002", text(detail, R.id.sd_detail_studentId_tv));
        detail.findViewById(R.id.sd_detail_makeSure_btn).performClick();
        dialog(R.id.sd_regis_addDataSuccess_back_btn, 8000).findViewById(R.id.sd_regis_addDataSuccess_back_btn).performClick();
        // The success dialog's back button leads to MainActivity, while its next button led to
        // KDLogin.
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(detail, 8000).getComponent().getClassName());
        detail = TestApp.start(search(manual, "2018001"));
        detail.findViewById(R.id.sd_detail_makeSure_btn).performClick();
        // 2018001 was already checked in by face above, so confirming again shows this message
        // instead.
        assertEquals("学生已经报到过了", text(dialog(R.id.successResult_message_tv, 8000), R.id.successResult_message_tv));
        // The prefix "201801" matches two students, so a result list opens instead of the detail.
        SDSearchResultActivity list = TestApp.start(search(manual, "201801"));
        TestApp.idle(300);
        RecyclerView rv = list.findViewById(R.id.sd_research_result_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.getChildAt(1).performClick();
        assertEquals("2018011", shadowOf(list).getNextStartedActivity().getStringExtra("number"));

        // the server keeps both reports, by face (0) and by hand (1)
        String page = "http://web.sdregister.example/register/report/findPage?keyword=";
        assertTrue(TestApp.post(page + "2018001").contains("\"reportWay\":0"));
        assertTrue(TestApp.post(page + "2018002").contains("\"reportWay\":1"));
    }

    /** 报到记录 takes the bound terminal's building, lists its reports page by page, searches them and shows a report. */
    @Test
    public void recordsListSearchAndDetail() {
        TestApp.backend();
        // The terminal is bound on the server directly, skipping the bind screen.
        TestApp.post(SERVER + "uface/device/bindPad?deviceKey=" + DEV + "&padKey=pad0001");
        // commit writes synchronously, so the records screen sees the serial when it starts.
        app().getSharedPreferences("sd_registration", Context.MODE_PRIVATE).edit().putString("ufaceNumber", DEV).commit();
        // Two more by-hand reports are added for building 12, which the date search below counts.
        for (String user : new String[] {"103", "104"}) {
            TestApp.post("https://api.registration.example/register/report/insert?schoolId=1&flatId=12&room=&reportWay=1&userId=" + user);
        }
        records(); // a second visit pages again
        SDRegistrationRecordActivity rec = records();
        RecyclerView rv = rec.findViewById(R.id.sd_record_recyclerView_rv);
        // Only the serial was saved, yet the records screen fetched and stored building 12.
        assertEquals("12", rec.getSharedPreferences("sd_registration", Context.MODE_PRIVATE).getString("sd_flatId", ""));
        rv.scrollToPosition(0);
        TestApp.idle(300);
        // After scrolling to the top, child 2 is the 刘洋 row that records() checked.
        rv.getChildAt(2).performClick();
        SDRegistrationRecordDetailActivity detail = TestApp.start(shadowOf(rec).getNextStartedActivity());
        assertEquals("住宿信息：北区-1号楼-1层-101", text(detail, R.id.sd_record_detail_domitory_tv));
        ListView lv = detail.findViewById(R.id.sd_regisRecordDetail_lv);
        // The detail list's adapter is set once its reply arrives; the loop waits up to five
        // seconds for it.
        for (int i = 0; i < 50 && lv.getAdapter() == null; i++) {
            TestApp.idle(100);
        }
        assertEquals(1, lv.getAdapter().getCount());

        rec.findViewById(R.id.sd_record_search_ll).performClick();
        SDSearchActivity search = TestApp.start(shadowOf(rec).getNextStartedActivity());
        // A number search returns the name, and a name search returns the number, in the started
        // Intent's extras.
        assertEquals("刘洋", find(search, R.id.sd_search_number_iv, "2018003").getStringExtra("realName"));
        assertEquals("2018004", find(search, R.id.sd_search_name_iv, "陈杰").getStringExtra("number"));
        Intent dorm = find(search, R.id.sd_search_domitory_iv, "102");
        // The room search for "102" gives three reports.
        assertEquals(3, ((List<?>) dorm.getSerializableExtra("listSearch")).size());
        search.findViewById(R.id.sd_search_time_iv).performClick();
        pick(search, R.id.sd_doubleTimePicker_start_dp, LocalDate.now().minusDays(1)); // yesterday to today, on the server's clock
        pick(search, R.id.sd_doubleTimePicker_end_dp, LocalDate.now());
        search.findViewById(R.id.sd_doubleTimePicker_makeSure_btn).performClick();
        Intent today = TestApp.nextStarted(search, 8000);
        // A date-range search starts its result screen with type 2.
        assertEquals(2, today.getIntExtra("type", 0));
        // At least the two reports added above fall in the range.
        assertTrue(((List<?>) today.getSerializableExtra("listSearch")).size() >= 2);
    }

    /** 报到记录 with a terminal the server has unbound says so and clears its building; left before the reply, it shows nothing. */
    @Test
    public void recordsOfUnboundTerminal() {
        TestApp.backend();
        SharedPreferences sp = app().getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        // This serial is not bound on the server, and building 15 is preset so its clearing can be
        // seen.
        sp.edit().putString("ufaceNumber", "UF2018A000000002").putString("sd_flatId", "15").commit();
        TestApp.start(new Intent(app(), SDRegistrationRecordActivity.class));
        Dialog unbound = dialog(R.id.successResult_message_tv, 8000);
        assertEquals("该Uface设备已经解除了绑定", text(unbound, R.id.successResult_message_tv));
        assertEquals("", sp.getString("sd_flatId", ""));
        unbound.findViewById(R.id.sd_uface_netFailResult_makeSure_btn).performClick();

        // A second records screen is finished right after create, before its reply can come.
        Robolectric.buildActivity(SDRegistrationRecordActivity.class).create().get().finish();
        TestApp.idle(1500);
        // No new dialog shows after the wait, so the latest dialog is still the one dismissed
        // above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens 报到记录: building 12's first 6 students show, and a pull up adds the 7th. */
    private static SDRegistrationRecordActivity records() {
        // The screen loads its rows after start, so the loop below waits up to ten seconds for
        // them.
        SDRegistrationRecordActivity rec = TestApp.start(new Intent(app(), SDRegistrationRecordActivity.class));
        RecyclerView rv = rec.findViewById(R.id.sd_record_recyclerView_rv);
        for (int i = 0; i < 100 && rv.getAdapter().getItemCount() < 7; i++) {
            TestApp.idle(100);
        }
        assertEquals(7, rv.getAdapter().getItemCount()); // 6 rows and the footer
        TestApp.idle(300);
        // Child 2 is the third laid-out row, which holds 刘洋 of room 101.
        View row = rv.getChildAt(2);
        assertEquals("刘洋", ((KeyValueTextView) row.findViewById(R.id.sd_searchResultItem_name_tv)).getValue());
        assertEquals("101", ((KeyValueTextView) row.findViewById(R.id.sd_searchResultItem_domitory_tv)).getValue());
        assertEquals("已报到", text(row, R.id.sd_searchResultItem_regisStatus_tv));
        // The drag loads one more page, here one student, raising the count from 7 to 8.
        pullUp(rv);
        TestApp.idle(1500);
        assertEquals(8, rv.getAdapter().getItemCount());
        return rec;
    }

    /** A finger drags the list up, as to load more. */
    private static void pullUp(View v) {
        // All event times derive from one start time, so the move events follow each other 20 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        // The finger starts 5 px above the bottom; with a height of 1000 it goes down at 995,
        // moves to 955 through 795, and lifts at 795.
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    /**
     * Types the keyword into the manual search field, confirms, and waits up to 8 seconds for the
     * screen it opens.
     */
    private static Intent search(SDManuleActivity manual, String keyword) {
        ((EditText) manual.findViewById(R.id.sd_manule_et)).setText(keyword);
        manual.findViewById(R.id.sd_manule_makeSure_btn).performClick();
        return TestApp.nextStarted(manual, 8000);
    }

    /**
     * The icon clicked first sets what the search matches on; the send action then runs it and the
     * started Intent is returned.
     */
    private static Intent find(SDSearchActivity search, int by, String text) {
        search.findViewById(by).performClick();
        EditText et = search.findViewById(R.id.sd_search_et);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        return TestApp.nextStarted(search, 8000);
    }

    /**
     * DatePicker months start at 0, so LocalDate's month is lowered by one.
     */
    private static void pick(Activity a, int id, LocalDate day) {
        ((DatePicker) a.findViewById(id)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /** Waits for the latest dialog to show the view. */
    private static Dialog dialog(int id, long ms) {
        // Polls by wall clock, idling 100 ms per round, and returns the latest dialog only once it
        // is showing and holds the view; after ms milliseconds it fails.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; TestApp.idle(100)) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Looks the view up in an Activity, a Dialog or a View; any other object fails the cast, and a
     * missing view fails the assertion.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }

    /** Whether the stand-in has the terminal's recognition on. */
    private static boolean discern() {
        // Idling first lets pending calls to the server finish, then the terminal's JSON is read
        // for the recognition flag.
        TestApp.idle(500);
        return TestApp.post(SERVER + "uface/device/findOne?deviceKey=" + DEV).contains("\"discernStatus\":true");
    }
}
