/*
 * Static client that finds TV servers on the local network, logs in to one, then sends input and
 * sensor packets to it and relays events the server pushes back to the app. Every exchange goes
 * through PacketDispatcher, keyed by a one-byte packet type: requests use sendPacket or
 * sendBroadcast, and replies arrive on listeners registered per type. Scan and login exclude each
 * other through doingAction, and each ends on either a reply or a Timer timeout. A successful
 * login sets serverAddress, which every send method checks first. Logged-in TVs are kept in the
 * t_tv SQLite table so the parameterless login can reconnect to the most recent one, and callbacks
 * are posted to the UI thread of the configured Activity.
 */
package com.torvetra.android.tvme.remotecontroller;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvetra.android.tvme.remotecontroller.ClientConfig.WindowSize;
import com.torvetra.android.tvme.remotecontroller.PacketDispatcher.OnPacketReceivedListener;
import com.torvetra.android.tvme.remotecontroller.packet.Packet;
import com.torvetra.android.tvme.remotecontroller.packet.TVFileSegment;
import com.torvetra.android.tvme.remotecontroller.packet.TVFileTransferEnd;
import com.torvetra.android.tvme.remotecontroller.packet.TVFileTransferStart;
import com.torvetra.android.tvme.remotecontroller.packet.TVLoginReply;
import com.torvetra.android.tvme.remotecontroller.packet.TVOpenSensor;
import com.torvetra.android.tvme.remotecontroller.packet.TVScanReply;
import com.torvetra.android.tvme.remotecontroller.packet.TVSwitchChannel;
import com.torvetra.android.tvme.remotecontroller.packet.TVSwitchUi;
import com.torvetra.android.tvme.remotecontroller.packet.TVTextFocusChange;
import com.torvetra.android.tvme.remotecontroller.persistent.DBHelper;
import com.torvetra.android.tvme.remotecontroller.security.Encryptor;
import com.torvetra.android.tvme.remotecontroller.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 客户端
 * 
 */
public final class RemoteControllerClient {

	static final String TAG = RemoteControllerClient.class.getSimpleName();

	/**
	 * Address of the TV from the last successful login, or null; being non-null is what isLogined
	 * means, and it is cleared at the start of every login and by logout.
	 */
	static InetAddress serverAddress;
	/**
	 * Set by startScan and both login methods and cleared by their reply or timeout task, so a
	 * second scan or login returns false while one is in flight.
	 */
	static boolean doingAction; // 是否正在执行登入、扫描等操作
	/**
	 * TV resolution from the last login reply; -1 means unknown, and sendTouchScreenEvent then
	 * sends coordinates unscaled.
	 */
	static float tvWidth = -1;
	static float tvHeight = -1;
	/**
	 * Held so a restarted heartbeat, logout or dispose can stop the monitor that is already
	 * running.
	 */
	private static HeartbeatMonitor monitor;

	/**
	 * 初始化客户端，在初次使用客户端SDK时调用，可以使用默认的{@link ClientConfig}<br>
	 * <br>
	 * (建议在主Activity的onCreate()方法中调用)
	 */
	public static void init(Activity context) {
		// Passing null leaves the choice of settings to ClientConfig.init.
		init(context, null);
	}

	/**
	 * 初始化客户端，在初次使用客户端SDK时调用，可以自定义{@link ClientConfig}<br>
	 * <br>
	 * (建议在主Activity的onCreate()方法中调用)
	 */
	public static void init(Activity context, ClientConfig config) {
		// Configuration is set up first because the debug check below and later calls read the
		// context and port from ClientConfig.
		ClientConfig.init(context, config);
		Encryptor.init(context);
		PacketDispatcher.init();

		if (ClientConfig.debug()) {
			Log.d(TAG, "客户端初始化完毕。");
		}
	}

