/*
 * Robolectric tests of connecting to a TV and sending it remote input, against a StubTv started in
 * each test, with ShadowManagedDialogs installed. AppMain's header_right2 opens RemoteWelcome. Row
 * 1 of its device list scans for a Tvmi TV and lists the addresses found in an AlertDialog, and
 * row 0 discovers Hisense TVs into a PopupWindow. Choosing a TV leads to RemoteNav, whose KEYS are
 * then clicked in order. Other tests drive ServerScanner and the heartbeat directly and check the
 * refusal without Wi-Fi, and the broadcast system property is restored in a finally block.
 */
package com.torvetra.android.tvme.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvetra.android.catchpacket.MulticastHelper;
import com.torvetra.android.catchpacket.ServerScanner;
import com.torvetra.android.catchpacket.ServerScanner.OnScanCompletedListener;
import com.torvetra.android.catchpacket.ServerScanner.ServerInfo;
import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.romote.activitys.RemoteNav;
import com.torvetra.android.tvme.module.romote.activitys.RemoteWelcome;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient.HearbeatTimeoutCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.tv.StubTv;
import stubs.tv.StubTv.Event;
import stubs.tv.StubTv.Kind;

/** 连接电视（RemoteWelcome）与遥控键盘（RemoteNav）：Tvmi 与海信两种电视；找不到电视、心跳丢失、没有 Wi-Fi */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class RemoteWelcomeTest {

	/** RemoteNav 的按键，按布局顺序 */
	private static final int[] KEYS = { R.id.powerswitch, R.id.home, R.id.menu, R.id.channel_up, R.id.volume_up,
			R.id.channel_down, R.id.volume_down, R.id.arrow_up, R.id.arrow_left, R.id.ok, R.id.arrow_right,
			R.id.arrow_down, R.id.back, R.id.i, R.id.resets };
	/** Tvmi 收到的键值 */
	private static final int[] TVMI_CODES = { KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MENU,
			KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_CHANNEL_DOWN,
			KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT,
			KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_SETTINGS };
	/** 海信收到的 value */
	private static final String[] HISENSE_KEYS = { "KEY_POWER", "KEY_HOME", "KEY_MENU", "KEY_CHANNELUP",
			"KEY_VOLUMEUP", "KEY_CHANNELDOWN", "KEY_VOLUMEDOWN", "KEY_UP", "KEY_LEFT", "KEY_OK", "KEY_RIGHT",
			"KEY_DOWN", "KEY_RETURNS", "KEY_INFO", "KEY_RESTS" };

	/**
	 * Kept in a field so leave() can take RemoteWelcome through pause, stop and destroy; it stays
	 * null in tests that never open it.
	 */
	private ActivityController<RemoteWelcome> welcome;

	@After
	public void leave() {
		if (welcome != null) {
			welcome.pause().stop().destroy();
		}
		Tv.disconnect();
	}

	@Test
	public void tvmiTvIsScannedListedLoggedIntoAndTakesKeysAndText() throws Exception {
		final StubTv tv = Tv.start();
		Hosts.server();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		// With Wi-Fi available header_right2 starts RemoteWelcome; the last test shows the refusal
		// without it.
		main.findViewById(R.id.header_right2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RemoteWelcome.class.getName(), intent.getComponent().getClassName());

		welcome = Robolectric.buildActivity(RemoteWelcome.class, intent).setup();
		final RemoteWelcome screen = welcome.get();
		// Row 1 is the Tvmi scan, and the AlertDialog waited for lists each address that answered.
		pick((ListView) screen.findViewById(R.id.divice_list), 1);
		waitForAlert();
		// The scan request that reached the stub was sent encrypted.
		assertTrue(tv.received(Kind.SCAN).get(0).encrypted);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The list holds exactly the stub's loopback address.
		assertArrayEquals(new CharSequence[] { "127.0.0.1" }, list.getItems());

		list.clickOnItem(0);
		// 遥控界面等电视回答登录后才打开
		assertNull(shadowOf(screen).getNextStartedActivity());
		Event login = tv.await(Kind.LOGIN, 1, 5000).get(0);
		assertEquals(Tv.DEVICE_ID, login.text);
		// The success toast marks the login answer, and RemoteNav is started only after it.
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "登录成功！:)".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		Intent nav = shadowOf(screen).getNextStartedActivity();
		assertEquals(RemoteNav.class.getName(), nav.getComponent().getClassName());
		assertEquals(1, tv.await(Kind.HEARTBEAT, 1, 5000).size());

		RemoteNav remote = Robolectric.buildActivity(RemoteNav.class, nav).setup().get();
		// Each click sends a down and an up event, so 15 keys give 30 KEY events. Events 2i and
		// 2i+1 must both carry TVMI_CODES[i], which also checks that they arrive in click order.
		for (int key : KEYS) {
			remote.findViewById(key).performClick();
		}
		((EditText) remote.findViewById(R.id.edittext)).setText("电视 abc");
		assertEquals("电视 abc", tv.await(Kind.TEXT, 1, 5000).get(0).text);
		List<Event> keys = tv.await(Kind.KEY, 2 * KEYS.length, 5000);
		assertEquals(2 * KEYS.length, keys.size());
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KeyEvent.ACTION_DOWN, keys.get(2 * i).action);
			assertEquals(TVMI_CODES[i], keys.get(2 * i).code);
			assertEquals(KeyEvent.ACTION_UP, keys.get(2 * i + 1).action);
			assertEquals(TVMI_CODES[i], keys.get(2 * i + 1).code);
		}
	}

	@Test
	public void hisenseTvIsDiscoveredPickedAndTakesIgrsKeysAndText() throws Exception {
		StubTv tv = Tv.start();
		welcome = Robolectric.buildActivity(RemoteWelcome.class,
				new Intent(RuntimeEnvironment.getApplication(), RemoteWelcome.class)).setup();
		RemoteWelcome screen = welcome.get();
		// Row 0 is the Hisense discovery, and its results show in a PopupWindow rather than an
		// AlertDialog.
		pick((ListView) screen.findViewById(R.id.divice_list), 0);
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		assertEquals(1, tv.received(Kind.DISCOVERY).size());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView found = (ListView) popup.getContentView().findViewById(R.id.lv_dialog);
		assertEquals(1, found.getAdapter().getCount());
		TextView row = (TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_band);
		// The row text is the brand, two spaces, then the model the stub reports.
		assertEquals("hisense  " + StubTv.MODEL, row.getText().toString());

		// Picking the TV stores its address and command port in the static Constants fields and
		// starts RemoteNav directly, with no login step as there is for Tvmi.
		pick(found, 0);
		assertEquals("127.0.0.1", Constants.ServerIp);
		assertEquals(tv.commandPort(), Constants.DEST_TCPIP_PORT);
		Intent nav = shadowOf(screen).getNextStartedActivity();
		assertEquals(RemoteNav.class.getName(), nav.getComponent().getClassName());

		RemoteNav remote = Robolectric.buildActivity(RemoteNav.class, nav).setup().get();
		for (int key : KEYS) {
			remote.findViewById(key).performClick();
		}
		((EditText) remote.findViewById(R.id.edittext)).setText("电视 abc");
		List<String> values = new ArrayList<String>();
		// Hisense gets one KEY event per click, carrying a value string, and their order is not
		// asserted. 15 events that contain all 15 distinct HISENSE_KEYS mean each value arrived
		// exactly once.
		for (Event e : tv.await(Kind.KEY, KEYS.length, 5000)) {
			values.add(e.key);
		}
		assertEquals(KEYS.length, values.size());
		assertTrue(values.containsAll(Arrays.asList(HISENSE_KEYS)));
		assertEquals("电视 abc", tv.await(Kind.TEXT, 1, 5000).get(0).text);
	}

	@Test
	public void aHisenseScanSkipsAShortReplyFromAnotherDeviceAndReportsOnceWhenRestarted() throws Exception {
		StubTv tv = Tv.start();
		// 与选中海信时一样：品牌 0，组播发往替身电视；接收端口 15353
		Constants.TV_Brand_Number = 0;
		Constants.MULTICAST_IP = "127.0.0.1";
		// The helper is started before the scanner uses it and is shut down in finally, even when
		// an assertion fails.
		MulticastHelper helper = new MulticastHelper(RuntimeEnvironment.getApplication());
		helper.startup();
		try {
			// 另一台设备在电视之前回答了 5 个字节
			DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
			other.send(new DatagramPacket("hello".getBytes("UTF-8"), 5, new InetSocketAddress("127.0.0.1", 15353)));
			other.close();
			// Synchronized because the listener fires after startScan has returned, while the test
			// thread reads the list after sleeping.
			final List<ServerInfo[]> reports = Collections.synchronizedList(new ArrayList<ServerInfo[]>());
			OnScanCompletedListener listener = new OnScanCompletedListener() {
				public void onScanCompleted(ServerInfo[] servers) {
					reports.add(servers);
				}

				public void onError() {
					// An error is recorded as null, so it counts as a report and would break the
					// size check.
					reports.add(null);
				}
			};
			ServerScanner scanner = new ServerScanner(helper);
			scanner.startScan("10.0.0.2", listener);
			// 等待中再扫描一次：前一次被取消，只有这一次在 2 秒后报告
			scanner.startScan("10.0.0.2", listener);
			Thread.sleep(3000);
			assertEquals(1, reports.size());
			// The one report holds only the stub TV: the 5-byte reply is not listed, and the model
			// and TCP port come from the stub.
			ServerInfo[] found = reports.get(0);
			assertEquals(1, found.length);
			assertEquals("127.0.0.1", found[0].ip.getHostAddress());
			assertEquals(StubTv.MODEL, found[0].model);
			assertEquals(tv.commandPort(), found[0].ServerTCPport);
		} finally {
			helper.shutdown();
		}
	}

	@Test
	public void aScanThatFindsNoTvOffersToRetry() throws Exception {
		StubTv tv = Tv.start();
		// 广播发往一个没有电视的回环地址
		System.setProperty("tvme.broadcast", "127.0.0.2");
		try {
			welcome = Robolectric.buildActivity(RemoteWelcome.class,
					new Intent(RuntimeEnvironment.getApplication(), RemoteWelcome.class)).setup();
			pick((ListView) welcome.get().findViewById(R.id.divice_list), 1);
			// The dialog shown after the search carries the no-device message.
			AlertDialog retry = waitForAlert();
			assertEquals(welcome.get().getString(R.string.msg_no_found_stb_device),
					shadowOf(retry).getMessage().toString());
			assertTrue(tv.received(Kind.SCAN).isEmpty());
			assertNull(shadowOf(welcome.get()).getNextStartedActivity());
		} finally {
			// Restores the loopback address for later tests even when an assertion fails.
			StubTv.useLoopback();
		}
	}

	@Test
	public void aLostHeartbeatLogsOut() throws Exception {
		StubTv tv = Tv.start();
		// A RemoteNav activity is built here only to log in through.
		Tv.loginTvmi(Robolectric.buildActivity(RemoteNav.class).setup().get());
		// An array, so the anonymous callback can set the flag that the test reads.
		final boolean[] timedOut = new boolean[1];
		// 与 RemoteWelcome 登录后的心跳一样，超时就登出；间隔和超时缩短
		RemoteControllerClient.startHeartbeat(new HearbeatTimeoutCallback() {
			@Override
			public void onHeartbeatTimeout() {
				timedOut[0] = true;
				RemoteControllerClient.logout();
			}
		}, 200, 1000);
		// 电视回答心跳时，超过超时时间也不断开
		assertEquals(6, tv.await(Kind.HEARTBEAT, 6, 5000).size());
		// Runs pending main-looper work first, so a timeout delivered there would already show in
		// timedOut.
		ShadowLooper.idleMainLooper();
		assertFalse(timedOut[0]);

		// From now on heartbeats go unanswered, so the timeout must fire and the callback logs
		// out.
		tv.setAnswerHeartbeat(false);
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return timedOut[0];
			}
		});
		assertFalse(RemoteControllerClient.isLogined());
		assertEquals(1, tv.await(Kind.LOGOUT, 1, 5000).size());
	}

	@Test
	public void withoutWifiTheRemoteButtonRefuses() throws Exception {
		Hosts.server();
		Tv.wifi(false);
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		main.findViewById(R.id.header_right2).performClick();
		assertEquals("仅在WIFI网络时可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 等到搜索中的进度框之后弹出的对话框 */
	private static AlertDialog waitForAlert() throws Exception {
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// A ProgressDialog is also an AlertDialog; excluding it skips the searching dialog
				// and waits for the one shown after it.
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pick(ListView list, int position) {
		// The same click-and-idle as a menu pick: no row view is passed, and the position is used
		// as the id.
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}
}
