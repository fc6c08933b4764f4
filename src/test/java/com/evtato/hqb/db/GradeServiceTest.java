/*
 * Exercises GradeService's local tables and JsonUtils' login parsing on the Robolectric
 * application context. The tables cover accounts with their gesture passwords, grades with a sync
 * flag, and registration records counted by function type. Each test gets a fresh service in
 * setUp, writes rows through the insert and add methods and reads them back through the queries.
 * Marking a row synced removes it from the unsynced lists and from the counts.
 */
package com.evtato.hqb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local tables behind login, grading and the offline registrations. */
@RunWith(RobolectricTestRunner.class)
public class GradeServiceTest {
    /**
     * A login reply in the server's shape; flatIds and collegeids hold quoted, comma-separated
     * ids.
     */
    private static final String LOGIN_REPLY = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"adminId\":\"42\","
            + "\"token\":\"t1\",\"userAccount\":\"zhangsan\",\"userName\":\"张三\",\"schoolCode\":\"10001\","
            + "\"flatIds\":\"'12','15'\",\"collegeids\":\"'3','4'\",\"classIds\":\"30\",\"roleId\":\"2\","
            + "\"roleName\":\"宿管\",\"flatJobNumber\":\"A01\",\"flatPhone\":\"13800000000\",\"extend\":\"\"}}";

    private Context context;
    private GradeService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        service = new GradeService(context);
    }

    @Test
    public void loginReplyIsParsed() {
        Map<String, Object> map = JsonUtils.parseUserInfo(LOGIN_REPLY);
        // The admin id is stored under both adminid and adminId.
        assertEquals("42", map.get("adminid"));
        assertEquals("42", map.get("adminId"));
        // flatids has its quotes removed while flatIds keeps the raw form, so "'12','15'" becomes
        // "12,15".
        assertEquals("12,15", map.get("flatids"));
        assertEquals("'12','15'", map.get("flatIds"));
        // collegeids is unquoted the same way, "'3','4'" to "3,4".
        assertEquals("3,4", map.get("collegeids"));
        assertEquals("10001", map.get("schoolCode"));
        assertEquals("", map.get("extend"));
        // a key the reply lacks reads as ""
        assertEquals("", JsonUtils.parseUserInfo("{\"code\":0,\"data\":{}}").get("userName"));
    }

    @Test
    public void accountAndItsGesture() {
        Map<String, Object> map = JsonUtils.parseUserInfo(LOGIN_REPLY);
        map.put("password", "123456");
        service.addAccount(map);
        // Adding the same admin twice leaves one row.
        service.addAccount(map);
        // one row per admin
        assertEquals(Collections.singletonList("zhangsan"), service.getAccountList());
        Map<String, Object> account = service.getAdminList().get(0);
        assertEquals("12,15", account.get("flatids"));
        assertEquals("123456", account.get("password"));
        // A known account with no gesture reads null, while an unknown admin id reads an empty
        // string.
        assertNull(service.getGesturePwd("42"));
        assertEquals("", service.getGesturePwd("7"));

        // the gesture goes to the account of the current "adminid"
        SharePreUtils.put(context, "adminid", "42");
        // addGesturePwd takes no admin id and uses adminid from SharedPreferences, so the put
        // above must come first.
        service.addGesturePwd("1478");
        assertEquals("1478", service.getGesturePwd("42"));

        service.deleteAccount("42");
        assertTrue(service.getAccountList().isEmpty());
    }

    @Test
    public void gradeNotSyncedThenSynced() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("roomid", "5001");
        // Today's date lets isGradedRecord, which looks up by date, type and admin, find the row.
        map.put("date", TimeUtils.getSysdate());
        map.put("type", 1);
        map.put("bedscoreitem", "[]");
        map.put("scoreitem", "[{\"itemid\":1,\"score\":5}]");
        map.put("typeid", 1);
        map.put("bedtypeid", 2);
        map.put("tableid", 3);
        map.put("currentweek", 5);
        map.put("checkid", 0);
        // sync 0 is what getNotSyncGrade selects.
        map.put("sync", 0);
        map.put("pic", "[]");
        map.put("itemlist", "[]");
        map.put("passed", 1);
        map.put("adminid", "43");
        assertTrue(service.insertGrade(map));
        assertTrue(service.isGraded("5001", 1));
        assertTrue(service.isGradedRecord(TimeUtils.getSysdate(), 1, "43"));
        assertEquals(1, service.recordCount(1, "43"));

        List<Map<String, Object>> pending = service.getNotSyncGrade("43", 0);
        assertEquals(1, pending.size());
        assertEquals("5001", pending.get(0).get("roomid"));
        assertEquals(1, pending.get(0).get("type"));

        // modifySyn sets sync to 1, so the row leaves the unsynced list and selectGradeByRoomid
        // reads sync 1.
        service.modifySyn(pending.get(0), 0);
        assertTrue(service.getNotSyncGrade("43", 0).isEmpty());
        assertEquals(1, service.selectGradeByRoomid("5001", "1").get("sync"));
    }

    @Test
    public void registrationsCountedByType() {
        // Admin 44 registers type 2 twice and type 5 once; admin 45 registers type 2 once.
        register(2, "44");
        register(2, "44");
        register(5, "44");
        register(2, "45");

        // Per-admin counts for 44: type 2 twice, type 5 once.
        Map<Object, Object> counts = counts(service.getRegisterCountByType("44"));
        assertEquals(2, counts.size());
        assertEquals(2, counts.get(2));
        assertEquals(1, counts.get(5));
        // Without an admin id the counts cover everyone: type 2 totals 3.
        assertEquals(3, counts(service.getRegisterCountByType()).get(2));

        // a synced record is no longer counted
        List<Map<String, Object>> pending = service.getNotSyncRegister();
        assertEquals(4, pending.size());
        // Only admin 45's record is marked synced, so type 2 falls to 2 and the pending list to 3.
        for (Map<String, Object> record : pending) {
            if ("45".equals(record.get("adminid"))) {
                service.modifyRegisterSync(record);
            }
        }
        assertEquals(2, counts(service.getRegisterCountByType()).get(2));
        assertEquals(3, service.getNotSyncRegister().size());
    }

    private void register(int funcType, String adminid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("funcType", funcType);
        map.put("schoolcode", "10001");
        map.put("studentKey", "10001_2017001");
        map.put("name", "张三");
        map.put("time", "2019-07-10 08:30");
        map.put("adminid", adminid);
        service.insertRegisterRecord(map);
    }

    /**
     * Keys each row's count by its funcType; a repeated funcType would keep the last count.
     */
    private static Map<Object, Object> counts(List<Map<String, Object>> list) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (Map<String, Object> row : list) {
            map.put(row.get("funcType"), row.get("count"));
        }
        return map;
    }
}
