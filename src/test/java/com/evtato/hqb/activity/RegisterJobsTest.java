/*
 * Drives the register screens under Robolectric, starting from the admin home screen. Each test
 * opens a tile, fills and sends a form, then reads the list it lands on and the Visiter or LendKey
 * records behind the rows. Child screens are started by hand from captured Intents with
 * TestApp.start. Desk.back is then given the parent, that Intent and the child, so a child must be
 * opened from a captured Intent before it can be returned from. One test cuts the network and
 * checks that every form is kept and counted on the home screen; the last walks the roster and the
 * student picker.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.adapter.VisitAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.entity.Visiter;
import com.evtato.hqb.widget.KeyValueTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The register screens and the student picker and roster, from their home tiles. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /** A visitor sent with a photo shows as current, and "确认出楼" moves it to the history. */
    @Test
    public void visitorComesAndLeaves() {
        // Desk.tile's result is assigned straight to VisitActivity, so the caller chooses the
        // expected screen type, and a tile opening another screen fails with a ClassCastException
        // here.
        VisitActivity visits = Desk.tile(TestApp.home("admin"), "访客登记");
        // The add button's Intent is captured rather than followed; the same Intent goes to
        // Desk.back later so the visitor list can take the form's return.
        Intent add = Desk.click(visits, R.id.visit_add);
        Activity form = TestApp.start(add);
        Desk.pick(form, 0, 0, 1);
        text(form, R.id.et_register_name, "王父");
        ((LinearLayout) form.findViewById(R.id.ll_relation)).getChildAt(0).performClick();
        // "123" is entered first so the click on the next line is refused with a toast; the form
        // is only sent after a valid number and a photo are set.
        text(form, R.id.visit_IDCard, "123");
        form.findViewById(R.id.btn_visit).performClick();
        assertEquals("请填入正确学号或身份证号", ShadowToast.getTextOfLatestToast());
        text(form, R.id.visit_IDCard, "110101199001011234");
        // The photo must be attached before sending, because the stored visitor's memo path is
        // later read and must hold non-empty bytes.
        Desk.photo(form);
        form.findViewById(R.id.btn_visit).performClick();
        Desk.back(visits, add, form);

        RecyclerView rv = visits.findViewById(R.id.rv_visit);
        // The list fills asynchronously, so the test polls until the new visitor appears instead
        // of reading the adapter at once.
        Desk.until(() -> visitor(rv, "王父") != null);
        Visiter v = visitor(rv, "王父");
        // Child 0 of ll_relation, clicked above, is stored as the relation "父母".
        assertEquals("父母", v.getAtionName());
        assertTrue(TestApp.bytes(v.getMemoPath()).length > 0);
        // The card is looked up by the visitor's index in getVlist, so this relies on the adapter
        // list order matching adapter positions; findViewHolderForAdapterPosition gives null when
        // that row is not laid out.
        View card = rv.findViewHolderForAdapterPosition(((VisitAdapter) rv.getAdapter()).getVlist().indexOf(v)).itemView;
        // The card shows the visited student "王磊" under the key "受访人", not the visitor's own name.
        assertEquals("王磊", ((KeyValueTextView) card.findViewById(R.id.item_visit_name)).getValue());
        assertEquals("受访人", ((TextView) card.findViewById(R.id.item_visit_name).findViewById(R.id.widget_kv_key)).getText().toString());
        assertEquals("访问中", ((TextView) card.findViewById(R.id.item_visit_status)).getText().toString());

        card.findViewById(R.id.rl_visit).performClick();
        // Clicking the card starts the detail screen; Desk.next captures that Intent so it can be
        // started and later returned from.
        Intent open = Desk.next(visits);
        Activity detail = TestApp.start(open);
        assertEquals("确认出楼", ((TextView) detail.findViewById(R.id.btn_visit)).getText().toString());
        detail.findViewById(R.id.btn_visit).performClick();
        Desk.confirm();
        Desk.back(visits, open, detail);
        // The return to the list triggers a reload, so the test waits until the current list no
        // longer holds that visitor object.
        Desk.until(() -> !((VisitAdapter) rv.getAdapter()).getVlist().contains(v));
        assertEquals(null, visitor(rv, "王父"));
        // right_iv opens the history list, a second VisitActivity with its own rv_visit; there the
        // same visitor shows with status 1.
        VisitActivity history = TestApp.start(Desk.click(visits, R.id.right_iv));
        RecyclerView old = history.findViewById(R.id.rv_visit);
        Desk.until(() -> visitor(old, "王父") != null);
        assertEquals(1, visitor(old, "王父").getStatus());
    }

    /** Items from the label dialog, the direction and a photo are sent and show in the "外出" list. */
    @Test
    public void largeItemsGoOut() {
        Activity form = Desk.tile(TestApp.home("admin"), "大宗物品出入登记");
        Desk.pick(form, 0, 1, 0);
        // Label entry 0 is chosen in the dialog, which the row asserts later shows as "电脑*2".
        Desk.label(form, 0);
        ((LinearLayout) form.findViewById(R.id.ll_gvReason)).getChildAt(1).performClick();
        Desk.photo(form);
        form.findViewById(R.id.btn_visit).performClick();
        // Desk.opened captures the list screen that sending the form opens.
        Activity list = Desk.opened(form);
        // The list is given a second to load before tb_out switches it to the "外出" tab, where the
        // new record is row 0.
        TestApp.idle(1000);
        list.findViewById(R.id.tb_out).performClick();
        ListView lv = list.findViewById(R.id.xlv_backlate_record);
        View row = Desk.row(lv, 0);
        assertEquals("陈杰", ((TextView) row.findViewById(R.id.item_lendname)).getText().toString());
        assertEquals("电脑*2", ((TextView) ((ViewGroup) row.findViewById(R.id.item_Tag)).getChildAt(0)).getText().toString());
        // Choosing child 1 of ll_gvReason gives the record an in-out type of 2.
        assertEquals(2, ((LendKey) Desk.rows(lv).getItem(0)).getInoutType());
        assertTrue(TestApp.bytes(((LendKey) Desk.rows(lv).getItem(0)).getFileid()).length > 0);
    }

    /** A late return with its reason and a photo (through OSS) is sent and listed; the next form starts without it. */
    @Test
    public void lateReturn() {
        Activity form = Desk.tile(TestApp.home("admin"), "晚归");
        Desk.pick(form, 1, 0, 1);
        // The picker fills visit_name as name and student number in parentheses.
        assertEquals("孙浩(2018007)", ((KeyValueTextView) form.findViewById(R.id.visit_name)).getValue());
        text(form, R.id.visit_memo, "社团活动");
        Desk.photo(form);
        form.findViewById(R.id.btn_visit).performClick();
        Activity list = Desk.opened(form);
        ListView lv = list.findViewById(R.id.xlv_backlate_record);
        assertEquals("孙浩", ((TextView) Desk.row(lv, 0).findViewById(R.id.item_lendname)).getText().toString());
        LendKey rec = (LendKey) Desk.rows(lv).getItem(0);
        assertEquals("社团活动", rec.getMemo());
        // The file id is the assertion message, so a failure shows which file could not be read.
        assertTrue(rec.getFileid(), TestApp.bytes(rec.getFileid()).length > 0);

        // Pressing back on the list and handing it to Desk.back returns to the same form object,
        // which is then reused for a second send.
        list.onBackPressed();
        Desk.back(form, list.getIntent(), list);
        // A different student is picked and no photo is added, so a null file id below proves the
        // earlier photo was not carried into the next form.
        Desk.pick(form, 1, 0, 0);
        form.findViewById(R.id.btn_visit).performClick();
        lv = Desk.opened(form).findViewById(R.id.xlv_backlate_record);
        assertEquals("赵强", ((TextView) Desk.row(lv, 0).findViewById(R.id.item_lendname)).getText().toString());
        assertEquals(null, ((LendKey) Desk.rows(lv).getItem(0)).getFileid());
    }

    /** A late going-out is sent and listed. */
    @Test
    public void lateGoingOut() {
        Activity form = Desk.tile(TestApp.home("admin"), "晚出");
        Desk.pick(form, 0, 0, 2);
        form.findViewById(R.id.btn_visit).performClick();
        Activity list = Desk.opened(form);
        // Late going-out lands on the same list layout as late return, told apart only by the
        // title.
        assertEquals("晚出记录", ((TextView) list.findViewById(R.id.mid_tv)).getText().toString());
        View row = Desk.row(list.findViewById(R.id.xlv_backlate_record), 0);
        assertEquals("刘洋", ((TextView) row.findViewById(R.id.item_lendname)).getText().toString());
        // The room path runs down to the bed, here "-3" after the room.
        assertEquals("1号楼-1层-101-3", ((TextView) row.findViewById(R.id.item_roompath)).getText().toString());
    }

    /** An abnormal going-out (no card) with a photo is sent and listed. */
    @Test
    public void abnormalGoingOut() {
        Activity form = Desk.tile(TestApp.home("admin"), "异常出入登记");
        Desk.pick(form, 0, 1, 1);
        ((LinearLayout) form.findViewById(R.id.ll_relation)).getChildAt(0).performClick();
        Desk.photo(form);
        form.findViewById(R.id.btn_visit).performClick();
        Activity list = Desk.opened(form);
        ListView lv = list.findViewById(R.id.xlv_backlate_record);
        ViewGroup tags = Desk.row(lv, 0).findViewById(R.id.item_Tag);
        // Tags are in order: the direction first, then the reason chosen in ll_relation.
        assertEquals("外出", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("未带卡", ((TextView) tags.getChildAt(1)).getText().toString());
        LendKey rec = (LendKey) Desk.rows(lv).getItem(0);
        assertEquals("杨帆", rec.getName());
        assertTrue(TestApp.bytes(rec.getFileid()).length > 0);
    }

    /** Illegal items of a whole room are sent, listed, found by room, and given back. */
    @Test
    public void illegalItemsOfRoomGivenBack() {
        Activity form = Desk.tile(TestApp.home("admin"), "违章物品管理");
        // The room picker is started from the captured Intent so Desk.back can later return its
        // choice to the form.
        Intent started = Desk.click(form, R.id.ll_choose_visit);
        Activity rooms = TestApp.start(started);
        Desk.room(rooms, 0, 0);
        ListView beds = rooms.findViewById(R.id.lv_stulist);
        beds.setSelection(beds.getCount() - 1); // the bed row drawn into the 集体 row's view looks like a bed row
        // Idling lets the list lay out the rows that setSelection brought into view before its
        // children are read.
        TestApp.idle(300);
        // The last laid-out child is the last row, which must render as a bed row: key "姓名" and a
        // bg_badge background.
        View bed = beds.getChildAt(beds.getChildCount() - 1);
        assertEquals("姓名", ((TextView) bed.findViewById(R.id.widget_kv_key)).getText().toString());
        assertEquals(R.drawable.bg_badge, shadowOf(bed.findViewById(R.id.item_bed_num).getBackground()).getCreatedFromResId());
        // The list is scrolled back to the top so row 0, the whole-room row, is laid out before it
        // is clicked.
        beds.setSelection(0);
        TestApp.idle(300);
        Desk.item(beds, 0);
        Desk.back(form, started, rooms);
        // Choosing row 0 picks the whole room, which the form names "集体".
        assertEquals("集体", ((KeyValueTextView) form.findViewById(R.id.visit_name)).getValue());
        Desk.label(form, 1);
        Desk.photo(form);
        form.findViewById(R.id.btn_visit).performClick();
        Activity list = Desk.opened(form);
        ListView lv = list.findViewById(R.id.xlv_backlate_record);
        View row = Desk.row(lv, 0);
        // A whole-room record uses the room path as its name in the list.
        assertEquals("1号楼-1层-101", ((TextView) row.findViewById(R.id.item_lendname)).getText().toString());
        assertEquals("热得快*2", ((TextView) ((ViewGroup) row.findViewById(R.id.item_Tag)).getChildAt(0)).getText().toString());
        assertTrue(TestApp.bytes(((LendKey) Desk.rows(lv).getItem(0)).getFileid()).length > 0);

        list.findViewById(R.id.rl_search_ill).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // 1层 101
        TestApp.idle(500);
        // The search shows the chosen room, and the first record's room path matches it.
        assertEquals("101", ((TextView) list.findViewById(R.id.tv_ill_search)).getText().toString());
        LendKey rec = (LendKey) Desk.rows(lv).getItem(0);
        assertEquals("1号楼-1层-101", rec.getRoomPath());

        Desk.row(lv, 0).findViewById(R.id.lend_info).performClick();
        Intent open = Desk.next(list);
        Activity detail = TestApp.start(open);
        // With the network off, the return button only shows a toast and its label stays "确认归还".
        Desk.net(false);
        detail.findViewById(R.id.btn_visit).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        Desk.net(true);
        assertEquals("确认归还", ((TextView) detail.findViewById(R.id.btn_visit)).getText().toString());
        detail.findViewById(R.id.btn_visit).performClick();
        Desk.back(list, open, detail);
        // The return updates the record in place: the test waits until row 0 is marked old, and
        // the same borrowkeyId shows no new record was added.
        Desk.until(() -> ((LendKey) Desk.rows(lv).getItem(0)).getIsOld() == 1);
        assertEquals(rec.getBorrowkeyId(), ((LendKey) Desk.rows(lv).getItem(0)).getBorrowkeyId());
        assertEquals(1, ((LendKey) Desk.rows(lv).getItem(0)).getIsOld());
    }

    /** Offline, each register form saves to r_table, and the home screen counts what waits for upload. */
    @Test
    public void offlineFormsWaitInRTable() {
        Activity home = TestApp.home("admin");
        // The network is cut before any form is opened, so every send below goes to local storage.
        Desk.net(false);
        Activity form = TestApp.start(Desk.click(Desk.tile(home, "访客登记"), R.id.visit_add));
        Desk.pick(form, 0, 0, 0);
        text(form, R.id.et_register_name, "张母");
        ((LinearLayout) form.findViewById(R.id.ll_relation)).getChildAt(1).performClick();
        text(form, R.id.visit_IDCard, "2018099");
        Desk.photo(form);
        form.findViewById(R.id.btn_visit).performClick();
        // Saving offline is confirmed by the "保存成功" toast instead of an upload.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Each saved form starts a next screen; only the Intent from the last form is started
        // below.
        Intent main = Desk.next(form);
        for (String label : new String[]{"大宗物品出入登记", "晚归", "晚出", "异常出入登记", "违章物品管理"}) {
            form = Desk.tile(home, label);
            Desk.pick(form, 1, 0, 1);
            // Only 大宗物品出入登记 uses ll_gvReason for its direction; 异常出入登记 uses ll_relation.
            if (label.endsWith("登记")) { // direction
                ((LinearLayout) form.findViewById(label.startsWith("大宗") ? R.id.ll_gvReason : R.id.ll_relation))
                        .getChildAt(0).performClick();
            }
            // Only the items and illegal-items forms need a label from the dialog before sending.
            if (label.startsWith("大宗") || label.startsWith("违章")) {
                Desk.label(form, 0);
            }
            form.findViewById(R.id.btn_visit).performClick();
            main = Desk.next(form);
        }
        // Starting the last captured Intent shows the home screen again, with a tip that counts
        // one waiting record for each of the six forms.
        Activity again = TestApp.start(main);
        assertEquals("1条访客登记记录 1条大宗物品进出记录 1条晚归记录 1条晚出记录 1条异常出入记录 1条违章物品记录 待上传",
                ((TextView) again.findViewById(R.id.tv_register_tip)).getText().toString());
        // GradeService reads the unsynced register rows straight from storage; row 0 is the
        // visitor saved first.
        Map<String, Object> visit = new GradeService(home).getNotSyncRegister().get(0);
        // Child 1 of ll_relation is stored as parameterType 1, and the ID field's "2018099" is
        // kept as idno unchanged.
        assertEquals("张母 2018099 1 10001_2018001", visit.get("name") + " " + visit.get("idno") + " "
                + visit.get("parameterType") + " " + visit.get("studentKey"));
        // imgpaths prints as a list whose last entry is the saved png photo.
        assertTrue(visit.get("imgpaths").toString().endsWith(".png]"));
    }

    /** The roster browses building, floor, room and bed; the picker finds a student by name here or in all. */
    @Test
    public void rosterAndPickerSearch() {
        Activity home = TestApp.home("admin");
        RoomActivity roster = Desk.tile(home, "宿舍花名册");
        // Item 1 of lv_flat chooses the second building, whose first room has four bed rows.
        Desk.item(roster.findViewById(R.id.lv_flat), 1);
        Desk.room(roster, 0, 0);
        ListView beds = roster.findViewById(R.id.lv_stulist);
        assertEquals(4, beds.getAdapter().getCount());
        Desk.row(beds, 0).findViewById(R.id.stu_info).performClick();
        Activity info = TestApp.start(Desk.next(roster));
        assertEquals("李娜", ((KeyValueTextView) info.findViewById(R.id.info_stu_name)).getValue());
        assertEquals("2号楼-1层-101-1", ((KeyValueTextView) info.findViewById(R.id.stu_info_dorm)).getValue());
        // The instructor shows as name with the phone number in parentheses.
        assertEquals("钱老师(13900000040)", ((KeyValueTextView) info.findViewById(R.id.stu_info_instructor)).getValue());

        Activity form = Desk.tile(home, "晚归");
        // The picker is opened from the 晚归 form, which starts scoped to 1号楼 until tv_all widens
        // the search.
        Intent picker = Desk.click(form, R.id.ll_choose_visit);
        Activity rooms = TestApp.start(picker);
        Intent find = Desk.click(rooms, R.id.rl_search_stu);
        Activity search = TestApp.start(find);
        EditText key = search.findViewById(R.id.et_stu_search);
        key.setText("李");
        // The search runs on the keyboard's search action, not on each typed letter.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.xlv_stu);
        assertEquals(0, Desk.rows(found).getCount()); // not in 1号楼
        search.findViewById(R.id.tv_all).performClick();
        assertEquals(1, Desk.rows(found).getCount());
        Desk.item(found, 1);
        // Returns go innermost first: search to picker, then picker to form, each with the Intent
        // that opened it.
        Desk.back(rooms, find, search);
        Desk.back(form, picker, rooms);
        assertEquals("李娜(2018008)", ((KeyValueTextView) form.findViewById(R.id.visit_name)).getValue());
        assertEquals("2号楼-1层-101-1", ((KeyValueTextView) form.findViewById(R.id.visit_dorm)).getValue());
    }

    /**
     * Replaces the whole text of the EditText with that id; an id that is missing makes setText
     * throw a NullPointerException.
     */
    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The visitor of that name in a visitor list, or null. */
    private static Visiter visitor(RecyclerView rv, String name) {
        // Scans the adapter's list in order and returns the first name match; a visitor with a
        // null name is skipped, since equals is called on the argument.
        for (Visiter v : ((VisitAdapter) rv.getAdapter()).getVlist()) {
            if (name.equals(v.getName())) {
                return v;
            }
        }
        return null;
    }
}
