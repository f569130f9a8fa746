/*
 * Base of the remote-control packets: the type byte is fixed at construction and toString prints
 * it.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * 数据包<br>
 * <br>
 * 客户端与电视端之间来往的数据包，只带1个字节的包类型；有有效数据的包类型由子类表示。
 * 客户端发出的包类型为偶数，电视端发回的为奇数。
 */
public class Packet {

	private final byte type;

	public Packet(byte type) {
		this.type = type;
	}

	/** 包类型 */
	public byte getType() {
		return type;
	}

	@Override
	public String toString() {
		// Uses the runtime subclass name, so subclasses print correctly without overriding.
		return getClass().getSimpleName() + "[type=" + type + "]";
	}
}
