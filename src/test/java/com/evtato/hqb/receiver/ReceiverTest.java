/*
 * Robolectric checks of the app's broadcast receivers. A connectivity broadcast starts the five
 * sync services only when both SharePreUtils switches are on and there is an active network. A
 * push broadcast on the push SDK's RECEIVE action either lights a tile badge on MainActivity or
 * opens InformationActivity for the student it names. started() drains the services the shadow
 * application recorded, and tile() locates a tile through its label's parent view.
 */
package com.evtato.hqb.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.activity.InformationActivity;
import com.evtato.hqb.activity.MainActivity;
import com.evtato.hqb.kd.KDGradeSyncService;
import com.evtato.hqb.sd.SDGradeSyncService;
import com.evtato.hqb.service.DormSyncFromPadToPCService;
import com.evtato.hqb.service.RegisterSyncService;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    /**
     * Broadcasts are sent through this application, and shadowOf(app) records every service and
     * activity they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The manifest's NetReceiver on a connectivity change starts the sync services only with the switches on and a network. */
    @Test
    public void networkBackStartsTheSyncServices() {
        // No switch has been saved yet, so a connectivity change starts nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(new ArrayList<String>(), started());

        SharePreUtils.saveBoolean("isSyncOpen", true, app);
        SharePreUtils.saveBoolean("isRegisterSyncOpen", true, app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is kept so that it can be put back after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network counts as offline, so even with both switches on, no service
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(new ArrayList<String>(), started());

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The list is compared in order, so the receiver must start the services in this order:
        // five services with both switches on.
        assertEquals(Arrays.asList(SyncService.class.getName(), DormSyncFromPadToPCService.class.getName(),
                KDGradeSyncService.class.getName(), SDGradeSyncService.class.getName(),
                RegisterSyncService.class.getName()), started());
    }

    /** A push notification (systemid 7) lights the personnel-change tile; a push message opens the student it names. */
    @Test
    public void pushLightsTileAndOpensStudent() {
        // Signing in must come before building MainActivity so that the home screen has its tiles.
        TestApp.signIn("admin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.myviewpager);
        // The loop ends only when some page shows the label. The idle after each page change lets
        // the pager lay out the new page before it is searched again.
        for (int p = 0; tile(pager, "人员变动记录") == null; p++) {
            pager.setCurrentItem(p);
            TestApp.idle(100);
        }
        // The new-message badge of the tile starts hidden.
        assertEquals(View.GONE, tile(pager, "人员变动记录").findViewById(R.id.iv_new_message).getVisibility());

        // A notification push with extraMap given as a JSON string; its systemid of 7 is what must
        // reach this tile.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("type", "notification")
                .putExtra("title", "人员变动").putExtra("summary", "有新的入住")
                .putExtra("extraMap", "{\"systemid\":\"7\",\"business\":\"入住\"}"));
        // Idling lets the receiver's work on the main looper finish before the badge is read.
        TestApp.idle(200);
        assertEquals(View.VISIBLE, tile(pager, "人员变动记录").findViewById(R.id.iv_new_message).getVisibility());

        // A message push whose content names student_key 10001_2018001.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("type", "message")
                .putExtra("content", "{\"student_key\":\"10001_2018001\",\"userid\":\"101\"}"));
        TestApp.idle(200);
        // The shadow only records the intent, so the test launches the activity itself with
        // TestApp.start.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), open.getComponent().getClassName());
        InformationActivity info = TestApp.start(open);
        TextView name = info.findViewById(R.id.info_name);
        // Polls for at most 100 rounds of 100 idle ms while the student's details load.
        for (int i = 0; i < 100 && name.getText().length() == 0; i++) {
            TestApp.idle(100);
        }
        assertEquals("张伟", name.getText().toString());
        // The student number shown, 2018001, is the part of the key after the underscore.
        assertEquals("2018001", ((TextView) info.findViewById(R.id.info_stuno)).getText().toString());
    }

    /**
     * Idles first so that pending starts are recorded. Each call empties the shadow's queue, so a
     * later call sees only services started after the previous one.
     */
    private List<String> started() {
        TestApp.idle(100);
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** The tile of that label, or null while the pager holds no page with it. */
    private static View tile(ViewPager pager, String label) {
        TextView t = TestApp.byText(pager, label);
        // The tile is the label's parent. While no page shows the label, byText gives null, and so
        // does this method.
        return t == null ? null : (View) t.getParent();
    }
}
