/*
 * Announces a file the TV is about to send. Construction fixes only the type byte, and each
 * descriptive field is then set by its own setter.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (PREPARE_SEND_FILE)电视端准备传送文件的包，类型21：文件ID、文件类型、文件名、文件大小和分段个数
 */
public class TVFileTransferStart extends Packet {

	private int fileId;
	private int fileType;
	private String fileName;
	private int fileLength;
	/**
	 * Segment count as the TV announces it; stored without checking it against the file length.
	 */
	private int fileSegmentCount;

	public TVFileTransferStart(byte type) {
		super(type);
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileSegmentCount(int fileSegmentCount) {
		this.fileSegmentCount = fileSegmentCount;
	}
}
