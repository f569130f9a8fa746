package com.torvetra.android.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class Messager {

	public static void showToast(Context context, String msg, int duration) {
		// A Toast must be shown from a thread that has a Looper, normally the main thread.
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
