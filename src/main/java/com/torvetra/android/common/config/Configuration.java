package com.torvetra.android.common.config;

import java.util.Properties;

/**
 * 进程内的全局配置项
 */
public class Configuration {

	private static final Properties PROPERTIES = new Properties();

	public static String getProperty(String key) {
		return PROPERTIES.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		// Properties rejects null values, so a null removes the key instead, and getProperty then
		// returns null.
		if (value == null) {
			PROPERTIES.remove(key);
		} else {
			PROPERTIES.setProperty(key, value);
		}
	}
}