	/**
	 * 扫描分屏服务端<br>
	 * ----------------<br>
	 * 每扫描到一个服务端，都会调用一次{@link OnScaningCallback#onCatched(TVScanReply)}方法 <br>
	 * 扫描完毕，会调用一次{@link OnScaningCallback#onScanDone()}方法<br>
	 * 注意：扫描只是简单地从局域网内发一波广播，因此即使收到服务端的响应，也不能保证客户端就能链接上，因此扫描的结果还是需要以{@link #login(com.torvetra.android.tvme.remotecontroller.RemoteControllerClient.OnLoginCallback, long)}的成功与否为准<br>
	 * 
	 * @return true：开始扫描<br>
	 *         false：已经有正在执行的扫描或登入动作<br>
	 */
	public static boolean startScan(final OnScaningCallback callback,
			long delay, long interval, long timeout) {
		// The same guard is shared with both login methods.
		if (doingAction) {
			return false;
		}

		if (ClientConfig.debug()) {
			Log.d(TAG, "开始扫描！");
		}

		doingAction = true;
		// Read once per scan so replies coming from this device's own address can be skipped.
		final String localIp = Utils.getLocalIpAddress();
		// Per-scan set of server IPs already reported, so onCatched fires at most once per server
		// even though the request is broadcast repeatedly.
		final HashSet<String> catchTVs = new HashSet<String>();
		final OnPacketReceivedListener listener = new OnPacketReceivedListener() {
			@Override
			public void onPacketReceived(InetAddress from, int receivePort,
					final Packet packet) {
				String ip = from.getHostAddress();
				// With no callback, replies are ignored and nothing is recorded.
				if (callback == null) {
					return;
				}
				if (catchTVs.contains(ip)) {
					return;
				}
				if (ip.equals(localIp)) {
					return;
				}

				final TVScanReply scanReply = (TVScanReply) packet;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onCatched(scanReply);
					}
				});

