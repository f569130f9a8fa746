/*
 * Static front end for UDP broadcasts and TCP sends. init sets up CatchpacketClientConfig and then
 * CatchpacketPacketDispatcher, and dispose sets isConnectted to 0 and disposes the dispatcher.
 * Both sendTCPacket overloads forward to the dispatcher only while isConnectted equals 1.
 * sendBroadcast is the only instance method that uses a socket, and it opens and closes a
 * broadcast-enabled DatagramSocket on each call.
 */
package com.torvetra.android.catchpacket;

import android.app.Activity;

import com.torvetra.android.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * <p>说明：服务端 Udp 客户端操作类。</p>
 */

public final class RemoteCatchpacketClient
{
	private static final String TAG = RemoteCatchpacketClient.class.getSimpleName();

	public static InetAddress serverAddress = null;

	/**
	 * 1 means connected; any other value makes both sendTCPacket overloads do nothing.
	 */
	public static int isConnectted = 0;

	public static int isLogined()
	{
		return isConnectted;
	}

	private DatagramSocket mUdpSocket = null;

	public InetAddress getUdpBroadcastAddress()
	{
		// Returns null when the tvme.broadcast property names a host that cannot be resolved.
		InetAddress baddress = null;
		try
		{
			baddress = InetAddress.getByName(System.getProperty("tvme.broadcast", "255.255.255.255"));
		}
		catch (UnknownHostException e)
		{
			Logger.e(TAG, "getUdpBroadcastAddress" + e.getLocalizedMessage());
		}
		return baddress;
	}


	public void sendBroadcast(final InetAddress address, final int port, final byte[] broadcastString)
	{
		if (mUdpSocket == null)
		{
			try
			{
				// The socket binds the same port it sends to, so a port already in use fails here;
				// the error is logged and the early return below skips the send.
				mUdpSocket = new DatagramSocket(port);
				mUdpSocket.setBroadcast(true);
			}
			catch (SocketException e)
			{
				Logger.e(TAG, "[UDP] initialize socket failed. " + e.getLocalizedMessage());
			}
		}

		// socket 创建失败时无法发送
		if (mUdpSocket == null)
		{
			return;
		}

		Logger.d(TAG, "[UDP] Send broadcast. ");
		try
		{
			DatagramPacket packet = new DatagramPacket(broadcastString, broadcastString.length);
			// Packets go to the broadcast address, 255.255.255.255 unless the tvme.broadcast setting
			// names another.
			packet.setAddress(getUdpBroadcastAddress());
			packet.setPort(port);
			mUdpSocket.send(packet);
		}
		catch (IOException e)
		{
			Logger.e(TAG, "[UDP] send broadcast packet failed. " + e.getLocalizedMessage());
		}

		// The socket is closed and cleared after every call, even after a failed send, so each
		// broadcast binds a fresh one.
		mUdpSocket.disconnect();
		mUdpSocket.close();
		mUdpSocket = null;
	}

	/**
	 * 发送一条数据体为 String 类型的数据包。
	 *
	 * @param address address
	 * @param port port
	 * @param content content
	 */
	public static void sendTCPacket(String address, int port, String content)
	{
		// Unless the flag is 1, the content is dropped without any log or error.
		if (isConnectted == 1)
		{
			CatchpacketPacketDispatcher.sendTCPacket(address, port, content);

		}

	}

	public static void sendTCPacket(String address, int port, byte[] data)
	{
		if (isConnectted == 1)
		{
			CatchpacketPacketDispatcher.sendTCPacket(address, port, data);

		}

	}

	public static void dispose()
	{
		isConnectted = 0;
		CatchpacketPacketDispatcher.dispose();

		Logger.d(TAG, "销毁客户端完毕。");
	}

	public static void init(Activity context, CatchpacketClientConfig config)
	{
		// The config is initialised before the dispatcher.
		CatchpacketClientConfig.init(context, config);

		CatchpacketPacketDispatcher.init();

		Logger.d(TAG, "客户端初始化完毕。");
	}


}
