package com.quaneno.watchapp.UtilsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts and epoch times, in the default time zone. "sec" arguments are epoch seconds.
 */
public class DateUtils {

    private static final String[] WEEK_TAGS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String formatSec(String pattern, long sec) {
        return format(pattern, new Date(sec * 1000));
    }

    /** Milliseconds of the text, or 0 when it does not match. */
    private static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Calendar calendarOf(String sec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(sec) * 1000);
        return cal;
    }

    /** Today, yyyy年MM月dd日. */
    public static String getCurrentDate() {
        return format("yyyy年MM月dd日", new Date());
    }

    /** Now, yyyy年MM月dd日HH时mm分ss秒. */
    public static String getCurrentDateTime() {
        return format("yyyy年MM月dd日HH时mm分ss秒", new Date());
    }

    /** This month, yyyy年MM月. */
    public static String getCurrentMonth() {
        return format("yyyy年MM月", new Date());
    }

    /** yyyy年MM月dd日HH时mm分ss秒 text to epoch seconds, as a digit string ("0" when it does not match). */
    public static String getStringToSeconds(String text) {
        return String.valueOf(parse("yyyy年MM月dd日HH时mm分ss秒", text) / 1000);
    }

    /** yyyy年MM月dd日 text to epoch milliseconds. */
    public static long getStringToStampDate(String text) {
        return parse("yyyy年MM月dd日", text);
    }

    /** yyyy年M月d日H:mm text to epoch milliseconds. */
    public static long getStringToStampDateTime(String text) {
        return parse("yyyy年M月d日H:mm", text);
    }

    public static String getDateToStringDay(long sec) {
        return formatSec("yyyy年MM月dd日", sec);
    }

    public static String getDateToStringMonth(long sec) {
        return formatSec("yyyy年MM月", sec);
    }

    /** Weekday tag: SUN, MON, ... SAT. */
    public static String changeweek(String sec) {
        return WEEK_TAGS[calendarOf(sec).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Calendar.DAY_OF_WEEK (Sunday 1 ... Saturday 7). */
    public static int changeweekNum(String sec) {
        return calendarOf(sec).get(Calendar.DAY_OF_WEEK);
    }

    /** Weekday label of the week chart: 周一 ... 周日. */
    public static String getweeks(String sec) {
        return WEEK_NAMES[calendarOf(sec).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Day label of the Status tabs and the 30-day chart: MM/dd. */
    public static String getDateToStringDayLabel(long sec) {
        return formatSec("MM/dd", sec);
    }

    /** Month label of the year chart: MM月. */
    public static String getDateToStringMonthLabel(long sec) {
        return formatSec("MM月", sec);
    }

    /** The time of the last sync, shown after 上次同步. */
    public static String lastUpdate(long sec) {
        return TimeStampManager.timeStampToDate(sec * 1000);
    }
}
