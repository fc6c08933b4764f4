/*
 * Drives the app from its launcher intent through every screen it opens on its own, then records
 * the last screen as text and as an image. show starts the test backend unless the backend
 * property is off. It follows each started intent until a screen opens nothing new within 8
 * seconds, then prints the view tree through dump. Finally it draws the decor view into a PNG at
 * the shot path, target/shot.png by default.
 */
package com.evtato.hqb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test (the name matches no surefire pattern): starts the launcher activity the
 * way the launcher would, with the backend stand-in up, lets the app go on by itself, prints
 * what the screen shows and writes a PNG of it.
 * Run: mvn -q test -Dtest=ShowApp [-Dshot=/path/shot.png] [-Dbackend=off]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowApp {

    @Test
    public void show() throws Exception {
        if (!"off".equals(System.getProperty("backend"))) {
            TestApp.backend();
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The intent names the launcher activity as its component, which TestApp.start needs to
        // load the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = TestApp.start(launch);
        Intent next;
        // Each round waits up to 8 seconds of real time; the loop ends at the first screen that
        // starts nothing in that time.
        while ((next = TestApp.nextStarted(activity, 8000)) != null) {
            System.out.println("started " + next.getComponent().getShortClassName());
            activity = TestApp.start(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getName());
        dump(root, "");
        // A decor view never laid out has zero size; 720 x 1280 px is the configured 360 x 640 dp
        // at xhdpi, which is 2 px per dp.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("shot", "target/shot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out);
    }

    private static void dump(View v, String indent) {
        // GONE views take no space, so neither they nor their children are printed; INVISIBLE ones
        // are printed with a mark and still recursed into.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // Ids with no resource entry, such as ones generated at run time, are printed in
                // hex instead.
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            sb.append(" '").append(((TextView) v).getText()).append('\'');
        }
        if (v.getVisibility() == View.INVISIBLE) {
            sb.append(" INVISIBLE");
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
