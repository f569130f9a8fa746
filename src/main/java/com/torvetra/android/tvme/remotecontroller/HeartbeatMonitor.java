/*
 * Keeps a link alive by sending type-4 heartbeat packets to one address on a repeating Timer. It
 * reports a timeout when no type-5 reply arrives within the allowed window. start arms a timeout
 * task, registers a reply listener with PacketDispatcher that re-arms the task on each reply, and
 * schedules the periodic send. When the timeout task fires, it calls stop and notifies the
 * callback on the UI thread. The Timer, the pending timeout task and the listener are shared by
 * these paths, and stop and the listener lock the same monitor.
 */
package com.torvetra.android.tvme.remotecontroller;

import android.os.SystemClock;
import android.util.Log;

import com.torvetra.android.tvme.remotecontroller.packet.Packet;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳包工具<br>
 * <br>
 * 类<code>HeartbeatMonitor</code>定义了发送心跳包的工具。
 * 
 */
final class HeartbeatMonitor {

	private static final String TAG = HeartbeatMonitor.class.getSimpleName();
	// 首次发送心跳包前的延迟
	private static final int HB_DELAY = 500;

	private RemoteControllerClient.HearbeatTimeoutCallback mCallback;
	private Timer timer;
	private TimerTask lastTimeoutTask;
	private PacketDispatcher.OnPacketReceivedListener listener;

	public void start(final RemoteControllerClient.HearbeatTimeoutCallback callback, final InetAddress address, final int port, long delay, final long timeout) {
		if (ClientConfig.debug()) {
			Log.d(TAG, "开始向" + address.getHostAddress() + "发送心跳包，间隔为" + delay);
		}
		mCallback = callback;
		// A Timer is created only when none exists; stop sets it to null, so the next start gets a
		// fresh one, because a cancelled Timer throws IllegalStateException on schedule.
		if (timer == null) {
			timer = new Timer();
		}

		// 接收到服务端的心跳回复时，重置超时任务
		listener = new PacketDispatcher.OnPacketReceivedListener() {

			// Each reply cancels the pending timeout task and arms a fresh one, so the timeout
			// counts from the latest reply.
			// 与stop()同步：停止后（timer为null）到达的回复不再重置
			@Override
			public void onPacketReceived(InetAddress address, int port, Packet packet) {
				synchronized (HeartbeatMonitor.this) {
					if (timer == null) {
						return;
					}
					if (lastTimeoutTask != null) {
						lastTimeoutTask.cancel();
						lastTimeoutTask = null;
					}
					TimerTask task = createTimeoutTask();
					timer.schedule(task, timeout);
					lastTimeoutTask = task;
				}
			}
		};

		// 创建一个心跳包超时后的任务处理
		TimerTask task = createTimeoutTask();
		timer.schedule(task, timeout);
		lastTimeoutTask = task;

		// 5为心跳回复包类型
		PacketDispatcher.registerListener((byte) 5, listener);

		// The first heartbeat goes out after 500 ms and then roughly every delay ms; with delay
		// 3000, sends fall near 0.5 s, 3.5 s and 6.5 s.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (ClientConfig.debug()) {
					Log.d(TAG, "发送心跳包... " + SystemClock.uptimeMillis());
				}
				// 4为心跳包类型
				PacketDispatcher.sendPacket(address, port, (byte) 4);
			}
		}, HB_DELAY, delay);
	}

	private TimerTask createTimeoutTask() {
		return new TimerTask() {

			@Override
			public void run() {
				// stop runs before the callback, so no more heartbeats are sent and late replies
				// see a null timer. The callback is posted through ClientConfig's activity, so
				// init must have set a context.
				stop();
				if (mCallback != null) {
					ClientConfig.getContext().runOnUiThread(new Runnable() {
						public void run() {
							mCallback.onHeartbeatTimeout();
						}
					});
				}
			}
		};
	}

	public synchronized void stop() {
		if (ClientConfig.debug()) {
			Log.d(TAG, "停止发送心跳包。");
		}
		if (listener != null) {
			PacketDispatcher.unregisterListener((byte) 5, listener);
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

}
