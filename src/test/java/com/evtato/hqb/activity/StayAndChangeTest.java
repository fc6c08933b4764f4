/*
 * Walks two admin flows from home tiles on a 1280x800 screen. In the first, a student is added to
 * the holiday stay list with a bed and a date range. In the second, personnel change records are
 * used to return or receive keys. Navigation and list lookups go through helpers from KeyLoanTest
 * and Desk, and each step waits so that server replies arrive before the screen is read. Both
 * flows end by reopening a record's detail, or querying the server, to confirm the result was
 * stored.
 */
package com.evtato.hqb.activity;

import static com.evtato.hqb.activity.KeyLoanTest.back;
import static com.evtato.hqb.activity.KeyLoanTest.call;
import static com.evtato.hqb.activity.KeyLoanTest.confirm;
import static com.evtato.hqb.activity.KeyLoanTest.next;
import static com.evtato.hqb.activity.KeyLoanTest.row;
import static com.evtato.hqb.activity.KeyLoanTest.text;
import static com.evtato.hqb.activity.Desk.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.entity.SummerBean;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.dialog.ChooseBedDiaglog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Holiday stay and personnel changes, started from the home tiles 假期留宿名单 and 人员变动记录 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class StayAndChangeTest {

    /** The semester's stay list; inside the stay period a student is added with a bed and dates. */
    @Test
    public void holidayStay() {
        BackLateRecordActivity stays = tile(TestApp.home("admin"), "假期留宿名单");
        TestApp.idle(1500);
        assertEquals("第一学期", text(stays, R.id.mid_tv));
        // The add action must be visible for the form to open.
        assertEquals(View.VISIBLE, stays.findViewById(R.id.right_tv).getVisibility());
        stays.findViewById(R.id.right_tv).performClick();
        VisitRejisterActivity form = next(stays);
        form.findViewById(R.id.ll_choose_visit).performClick();
        RoomActivity rooms = next(form);
        // Picks the student in floor 0, room 0 by name.
        KeyLoanTest.pickStudent(rooms, 0, 0, "刘洋");
        back(rooms, form);

        form.findViewById(R.id.reg_date).performClick();
        TestApp.idle(1000);
        // The bed dialog is searched among all shown dialogs; tv_schoolbed picks a school bed
        // instead of the central stay in tv_otherbed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ChooseBedDiaglog) {
                assertEquals("2号楼集中留宿", ((TextView) d.findViewById(R.id.tv_otherbed)).getText());
                d.findViewById(R.id.tv_schoolbed).performClick();
            }
        }
        DromBedActivity bed = next(form);
        ExpandableListView qq = bed.findViewById(R.id.qqlv);
        qq.expandGroup(0);
        // With group 0 expanded, flat position 2 is its second child, room 102, and position 2 in
        // the bed list is bed 3, giving 1号楼-1层-102-3.
        qq.performItemClick(null, 2, 0);
        ((ListView) bed.findViewById(R.id.lv_stulist)).performItemClick(null, 2, 0);
        TestApp.idle(300);
        assertEquals("1号楼-1层-102-3", text(form, R.id.reg_date));

        // a start before the stay period is not taken: the period's first day is
        SummerBean plan = (SummerBean) form.getIntent().getSerializableExtra("summer");
        // The range ends today, as the assertions below rely on.
        String today = TimeUtils.getSysdate();
        form.findViewById(R.id.reg_time).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.sd_doubleTimePicker_start_dp)).updateDate(2000, 0, 1);
        dates.findViewById(R.id.sd_doubleTimePicker_makeSure_btn).performClick();
        assertEquals(plan.getStarttime().substring(0, 10) + "——" + today, text(form, R.id.reg_time));
        // Confirming the picker again unchanged sets today to today, which the detail screen later
        // shows.
        form.findViewById(R.id.reg_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sd_doubleTimePicker_makeSure_btn).performClick();
        form.findViewById(R.id.btn_visit).performClick();
        TestApp.idle(1500);
        back(form, stays);
        TestApp.idle(1500);
        // lend_info on the new row opens its detail.
        row(stays, R.id.xlv_backlate_record, "刘洋").findViewById(R.id.lend_info).performClick();
        ChangeInfoActivity detail = next(stays);
        TestApp.idle(1500);
        assertEquals("留宿详情", text(detail, R.id.mid_tv));
        assertEquals(today + "至" + today, text(detail, R.id.kv_liveTime));
        assertEquals("1号楼-1层-102-3", text(detail, R.id.kv_newRoomPath));
    }

    /** Check-in and check-out lists of the building, a record's detail, receiving and returning keys. */
    @Test
    public void personnelChanges() {
        StuChangeRecordActivity changes = tile(TestApp.home("admin"), "人员变动记录");
        TestApp.idle(1500);
        // The check-in row, flagged 入住, offers returnkey; after confirming, the button is hidden.
        View in = row(changes, R.id.xlv_change_record, "张伟");
        assertEquals("入住", ((TextView) in.findViewById(R.id.item_flag)).getText());
        in.findViewById(R.id.returnkey).performClick();
        confirm();
        assertEquals(View.GONE, row(changes, R.id.xlv_change_record, "张伟").findViewById(R.id.returnkey).getVisibility());

        // tb_out switches to the check-out list.
        changes.findViewById(R.id.tb_out).performClick();
        TestApp.idle(1500);
        row(changes, R.id.xlv_change_record, "陈杰").findViewById(R.id.lend_info).performClick();
        ChangeInfoActivity detail = next(changes);
        TestApp.idle(1500);
        assertEquals("退房详情", text(detail, R.id.mid_tv));
        assertEquals("陈杰", text(detail, R.id.kv_name));
        // A check-out whose keys are still out offers 归还钥匙; confirming hides it.
        assertEquals("归还钥匙", text(detail, R.id.btn_getKey));
        detail.findViewById(R.id.btn_getKey).performClick();
        confirm();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_getKey).getVisibility());
        String url = "http://api.example/apartment/stmessage/bedlog/get_change_record";
        // Queries the change records for each status to see that the key states were written on
        // the server.
        assertFalse(call(url, "status", "0").contains("\"keystatus\":3"));
        assertFalse(call(url, "status", "1").contains("\"keystatus\":1"));
    }
}
