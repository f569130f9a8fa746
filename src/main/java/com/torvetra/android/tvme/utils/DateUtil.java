/*
 * Turns server timestamps of the form yyyy-MM-dd HH:mm:ss into display strings for bills, dates
 * and times, and compares two such moments. Each method parses with the shared parse_format. When
 * the first argument is null or does not parse, it returns a fixed fallback instead of throwing.
 */
package com.torvetra.android.tvme.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期转换关类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * MM月dd号 drops the year, so dates from different years can print the same.
     */
    public static final String DAFAULT_DATE_FORMAT = "MM月dd号";// 缺省转换格式

    public static final String DAFAULT_TIME_FORMAT = "HH:mm";// 缺省转换格式

    /**
     * These formatters are built once, when the class loads, from the default constants above.
     */
    private static SimpleDateFormat defaultDateFormat = new SimpleDateFormat(DAFAULT_DATE_FORMAT);

    private static SimpleDateFormat defaultTimeFormat = new SimpleDateFormat(DAFAULT_TIME_FORMAT);

    /**
     * yyyy-MM-dd HH:mm:ss 格式打印
     */
    public static final String YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat un_bill_date = new SimpleDateFormat("MM.dd.yyyy");

    /**
     * This is the input pattern for every method in this class, and the same instance is reused
     * across calls.
     */
    private static SimpleDateFormat parse_format = new SimpleDateFormat(YYYYMMDDHHMMSS);

    public static String getBillMonthByCreateDate(String date) {
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse_format.parse(date));
                // Calendar months are 0-based, hence the +1: 2013-09-09 15:44:38 gives 9月账单, while
                // null or unparseable input gives just 月账单.
                return (calendar.get(Calendar.MONTH) + 1) + "月账单";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "月账单";
    }

    /**
     * 对比
     * 
     * @param date1
     * @param date2
     * @return
     */
    public static boolean compare(String date1, long date2) {
        boolean flag = false;
        if (date1 != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse_format.parse(date1));
                // True only when date2, in epoch milliseconds, is strictly later than date1; equal
                // moments give false.
                if (date2 > calendar.getTimeInMillis()) {
                    flag = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }
    /**
     * 对比
     * 
     * @param date1
     * @param date2
     * @return
     */
    public static boolean compare(String date1, String date2) {
        boolean flag = false;
        if (date1 != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse_format.parse(date1));
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(parse_format.parse(date2));
                // True only when date2 is strictly later than date1; a null date1 or a parse
                // failure gives false.
                if (calendar1.getTimeInMillis() > calendar.getTimeInMillis()) {
                    flag = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * 把缺省输入格式的时间字符串转换为缺省输出格式的时间字符串
     * 
     * @param date
     *            将要转换的时间字符串
     * @return 格式化后的时间字符串
     */
    public static CharSequence getDate(String date) {
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse_format.parse(date));
                // Example: 2013-09-09 15:44:38 becomes 09月09号, with the year and time dropped.
                return defaultDateFormat.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    /**
     * 把缺省输入格式的时间字符串转换为缺省输出格式的时间字符串
     * 
     * @param date
     *            将要转换的时间字符串
     * @return 格式化后的时间字符串
     */
    public static CharSequence getTime(String date) {
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse_format.parse(date));
                // Example: 2013-09-09 15:44:38 becomes 15:44.
                return defaultTimeFormat.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    /**
     * <p>
     * 功能描述：把缺省输入格式的时间字符串转换为未出帐单的时间字符串
     * </p>
     * <p>
     * 使用示例：
     * </p>
     * <ol>
     * <li>DateUtil.getUnBillDate(String date)</li>
     * </ol>
     * <p>
     * String date=2013-09-09 15:44:38 将要转换的时间字符串
     * </p>
     * 
     * @param date
     *            将要转换的时间字符串
     * @return 格式化后的时间字符串
     */
    public static CharSequence getUnBillDate(String date) {
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse_format.parse(date));
                // Example: 2013-09-09 15:44:38 becomes 09.09.2013, month first.
                return un_bill_date.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

}
