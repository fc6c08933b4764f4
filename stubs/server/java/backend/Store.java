// Stand-in for the unavailable backend: the in-memory data, seeded from seed.json, and the lookups over it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final String FILE_URL = "http://server.example/stub/file/";

    static Map<String, Object> seed;
    /** Records the app wrote (and the seeded ones it can change), by kind; each carries "_" keys for filtering. */
    static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** Uploaded files and OSS objects, by path. */
    static final Map<String, byte[]> objects = new HashMap<>();
    static int lastId = 1000;

    // tree lookups: id -> node, child id -> parent id
    static final Map<String, Map<String, Object>> flats = new LinkedHashMap<>(), floors = new HashMap<>(),
            rooms = new HashMap<>(), beds = new HashMap<>(), students = new LinkedHashMap<>();
    static final Map<String, String> parent = new HashMap<>(), bedOfStudent = new HashMap<>();

    static void load(String file) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        seed = (Map<String, Object>) dates(GSON.fromJson(text, new TypeToken<Map<String, Object>>() {}.getType()));
        for (Map<String, Object> f : list(seed, "flats")) {
            flats.put(str(f, "flatId"), f);
            for (Map<String, Object> fl : list(f, "floors")) {
                floors.put(str(fl, "floorId"), fl);
                parent.put("floor" + str(fl, "floorId"), str(f, "flatId"));
                for (Map<String, Object> rm : list(fl, "rooms")) {
                    rooms.put(str(rm, "roomId"), rm);
                    parent.put("room" + str(rm, "roomId"), str(fl, "floorId"));
                    for (Map<String, Object> b : list(rm, "beds")) {
                        beds.put(str(b, "bedId"), b);
                        parent.put("bed" + str(b, "bedId"), str(rm, "roomId"));
                        if (!str(b, "student").isEmpty()) {
                            bedOfStudent.put(str(b, "student"), str(b, "bedId"));
                        }
                    }
                }
            }
        }
        for (Map<String, Object> s : list(seed, "students")) {
            students.put(str(s, "number"), s);
        }
        // seeded records the app changes
        table("change").addAll(list(seed, "changes"));
        table("device").addAll(list(seed, "devices"));
        for (Map<String, Object> a : list(seed, "admins")) {
            table("admin").add(a);
        }
    }

    /** Replaces "@-3" (and "@+2 10:00:00") by dates relative to today. */
    private static Object dates(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                e.setValue(dates(e.getValue()));
            }
        } else if (o instanceof List) {
            List<Object> l = (List<Object>) o;
            for (int i = 0; i < l.size(); i++) {
                l.set(i, dates(l.get(i)));
            }
        } else if (o instanceof String) {
            Matcher m = Pattern.compile("^@([+-]\\d+)(.*)$").matcher((String) o);
            if (m.matches()) {
                return day(Integer.parseInt(m.group(1))) + m.group(2);
            }
        }
        return o;
    }

    // ---------- small helpers ----------

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object o = map == null ? null : map.get(key);
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static Map<String, Object> obj(Map<String, Object> map, String key) {
        return (Map<String, Object>) map.get(key);
    }

    /** A value as text: whole numbers without ".0", null as "". */
    static String str(Map<String, Object> map, String key) {
        Object o = map == null ? null : map.get(key);
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }

    static List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static int nextId() {
        return ++lastId;
    }

    static Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> r : table(table)) {
            if (str(r, key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** The records of a table that match, newest first. */
    static List<Map<String, Object>> select(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** A copy without the "_" keys used for filtering. */
    static Map<String, Object> strip(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(time).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    static String schoolCode() {
        return str(obj(seed, "school"), "schoolCode");
    }

    // ---------- people and places ----------

    /** A student by number or by studentKey (schoolCode + "_" + number). */
    static Map<String, Object> student(String keyOrNumber) {
        String prefix = schoolCode() + "_";
        return students.get(keyOrNumber.startsWith(prefix) ? keyOrNumber.substring(prefix.length()) : keyOrNumber);
    }

    static String key(Map<String, Object> s) {
        return s == null ? "" : schoolCode() + "_" + str(s, "number");
    }

    static Map<String, Object> studentOnBed(String bedId) {
        Map<String, Object> b = beds.get(bedId);
        return b == null ? null : students.get(str(b, "student"));
    }

    static Map<String, Object> named(String listKey, String idKey, String id) {
        for (Map<String, Object> c : list(seed, listKey)) {
            if (str(c, idKey).equals(id)) {
                return c;
            }
        }
        return null;
    }

    static String roomOfBed(String bedId) {
        return parent.getOrDefault("bed" + bedId, "");
    }

    static String floorOfRoom(String roomId) {
        return parent.getOrDefault("room" + roomId, "");
    }

    /** The flat of a bed, room, floor or flat id. */
    static String flatOf(String id) {
        if (flats.containsKey(id)) {
            return id;
        }
        if (beds.containsKey(id)) {
            id = roomOfBed(id);
        }
        if (rooms.containsKey(id)) {
            id = floorOfRoom(id);
        }
        return parent.getOrDefault("floor" + id, "");
    }

    /** "1号楼-1层-101" for a room id, with "-bedNum" for a bed id. */
    static String path(String id) {
        if (beds.containsKey(id)) {
            return path(roomOfBed(id)) + "-" + str(beds.get(id), "bedNum");
        }
        if (rooms.containsKey(id)) {
            String floor = floorOfRoom(id);
            return path(floor) + "-" + str(rooms.get(id), "roomName");
        }
        if (floors.containsKey(id)) {
            return str(flats.get(flatOf(id)), "title") + "-" + str(floors.get(id), "floorName");
        }
        return flats.containsKey(id) ? str(flats.get(id), "title") : "";
    }

    static int stuCount(Map<String, Object> room) {
        int n = 0;
        for (Map<String, Object> b : list(room, "beds")) {
            n += str(b, "student").isEmpty() ? 0 : 1;
        }
        return n;
    }

    /** The fields every student row shares: name, number, key, bed, room path, phone, avatar. */
    static Map<String, Object> studentRow(Map<String, Object> s) {
        String bed = bedOfStudent.getOrDefault(str(s, "number"), "");
        return m("name", str(s, "name"), "studentNumber", str(s, "number"), "studentKey", key(s), "bedId", bed,
                "roomPath", path(bed), "phone", str(s, "phone"), "headurl", str(s, "headImgurl"));
    }

    /** Comma list of uploaded file ids (or of URLs) as the URLs that serve them. */
    static String urls(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                sb.append(sb.length() > 0 ? "," : "").append(id.startsWith("http") ? id : FILE_URL + id);
            }
        }
        return sb.toString();
    }
}
