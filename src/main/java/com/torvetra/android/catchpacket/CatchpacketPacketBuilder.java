/*
 * Turns a packet type into the bytes sent over UDP, and offers helpers that copy fixed-size fields
 * out of a received buffer. pack produces a three-byte header only: the type byte followed by a
 * two-byte body length, which every call here sets to zero. The read helpers copy a slice and hand
 * it to ByteUtils for conversion.
 */
package com.torvetra.android.catchpacket;

import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;

import java.net.InetAddress;

public class CatchpacketPacketBuilder {
    private static final String TAG = CatchpacketPacketBuilder.class.getSimpleName();

    /**
     * 基础报文头长度，1字节类型+2字节内容长度
     */
    private static final int HEAD_SIZE = 3;  // 包头类型1个字节，包体长度2个字节

    public static byte[] pack(byte type, Object... payloads) {
        byte[] bytes = null;
        // Odd codes are the reply types: 0x3d is 61, 61 % 2 is 1, so null is returned. The byte is
        // signed, so 0xff is -1, and -1 % 2 is -1, which also lands here.
        if (type % 2 != 0) {  // 包类型是单数，是我们无需响应的包类型(该包为手机端发出)
            Logger.d(TAG, "无法识别的包类型：" + type + "！");
        } else {  // 包类型是双数，是我们需要响应的包类型
            switch (type) {
				case CatchpacketPacket.M0_SCAN_HisenceTV:  // 60（扫描海信）
					bytes = new byte[HEAD_SIZE];
				    break;
				case CatchpacketPacket.M0_SCAN_TclTV:  // 62（扫描TCL）
					bytes = new byte[HEAD_SIZE];
					break;
                case CatchpacketPacket.M0_SCAN_KonkaTV:  // 64（扫描康佳）
                    bytes = new byte[HEAD_SIZE];
                    break;
                case CatchpacketPacket.M0_SCAN_ChanghongTV:  // 66（扫描长虹）
                    bytes = new byte[HEAD_SIZE];
                    break;
                case CatchpacketPacket.M0_SCAN_SkyworthTV: // 68（扫描创维）
                    bytes = new byte[HEAD_SIZE];
                    break;
                case CatchpacketPacket.M0_SCAN_HaierTV: // 70（扫描海尔）
                    bytes = new byte[HEAD_SIZE];
                    break;
                case CatchpacketPacket.M0_SCAN_LgTV: // 72（扫描LG）
                    bytes = new byte[HEAD_SIZE];
                    break;
                case CatchpacketPacket.M0_SCAN_SamsungTV: // 74（扫描三星）
                    bytes = new byte[HEAD_SIZE];
                    break;
            }
            // An even code missing from the switch, such as 0x4c, leaves bytes null, so the caller
            // receives null with no log line.
            if (bytes != null) {
                setHead(bytes, type, 0);  // 包头：类型，包体长度0
            }
        }
        return bytes;
    }

    private static void setHead(byte[] bytes, byte type, int len) {
        bytes[0] = type; //表示包类型，占用一个字节，有符号
        // The length fills bytes 1 and 2 in the order ByteUtils.short2bytes returns them; a 0x3c
        // scan becomes 0x3c followed by those two bytes.
        System.arraycopy(ByteUtils.short2bytes((short) len), 0, bytes, 1, 2); //表示包体长度，占用2个字节，无符号
    }

    public static CatchpacketPacket unpack(InetAddress address, byte[] data) {

        return null;
    }

    /**
     * Each reader copies exactly the requested bytes from pos, so pos plus the width must lie
     * within source or arraycopy throws an IndexOutOfBoundsException.
     */
    static short readShort(byte[] source, int pos) {
        byte[] data = new byte[2];
        System.arraycopy(source, pos, data, 0, 2);
        return ByteUtils.bytes2short(data);
    }

    static int readInt(byte[] source, int pos) {
        byte[] data = new byte[4];
        System.arraycopy(source, pos, data, 0, 4);
        return ByteUtils.bytes2int(data);
    }

    static String readString(byte[] source, int pos, int len) {
        byte[] data = new byte[len];
        System.arraycopy(source, pos, data, 0, len);
        return ByteUtils.bytes2string(data);
    }

    static byte[] subBytes(byte[] source, int pos, int len){
        byte[] data = new byte[len];
        //源数组source，起始位置pos，目的数组data，起始位置0，长度len
        System.arraycopy(source, pos, data, 0, len);
        return data;
    }
}
