/*
 * Holds static configuration for the 600D model: default IPs, TCP and UDP ports, broadcast and
 * multicast addresses, and flags for the supported remote keys and functions. The broadcast and
 * multicast addresses can be overridden through JVM system properties, which are read once when
 * the class initializes.
 */
package com.torvetra.android.catchpacket;

/**
 * 600D 型号的端口与功能配置
 *
 */
public class Hisense_600D {
	private static final String TAG = Hisense_600D.class.getSimpleName();
	/**
	 * Both default addresses are public and not final, so any code can reassign them. They start
	 * out equal.
	 */
	public static String Default_SOUR_IP = "10.0.0.6";
	
	public static String Default_DEST_IP = "10.0.0.6";
	
	/**
	 * TCP 目标端口设置
	 */
	public static  int DEST_TCPIP_PORT = 15333;

	/**
	 * UDP 目标端口设置
	 */
	public static final int DEST_UDPIP_PORT = 5353;


	/**
	 * UDP 源端口设置
	 */
	public static final int SOUR_UDPIP_PORT = 5353;
	
	/**
	 * UDP 广播地址
	 */
	public static final String BROADCAST_IP = System.getProperty("tvme.broadcast", "255.255.255.255");
	
	/**
	 * UDP 组播地址
	 */
	public static final String MULTICAST_IP = System.getProperty("tvme.multicast.hisense", "224.0.0.251");
	
	
	/**
	 * 遥控器支持功能
	 */
	public static  final int Key_Up=1;
	/**
	 * Every key flag is 1.
	 */
	public static  final int Key_Down=1;
	public static  final int Key_Left=1;
	public static  final int Key_Right=1;
	public static  final int Key_Ok=1;
	public static  final int Key_Home=1;
	public static  final int Key_Return=1;
	public static  final int Key_Menu=1;
	public static final int Key_Resets=1;
	public static final int Key_Info=1;
	public static final int Key_VolumeUp =1;
	public static final int Key_VolumeDown=1;
	public static final int Key_ChannelUp=1;
	public static final int Key_ChannelDown=1;
	/**
	 * The mouse, game and gyro flags are 0, unlike the key flags above.
	 */
	public static final int Mouse_Fuction=0;
	public static final int Game_Fuction=0;
	public static final int Gyro_Fuction=0;
	 

}
