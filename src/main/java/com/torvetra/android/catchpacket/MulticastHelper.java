/*
 * Wraps one Wi-Fi multicast channel. startup acquires a WifiManager multicast lock, opens a
 * MulticastSocket on a local port chosen by Constants.TV_Brand_Number, and joins the group at
 * Constants.MULTICAST_IP. send and sendMulticast write datagrams through that socket.
 * startupReceiver starts a background MulticastChannelMonitor that blocks on receive and hands
 * each non-empty packet to the registered listener. Because the socket, lock and listener are
 * shared fields, startup must run before any sending or receiving; shutdownReceiver stops the
 * monitor, and shutdown releases the lock, closes the socket and drops the listener.
 */
package com.torvetra.android.catchpacket;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * <p>说明：组播助手类，用于初始化组播频道，收发以及销毁组播通道。</p>
 * 获取组播锁
 * 建立组播套接字
 */

public final class MulticastHelper
{
	private static final String TAG = "MulticastHelper";

	/**
	 * Label passed to createMulticastLock in startup.
	 */
	private static final String LOCK_TAG = "multicast.lock";

	/**
	 * 组播 socket 对象。
	 */
	private MulticastSocket mMulticastSocket;
	/**
	 * 组播 锁对象。
	 */
	private android.net.wifi.WifiManager.MulticastLock mMulticastLock;
	/**
	 * 组播消息接收监听器。
	 */
	private OnMulticastReceivedListener mListener;

	/**
	 * Non-null while a receive thread runs, which is how startupReceiver avoids starting a second
	 * one.
	 */
	private MulticastChannelMonitor mMulticastChannelMonitor;

	/**
	 * Used only to look up the Wi-Fi system service in startup.
	 */
	private Context mContext;

	/**
	 * 构造器。
	 *
	 * @param context context
	 */
	public MulticastHelper(Context context)
	{
		this.mContext = context;
	}


