/*
 * Static helpers that act as the user in the register-screen tests: opening tiles, clicking views,
 * picking rooms and students, adding labels, taking photos and waiting for the app. Every screen
 * start goes through next(), which takes it off both of Robolectric's started-activity lists and
 * remembers its request code in CODES. back() later reads that code to decide whether the caller
 * gets the child's result. until() is the shared wait, and opened, label and row build on it.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.utils.ActivityUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The user's hands in the register screens: tiles, taps, pickers, the camera. */
final class Desk {
    /** Request code of each started screen (negative: started without waiting for a result). */
    private static final Map<Intent, Integer> CODES = new IdentityHashMap<>();

    /**
     * No instances; every member is static.
     */
    private Desk() {
    }

    /** Taps a home tile: the screen funClick opens. */
    static <T extends Activity> T tile(Activity home, String label) {
        // funClick performs the tile's action on the home screen; the screen it starts is taken
        // through next, so its request code is recorded.
        ActivityUtils.funClick(home, label);
        return TestApp.start(next(home));
    }

    /** The next screen an activity started, remembering whether it waits for a result. */
    static Intent next(Activity a) {
        // Returns null when nothing was started, so click can report that no screen opened.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        shadowOf(a).getNextStartedActivity(); // the same start in Robolectric's other list
        // CODES is keyed by identity, so back must be given this exact intent object, not an equal
        // copy.
        CODES.put(started.intent, started.requestCode);
        return started.intent;
    }

    /** Waits for the activity to start a screen and starts it. */
    static <T extends Activity> T opened(Activity a) {
        // peek leaves the start in place so next can consume it from both lists.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return TestApp.start(next(a));
    }

    /** Clicks a view; returns the screen it starts (null if none). */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 100 ms of idling lets work the click posted run before the start is looked for.
        TestApp.idle(100);
        return next(a);
    }

    /** Hands a finished child's result back to its caller, as Android does when it was started for one. */
    static void back(Activity caller, Intent started, Activity child) {
        // The child must finish within until's 10 s. A negative code means it was started without
        // waiting for a result, so the caller gets nothing.
        until(child::isFinishing);
        assertTrue(child.isFinishing());
        if (CODES.get(started) >= 0) {
            shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        TestApp.idle(100);
    }

    /** Taps a room of a floor in a room list. */
    static void room(Activity rooms, int floor, int room) {
        ExpandableListView qq = rooms.findViewById(R.id.qqlv);
        qq.expandGroup(floor);
        // The floor must be expanded first, since a collapsed group's children have no flat
        // position. Example: with group 0 expanded, floor 0, room 1 is flat index 2 (the group row
        // at 0, its first child at 1).
        qq.performItemClick(null, qq.getFlatListPosition(ExpandableListView.getPackedPositionForChild(floor, room)), 0);
    }

    /** Picks a student: floor, room, then the bed row; the picker hands the student back to the form. */
    static void pick(Activity form, int floor, int room, int bed) {
        // The form starts the room list and waits for a result; back hands the picked student to
        // the form once the list finishes.
        Intent started = click(form, R.id.ll_choose_visit);
        Activity rooms = TestApp.start(started);
        room(rooms, floor, room);
        item(rooms.findViewById(R.id.lv_stulist), bed);
        back(form, started, rooms);
    }

    static void item(AdapterView<?> list, int position) {
        // No view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    /** Adds an item from the label dialog: a label, one more than one, then "add". */
    static void label(Activity form, int tag) {
        Intent started = click(form, R.id.tv_tip_addTag);
        Activity dialog = TestApp.start(started);
        ViewGroup tags = dialog.findViewById(R.id.tag_label);
        // Waits until the dialog has built the tag at that index.
        until(() -> tags.getChildCount() > tag);
        tags.getChildAt(tag).performClick();
        dialog.findViewById(R.id.add).performClick();
        // add raises the count from one, and btn_addThing then confirms the item.
        dialog.findViewById(R.id.btn_addThing).performClick();
        back(form, started, dialog);
    }

    /** Takes a photo: taps the add cell, and the camera writes a picture where the intent asks. */
    static void photo(Activity form) {
        // Item 0 of the photo grid is the add cell; snap then supplies the picture the camera
        // would.
        item(form.findViewById(R.id.gv_visit_photo), 0);
        TestApp.snap(form);
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** Lets the app run until the condition holds (at most 10 s). */
    static void until(BooleanSupplier done) {
        // The deadline is wall-clock. A condition that never holds costs 10 s and returns without
        // failing, so callers assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            TestApp.idle(50);
        }
        // The final idle lets work posted when the condition came true run.
        TestApp.idle(50);
    }

    /** Turns the network off or back on. */
    static void net(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection; on builds a connected Wi-Fi
        // network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The rows of a list, without an XListView's header and footer. */
    static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // XListView wraps its adapter to add header and footer rows, so counts and positions come
        // from the wrapped adapter.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Waits for a list to show at least one row, and returns the view of row i. */
    static View row(ListView list, int i) {
        until(() -> rows(list).getCount() > i);
        // With no recycled view, getView builds a fresh row rather than returning one on screen.
        return rows(list).getView(i, null, list);
    }
}
