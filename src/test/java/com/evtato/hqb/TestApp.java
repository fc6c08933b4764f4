/*
 * Static helpers the tests share: starting the backend, loops that let the Robolectric main looper
 * and real background threads advance together, starting activities from the intents the app
 * fires, a sign-in path past the download screen, a camera result, touches and text lookup in view
 * trees, and plain HTTP calls to the backend. Robolectric records started activities in queues on
 * its shadows, and nextStarted, open, drain and snap all take from them. An intent taken by one
 * helper is gone for the others. Everything runs on the test thread.
 */
package com.evtato.hqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtato.hqb.activity.MainActivity;
import com.evtato.hqb.activity.NetDataActivity;
import com.evtato.hqb.utils.SharePreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Test helpers: the backend stand-in, waiting for the app as it goes on by itself, signing in, the camera. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the backend stand-in once per test JVM. */
    public static void backend() {
        backend.Backend.start();
    }

    /** Lets the main looper and the network threads run for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // idleFor runs main-looper tasks due within 50 ms of simulated time, and the real
            // sleep gives network threads time to post their replies; the do loop runs at least
            // once even for ms 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to ms milliseconds for the activity to start another one, and returns its intent. */
    public static Intent nextStarted(Activity activity, long ms) {
        long end = System.currentTimeMillis() + ms;
        Intent next;
        // getNextStartedActivity removes the intent it returns; null comes back after ms
        // milliseconds with no start.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        return next;
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its component explicitly, or getComponent is null here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through its start-up lifecycle before it is made visible
            // and returned.
            return Robolectric.buildActivity(cls, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An intent as it arrives through the system: a parcelled copy, its extras not shared. */
    public static Intent sys(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds so the read starts at the first byte written.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    /** Clicks a view and starts the screen it opens. */
    public static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        // The click must start an activity at once; otherwise null reaches start and it fails.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Signs in for tests past the login: the account and password 123456 stored as the login screen leaves them,
     * NetDataActivity's own download, camera and storage allowed, the media store up; returns the home screen's intent.
     */
    public static Intent signIn(String account) {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        SharePreUtils.put(app, "userAccount", account);
        SharePreUtils.put(app, "password", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered before NetDataActivity starts, so media store calls made from then on reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ActivityController<NetDataActivity> data = Robolectric.buildActivity(NetDataActivity.class).setup();
        // The download may take up to 30 seconds of real time before NetDataActivity opens the
        // home screen.
        Intent main = nextStarted(data.get(), 30000);
        assertNotNull("download did not finish", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        data.pause().stop().destroy(); // it finished: the system destroys it, and late replies are dropped
        // Clears the starts made along the way so later nextStarted calls see only new ones.
        drain();
        return main;
    }

    /** The home screen after signIn, its own starts taken off. */
    public static <T extends Activity> T home(String account) {
        T home = start(signIn(account));
        // Drops whatever the home screen started while it came up.
        drain();
        return home;
    }

    /** Takes off the screens started so far (Robolectric keeps them in two lists). */
    private static void drain() {
        idle(300);
        Application app = RuntimeEnvironment.getApplication();
        // The non-short-circuit | polls both lists every round, so each is emptied; the loop ends
        // only when both are empty in the same round.
        while (shadowOf(app).getNextStartedActivity() != null | shadowOf(app).getNextStartedActivityForResult() != null) {
            idle(50);
        }
    }

    /** The camera: writes a small JPEG where the camera intent the activity started asks, and hands it back. */
    public static void snap(Activity a) {
        Intent camera = nextStarted(a, 3000);
        shadowOf(a).getNextStartedActivityForResult(); // the same start in Robolectric's other list
        // EXTRA_OUTPUT must be a file uri; its path is where the JPEG is written.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result data is null, so the activity has to find the photo at the path it passed.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Writes a small JPEG to the file. */
    public static File jpeg(File f) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40 x 30 bitmap at quality 90 keeps the file small while still a valid JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

    /** The device's media store: a camera intent with a file uri has it scan the file first (target SDK 23). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever method is called, the reply holds a file uri for arg under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations store nothing and return empty results.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A finger down and up on the view. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Sent straight to the view, not through the window, at (1, 1) in the view's own
        // coordinates, with down and up at the same time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click after ACTION_UP, so the looper must run before the click takes
        // effect.
        idle(100);
    }

    /** The first text view below v that shows the text, or null. */
    public static TextView byText(View v, String text) {
        // contentEquals compares characters, so styled text matches too; the search is depth first
        // in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = byText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Calls a switch of the stand-in: stub/version?... publishes a version, stub/status?code=n answers n to all,
     * stub/records?kind=... (and the like) reads back what it kept. */
    public static String stub(String query) {
        return get("http://server.example/stub/" + query);
    }

    /** What the stand-in answers to a GET of the url, as text. */
    public static String get(String url) {
        // Decoded as UTF-8 whatever charset the answer declares.
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    /** What the stand-in answers to a GET of the url. */
    public static byte[] bytes(String url) {
        return http(url, "GET");
    }

    /** An empty POST to the stand-in, as the PC side sends its marks; its answer. */
    public static String post(String url) {
        return new String(http(url, "POST"), StandardCharsets.UTF_8);
    }

    /** Sends the request with the url's other letters %-escaped, as OkHttp does. */
    private static byte[] http(String url, String method) {
        try {
            // toASCIIString escapes non-ASCII characters; URI.create rejects characters such as
            // spaces with IllegalArgumentException.
            HttpURLConnection con = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
            con.setRequestMethod(method);
            // For an error status getInputStream throws IOException, which leaves this method
            // unchecked.
            try (InputStream in = con.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the wait loops carry on
            // regardless.
            Thread.currentThread().interrupt();
        }
    }
}
