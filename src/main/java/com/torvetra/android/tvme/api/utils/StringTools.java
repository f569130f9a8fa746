package com.torvetra.android.tvme.api.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数与日期的字符串工具
 */
public class StringTools {

	/**
	 * 今天起 offset 天的日期，格式 yyyy-MM-dd
	 */
	public static String getDate(int offset) {
		Calendar c = Calendar.getInstance();
		// add() rolls over month and year boundaries, so offset 1 on Jan 31 gives Feb 1. Negative
		// offsets go back in time.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * 参数表转成 k1=v1&k2=v2，按键排序，值做 UTF-8 URL 编码
	 */
	public static String map2String(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Sorting by key gives equal maps the same string, which the cache key depends on.
			// Keys are not encoded, and a null key throws NullPointerException.
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(encode(e.getValue()));
			}
		}
		return sb.toString();
	}

	/**
	 * 请求地址加参数，用作缓存键
	 */
	public static String map2String(String url, Map<String, String> params) {
		// A null or empty map still leaves a trailing "?".
		return url + "?" + map2String(params);
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
