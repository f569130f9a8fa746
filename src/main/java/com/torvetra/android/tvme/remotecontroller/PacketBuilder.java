/*
 * Turns outgoing client messages into byte arrays and parses incoming datagrams into Packet
 * objects. Both directions share a 3-byte header: a type byte, then a two-byte length that counts
 * only the payload. pack accepts only even types and unpack only odd ones, so requests and replies
 * are told apart by parity; heartbeat 4 is answered by 5. Number and string encoding goes through
 * ByteUtils, via setHead when packing and small read helpers when unpacking, so both sides must
 * use matching byte orders.
 */
package com.torvetra.android.tvme.remotecontroller;

import android.util.Log;

import com.torvetra.android.tvme.remotecontroller.packet.Packet;
import com.torvetra.android.tvme.remotecontroller.packet.TVFileSegment;
import com.torvetra.android.tvme.remotecontroller.packet.TVFileTransferEnd;
import com.torvetra.android.tvme.remotecontroller.packet.TVFileTransferStart;
import com.torvetra.android.tvme.remotecontroller.packet.TVLoginReply;
import com.torvetra.android.tvme.remotecontroller.packet.TVOpenSensor;
import com.torvetra.android.tvme.remotecontroller.packet.TVScanReply;
import com.torvetra.android.tvme.remotecontroller.packet.TVSwitchChannel;
import com.torvetra.android.tvme.remotecontroller.packet.TVSwitchUi;
import com.torvetra.android.tvme.remotecontroller.packet.TVTextFocusChange;
import com.torvetra.android.catchpacket.utils.ByteUtils;

import java.net.InetAddress;

/**
 * 数据包打包类<br>
 * <br>
 * 类<code>PacketBuilder</code>定义了在客户端和服务端之间来往通信的数据包组装工具。<br>
 * 会根据包类型将对应的字节数据进行打包成数据包
 * 
 */
final class PacketBuilder {

	private static final String TAG = PacketBuilder.class.getSimpleName();
	// 数据包头的字节数，包括1个字节的包类型和两个字节的包长度，其中包长度为头以外的字节总和，不包含本身两个字节
	private static final int HEAD_SIZE = 3;

	// ================================ 打包 ==================================//

