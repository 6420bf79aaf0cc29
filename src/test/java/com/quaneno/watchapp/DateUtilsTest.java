/*
 * Checks DateUtils's parsing and formatting against epoch seconds built locally with Calendar by
 * sec. Texts that DateUtils itself produces for the current day, the current month and now are fed
 * back into getStringToSeconds, so each parser is checked together with its matching formatter.
 * The weekday, label and last-sync formatters are then checked against fixed instants.
 */
package com.quaneno.watchapp;

import com.quaneno.watchapp.UtilsManager.DateUtils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

    /**
     * Turns a local date and time into epoch seconds. The month is 1-based here and is shifted to
     * Calendar's 0-based month, so sec(2027, 1, 5, 9, 5, 7) means 5 January 2027 09:05:07.
     */
    private static long sec(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result divides by 1000 exactly
        // and does not carry the current instant's milliseconds.
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis() / 1000;
    }

    /** getStringToSeconds() reads the texts the callers build: today's midnight, this month's 1st and now, as epoch seconds. */
    @Test
    public void dataReadsTheCallersTexts() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so the +1 gives sec the 1-based month it expects.
        long midnight = sec(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(String.valueOf(midnight), DateUtils.getStringToSeconds(DateUtils.getCurrentDate() + "0时0分0秒"));
        // getStringToStampDate takes the bare day text and returns milliseconds, which is why
        // midnight is multiplied by 1000 here.
        assertEquals(midnight * 1000, DateUtils.getStringToStampDate(DateUtils.getCurrentDate()));
        assertEquals(String.valueOf(sec(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 0, 0, 0)),
                DateUtils.getStringToSeconds(DateUtils.getCurrentMonth() + "1日0时0分0秒"));
        long current = Long.parseLong(DateUtils.getStringToSeconds(DateUtils.getCurrentDateTime()));
        // The two-second allowance covers the clock moving on between reading now and the call,
        // plus the milliseconds lost to seconds precision.
        assertTrue(Math.abs(current - now.getTimeInMillis() / 1000) <= 2);
        // Zero-padded fields such as 01月05日09时 must parse to the same instant as the unpadded
        // ones.
        assertEquals(String.valueOf(sec(2027, 1, 5, 9, 5, 7)), DateUtils.getStringToSeconds("2027年01月05日09时05分07秒"));
    }

    /** Day and month texts fed back to getStringToSeconds() give the day's midnight and the month's 1st, at edges too. */
    @Test
    public void roundTripsGiveDayAndMonthStarts() {
        // Each row holds an instant, its day's midnight and its month's 1st. The rows cover the
        // last second of a year, the first instant of the next year, and the leap day 29 February
        // 2028.
        long[][] cases = {
                {sec(2026, 12, 31, 23, 59, 59), sec(2026, 12, 31, 0, 0, 0), sec(2026, 12, 1, 0, 0, 0)},
                {sec(2027, 1, 1, 0, 0, 0), sec(2027, 1, 1, 0, 0, 0), sec(2027, 1, 1, 0, 0, 0)},
                {sec(2028, 2, 29, 12, 30, 0), sec(2028, 2, 29, 0, 0, 0), sec(2028, 2, 1, 0, 0, 0)},
        };
        for (long[] c : cases) {
            assertEquals(String.valueOf(c[1]), DateUtils.getStringToSeconds(DateUtils.getDateToStringDay(c[0]) + "0时0分0秒"));
            assertEquals(String.valueOf(c[2]), DateUtils.getStringToSeconds(DateUtils.getDateToStringMonth(c[0]) + "1日0时0分0秒"));
        }
    }

    /** The weekday tag (MON...), DAY_OF_WEEK, the chart and tab labels, the last-sync text. */
    @Test
    public void weekTagsAndLabels() {
        long monday = sec(2026, 12, 14, 0, 0, 0);
        assertEquals("MON", DateUtils.changeweek(String.valueOf(monday)));
        // One second before Monday midnight is Sunday 23:59:59, so the tag becomes SUN.
        assertEquals("SUN", DateUtils.changeweek(String.valueOf(monday - 1)));
        assertEquals(Calendar.MONDAY, DateUtils.changeweekNum(String.valueOf(monday)));
        assertEquals("周一", DateUtils.getweeks(String.valueOf(monday)));
        assertEquals("12/14", DateUtils.getDateToStringDayLabel(monday));
        // One second before 1 December is 30 November 23:59:59, so the month label is 11月.
        assertEquals("11月", DateUtils.getDateToStringMonthLabel(sec(2026, 12, 1, 0, 0, 0) - 1));
        assertEquals("2026-12-14 00:00:00", DateUtils.lastUpdate(monday));
    }

    /** RecordActivity's yyyy年M月d日H:mm text, one- or two-digit fields, gives milliseconds. */
    @Test
    public void recordTimeFormat() {
        assertEquals(sec(2027, 1, 5, 9, 5, 0) * 1000, DateUtils.getStringToStampDateTime("2027年1月5日9:05"));
        assertEquals(sec(2026, 12, 17, 23, 45, 0) * 1000, DateUtils.getStringToStampDateTime("2026年12月17日23:45"));
    }
}
