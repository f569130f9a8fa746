package com.torvetra.android.tvme.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DipUtils {

	/**
	 * 把 dp 值按屏幕密度换算成像素(四舍五入)，例如密度 2.0 时 10dp 为 20px。
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 7dp at
		// density 1.5 gives 10.5, which becomes 11.
		return (int) (dipValue * scale + 0.5f);
	}
}