	/**
	 * 根据包类型组装对应的数据，两个字节的包长度将会在打包中根据实际的包总字节数进行设定
	 */
	public static byte[] pack(byte type, Object... params) {
		// Callers must handle null, which comes back for odd types and for even types without a
		// case.
		byte[] result = null;
		// Odd types are replies that only unpack decodes; for example, type 5 gives 5 % 2 == 1 and
		// null is returned.
		boolean even = type % 2 == 0 ? true : false;
		if(!even) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "无法识别的包类型：" + type + "！");
			}
			return result;
		}
		// 打包时需要根据包类型来识别对应的处理方法
		switch (type) {
		// Types 0 and 4 share one body by fall-through: a header with length 0, 3 bytes in all.
		case 0:
			/* (SCAN)扫描广播包
			 * 无有效数据，数据包总字节数为3
			 */
		case 4:
			/* (HB)心跳包
			 * 无有效数据，数据包总字节数为3
			 */
			result = new byte[3];
			setHead(result, type, 0);
			break;
			
		// With a 5-byte id and a 4-byte version, byteCount is 1 + 5 + 4 = 10 and the array holds
		// 13 bytes. params must be a String then an Integer, or the casts throw
		// ClassCastException. The id must encode to at most 127 bytes for its length to fit the
		// signed byte.
		case 2:
			/* (LOGIN)登录连接设备
			 * 有效数据字段为1个手机ID长度+手机ID+4个频道文件版本号(int)
			 */
			byte[] id = ByteUtils.string2bytes((String) params[0]);
			byte idLen = (byte) id.length;
			byte[] presetVersion = ByteUtils.int2bytes((Integer) params[1]);
			int byteCount = 1 + id.length + presetVersion.length;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			int index = HEAD_SIZE;
			result[index++] = idLen;
			System.arraycopy(id, 0, result, index, id.length);
			index += idLen;
			System.arraycopy(presetVersion, 0, result, index, presetVersion.length);
			break;
			
		// The boxed types must match exactly (Byte, Float, Float). With 4-byte floats, byteCount
		// is 1 + 4 + 4 = 9, 12 bytes in all.
		case 6:
			/* 有效数据字段为1个事件操作码+4个浮点数(X坐标)+4个浮点数(Y坐标)
			 */
			byte action = (Byte) params[0];
			byte[] x = ByteUtils.float2bytes((Float) params[1]);
			byte[] y = ByteUtils.float2bytes((Float) params[2]);
			byteCount = x.length + 1 + y.length;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			index = HEAD_SIZE;
			result[index++] = action;
			System.arraycopy(x, 0, result, index, x.length);
			index += x.length;
			System.arraycopy(y, 0, result, index, y.length);
			break;
			
		// Three single bytes precede X and Y, so byteCount is 3 + 4 + 4 = 11 and the packet holds
		// 14 bytes.
		case 14:
			/* 有效数据字段为1个序号索引+1个指针个数+1个事件操作码+4个浮点数(X坐标)+4个浮点数(Y坐标)
			 */
			byte pointerIndex = (Byte) params[0];
			byte pointerCount = (Byte) params[1];
			action = (Byte) params[2];
			x = ByteUtils.float2bytes((Float) params[3]);
			y = ByteUtils.float2bytes((Float) params[4]);
			byteCount = x.length + 3 + y.length;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			index = HEAD_SIZE;
			result[index++] = pointerIndex;
			result[index++] = pointerCount;
			result[index++] = action;
			System.arraycopy(x, 0, result, index, x.length);
			index += x.length;
			System.arraycopy(y, 0, result, index, y.length);
			break;
			
		// Cases 8 and 10 build identical layouts and differ only in the type byte: byteCount 1 + 2
		// = 3, 6 bytes in all.
		case 8:
			/* 有效数据字段为1个事件操作码+2个字节按键码(short)
			 */
			action = (Byte) params[0];
			byte[] keyCode = ByteUtils.short2bytes((Short) params[1]);
			byteCount = keyCode.length + 1;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			index = HEAD_SIZE;
			result[index++] = action;
			System.arraycopy(keyCode, 0, result, index, keyCode.length);
			break;
			
		case 10:
			/* 有效数据字段为1个事件操作码+2个字节按键码(short)
			 */
			action = (Byte) params[0];
			keyCode = ByteUtils.short2bytes((Short) params[1]);
			byteCount = keyCode.length + 1;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			index = HEAD_SIZE;
			result[index++] = action;
			System.arraycopy(keyCode, 0, result, index, keyCode.length);
			break;
			
		// "hello" encoded as 5 bytes gives a payload of 2 + 5 = 7 and a 10-byte packet. The short
		// cast limits the prefix to 32767 bytes of text.
		case 12:
			/* (TEXT)传递文本数据
			 * 有效数据字段为2个字节长度+文本
			 */
			byte[] text = ByteUtils.string2bytes((String) params[0]);
			byte[] length = ByteUtils.short2bytes((short) text.length);
			byteCount = length.length + text.length;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			index = HEAD_SIZE;
			System.arraycopy(length, 0, result, index, length.length);
			index += length.length;
			System.arraycopy(text, 0, result, index, text.length);
			break;
			
		// Each float is copied as exactly 4 bytes. Three values give 12 value bytes, byteCount 15
		// and 18 bytes in all; the count byte caps the value array at 127 entries.
		case 16:
			/* (SENSOR)手机传感器事件
			 * 有效数据字段为1个传感器类型+1个精度值+1个数值个数+4*个数的浮点数
			 */
			byte sensorType = (Byte) params[0];
			byte accuracy = (Byte) params[1];
			float[] values = (float[]) params[2];
			byte valueLen = (byte) values.length;
			byte[] valueBytes = new byte[valueLen * 4];
			for (int i = 0; i < valueLen; i++) {
				System.arraycopy(ByteUtils.float2bytes(values[i]), 0, valueBytes, i * 4, 4);
			}
			byteCount = 3 + valueBytes.length;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);

			index = HEAD_SIZE;
			result[index++] = sensorType;
			result[index++] = accuracy;
			result[index++] = valueLen;
			System.arraycopy(valueBytes, 0, result, index, valueBytes.length);
			break;
		// Only the channel short is sent: a payload of 2 and 5 bytes in all.
		case 20:
			/* (SWITCH_CHANNEL)切换频道
			* 有效数据字段为 频道号
			*/
			byte[] channelNo = ByteUtils.short2bytes((Short) params[0]);
			byteCount = channelNo.length;
			result = new byte[HEAD_SIZE + byteCount];
			setHead(result, type, byteCount);
			index = HEAD_SIZE;
			System.arraycopy(channelNo, 0, result, index, channelNo.length);
			break;
		// Types 18 and 22 fall through to the same header-only 3-byte packet as 0 and 4.
		case 18:
			/* 无有效数据，数据包总字节数为3
			 */
		case 22:
			/* 无有效数据，数据包总字节数为3
			 */
			result = new byte[HEAD_SIZE];
			setHead(result, type, 0);
			break;
			
		default:
			if (ClientConfig.debug()) {
				Log.e(TAG, "无法识别的包类型：" + type + "！");
			}
			break;
		}
		return result;
	}
	
	/** 设置包类型和包长度位 */
	private static void setHead(byte[] data, byte type, int length) {
		// The payload length is cast to short, so setHead can only express lengths up to 32767.
		data[0] = type;
		byte[] src = ByteUtils.short2bytes((short) length);
		System.arraycopy(src, 0, data, 1, 2);
	}

	// ================================ 解包 ==================================//

	/**
	 * 解包过程，将字节数据根据协议解析成数据包，暂时没有做校验值验证
	 */
	public static Packet unpack(InetAddress address, byte[] data) {
		// unpack checks in order, returning null at the first failure: at least 3 bytes, declared
		// length equal to the real size, then an odd type.
		Packet packet = null;
		if (data == null || data.length < HEAD_SIZE) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "无效字节数组，无法解包！（包长度小于3）");
			}
			return packet;
		}
		byte type = data[0];
		short byteCount = readShort(data, 1);
		// For example, a 5-byte datagram must declare 2; any extra or missing bytes reject it
		// before decoding.
		if (data.length != HEAD_SIZE + byteCount) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "解包发生错误，期望的数据包字节数于实际的不相同！");
			}
			return packet;
		}
		boolean even = type % 2 == 0 ? true : false;
		if(even) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "接收到无法识别的包类型：" + type + "！");
			}
			return packet;
		}
		// 解包时需要根据包类型来识别对应的处理方法，包内长度字段与实际字节数不符时返回null
		try {
		switch (type) {
		case 1:
			/* (SCAN_REPLY)扫描广播包的返回包
			 * 有效数据字段有1个电视名称长度+电视名称
			 */
			int index = HEAD_SIZE;
			byte nameLen = data[index++];
			int readLen = HEAD_SIZE + 1;
			if (data.length - readLen == nameLen) {
				String name = readString(data, index, nameLen);

				// 创建扫描广播包返回包
				TVScanReply info = new TVScanReply(type);
				packet = info;
				info.setName(name);
				info.setAddress(address);
			} else {
				if (ClientConfig.debug()) {
					Log.e(TAG, "解包发生错误，扫描响应包中电视名称长度有误！");
				}
			}
			break;
			
		// This is the type HeartbeatMonitor listens for; it carries only the type.
		case 5:
			/* (HB_REPLY)心跳包的返回包
			 * 无有效数据，数据包总字节数为3
			 */
			packet = new Packet(type);
			break;
			
		// No explicit length check here; out-of-range offsets fall to the catch below. With a
		// 4-byte name, the name sits at 4..7, the width at 8..9 and the height at 10..11.
		case 3:
			/* (LOGIN_REPLY)登录连接设备的返回包
			 * 有效数据字段为1个电视名称长度+电视名称+2个字节电视屏幕宽度(short)+2个字节电视屏幕高度(short)
			 */
			index = HEAD_SIZE;
			nameLen = data[index++];
			String name = readString(data, index, nameLen);
			index += nameLen;
			short tvWidth = readShort(data, index);
			index += 2;
			short tvHeight = readShort(data, index);

			// 创建登录连接返回包
			TVLoginReply login = new TVLoginReply(type);
			packet = login;
			login.setName(name);
			login.setTVWidth(tvWidth);
			login.setTVHeight(tvHeight);
			break;
			
		// Offsets: input type at 3..6, text length at 7..8, text from 9.
		case 11:
			/* (OPEN_FOCUS)自动弹出软键盘
			 * 有效数据字段为4个字节文本类型(int)+2个字节原文字节数(short)+原文
			 */
			int inputType = readInt(data, HEAD_SIZE);
			index = HEAD_SIZE + 4;
			short oriLen = readShort(data, index);
			index += 2;
			String ori = readString(data, index, oriLen);
			
			// 创建打开焦点和自动弹出软键盘包对象
			TVTextFocusChange text = new TVTextFocusChange(type);
			packet = text;
			text.setInputType(inputType);
			text.setOriText(ori);
			break;
			
		// The count sits at 3 and the types at 4 to 3 + n, so delays begin at HEAD_SIZE + 1 + n =
		// n + 4. For 2 sensors, the types are at 4..5 and the delays at 6..9 and 10..13.
		case 15:
			/* (SENSOR_RESULT)开启传感器事件返回包
			 * 有效数据字段为1个传感器个数+每个传感器1个字节的类型+每个传感器4个字节的延迟(int)
			 */
			index = HEAD_SIZE;
			byte length = data[index++];
			byte[] typeArray = subBytes(data, index, length);
			int delayIndex = length + 4;
			int[] valueArray = new int[length];

			for (int i = 0; i < length; i++) {
				valueArray[i] = readInt(data, delayIndex);
				delayIndex += 4;
			}

			TVOpenSensor sensor = new TVOpenSensor(type);
			packet = sensor;
			sensor.setSensorCount(length);
			sensor.setSensorTypes(typeArray);
			sensor.setDelays(valueArray);
			break;
			
		case 17:
			/* (SWITCH_UI)切换界面
			 * 有效数据字段为1个字节界面索引
			 */
			byte page = data[HEAD_SIZE];
			
			TVSwitchUi switchUi = new TVSwitchUi(type);
			packet = switchUi;
			switchUi.setPageIndex(page);
			break;
			
		case 19:
			/* (SWITCH_CHANNEL)切换频道
			 * 有效数据字段为2个字节频道号(short)
			 */
			int channel = readShort(data, HEAD_SIZE);
			TVSwitchChannel switchChannel = new TVSwitchChannel(type);
			packet = switchChannel;
			switchChannel.setChannelNo(channel);
			break;

		case 21:
			/* (PREPARE_SEND_FILE)准备文件传输
			 * 有效数据为文件ID(short)+文件类型(byte)+名称长度(byte)+文件名+文件大小(int)+分段个数(short)
			 */
			int fileId = readShort(data, HEAD_SIZE);
			index = HEAD_SIZE + 2;
			int fileType = data[index++];

			// 1个字节的文件名称长度
			int fileNameLen = data[index++];
			String fileName = readString(data, index, fileNameLen);

			index += fileNameLen;
			int fileLength = readInt(data, index);
			index += 4;
			int segment = readShort(data, index);

			TVFileTransferStart start = new TVFileTransferStart(type);
			packet = start;
			start.setFileId(fileId);
			start.setFileType(fileType);
			start.setFileName(fileName);
			start.setFileLength(fileLength);
			start.setFileSegmentCount(segment);
			break;

		case 23:
			/* (FILE_SEGMENT)文件块信息传输
			 * 有效数据为文件ID(short)+文件段编号(short)+段大小(short)+段内容
			 */
			fileId = readShort(data, HEAD_SIZE);
			// 当前文件块的编号
			int segmentCountIndex = readShort(data, HEAD_SIZE + 2);
			int segmentLength = readShort(data, HEAD_SIZE + 4);
			byte fileContent[] = subBytes(data, HEAD_SIZE + 6, segmentLength);

			TVFileSegment fs = new TVFileSegment(type);
			packet = fs;
			fs.setFileId(fileId);
			fs.setFileSegmentNo(segmentCountIndex);
			fs.setFileSegmentLength(segmentLength);
			fs.setFileSegment(fileContent);
			break;

		case 25:
			/* (SEND_FINISH)文件传输结束
			 * 有效数据为文件ID(short)
			 */
			fileId = readShort(data, HEAD_SIZE);
			TVFileTransferEnd end = new TVFileTransferEnd(type);
			packet = end;
			end.setFileId(fileId);
			break;
		default:
			if (ClientConfig.debug()) {
				Log.e(TAG, "接收到无法识别的包类型：" + type + "！");
			}
			break;
		}
		} catch (IndexOutOfBoundsException e) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "解包发生错误，数据包中的长度字段有误！");
			}
			packet = null;
		} catch (NegativeArraySizeException e) {
			if (ClientConfig.debug()) {
				Log.e(TAG, "解包发生错误，数据包中的长度字段有误！");
			}
			packet = null;
		}
		return packet;
	}

	/** 读取两个字节的数据，组装成short */
	private static short readShort(byte[] data, int index) {
		// There must be two bytes from index; the byte order is whatever ByteUtils.bytes2short
		// uses, which must match short2bytes in pack.
		byte[] src = new byte[2];
		System.arraycopy(data, index, src, 0, src.length);
		return ByteUtils.bytes2short(src);
	}
	
	/** 读取四个字节的数据，组装成int */
	private static int readInt(byte[] data, int index) {
		byte[] src = new byte[4];
		System.arraycopy(data, index, src, 0, src.length);
		return ByteUtils.bytes2int(src);
	}
	
	/** 读取字节数据，组装成字符串 */
	private static String readString(byte[] data, int index, int length) {
		// A negative length throws NegativeArraySizeException; unpack catches it.
		byte[] src = new byte[length];
		System.arraycopy(data, index, src, 0, src.length);
		return ByteUtils.bytes2string(src);
	}
	
	/** 从字节数组的某个位置截取指定长度的字节数组 */
	private static byte[] subBytes(byte[] data, int index, int length) {
		byte[] src = new byte[length];
		System.arraycopy(data, index, src, 0, src.length);
		return src;
	}
	
	
}
