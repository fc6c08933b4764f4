// Stand-in for the unavailable backend: every endpoint the app calls, routed by path, answering from Store.
package backend;

import backend.Backend.Reply;
import backend.Backend.Req;

import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Store.*;

@SuppressWarnings("unchecked")
final class Api {
    interface H {
        Object on(Req r) throws Exception;
    }

    private static final Map<String, H> routes = new LinkedHashMap<>();
    /** The context segment the apartment URLs carry before the module path (stripped once). */
    private static final List<String> CONTEXTS = Arrays.asList("Geese_Apartment", "Apartment", "apartment", "api");
    private static final String[] RELATIONS = {"父母", "亲戚", "同学", "老师", "朋友", "其他"};
    /** Set by a run through stub/status: every other request answers it with no body (302: captive portal, 503: down). */
    private static int status;

    private static void on(String path, H h) {
        routes.put(path, h);
    }

    static Object dispatch(Req r) throws Exception {
        String p = r.path.replaceAll("^/+|/+$", "");
        int slash = p.indexOf('/');
        if (slash > 0 && CONTEXTS.contains(p.substring(0, slash))) {
            p = p.substring(slash + 1);
        }
        if (status != 0 && !p.startsWith("stub/")) {
            return new Reply(status, "text/html", new byte[0]);
        }
        if ("PUT".equals(r.method)) {
            return putObject(p, r.body);
        }
        H h = routes.get(p);
        for (Map.Entry<String, H> e : routes.entrySet()) {
            if (h == null && p.endsWith("/" + e.getKey())) {
                h = e.getValue();
            }
        }
        if (h == null && routes.containsKey(r.s("methodname"))) {
            h = routes.get(r.s("methodname"));
        }
        if (h != null) {
            return h.on(r);
        }
        if (objects.containsKey(p)) {
            return new Reply(200, p.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : p.endsWith(".png") ? "image/png" : "image/jpeg", objects.get(p));
        }
        return p.isEmpty() ? Reply.html("<html><head><meta charset=\"utf-8\"><title>宿舍管理</title></head>"
                + "<body><h3>宿舍管理服务</h3><p>" + str(obj(seed, "school"), "name") + "</p></body></html>") : null;
    }

    // ---------- envelopes ----------

    static Map<String, Object> ok() {
        return m("code", 0, "msg", "ok");
    }

