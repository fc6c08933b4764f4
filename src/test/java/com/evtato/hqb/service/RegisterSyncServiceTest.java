/*
 * Robolectric check that offline registrations reach the server. Eight rows covering the
 * funcType/type pairs are written into GradeService the way the offline screens save them.
 * MainActivity then shows a tip counting them, and its upload icon starts RegisterSyncService,
 * which the test runs itself. The test waits for the progress overlay to hide. It then reads each
 * list endpoint back as the signed-in account to find every record by its memo, along with any
 * photo link. row() builds one stored record on top of CallWSUtil.getParaMap.
 */
package com.evtato.hqb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.TestApp;
import com.evtato.hqb.activity.MainActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

/** Offline registrations uploaded from the home screen's upload icon. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSyncServiceTest {
    /**
     * Base of the list endpoints read back after the upload.
     */
    static final String API = "http://ap.dorm-service.example/Apartment/";

    @Test
    public void uploadIconSendsEveryOfflineRecord() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        TestApp.signIn("admin");
        // The query uses the adminid, schoolCode and token saved at sign-in, so the lists are read
        // as the same account.
        String q = "?adminid=" + SharePreUtils.read(c, "adminid") + "&schoolcode=" + SharePreUtils.read(c, "schoolCode")
                + "&token=" + SharePreUtils.read(c, "token");
        // rows as VisitRejisterActivity.saveInLoacl (and RegInfoActivity's for a non-student key) write them offline
        GradeService ser = new GradeService(c);
        // Each memo, of the form 离线26-funcType, is unique, so every record can be found in the
        // lists afterwards.
        ser.insertRegisterRecord(row(c, 0, 0, "访客甲", "110101199001011234", "2", "离线26-0", true, null));
        ser.insertRegisterRecord(row(c, 1, 0, "张伟(2018001)", "", "0", "离线26-1", false, null));
        // funcType 1 with type 2 is a non-student borrower, so row() leaves its bedid and
        // studentKey blank.
        ser.insertRegisterRecord(row(c, 1, 2, "修锁师傅", "110101199001015678", "1", "离线26-1n", true, null));
        ser.insertRegisterRecord(row(c, 2, 1, "张伟(2018001)", "", "0", "离线26-2", true, "[{\"articlename\":\"电脑\",\"articlenum\":\"1\"}]"));
        ser.insertRegisterRecord(row(c, 3, 0, "张伟(2018001)", "", "0", "离线26-3", true, null));
        ser.insertRegisterRecord(row(c, 4, 0, "张伟(2018001)", "", "0", "离线26-4", true, null));
        ser.insertRegisterRecord(row(c, 9, 2, "张伟(2018001)", "", "1", "离线26-9", true, null));
        ser.insertRegisterRecord(row(c, 10, 1, "张伟(2018001)", "", "0", "离线26-10", true, "[{\"itemname\":\"蜡烛\",\"num\":\"2\"}]"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tip = main.findViewById(R.id.tv_register_tip);
        // The count of two comes from the two funcType 1 rows, the student's key and the lock
        // repairer's.
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("2条借钥匙记录"));
        main.findViewById(R.id.iv_register_sync).performClick();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RegisterSyncService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start without running the service, so the test builds it from
        // the recorded intent and delivers one start command.
        Robolectric.buildService(RegisterSyncService.class, started).create().startCommand(0, 1);
        // Polls for at most 300 rounds of 100 idle ms, up to 30 seconds, until the sync overlay
        // hides.
        for (int i = 0; i < 300 && main.findViewById(R.id.rl_register_sync).getVisibility() != View.GONE; i++) {
            TestApp.idle(100);
        }
        assertEquals(View.GONE, main.findViewById(R.id.rl_register_sync).getVisibility());
        assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
        // An empty count per type means that every offline row was cleared after the upload.
        assertEquals(0, ser.getRegisterCountByType().size());

        String visits = TestApp.get(API + "register/visitrecord/get_list" + q);
        // The visit's memo must be followed by a memoPath that is an http link, which shows that
        // its photo was uploaded.
        assertTrue(visits, visits.matches("(?s).*离线26-0\",\"memoPath\":\"http[^\"]+\".*"));
        String keys = TestApp.get(API + "register/borrowkey/get_list" + q);
        assertTrue(keys, keys.contains("离线26-1\"") && keys.matches("(?s).*修锁师傅.*离线26-1n.*\"fileid\":\"http.*"));
        // The article JSON comes back rendered as name*num, here 电脑*1.
        assertTrue(TestApp.get(API + "register/large/getstuallmessage" + q).matches("(?s).*电脑\\*1.*"));
        assertTrue(TestApp.get(API + "register/backlate/get_list" + q).matches("(?s).*离线26-3\",.*\"memopath\":\"http.*"));
        assertTrue(TestApp.get(API + "register/nightout/getlistnight" + q).contains("离线26-4"));
        assertTrue(TestApp.get(API + "inout/abnormalinoutrecord/get_inoutlist_android" + q).matches("(?s).*离线26-9.*\"fileid\":\"http.*"));
        String ill = TestApp.get(API + "register/registerillegarecord/get_recordlist" + q);
        // The violation items also come back as itemname*num: 蜡烛*2.
        assertTrue(ill, ill.contains("离线26-10") && ill.contains("蜡烛*2"));
    }

    private static Map<String, Object> row(Context c, int funcType, int type, String name, String idno, String parameterType,
                                           String memo, boolean photo, String illJson) throws Exception {
        Map<String, Object> p = CallWSUtil.getParaMap(c);
        p.put("name", name);
        p.put("time", "2024-05-06 22:30");
        // Only the funcType 1, type 2 combination gets an empty bed and student; every other row
        // uses bed 9001 and student 10001_2018001.
        p.put("bedid", type == 2 && funcType == 1 ? "" : "9001");
        p.put("phone", "13800001111");
        p.put("studentKey", type == 2 && funcType == 1 ? "" : "10001_2018001");
        p.put("memo", memo);
        p.put("roomid", "5001");
        p.put("funcType", funcType);
        p.put("type", type);
        p.put("idno", idno);
        p.put("parameterType", parameterType);
        p.put("illJson", illJson);
        if (photo) {
            // The file name joins funcType and type; for example, funcType 1 and type 2 give
            // p12.jpg.
            File f = new File(c.getExternalCacheDir(), "p" + funcType + type + ".jpg");
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            }
            // imgpaths is a one-element list holding the written file's path.
            p.put("imgpaths", Arrays.asList(f.getPath()));
        }
        return p;
    }
}
