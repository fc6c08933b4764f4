/*
 * Exercises the home screen that a full sign-in reaches. Before signing in, it seeds the local
 * database with one unsynced grade and three offline registrations. It then checks the
 * pending-upload tip, every function tile across the pager pages and the intent each one starts,
 * the sync badges on two tiles, and the building switcher popup. The private grid helper swipes
 * the pager to a page and picks that page's laid-out GridView by the page number its AppAdapter
 * reports, so tile checks read the views a user would see. homeWithoutBuildings starts
 * MainActivity directly, with no sign-in, to check the building label.
 */
package com.evtato.hqb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.adapter.AppAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.service.RegisterSyncService;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home grid after the first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context shared by the GradeService writes and the SharePreUtils reads, so both
     * see the same database and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeGrid() {
        // an unsynced base grade of the admin and three offline registrations, kept before this sign-in
        GradeService db = new GradeService(app);
        // One map is reused: first inserted as the grade row, then, with funcType added, as each
        // registration record, so all four rows carry the same roomid, date, type, sync and
        // adminid values.
        Map<String, Object> row = new HashMap<>();
        row.put("roomid", "1201");
        row.put("date", "1");
        row.put("type", 0);
        row.put("sync", 0);
        row.put("adminid", "1");
        db.insertGrade(row);
        // funcType 0 once and 3 twice; the tip asserted below reports them as 1 visitor record and
        // 2 late-return records.
        for (int type : new int[]{0, 3, 3}) {
            row.put("funcType", type);
            db.insertRegisterRecord(row);
        }
        // signIn walks launcher, login, gesture setup and data download, and returns the home
        // activity it ends on.
        MainActivity main = LoginJobsTest.signIn();
        assertEquals("1条访客登记记录 2条晚归记录 待上传",
                ((TextView) main.findViewById(R.id.tv_register_tip)).getText().toString());
        main.findViewById(R.id.iv_register_sync).performClick();
        // getNextStartedService takes the queued service intent off the shadow, so the later
        // SyncService check sees only services started after this point.
        assertEquals(RegisterSyncService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // the pad setting's functions, six a page, each tile opening its screen
        ViewPager pager = main.findViewById(R.id.myviewpager);
        // Three page indicator children for the 18 tiles listed below at six a page.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
        List<String> tiles = new ArrayList<>();
        // Each click queues exactly one started activity, and getNextStartedActivity removes it,
        // so every click is paired with its own intent.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            GridView grid = grid(pager, page);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                Intent to = shadowOf(main).getNextStartedActivity();
                String name = to.getComponent().getClassName();
                // Builds label=SimpleClassName:type, plus :comfrom when that extra exists, with
                // type defaulting to 0; for example, the 宿舍考评 tile opening GradetypeActivity with
                // type 1 and comfrom Grade yields "宿舍考评=GradetypeActivity:1:Grade".
                tiles.add(grid.getAdapter().getItem(i) + "=" + name.substring(name.lastIndexOf('.') + 1) + ":"
                        + to.getIntExtra("type", 0) + (to.hasExtra("comfrom") ? ":" + to.getStringExtra("comfrom") : ""));
            }
        }
        // The list order is page order and then grid position, so moving a tile in the setting
        // changes this expectation.
        assertEquals(Arrays.asList("访客登记=VisitActivity:1", "借钥匙=BorrowKeyActivity:1", "大宗物品出入登记=VisitRejisterActivity:2",
                "晚归=VisitRejisterActivity:3", "晚出=VisitRejisterActivity:4", "宿舍考评=GradetypeActivity:1:Grade",
                "考评记录=GradetypeActivity:1:Record", "寝室考评=SDGradetypeActivity:1:Grade", "寝室检查=RoomCheckActivity:1",
                "宿舍检查=KDGradetypeActivity:1", "假期留宿名单=BackLateRecordActivity:8", "宿舍花名册=RoomActivity:6",
                "人员变动记录=StuChangeRecordActivity:7", "异常出入登记=VisitRejisterActivity:9", "违章物品管理=VisitRejisterActivity:10",
                "报到登记=KDLogin:1", "报到记录=SDRegistrationRecordActivity:1", "报修系统=RepairSystemActivity:1"), tiles);

        // the unsynced grade marks the 宿舍考评 tile (page 1, 6th) and its badge starts that upload; 寝室考评 stays synced
        ImageView badge = grid(pager, 0).getChildAt(5).findViewById(R.id.iv_sync);
        // getCreatedFromResId checks which drawable resource the badge was built from, not how it
        // looks.
        assertEquals(R.drawable.sync, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // Page index 1, child 1 is the eighth tile overall, 寝室考评.
        ImageView synced = grid(pager, 1).getChildAt(1).findViewById(R.id.iv_sync);
        assertEquals(R.drawable.sync_finish, shadowOf(synced.getDrawable()).getCreatedFromResId());
        badge.performClick();
        assertEquals(SyncService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // the building switcher
        TextView current = main.findViewById(R.id.right_tv);
        assertEquals("当前楼栋：北区-1号楼", current.getText().toString());
        current.performClick();
        // The switcher opens a PopupWindow rather than a dialog, so it is read from the
        // application shadow's latest popup.
        ListView flats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popDialog);
        // Position 1 picks the second listed building; both the label and the stored currentflatid
        // must follow the choice.
        flats.performItemClick(null, 1, 1);
        assertEquals("当前楼栋：南区-2号楼", current.getText().toString());
        assertEquals("15", SharePreUtils.read(app, "currentflatid"));
    }

    /** With no building stored the home screen still starts, naming no building. */
    @Test
    public void homeWithoutBuildings() {
        // setup() drives the activity through create, start and resume. No sign-in ran in this
        // test, so no building list is stored.
        ActivityController<MainActivity> bare = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", ((TextView) bare.get().findViewById(R.id.right_tv)).getText().toString());
        bare.destroy();
    }

    /** The laid-out grid of a page, shown as a user would swipe to it. */
    private static GridView grid(ViewPager pager, int page) {
        // Jumps without animation and then idles, so the pager's children are laid out before they
        // are searched.
        pager.setCurrentItem(page, false);
        TestApp.idle(100);
        // ViewPager also keeps neighbouring pages as children, in no fixed order, so the page is
        // matched by its adapter's page number rather than by child index; every child is assumed
        // to be a GridView with an AppAdapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((AppAdapter) ((GridView) child).getAdapter()).getPage() == page) {
                return (GridView) child;
            }
        }
        // Reached when no laid-out child belongs to the requested page.
        throw new AssertionError("no page " + page);
    }
}
