/*
 * Drives three custom widgets directly with measure/layout and synthetic MotionEvents, with no
 * activity around them. LockPatternView reports each finished drawing as a digit string through
 * its OnLockListener. XListView calls its listener from autoRefresh, from footer taps and from a
 * pull-down gesture. WheelView reports item changes and the start and end of scrolling. The
 * layout() and touch() helpers give the views bounds and events before each check.
 */
package com.evtato.hqb.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.evtato.hqb.widget.wheel.views.LockPatternView;
import com.evtato.hqb.widget.wheel.views.OnWheelChangedListener;
import com.evtato.hqb.widget.wheel.views.OnWheelScrollListener;
import com.evtato.hqb.widget.wheel.views.WheelView;
import com.evtato.hqb.widget.wheel.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gesture lock, the pull-to-refresh list and the wheel picker do what their screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A height of 0 or less measures the height as UNSPECIFIED, so the view picks its own height;
     * the wheel uses this.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the measured size gives the view the bounds that touch coordinates are
        // tested against.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Every event gets a down time of 0, and the caller sets only its time, action and
        // position. The event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void lockPatternTurnsADrawnPathIntoItsSequence() {
        LockPatternView lock = new LockPatternView(context);
        // 300 x 300: cells of 100, dot centres at 50 / 150 / 250, dots numbered 1..9 row by row
        layout(lock, 300, 300);
        final List<String> passwords = new ArrayList<>();
        lock.setLockListener(new LockPatternView.OnLockListener() {
            @Override
            public void getStringPassword(String password) {
                passwords.add(password);
            }

            @Override
            public boolean isPassword() {
                return false;
            }
        });
        // an "L": top-left, down the left column, then right along the bottom row
        touch(lock, MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(lock, MotionEvent.ACTION_MOVE, 10, 50, 100);   // between two dots: nothing
        touch(lock, MotionEvent.ACTION_MOVE, 20, 50, 150);
        touch(lock, MotionEvent.ACTION_MOVE, 30, 50, 250);
        touch(lock, MotionEvent.ACTION_MOVE, 40, 150, 250);
        touch(lock, MotionEvent.ACTION_MOVE, 50, 50, 250);   // back over a used dot: not repeated
        touch(lock, MotionEvent.ACTION_UP, 60, 50, 250);
        // The path 1-4-7-8 yields one string, reported once on ACTION_UP.
        assertEquals(Arrays.asList("1478"), passwords);

        // a new gesture starts from scratch: the diagonal
        touch(lock, MotionEvent.ACTION_DOWN, 100, 50, 50);
        touch(lock, MotionEvent.ACTION_MOVE, 110, 150, 150);
        touch(lock, MotionEvent.ACTION_MOVE, 120, 250, 250);
        touch(lock, MotionEvent.ACTION_UP, 130, 250, 250);
        // The second gesture reports only its own dots, 1, 5 and 9, so nothing carries over from
        // the first.
        assertEquals(Arrays.asList("1478", "159"), passwords);
    }

    @Test
    public void xListViewCallsRefreshAndLoadMore() {
        XListView list = new XListView(context);
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(true);
        final List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));

        // onRefresh runs synchronously, so it is already recorded on the next line.
        list.autoRefresh();
        assertEquals(Arrays.asList("refresh"), calls);
        // Ends the refresh so that the later pull can refresh again.
        list.stopRefresh();

        // tapping the footer loads more; a second tap while loading is ignored
        View footer = list.findViewById(R.id.widget_xlv_footer_content);
        footer.performClick();
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
        // setString sets the footer hint that stopLoadMore shows.
        list.setString("已经是全部了!");
        list.stopLoadMore();
        assertEquals("已经是全部了!",
                ((TextView) list.findViewById(R.id.widget_xlv_footer_hint)).getText().toString());
        // Once stopLoadMore has run, a tap on the footer loads again.
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
        list.stopLoadMore();

        // pulling down from the top well past the header height and letting go refreshes
        // (the touch starts on the empty area below the rows, so the list itself gets every event)
        layout(list, 480, 800);
        touch(list, MotionEvent.ACTION_DOWN, 0, 100, 400);
        // The finger moves 300 px down in two steps, from 400 to 700.
        touch(list, MotionEvent.ACTION_MOVE, 50, 100, 550);
        touch(list, MotionEvent.ACTION_MOVE, 100, 100, 700);
        touch(list, MotionEvent.ACTION_UP, 150, 100, 700);
        assertEquals(Arrays.asList("refresh", "more", "more", "refresh"), calls);
    }

    @Test
    public void wheelViewReportsTheChosenItem() {
        WheelView wheel = new WheelView(context);
        AbstractWheelTextAdapter adapter = new AbstractWheelTextAdapter(context, R.layout.item_birth_year, 0, 0, 30, 20) {
            @Override
            public int getItemsCount() {
                return 10;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return "item" + index;
            }
        };
        adapter.setItemTextResource(R.id.tempValue);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(adapter);
        // Holds the last old and new values passed to onChanged; -1 means that it hasn't been
        // called.
        final int[] change = {-1, -1};
        final List<String> scrolling = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                change[0] = oldValue;
                change[1] = newValue;
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                scrolling.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                scrolling.add("finished");
            }
        });

        wheel.setCurrentItem(4);
        assertEquals(4, wheel.getCurrentItem());
        // setCurrentItem reports the change at once, from the initial item 0 to item 4.
        assertEquals(0, change[0]);
        assertEquals(4, change[1]);

        // wrap_content height = 3 visible items, so one item is a third of it
        layout(wheel, 300, 0);
        // With 3 visible items, one item takes a third of the measured height.
        int itemHeight = wheel.getMeasuredHeight() / 3;
        assertTrue(itemHeight > 0);
        int center = wheel.getMeasuredHeight() / 2;
        // dragging the content up by two items chooses the item two further down
        touch(wheel, MotionEvent.ACTION_DOWN, 0, 150, center);
        touch(wheel, MotionEvent.ACTION_MOVE, 100, 150, center - 2 * itemHeight);
        // The wheel changes items during the drag itself, before release: 4 plus two items gives
        // 6.
        assertEquals(6, wheel.getCurrentItem());
        assertEquals(4, change[0]);
        assertEquals(6, change[1]);
        // A still MOVE comes long after the drag, then the UP at the same point.
        touch(wheel, MotionEvent.ACTION_MOVE, 900, 150, center - 2 * itemHeight);
        touch(wheel, MotionEvent.ACTION_UP, 1000, 150, center - 2 * itemHeight);
        // Idling for 3 seconds runs the wheel's posted scrolling frames until it settles, which is
        // when onScrollingFinished fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("started", "finished"), scrolling);
        // After settling, the current item matches the last change reported.
        assertEquals(wheel.getCurrentItem(), change[1]);
    }
}
