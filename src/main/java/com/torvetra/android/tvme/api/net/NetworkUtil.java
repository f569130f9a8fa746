package com.torvetra.android.tvme.api.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 网络状态工具
 */
public class NetworkUtil {

	/** 当前首选 APN */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = manager(context).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = manager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 移动网络下首选 APN 的代理地址（WAP 网关），Wi-Fi 或没有代理时为 null
	 */
	public static String getWapProxyAddr(Context context) {
		return queryApn(context, "proxy");
	}

	/**
	 * 首选 APN 的代理端口，没有时为 80
	 */
	public static int getWapProxyPort(Context context) {
		try {
			// queryApn returns null on Wi-Fi or when there is no row. parseInt(null) throws
			// NumberFormatException, so those cases also give 80.
			return Integer.parseInt(queryApn(context, "port"));
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	private static String queryApn(Context context, String column) {
		// The APN proxy does not apply on Wi-Fi, so the lookup is skipped.
		if (isWifiConnected(context)) {
			return null;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, new String[] { column },
					null, null, null);
			// A null cursor and an empty cursor both mean there is no proxy.
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			// 无权读取 APN 时按没有代理处理
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static ConnectivityManager manager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
