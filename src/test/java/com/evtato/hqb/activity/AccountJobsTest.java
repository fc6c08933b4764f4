/*
 * Drives the home screen's account screens end to end under Robolectric. Each test first goes
 * through home(), which logs in, draws the gesture twice and waits through the data load. It then
 * walks from the title-bar name to the profile, account list, settings, password form or update
 * screen, and checks views, toasts, stored preferences and the local database. Tests that change
 * what the server keeps (the password, the version reply) put it back in a finally block, so later
 * tests see the starting state.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.MD5Util;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Profile, accounts, settings, password, update and the web page, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The name on the home screen opens the profile; log out drops the account and opens the login. */
    @Test
    public void profileShowsAccountAndLogsOut() {
        // Every test starts from a fresh login as admin with gesture 1478. The profile fields
        // checked next are the ones this account carries.
        MainActivity home = home(login(), "admin", "123456", "1478");
        MyInfomationActivity p = TestApp.open(home, R.id.left_tv);
        assertEquals("王宿管", text(p, R.id.my_info_name));
        assertEquals("宿管员", value(p, R.id.my_info_roleName));
        assertEquals("G001", value(p, R.id.my_info_userAccount));
        assertEquals("13800000001", value(p, R.id.my_info_phone));
        assertEquals("北区-1号楼,南区-2号楼", value(p, R.id.my_info_flats));
        // Logging out asks for confirmation first; only pressing btn_ok on the latest dialog
        // starts the login screen and clears the stored adminid.
        p.findViewById(R.id.exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharePreUtils.read(p, "adminid"));
        // Both the profile and the home screen finish, so Back cannot return to a screen of the
        // logged-out account.
        assertTrue(p.isFinishing() && home.isFinishing());
    }

    /** Add a second account, switch back with the other gesture, delete the one not signed in. */
    @Test
    public void accountsAddSwitchAndDelete() {
        MainActivity home = home(login(), "admin", "123456", "1478");
        // The account list is two screens deep: the profile first, then its account entry.
        AccountChangeActivity ac = TestApp.open(TestApp.open(home, R.id.left_tv), R.id.my_info_account);
        ac.findViewById(R.id.tv_add_account).performClick();
        // Adding an account starts the login screen with comefrom set to addAccount; home() then
        // runs the normal login, gesture and load path on that intent.
        Intent add = shadowOf(ac).getNextStartedActivity();
        assertEquals("addAccount", add.getStringExtra("comefrom"));
        MainActivity home2 = home(add, "college", "123456", "2589");
        // The title shows the name and role of the account now signed in, which shows the second
        // login took over.
        assertEquals("李辅导员(学院管理员)", text(home2, R.id.left_tv));

        // The list is reopened from the new home screen so it reflects both stored accounts.
        ac = TestApp.open(TestApp.open(home2, R.id.left_tv), R.id.my_info_account);
        ListView lv = ac.findViewById(R.id.lv_account);
        // populateItems makes the ListView build its child views, which getChildAt needs; without
        // it the rows would be null.
        shadowOf(lv).populateItems();
        // Row 0 is admin. Row 1 is college, the account signed in, which shows the item_iv_admin
        // marker.
        assertEquals("admin(宿管员)", text(lv.getChildAt(0), R.id.item_tv_admin));
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.item_iv_admin).getVisibility());
        // Clicking another account asks for that account's gesture instead of its password.
        shadowOf(lv).performItemClick(0);
        Activity unlock = TestApp.start(shadowOf(ac).getNextStartedActivity());
        // Drawing college's gesture 2589 fails against admin's 1478, and the toast gives the tries
        // left, 4 after one wrong draw.
        LoginJobsTest.draw(unlock, "2589");
        assertEquals("密码不正确,你还有4次机会!!", ShadowToast.getTextOfLatestToast());
        LoginJobsTest.draw(unlock, "1478");
        // The right gesture switches adminid to 1, and the existing home2 title changes without a
        // new home screen being checked.
        assertEquals("1", SharePreUtils.read(ac, "adminid"));
        assertEquals("王宿管(宿管员)", text(home2, R.id.left_tv));
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());

        // right_tv changes the rows so each offers item_account_delete; the list is populated
        // again so the rows are rebuilt.
        ac.findViewById(R.id.right_tv).performClick();
        shadowOf(lv).populateItems();
        // The signed-in account, now admin in row 0, has no listener on its delete button, so it
        // cannot remove itself.
        assertFalse(lv.getChildAt(0).findViewById(R.id.item_account_delete).hasOnClickListeners());
        lv.getChildAt(1).findViewById(R.id.item_account_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After confirming, college is gone from both the adapter and the database, leaving admin
        // alone.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("admin", new GradeService(ac).getAdminList().get(0).get("userAccount"));
        assertEquals(1, new GradeService(ac).getAdminList().size());
    }

    /** The switches are kept, reload data loads again and pulls the PC's room checks, and no newer version is found. */
    @Test
    public void settingsKeepSwitchesReloadDataAndCheckUpdate() throws Exception {
        MainActivity home = home(login(), "admin", "123456", "1478");
        // The stored time JSON gives semesterid and currentWeek; with today's date they form the
        // keys the records are later looked up by.
        Map<String, String> time = JsonUtils.parseDate(SharePreUtils.read(home, "time"));
        String sem = time.get("semesterid");
        String day = TimeUtils.getSysTime("yyyy-MM-dd");
        // the PC side checks room 5102 today and this week, and room 5101 this half month
        String pc = "http://api.dormcheck.example/Geese_Apartment/roomcheck/";
        // Three checks are posted to the server before the reload: a day mark, a week mark and a
        // half-month mark, so the reload must pull all three kinds.
        TestApp.post(pc + "roomcheckday/mark?roomid=5102&currentday=" + day + "&rating=A&labelid=3&labeldesc=整洁&memo=PC");
        TestApp.post(pc + "roomcheckweek/mark?roomid=5102&semesterid=" + sem + "&currentweek=" + time.get("currentWeek") + "&rating=B");
        TestApp.post(pc + "roomcheck/mark?roomid=5101&date=" + TimeUtils.getSysMonth() + "&datetype=" + TimeUtils.getHalfOfMonth() + "&rating=C");

        SettingActivity s = TestApp.open(TestApp.open(home, R.id.left_tv), R.id.right_iv);
        // Both flags are read back from preferences, which is what outlasts the screen.
        TestApp.tap(s.findViewById(R.id.switch_sync));
        TestApp.tap(s.findViewById(R.id.switch_sync_register));
        assertTrue(SharePreUtils.readBoolean(s, "isSyncOpen") && SharePreUtils.readBoolean(s, "isRegisterSyncOpen"));

        // Reload data also needs a confirmation, and then starts NetDataActivity.
        s.findViewById(R.id.ll_download_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity reload = TestApp.start(shadowOf(s).getNextStartedActivity());
        assertEquals(NetDataActivity.class, reload.getClass());
        // The reload has up to 15 s to download and hand over to MainActivity; the record checks
        // below only hold once it has finished writing.
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(reload, 15000).getComponent().getClassName());
        GradeService service = new GradeService(s);
        // getRoomCheckByRoomid takes room, type and semester. Type 5 finds the day mark, 0 the
        // week mark, and the half-of-month number the half-month mark.
        Map<String, Object> today = service.getRoomCheckByRoomid("5102", "5", sem);
        assertEquals("A", today.get("score"));
        assertEquals("整洁", today.get("labeldesc"));
        // The pulled record has sync 1, unlike the 0 that GradeTest gives a locally saved grade.
        assertEquals(1, today.get("sync"));
        assertEquals("B", service.getRoomCheckByRoomid("5102", "0", sem).get("score"));
        assertEquals("C", service.getRoomCheckByRoomid("5101", "" + TimeUtils.getHalfOfMonth(), sem).get("score"));

        s.findViewById(R.id.ll_setting_update).performClick();
        // The update check gets 1.5 s. The reply matches the installed 1.0, so the text says so
        // and no update screen starts.
        TestApp.idle(1500);
        assertEquals("已经是最新的版本了 1.0", text(s, R.id.tv_setting_update));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /** The server checks the old password and the repeat; afterwards only the new one logs in. */
    @Test
    public void changePassword() throws Exception {
        MainActivity home = home(login(), "admin", "123456", "1478");
        // The password form is three screens from home: profile, settings, then tv_modify_pwd.
        ModifyPwdActivity m = TestApp.open(TestApp.open(TestApp.open(home, R.id.left_tv), R.id.right_iv), R.id.tv_modify_pwd);
        try {
            // The old password is checked first; with the right one, a mismatched repeat (654321
            // against 654320) is refused.
            modify(m, "000000", "654321", "654321");
            assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
            modify(m, "123456", "654321", "654320");
            assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
            modify(m, "123456", "654321", "654321");
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            // A successful change finishes the form.
            assertTrue(m.isFinishing());

            LoginActivity l = TestApp.start(login());
            ((EditText) l.findViewById(R.id.etpassword)).setText("123456");
            l.findViewById(R.id.login).performClick();
            TestApp.idle(1500);
            // With the old password 123456 the server now refuses the login.
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
            // the app's own re-login (reload data) goes through with the new password
            Activity reload = TestApp.start(new Intent(home, NetDataActivity.class));
            // 15 s covers the login and the full data load.
            assertEquals(MainActivity.class.getName(), TestApp.nextStarted(reload, 15000).getComponent().getClassName());
        } finally {
            // Whatever fails above, the password is set back from 654321 to 123456 so the other
            // tests still log in.
            TestApp.post("https://api.example/Geese_Apartment/public/login/edit_password?adminid=1&password=654321"
                    + "&newpassword=123456&renewpassword=123456");
        }
    }

    /** A newer, mandatory version from settings: the package is downloaded, checked and handed to the installer. */
    @Test
    public void updateDownloadsCheckedPackage() throws Exception {
        MainActivity home = home(login(), "admin", "123456", "1478");
        // The version reply now announces versionCode 2, 1.1, isNecessary 1: newer than the
        // installed 1.0 and mandatory.
        TestApp.stub("version?versionCode=2&versionName=1.1&isNecessary=1");
        try {
            SettingActivity s = TestApp.open(TestApp.open(home, R.id.left_tv), R.id.right_iv);
            s.findViewById(R.id.ll_setting_update).performClick();
            Intent open = TestApp.nextStarted(s, 3000);
            // Settings starts the update screen itself with a VersionInfo under Version; its MD5
            // is kept to check the downloaded file.
            VersionInfo info = (VersionInfo) open.getSerializableExtra("Version");
            UpdateActivity u = TestApp.start(open);
            // A mandatory update hides the cancel button.
            assertEquals(View.GONE, u.findViewById(R.id.btn_update_cancel).getVisibility());
            assertEquals("有重要版本更新，下载后才能使用！", text(u, R.id.tv_msg));

            u.findViewById(R.id.btn_update).performClick();
            Intent install = TestApp.nextStarted(u, 10000);
            // The installer intent carries the file URI and the package-archive MIME type; the
            // file is located from that URI's path.
            File apk = new File(install.getData().getPath());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(info.getMd5Value(), MD5Util.md5file(apk.getPath()));
            NumberProgressBar bar = u.findViewById(R.id.number_progress_bar);
            // The progress bar counts bytes: its progress equals the file length and has reached
            // max.
            assertEquals(apk.length(), bar.getProgress());
            assertEquals(bar.getMax(), bar.getProgress());

            // a damaged package fails the MD5 check and is downloaded again before installing
            FileOutputStream out = new FileOutputStream(apk);
            // FileOutputStream truncates the file, so one byte replaces the whole package and its
            // MD5 no longer matches.
            out.write(1);
            out.close();
            u.findViewById(R.id.btn_update).performClick();
            // Pressing update again still reaches the installer, and the matching MD5 afterwards
            // shows the damaged file was replaced first.
            assertEquals(Intent.ACTION_VIEW, TestApp.nextStarted(u, 10000).getAction());
            assertEquals(info.getMd5Value(), MD5Util.md5file(apk.getPath()));
        } finally {
            // The reply goes back to 1.0 and not mandatory, so the other tests see no update.
            TestApp.stub("version?versionCode=1&versionName=1.0&isNecessary=0");
        }
    }

    /** The login screen's link opens the web page in the progress web view. */
    @Test
    public void loginLinkOpensWebPage() {
        // The other tests get the backend through home(); this one calls it directly.
        TestApp.backend();
        LoginActivity l = TestApp.start(login());
        l.findViewById(R.id.tv_web).performClick();
        WebActivity w = TestApp.start(shadowOf(l).getNextStartedActivity());
        ProgressWebView web = w.findViewById(R.id.webView);
        // getLastLoadedUrl shows the page the web view was asked to load, not that it rendered.
        assertEquals("http://www.app.example", shadowOf(web).getLastLoadedUrl());
    }

    // ---------- helpers ----------

    private static Intent login() {
        // Each call builds a new intent for the login screen in the test application.
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    /** Logs in on the login screen the intent opens, sets the gesture, loads the data and returns the home screen. */
    static MainActivity home(Intent login, String user, String pwd, String gesture) {
        TestApp.backend();
        // the user has allowed the camera and storage the home screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = TestApp.start(login);
        ((EditText) a.findViewById(R.id.etusername)).setText(user);
        ((EditText) a.findViewById(R.id.etpassword)).setText(pwd);
        // The login reply has up to 8 s before the gesture screen starts.
        a.findViewById(R.id.login).performClick();
        a = TestApp.start(TestApp.nextStarted(a, 8000));
        // The gesture is drawn twice, as setting it asks for it twice.
        LoginJobsTest.draw(a, gesture);
        LoginJobsTest.draw(a, gesture);
        // The screen after the gesture must start within 3 s, and it has up to 15 s to start the
        // home screen that is returned.
        a = TestApp.start(TestApp.nextStarted(a, 3000));
        return TestApp.start(TestApp.nextStarted(a, 15000));
    }

    /**
     * Types the old, new and repeated passwords, submits, and gives the server reply 1.5 s to show
     * its toast.
     */
    private static void modify(Activity m, String old, String pwd, String again) {
        ((EditText) m.findViewById(R.id.et_modify_oldpwd)).setText(old);
        ((EditText) m.findViewById(R.id.et_modify_newpwd)).setText(pwd);
        ((EditText) m.findViewById(R.id.et_modify_renewpwd)).setText(again);
        m.findViewById(R.id.btn_modify).performClick();
        TestApp.idle(1500);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on a row view instead of an activity, for list items.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String value(Activity a, int id) {
        // Reads only the value part of a KeyValueTextView, which is what the profile checks
        // compare.
        return ((KeyValueTextView) a.findViewById(id)).getValue();
    }
}
