/*
 * Helpers shared by the Robolectric tests: a lazily started StubServer installed as the app's
 * proxy, a way to swap in a proxy that never answers, and a polling wait that advances the main
 * looper.
 */
package com.torvetra.android.tvme;

import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * 测试用：启动 stubs/server 并让应用经代理访问它；在主线程消息与后台任务之间等待
 */
public final class Hosts {

	private static StubServer server;

	private Hosts() {
	}

	/** 每个测试进程启动一次服务器 */
	public static synchronized StubServer server() throws java.io.IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is then installed as the proxy.
			server = StubServer.start(0);
			StubServer.useAsProxy(server.port());
		}
		return server;
	}

	/** 换一个只收连接、从不回答的代理，请求一直等到它关闭；关闭后调用 server() 的代理 */
	public static ServerSocket silentProxy() throws java.io.IOException {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		StubServer.useAsProxy(silent.getLocalPort());
		return silent;
	}

	/** 推进主线程时钟并让后台任务运行，直到条件成立，最多 10 秒 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Real-time deadline; after 10 s the wait throws AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round advances the main-looper clock by 100 ms, then sleeps briefly so
			// background threads can progress.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// Runs main-thread tasks already due once the condition holds.
		ShadowLooper.shadowMainLooper().idle();
	}

}
