/*
 * Formats a millisecond timestamp as a "yyyy-MM-dd HH:mm:ss" string in the default time zone. Each
 * field is then read back by slicing that string at fixed positions. Every field getter formats
 * the whole timestamp again. The same-day check builds on these getters, and stringToDate parses
 * minute-precision text back into a Date.
 */
package com.quaneno.watchapp.UtilsManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampManager {


    //将时间戳转换成date格式
    public static String timeStampToDate(long timeStamp) {
        // The timestamp is in milliseconds since the epoch, and the format follows the device's
        // default time zone.
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        return dateStr;
    }

    public static int getYearByTimeStamp(long timeStamp){
        // The fixed offsets assume a four-digit year: year 0-4, month 5-7, day 8-10, hour 11-13,
        // minute 14-16, second 17-19.
        String year = timeStampToDate(timeStamp).substring(0,4);
        return Integer.parseInt(year);
    }

    public static int getMonthByTimeStamp(long timeStamp){
        String month = timeStampToDate(timeStamp).substring(5,7);
        return Integer.parseInt(month);
    }


    public static int getDayByTimeStamp(long timeStamp){
        String day = timeStampToDate(timeStamp).substring(8,10);
        return Integer.parseInt(day);
    }

    public static int getHourByTimeStamp(long timeStamp){
        String hour = timeStampToDate(timeStamp).substring(11,13);
        return Integer.parseInt(hour);
    }


    public static int getMinuteByTimeStamp(long timeStamp){
        String minute = timeStampToDate(timeStamp).substring(14,16);
        return Integer.parseInt(minute);
    }

    public static int getSecondByTimeStamp(long timeStamp){
        String second = timeStampToDate(timeStamp).substring(17,19);
        return Integer.parseInt(second);
    }

    //判断是否属于同一天
    public static boolean isTwoTimeStampDayEqual(long firstTimeStamp ,long secondTimeStamp){
        // Compares the local calendar day only, so two timestamps one second apart on either side
        // of local midnight count as different days.
        return getYearByTimeStamp(firstTimeStamp)==getYearByTimeStamp(secondTimeStamp)&&
                getMonthByTimeStamp(firstTimeStamp) ==getMonthByTimeStamp(secondTimeStamp)&&
                getDayByTimeStamp(firstTimeStamp)==getDayByTimeStamp(secondTimeStamp);
    }


    //String转换年月日格式时间
    public static Date stringToDate(String dateString) {
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The ParsePosition overload returns null instead of throwing when parsing fails. It also
        // ignores trailing text, so a string from timeStampToDate parses with its seconds dropped.
        Date dateValue = simpleDateFormat.parse(dateString,
                position);
        return dateValue;
    }



}
