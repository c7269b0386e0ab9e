/*
 * Formats timestamps and durations for display and provides a few time comparisons. These use
 * System.currentTimeMillis through getMillisecond, along with the default Calendar and
 * SimpleDateFormat settings. longFormatTime picks a relative label through the private today,
 * yesterday, week and year checks and dayOfWeek. The mm:ss helpers, the date formatters and
 * stringToMs work on their own. isFastClick keeps the only shared state, the static lastClickTime,
 * which every call overwrites.
 */
package com.lorsalia.sp.utils;

import com.lorsalia.sp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class DateUtils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * The checks run in a fixed order: today gives only HH:mm, then yesterday, then same week,
     * then month and day within this year, and any other year gives y-M-d without zero padding.
     * For example, a stamp from 31 December seen on 1 January fails isThisYear and prints as a
     * full date rather than as yesterday. needTime appends a tab and HH:mm to every label except
     * today's.
     */
    public static String longFormatTime(long dateStamp, boolean needTime){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateStamp);
        String time = isGreaterTen(c.get(Calendar.HOUR_OF_DAY)) + ":" + isGreaterTen(c.get(Calendar.MINUTE));
        if (isThisYear(c)){
            if (isToday(c)){
                return time;
            }
            //非当日
            if (isYesterday(c)){
                return needTime ? UI.getString(R.string.yesterday) + "\t" + time : UI.getString(R.string.yesterday);
            }
            if (isInWeek(c)){
                String day = UI.getString(R.string.week) + dayOfWeek(c);
                return needTime ? day + "\t" + time : day;
            }
            // Calendar.MONTH is zero-based, hence the + 1.
            String day = c.get(Calendar.MONTH) + 1 + UI.getString(R.string.month_text) + c.get(Calendar.DAY_OF_MONTH) + UI.getString(R.string.day_text);
            return needTime ? day + "\t" + time : day;
        }
        String day = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        return needTime ? day + "\t" + time : day;
    }

    private static String dayOfWeek(Calendar c){
        int day = c.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar's Sunday-first numbering (1..7) to Monday-first: Monday 2 becomes 1,
        // Saturday 7 becomes 6 and Sunday 1 becomes 7.
        return dayOfWeek(day == Calendar.SUNDAY ? 7 : day - 1);
    }

    /**
     * Values outside 1..7 return an empty string.
     */
    public static String dayOfWeek(int count){
        if (count == 1){
            return UI.getString(R.string.one);
        } else if (count == 2){
            return UI.getString(R.string.two);
        } else if (count == 3){
            return UI.getString(R.string.three);
        } else if (count == 4){
            return UI.getString(R.string.four);
        } else if (count == 5){
            return UI.getString(R.string.five);
        } else if (count == 6){
            return UI.getString(R.string.six);
        } else if (count == 7){
            return UI.getString(R.string.sun);
        } else {
            return "";
        }
    }

    private static boolean isThisYear(Calendar c){
        Date date = new Date();
        Calendar currC = Calendar.getInstance();
        currC.setTime(date);
        return c.get(Calendar.YEAR) == currC.get(Calendar.YEAR);
    }

    private static boolean isToday(Calendar c){
        Date date = new Date(getMillisecond());
        Calendar currC = Calendar.getInstance();
        currC.setTime(date);
        return c.get(Calendar.YEAR) == currC.get(Calendar.YEAR) && c.get(Calendar.MONTH) == currC.get(Calendar.MONTH)
                && c.get(Calendar.DAY_OF_MONTH) == currC.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isYesterday(Calendar c){
        Date date = new Date(getMillisecond());
        Calendar currC = Calendar.getInstance();
        currC.setTime(date);
        // 回退一天，跨月时同样成立
        currC.add(Calendar.DAY_OF_MONTH, -1);
        return c.get(Calendar.YEAR) == currC.get(Calendar.YEAR) && c.get(Calendar.MONTH) == currC.get(Calendar.MONTH)
                && c.get(Calendar.DAY_OF_MONTH) == currC.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isInWeek(Calendar c){
        Date date = new Date(getMillisecond());
        Calendar currC = Calendar.getInstance();
        currC.setTime(date);
        // Same week is judged by WEEK_OF_MONTH within the same year and month. A date in the same
        // calendar week but in the previous month therefore does not match, and week boundaries
        // follow the default locale's first day of the week.
        return c.get(Calendar.YEAR) == currC.get(Calendar.YEAR) && c.get(Calendar.MONTH) == currC.get(Calendar.MONTH)
                && c.get(Calendar.WEEK_OF_MONTH) == currC.get(Calendar.WEEK_OF_MONTH);
    }

    private static String isGreaterTen(int num){
        return num < 10 ? "0" + num : "" + num;
    }

    /** 将毫秒转为mm:ss格式 */
    public static String getFormatHMS(long time){
        // Minutes are not capped at 59: 3,725,000 ms becomes 3725 s and prints as 62:05.
        time = time / 1000;
        int seconds = (int) (time % 60);
        int minutes = (int) (time / 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /** 将秒转为mm:ss格式 */
    public static String getFormatMS(int time){
        int seconds = time % 60;
        int minutes = time / 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public static long getMillisecond() {
        return System.currentTimeMillis();
    }
    private static long lastClickTime;

    /** 将秒转为mm:ss格式 */
    public static String stringForTime(int totalSeconds){
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return new Formatter().format("%02d:%02d", minutes, seconds).toString();
    }

    public static String getDate(long millisecond){
        Date date = new Date(millisecond);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return dateFormat.format(date);
    }

    public static String getDate(long millisecond, String separate){
        Date date = new Date(millisecond);
        String pattern = "yyyy" + separate + "MM" + separate + "dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    public static String getDateAndTime(long millisecond, String pattern){
        Date date = new Date(millisecond);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    /**
     * Any exception, such as text that does not match the format, returns 0 instead of being
     * thrown.
     */
    public static long stringToMs(String date, String format){//yyyy-MM-dd HH:mm:ss    yyyy-MM-dd
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date d = dateFormat.parse(date);
            c.setTime(d);
            return c.getTime().getTime();
        } catch (Exception e){
            return 0;
        }
    }

    public static String timeOffset(long msg){
        long result = getMillisecond() - msg;
        // A timestamp in the future gives a negative difference and also reads as just now. Counts
        // are truncated, so 5,400,000 ms (90 minutes) shows 1 hour.
        if (result < 60 * 1000){
            return UI.getString(R.string.just_text);
        } else if (result < 60 * 60 * 1000){
            return result / (60 * 1000) + "分钟前";
        } else if (result < 24 * 60 * 60 * 1000){
            return result / (60 * 60 * 1000) + "小时前";
        } else {
            return getDateAndTime(msg, "yyyy.MM.dd HH:mm");
        }
    }

    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Returns true only when at least 1000 ms have passed since the previous call. The time is
        // recorded on every call, so rapid repeated calls keep returning false.
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    public static boolean isWithinTwoMinutes(long msLifeCycle) {
        long currentTime = getMillisecond();
        long interval = currentTime - msLifeCycle;
        final long exMillis = 2 * 60 * 1000;
        // A future timestamp gives a negative interval and counts as within two minutes.
        boolean withinTime = interval < exMillis;
        return withinTime;
    }

    public static boolean timeIsGreaterThanFiveMinute(long time1, long time2){
        // A zero on either side is treated as a gap larger than five minutes. Otherwise the
        // threshold is 301,000 ms in either direction: a difference of exactly 301,000 returns
        // false, and 301,001 returns true.
        if (time1 == 0 || time2 == 0) return true;
        if (time1 - time2 > 5 * 60 * 1000 + 1000 || time2 - time1 > 5 * 60 * 1000 + 1000)
            return true;
        return false;
    }

}
