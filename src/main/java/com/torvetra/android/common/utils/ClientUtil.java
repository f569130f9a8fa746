package com.torvetra.android.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 客户端信息
 */
public class ClientUtil {

	/**
	 * 当前版本名，读取失败时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// versionName can be null, and this method turns that into "", so callers never get
			// null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
