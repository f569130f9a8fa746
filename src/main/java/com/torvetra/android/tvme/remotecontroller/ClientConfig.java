/*
 * Holds the remote-control client's settings in one static instance that the rest of the client
 * reads through static getters. init must run first. It may swap in a caller-supplied config, then
 * fills in the activity and its window size on whichever instance is current. Until then,
 * getContext and getWindowSize return null.
 */
package com.torvetra.android.tvme.remotecontroller;

import android.app.Activity;

import com.torvetra.android.tvme.remotecontroller.security.Encryptor;
import com.torvetra.android.tvme.remotecontroller.utils.Utils;

/**
 * 远程客户端配置类<br>
 * <br>
 * 远程客户端工具可以使用的配置参数集合。
 * 
 */
public final class ClientConfig {

	private static ClientConfig defaultConfig = new ClientConfig();

	// 客户端App主activity
	public Activity clientContext;
	// 是否开启调试模式，默认为false
	public boolean debug = false;
	// 默认端口号
	public int port = 62200;
	// 编码方式，默认为NONE
	public Encryptor.Encryption encryption = Encryptor.Encryption.NONE;
	// 窗口尺寸信息，在初始化时获取
	WindowSize windowSize;
	// 频道列表版本，默认为0
	public int channelListVersion = 0;
	
	/**
	 * Passing null keeps the current instance and its field values; a non-null config replaces it
	 * entirely, including debug, port and encryption.
	 */
	static void init(Activity context, ClientConfig config) {
		if (config != null) {
			defaultConfig = config;
		}
		defaultConfig.clientContext = context;
		defaultConfig.windowSize = Utils.getWindowSize(context);
	}

	public static ClientConfig getDefaultConfig() {
		return defaultConfig;
	}

	public static Activity getContext() {
		return defaultConfig.clientContext;
	}

	public static boolean debug() {
		return defaultConfig.debug;
	}

	public static int getDefaultPort() {
		return defaultConfig.port;
	}
	
	public static WindowSize getWindowSize() {
		return defaultConfig.windowSize;
	}
	
	public static int getChannelListVersion() {
		return defaultConfig.channelListVersion;
	}

	public static class WindowSize {
		public float width;
		public float height;

		/**
		 * Pixel sizes arrive as ints and are stored as floats.
		 */
		public WindowSize(int w, int h) {
			this.width = w;
			this.height = h;
		}
	}
}