				// Added only after the reply has been posted, so the set holds just the servers
				// that were reported.
				catchTVs.add(ip);
			}
		};
		// 1：扫描响应包
		PacketDispatcher.registerListener((byte) 1, listener);

		// One Timer carries both the timeout task and the repeating broadcast task, so cancelling
		// it in the timeout task also stops further broadcasts.
		final Timer timer = new Timer();
		// When the timeout elapses the listener is removed before doingAction is cleared, so late
		// replies are not reported after onScanDone.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (ClientConfig.debug()) {
					Log.d(TAG, "扫描完毕！");
				}
				PacketDispatcher.unregisterListener((byte) 1,
						listener);
				timer.cancel();
				doingAction = false;
				if (callback != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onScanDone();
						}
					});
				}
			}
		}, timeout);

		// Broadcasts every interval ms after an initial delay; for example delay 0, interval 1000
		// and timeout 5000 give about five broadcasts before the timer is cancelled.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 0：扫描请求广播
				PacketDispatcher.sendBroadcast((byte) 0);
			}
		}, delay, interval);
		return true;
	}

	/**
	 * 与指定IP的电视登入
	 * 
	 * @param target
	 *            电视服务端ip
	 * @param callback
	 * @param timeout
	 * @return true：开始登入<br>
	 *         false：已经有正在执行的扫描或登入动作
	 */
	public static boolean login(final OnLoginCallback callback,
			InetAddress target, long timeout) {

		if (doingAction) {
			return false;
		}

		doingAction = true;
		// Cleared so isLogined is false and every send method does nothing until a reply arrives.
		serverAddress = null;
		// This trimmed address string is the key saveTVInfo uses for the t_tv row.
		final String ip = target.getHostAddress().trim();
		// The request goes to the configured default port; the reply's source address, not target,
		// becomes serverAddress.
		int port = ClientConfig.getDefaultPort();
		if (ClientConfig.debug()) {
			Log.d(TAG, "登入到" + ip + ":" + port + "...");
		}

		final Timer timer = new Timer();
		final OnPacketReceivedListener listener = new OnPacketReceivedListener() {
			@Override
			public void onPacketReceived(InetAddress from, int receivePort,
					final Packet packet) {
				// Removes itself first so a repeated reply is not handled twice.
				PacketDispatcher.unregisterListener((byte) 3,
						this);
				final TVLoginReply loginReply = (TVLoginReply) packet;
				// Stored for coordinate scaling in sendTouchScreenEvent.
				tvWidth = loginReply.getTVWidth();
				tvHeight = loginReply.getTVHeight();
				loginReply.setTargetIP(from);
				// Cancelling drops the pending timeout task, so onLoginTimeout is not called after
				// a success.
				timer.cancel();
				// Records or refreshes this TV as the newest login, which getLastTV later relies
				// on.
				saveTVInfo(ip, loginReply);

				// serverAddress is set before onLoginOK is posted, since isLogined and every send
				// method (and startHeartbeat) look only at this field.
				serverAddress = from;
				if (callback != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onLoginOK(loginReply);
						}
					});
				}

				// Cleared last, after the success callback has been queued.
				doingAction = false;
			}
		};
		// 3：登入响应包
		PacketDispatcher.registerListener((byte) 3, listener);

		// The timeout is scheduled before the request is sent: a quick reply cancels the timer,
		// and scheduling on a cancelled timer would throw.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The listener is removed so a reply arriving after the timeout cannot complete
				// the login.
				PacketDispatcher.unregisterListener(
						(byte) 3, listener);
				if (callback != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onLoginTimeout();
						}
					});
				}
				doingAction = false;
			}
		}, timeout);

		// The login request carries the device id and the cached channel list version as its
		// payload.
		String deviceId = Utils.getDeviceId(ClientConfig.getContext());
		int channelListVersion = ClientConfig.getChannelListVersion();
		// 2：登入请求包
		PacketDispatcher.sendPacket(target, port, (byte) 2,
				deviceId, channelListVersion);

		return true;
	}

	/**
	 * 登入已经成功登入过的TV
	 * 
	 * @param callback
	 * @param timeout
	 * @return true：开始登入已经成功登入过的TV<br>
	 *         false：已经有正在执行的扫描或登入动作，或登入失败
	 */
	public static boolean login(final OnLoginCallback callback, long timeout) {

		if (doingAction) {
			return false;
		}

		doingAction = true;
		serverAddress = null;
		// Address of the TV with the newest login_time in t_tv, or null when the table is empty.
		final String ip = getLastTV();
		if (ip == null) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "自动登入失败，没有成功登入过的TV信息！ ");
			}
			// Released here because no timer or listener has been set up yet.
			doingAction = false;
			return false;
		} else {
			int port = ClientConfig.getDefaultPort();
			if (ClientConfig.debug()) {
				Log.d(TAG, "登入到" + ip + ":" + port + "...");
			}
		}

		final Timer timer = new Timer();
		// Captured once so the reply handler opens the database through the same Activity used for
		// the request.
		final Activity context = ClientConfig.getContext();
		final OnPacketReceivedListener listener = new OnPacketReceivedListener() {
			@Override
			public void onPacketReceived(InetAddress from, int receivePort,
					final Packet packet) {
				PacketDispatcher.unregisterListener((byte) 3,
						this);
				final TVLoginReply loginReply = (TVLoginReply) packet;
				tvWidth = loginReply.getTVWidth();
				tvHeight = loginReply.getTVHeight();
				timer.cancel();

				// Unlike the other login overload, the row for this ip already exists, so only its
				// name, size and login time are updated in place; no row is inserted or pruned.
				SQLiteDatabase db = DBHelper.openDatabase(context, true);
				ContentValues values = new ContentValues();
				values.put("name", loginReply.getName());
				values.put("width", loginReply.getTVWidth());
				values.put("height", loginReply.getTVHeight());
				values.put("login_time",
						String.valueOf(System.currentTimeMillis()));
				db.update("t_tv", values, "ip=?",
						new String[] { ip });

				serverAddress = from;
				if (callback != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onLoginOK(loginReply);
						}
					});
				}

				doingAction = false;
			}
		};
		PacketDispatcher.registerListener((byte) 3, listener);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				PacketDispatcher.unregisterListener(
						(byte) 3, listener);
				if (callback != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onLoginTimeout();
						}
					});
				}
				doingAction = false;
			}
		}, timeout);

		String deviceId = Utils.getDeviceId(context);
		// A stored address that cannot be resolved makes the method return false.
		try {
			int port = ClientConfig.getDefaultPort();
			int channelListVersion = ClientConfig.getChannelListVersion();
			PacketDispatcher.sendPacket(InetAddress.getByName(ip), port,
					(byte) 2, deviceId, channelListVersion);
			return true;
		} catch (UnknownHostException e) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "自动登入失败！ ", e);
			}
			return false;
		}
	}

	/**
	 * 开启心跳检测；<br>
	 * 如果在规定时间内没有收到服务端发来心跳，就会调用一次callback.onHeartbeatTimeout()<br>
	 * <br>
	 * 注意：<br>
	 * 如果在已经成功登入状态下不开启心跳检测，客户端如果在服务端没有正常登出的情况下(例如服务端断电或废弃等情况)，那么客户端将一直处于被服务端阻塞的状态
	 * 
	 * @param callback
	 *            检测心跳超时时返回的回调函数
	 * @param period
	 *            检测时间间隔，(推荐时间间隔与服务端发送心跳包间隔一致)，时间单位为：毫秒
	 * @param timeout
	 *            超时时间，推荐2到3倍的心跳包间隔，时间单位为：毫秒
	 */
	public static void startHeartbeat(HearbeatTimeoutCallback callback,
			long period, long timeout) {
		// Without a server address there is nothing to monitor, so the call is ignored.
		if (!isLogined()) {
			return;
		}

		// Only one monitor runs at a time; the old one is stopped before it is replaced.
		if (monitor != null) {
			monitor.stop();
		}

		monitor = new HeartbeatMonitor();
		// The monitor is given the current serverAddress, so this only has an effect after a login
		// has succeeded.
		monitor.start(callback, serverAddress, ClientConfig.getDefaultPort(),
				period, timeout);
	}

	/**
	 * 发送鼠标事件
	 * 
	 * @param action
	 *            点击时间类型 MotionEvent.ACTION_DOWN/MotionEvent.ACTION_UP ...
	 * @param x
	 * @param y
	 */
	public static void sendMouseEvent(int action, float x, float y) {
		// Each send method checks isLogined and silently drops the event when not logged in; here
		// the action is narrowed to a byte and sent as packet type 6 with both coordinates.
		if (isLogined()) {
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 6,
					(byte) action, x, y);
		}
	}

	/**
	 * 发送键盘事件
	 * 
	 * @param action
	 *            点击事件类型 KeyEvent.ACTION_DOWN/KeyEvent.ACTION_UP ...
	 * @param keycode
	 *            点击的键值 KeyEvent.KEYCODE_0/KeyEvent.KEYCODE_HOME ...
	 */
	public static void sendKeyEvent(int action, int keycode) {
		if (isLogined()) {
			// The key code is narrowed to a short, so only its low 16 bits are sent.
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 8,
					(byte) action, (short) keycode);
		}
	}

	/**
	 * 发送红外线遥控器键盘事件
	 * 
	 * @param action
	 *            点击事件类型 KeyEvent.ACTION_DOWN/KeyEvent.ACTION_UP ...
	 * @param keycode
	 *            点击的键值 IRKeyEvent.KEY_0/IRKeyEvent.KEY_HOME ...
	 */
	public static void sendIRKeyEvent(int action, int keycode) {
		if (isLogined()) {
			// Same payload layout as sendKeyEvent, under packet type 10.
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 10,
					(byte) action, (short) keycode);
		}
	}

	/**
	 * 设置监听文字内容聚焦事件
	 */
	public static void setTextFocusChangeListener(
			final OnTextFocusChangeListener listener) {
		// Drops any earlier type-11 listener so only the newest one receives focus changes.
		removeTextFocusChangeListener();
		PacketDispatcher.registerListener((byte) 11,
				new OnPacketReceivedListener() {
					@Override
					public void onPacketReceived(InetAddress from,
							int receivePort, final Packet packet) {
						// A null listener still registers, and the packets it receives are then
						// dropped.
						if (listener != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onTextFocusChanged((TVTextFocusChange) packet);
								}
							});
						}
					}
				});
	}

	/**
	 * 关闭监听文字内容聚焦事件
	 */
	public static void removeTextFocusChangeListener() {
		// Removes the listeners registered for packet type 11.
		PacketDispatcher.unregisterListener((byte) 11);
	}

	/**
	 * 发送文字内容
	 */
	public static void sendText(String text) {
		if (isLogined()) {
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 12,
					text);
		}
	}

	/**
	 * 给分屏服务端发送模拟触屏事件<br>
	 * 已知TV分辨率时，按TV分辨率与手机窗口大小的比例换算坐标<br>
	 * 
	 * @param pointerIndex
	 *            触屏编号，如果客户端使用了多点触控，可以对客户端触屏编号...
	 * @param pointCount
	 *            同时触屏点的个数
	 * @param action
	 *            触屏事件类型 MotionEvent.ACTION_DOWN/MotionEvent.ACTION_UP ...
	 * @param x
	 *            点击的x位置坐标
	 * @param y
	 *            点击的y位置坐标
	 */
	public static void sendTouchScreenEvent(int pointerIndex, int pointCount,
			int action, float x, float y) {
		if (isLogined()) {
			// Scales only when the login reply gave a TV size; for example a 960x540 window and a
			// 1920x1080 TV turn (100, 50) into (200, 100).
			if (tvWidth != -1 && tvHeight != -1) {
				WindowSize ws = ClientConfig.getWindowSize();
				x = x * (tvWidth / ws.width);
				y = y * (tvHeight / ws.height);
			}
			// Pointer index, pointer count and action are each narrowed to one byte.
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(),
					(byte) 14, (byte) pointerIndex,
					(byte) pointCount, (byte) action, x, y);
		}
	}

	/**
	 * 设置开启传送手机传感器数据监听
	 */
	public static void setOnOpenSensorListener(
			final OnOpenSensorListener listener) {
		// Each type-15 packet is cast to TVOpenSensor and handed to the listener on the UI thread;
		// a null listener drops it.
		PacketDispatcher.registerListener((byte) 15,
				new OnPacketReceivedListener() {
					@Override
					public void onPacketReceived(InetAddress from,
							int receivePort, final Packet packet) {
						if (listener != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onOpenSensor((TVOpenSensor) packet);
								}
							});
						}
					}
				});
	}

	/**
	 * 解除开启传送手机传感器数据监听
	 */
	public static void removeOnOpenSensorListener() {
		PacketDispatcher.unregisterListener((byte) 15);
	}

	/**
	 * 发送手机传感器数据
	 */
	public static void sendSensorData(int sensorType, int accuracy,
			float[] values) {
		if (isLogined()) {
			// sensorType and accuracy are narrowed to bytes, while the values array is passed
			// whole.
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(),
					(byte) 16, (byte) sensorType,
					(byte) accuracy, values);
		}
	}

	/**
	 * 设置当电视切换软件界面时事件监听
	 */
	public static void setOnSwitchUiListener(final OnSwitchUiListener listener) {
		// Each type-17 packet is cast to TVSwitchUi and handed over on the UI thread; a null
		// listener drops it.
		PacketDispatcher.registerListener((byte) 17,
				new OnPacketReceivedListener() {
					@Override
					public void onPacketReceived(InetAddress from,
							int receivePort, final Packet packet) {
						if (listener != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onSwitchUi((TVSwitchUi) packet);
								}
							});
						}
					}
				});
	}

	/**
	 * 解除当电视切换软件界面时事件监听
	 */
	public static void removeOnSwitchUiListener() {
		PacketDispatcher.unregisterListener((byte) 17);
	}

	/**
	 * Each type-19 packet is cast to TVSwitchChannel and handed over on the UI thread; a null
	 * listener drops it.
	 */
	public static void setOnSwitchChannelListener(
			final OnSwitchChannelListener listener) {
		PacketDispatcher.registerListener((byte) 19,
				new OnPacketReceivedListener() {
					@Override
					public void onPacketReceived(InetAddress from,
							int receivePort, final Packet packet) {
						if (listener != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onSwitchChannel((TVSwitchChannel) packet);
								}
							});
						}
					}
				});
	}

	/**
	 * 解除当电视切换频道时事件监听
	 */
	public static void removeOnSwitchChannelListener() {
		PacketDispatcher.unregisterListener((byte) 19);
	}

	/**
	 * 发送切换频道事件
	 * 
	 * @param channelNo
	 *            需要切换到的频道号码
	 */
	public static void sendSwitchChannel(int channelNo) {
		if (isLogined()) {
			// channelNo is narrowed to a short, so for example 40000 is sent as -25536.
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 20,
					(short) channelNo);
		}
	}

	/**
	 * Sends a type-22 packet with no payload, and only when logged in.
	 */
	public static void sendReqChannelList() {
		if (isLogined()) {
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 22);
		}
	}

	/**
	 * 设置监听文件传送事件<br>
	 */
	public static void setOnFileTransferListener(
			final OnFileTransferListener listener) {
		// A null listener registers nothing and removes nothing here.
		if (listener != null) {
			PacketDispatcher.registerListener(new OnPacketReceivedListener() {
				@Override
				public void onPacketReceived(InetAddress from, int receivePort,
						final Packet packet) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// One listener serves all three packet types; the packet's own type
							// picks the callback and the cast, and any other type is ignored.
							switch (packet.getType()) {
							case 21:
								listener.onFileTransferStart((TVFileTransferStart) packet);
								break;
							case 23:
								listener.onFileTransfering((TVFileSegment) packet);
								break;
							case 25:
								listener.onFileTransferEnd((TVFileTransferEnd) packet);
								break;
							}
						}
					});
				}
			}, (byte) 21, (byte) 23,
					(byte) 25);
		}
	}

	/**
	 * 解除监听文件传送事件
	 */
	public static void removeOnFileTransferListener() {
		// Lists the same three types that setOnFileTransferListener registers.
		PacketDispatcher.unregisterListener((byte) 21,
				(byte) 23, (byte) 25);
	}

	/**
	 * 登出，与服务端断开链接
	 */
	public static void logout() {

		/**
		 * 更新登出时间
		 */
		if (isLogined()) {
			// Reset so touch coordinates are no longer scaled for the old TV.
			tvWidth = -1;
			tvHeight = -1;
			if (monitor != null) {
				monitor.stop();
			}
			// The logout time goes into the row keyed by the same trimmed address string that
			// login uses.
			SQLiteDatabase db = DBHelper.openDatabase(
					ClientConfig.getContext(), true);
			ContentValues values = new ContentValues();
			values.put("logout_time", System.currentTimeMillis());
			db.update("t_tv", values, "ip=?",
					new String[] { serverAddress.getHostAddress().trim() });
			// Notifies the server with a type-18 packet that has no payload.
			PacketDispatcher.sendPacket(serverAddress,
					ClientConfig.getDefaultPort(), (byte) 18);

			// Cleared last because the database update and the packet above both still read the
			// address.
			serverAddress = null;
		}
	}

	/**
	 * 返回是否已经成功登入到TV
	 */
	public static boolean isLogined() {
		return serverAddress != null;
	}

	/**
	 * 获取已经成功登入的服务端地址
	 * 
	 * @return 已经成功登入的服务端地址；如果没有成功登入，则返回null
	 */
	public static InetAddress getLoginedServerAddress() {
		return serverAddress;
	}

	/**
	 * 销毁客户端释放资源，防止内存泄漏
	 */
	public static void dispose() {
		// Runs first, while the dispatcher and database are still open, because logout sends a
		// packet and writes to t_tv.
		logout();
		tvWidth = -1;
		tvHeight = -1;
		Encryptor.dispose();
		PacketDispatcher.dispose();
		DBHelper.closeDB();
		// Stopped here as well because logout only stops the monitor when logged in.
		if (monitor != null) {
			monitor.stop();
			monitor = null;
		}
		// Reset so a later scan or login is not refused.
		doingAction = false;
		if (ClientConfig.debug()) {
			Log.d(TAG, "销毁客户端完毕。");
		}
	}

	static void runOnUiThread(Runnable runnable) {
		// Without an Activity the runnable is dropped, so the callback is never delivered.
		Activity context = ClientConfig.getContext();
		if (context != null) {
			context.runOnUiThread(runnable);
		}
	}

	private static String getLastTV() {
		String ip = null;
		SQLiteDatabase db = DBHelper.openDatabase(ClientConfig.getContext(),
				false);

		// Descending login_time with a limit of 1 picks the newest login.
		Cursor c = db.query("t_tv", new String[] { "ip" }, null, null,
				null, null, "login_time desc", String.valueOf(1));
		if (c.moveToFirst()) {
			ip = c.getString(0);
		}
		c.close();

		return ip;
	}

	/**
	 * Called from the reply handler of login(callback, target, timeout) to store the TV as the
	 * newest login, inside one transaction.
	 */
	static void saveTVInfo(String ip, TVLoginReply loginReply) {
		SQLiteDatabase db = DBHelper
				.openDatabase(ClientConfig.getContext(), true);

		db.beginTransaction();
		try {
			Cursor c = db.query("t_tv", new String[] { "count(_id)" },
					null, null, null, null, null);
			if (c.moveToFirst()) {
				int count = c.getInt(0);
				// 最多保留5条记录，删除最早登入的记录
				if (count >= 5) {
					Cursor deleteC = db.query("t_tv",
							new String[] { "_id" }, null, null, null, null,
							"login_time asc",
							String.valueOf(count - 4));
					while (deleteC.moveToNext()) {
						db.delete(
								"t_tv",
								"_id=?",
								new String[] { deleteC.getString(0) });
					}
					deleteC.close();
				}
			}
			c.close();

			ContentValues values = new ContentValues();
			values.put("name", loginReply.getName());
			values.put("width", loginReply.getTVWidth());
			values.put("height", loginReply.getTVHeight());
			values.put("login_time",
					String.valueOf(System.currentTimeMillis()));
			// A row with this ip is updated in place and keeps its _id; otherwise a new row is
			// inserted together with the ip.
			c = db.query("t_tv", new String[] { "_id" }, "ip=?",
					new String[] { ip }, null, null, null);
			if (c.moveToFirst()) {
				db.update(
						"t_tv",
						values,
						"_id=?",
						new String[] { c.getString(0) });
			} else {
				values.put("ip", ip);
				db.insert("t_tv", null, values);
			}
			c.close();
			// Without this call endTransaction rolls back, so an exception anywhere above leaves
			// t_tv unchanged.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 扫描回调函数
	 */
	public static interface OnScaningCallback {
		/**
		 * Called on the UI thread once for each new server address seen during a scan.
		 */
		void onCatched(TVScanReply tvScanReply);

		/**
		 * Called on the UI thread once, after the scan timeout has passed and the listener is
		 * removed.
		 */
		void onScanDone();
	}

	/**
	 * 登入回调
	 */
	public static interface OnLoginCallback {
		/**
		 * Called on the UI thread after serverAddress is set, so send methods already work inside
		 * it.
		 */
		void onLoginOK(TVLoginReply tvLoginReply);

		/**
		 * Called on the UI thread when no reply arrived within the timeout; isLogined stays false.
		 */
		void onLoginTimeout();
	}

	/**
	 * 心跳超时回调
	 */
	public static interface HearbeatTimeoutCallback {
		void onHeartbeatTimeout();
	}

	/**
	 * 文字聚焦事件回调
	 */
	public static interface OnTextFocusChangeListener {
		void onTextFocusChanged(TVTextFocusChange tvTextFocusChange);
	}

	/**
	 * 开启传送手机传感器监听事件回调
	 */
	public static interface OnOpenSensorListener {
		void onOpenSensor(TVOpenSensor tvOpenSensor);
	}

	/**
	 * 当切换软件界面时事件回调
	 */
	public static interface OnSwitchUiListener {
		void onSwitchUi(TVSwitchUi tvSwitchUi);
	}

	/**
	 * 当切换频道时事件回调
	 */
	public static interface OnSwitchChannelListener {
		void onSwitchChannel(TVSwitchChannel tvSwitchChannel);
	}

	/**
	 * 监听文件传送事件回调
	 */
	public static interface OnFileTransferListener {
		/**
		 * Each of these methods is called on the UI thread for its own packet type: 21, 23 or 25.
		 */
		void onFileTransferStart(TVFileTransferStart tvFileTransferStart);

		void onFileTransfering(TVFileSegment tvFileSegment);

		void onFileTransferEnd(TVFileTransferEnd tvFileTransferEnd);
	}
}