	/**
	 * 利用组播socket发送一个广播。
	 *
	 * @param address 接收者的IP地址。
	 * @param data   广播字符串。
	 */
	public void send(final InetAddress address, final byte[] data)
	{
		// Before startup the socket is null, so the call only logs and nothing is sent.
		if (mMulticastSocket == null)
		{
			Logger.d(TAG, "[MC] Multicast socket has not initialized, call startup first.");
		}
		else
		{
			Logger.d(TAG, "[MC] Send UDP packet to " + address + ".");
			try
			{
				// 利用组播socket发送一个广播。
				DatagramPacket packet = new DatagramPacket(data, data.length);
				packet.setAddress(address);

				// Brand number 3 sends to port 52300, and every other value, including unlisted
				// ones, sends to 5353.
				switch (Constants.TV_Brand_Number) {//不同电视接收端口不同

					case 0://Hisense
						packet.setPort(5353);
						break;
					case 1://海信U71
						packet.setPort(5353);
						break;
					case 2://海信U81
						packet.setPort(5353);
						break;
					case 3://创维
						packet.setPort(52300);
						break;
					case 4://vidda
						packet.setPort(5353);
						break;
					case 5://海尔
						packet.setPort(5353);
						break;
					default:
						packet.setPort(5353);
						break;
				}
				mMulticastSocket.send(packet);
			}
			catch (IOException e)
			{
				// The IOException is logged and swallowed, so the caller gets no sign that the
				// send failed.
				Logger.e(TAG, "[MC] send packet failed. " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * 利用组播socket发送一个广播。
	 *
	 * @param broadcastString 广播消息内容。
	 */
	public void sendMulticast(final byte[] broadcastString) //发送组播
	{
		if (mMulticastSocket == null)
		{
			Logger.d(TAG, "[MC] Multicast socket has not initialized, call startup first.");
		}
		else
		{
			Logger.d(TAG, "[MC] Send multicast. ");
			try
			{
				DatagramPacket packet = new DatagramPacket(broadcastString, broadcastString.length);
				packet.setAddress(getMulticastAddress());
				// Brand 3 sends the group packet to port 1980, and all other values send it to
				// 5353.
				switch (Constants.TV_Brand_Number) {
					case 0:
						packet.setPort(5353);
						break;
					case 3:
						packet.setPort(1980);
						break;
					default:
						packet.setPort(5353);
						break;
				}
				mMulticastSocket.send(packet);
			}
			catch (IOException e)
			{
				Logger.e(TAG, "[MC] Send multicast packet failed. " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * 启动组播socket。
	 */
	public void startup()
	{
		// The lock is acquired only once; later startup calls reuse it until shutdown releases it
		// and clears the field.
		if (mMulticastLock == null)
		{
			WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			mMulticastLock = manager.createMulticastLock(LOCK_TAG);
			mMulticastLock.acquire();
		}
		try
		{
			// Brand 3 binds local port 30000 and all others bind 15353; the receive thread reads
			// from whichever socket is stored here.
			switch (Constants.TV_Brand_Number) {//不同电视接收端口不同
				//只用于接收信息，所以一个接收端口
				case 0://海信
					mMulticastSocket = new MulticastSocket(15353);
					break;
				case 3://创维
					mMulticastSocket = new MulticastSocket(30000);
					break;
				default:
					mMulticastSocket = new MulticastSocket(15353);
					break;
			}
			// Joining the group lets this socket receive datagrams addressed to the multicast
			// address, not just those sent straight to the bound port.
			mMulticastSocket.joinGroup(getMulticastAddress());
		}
		catch (IOException e)
		{
			Logger.e(TAG, "[MC] start receiver failed." + e.getLocalizedMessage());
		}
		Logger.d(TAG, "[MC] Receiver started OK. ");
	}

	/**
	 * 启动Socket接收通道。
	 */
	public void startupReceiver()
	{
		// Only one monitor runs at a time; a second call just logs and keeps the running one.
		if (mMulticastChannelMonitor == null)
		{
			mMulticastChannelMonitor = new MulticastChannelMonitor();
			mMulticastChannelMonitor.start();
		}
		else
		{
			Logger.d(TAG, "[MC] Receiver has been started. ");
		}
	}


	/**
	 * 关闭通道，释放资源。
	 */
	public void shutdown()
	{
		Logger.d(TAG, "[MC] Receiver stopped. ");

		// Both fields are nulled after release and close, so a later startup builds a fresh lock
		// and socket.
		if (mMulticastLock != null)
		{
			mMulticastLock.release();
			mMulticastLock = null;
		}
		try
		{
			if (mMulticastSocket != null)
			{
				mMulticastSocket.close();
				mMulticastSocket = null;
			}

		}
		catch (Exception e)
		{
		}
		// The listener is cleared as well, so a scanner has to register again after shutdown.
		mListener = null;

	}

	/**
	 * 关闭接收通道，释放资源。
	 */
	public void shutdownReceiver()
	{
		if (mMulticastChannelMonitor != null)
		{
			// cancel makes the worker's isAlive false; nulling the field lets a later
			// startupReceiver start a new monitor.
			mMulticastChannelMonitor.cancel();
			mMulticastChannelMonitor = null;
		}
	}


	/**
	 * 设置收到服务器广播回复消息的监听器。
	 *
	 * @param listener 消息监听器。
	 */
	public void setOnMulticastReceivedListener(OnMulticastReceivedListener listener)
	{
		this.mListener = listener;
	}


	/**
	 * 获取组播地址。
	 */
	public InetAddress getMulticastAddress()
	{
		InetAddress baddress = null;
		try
		{
			// If the name cannot be resolved the error is only logged and the method returns null.
			baddress = InetAddress.getByName(Constants.MULTICAST_IP);

		}
		catch (UnknownHostException e)
		{
			Logger.e(TAG, "getUdpBroadcastAddress" + e.getLocalizedMessage());
		}
		return baddress;
	}

	/**
	 * Multicast 消息监听器。
	 */
	class MulticastChannelMonitor extends AsyncWorker
	{
		@Override
		protected void run()
		{
			try
			{
				// Runs until cancel ends isAlive; a blocked receive returns only on a packet or on
				// a socket error, such as closing it in shutdown, and that IOException ends the
				// thread silently.
				while (isAlive())
				{
					DatagramPacket packet = new DatagramPacket(new byte[1024], 1024); //这里接收时要设置长度大一些，不然可能长度不够数据接收不完整，1024代表server发过来的数据要小于1024，超过1024要分包发送，返回数据太多需要分包收取
					mMulticastSocket.receive(packet);

					// getLength is the real byte count, at most 1024; longer datagrams are cut to
					// the buffer size.
					int length = packet.getLength();
					Logger.d(TAG, "[MC] Receive a packet. [offset=" + packet.getOffset() + ", length=" + length + "] from " + packet.getAddress() + ":" + packet.getPort());

					if (length > 0)
					{
						byte[] buffer = new byte[length];
						System.arraycopy(packet.getData(), packet.getOffset(), buffer, 0, length);

						if (mListener != null)
						{
							// The listener gets the copy of the packet's own bytes, not the whole
							// 1024-byte receive array.
							mListener.onReceived(
									MulticastHelper.this,
									packet.getAddress(),
									packet.getPort(),
									buffer
									);
							// Logged only when a listener exists, after it has handled the packet.
							Logger.d(TAG, "[MC] On Receive" + ByteUtils.bytes2string(buffer).trim());
						}
					}
				}
			}
			catch (IOException e)
			{

			}
			catch (Exception e)
			{
				// Any other exception, such as a runtime error thrown by the listener, is logged
				// and also ends the thread.
				Logger.e(TAG, "[MC] receive packet failed." + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Multicast 消息监听器。
	 */
	public static interface OnMulticastReceivedListener
	{
		/**
		 * Called on the monitor thread with the sender address and port and only the bytes
		 * actually received.
		 */
		void onReceived(MulticastHelper helper, InetAddress address, int port, byte[] byteresponse);
	}

}
