package com.torvetra.android.catchpacket.common;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 电视遥控（海信等品牌）的共享状态与常量<br>
 * <br>
 * 品牌编号、组播地址、选中的电视地址和TCP端口在扫描与连接时写入，遥控界面发送指令时读取。
 */
public class Constants {

	/**
	 * 当前品牌编号，与品牌列表{@link #tvband}的位置一致：0 海信，1 康佳，2 长虹，3 创维，4 LG，5 TVME；
	 * -1 表示未选择。
	 */
	public static int TV_Brand_Number = -1;

	/**
	 * 扫描使用的组播地址，扫描前按品牌设置。
	 * 设置项 tvme.multicast.hisense 可改写默认值（如测试时改为 127.0.0.1）。
	 */
	public static String MULTICAST_IP = System.getProperty("tvme.multicast.hisense", "224.0.0.251");

	/** 已选中电视的IP地址 */
	public static String ServerIp;

	/** 已选中电视接收TCP指令的端口，取自扫描响应；默认与600D型号相同 */
	public static int DEST_TCPIP_PORT = 15333;

	/** 组播响应中读出的电视型号 */
	public static String ServerModel;

	/** 品牌列表，顺序即{@link #TV_Brand_Number}的取值 */
	public static final String[] tvband = new String[] {
			"海信电视", "康佳电视", "长虹电视", "创维电视", "LG电视", "TVME电视" };

	/**
	 * 海信扫描包（mDNS查询 _igrs._tcp.local），以空格分隔的十六进制字节
	 */
	public static final String MULTI_Packet_Hisense = "00 00 00 00 00 01 00 01 00 00 00 00 05 5F 69 67 72 73 04 5F 74 63 70 05 6C 6F 63 61 6C 00 00 0C 00 01 C0 0C 00 0C 00 01 00 00 0E 10 00 0B 08 47 54 2D 4E 37 31 30 32 C0 0C";

	/**
	 * 创维扫描包（SSDP M-SEARCH，ST: skyworth:tv），以空格分隔的十六进制字节
	 */
	public static final String MULTI_Packet_Skyworth = "4D 2D 53 45 41 52 43 48 20 2A 20 48 54 54 50 2F 31 2E 31 0D 0A 4D 41 4E 3A 20 22 73 73 64 70 3A 64 69 73 63 6F 76 65 72 22 0D 0A 53 54 3A 20 73 6B 79 77 6F 72 74 68 3A 74 76 0D 0A 0D 0A";

	/**
	 * 本机IPv4地址（第一个非回环地址）；没有时返回 "0.0.0.0"，即绑定到所有地址。
	 */
	public static String getclientIP() {
		// Interfaces are taken in the order the system lists them, and the first match wins. There
		// is no preference for the Wi-Fi interface.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress address = addrs.nextElement();
					// IPv6 addresses are skipped, so the result is always dotted IPv4 text.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		// This is reached when no non-loopback IPv4 address exists, or when listing the interfaces
		// throws SocketException.
		return "0.0.0.0";
	}
}
