package com.torvetra.android.common.log;

import android.util.Log;

import com.torvetra.android.common.config.Configuration;

/**
 * 日志工具，调试日志只在 nx.debug 为 true 时输出
 */
public class Logger {

	private static boolean debug() {
		// This is read on every call, so changing nx.debug takes effect at once. Any value other
		// than exactly "true" turns debug output off.
		return "true".equals(Configuration.getProperty("nx.debug"));
	}

	public static void d(String tag, String msg) {
		if (debug()) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debug()) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * Error logs ignore nx.debug and are always written.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
