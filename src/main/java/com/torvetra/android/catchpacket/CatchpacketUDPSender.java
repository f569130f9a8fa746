/*
 * Sends UDP datagrams in three ways: unicast through a shared socket, broadcast through the same
 * socket to the Wi-Fi subnet broadcast address on the configured client UDP port, and multicast
 * through a new socket bound to the client IP on port 35353 for each attempt. The constructor
 * creates the shared socket and dispose closes it. After dispose, send and sendBroadcast do
 * nothing. The broadcast address is computed on the first broadcast and cached.
 */
package com.torvetra.android.catchpacket;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class CatchpacketUDPSender {
	private static final String TAG = CatchpacketUDPSender.class.getSimpleName();
	/**
	 * Bound to an ephemeral local port. It is null if creation failed or after dispose, and then
	 * both send methods skip silently.
	 */
	private DatagramSocket socket;
	private InetAddress broadcastAddress;
	public CatchpacketUDPSender(){
		try {
			this.socket = new DatagramSocket();
		} catch (SocketException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
	}
	
	public void send(InetAddress remoteIp, int remotePort, byte[] data){
		if(data!=null){
			Logger.d(TAG, "发送UDP包，目标是"+remoteIp+":"+remotePort+"， 总共"+data.length+"个字节");
			if(this.socket != null){
				try {
					DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
					datagramPacket.setAddress(remoteIp);
					datagramPacket.setPort(remotePort);
					// The broadcast flag is cleared because sendBroadcast may have set it on this
					// same socket.
					this.socket.setBroadcast(false);
					this.socket.send(datagramPacket);
				} catch (IOException e) {
					Logger.e(TAG, "发送UDP数据包失败！"+e.getLocalizedMessage());
				}
			}
		}
	}
	
	public void sendBroadcast(byte[] data){
		if(data!=null){
			
			Logger.d(TAG, "发送UDP广播，总共"+data.length+"个字节");
			if(this.socket != null){
				try {
					DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
					
					// A null result is not cached, so the next broadcast tries again.
					if(broadcastAddress==null){
							broadcastAddress = getUdpBroadcastAddress();
					}
					// If no address could be built, the data is dropped without a log entry.
					if(broadcastAddress!=null){
						datagramPacket.setAddress(broadcastAddress);
						datagramPacket.setPort(CatchpacketClientConfig.getDefaultClientUDPSPort());
						this.socket.setBroadcast(true);
						this.socket.send(datagramPacket);
					}
				} catch (IOException e) {
					Logger.e(TAG, "发送UDP广播失败！"+e.getLocalizedMessage());
				}
			}
		}
	}
	
	private InetAddress getUdpBroadcastAddress(){
		InetAddress result =null;
		android.content.Context context = CatchpacketClientConfig.getContext();
		//gets an instance of the Android Wifi Manager
		WifiManager wifiMgr = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiMgr.getDhcpInfo();
		int android_broadcast_address_int = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		
		//instantiate JAVA InetAddress instance
		byte[] quads = new byte[4];
		// The lowest byte goes into quads[0], which matches DhcpInfo's layout with the first octet
		// in the low byte.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((android_broadcast_address_int >> k * 8) & 0xFF);

		//could throw an UnknownHostException
		try {
			// getByAddress throws only for an illegal array length, so with four bytes the catch
			// is not expected to run.
			result = InetAddress.getByAddress(quads);
		} catch (UnknownHostException e) {
			Logger.e(TAG, "getUdpBroadcastAddress. "+e.getLocalizedMessage());
		}
		
		return result;
	}
	/**
	 * A second call finds the socket null and does nothing.
	 */
	public void dispose(){
		if(this.socket!=null){
			this.socket.close();
			this.socket = null;
		}
	}
	
	/**
	 * 从本地固定端口35353发送两次UDP组播，每次间隔120毫秒
	 * @param MULTICAST_IP 组播地址
	 * @param SOUR_UDPIP_PORT 未使用
	 * @param DEST_UDPIP_PORT 目的UDP端口
	 * @param data 要发送的数据
	 * @throws Exception
	 */
	public void sendUDPMulticast(String MULTICAST_IP,int SOUR_UDPIP_PORT,int DEST_UDPIP_PORT,byte[] data) throws Exception  
	{  
	
		// There are two attempts, and each waits 120 ms first, so nothing is sent before 120 ms.
		// An IOException ends the loop, which skips the second attempt. An interrupted sleep
		// propagates to the caller.
		int count=0;
		int sourcePort=35353;
		while (count<2) {
				try {
					Thread.sleep( 120);
					count++;
					// Each attempt binds a new socket to the client IP on port 35353 and closes it
					// after sending, even when the send fails, so the port is free for the next
					// attempt.
					SocketAddress localAddr=new InetSocketAddress(Constants.getclientIP(),sourcePort);
					DatagramSocket dSender=new DatagramSocket(localAddr);
				    SocketAddress destAdd=new InetSocketAddress(MULTICAST_IP,DEST_UDPIP_PORT);
					DatagramPacket dp=new DatagramPacket(data,data.length,destAdd);
					try {
						dSender.send(dp);
					} finally {
						// 发送失败也关闭，释放35353端口
						dSender.close();
					}
				} catch (IOException e) {
					Logger.e(TAG, "发送UDP组播失败！"+e.getLocalizedMessage());
					break;
				}
			}
}
	
	
}
