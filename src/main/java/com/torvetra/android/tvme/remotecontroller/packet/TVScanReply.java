/*
 * Answer to a scan broadcast: the TV's name from the payload and the sender's address, which
 * getAddress returns to the caller.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

import java.net.InetAddress;

/**
 * (SCAN_REPLY)扫描广播包的返回包，类型1：电视名称，以及发回此包的电视地址
 */
public class TVScanReply extends Packet {

	private String name;
	private InetAddress address;

	public TVScanReply(byte type) {
		super(type);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	/** 发回扫描响应的电视地址 */
	public InetAddress getAddress() {
		return address;
	}
}
