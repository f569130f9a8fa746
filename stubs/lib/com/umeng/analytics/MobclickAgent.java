/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves: nothing
 * is collected or sent; each call is only written to the Android log when debug mode or the
 * Umeng log switch is on.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.common.Log;

import java.util.Map;

/**
 * 友盟统计.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static boolean sDebugMode = false;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	/** No location is ever read or sent by this stand-in. */
	public static void setAutoLocation(boolean autoLocation) {
		log("setAutoLocation " + autoLocation);
	}

	public static void onKillProcess(Context context) {
		log("onKillProcess " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent " + eventId + " label=" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		log("onEvent " + eventId + " " + map);
	}

	private static void log(String msg) {
		if (sDebugMode || Log.LOG) {
			android.util.Log.d(TAG, msg);
		}
	}

}
