/*
 * Parses and formats the schedule's time strings, and works out weekdays, half-hour slots and
 * whether the current moment is past or inside a schedule slot. All methods share four static
 * SimpleDateFormat patterns: date, date with minutes, date with seconds, and bare hours and
 * minutes. Each method that parses catches ParseException and falls back to null, an empty string,
 * false or the current time instead of throwing. Several checks parse only a time of day and move
 * it onto a caller-given or current calendar date with the deprecated Date setters.
 */
package com.torvetra.android.tvme.utils;

import android.util.Log;

import com.torvetra.android.common.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    private static String tag = "DateTimeUtil";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat secondsDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 获取日期为星期几
     * 
     * @param c 日期
     * @return
     */
    public static String getWeekDay(Calendar c) {
        if (c == null) {
            return "星期一";
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2 maps to 星期一 and 1 to 星期日; a
        // null calendar or any other value falls back to 星期一.
        return 2 == c.get(Calendar.DAY_OF_WEEK) ? "星期一" : 3 == c
            .get(Calendar.DAY_OF_WEEK) ? "星期二" : 4 == c.get(Calendar.DAY_OF_WEEK) ? "星期三" : 5 == c
            .get(Calendar.DAY_OF_WEEK) ? "星期四" : 6 == c.get(Calendar.DAY_OF_WEEK) ? "星期五" : 7 == c
            .get(Calendar.DAY_OF_WEEK) ? "星期六" : 1 == c.get(Calendar.DAY_OF_WEEK) ? "星期日" : "星期一";
    }

    /**
     * Returns null when the text does not match "yyyy-MM-dd HH:mm".
     */
    public static Date getDate(String time) {
        Date date = null;
        try {
            // DateFormat.parse reads only as much text as the pattern needs, so a string with
            // seconds such as 2013-09-09 15:44:38 still parses, and the seconds are dropped.
            date = dateTimeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDateTime(Date d) {
        // Keeps only the yyyy-MM-dd part; the time of day is dropped.
        return dateFormat.format(d);
    }

    /**
     * 获取开始结束时间并格式转换
     * 
     * @param sTime 开始时间
     * @param eTime 结束时间
     * @return
     */
    public static String getStartEndTime(String sTime, String eTime) {
        String value = "";
        try {
            // If either end fails to parse, the whole expression throws before the assignment and
            // the result stays empty. Example: 2013-09-09 20:00 and 2013-09-09 21:30 give
            // 20:00-21:30.
            value = timeFormat.format(dateTimeFormat.parse(sTime)) + "-" + timeFormat.format(dateTimeFormat.parse(eTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * 取得某日是星期几
     * 
     * @param dt
     * @return
     */
    public static int getWeekOfDate(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Converts to a Monday-first number: Monday 2 becomes 1, Saturday 7 becomes 6, and Sunday
        // 1 becomes 0, which the check below turns into 7.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        System.out.println(w + 1);
        if (w <= 0) {
            w = 7;
        }
        return w;
    }

    /**
     * 取得某日是星期几
     * 
     * @param dt
     * @return
     */
    public static String getWeekForDay(Date dt) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // weekDays starts at Sunday, so Sunday's DAY_OF_WEEK of 1 gives index 0.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 取得某日是星期几
     * 
     * @param date
     * @return
     */
    public static String getWeekForDay(String date) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        Date date1;
        try {
            date1 = secondsDateTimeFormat.parse(date);
            cal.setTime(date1);
        } catch (ParseException e) {
            Logger.e(tag, e.getLocalizedMessage());
        }

        // If parsing failed, cal still holds the current time, so today's weekday is returned.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 获取当前时间所在的半小时时段序号
     * 
     * @return 时段序号（从1开始）
     */
    public static int getCurHalfHourSlot() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Minute 31 and later count as the second half of the hour, while minute 30 stays in the
        // first. Example: 14:45 gives 1 + 28 + 1 = 30, 14:30 gives 29, and midnight gives 1, so
        // slots run from 1 to 48.
        int ret = minute > 30 ? 1 : 0;
        ret += hour * 2;
        ret += 1;
        return ret;
    }

    /**
     * Parses startTime and endTime as HH:mm, moves both onto the given day, and returns true only
     * when now lies strictly between them. month follows Date.setMonth and is 0-based, so 0 is
     * January; year is a full year, offset by 1900 for setYear.
     */
    public static boolean isOverTime(int year, int month, int day, String startTime, String endTime) {

        boolean result = false;
        if (startTime != null) {
            try {
                Date startDate = timeFormat.parse(startTime);
                startDate.setYear(year - 1900);
                startDate.setMonth(month);
                startDate.setDate(day);
                Date endDate = timeFormat.parse(endTime);
                endDate.setYear(year - 1900);
                endDate.setMonth(month);
                endDate.setDate(day);
                Date cur = new Date();
                Log.e(
                    tag,
                    "isOverTime = "
                            + (cur.after(startDate) && cur.before(endDate)) + " , startTime = "
                            + startTime + " , endTime = " + endTime + " , cur_year = "
                            + (cur.getYear()) + " , cur_month = " + (cur.getMonth())
                            + " , cur_day = " + (cur.getDate()));
                if (cur.after(startDate) && cur.before(endDate)) {
                    result = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Performs the same window test, but the inputs are full yyyy-MM-dd HH:mm:ss values whose own
     * date is replaced by year, month and day, so only their time of day counts.
     */
    public static boolean isOverTime2(int year, int month, int day, String startTime, String endTime) {

        boolean result = false;
        if (startTime != null) {
            try {
                Date startDate = secondsDateTimeFormat.parse(startTime);
                startDate.setYear(year - 1900);
                startDate.setMonth(month);
                startDate.setDate(day);
                Date endDate = secondsDateTimeFormat.parse(endTime);
                endDate.setYear(year - 1900);
                endDate.setMonth(month);
                endDate.setDate(day);
                Date cur = new Date();
                Log.e(
                    tag,
                    "isOverTime = "
                            + (cur.after(startDate) && cur.before(endDate)) + " , startTime = "
                            + startTime + " , endTime = " + endTime + " , cur_year = "
                            + (cur.getYear()) + " , cur_month = " + (cur.getMonth())
                            + " , cur_day = " + (cur.getDate()));
                if (cur.after(startDate) && cur.before(endDate)) {
                    result = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isOverTime(int year, int month, int day, String startTime) {

        boolean result = false;
        if (startTime != null) {
            try {
                Date startDate = timeFormat.parse(startTime);
                startDate.setYear(year - 1900);
                startDate.setMonth(month);
                startDate.setDate(day);
                Date cur = new Date();
                // True once now is past startTime on the given day; there is no end bound.
                result = cur.after(startDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isOverTime(String startTime, Date cur) {

        boolean result = false;
        if (startTime != null) {
            try {
                Date startDate = timeFormat.parse(startTime);
                // getYear() already returns the year minus 1900
                startDate.setYear(cur.getYear());
                startDate.setMonth(cur.getMonth());
                startDate.setDate(cur.getDate());
                // Compares against the given moment rather than the clock, with the start placed
                // on cur's own calendar day.
                result = cur.after(startDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isOverTime2(String startTime, Date cur) {

        boolean result = false;
        if (startTime != null) {
            try {
                Date startDate = secondsDateTimeFormat.parse(startTime);
                // Uses the full parsed date and time, with no date overlay.
                result = cur.after(startDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isOverTime(String startTime) {

        boolean result = false;
        if (startTime != null) {
            try {
                Date startDate = secondsDateTimeFormat.parse(startTime);
                // This comparison runs the other way from the methods above: it is true while the
                // start is still in the future.
                result = startDate.after(new Date());
            } catch (ParseException e) {
                Logger.e(tag, e.getLocalizedMessage());
            }
        }
        return result;
    }

    public static String getFormattTime(String pattern,String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date1;
        try {
            date1 = secondsDateTimeFormat.parse(date);
        } catch (ParseException e) {
            // A date that cannot be parsed makes this format the current time with pattern
            // instead.
            date1 = new Date();
            Logger.e(tag, e.getLocalizedMessage());
        }
        return sdf.format(date1);
    }
}
