/*
 * Index of the screen the TV switched to, held as one signed byte.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (SWITCH_UI)电视端切换界面的包，类型17：界面索引
 */
public class TVSwitchUi extends Packet {

	private byte pageIndex;

	public TVSwitchUi(byte type) {
		super(type);
	}

	public void setPageIndex(byte pageIndex) {
		this.pageIndex = pageIndex;
	}
}
