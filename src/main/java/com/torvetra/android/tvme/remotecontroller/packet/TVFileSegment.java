/*
 * Mutable holder for one file segment sent by the TV. The type byte goes to Packet, and each
 * payload field is filled by its own setter after construction.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (FILE_SEGMENT)文件块的包，类型23：文件ID、文件段编号、段大小和段内容
 */
public class TVFileSegment extends Packet {

	private int fileId;
	private int fileSegmentNo;
	/**
	 * Stored as given; it is not compared with the array's length.
	 */
	private int fileSegmentLength;
	private byte[] fileSegment;

	public TVFileSegment(byte type) {
		super(type);
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setFileSegmentNo(int fileSegmentNo) {
		this.fileSegmentNo = fileSegmentNo;
	}

	public void setFileSegmentLength(int fileSegmentLength) {
		this.fileSegmentLength = fileSegmentLength;
	}

	public void setFileSegment(byte[] fileSegment) {
		// Keeps the caller's array reference, so later changes to that array show through.
		this.fileSegment = fileSegment;
	}
}
