/*
 * Formats and parses date strings with a fresh SimpleDateFormat per call, in the device's default
 * time zone and locale. It also computes differences in days, seconds and calendar months. All
 * parsing goes through parse, which turns null or unparseable input into null. Public methods then
 * fall back to 0 or return the input unchanged. compareTime builds list labels on getSysdate and
 * subtract, so "today" and "yesterday" follow calendar dates, not 24-hour windows.
 */
package com.evtato.hqb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 时间工具，日期串按设备默认时区处理
 */
public class TimeUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static String format(String pattern, Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 解析失败返回null */
    private static Date parse(String pattern, String time) {
        // SimpleDateFormat parsing is lenient and reads only a matching prefix. So "2018-09-01
        // 10:20:30" parses under "yyyy-MM-dd", which the date-extracting methods below rely on.
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 当前日期 yyyy-MM-dd，按天检查的日期字段 */
    public static String getSysdate() {
        return format("yyyy-MM-dd", new Date());
    }

    /** 当前月份 yyyy-MM，按月、半月检查的日期字段 */
    public static String getSysMonth() {
        return format("yyyy-MM", new Date());
    }

    /** 当前时间 yyyy-MM-dd HH:mm */
    public static String getSysTime() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    /** 按给定格式返回当前时间 */
    public static String getSysTime(String pattern) {
        return format(pattern, new Date());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getSysTimeS() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** 今天是几号，两位 dd */
    public static String getDay() {
        return format("dd", new Date());
    }

    /** 当前月，两位 MM */
    public static String getMonth() {
        return format("MM", new Date());
    }

    /**
     * 当前是上半月还是下半月：1到15号为1(上旬)，16号到月底为2(下旬)
     */
    public static int getHalfOfMonth() {
        // Uses the current day: the 15th gives 1 and the 16th gives 2.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 15 ? 1 : 2;
    }

    /** 毫秒数转为 yyyy-MM-dd HH:mm:ss */
    public static String convertTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    /**
     * 列表显示用：date为"今天"、"昨天"、当年的"MM-dd"或"yyyy-MM-dd"，time为"HH:mm"
     */
    public static Map<String, String> compareTime(String time) {
        Map<String, String> map = new HashMap<String, String>();
        // Seconds are ignored. On failure the original string, possibly null, becomes the date,
        // and the time is "".
        Date date = parse("yyyy-MM-dd HH:mm", time);
        if (date == null) {
            map.put("date", time);
            map.put("time", "");
            return map;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Both sides are reduced to dates first, so yesterday 23:59 against now at 00:01 gives 1.
        // A future date gives a negative number and falls through to the year check.
        int days = subtract(getSysdate(), format("yyyy-MM-dd", date), "yyyy-MM-dd");
        if (days == 0) {
            map.put("date", "今天");
        } else if (days == 1) {
            map.put("date", "昨天");
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            map.put("date", format("MM-dd", date));
        } else {
            map.put("date", format("yyyy-MM-dd", date));
        }
        map.put("time", format("HH:mm", date));
        return map;
    }

    /** yyyy-MM-dd HH:mm:ss 取日期部分 yyyy-MM-dd */
    public static String getDateFormatLocal(String time) {
        // The prefix parse drops the time part, so "2018-09-01 08:30:00" becomes "2018-09-01".
        Date date = parse("yyyy-MM-dd", time);
        return date == null ? time : format("yyyy-MM-dd", date);
    }

    /** yyyy-MM-dd HH:mm:ss 取时分 HH:mm */
    public static String getHourFormatLocal(String time) {
        // "2018-09-01 08:30:00" gives "08:30". A date-only string fails to parse and is returned
        // unchanged.
        Date date = parse("yyyy-MM-dd HH:mm", time);
        return date == null ? time : format("HH:mm", date);
    }

    /**
     * 相差的天数 a-b，a晚于b为正；按pattern解析，解析不了时为0
     */
    public static int subtract(String a, String b, String pattern) {
        Date da = parse(pattern, a);
        Date db = parse(pattern, b);
        // Null or unparseable input on either side returns 0, which looks the same as "same day".
        if (da == null || db == null) {
            return 0;
        }
        // 按天四舍五入，避开夏令时造成的23或25小时
        return (int) Math.round((double) (da.getTime() - db.getTime()) / DAY);
    }

    /** 同subtract，相差的天数 a-b */
    public static int subtractDay(String a, String b, String pattern) {
        // Gives exactly the same results as subtract, including its 0 fallback.
        return subtract(a, b, pattern);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 的时间减去现在的秒数，未到为正，已过为负；解析不了时为0
     */
    public static int subtractSS(String time) {
        Date date = parse("yyyy-MM-dd HH:mm:ss", time);
        if (date == null) {
            return 0;
        }
        // Integer division truncates toward zero, so 1.9 s ahead gives 1 and 1.9 s past gives -1.
        return (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
    }

    /**
     * 相差的月数 a-b，只看年和月，如 2018-10-01 与 2018-09-30 相差1
     */
    public static int countMonths(String a, String b, String pattern) {
        Date da = parse(pattern, a);
        Date db = parse(pattern, b);
        if (da == null || db == null) {
            return 0;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(da);
        Calendar cb = Calendar.getInstance();
        cb.setTime(db);
        // Calendar months are 0-based, but the offset cancels. 2019-01 minus 2018-11 is 12 + 0 -
        // 10 = 2.
        return (ca.get(Calendar.YEAR) - cb.get(Calendar.YEAR)) * 12
                + ca.get(Calendar.MONTH) - cb.get(Calendar.MONTH);
    }

    /** 日期补齐两位，如 2018-9-1 -> 2018-09-01 */
    public static String getFormat(String time) {
        // Lenient parsing also normalizes out-of-range parts, e.g. "2018-9-31" becomes
        // "2018-10-01".
        Date date = parse("yyyy-MM-dd", time);
        return date == null ? time : format("yyyy-MM-dd", date);
    }

    /** 取年月，如 2018-09-01 -> 2018-09 */
    public static String getYMFormat(String time) {
        Date date = parse("yyyy-MM-dd", time);
        return date == null ? time : format("yyyy-MM", date);
    }

    /** time(按pattern)往后i个月，仍按pattern返回，如 ("2018-11","yyyy-MM",2) -> "2019-01" */
    public static String NextMonth(String time, String pattern, int i) {
        Date date = parse(pattern, time);
        if (date == null) {
            return time;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add clamps the day to the target month, so "2018-01-31" with "yyyy-MM-dd" and
        // i=1 gives "2018-02-28". A negative i moves backwards.
        c.add(Calendar.MONTH, i);
        return format(pattern, c.getTime());
    }
}
