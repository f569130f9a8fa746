/*
 * Reply to a login holding the TV's name and its screen width and height in pixels. It also holds
 * the address of the TV that answered, which can be set but not read.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

import java.net.InetAddress;

/**
 * (LOGIN_REPLY)登录连接设备的返回包，类型3：电视名称、电视屏幕宽度和高度
 */
public class TVLoginReply extends Packet {

	private String name;
	private int tvWidth;
	private int tvHeight;
	/**
	 * Not among the payload fields listed for this type; it is recorded separately through
	 * setTargetIP.
	 */
	private InetAddress targetIP;

	public TVLoginReply(byte type) {
		super(type);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 电视屏幕宽度（像素） */
	public int getTVWidth() {
		return tvWidth;
	}

	public void setTVWidth(int tvWidth) {
		this.tvWidth = tvWidth;
	}

	/** 电视屏幕高度（像素） */
	public int getTVHeight() {
		return tvHeight;
	}

	public void setTVHeight(int tvHeight) {
		this.tvHeight = tvHeight;
	}

	/** 记录回复登录的电视地址 */
	public void setTargetIP(InetAddress targetIP) {
		this.targetIP = targetIP;
	}
}
