package com.torvetra.android.tvme.api.utils;

/**
 * 字符串拼接
 */
public class StringUtils {

	public static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// A null element is appended as the text "null".
			sb.append(part);
		}
		return sb.toString();
	}
}
