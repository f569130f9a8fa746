/*
 * Shared fixture for the remote-control screen tests. start() starts one stub TV per test process
 * on the fixed Tvmi and discovery ports, resets it for each test, and fakes Wi-Fi, the phone-state
 * permission and a device id. loginTvmi and connectHisense then attach the two client libraries
 * straight to that TV on loopback, and disconnect undoes both. connectHisense reads the TV's
 * command port, so start() must run before it.
 */
package com.torvetra.android.tvme.remote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torvetra.android.catchpacket.CatchpacketClientConfig;
import com.torvetra.android.catchpacket.RemoteCatchpacketClient;
import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.remotecontroller.ClientConfig;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient;
import com.torvetra.android.tvme.remotecontroller.security.Encryptor.Encryption;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import stubs.tv.StubTv;

/**
 * 测试用：每个测试进程启动一次替身电视（UDP 为固定端口），打开 Wi-Fi，给手机一个设备号，
 * 以及不经扫描直接连上电视（Tvmi 登录、海信地址），供键盘、鼠标、体感界面的测试使用。
 */
final class Tv {

	/**
	 * Fixed device id given to the TelephonyManager shadow in start().
	 */
	static final String DEVICE_ID = "860000000000001";

	/**
	 * Static, so the stub and its bound ports outlive each test; it is only set inside the
	 * synchronized start().
	 */
	private static StubTv tv;

	private Tv() {
	}

	/** 启动（只一次）并清空记录；同时打开 Wi-Fi、授予读手机状态的权限 */
	static synchronized StubTv start() throws Exception {
		// Only the first call binds sockets; later calls reuse the same stub, so the field is
		// never replaced.
		if (tv == null) {
			StubTv.useLoopback();
			// 海信指令的 TCP 端口由系统任选（高于 32767），电视在发现响应里报出
			tv = StubTv.start(StubTv.TVMI_PORT, StubTv.DISCOVERY_PORT, 0);
		}
		// Reset on every call, not only the first, so each test starts with heartbeats answered
		// and no recorded traffic.
		tv.setAnswerHeartbeat(true);
		tv.clear();
		Application app = RuntimeEnvironment.getApplication();
		wifi(true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		return tv;
	}

	/**
	 * Replaces the Wi-Fi NetworkInfo in the ConnectivityManager shadow; the flag picks both the
	 * CONNECTED or DISCONNECTED state and the connected bit, while the network always stays marked
	 * available.
	 */
	static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** 像 RemoteWelcome 那样以 AES 登录替身电视（Tvmi） */
	static void loginTvmi(Activity activity) throws Exception {
		ClientConfig config = new ClientConfig();
		config.encryption = Encryption.AES;
		RemoteControllerClient.init(activity, config);
		// Logs in over loopback with a 5000 timeout; the wait below then polls isLogined until the
		// client reports the session.
		RemoteControllerClient.login(null, InetAddress.getByName("127.0.0.1"), 5000);
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return RemoteControllerClient.isLogined();
			}
		});
	}

	/** 像 RemoteWelcome 选中一台海信电视那样记下地址和端口 */
	static void connectHisense(Activity activity) {
		RemoteCatchpacketClient.init(activity, new CatchpacketClientConfig());
		// Sets the static connection state the Hisense client reads: brand 0, loopback address and
		// the command port the stub's system picked, which is why start() must have run;
		// isConnectted = 1 marks it connected without any scan.
		Constants.TV_Brand_Number = 0;
		Constants.ServerIp = "127.0.0.1";
		Constants.DEST_TCPIP_PORT = tv.commandPort();
		RemoteCatchpacketClient.isConnectted = 1;
	}

	/** 断开两种连接，释放端口 */
	static void disconnect() {
		RemoteControllerClient.dispose();
		RemoteCatchpacketClient.dispose();
		// Puts the brand back to -1, unlike the 0 that connectHisense sets.
		Constants.TV_Brand_Number = -1;
	}
}
