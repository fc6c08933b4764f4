/*
 * Robolectric tests for the launcher's start-up path. launcher resets the backend, starts the
 * package's launch intent, checks that it is WelcomeActivity, and returns it, and next waits for
 * the activity that screen starts and shortens its class name. Tests change server replies through
 * TestApp.stub, restoring the defaults in finally blocks so later tests see a normal server, and
 * check the stored preferences through SharePreUtils.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evtato.hqb.TestApp;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application context used to read and write the stored preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as the system does. */
    static Activity launcher() {
        TestApp.backend();
        Context app = RuntimeEnvironment.getApplication();
        Activity welcome = TestApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(WelcomeActivity.class, welcome.getClass());
        return welcome;
    }

    static String next(Activity from) {
        // Waits up to 8 seconds for the next start. ".activity.LoginActivity" becomes
        // "LoginActivity" once ".activity." is removed.
        Intent next = TestApp.nextStarted(from, 8000);
        assertNotNull(next);
        return next.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** The launcher, with no stored account and the stand-in up, goes on to the login screen. */
    @Test
    public void launcherReachesLogin() {
        assertEquals("LoginActivity", next(launcher()));
    }

    /** A higher mandatory version opens the update screen and stops there; an optional one is kept and it goes on. */
    @Test
    public void newerVersionForcedOrOffered() {
        TestApp.backend();
        try {
            // This publishes version 2.0, code 2, marked as necessary, which is higher than the
            // default of 1.
            TestApp.stub("version?versionName=2.0&versionCode=2&isNecessary=1");
            Activity welcome = launcher();
            Intent update = TestApp.nextStarted(welcome, 8000);
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
            assertEquals(2, ((VersionInfo) update.getSerializableExtra("Version")).getVersionCode());
            // Nothing further starts within 1.5 seconds, so a mandatory update stops the launcher
            // at the update screen.
            assertNull(TestApp.nextStarted(welcome, 1500));

            // Only isNecessary is given, so name 2.0 and code 2 stay as published, and the
            // launcher stores them as an offered version.
            TestApp.stub("version?isNecessary=0");
            assertEquals("LoginActivity", next(launcher()));
            assertEquals("2.0", SharePreUtils.read(app, "newVersionName"));
            assertEquals("2", SharePreUtils.read(app, "newVersionCode"));
        } finally {
            // Restores version 1.0 as optional so later tests see no newer version, even if an
            // assertion fails.
            TestApp.stub("version?versionName=1.0&versionCode=1&isNecessary=0");
        }
    }

    /** With a school code the semester setting is saved; a 302 opens the web page; offline it goes straight on. */
    @Test
    public void semesterPortalAndOffline() {
        // With a school code stored, the launcher fetches the semester settings and saves them
        // under "time".
        SharePreUtils.put(app, "schoolCode", "10001");
        assertEquals("LoginActivity", next(launcher()));
        assertTrue(SharePreUtils.read(app, "time").contains("semesterList"));

        ActivityController<WelcomeActivity> launch = Robolectric.buildActivity(WelcomeActivity.class);
        Activity welcome;
        Intent web;
        // Every request now answers 302 until the status is set back to 0. The finally block
        // resets it even if setup throws.
        TestApp.stub("status?code=302");
        try {
            welcome = launch.setup().get();
            web = TestApp.nextStarted(welcome, 8000);
        } finally {
            TestApp.stub("status?code=0");
        }
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // This mimics returning from the web page: the activity is stopped, restarted, given a
        // cancelled result, and resumed.
        launch.pause().stop().restart(); // back from the web page, the launcher goes on once
        shadowOf(welcome).receiveResult(web, Activity.RESULT_CANCELED, null);
        launch.resume();
        assertEquals("LoginActivity", next(welcome));
        // A second start must not follow, so returning from the web page leads to the login screen
        // only once.
        assertNull(TestApp.nextStarted(welcome, 1500));

        SharePreUtils.put(app, "newVersionName", "2.0");
        // With no active network the launcher goes straight on, and the stored newVersionName is
        // cleared to an empty string.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("LoginActivity", next(launcher()));
        assertEquals("", SharePreUtils.read(app, "newVersionName"));
    }
}
