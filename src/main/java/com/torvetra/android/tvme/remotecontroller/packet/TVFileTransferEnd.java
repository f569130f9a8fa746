/*
 * Marks the end of one file's transfer; the file ID is set after construction.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (SEND_FINISH)文件传输结束的包，类型25：文件ID
 */
public class TVFileTransferEnd extends Packet {

	private int fileId;

	public TVFileTransferEnd(byte type) {
		super(type);
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
}
