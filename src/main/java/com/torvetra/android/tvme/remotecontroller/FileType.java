package com.torvetra.android.tvme.remotecontroller;

/**
 * 发送文件到电视端的文件类型<br>
 * <br>
 * 类<code>FileType</code>定义了将要发送到大屏端的文件类型。
 * 
 */
public interface FileType {

	// 频道文件
	byte FILE_CHANNEL_LIST = 0;
	

}
