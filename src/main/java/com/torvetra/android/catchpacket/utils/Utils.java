package com.torvetra.android.catchpacket.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.torvetra.android.catchpacket.CatchpacketClientConfig;

/**
 * 客户端通用工具
 */
public class Utils {

	/** 读取当前窗口尺寸 */
	public static CatchpacketClientConfig.WindowSize getWindowSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The pixel size of the default display is read on every call rather than cached.
		return new CatchpacketClientConfig.WindowSize(display.getWidth(), display.getHeight());
	}
}
