/*
 * Scales the replay program list's item sizes to the screen, measured against a 764 by 1280 pixel
 * design.
 */
package com.torvetra.android.tvme.utils;

import android.content.Context;
import android.util.Log;

public class DimenUtil {
	static String tag = "DimenUtil";
	/**
	 * 为了适应当前的控件大小
	 */
	public static float xdiv = 0.0f;
	public static float ydiv = 0.0f;
	public static int dpi = 0;
	/**
	 * 节目回看列表频道宽*
	 */
	public static int program_channel_item_width = (int) (200 * xdiv);
	/**
	 * 节目回看列表节目高*
	 */
	public static int program_detail_item_height = (int) (160 * ydiv);
	/**
	 * 节目回看列表节目宽*
	 */
	public static int program_detail_item_width = (int) (250 * xdiv);
	/**
	 * 节目回看列表时间轴头高*
	 */
	public static int program_timeline_height = (int) (130 * ydiv);

	public static void init(Context ctt) {
		dpi = ctt.getResources().getDisplayMetrics().densityDpi;
		float w = ctt.getResources().getDisplayMetrics().widthPixels;
		float h = ctt.getResources().getDisplayMetrics().heightPixels;
		// Until init runs, both ratios are 0, so every size field is 0. Example: a 1080 by 1920
		// screen gives xdiv of about 1.414 and ydiv of 1.5, so channel width 282, item height 240,
		// item width 390 and timeline height 195.
		xdiv = w / 764;
		ydiv = h / 1280;
		Log.e(tag, "dpi = " + dpi + " , xdiv = " + xdiv + " , ydiv = " + ydiv);
		program_channel_item_width = (int) (200 * xdiv);
		program_detail_item_height = (int) (160 * ydiv);
		program_detail_item_width = (int) (276 * xdiv);
		program_timeline_height = (int) (130 * ydiv);

	}
}
