/*
 * Finds TVs on the local network by multicast. startScan registers itself as the helper's
 * listener, starts the helper's receiver and a BroadcastWorker thread. The worker sends one
 * brand-specific probe, waits two seconds, reports a snapshot of mServers to the
 * OnScanCompletedListener, and stops the receiver. Meanwhile onReceived runs on the receiver
 * thread and adds at most one ServerInfo per responding IP, reading the TCP port and model only
 * for brand 0. The helper must already have been started, because both the probe and the receiver
 * use its socket.
 */
package com.torvetra.android.catchpacket;

import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>说明：扫描电视端助手类，完成扫描电视端的工具类，并对扫描的结果进行回调。</p>
 */
public class ServerScanner implements MulticastHelper.OnMulticastReceivedListener
{
	private static final String TAG = "ServerScanner";

	/**
	 * Milliseconds the worker waits after the probe; replies that arrive later are not in the
	 * reported list.
	 */
	private static final int BROADCAST_WAIT_TIMEOUT = 2000;

	/**
	 * 局域网通道帮助类。
	 */
	private MulticastHelper mMulticastHelper;
	/**
	 * 当前设备ip地址。
	 */
	private String mLocalIp;
	/**
	 * 扫描到的服务端集合。
	 */
	private volatile HashMap<String, ServerInfo> mServers = new HashMap<String, ServerInfo>();
	/**
	 * 广播工作。
	 */
	private BroadcastWorker mBroadcastWorker;
	/**
	 * 扫描结果回调监听器。
	 */
	private OnScanCompletedListener mListener;

	/**
	 * 构造器。
	 *
	 * @param multicastHelper multicastHelper
	 */
	public ServerScanner(MulticastHelper multicastHelper)
	{
		this.mMulticastHelper = multicastHelper;
	}

	/**
	 * 开始扫描。
	 *
	 * @param localIp  当前终端的IP地址。
	 * @param listener 结果回调监听器。
	 */
	public void startScan(String localIp, OnScanCompletedListener listener)
	{
		Logger.d(TAG, "开始扫描服务端。。。 ");
		// These checks run only when the VM has assertions enabled.
		assert (localIp != null && localIp.length() > 0) : "wrong local ip";
		assert (listener != null) : "wrong OnScanCompletedListener";

		// 1. 初始化
		mLocalIp = localIp;
		mListener = listener;

		// 2. 启动 Multicast
		mMulticastHelper.setOnMulticastReceivedListener(this);
		mMulticastHelper.startupReceiver();

		// Results from an earlier scan are dropped before the new worker starts.
		mServers.clear();
		// Cancelling the old worker makes its isAlive checks false, so it neither reports nor
		// stops the receiver this new scan shares.
		if (mBroadcastWorker != null)
		{
			mBroadcastWorker.cancel();
			mBroadcastWorker = null;
		}
		mBroadcastWorker = new BroadcastWorker();
		mBroadcastWorker.start();
	}

	@Override
	public synchronized void onReceived(MulticastHelper helper, InetAddress address, int port, byte[] byteresponse) //处理接收到的信息
	{
		String ip = address.getHostAddress();
		String responsedata;
		responsedata = ByteUtils.bytes2string(byteresponse).trim();

		// A reply is kept only once per IP, never from this device's own address, and never from
		// source ports 35353 or 15353, the local ports this package's own multicast sockets bind.
		if (ip != null && !mLocalIp.equals(ip) && !mServers.containsKey(ip) && port != 35353 && port != 15353)
		{//当多个终端同时有信号回复的时候，在list中添加该回复信息
			switch (Constants.TV_Brand_Number) {
				case 0://Hisense
					// 不足 81 字节的响应里没有 TCP 端口，不是海信电视的回答，跳过
					if (byteresponse.length < 81) {
						break;
					}
					//从响应第79字节起读取两字节的TCP端口
					byte[] TCPport = new byte[2];
					// For example, bytes 0x1F 0x90 give port 8080.
					System.arraycopy(byteresponse, 79, TCPport, 0, 2);
					// 端口按无符号读，超过 32767 的端口也不会成为负数
					int serverPort = bytes2short(TCPport) & 0xffff;

					Logger.d(TAG, "[Client] Response from server: " + ip + ".[Server]" + " TCPport" + serverPort + "TCPport 16进制+" + "Byte长度为" + byteresponse.length + "Byte" + "16进制为" + ByteUtils.bytesToHexString(byteresponse));
					// The model is the 13 characters at indexes 44 to 56 of the trimmed response
					// text.
					mServers.put(ip.trim(), new ServerInfo("hisense", responsedata.substring(44, 57), address, serverPort, true));

					break;
				case 3://创维
					// Other brands get a fixed TCP port of 15333 and no model.
					mServers.put(ip.trim(), new ServerInfo("Skyworth", null, address, 15333, true));
					break;
				default:
					mServers.put(ip.trim(), new ServerInfo("Hisense", null, address, 15333, true));

					break;
			}
		}
	}

