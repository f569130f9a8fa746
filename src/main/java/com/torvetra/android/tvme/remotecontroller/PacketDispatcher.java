/*
 * Sends and receives remote-control packets over one UDP socket that is bound to a free local port
 * and has broadcast enabled; all of its state is static. init must run first: it opens the socket,
 * a daemon single-thread send executor and a daemon receive thread, and calling it again while the
 * socket is open does nothing. sendPacket and sendBroadcast queue work on that executor, which
 * packs with PacketBuilder, encrypts when Encryptor requires it, and sends. The receive thread
 * copies each datagram, decrypts it, unpacks it and calls the listeners registered for that packet
 * type. dispose lets queued sends run for up to a second, closes the socket to end the receive
 * thread, and drops every listener.
 */
package com.torvetra.android.tvme.remotecontroller;

import android.util.Log;

import com.torvetra.android.tvme.remotecontroller.packet.Packet;
import com.torvetra.android.tvme.remotecontroller.security.Encryptor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 数据包分发器<br>
 * <br>
 * 类<code>PacketDispatcher</code>通过一个UDP套接字（本机任意端口）收发数据包：
 * 发送时用{@link PacketBuilder}打包，需要时经{@link Encryptor}加密，在发送线程中按提交顺序发出；
 * 接收线程收到的数据先解密，再由{@link PacketBuilder#unpack(InetAddress, byte[])}解包，
 * 交给注册在该包类型上的监听器（在接收线程中调用）。电视端向发送方的地址和端口回复。
 */
final class PacketDispatcher {

	private static final String TAG = PacketDispatcher.class.getSimpleName();
	// UDP数据包的最大字节数
	private static final int MAX_RC_BUFFER_SIZE = 65507;

	/**
	 * Null before init, after a failed init and after dispose; send reads it into a local variable
	 * and skips when it is null.
	 */
	private static DatagramSocket socket;
	private static Thread receiver;
	private static ExecutorService sendThread;
	// 按包类型保存的监听器
	private static final Map<Byte, Set<OnPacketReceivedListener>> mListeners = new HashMap<Byte, Set<OnPacketReceivedListener>>();

	/**
	 * 数据包接收监听器
	 */
	interface OnPacketReceivedListener {
		void onPacketReceived(InetAddress address, int port, Packet packet);
	}

	/**
	 * 打开套接字并启动收发线程；已经初始化过时保持原有的套接字和监听器。
	 */
	static synchronized void init() {
		// A second init while the socket is open keeps the current socket, threads and listeners.
		if (socket != null) {
			return;
		}
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (IOException e) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "创建UDP套接字失败！", e);
			}
			// On failure no threads are started, so sendPacket and sendBroadcast find sendThread
			// null and drop their packets.
			socket = null;
			return;
		}
		sendThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "RemoteController Send");
				// Daemon threads do not keep the process alive.
				t.setDaemon(true);
				return t;
			}
		});
		receiver = new ReceiveThread(socket);
		receiver.start();
		if (ClientConfig.debug()) {
			Log.d(TAG, "分发器初始化完毕，本地端口" + socket.getLocalPort());
		}
	}

	/**
	 * 发送数据包到指定地址和端口
	 */
	static void sendPacket(final InetAddress address, final int port, final byte type, final Object... params) {
		ExecutorService executor = sendThread;
		// Calls made before init, after dispose or with a null address are dropped without a
		// message.
		if (executor == null || address == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				send(address, port, type, params);
			}
		});
	}

	/**
	 * 向广播地址发送数据包，端口为{@link ClientConfig#getDefaultPort()}。
	 * 广播地址默认255.255.255.255，设置项 tvme.broadcast 可改写（如测试时改为 127.0.0.1）。
	 */
	static void sendBroadcast(final byte type, final Object... params) {
		ExecutorService executor = sendThread;
		if (executor == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The address is resolved on the send thread, so a name lookup never blocks
					// the caller.
					InetAddress address = InetAddress.getByName(System.getProperty("tvme.broadcast", "255.255.255.255"));
					send(address, ClientConfig.getDefaultPort(), type, params);
				} catch (IOException e) {
					if (ClientConfig.debug()) {
						Log.e(TAG, "广播地址无效！", e);
					}
				}
			}
		});
	}

	/** 在发送线程中打包、加密并发出 */
	private static void send(InetAddress address, int port, byte type, Object[] params) {
		DatagramSocket s = socket;
		if (s == null) {
			return;
		}
		try {
			byte[] data = PacketBuilder.pack(type, params);
			// A null from pack means the type and params could not be packed, so nothing is sent.
			if (data == null) {
				if (ClientConfig.debug()) {
					Log.e(TAG, "打包失败，包类型：" + type);
				}
				return;
			}
			if (Encryptor.needEncrypt()) {
				data = Encryptor.getEncryptor().encrypt(data);
				// A null from encrypt drops the packet without a log.
				if (data == null) {
					return;
				}
			}
			s.send(new DatagramPacket(data, data.length, address, port));
			if (ClientConfig.debug()) {
				Log.d(TAG, "发送数据包到" + address.getHostAddress() + ":" + port + "，类型为" + type);
			}
		} catch (Exception e) {
			// A send error is logged only when ClientConfig.debug() is on, and it does not stop
			// the send thread.
			if (ClientConfig.debug()) {
				Log.e(TAG, "发送数据包失败！", e);
			}
		}
	}

	/** 注册某个包类型的监听器 */
	static void registerListener(byte type, OnPacketReceivedListener listener) {
		synchronized (mListeners) {
			Set<OnPacketReceivedListener> set = mListeners.get(type);
			// A set is created for a type the first time a listener registers on it; registering
			// the same listener twice leaves one entry.
			if (set == null) {
				set = new HashSet<OnPacketReceivedListener>();
				mListeners.put(type, set);
			}
			set.add(listener);
		}
	}

	/** 为多个包类型注册同一个监听器 */
	static void registerListener(OnPacketReceivedListener listener, byte... types) {
		for (byte type : types) {
			registerListener(type, listener);
		}
	}

	/** 解除某个包类型上的一个监听器 */
	static void unregisterListener(byte type, OnPacketReceivedListener listener) {
		synchronized (mListeners) {
			Set<OnPacketReceivedListener> set = mListeners.get(type);
			if (set != null) {
				set.remove(listener);
			}
		}
	}

	/** 解除这些包类型上的全部监听器 */
	static void unregisterListener(byte... types) {
		synchronized (mListeners) {
			for (byte type : types) {
				// Removes every listener for each given type, not only one caller's.
				mListeners.remove(type);
			}
		}
	}

	/**
	 * 关闭套接字、停止收发线程并清除全部监听器；之后的发送不做任何事，直到再次{@link #init()}。
	 */
	static synchronized void dispose() {
		// 先让已提交的发送（如登出包）发完，最多等待1秒
		if (sendThread != null) {
			// shutdown lets already queued sends run but accepts no new ones.
			sendThread.shutdown();
			try {
				sendThread.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			sendThread = null;
		}
		if (socket != null) {
			// 关闭套接字使接收线程的receive抛出异常而结束
			socket.close();
			socket = null;
		}
		// The reference is cleared without waiting; the thread ends by itself once receive fails
		// on the closed socket.
		receiver = null;
		synchronized (mListeners) {
			mListeners.clear();
		}
		if (ClientConfig.debug()) {
			Log.d(TAG, "分发器销毁完毕。");
		}
	}

	/** 解密、解包，并交给该类型的监听器 */
	private static void onReceived(InetAddress address, int port, byte[] data) {
		if (Encryptor.needEncrypt()) {
			// Decryption runs before unpacking, the reverse of send, which packs and then
			// encrypts.
			data = Encryptor.getEncryptor().decrypt(data);
		}
		Packet packet = PacketBuilder.unpack(address, data);
		if (packet == null) {
			if (ClientConfig.debug()) {
				Log.d(TAG, "从" + address.getHostAddress() + ":" + port + "收到无效数据包。");
			}
			return;
		}
		List<OnPacketReceivedListener> listeners;
		synchronized (mListeners) {
			Set<OnPacketReceivedListener> set = mListeners.get(packet.getType());
			// Packets of a type with no listeners are dropped.
			if (set == null) {
				return;
			}
			// 复制一份，监听器可以在回调中解除自己
			listeners = new ArrayList<OnPacketReceivedListener>(set);
		}
		for (OnPacketReceivedListener listener : listeners) {
			listener.onPacketReceived(address, port, packet);
		}
	}

	/**
	 * 接收线程，套接字关闭时结束
	 */
	private static class ReceiveThread extends Thread {
		private final DatagramSocket socket;

		ReceiveThread(DatagramSocket socket) {
			super("RemoteController Receive");
			this.socket = socket;
			setDaemon(true);
		}

		@Override
		public void run() {
			while (!socket.isClosed()) {
				// A fresh buffer for each datagram, sized for the largest UDP payload (65535 minus
				// 8 UDP and 20 IP header bytes), so no datagram is cut short.
				DatagramPacket packet = new DatagramPacket(new byte[MAX_RC_BUFFER_SIZE], MAX_RC_BUFFER_SIZE);
				try {
					socket.receive(packet);
				} catch (IOException e) {
					// Any IOException, including the one caused by close in dispose, ends the
					// loop.
					break;
				}
				// Only the received length is copied: for example, a 40-byte datagram gives a
				// 40-byte array rather than the whole buffer.
				byte[] data = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
				try {
					// Errors in decryption, unpacking or a listener are caught here, so one bad
					// packet does not stop receiving.
					onReceived(packet.getAddress(), packet.getPort(), data);
				} catch (Exception e) {
					if (ClientConfig.debug()) {
						Log.e(TAG, "处理数据包出现问题！", e);
					}
				}
			}
		}
	}
}
