/*
 * Channel number the TV switched to; it is set after construction.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (SWITCH_CHANNEL)电视端切换频道的包，类型19：频道号
 */
public class TVSwitchChannel extends Packet {

	private int channelNo;

	public TVSwitchChannel(byte type) {
		super(type);
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}
}