	public static short bytes2short(byte[] b)
	{
		// b[0] is the high byte and b[1] the low byte; b needs at least two elements, and any more
		// are ignored.
		short s = 0;
		// The result is signed. For example, 0xC3 0x50 gives -15536; callers that want 50000 mask
		// it with 0xffff.
		s = (short) ((b[0] << 8) & 0xff00);
		s |= (b[1] & 0xff);
		return s;
	}

	class BroadcastWorker extends AsyncWorker
	{
		int count = 0;

		public BroadcastWorker()
		{
		}

		@Override
		public void run()
		{
			try
			{
				String hexText;
				// Brand 3 uses its own probe text, and every other value uses the same one.
				switch (Constants.TV_Brand_Number) {
					case 0:
						hexText = Constants.MULTI_Packet_Hisense;
						break;
					case 1:
						hexText = Constants.MULTI_Packet_Hisense;
						break;
					case 2:
						hexText = Constants.MULTI_Packet_Hisense;
						break;
					case 3:
						hexText = Constants.MULTI_Packet_Skyworth;
						break;
					case 4:
						hexText = Constants.MULTI_Packet_Hisense;
						break;
					case 5:
						hexText = Constants.MULTI_Packet_Hisense;
						break;
					default:
						hexText = Constants.MULTI_Packet_Hisense;
						break;
				}

				// The probe constant is hex text with byte pairs separated by spaces or dashes;
				// each token is parsed in base 16 and narrowed to a byte, so "ff" becomes -1, and
				// a token parseInt rejects throws into the catch that calls onError.
				hexText = hexText.replaceAll(" ", "-");
				String[] hexStrings = hexText.split("-");

				byte[] btArray = new byte[hexStrings.length];
				for (int n = 0; n < btArray.length; n++) {
					btArray[n] = (byte)Integer.parseInt(hexStrings[n], 16);
				}

				Logger.d(TAG, "[MC]发送广播包的长度" + btArray.length);
				mMulticastHelper.sendMulticast(btArray);

				try
				{
					// Replies arriving during this wait are collected by onReceived on the
					// receiver thread; an interrupt just ends the wait early.
					Thread.sleep(BROADCAST_WAIT_TIMEOUT);
				}
				catch (InterruptedException e)
				{

				}

				// 被新的扫描取消后不报告（监听器和结果已是新扫描的）
				if (mListener != null && isAlive())
				{
					ServerInfo[] slist;
					// 与接收线程的onReceived同步复制
					synchronized (ServerScanner.this)
					{
						// The copy gives the listener an array that later puts into mServers
						// cannot change.
						slist = new ServerInfo[mServers.size()];
						int i = 0;
						for (Map.Entry<String, ServerInfo> entry : mServers.entrySet())
						{
							slist[i] = entry.getValue();
							i++;

						}
					}

					mListener.onScanCompleted(slist);
				}
			}
			catch (Exception e)
			{

				// Any exception, including one thrown from onScanCompleted, leads here; unlike the
				// success path, this call does not check isAlive.
				if (mListener != null)
				{
					mListener.onError();
				}
			}
			finally
			{
				// The receiver is stopped whether the scan succeeded or failed, but not by a
				// cancelled scan, whose receiver the new scan uses.
				if (isAlive())
				{
					mMulticastHelper.shutdownReceiver();
				}

			}

		}
	}



	public static interface OnScanCompletedListener
	{
		/**
		 * 扫描完成
		 *
		 * @param servers 服务器端信息结构集合。
		 */
		void onScanCompleted(ServerInfo[] servers);

		/**
		 * 扫描发生错误。
		 */
		void onError();
	}

	/**
	 * Filled only by onReceived: name is a brand label, model is set only for brand 0, and
	 * ServerTCPport is either parsed from the reply or fixed at 15333.
	 */
	public static class ServerInfo
	{
		public String name;
		public String model;
		public InetAddress ip;
		public int ServerTCPport;
		public boolean isFromMulticast;

		public ServerInfo(String name, String model, InetAddress ip, int ServerTCPport, boolean isFromMulticast)
		{
			this.name = name;
			this.model = model;
			this.ip = ip;
			this.ServerTCPport = ServerTCPport;
			this.isFromMulticast = isFromMulticast;
		}
	}

}
