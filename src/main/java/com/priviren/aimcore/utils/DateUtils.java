package com.priviren.aimcore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static long getMillisecond() {
        long time = System.currentTimeMillis();
        return time;
    }

    /** Formats a millisecond value as "hour:minute" without padding. */
    public static String toHour_Million(long l) {
        Date date = new Date(l);
        return date.getHours() + ":" + date.getMinutes();
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string to milliseconds; -1 for an empty
     * string, 0 if it cannot be parsed.
     * 
     * @param str
     */
    public static long getSecond(String str) {
        if (SDKStringUtil.isEmpty(str))
            return -1;
        long time = 0;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(str).getTime();
        } catch (ParseException e) {
        }
        return time;
    }

    /**
     * Get the date and time format according to the millisecond value, the flag
     * is true: get the full format.
     * 
     * @param ms
     * @param isDateAndTime
     */
    public static String longFormatTime(long ms, boolean isDateAndTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        String formatTime;
        if (calendar.get(Calendar.AM_PM) == Calendar.AM)
            formatTime = "上午	";
        else
            formatTime = "下午	";
        formatTime += isGreaterTen(calendar.get(Calendar.HOUR) == 0 ? 12
                : calendar.get(Calendar.HOUR)) + ":"
                + isGreaterTen(calendar.get(Calendar.MINUTE));

        if (!isThisYear(calendar)) {
            if (isDateAndTime) {
                formatTime = calendar.get(Calendar.YEAR)
                        + "年"
                        + (calendar.get(Calendar.MONTH) + 1)
                        + "月"
                        + calendar.get(Calendar.DAY_OF_MONTH) + "日	"
                        + formatTime;
            } else {
                formatTime = calendar.get(Calendar.YEAR)
                        + "年"
                        + (calendar.get(Calendar.MONTH) + 1)
                        + "月"
                        + calendar.get(Calendar.DAY_OF_MONTH) + "日";
            }
        } else {
            if (!isToday(calendar))
                formatTime = calendar.get(Calendar.MONTH)
                        + 1
                        + "月"
                        + calendar.get(Calendar.DAY_OF_MONTH)
                        + "日	"
                        + formatTime;
        }
        return formatTime;
    }

    /** Is this year on the calendar? */
    private static boolean isThisYear(Calendar calendar) {
        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        return calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR);
    }

    /** Is the calendar time today? */
    private static boolean isToday(Calendar calendar) {
        Date date = new Date(getMillisecond());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == c
                        .get(Calendar.DAY_OF_MONTH);
    }

    /** Gets a millisecond time value for the starting time of the day. */
    public static long getDayOfStartTime(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Gets millisecond time value for the end of the day. */
    public static long getDayOfEndTime(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    /**
     * Time in seconds
     * 
     * @param time
     */
    public static String paresSecondToTime(int time) {
        if (time == 0)
            return "00:00";
        else if (time < 60)
            return "00:" + isGreaterTen(time);
        else if (time == 60)
            return "01:00";
        else {
            int minute = time / 60;
            int s = time % 60;
            return isGreaterTen(minute) + ":" + isGreaterTen(s);
        }
    }

    /**
     * Time in seconds
     * 
     * @param str
     */
    public static String paresSecondToTime(String str) {
        if (SDKStringUtil.isEmpty(str))
            return "00:00";
        int time = Integer.valueOf(str);
        if (time == 0)
            return "00:00";
        else if (time < 60)
            return "00:" + isGreaterTen(time);
        else if (time == 60)
            return "01:00";
        else {
            int minute = time / 60;
            int s = time % 60;
            return isGreaterTen(minute) + ":" + isGreaterTen(s);
        }
    }

    private static String isGreaterTen(int number) {
        return ((number < 10) ? "0" + number : "" + number);
    }

    /** Is the given time less than two minutes before now? */
    public static boolean isWithinTwoMinutes(long _time) {
        return getMillisecond() - _time < 2 * 60 * 1000;
    }

    /** Get the timestamp seven days ago. */
    public static String getSevenDaysAgoTime() {
        long seventime = getDayLong() * 7;
        long sevenday = getMillisecond();
        seventime = sevenday - seventime;
        return seventime + "";
    }

    /** Get a long value of one day. */
    public static long getDayLong() {
        return 24 * 60 * 60 * 1000;
    }

    /**
     * Are the two timestamps more than 61 seconds apart? Also true when either
     * of them is 0.
     */
    public static boolean timeIsGreaterThanOneMinute(long currentTime,
            long lastTime) {
        if (currentTime == 0 || lastTime == 0)
            return true;
        if (currentTime - lastTime > 61 * 1000
                || lastTime - currentTime > 61 * 1000)
            return true;
        else
            return false;
    }

}
