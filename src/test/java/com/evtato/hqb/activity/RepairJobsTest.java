/*
 * Robolectric tests for the repair tile: adding a repair, opening the management page, and paging
 * the repair list. open signs in as admin, starts RepairSystemActivity with type 1, taps one of
 * its buttons, and returns the intent that tap started without starting it. Each test turns that
 * intent into a live activity with TestApp.start, works its views and dialogs, and then reads the
 * results back through TestApp.get and TestApp.bytes. dialog() waits briefly before taking the
 * latest dialog, so a dialog opened by the click just before it can be found.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.wheel.views.WheelView;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The 报修系统 tile, adding a repair and the management page. */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {

    /** Add: area, project, time, texts and a photo; an empty required field is refused, then the repair is stored. */
    @Test
    public void addRepair() throws Exception {
        // The idle gives the add screen time to load its form data before the zone and project
        // fields are tapped.
        RepairAddRepairActivity add = TestApp.start(open(R.id.repair_addRepair_iv));
        TestApp.idle(1500);

        add.findViewById(R.id.repair_addRepair_repairZone_kvtv).performClick();
        ((WheelView) dialog().findViewById(R.id.repair_first_wv)).setCurrentItem(1); // 2号楼
        dialog().findViewById(R.id.repair_dialog_ok).performClick();
        add.findViewById(R.id.repair_addRepair_repairProject_kvtv).performClick();
        // Keeping the dialog in d means the wheel and the ok button come from one lookup instead
        // of two separate reads of the latest dialog.
        Dialog d = dialog();
        ((WheelView) d.findViewById(R.id.repair_second_wv)).setCurrentItem(1); // 水电-水管
        d.findViewById(R.id.repair_dialog_ok).performClick();
        add.findViewById(R.id.repair_addRepair_repairTime_kvtv).performClick();
        // The appointment is set for tomorrow, and the same Calendar is formatted later to find
        // that date on the management page.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog().findViewById(R.id.widget_repair_date)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The date dialog confirms with widget_dialog_ok, unlike the wheel dialogs, which use
        // repair_dialog_ok.
        dialog().findViewById(R.id.widget_dialog_ok).performClick();
        assertEquals("2号楼-1层-101", value(add, R.id.repair_addRepair_repairZone_kvtv));
        assertEquals("水电-水管-漏水", value(add, R.id.repair_addRepair_repairProject_kvtv));

        AdapterView<?> photos = add.findViewById(R.id.repair_photo_nsc);
        // Tapping cell 0 of the photo strip asks for a picture, and TestApp.snap supplies it. The
        // adapter's item 0 then holds the local file path, and its file name is used for the
        // bucket key checked at the end.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        TestApp.snap(add);
        TestApp.idle(300);
        File photo = new File((String) photos.getAdapter().getItem(0));

        set(add, R.id.repair_addRepair_repairDetail_et, "卫生间水管漏水");
        set(add, R.id.repair_addRepair_repairAddress_et, "卫生间");
        set(add, R.id.repair_addRepair_repairPerson_et, "张三");
        // The phone field is still empty here, so the submit is refused with the empty-data toast
        // and nothing is sent.
        add.findViewById(R.id.repair_addRepair_submit_btn).performClick();
        assertEquals("数据不可以为空", ShadowToast.getTextOfLatestToast());

        set(add, R.id.repair_addRepair_repairTel_et, "13900000009");
        add.findViewById(R.id.repair_addRepair_submit_btn).performClick();
        // The long idle lets the photo upload and the submit finish before the success dialog is
        // read.
        TestApp.idle(3000);
        assertEquals("报修提交成功", ((TextView) dialog().findViewById(R.id.successResult_message_tv)).getText().toString());
        // Confirming the success dialog must return to RepairSystemActivity.
        dialog().findViewById(R.id.sd_uface_netFailResult_makeSure_btn).performClick();
        assertEquals(RepairSystemActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // the management page lists it, and the photo is in the bucket
        String page = TestApp.get("http://bx.campus-portal.example/system/indexChangePad?universityId=U1");
        // The cells follow the page's column order: area, project, description, address, reporter,
        // phone.
        assertTrue(page, page.contains("<td>2号楼-1层-101</td><td>水电-水管-漏水</td><td>卫生间水管漏水</td><td>卫生间</td><td>张三</td><td>13900000009</td>"));
        assertTrue(page, page.contains(new SimpleDateFormat("yyyy年MM月dd日,").format(day.getTime())));
        // The picture cell holds the object key, which is "repair/" plus the local file name. The
        // bytes stored under that key must equal the local file.
        assertTrue(page, page.contains("<td>repair/" + photo.getName() + "</td>"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                TestApp.bytes("http://oss.example/dorm-bucket/repair/" + photo.getName()));
    }

    /** Manage: the page of this school and admin is loaded, and the push account is set to them. */
    @Test
    public void manageRepairs() {
        // The second button of the tile opens the manager screen.
        RepairManagerActivity manager = TestApp.start(open(R.id.repair_repairManager_iv));
        TestApp.idle(1500);
        // school 10001 is university U1 at the repair service; admin's id is 1
        assertEquals("http://bx.campus-portal.example/system/indexChangePad?universityId=U1&adminId=1",
                shadowOf((android.webkit.WebView) manager.findViewById(R.id.repairManager_webView_wv)).getLastLoadedUrl());
        // The push account joins the university id and the admin id with a hyphen: U1 and 1 give
        // "U1-1".
        assertEquals("U1-1", MiPushClient.getUserAccount());
    }

    /** 报修列表: five repairs a page; the footer's load-more adds the next ones below them. */
    @Test
    public void repairListPages() {
        TestApp.signIn("admin");
        // Six repairs are one more than a page of five, so the first page is full and load-more
        // must add at least one row.
        for (int i = 0; i < 6; i++) {
            TestApp.post("http://bx.campus-repair.example/bxForm/addBx?universityId=U1&repairContent=" + i);
        }
        ReparisActivity repairs = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), ReparisActivity.class));
        ListView lv = repairs.findViewById(R.id.xlv_repairs);
        // The list fills in asynchronously, so the test waits for the first rows before counting
        // them.
        Desk.until(() -> Desk.rows(lv).getCount() > 0);
        assertEquals(5, Desk.rows(lv).getCount());
        repairs.findViewById(R.id.widget_xlv_footer_content).performClick();
        // Load-more is also asynchronous, so the test waits until the count passes the first page
        // of five.
        Desk.until(() -> Desk.rows(lv).getCount() > 5);
        assertTrue(Desk.rows(lv).getCount() > 5);
    }

    /** Signs in through the app's data load, opens the 报修系统 tile and taps one of its two buttons. */
    private static Intent open(int button) {
        TestApp.signIn("admin");
        Activity system = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), RepairSystemActivity.class)
                .putExtra("type", 1));
        system.findViewById(button).performClick();
        return shadowOf(system).getNextStartedActivity();
    }

    private static Dialog dialog() {
        // The short idle lets a dialog opened by the preceding click be created before the latest
        // dialog is taken.
        TestApp.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The view must be an EditText; any other view type fails the cast.
     */
    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String value(Activity a, int id) {
        // Reads the value a picker dialog wrote into the KeyValueTextView, not its label.
        return ((KeyValueTextView) a.findViewById(id)).getValue();
    }
}
