package com.torvetra.android.tvme.api.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceTools {

	/** 设备号，读不到（无权限或无电话功能）时为 null */
	public static String getIMEI(Context context) {
		try {
			// RuntimeException covers the SecurityException thrown when the permission is missing.
			// A null TelephonyManager also ends here, as a NullPointerException.
			return telephony(context).getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 用户识别码，读不到时为 null */
	public static String getIMSI(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 屏幕分辨率，如 480x800 */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// This follows the current orientation, so the same screen gives 480x800 in portrait and
		// 800x480 in landscape.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static int getSdkversion() {
		return Build.VERSION.SDK_INT;
	}

	/** 机型 */
	public static String getPN() {
		return Build.MODEL;
	}

	public static String getVersionName(Context context) {
		try {
			// Unlike ClientUtil.getVersionName, a null versionName is returned as null here.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package cannot be found.
			return 0;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
