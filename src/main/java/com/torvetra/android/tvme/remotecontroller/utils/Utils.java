/*
 * Static helpers that read the device's IPv4 address, its telephony device ID and the size of the
 * default display.
 */
package com.torvetra.android.tvme.remotecontroller.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.torvetra.android.tvme.remotecontroller.ClientConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Utils {
	private static final String TAG=Utils.class.getSimpleName();

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			if (ClientConfig.debug())
				Log.e(TAG, "getLocalIpAddress. ", ex);
		}
		return "";
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static ClientConfig.WindowSize getWindowSize(Context context) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Width and height are the default display's values in pixels, wrapped in a
		// ClientConfig.WindowSize.
		return new ClientConfig.WindowSize(display.getWidth(), display.getHeight());
	}
}
