package com.torvetra.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写
 */
public class SharedPrefsUtil {

	private static final String NAME = "tvme";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int getValue(Context context, String key, int defValue) {
		// getInt throws ClassCastException if the key was stored as a string.
		return prefs(context).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		// commit() writes synchronously and blocks the caller until the file is written.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