    static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> o = ok();
        o.put(key, value);
        return o;
    }

    static Map<String, Object> fail(String msg) {
        return m("code", 1, "msg", msg);
    }

    /** Registration / face-device envelope. */
    static Map<String, Object> rc(String code, String msg, Object param) {
        return m("returnCode", code, "msg", msg, "param", param);
    }

    /** {"code":0,"data":{"recordCount":n,"list":[page]}} with epage (1-based) and pagesize. */
    static Map<String, Object> paged(Req r, List<Map<String, Object>> rows) {
        int size = r.n("pagesize", 0), page = Math.max(1, r.n("epage", 1));
        int from = size > 0 ? (page - 1) * size : 0, to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
        List<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(strip(rows.get(i)));
        }
        return ok("data", m("recordCount", rows.size(), "list", list));
    }

    // ---------- who is asking ----------

    static Map<String, Object> admin(Req r) {
        Map<String, Object> a = find("admin", "adminId", r.any("adminid", "backadmin", "systemuserid"));
        if (a == null && !r.s("token").isEmpty()) {
            a = find("admin", "token", r.s("token"));
        }
        return a != null ? a : table("admin").get(0);
    }

    static List<String> adminFlats(Req r) {
        return r.s("adminid").isEmpty() && r.s("token").isEmpty() ? new ArrayList<>(flats.keySet())
                : (List<String>) admin(r).get("flatIds");
    }

    /** The flats asked for: the flatid list, else the admin's. */
    static List<String> flatIds(Req r) {
        return r.s("flatid").isEmpty() ? adminFlats(r) : Arrays.asList(r.s("flatid").replace("'", "").split(","));
    }

    static boolean inFlat(Req r, Map<String, Object> rec) {
        return r.s("flatid").isEmpty() || flatIds(r).contains(str(rec, "_flat"));
    }

    static String quoted(List<Object> ids) {
        StringBuilder sb = new StringBuilder();
        for (Object id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append("'").append(id).append("'");
        }
        return sb.toString();
    }

    /** "学院-班级" of a student. */
    static String classPath(Map<String, Object> s) {
        if (s == null) {
            return "";
        }
        return str(named("colleges", "collegeId", str(s, "collegeId")), "name") + "-"
                + str(named("classes", "classId", str(s, "classId")), "name");
    }

    static String bedOf(Req r, Map<String, Object> s) {
        String bed = r.s("bedid");
        return bed.isEmpty() && s != null ? bedOfStudent.getOrDefault(str(s, "number"), "") : bed;
    }

    /** "电脑*1,书包*2" from the JSON list the form sends. */
    static String goods(String json, String nameKey, String numKey) {
        StringBuilder sb = new StringBuilder();
        if (json.startsWith("[")) {
            for (Map<String, Object> g : (List<Map<String, Object>>) GSON.fromJson(json,
                    new TypeToken<List<Map<String, Object>>>() {}.getType())) {
                sb.append(sb.length() > 0 ? "," : "").append(str(g, nameKey)).append("*").append(str(g, numKey));
            }
        }
        return sb.toString();
    }

    /** A register record about a student: the student's fields, the phone sent, the class path and flat. */
    static Map<String, Object> record(Req r, String idKey, Object id, Map<String, Object> s, String bed) {
        Map<String, Object> rec = m(idKey, id);
        if (s != null) {
            rec.putAll(studentRow(s));
        }
        rec.put("name", r.s("name").isEmpty() ? str(s, "name") : r.s("name"));
        rec.put("bedId", bed);
        rec.put("roomPath", path(bed));
        rec.put("phone", r.s("phone").isEmpty() ? str(s, "phone") : r.s("phone"));
        rec.put("coverpeople", classPath(s));
        rec.put("memo", r.s("memo"));
        rec.put("_flat", flatOf(bed));
        rec.put("_room", roomOfBed(bed));
        return rec;
    }

    static {
        config();
        places();
        registers();
        stayAndChanges();
        grading();
        files();
        repair();
        registration();
    }

    // ---------- 2.1 login, settings ----------

    private static void config() {
        on("public/login/login", r -> {
            Map<String, Object> a = find("admin", "userAccount", r.s("useraccount"));
            if (a == null || !str(a, "password").equals(r.s("password"))) {
                return m("code", 1, "msg", "账号或密码错误");
            }
            a.put("token", UUID.randomUUID().toString().replace("-", ""));
            return ok("data", m("adminId", str(a, "adminId"), "token", a.get("token"), "userAccount", str(a, "userAccount"),
                    "userName", str(a, "userName"), "schoolCode", schoolCode(),
                    "flatIds", quoted((List<Object>) a.get("flatIds")), "collegeids", quoted((List<Object>) a.get("collegeIds")),
                    "classIds", str(a, "classIds"), "roleId", str(a, "roleId"), "roleName", str(a, "roleName"),
                    "flatJobNumber", str(a, "flatJobNumber"), "flatPhone", str(a, "flatPhone"), "extend", str(a, "extend")));
        });
        on("public/login/edit_password", r -> {
            Map<String, Object> a = admin(r);
            if (!str(a, "password").equals(r.s("password"))) {
                return fail("原密码错误");
            }
            if (r.s("newpassword").isEmpty() || !r.s("newpassword").equals(r.s("renewpassword"))) {
                return fail("两次输入的新密码不一致");
            }
            a.put("password", r.s("newpassword"));
            return ok();
        });
        on("public/padset/get_pad_set", r -> ok("data", seed.get("padSet")));
        on("basesetup/timesetup/get_list", r -> {
            List<Object> semesters = new ArrayList<>();
            String year = "";
            for (Map<String, Object> s : list(seed, "semesters")) {
                Map<String, Object> c = new LinkedHashMap<>(s);
                long days = (System.currentTimeMillis() - millis(str(s, "startTime"))) / 86400000L;
                c.put("currentWeek", (int) Math.max(1, Math.min(((Number) s.get("countweek")).longValue(), days / 7 + 1)));
                semesters.add(c);
                if ("1".equals(str(s, "isCurrent"))) {
                    int y = Integer.parseInt(str(s, "startTime").substring(0, 4));
                    int from = str(s, "startTime").substring(5, 7).compareTo("08") >= 0 ? y : y - 1;
                    year = from + "-" + (from + 1) + "学年";
                }
            }
            Map<String, Object> o = ok("schoolYearName", year);
            o.put("data", Arrays.asList(m("schoolYearName", year, "semesterList", semesters)));
            return o;
        });
        on("mobil/version/get_version_msg", r -> ok("data", seed.get("version")));
        // a run publishes a version (those of versionName, versionCode, isNecessary that it gives): a small package
        // is made for it and served, and the version reply names its address and MD5
        on("stub/version", r -> {
            Map<String, Object> v = obj(seed, "version");
            for (String k : new String[]{"versionName", "versionCode", "isNecessary"}) {
                if (!r.s(k).isEmpty()) {
                    v.put(k, k.equals("versionName") ? r.s(k) : (Object) Long.valueOf(r.s(k)));
                }
            }
            long code = ((Number) v.get("versionCode")).longValue();
            String file = "stub/file/app-" + code + ".apk";
            byte[] apk = new byte[64 * 1024];
            new java.util.Random(code).nextBytes(apk);
            objects.put(file, apk);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
                md5.append(String.format("%02x", b));
            }
            v.putAll(m("downloadUrl", "http://server.example/" + file, "md5Value", md5.toString()));
            return ok("data", v);
        });
        // a run sets a status that every other request answers (0 ends it)
        on("stub/status", r -> {
            status = r.n("code", 0);
            return ok();
        });
        on("register/registertelsetup/get_tel_list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : list(seed, "telSetup")) {
                Map<String, Object> c = new LinkedHashMap<>(t);
                c.put("schoolcode", schoolCode());
                out.add(c);
            }
            return ok("data", out);
        });
        on("register/labelsetup/get_item_list", r -> ok("data", m("typelist", seed.get("labels"))));
    }

    // ---------- 2.2 flats, rooms, beds, students ----------

    private static void places() {
        on("flatdata/school/get_floor_list", r -> {
            List<String> mine = adminFlats(r);
            List<Object> campuses = new ArrayList<>();
            for (Map<String, Object> c : list(seed, "campuses")) {
                List<Object> areas = new ArrayList<>();
                for (Map<String, Object> a : list(c, "liveAreaList")) {
                    List<Object> fl = new ArrayList<>();
                    for (Object id : (List<Object>) a.get("flatIds")) {
                        Map<String, Object> f = flats.get(String.valueOf(id));
                        if (mine.contains(String.valueOf(id))) {
                            fl.add(m("flatId", str(f, "flatId"), "title", str(f, "title"), "sex", f.get("sex"), "listOrder", f.get("listOrder")));
                        }
                    }
                    if (!fl.isEmpty()) {
                        areas.add(m("title", str(a, "title"), "flatList", fl));
                    }
                }
                campuses.add(m("title", str(c, "title"), "liveAreaList", areas));
            }
            return ok("data", m("cmpusList", campuses));
        });
        on("mobil/basemsg/get_rooms_list", r -> {
            List<Object> out = new ArrayList<>();
            for (String fid : flatIds(r)) {
                Map<String, Object> f = flats.get(fid);
                if (f == null) {
                    continue;
                }
                List<Object> floorList = new ArrayList<>();
                for (Map<String, Object> fl : list(f, "floors")) {
                    List<Object> roomList = new ArrayList<>();
                    for (Map<String, Object> rm : list(fl, "rooms")) {
                        roomList.add(m("roomid", str(rm, "roomId"), "roomname", str(rm, "roomName"), "shortnames", "",
                                "listorder", fl.get("listOrder"), "listordereoom", rm.get("listOrder"), "purpose", str(rm, "purpose"),
                                "status", 0, "roomstyle", str(rm, "roomStyle"), "ftypeid", str(rm, "ftypeid"), "memo", "",
                                "stuCount", stuCount(rm), "collegeids", str(rm, "collegeIds")));
                    }
                    floorList.add(m("floorid", str(fl, "floorId"), "floorname", str(fl, "floorName"),
                            "collegeids", str(fl, "collegeIds"), "esclever", roomList));
                }
                out.add(m("flatid", fid, "flatname", str(f, "title"), "collegeids", str(f, "collegeIds"), "firlever", floorList));
            }
            return ok("data", out);
        });
        on("mobil/basemsg/flatdetail", r -> {
            List<Object> floorList = new ArrayList<>();
            for (String fid : flatIds(r)) {
                for (Map<String, Object> fl : list(flats.get(fid), "floors")) {
                    List<Object> roomList = new ArrayList<>();
                    for (Map<String, Object> rm : list(fl, "rooms")) {
                        List<Object> bedList = new ArrayList<>();
                        for (Map<String, Object> b : list(rm, "beds")) {
                            Map<String, Object> s = students.get(str(b, "student"));
                            Map<String, Object> cls = s == null ? null : named("classes", "classId", str(s, "classId"));
                            bedList.add(m("bedNum", str(b, "bedNum"), "bedid", str(b, "bedId"), "studentKey", key(s),
                                    "studentName", str(s, "name"), "studentNumber", str(s, "number"), "lock", 0,
                                    "status", s == null ? "0" : "1", "bedStatus", s == null ? 0 : 1, "headImgurl", str(s, "headImgurl"),
                                    "stusex", str(s, "sex"), "stucollegeName", str(named("colleges", "collegeId", str(s, "collegeId")), "name"),
                                    "stuclassName", str(cls, "name"), "phone", str(s, "phone"), "currentAddress", path(str(b, "bedId")),
                                    "teacherName", str(cls, "teacherName"), "teacherPhone", str(cls, "teacherPhone"), "flatid", fid,
                                    "collegeId", str(s, "collegeId"), "classId", str(s, "classId")));
                        }
                        roomList.add(m("roomid", str(rm, "roomId"), "roomname", str(rm, "roomName"), "bedList", bedList));
                    }
                    floorList.add(m("floorid", str(fl, "floorId"), "floorname", str(fl, "floorName"), "roomList", roomList));
                }
            }
            return ok("list", m("floorList", floorList));
        });
        on("flatdata/rooms/get_rooms_list", r -> {
            List<Object> floorList = new ArrayList<>();
            for (String fid : flatIds(r)) {
                for (Map<String, Object> fl : list(flats.get(fid), "floors")) {
                    List<Object> roomList = new ArrayList<>();
                    int beds = 0;
                    for (Map<String, Object> rm : list(fl, "rooms")) {
                        beds += list(rm, "beds").size();
                        roomList.add(m("listOrder", rm.get("listOrder"), "status", 0, "roomId", str(rm, "roomId"),
                                "roomName", str(rm, "roomName"), "roomStyle", str(rm, "roomStyle"), "typeId", str(rm, "ftypeid"),
                                "memo", "", "purpose", str(rm, "purpose"), "stuCount", stuCount(rm), "stucollegeid", str(rm, "collegeIds")));
                    }
                    floorList.add(m("floorName", str(fl, "floorName"), "floorType", "", "floorId", str(fl, "floorId"), "memo", "",
                            "listOrder", fl.get("listOrder"), "bedNum", beds, "collegeIds", str(fl, "collegeIds"), "roomList", roomList));
                }
            }
            return ok("data", m("floorList", floorList));
        });
        on("flatdata/rooms/get_all_room_people", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : list(rooms.get(r.s("roomid")), "beds")) {
                Map<String, Object> s = students.get(str(b, "student"));
                out.add(m("bedName", path(str(b, "bedId")), "bedId", str(b, "bedId"), "studentKey", key(s), "studentName", str(s, "name"),
                        "studentNumber", str(s, "number"), "headImgurl", str(s, "headImgurl"), "phone", str(s, "phone"),
                        "bedNum", Integer.parseInt(str(b, "bedNum"))));
            }
            return ok("list", out);
        });
        on("stmessage/tmessage/get_student_message", r -> {
            Map<String, Object> s = student(r.any("student_key", "studentkey"));
            if (s == null) {
                return fail("学生不存在");
            }
            Map<String, Object> cls = named("classes", "classId", str(s, "classId"));
            return ok("data", m("studentNumber", str(s, "number"), "name", str(s, "name"), "headImgurl", str(s, "headImgurl"),
                    "sex", str(s, "sex"), "birthDay", str(s, "birthDay"), "political", str(s, "political"), "nation", str(s, "nation"),
                    "origin", str(s, "origin"), "marital", "未婚", "identityCard", str(s, "idCard"), "collegeId", str(s, "collegeId"),
                    "collegeName", str(named("colleges", "collegeId", str(s, "collegeId")), "name"), "classId", str(s, "classId"),
                    "className", str(cls, "name"), "studentGrade", str(s, "grade"), "studentType", "本科",
                    "homeAddress", str(s, "homeAddress"), "phone", str(s, "phone"),
                    "currentAddress", path(bedOfStudent.getOrDefault(str(s, "number"), "")), "memo", "",
                    "teacherName", str(cls, "teacherName"), "teacherPhone", str(cls, "teacherPhone"), "statusName", "在校",
                    "degree", "本科", "fileId", 0));
        });
    }

    // ---------- 2.3 register records ----------

    private static void registers() {
        on("register/visitrecord/add_record", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            String bed = bedOf(r, s);
            int rel = r.n("visitrelation", 5);
            Map<String, Object> v = m("visitid", nextId(), "Status", 0, "name", r.s("name"), "peopleName", str(s, "name"),
                    "studentNumber", str(s, "number"), "studentKey", key(s), "coverpeople", classPath(s), "roomPath", path(bed),
                    "bedId", bed, "credential", r.s("credential"), "credentialType", r.n("credentialtype", 1), "phone", r.s("phone"),
                    "ationName", RELATIONS[rel >= 0 && rel < RELATIONS.length ? rel : 5],
                    "startTime", r.s("starttime").isEmpty() ? now() : r.s("starttime"), "endTime", "", "addTime", now(),
                    "memo", r.s("memo"), "memoPath", urls(r.any("fileid", "fileids")), "photoPath", str(s, "headImgurl"),
                    "spersonnelName", str(admin(r), "userName"), "epersonnelName", "", "_flat", flatOf(bed));
            table("visit").add(v);
            return ok();
        });
        on("register/visitrecord/out_floor", r -> {
            Map<String, Object> v = find("visit", "visitid", r.s("visitid"));
            if (v == null) {
                return fail("访客记录不存在");
            }
            v.put("Status", 1);
            v.put("endTime", r.s("endtime").isEmpty() ? now() : r.s("endtime"));
            v.put("epersonnelName", str(admin(r), "userName"));
            return ok();
        });
        on("register/visitrecord/get_list", r -> paged(r, select("visit",
                v -> inFlat(r, v) && (r.s("status").isEmpty() || r.s("status").equals(str(v, "Status"))))));

        // key loans: flag 1 student, 2 not a student
        on("register/borrowkey/add_record", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            if (s == null) {
                return fail("学生不存在");
            }
            if (openLoan(s) != null) {
                return fail("该学生已借钥匙未归还");
            }
            Map<String, Object> k = record(r, "id", nextId(), s, bedOf(r, s));
            k.putAll(m("flag", 1, "statusName", "未归还", "num", 1, "coverpeople", classPath(s),
                    "startTime", r.s("starttime").isEmpty() ? now() : r.s("starttime"), "endTime", "",
                    "bpersonnelName", str(admin(r), "userName"), "rpersonnelName", "", "fileid", urls(r.any("fileid", "fileids"))));
            table("key").add(k);
            return ok();
        });
        on("register/borrowkey/add_notstu_record", r -> {
            String target = r.s("roomid");
            table("key").add(m("id", nextId(), "flag", 2, "statusName", "未归还", "num", 1, "name", r.s("name"), "phone", r.s("phone"),
                    "idno", r.s("idno"), "isroom", r.n("isroom", 1), "roomPath", path(target),
                    "startTime", r.s("starttime").isEmpty() ? now() : r.s("starttime"), "endTime", "", "headurl", "",
                    "studentKey", "", "studentNumber", "", "bedId", "", "memo", r.s("memo"),
                    "bpersonnelName", str(admin(r), "userName"), "rpersonnelName", "", "fileid", urls(r.any("fileid", "fileids")),
                    "_flat", flatOf(target), "_room", r.n("isroom", 1) == 1 ? target : ""));
            return ok();
        });
        on("register/borrowkey/get_list", r -> {
            String kw = r.s("keyword");
            List<Map<String, Object>> rows = select("key", k -> inFlat(r, k)
                    && (r.s("status").isEmpty() || r.s("status").equals(str(k, "statusName")))
                    && (r.s("flag").isEmpty() || r.s("flag").equals(str(k, "flag")))
                    && (r.s("roomid").isEmpty() || r.s("roomid").equals(str(k, "_room")))
                    && (kw.isEmpty() || str(k, "name").contains(kw) || str(k, "studentNumber").contains(kw) || str(k, "roomPath").contains(kw)));
            if ("2".equals(r.s("sort"))) {
                java.util.Collections.reverse(rows);
            }
            return paged(r, rows);
        });
        on("register/borrowkey/query_roomid", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> b : list(rooms.get(r.s("roomid")), "beds")) {
                if (students.containsKey(str(b, "student"))) {
                    rows.add(loanRow(students.get(str(b, "student"))));
                }
            }
            return paged(r, rows);
        });
        on("register/borrowkey/query_name_studentkey", r -> {
            String kw = r.any("keyword", "stuno", "studentnumber");
            List<String> mine = adminFlats(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : students.values()) {
                String bed = bedOfStudent.getOrDefault(str(s, "number"), "");
                if (!kw.isEmpty() && mine.contains(flatOf(bed))
                        && (str(s, "name").contains(kw) || str(s, "number").equals(kw) || key(s).equals(kw))) {
                    rows.add(loanRow(s));
                }
            }
            return paged(r, rows);
        });
        H giveBack = r -> {
            Map<String, Object> k = find("key", "id", r.any("borrowkeyid", "borrowkeyId", "id", "keyid"));
            if (k == null) {
                return fail("借用记录不存在");
            }
            if ("已归还".equals(str(k, "statusName"))) {
                return fail("钥匙已归还");
            }
            k.putAll(m("statusName", "已归还", "num", 0, "endTime", r.s("endtime").isEmpty() ? now() : r.s("endtime"),
                    "rpersonnelName", str(admin(r), "userName")));
            return ok();
        };
        on("register/borrowkey/return_key", giveBack);
        on("register/borrowkey/return_notstu", giveBack);

        on("register/backlate/add_record", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            Map<String, Object> b = record(r, "backLateId", nextId(), s, bedOf(r, s));
            b.put("backLateTime", r.s("backlatetime").isEmpty() ? now() : r.s("backlatetime"));
            b.put("memopath", urls(r.s("memopath")));
            table("backlate").add(b);
            return ok();
        });
        on("register/backlate/get_list", r -> paged(r, select("backlate", b -> inFlat(r, b))));
        on("register/nightout/insertnight", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            Map<String, Object> n = record(r, "nightId", nextId(), s, bedOf(r, s));
            n.put("outTime", r.s("outtime").isEmpty() ? now() : r.s("outtime"));
            n.put("memopath", urls(r.s("memopath")));
            table("nightout").add(n);
            return ok();
        });
        on("register/nightout/getlistnight", r -> paged(r, select("nightout", n -> inFlat(r, n))));

        on("register/large/insertlarge", r -> {
            Map<String, Object> s = student(r.any("studentkey", "studentnumber"));
            Map<String, Object> g = record(r, "largeId", nextId(), s, bedOf(r, s));
            g.putAll(m("articleAllName", goods(r.s("articlelist"), "articlename", "articlenum"), "inout", r.n("inout", 1),
                    "addtime", r.s("addtime").isEmpty() ? now() : r.s("addtime"), "fileid", urls(r.any("fileids", "fileid"))));
            table("large").add(g);
            return ok();
        });
        on("register/large/getstuallmessage", r -> paged(r, select("large",
                g -> inFlat(r, g) && (r.s("status").isEmpty() || r.s("status").equals(str(g, "inout"))))));

        on("inout/abnormalinoutrecord/add_inoutrecord", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            Map<String, Object> a = record(r, "inoutId", nextId(), s, bedOf(r, s));
            a.putAll(m("inoutType", r.n("inout", 1), "status", r.n("status", 2),
                    "addtime", r.s("addtime").isEmpty() ? now() : r.s("addtime"), "fileid", urls(r.any("fileid", "fileids"))));
            table("inout").add(a);
            return ok();
        });
        on("inout/abnormalinoutrecord/get_inoutlist_android", r -> paged(r, select("inout", a -> inFlat(r, a))));

        on("register/registerillegarecord/add_illegarecord", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            String bed = s == null ? "" : bedOf(r, s), room = r.s("roomid").isEmpty() ? roomOfBed(bed) : r.s("roomid");
            Map<String, Object> i = record(r, "illegalid", String.valueOf(nextId()), s, bed);
            i.putAll(m("isback", 0, "type", r.n("type", s == null ? 2 : 1),
                    "goodsAllName", goods(r.s("illegaGoodsJson"), "itemname", "num"), "roomPath", s == null ? path(room) : path(bed),
                    "addtime", r.s("addtime").isEmpty() ? now() : r.s("addtime"), "memopath", urls(r.any("imgpaths", "memopath")),
                    "backadmin", "", "backtime", "", "_flat", flatOf(room), "_room", room));
            table("illegal").add(i);
            return ok();
        });
        on("register/registerillegarecord/give_back", r -> {
            Map<String, Object> i = find("illegal", "illegalid", r.any("illegalid", "id"));
            if (i == null) {
                return fail("违章记录不存在");
            }
            i.putAll(m("isback", 1, "backadmin", str(admin(r), "userName"), "backtime", r.s("backtime").isEmpty() ? now() : r.s("backtime")));
            return ok();
        });
        on("register/registerillegarecord/get_recordlist", r -> paged(r, select("illegal",
                i -> inFlat(r, i) && (r.s("keyword").isEmpty() || str(i, "roomPath").contains(r.s("keyword"))))));
    }

    static Map<String, Object> openLoan(Map<String, Object> s) {
        for (Map<String, Object> k : select("key", k -> key(s).equals(str(k, "studentKey")) && "未归还".equals(str(k, "statusName")))) {
            return k;
        }
        return null;
    }

    /** A student with the state of the key loan: num open loans, and the open loan's id, time and memo. */
    static Map<String, Object> loanRow(Map<String, Object> s) {
        Map<String, Object> k = openLoan(s);
        Map<String, Object> row = m("id", k == null ? 0 : k.get("id"), "flag", 1);
        row.putAll(studentRow(s));
        row.putAll(m("num", k == null ? 0 : 1, "statusName", k == null ? "" : "未归还", "startTime", k == null ? "" : k.get("startTime"),
                "memo", k == null ? "" : k.get("memo"), "coverpeople", classPath(s)));
        return row;
    }

    // ---------- 2.5 holiday stay, 2.6 personnel changes ----------

    private static void stayAndChanges() {
        on("summer/stay/get_list", r -> {
            List<Object> plans = new ArrayList<>();
            for (Map<String, Object> p : list(obj(seed, "summer"), "plans")) {
                if (r.s("semesterid").isEmpty() || r.s("semesterid").equals(str(p, "semesterid"))) {
                    plans.add(p);
                }
            }
            return ok("data", m("recordCount", plans.size(), "dataList", plans));
        });
        on("summer/summerrule/get_rule", r -> {
            for (Map<String, Object> rule : list(obj(seed, "summer"), "rules")) {
                if (r.s("summerid").equals(str(rule, "summerid"))) {
                    return ok("data", m("FLATIDS", str(rule, "FLATIDS")));
                }
            }
            return ok("data", null);
        });
        on("summer/studentsummer/insertstusummer_flatuser", r -> {
            Map<String, Object> s = student(r.s("studentkey"));
            if (s == null) {
                return fail("学生不存在");
            }
            Map<String, Object> plan = list(obj(seed, "summer"), "plans").get(0);
            String own = bedOf(r, s), target = r.s("changebedid").isEmpty() ? own : r.s("changebedid");
            String stay = "2".equals(r.s("bedtype")) ? str(list(obj(seed, "summer"), "rules").get(0), "FLATIDS") : path(target);
            String live = r.s("starttime") + "至" + r.s("endtime");
            long t = System.currentTimeMillis();
            String who = str(admin(r), "userName");
            table("stay").add(m("applyId", String.valueOf(nextId()), "name", str(s, "name"), "studentNumber", str(s, "number"),
                    "studentKey", key(s), "startTime", live, "roomPath", stay, "headurl", str(s, "headImgurl"), "phone", r.s("phone"),
                    "_flat", flatOf(target.isEmpty() ? own : target), "_summer", str(plan, "summerid"), "_status", "2",
                    "_detail", m("livetime", live, "addTime", t, "submitter", who, "checkTime", t, "checker", who, "executTime", t,
                            "executor", who, "studentName", str(s, "name"), "collegeMessage", classPath(s), "bedPath", path(own),
                            "summerBedPath", stay, "memo", r.s("remark"))));
            return ok();
        });
        on("summer/staydetail/get_list", r -> paged(r, select("stay", a -> inFlat(r, a)
                && (r.s("summerid").isEmpty() || r.s("summerid").equals(str(a, "_summer")))
                && (r.s("status").isEmpty() || r.s("status").equals(str(a, "_status"))))));
        on("summer/staydetail/get_apply_byid", r -> {
            Map<String, Object> a = find("stay", "applyId", r.s("applyid"));
            return a == null ? fail("留宿记录不存在") : ok("data", a.get("_detail"));
        });

        on("stmessage/bedlog/get_change_record", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : select("change", c -> r.s("status").isEmpty() || r.s("status").equals(str(c, "tab")))) {
                String bed = str(c, "toBed").isEmpty() ? str(c, "fromBed") : str(c, "toBed");
                Map<String, Object> s = student(str(c, "student"));
                Map<String, Object> row = m("id", c.get("id"), "businessName", str(c, "businessName"), "status", c.get("kind"),
                        "bedLogId", str(c, "bedLogId"), "isOld", c.get("isOld"), "keystatus", c.get("keystatus"),
                        "keytype", str(c, "keytype"), "modetype", str(c, "modetype"), "studentName", str(s, "name"),
                        "studentNumber", str(s, "number"), "roomPath", path(bed), "addTime", str(c, "addTime"), "_flat", flatOf(bed));
                if (inFlat(r, row)) {
                    rows.add(row);
                }
            }
            return paged(r, rows);
        });
        H detail = r -> {
            Map<String, Object> c = find("change", "id", r.any("checkinid", "checkoutid", "changeroomid", "exchangeid"));
            if (c == null) {
                return fail("变动记录不存在");
            }
            c.put("isOld", 1);
            Map<String, Object> s = student(str(c, "student")), b = student(str(c, "studentB"));
            String from = str(c, "fromBed").isEmpty() ? str(c, "toBed") : str(c, "fromBed");
            String business = new String[]{"", "入住", "退宿", "调宿", "相互调宿", "调宿"}[((Number) c.get("kind")).intValue()];
            Map<String, Object> d = m("studentName", str(s, "name"), "collegeMessage", classPath(s), "roomPath", path(from),
                    "roomnewPath", path(str(c, "toBed")), "roomPathA", path(from), "roomPathB", path(str(c, "toBed")),
                    "studentA", str(s, "name"), "studentB", str(b, "name"), "memo", str(c, "memo"), "keystatus", c.get("keystatus"),
                    "keytype", str(c, "keytype"), "addtime", str(c, "addTime"), "adminName", str(c, "adminName"), "list", c.get("steps"));
            d.put(business, business);
            return ok("data", d);
        };
        for (String kind : new String[]{"checkin", "outroom", "changeroom", "changeroombetween"}) {
            on("apartment/" + kind + "/get_message_bykey_mobile", detail);
        }
        on("apartment/roomchange/get_record_list", r -> {
            Map<String, Object> c = find("change", "id", r.any("roomchageid", "roomchangeid"));
            if (c == null) {
                return fail("变动记录不存在");
            }
            c.put("isOld", 1);
            List<Object> steps = new ArrayList<>();
            for (Map<String, Object> st : list(c, "steps")) {
                steps.add(m("recordstatus", st.get("status"), "createtime", str(st, "createTime"), "username", str(st, "username")));
            }
            return ok("data", m("changeList", Arrays.asList(m("memo", str(c, "memo"), "astudentname", str(student(str(c, "student")), "name"),
                    "bstudentname", str(student(str(c, "studentB")), "name"), "aroompath", path(str(c, "fromBed")),
                    "broompath", path(str(c, "toBed")), "addtime", str(c, "addTime"), "adminname", str(c, "adminName"),
                    "keystatus", c.get("keystatus"), "statustype", str(c, "modetype"))), "recordList", steps));
        });
        H key = r -> {
            Map<String, Object> c = find("change", "id", r.any("mainid", "id"));
            if (c == null) {
                return fail("变动记录不存在");
            }
            c.put("keystatus", 2);
            return ok();
        };
        on("stmessage/bedlog/receive_key", key);
        on("stmessage/bedlog/return_key", key);
    }

    // ---------- 2.7-2.10 grading: 宿舍考评, 寝室检查, 宿舍检查, 寝室考评 ----------

    private static void grading() {
        Map<String, Object> eval = obj(seed, "evaluation"), kd = obj(seed, "kd"), sd = obj(seed, "sd");
        on("evaluation/scsetups/get_base_setup", r -> ok("data", eval.get("baseSetup")));
        on("evaluation/scsetups/get_list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : list(eval, "tables")) {
                if (r.s("type").isEmpty() || ((List<Object>) t.get("_types")).contains((long) r.n("type", -1))) {
                    out.add(strip(t));
                }
            }
            return ok("data", out);
        });
        on("evaluation/llsetups/get_type_list", r -> ok("data", eval.get("illegal")));
        on("evaluation/scorecheck/get_list_scorecheck", r -> checks(r, eval));
        String[] modules = {"weekscore", "dayscore", "monthscore", "scorecheck"};
        for (String mod : modules) {
            for (String op : new String[]{"add_room_score", "add_bed_score", "upload_picture"}) {
                String p = "evaluation/" + mod + "/" + op;
                on(p, r -> {
                    String k = p + ":" + r.s("roomid") + ":" + r.s("typeid") + ":" + r.s("semesterid") + ":" + r.s("currentweek")
                            + ":" + r.s("date") + ":" + r.s("checkid");
                    if (op.equals("add_room_score") && find("score", "_key", k) != null) {
                        return fail("该寝室已打分，请核对！");
                    }
                    return store("score", r, "_key", k);
                });
            }
        }
        on("evaluation/lllegal/special", r -> store("special", r));
        // what the grading uploads left, for a run to read back (kind=score|special|file|kdscore|sdscore):
        // the app lists these nowhere
        on("stub/records", r -> ok("data", table(r.s("kind"))));

        on("roomcheck/roomchecklabel/get_setup", r -> ok("data", seed.get("roomcheckLabels")));
        String[][] kinds = {{"roomcheckweek", "weekscorequery"}, {"roomcheck", "scorequery"}, {"roomcheckday", "dayscorequery"}};
        for (String[] kind : kinds) {
            String k = kind[0];
            on("roomcheck/" + k + "/mark", r -> {
                Map<String, Object> c = check(k, r.s("roomid"), r);
                if (c == null) {
                    c = m("id", nextId(), "_kind", k, "_room", r.s("roomid"), "_period", period(k, r), "addtime", now());
                    table("roomcheck").add(c);
                }
                c.putAll(m("rating", r.any("rating", "score"), "labelid", r.s("labelid"), "labeldesc", r.s("labeldesc"),
                        "memo", r.s("memo"), "fileid", r.s("fileid"), "adminid", r.s("adminid")));
                return ok();
            });
            on("roomcheck/" + k + "/mark_update", r -> {
                Map<String, Object> c = find("roomcheck", "id", r.s("id"));
                if (c == null) {
                    return fail("检查记录不存在");
                }
                for (String f : new String[]{"rating", "labelid", "labeldesc", "memo", "fileid"}) {
                    if (r.p.containsKey(f)) {
                        c.put(f, r.s(f));
                    }
                }
                return ok();
            });
            on("roomcheck/" + k + "/getId", r -> {
                Map<String, Object> c = check(k, r.s("roomid"), r);
                return ok("data", m("id", c == null ? 0 : c.get("id")));
            });
            on("roomcheck/" + kind[1] + "/get_flat_list", r -> roomTree(r, (room, c) -> m("id", c == null ? "" : str(c, "id"), "roomid", room)));
            on("roomcheck/" + kind[1] + "/get_list", r -> roomTree(r, (room, c) -> m("roomid", room, "roomName", str(rooms.get(room), "roomName"),
                    "datamap", c == null ? null : m("id", c.get("id"), "score", str(c, "rating"), "labelid", str(c, "labelid"),
                            "labeldesc", str(c, "labeldesc"), "memo", str(c, "memo"), "imglist", images(str(c, "fileid"))))));
        }

        on("kdevaluation/setups/get_list", r -> ok("data", kd.get("tables")));
        on("kdevaluation/setups/get_base_setup", r -> ok("data", kd.get("baseSetup")));
        on("kdevaluation/scorecheck/get_list_kdscorecheck", r -> checks(r, kd));
        for (String p : new String[]{"week/addweekscore", "month/addmothscore", "check/addcheckscore",
                "week/add_person_score", "month/add_person_score", "check/add_person_score"}) {
            on("mbkdevaluation/" + p, r -> store("kdscore", r, "_path", p));
        }

        on("dormmark/modelsetup/get_model_setup", r -> ok("data", sd.get("models")));
        on("dormmark/scoresetup/get_mode_college", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> mc : list(sd, "modelColleges")) {
                Map<String, Object> c = new LinkedHashMap<>(mc);
                c.put("schoolcode", schoolCode());
                out.add(c);
            }
            return ok("data", out);
        });
        on("dormmark/scoresetup/get_score_table", r -> ok("data", sd.get("tables")));
        on("dormmark/lllegalsetup/get_lllegal_item", r -> ok("data", sd.get("illegal")));
        on("dormmark/bsday/mark_day_room_score", r -> store("sdscore", r));
    }

    /** Keeps every parameter sent (plus extra key/value pairs) as one record. */
    static Map<String, Object> store(String table, Req r, Object... extra) {
        Map<String, Object> rec = m("id", nextId(), "addtime", now());
        rec.putAll(r.p);
        rec.putAll(m(extra));
        table(table).add(rec);
        return ok();
    }

    static Map<String, Object> checks(Req r, Map<String, Object> module) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : list(module, "checks")) {
            if (r.s("semesterid").isEmpty() || r.s("semesterid").equals(str(c, "semesterId"))) {
                rows.add(c);
            }
        }
        return ok("list", m("recordCount", rows.size(), "dataList", rows));
    }

    /** Which period a room check belongs to: week of a semester, half of a month, or a day. */
    static String period(String kind, Req r) {
        switch (kind) {
            case "roomcheckweek":
                return r.s("semesterid") + ":" + r.any("currentweek", "datetext");
            case "roomcheck":
                return r.any("datetext", "date") + ":" + r.any("monthtype", "datetype", "type");
            default:
                return r.any("currentday", "datetext");
        }
    }

    static Map<String, Object> check(String kind, String room, Req r) {
        String period = period(kind, r);
        for (Map<String, Object> c : table("roomcheck")) {
            if (kind.equals(c.get("_kind")) && room.equals(c.get("_room")) && period.equals(c.get("_period"))) {
                return c;
            }
        }
        return null;
    }

    interface RoomView {
        Map<String, Object> of(String roomId, Map<String, Object> check);
    }

    /** {"data":{"list":[{"roomlist":[...]}]}}: the flat's floors and rooms in the order of its room tree. */
    static Map<String, Object> roomTree(Req r, RoomView view) {
        String kind = r.path.contains("weekscorequery") ? "roomcheckweek" : r.path.contains("dayscorequery") ? "roomcheckday" : "roomcheck";
        List<Object> floorList = new ArrayList<>();
        for (Map<String, Object> fl : list(flats.get(r.s("flatid")), "floors")) {
            List<Object> roomList = new ArrayList<>();
            for (Map<String, Object> rm : list(fl, "rooms")) {
                roomList.add(view.of(str(rm, "roomId"), check(kind, str(rm, "roomId"), r)));
            }
            floorList.add(m("floorid", str(fl, "floorId"), "roomlist", roomList));
        }
        return ok("data", m("list", floorList));
    }

    static List<Object> images(String fileids) {
        List<Object> out = new ArrayList<>();
        for (String u : urls(fileids).split(",")) {
            if (!u.isEmpty()) {
                out.add(m("url", u));
            }
        }
        return out;
    }

    // ---------- 2.11 files: uploads, STS, OSS objects ----------

    private static void files() {
        on("public/uploadfile/upload_img", r -> {
            if (r.files.isEmpty()) {
                return fail("没有收到图片");
            }
            int id = nextId();
            objects.put("stub/file/" + id, (byte[]) r.files.get(0)[2]);
            table("file").add(m("fileId", id, "name", r.files.get(0)[1], "adminid", r.s("adminid"), "schoolcode", r.s("schoolcode")));
            return ok("data", m("fileId", id, "url", FILE_URL + id));
        });
        on("public/uploadfile/get_sts_token", r -> ok("data", sts()));
        on("AliyunSTS/index", r -> {
            Map<String, Object> d = sts();
            d.put("displayer", str(oss(), "displayer"));
            return m("code", 100000, "msg", "ok", "data", d);
        });
    }

    static Map<String, Object> oss() {
        return obj(obj(seed, "repair"), "oss");
    }

    /** Temporary OSS credentials; the stand-in does not check signatures. */
    static Map<String, Object> sts() {
        String expires = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(new java.util.Date(System.currentTimeMillis() + 3600000L - java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())));
        return m("accessKeyId", "STS.standin", "accessKeySecret", "standin-secret", "securityToken", "standin-token", "expiration", expires,
                "AccessKeyId", "STS.standin", "AccessKeySecret", "standin-secret", "SecurityToken", "standin-token", "Expiration", expires,
                "ossBucket", str(oss(), "bucket"), "ossEndpoint", str(oss(), "endpoint"));
    }

    /** The PUT the OSS SDK sends: keeps the bytes under the path and answers with an ETag. */
    static Reply putObject(String path, byte[] body) throws Exception {
        // Real OSS rejects a PutObject whose Content-MD5 header does not match the body; this stub
        // receives only the path and body, so it stores every body as sent.
        objects.put(path, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02X", b));
        }
        Reply x = new Reply(200, "application/xml", new byte[0]);
        x.headers.put("ETag", "\"" + md5 + "\"");
        x.headers.put("x-oss-request-id", UUID.randomUUID().toString());
        return x;
    }

    // ---------- 2.12 repair and workers (code 100000), legacy WS envelope ----------

    private static void repair() {
        String uni = str(obj(seed, "school"), "universityId");
        on("changeSchool", r -> schoolCode().equals(r.s("schoolCode"))
                ? m("code", 100000, "msg", "ok", "data", m("universityId", uni))
                : m("code", 100001, "msg", "该学校未开通报修服务", "data", m("universityId", "")));
        on("bxFormT/addWeChatRepair", r -> uni.equals(r.s("universityId"))
                ? m("code", 100000, "msg", "ok", "data", m("list", obj(seed, "repair").get("form")))
                : m("code", 100001, "msg", "学校不存在", "data", m("list", new ArrayList<>())));
        on("bxForm/addBx", r -> {
            int id = nextId();
            table("repair").add(m("id", id, "orderNo", "BX" + id, "universityId", r.s("universityId"),
                    "area", names("repairArea", r.s("repairArea")), "project", names("repairProject", r.s("repairProject")),
                    "content", r.s("repairContent"), "address", r.s("repairAddress"), "man", r.s("repairMan"),
                    "phone", r.s("repairManPhone"), "picURL", r.s("picURL"), "appointmentTime", r.s("appointmentTime"),
                    "state", "待处理", "addTime", now()));
            return m("code", 100000, "msg", "报修成功");
        });
        on("system/indexChangePad", r -> {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>报修管理</title></head><body><h3>报修管理</h3><table border=\"1\">"
                    + "<tr><th>单号</th><th>区域</th><th>项目</th><th>描述</th><th>地址</th><th>报修人</th><th>电话</th><th>预约时间</th><th>图片</th><th>状态</th><th>时间</th></tr>");
            for (Map<String, Object> o : select("repair", o -> r.s("universityId").isEmpty() || r.s("universityId").equals(str(o, "universityId")))) {
                sb.append("<tr>");
                for (String f : new String[]{"orderNo", "area", "project", "content", "address", "man", "phone", "appointmentTime", "picURL", "state", "addTime"}) {
                    sb.append("<td>").append(str(o, f).replace("<", "&lt;")).append("</td>");
                }
                sb.append("</tr>");
            }
            return Reply.html(sb.append("</table></body></html>").toString());
        });
        on("index.php", r -> r.s("s").endsWith("/schoolcode/" + schoolCode())
                ? m("code", 0, "msg", "ok", "data", uni) : m("code", 1, "msg", "学校未开通报修服务", "data", ""));
        on("mapi/tpc/getWorkerList", r -> uni.equals(r.s("universityid"))
                ? ok("data", obj(seed, "repair").get("workers")) : m("code", 1, "msg", "学校不存在", "data", new ArrayList<>()));

        H legacy = r -> {
            String method = r.s("methodname").isEmpty() ? r.path.substring(r.path.lastIndexOf('/') + 1) : r.s("methodname");
            Map<String, Object> content = m();
            if (method.equals("getFlatRepairList")) {
                List<Object> orders = new ArrayList<>();
                List<Map<String, Object>> all = select("repair", o -> true);
                int size = Math.max(1, r.n("pagesize", Math.max(1, all.size()))), from = Math.min(all.size(), (Math.max(1, r.n("currentpage", 1)) - 1) * size);
                for (Map<String, Object> o : all.subList(from, Math.min(all.size(), from + size))) {
                    orders.add(m("orderInfo", m("state", str(o, "state"), "orderNo", str(o, "orderNo"), "addTime", str(o, "addTime"),
                            "addressCode", "", "address", str(o, "area") + " " + str(o, "address"), "proCode", "",
                            "proName", str(o, "project"), "proDetail", str(o, "content"), "userId", "", "userName", str(o, "man"),
                            "userTel", str(o, "phone"), "style", "", "revFlag", "0")));
                }
                content.put("orderList", orders);
            } else {
                store("ws", r, "_method", method);
            }
            return m("response", m("info", m("code", "100000", "msg", "ok"), "content", content));
        };
        for (String method : new String[]{"pushInfrom", "getFlatRepairList", "doConfirmRepairCompList"}) {
            on(method, legacy);
        }
    }

    /** Names of the comma ids picked in a repair form tree ("1号楼-1层-101"). */
    static String names(String itemKey, String ids) {
        List<Map<String, Object>> level = new ArrayList<>();
        for (Map<String, Object> item : list(obj(seed, "repair"), "form")) {
            if (itemKey.equals(item.get("itemKey"))) {
                level = list(item, "selectValue");
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            for (Map<String, Object> node : level) {
                if (str(node, "id").equals(id.trim())) {
                    sb.append(sb.length() > 0 ? "-" : "").append(str(node, "name"));
                    level = list(node, "list");
                    break;
                }
            }
        }
        return sb.toString();
    }

    // ---------- 2.13 registration and face devices (returnCode "000000") ----------

    private static void registration() {
        on("uface/device/findOne", r -> {
            Map<String, Object> d = find("device", "deviceKey", r.s("deviceKey"));
            return d == null ? rc("120001", "设备不存在", null) : rc("000000", "ok", m("entity", d));
        });
        on("uface/device/bindPad", r -> {
            Map<String, Object> d = find("device", "deviceKey", r.s("deviceKey"));
            if (d == null) {
                return rc("120001", "设备不存在", null);
            }
            if (Boolean.TRUE.equals(d.get("padBindStatus")) && !r.s("padKey").equals(str(d, "padKey"))) {
                return rc("120002", "设备已被绑定", null);
            }
            d.put("padKey", r.s("padKey"));
            d.put("padBindStatus", true);
            return rc("000000", "ok", m("entity", d));
        });
        on("uface/device/updateDiscern", r -> {
            Map<String, Object> d = find("device", "deviceKey", r.s("deviceKey"));
            if (d == null) {
                return rc("120001", "设备不存在", null);
            }
            d.put("discernStatus", "1".equals(r.s("discernStatus")));
            return rc("000000", "ok", m("entity", d));
        });
        on("uface/backRecord/findLastOne", r -> {
            for (Map<String, Object> b : select("backRecord", b -> r.s("deviceKey").equals(b.get("deviceKey")) && !Boolean.TRUE.equals(b.get("_consumed")))) {
                Map<String, Object> e = person(students.get(str(b, "number")));
                e.put("id", b.get("id"));
                return rc("000000", "ok", m("entity", e));
            }
            return rc("120111", "暂无新的识别记录", null);
        });
        on("uface/backRecord/message", r -> {
            Map<String, Object> b = find("backRecord", "id", r.s("id"));
            if (b == null || !r.s("deviceKey").equals(b.get("deviceKey"))) {
                return rc("120112", "识别记录不存在", null);
            }
            b.put("_consumed", true);
            return rc("000000", "ok", null);
        });
        on("register/report/findByNumberAndCardId", r -> {
            String kw = r.s("keyword");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> s : students.values()) {
                if (!kw.isEmpty() && (str(s, "number").contains(kw) || str(s, "idCard").toUpperCase().contains(kw.toUpperCase()))) {
                    found.add(person(s));
                }
            }
            return rc("000000", "ok", m("list", found));
        });
        on("register/report/insert", r -> {
            Map<String, Object> s = byUser(r.s("userId"));
            if (s == null) {
                return rc("120203", "学生不存在", null);
            }
            if (find("report", "userId", r.s("userId")) != null) {
                return rc("120204", "该学生已报到", null);
            }
            table("report").add(m("id", nextId(), "userId", r.s("userId"), "schoolId", r.s("schoolId"), "flatId", r.s("flatId"),
                    "room", r.s("room").isEmpty() ? person(s).get("room") : r.s("room"), "reportWay", r.n("reportWay", 0),
                    "reportTime", now(), "adminid", r.s("adminid")));
            return rc("000000", "ok", null);
        });
        on("register/report/findPage", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> s : students.values()) {
                Map<String, Object> e = person(s);
                String time = str(e, "reportTime"), day = time.length() >= 10 ? time.substring(0, 10) : "";
                String kw = r.s("keyword");
                if ((r.s("flatId").isEmpty() || r.s("flatId").equals(str(e, "flatId")))
                        && (kw.isEmpty() || str(s, "number").contains(kw) || str(s, "name").contains(kw) || str(s, "idCard").contains(kw))
                        && (r.s("room").isEmpty() || str(e, "room").contains(r.s("room")))
                        && (r.s("startDate").isEmpty() || (!day.isEmpty() && day.compareTo(ymd(r.s("startDate"))) >= 0))
                        && (r.s("endDate").isEmpty() || (!day.isEmpty() && day.compareTo(ymd(r.s("endDate"))) <= 0))) {
                    rows.add(e);
                }
            }
            int size = Math.max(1, r.n("page.pageSize", 20)), page = Math.max(1, r.n("page.pageNum", 1));
            List<Object> slice = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
            return rc("000000", "ok", m("page", m("pageNum", page, "pageSize", size, "total", rows.size(),
                    "totalPage", (rows.size() + size - 1) / size, "rows", new ArrayList<>(slice))));
        });
        on("register/report/findRegReportDetails", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rep : select("report", rep -> r.s("userId").equals(str(rep, "userId")))) {
                out.add(m("reportTime", str(rep, "reportTime"), "room", str(rep, "room")));
            }
            return rc("000000", "ok", m("entity", m("list", out)));
        });
        // the face terminal: a run adds the recognition record the terminal would send
        on("stub/uface/recognize", r -> {
            Map<String, Object> d = find("device", "deviceKey", r.any("deviceNumber", "deviceKey"));
            Map<String, Object> s = student(r.any("studentNumber", "number"));
            if (d == null || s == null) {
                return rc("120001", d == null ? "设备不存在" : "学生不存在", null);
            }
            Map<String, Object> b = m("id", nextId(), "deviceKey", str(d, "deviceKey"), "number", str(s, "number"), "created", now());
            table("backRecord").add(b);
            Map<String, Object> e = person(s);
            e.put("id", b.get("id"));
            return rc("000000", "ok", m("entity", e));
        });
    }

    static Map<String, Object> byUser(String userId) {
        for (Map<String, Object> s : students.values()) {
            if (str(s, "userId").equals(userId)) {
                return s;
            }
        }
        return null;
    }

    /** The live area a flat is in ("北区"). */
    static String areaOf(String flat) {
        for (Map<String, Object> c : list(seed, "campuses")) {
            for (Map<String, Object> a : list(c, "liveAreaList")) {
                if (((List<Object>) a.get("flatIds")).contains(flat)) {
                    return str(a, "title");
                }
            }
        }
        return "";
    }

    /** A date as the app's picker writes it ("2018-9-1") in yyyy-MM-dd. */
    static String ymd(String d) {
        String[] p = d.split("[- ]");
        return p.length < 3 ? d : String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** A student as the registration service shows one (sex 0 女, 1 男; room 区-楼-层-寝室), with the report if there is one. */
    static Map<String, Object> person(Map<String, Object> s) {
        String bed = bedOfStudent.getOrDefault(str(s, "number"), "");
        String flat = flatOf(bed);
        Map<String, Object> rep = find("report", "userId", str(s, "userId"));
        return m("id", s.get("userId"), "userId", s.get("userId"), "schoolId", obj(seed, "school").get("schoolId"),
                "flatId", flat.isEmpty() ? 0 : Integer.parseInt(flat), "realName", str(s, "name"), "number", str(s, "number"),
                "collegeName", str(named("colleges", "collegeId", str(s, "collegeId")), "name"),
                "className", str(named("classes", "classId", str(s, "classId")), "name"), "phone", str(s, "phone"),
                "cardId", str(s, "idCard"), "cardIdSub", "", "sex", "女".equals(str(s, "sex")) ? 0 : 1, "headImgUrl", str(s, "headImgurl"),
                "room", bed.isEmpty() ? "" : areaOf(flat) + "-" + path(roomOfBed(bed)),
                "reportWay", rep == null ? null : rep.get("reportWay"), "reportTime", rep == null ? null : rep.get("reportTime"));
    }
}
