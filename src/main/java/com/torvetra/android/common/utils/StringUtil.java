package com.torvetra.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 按格式输出时间
	 */
	public static String getFormattTime(String pattern, Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}
}
