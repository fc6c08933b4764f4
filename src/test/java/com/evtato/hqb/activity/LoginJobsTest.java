/*
 * Drives the sign-in chain from the launcher through login, gesture setup or unlock, and the data
 * download to home. The go helper takes the next started intent, checks its short class name and
 * starts it, so each test reads as a chain of expected screens; signIn joins these into the
 * standard path that HomeTest reuses. Tests depend on state kept in SharedPreferences and the
 * database: unlock and dataDownload first call signIn so that the account, the gesture and the
 * downloaded data exist.
 */
package com.evtato.hqb.activity;

import static com.evtato.hqb.activity.StartTest.launcher;
import static com.evtato.hqb.activity.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.db.DBopenhelper;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Dao.Code;
import com.evtato.hqb.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, setting the gesture, unlocking, and the data download, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The screen an activity goes on to, started as the system would start it. */
    static Activity go(Activity from, String expected) {
        // The expected name is the assertion message, so a missing start names the screen that
        // never opened.
        Intent next = TestApp.nextStarted(from, 15000);
        assertNotNull(expected, next);
        // getShortClassName is relative to the package, such as ".activity.LoginActivity", which
        // the replace reduces to "LoginActivity".
        assertEquals(expected, next.getComponent().getShortClassName().replace(".activity.", ""));
        Activity started = TestApp.start(next);
        // Reading the permission intent also removes it from the queue, so later
        // getNextStartedActivity calls on home return only tile intents.
        if (started instanceof MainActivity) { // home asks for the camera permission
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(started).getNextStartedActivity().getAction());
        }
        return started;
    }

    /** Types into the login form and taps 登录 (the button takes one tap a second). */
    static void tapLogin(Activity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.etusername)).setText(user);
        ((EditText) login.findViewById(R.id.etpassword)).setText(pwd);
        // Idles past one second before each tap, so a repeated tap is not swallowed.
        TestApp.idle(1100);
        login.findViewById(R.id.login).performClick();
    }

    static void awaitToast(String text) {
        // Polls up to 100 times, idling 80 between checks, then asserts with the text as the
        // failure message.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            TestApp.idle(80);
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }

    /** Draws a pattern on the screen's 3x3 lock with touch events; dots 1..9 row by row. */
    static void draw(Activity a, String pattern) {
        View lock = a.findViewById(R.id.lockView);
        // Each of the 3x3 cells is a third of the lock's width; dot d, counted from 0, is at
        // column d % 3 and row d / 3, centred by the +.5. For example, '7' is dot 6, at (0.5 cell,
        // 2.5 cell).
        float cell = lock.getWidth() / 3f;
        // Runs length+1 times: DOWN on the first dot, MOVE on each following dot, and a final UP
        // repeated on the last dot through Math.min. For example, "1478" gives DOWN 1, MOVE 4, 7,
        // 8, UP 8, with event times 10 apart.
        for (int i = 0; i <= pattern.length(); i++) {
            int dot = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, i * 10, action, cell * (dot % 3 + .5f), cell * (dot / 3 + .5f), 0);
            lock.dispatchTouchEvent(e);
            // Returns the event to the MotionEvent pool once dispatched.
            e.recycle();
        }
    }

    /** Launcher -> login as admin -> gesture 1478 set -> data download -> home. */
    static MainActivity signIn() {
        Activity login = go(launcher(), "LoginActivity");
        tapLogin(login, "admin", "123456");
        Activity setLock = go(login, "SetLockActivity");
        // The first drawing sets the pattern and the second confirms it.
        draw(setLock, "1478");
        draw(setLock, "1478");
        return (MainActivity) go(go(setLock, "NetDataActivity"), "MainActivity");
    }

    /** Empty fields, wrong passwords and the captcha are refused; the right login is kept everywhere. */
    @Test
    public void login() {
        Activity login = go(launcher(), "LoginActivity");
        tapLogin(login, "admin", "");
        awaitToast("用户名和密码不能为空");
        for (int i = 0; i < 3; i++) {
            tapLogin(login, "admin", "654321");
            // Waits until the toast count reaches i + 2: one for the empty-field toast plus one
            // per wrong attempt so far.
            for (int t = 0; t < 100 && ShadowToast.shownToastCount() < i + 2; t++) {
                TestApp.idle(80);
            }
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // After three failures the captcha row becomes visible and is required from then on.
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_code).getVisibility());
        ((EditText) login.findViewById(R.id.et_login_code)).setText("1");
        tapLogin(login, "admin", "123456");
        awaitToast("请输入正确的验证码");
        ((EditText) login.findViewById(R.id.et_login_code)).setText(Code.getInstance().getCode());
        tapLogin(login, "admin", "123456");
        go(login, "SetLockActivity");
        assertTrue(login.isFinishing());
        assertEquals("1", SharePreUtils.read(app, "adminid"));
        assertEquals("123456", SharePreUtils.read(app, "password"));
        // The push service account is bound during login.
        assertEquals("10001_1", ((PushServiceFactory.Service) PushServiceFactory.getCloudPushService()).getAccount());

        // the history popup of a new login screen lists the stored account
        EditText user = TestApp.start(new Intent(app, LoginActivity.class)).findViewById(R.id.etusername);
        // An ACTION_UP two pixels inside the field's right edge opens the account history popup.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, user.getWidth() - 2, 5, 0);
        user.dispatchTouchEvent(up);
        ListView history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popDialog);
        // Exactly one stored account, the one signed in above.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("admin", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_pop)).getText().toString());
    }

    /** Two different patterns are refused; the same one twice is kept and the download starts. */
    @Test
    public void setGesture() {
        Activity login = go(launcher(), "LoginActivity");
        tapLogin(login, "admin", "123456");
        Activity setLock = go(login, "SetLockActivity");
        draw(setLock, "1478");
        draw(setLock, "123");
        awaitToast("两次密码不一致，请重新设置");
        assertEquals("设置手势密码", ((TextView) setLock.findViewById(R.id.tv_activity_set_lock_title)).getText().toString());
        // A mismatch starts no screen and keeps the setup title.
        assertNull(shadowOf(setLock).getNextStartedActivity());
        draw(setLock, "2589");
        draw(setLock, "2589");
        Intent netData = TestApp.nextStarted(setLock, 1000);
        assertEquals(NetDataActivity.class.getName(), netData.getComponent().getClassName());
        // The download is flagged with the fristLogin extra.
        assertTrue(netData.getBooleanExtra("fristLogin", false));
        // The pattern is stored both in preferences and in the database under admin id "1".
        assertEquals("2589", SharePreUtils.getGesturePassword(app));
        assertEquals("2589", new GradeService(app).getGesturePwd("1"));
    }

    /** A wrong pattern counts down, the right one opens home (or the download after a login or with
     * another app version), five wrong ones open the login. */
    @Test
    public void unlock() {
        signIn();
        Activity unlock = go(launcher(), "UnlockActivity");
        draw(unlock, "123");
        // One wrong pattern leaves four tries.
        awaitToast("密码不正确,你还有4次机会!!");
        draw(unlock, "1478");
        go(unlock, "MainActivity");

        // another app version reloads the data (signing in again with the stored password) before home
        SharePreUtils.put(app, "localVerName", "0.9");
        unlock = go(launcher(), "UnlockActivity");
        draw(unlock, "1478");
        go(go(unlock, "NetDataActivity"), "MainActivity");
        assertEquals("1.0", SharePreUtils.read(app, "localVerName"));

        // logging in again to an account with a gesture asks for it, then downloads
        Activity login = TestApp.start(new Intent(app, LoginActivity.class));
        tapLogin(login, "admin", "123456");
        unlock = go(login, "UnlockActivity");
        draw(unlock, "1478");
        // After a login, unlocking leads to the download rather than home.
        assertEquals("NetDataActivity", next(unlock));

        unlock = go(launcher(), "UnlockActivity");
        // Five wrong patterns exhaust the tries and return to login with the account prefilled
        // through the account extra.
        for (int i = 0; i < 5; i++) {
            draw(unlock, "123");
        }
        Intent relogin = TestApp.nextStarted(unlock, 1000);
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals("admin", relogin.getStringExtra("account"));
    }

    /** The download fills prefs and the database, then home opens; with the server down it shows the failure screen. */
    @Test
    public void dataDownload() {
        signIn();
        for (String key : new String[]{"functionSetup", "flats", "time", "scsetups", "illegal", "table_type_0", "table_type_3",
                "kd_baseSetup", "SDModel", "SDIllegal", "RegisterSetup", "tabel"}) {
            // Each key must hold a stored reply that begins with a zero code.
            assertTrue(key, SharePreUtils.read(app, key).startsWith("{\"code\":0"));
        }
        assertTrue(SharePreUtils.readBoolean(app, "DataIntegrity"));
        assertEquals("1.0", SharePreUtils.read(app, "localVerName"));
        // The flats JSON is also stored in the database for admin "1", byte for byte the same.
        assertEquals(SharePreUtils.read(app, "flats"), new GradeService(app).getFlats("1"));
        SQLiteDatabase db = DBopenhelper.getInstance(app).getReadableDatabase();
        for (String table : new String[]{"flat_table", "s_table", "t_table", "bj_model_college"}) {
            // Each table must hold at least one row after the download.
            Cursor c = db.rawQuery("select count(*) from " + table, null);
            c.moveToFirst();
            assertTrue(table, c.getInt(0) > 0);
            c.close();
        }

        // Switches the server to reply 503; the finally block restores code 0, so later tests
        // still reach a working server.
        TestApp.stub("status?code=503");
        try {
            Activity netData = TestApp.start(new Intent(app, NetDataActivity.class));
            // The failure screen appears asynchronously, so the test polls until tv_failed exists.
            for (int i = 0; i < 100 && netData.findViewById(R.id.tv_failed) == null; i++) {
                TestApp.idle(80);
            }
            assertEquals("请检查网络连接是否正常！请退出重新加载!",
                    ((TextView) netData.findViewById(R.id.tv_failed)).getText().toString());
        } finally {
            TestApp.stub("status?code=0");
        }
    }
}
