package com.torvetra.android.catchpacket.utils;

import java.nio.charset.Charset;

/**
 * 字节转换工具<br>
 * <br>
 * 数值按网络字节序（高位在前）与字节数组互相转换，字符串统一使用UTF-8编码。
 * 遥控协议（Tvmi）和海信协议共用此工具。
 */
public final class ByteUtils {

	/**
	 * The charset is looked up once. UTF-8 is required on every Java platform, so this lookup does
	 * not throw.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteUtils() {
	}

	/** 字符串按UTF-8转成字节数组 */
	public static byte[] string2bytes(String s) {
		return s.getBytes(UTF8);
	}

	/** 字节数组按UTF-8转成字符串 */
	public static String bytes2string(byte[] b) {
		return new String(b, UTF8);
	}

	/** short转成2个字节，高位在前 */
	public static byte[] short2bytes(short s) {
		// The cast keeps only the low 8 bits, so 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	/** 2个字节（高位在前）组装成short */
	public static short bytes2short(byte[] b) {
		// Masking with 0xff stops sign extension, so {0xFF, 0xFE} gives -2. Only b[0] and b[1] are
		// read, and a shorter array throws.
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	/** int转成4个字节，高位在前 */
	public static byte[] int2bytes(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	/** 4个字节（高位在前）组装成int */
	public static int bytes2int(byte[] b) {
		// The same masking applies here. Only the first four bytes are read.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** float按IEEE 754位模式转成4个字节，高位在前 */
	public static byte[] float2bytes(float f) {
		return int2bytes(Float.floatToIntBits(f));
	}

	/** 字节数组转成大写十六进制字符串，每个字节两位，无分隔符，例如 {0x00, 0xFF} 为 "00FF" */
	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			// The & 0x0f keeps the arithmetic shift of a negative byte inside the table, so 0xAB
			// gives "AB".
			sb.append(HEX[(v >> 4) & 0x0f]).append(HEX[v & 0x0f]);
		}
		return sb.toString();
	}
}
