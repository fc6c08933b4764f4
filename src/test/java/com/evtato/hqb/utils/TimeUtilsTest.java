/*
 * Checks TimeUtils' date helpers. The first check ties the getters to one another and to today's
 * day, so it holds whatever day it runs. The others use fixed dates for day and month differences,
 * the parsing and formatting helpers, and zero padding.
 */
package com.evtato.hqb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date rules the grading and room-check screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void halfOfMonthFollowsTheDay() {
        // Expectations are derived from today's day, not from a fixed date.
        int day = Integer.parseInt(TimeUtils.getDay());
        // 1st..15th is the first half (上旬), 16th to the end the second (下旬)
        assertEquals(day <= 15 ? 1 : 2, TimeUtils.getHalfOfMonth());
        // Together these three checks require sysdate to be sysMonth, then a dash, then day.
        assertTrue(TimeUtils.getSysdate().startsWith(TimeUtils.getSysMonth() + "-"));
        assertTrue(TimeUtils.getSysMonth().endsWith("-" + TimeUtils.getMonth()));
        assertTrue(TimeUtils.getSysdate().endsWith("-" + TimeUtils.getDay()));
    }

    @Test
    public void dayDifferences() {
        assertEquals(0, TimeUtils.subtractDay("2018-10-01", "2018-10-01", "yyyy-MM-dd"));
        assertEquals(6, TimeUtils.subtractDay("2018-10-07", "2018-10-01", "yyyy-MM-dd"));
        // The second value has a time part, but with the yyyy-MM-dd pattern it still counts as the
        // 10th, one day after the 9th.
        assertEquals(-1, TimeUtils.subtract("2019-07-09", "2019-07-10 00:00:00", "yyyy-MM-dd"));
        // 2019 is not a leap year, so 28 February and 1 March are one day apart.
        assertEquals(1, TimeUtils.subtract("2019-03-01", "2019-02-28", "yyyy-MM-dd"));
    }

    @Test
    public void monthsOfASemester() {
        // The difference counts month steps, not days: 2018-09 to 2019-01 is 4, and two dates in
        // the same month give 0.
        assertEquals(4, TimeUtils.countMonths("2019-01-20", "2018-09-01", "yyyy-MM-dd"));
        assertEquals(0, TimeUtils.countMonths("2018-09-30", "2018-09-01", "yyyy-MM-dd"));
        assertEquals("2018-09", TimeUtils.getYMFormat("2018-09-01"));
        // Adding 4 months crosses the year boundary: 2018-09 becomes 2019-01.
        assertEquals("2019-01", TimeUtils.NextMonth("2018-09", "yyyy-MM", 4));
        // Single-digit months and days are padded: 2018-9-1 becomes 2018-09-01.
        assertEquals("2018-09-01", TimeUtils.getFormat("2018-9-1"));
    }

    @Test
    public void formats() {
        assertEquals("2019-07-10", TimeUtils.getDateFormatLocal("2019-07-10 08:30:00"));
        assertEquals("08:30", TimeUtils.getHourFormatLocal("2019-07-10 08:30:00"));
        assertEquals("08:30", TimeUtils.compareTime("2019-07-10 08:30:00").get("time"));
        // The current time is reported under the date label 今天.
        assertEquals("今天", TimeUtils.compareTime(TimeUtils.getSysTimeS()).get("date"));
        assertEquals(TimeUtils.getSysTime("yyyy-MM-dd HH:mm:ss").substring(0, 10),
                TimeUtils.convertTime(System.currentTimeMillis()).substring(0, 10));
        // A time in the past gives a negative difference.
        assertTrue(TimeUtils.subtractSS("2000-01-01 00:00:00") < 0);
        assertEquals("05", NumberUtils.addZeroFront(5));
    }
}
