/*
 * Keeps one shared client configuration behind static getters: debug flag, the two UDP ports, the
 * host Activity and its window size. init swaps in a caller's config when one is given, then fills
 * in the Activity and window size, so getContext returns null until init has run.
 */
package com.torvetra.android.catchpacket;

import android.app.Activity;

import com.torvetra.android.catchpacket.utils.Utils;

/**
 * 客户端配置
 *
 */
 public final class CatchpacketClientConfig {

    // 是否开启调试模式（开启后控制台显示调试信息）
    public boolean debug = true;

    // 客户端的UDP接收端口
    public int client_UDPReceive_port = 62000;
    // 客户端的UDP发送端口
    public int client_UDPSend_port = 62100;

    public Activity clientContext;

    WindowSize windowSize;

    private static CatchpacketClientConfig defaultConfig = new CatchpacketClientConfig();

    // 屏幕大小配置
    public static class WindowSize {

        public float width;
        public float height;

		public WindowSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
    }

    /**
     * A null config keeps the current instance and its defaults; in both cases the context and
     * window size are overwritten on that instance.
     */
    static void init (Activity context, CatchpacketClientConfig config) {
		if (config != null) {
			defaultConfig = config;
		}

		defaultConfig.clientContext = context;
		defaultConfig.windowSize = Utils.getWindowSize(context);
	}

    public static boolean debug() {
        return defaultConfig.debug;
    }

    public static int getDefaultClientUDPRPort() {
        return defaultConfig.client_UDPReceive_port;
    }

    public static int getDefaultClientUDPSPort() {
        return defaultConfig.client_UDPSend_port;
    }

    public static Activity getContext(){
        return defaultConfig.clientContext;
    }

}
