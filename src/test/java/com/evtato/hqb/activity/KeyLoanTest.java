/*
 * Robolectric tests for key loans on a 1280x800 dp screen. Each test signs in and seeds or reads
 * loan records by calling the borrow-key API directly through call, then opens the 借钥匙 tile and
 * walks its screens. next starts whatever a screen launched last, and back delivers a finished
 * screen's result to the screen that started it, since results are not passed on by themselves.
 * row finds list rows by their shown name, so a null from it means the row is not on screen. Waits
 * of 1500 ms let server replies land before anything is checked.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.wheel.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Key loans, each started from the home tile 借钥匙 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class KeyLoanTest {

    /**
     * Base of the borrow-key API; call appends the endpoint name and its query.
     */
    static final String KEY_API = "http://ap.example/Geese_Apartment/register/borrowkey/";

    /** Starts the screen the activity asked for last. */
    static <T extends Activity> T next(Activity a) {
        // Takes the next started intent, so each call consumes one launch.
        return TestApp.start(shadowOf(a).getNextStartedActivity());
    }

    /** Hands the result of a finished screen to the screen that started it for a result. */
    static void back(Activity done, Activity to) {
        // The request is named by an intent for the finished screen's class, not by the intent
        // that started it.
        shadowOf(to).receiveResult(new Intent(to, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Calls the stand-in directly, to set up or read back records. */
    static String call(String url, String... kv) {
        // adminid=1 always comes first, then kv as name/value pairs: call(url, "keyword", "a b")
        // adds "&keyword=a+b", and an odd count runs past the array end.
        StringBuilder sb = new StringBuilder(url).append("?adminid=1");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return TestApp.get(sb.toString());
    }

    /** The shown row whose name field reads name, or null. */
    static View row(Activity a, int list, String name) {
        // Only rows currently laid out are searched, so a loan scrolled out of view also gives
        // null.
        ListView lv = a.findViewById(list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Rows without a name field are skipped.
            TextView tv = lv.getChildAt(i).findViewById(R.id.item_lendname);
            if (tv != null && name.equals(tv.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // A KeyValueTextView is read through getValue; any other view is read as a TextView.
        return v instanceof KeyValueTextView ? ((KeyValueTextView) v).getValue().toString() : ((TextView) v).getText().toString();
    }

    /** Confirms the shown AlertDialog and waits for the reply. */
    static void confirm() {
        // The OK button of the latest dialog; the wait lets the server reply update the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestApp.idle(1500);
    }

    /** In the room picker: opens the room (floor, room index) and taps the student's bed. */
    static void pickStudent(RoomActivity rooms, int floor, int room, String name) {
        ExpandableListView qq = rooms.findViewById(R.id.qqlv);
        qq.expandGroup(floor);
        // The packed (floor, room) pair is turned into a flat position, which counts rows of
        // expanded groups only: floor 0, room 1 with group 0 open is position 2.
        qq.performItemClick(null, qq.getFlatListPosition(ExpandableListView.getPackedPositionForChild(floor, room)), 0);
        ListView beds = rooms.findViewById(R.id.lv_stulist);
        // Goes through the adapter, so beds off screen are found too.
        for (int i = 0; i < beds.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) beds.getAdapter().getItem(i)).get("studentName"))) {
                beds.performItemClick(null, i, 0);
            }
        }
        TestApp.idle(1500);
    }

    /** Opens the search screen with the view, picks the mode and sends the text (if any). */
    static SearchinfoActivity search(Activity from, int opener, int mode, String text) {
        from.findViewById(opener).performClick();
        SearchinfoActivity search = next(from);
        search.findViewById(mode).performClick();
        // With null text only the mode is chosen; dorm search uses this and answers in a picker
        // dialog.
        if (text != null) {
            ((TextView) search.findViewById(R.id.et_search)).setText(text);
            ((TextView) search.findViewById(R.id.et_search)).onEditorAction(4);
        }
        return search;
    }

    /** The building's open loans; returning one moves it to the history; the detail dialog. */
    @Test
    public void openLoansReturnAndDetail() {
        BaseActivity main = TestApp.home("admin");
        // One student loan and one non-student loan, so both kinds are in the open list.
        call(KEY_API + "add_record", "studentkey", "10001_2018003", "phone", "13600000003");
        call(KEY_API + "add_notstu_record", "name", "钱师傅", "phone", "13700000009", "roomid", "5002");
        BorrowKeyActivity keys = Desk.tile(main, "借钥匙");
        TestApp.idle(1500);
        row(keys, R.id.lv_lendkey, "刘洋").findViewById(R.id.lend_info).performClick();
        Activity info = next(keys);
        assertEquals("2018003", text(info, R.id.item_stuno));
        // Room label joins building, floor, room and bed.
        assertEquals("1号楼-1层-101-3", text(info, R.id.item_room));

        // Count of open loans before any return.
        int open = Integer.parseInt(text(keys, R.id.tv_lendaccount));
        for (String name : new String[]{"刘洋", "钱师傅"}) {
            row(keys, R.id.lv_lendkey, name).findViewById(R.id.returnkey).performClick();
            confirm();
            assertNull(row(keys, R.id.lv_lendkey, name));
            // Each returned loan is then listed by the server as 已归还.
            assertTrue(call(KEY_API + "get_list", "status", "已归还", "keyword", name).contains(name));
        }
        // Two fewer open loans; open - 2 is computed before the string join, so 5 gives "3".
        assertEquals(open - 2 + "", text(keys, R.id.tv_lendaccount));

        // the history's sort toggle asks for the other order
        HistoryRecordActivity history = TestApp.start(new Intent(main, HistoryRecordActivity.class));
        ListView lv = history.findViewById(R.id.xlv_record);
        Desk.row(lv, 1); // two returned keys at least
        // Name of the first row before the order is toggled.
        String first = ((LendKey) Desk.rows(lv).getItem(0)).getName();
        history.findViewById(R.id.btn_sort).performClick();
        TestApp.idle(1500);
        assertNotEquals(first, ((LendKey) Desk.rows(lv).getItem(0)).getName());
    }

    /** Lend to a student found by number; the success dialog shows and the key list has the loan. */
    @Test
    public void lendToStudentByNumber() {
        BorrowKeyActivity keys = Desk.tile(TestApp.home("admin"), "借钥匙");
        // Student-number search mode.
        SearchinfoActivity search = search(keys, R.id.ll_search, R.id.iv_searchstuno, "2018002");
        InformationActivity info = next(search);
        TestApp.idle(1500);
        assertEquals("王磊", text(info, R.id.info_name));
        // The loading dialog is closed once the details arrive.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.info_makesure).performClick();
        Activity success = TestApp.start(TestApp.nextStarted(info, 5000));
        assertEquals("出借成功", text(success, R.id.tv_success));
        TestApp.idle(1500);
        // Handing back the success screen's result finishes the details screen.
        back(success, info);
        assertTrue(info.isFinishing());
        // the search screen finished when it opened the details, so their result goes on to the key list
        assertTrue((info.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The key list's pending request was for the search screen, so the details' result is
        // delivered under SearchinfoActivity.
        shadowOf(keys).receiveResult(new Intent(keys, SearchinfoActivity.class), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        TestApp.idle(1500);
        assertNotNull(row(keys, R.id.lv_lendkey, "王磊"));
    }

    /** The lending form: the picker refuses a student who holds a key, then lends to another. */
    @Test
    public void lendWithFormRefusesStudentHoldingKey() {
        BaseActivity main = TestApp.home("admin");
        // This student already holds a key, so picking them must be refused.
        call(KEY_API + "add_record", "studentkey", "10001_2018005", "phone", "13600000005");
        BorrowKeyActivity keys = Desk.tile(main, "借钥匙");
        TestApp.tap(keys.findViewById(R.id.ll_stu_register)); // the register buttons react to touch
        VisitRejisterActivity form = next(keys);
        form.findViewById(R.id.ll_choose_visit).performClick();
        RoomActivity rooms = next(form);
        // Floor 0, second room.
        pickStudent(rooms, 0, 1, "杨帆");
        assertEquals("该学生已经接过钥匙，请先归还后再继续借", ShadowToast.getTextOfLatestToast());
        // After a refusal the picker stays open with a cancelled result.
        assertFalse(rooms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rooms).getResultCode());
        pickStudent(rooms, 0, 1, "陈杰");
        back(rooms, form);
        // The form shows the name followed by the student number in brackets.
        assertEquals("陈杰(2018004)", text(form, R.id.visit_name));
        form.findViewById(R.id.btn_visit).performClick();
        TestApp.idle(1500);
        // The form's result goes back to the key list, which then lists the loan.
        back(form, keys);
        TestApp.idle(1500);
        assertNotNull(row(keys, R.id.lv_lendkey, "陈杰(2018004)"));
    }

    /** Search: by name a key is returned, by dorm a key is lent; another building's student is not found. */
    @Test
    public void searchByNameAndDorm() {
        // Signs in with the college account rather than admin.
        BaseActivity main = TestApp.home("college");
        // The student searched by name holds a key, so the return button applies.
        call(KEY_API + "add_record", "studentkey", "10001_2018007", "phone", "13600000007");
        BorrowKeyActivity keys = Desk.tile(main, "借钥匙");
        SearchResultActivity found = next(search(keys, R.id.ll_search, R.id.iv_searchname, "孙浩"));
        TestApp.idle(1500);
        row(found, R.id.roomrecord, "孙浩").findViewById(R.id.returnkey).performClick();
        confirm();
        assertNull(row(found, R.id.roomrecord, "孙浩"));
        // The return shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        SearchinfoActivity search = search(keys, R.id.ll_search, R.id.iv_searchdrom, null);
        Dialog drom = ShadowDialog.getLatestDialog();
        ((WheelView) drom.findViewById(R.id.wv_floor)).setCurrentItem(1);
        drom.findViewById(R.id.dialog_ok).performClick();
        found = next(search);
        TestApp.idle(1500);
        // The dorm results include the student whose loan was just returned.
        assertNotNull(row(found, R.id.roomrecord, "孙浩"));
        // For a student without a loan, the same button leads to the lending details.
        row(found, R.id.roomrecord, "赵强").findViewById(R.id.returnkey).performClick();
        InformationActivity info = next(found);
        info.findViewById(R.id.info_makesure).performClick();
        assertEquals("出借成功", text(TestApp.start(TestApp.nextStarted(info, 5000)), R.id.tv_success));
        // The server now lists an unreturned loan for student 2018006.
        assertTrue(call(KEY_API + "get_list", "status", "未归还", "keyword", "2018006").contains("赵强"));

        info = next(search(keys, R.id.ll_search, R.id.iv_searchstuno, "2018008"));
        TestApp.idle(1500);
        // A student of another building is not found by number.
        assertEquals("未找到该学生", text(info, R.id.tv_failed));
    }

    /** Lend to a worker from the repair side's list, with room, purpose and photo; offline it is kept. */
    @Test
    public void lendToNonStudent() {
        BorrowKeyActivity keys = Desk.tile(TestApp.home("admin"), "借钥匙");
        TestApp.tap(keys.findViewById(R.id.ll_notstu_register));
        RegInfoActivity reg = next(keys);
        reg.findViewById(R.id.iv_name_add).performClick();
        Activity workers = next(reg);
        TestApp.idle(1500);
        ((ListView) workers.findViewById(R.id.lv_info)).performItemClick(null, 1, 0);
        back(workers, reg);
        assertEquals("W02", text(reg, R.id.et_IDcard));
        reg.findViewById(R.id.tv_re_dorm).performClick();
        Dialog drom = ShadowDialog.getLatestDialog();
        ((WheelView) drom.findViewById(R.id.wv_floor)).setCurrentItem(1);
        ((WheelView) drom.findViewById(R.id.wv_dorm)).setCurrentItem(2);
        drom.findViewById(R.id.dialog_ok).performClick();
        assertEquals("北区1号楼-1层-102", text(reg, R.id.tv_re_dorm));
        reg.findViewById(R.id.tv_purpose).performClick();
        // OK accepts the purpose the dialog preselects.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_ok).performClick();
        reg.findViewById(R.id.take_picture).performClick();
        TestApp.snap(reg);
        reg.findViewById(R.id.reginfo_makesure).performClick();
        Activity success = TestApp.start(TestApp.nextStarted(reg, 5000));
        TestApp.idle(500);
        // The success result goes to the form first, then the form's result to the key list.
        back(success, reg);
        back(reg, keys);
        TestApp.idle(1500);
        assertEquals("非学生", ((TextView) row(keys, R.id.lv_lendkey, "周师傅").findViewById(R.id.item_flag)).getText());
        String stored = call(KEY_API + "get_list", "keyword", "周师傅");
        // The reply doubles as the failure message; purpose, room and an http file id must all be
        // stored.
        assertTrue(stored, stored.contains("水电维修") && stored.contains("1号楼-1层-102") && stored.contains("\"fileid\":\"http"));

        // With no active network the form saves locally instead.
        shadowOf(keys.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RegInfoActivity offline = TestApp.start(new Intent(keys, RegInfoActivity.class));
        ((TextView) offline.findViewById(R.id.et_name)).setText("吴师傅");
        ((TextView) offline.findViewById(R.id.et_IDcard)).setText("W03");
        ((TextView) offline.findViewById(R.id.et_phone)).setText("13700000003");
        offline.findViewById(R.id.tv_re_dorm).performClick();
        // Room picker confirmed at its defaults.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        offline.findViewById(R.id.tv_purpose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_ok).performClick();
        offline.findViewById(R.id.reginfo_makesure).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> kept = new GradeService(offline).getNotSyncRegister().get(0);
        // Fields of the first unsynced register row, joined with spaces.
        assertEquals("吴师傅 1 2 2", kept.get("name") + " " + kept.get("funcType") + " " + kept.get("type") + " " + kept.get("parameterType"));
    }

    /** Returned loans in the student and non-student tabs, and the history search. */
    @Test
    public void loanHistoryAndSearch() {
        BaseActivity main = TestApp.home("admin");
        call(KEY_API + "add_record", "studentkey", "10001_2018001", "phone", "13600000001");
        // One loan of each kind, both returned before the screens open.
        call(KEY_API + "add_notstu_record", "name", "郑师傅", "phone", "13700000008", "roomid", "5001");
        for (String give : new String[]{"return_key", "return_notstu"}) {
            String list = call(KEY_API + "get_list", "status", "未归还", "keyword", give.equals("return_key") ? "张伟" : "郑师傅");
            // The regex keeps the digits after the first {"id": in the reply, so a reply starting
            // [{"id":42, gives 42; without a match the whole reply would be sent.
            call(KEY_API + give, "borrowkeyid", list.replaceAll("(?s).*?\\{\"id\":(\\d+).*", "$1"));
        }
        BorrowKeyActivity keys = Desk.tile(main, "借钥匙");
        keys.findViewById(R.id.right_iv).performClick();
        BackLateRecordActivity history = next(keys);
        TestApp.idle(1500);
        assertEquals("历史记录", text(history, R.id.mid_tv));
        // The student tab shows only student returns.
        assertNotNull(row(history, R.id.xlv_backlate_record, "张伟"));
        assertNull(row(history, R.id.xlv_backlate_record, "郑师傅"));
        // tb_out switches to non-student returns.
        history.findViewById(R.id.tb_out).performClick();
        TestApp.idle(1500);
        assertNotNull(row(history, R.id.xlv_backlate_record, "郑师傅"));
        assertNull(row(history, R.id.xlv_backlate_record, "张伟"));

        // From the history screen the same search leads to history results.
        SearchResultActivity found = next(search(history, R.id.right_iv, R.id.iv_searchstuno, "2018001"));
        TestApp.idle(1500);
        assertEquals("历史记录查询", text(found, R.id.mid_tv));
        row(found, R.id.roomrecord, "张伟").findViewById(R.id.lend_info).performClick();
        Activity info = next(found);
        // A returned loan's detail shows the returned mark and a return date.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_returned).getVisibility());
        assertFalse(text(info, R.id.tv_return_date).isEmpty());
    }
}
