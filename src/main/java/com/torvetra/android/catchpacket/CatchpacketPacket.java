/*
 * Defines the one-byte packet type codes for TV discovery and a minimal packet that carries only
 * such a type. Each scan request has an even code and its reply the next odd code, from 0x3c up to
 * 0x4b; the builder relies on that parity to tell requests it can pack from replies. getTypeString
 * maps a code back to its constant's name for logs, and toString wraps that name in brackets.
 */
package com.torvetra.android.catchpacket;

public class CatchpacketPacket {
    /**
     * As a signed byte this is -1, so it counts as odd and is never packed.
     */
    public static final byte UNKNOWN = (byte) 0xff;

    public static final byte M0_SCAN_HisenceTV = (byte)0x3c; // 60（扫描海信）
    public static final byte TV_SCAN_REPLY_HisenceTV = (byte)0x3d; // 61（海信响应）
    public static final byte M0_SCAN_TclTV = (byte)0x3e; // 62（扫描TCL）
    public static final byte TV_SCAN_REPLY_TclTV = (byte)0x3f; // 63（TCL响应）
    public static final byte M0_SCAN_KonkaTV = (byte)0x40; // 64（扫描康佳）
    public static final byte TV_SCAN_REPLY_KonkaTV = (byte)0x41; // 65（康佳响应）
    public static final byte M0_SCAN_ChanghongTV = (byte)0x42; // 66（扫描长虹）
    public static final byte TV_SCAN_REPLY_ChanghongTV = (byte)0x43; // 67（长虹响应）
    public static final byte M0_SCAN_SkyworthTV = (byte)0x44; // 68（扫描创维）
    public static final byte TV_SCAN_REPLY_SkyworthaTV = (byte)0x45; // 69（创维响应）
    public static final byte M0_SCAN_HaierTV = (byte)0x46; // 70（扫描海尔）
    public static final byte TV_SCAN_REPLY_HaierTV = (byte)0x47; // 71（海尔响应）
    public static final byte M0_SCAN_LgTV = (byte)0x48; // 72（扫描LG）
    public static final byte TV_SCAN_REPLY_LgTV = (byte)0x49; // 73（LG响应）
    public static final byte M0_SCAN_SamsungTV = (byte)0x4a; // 74（扫描三星）
    public static final byte TV_SCAN_REPLY_SamsungTV = (byte)0x4b; // 75（三星响应）

    /**
     * The type is fixed at construction; there is no setter, so a packet's type cannot change
     * afterwards.
     */
    public CatchpacketPacket(byte type) {
        this.mType = type;
    }

    private byte mType;

    public byte getType() {
        return mType;
    }

    @Override
    public String toString() {
        // For example a packet of type 0x3d prints as [TV_SCAN_REPLY_HisenceTV].
        return "[" + getTypeString(mType) + "]";
    }

    /**
     * Static so callers can name a raw type byte, such as one about to be sent, without building a
     * packet.
     */
    public static String getTypeString(byte type)  {
        String typeString;
        switch (type) {
		 case CatchpacketPacket.M0_SCAN_HisenceTV:
		 typeString = "M0_SCAN_HisenceTV";
			break;
		 case CatchpacketPacket.TV_SCAN_REPLY_HisenceTV:
		 typeString = "TV_SCAN_REPLY_HisenceTV";
			break;
		 case CatchpacketPacket.M0_SCAN_TclTV:
		 typeString = "M0_SCAN_TclTV";
			break;
	    case CatchpacketPacket.TV_SCAN_REPLY_TclTV:
         typeString = "TV_SCAN_REPLY_TclTV";
            break;
	    case CatchpacketPacket.M0_SCAN_KonkaTV:
		 typeString = "M0_SCAN_KonkaTV";
			break;
		 case CatchpacketPacket.TV_SCAN_REPLY_KonkaTV:
		 typeString = "TV_SCAN_REPLY_KonkaTV";
			break;
		 case CatchpacketPacket.M0_SCAN_ChanghongTV:
		 typeString = "M0_SCAN_ChanghongTV";
			break;
        case CatchpacketPacket.TV_SCAN_REPLY_ChanghongTV:
         typeString = "TV_SCAN_REPLY_ChanghongTV";
            break;
        case CatchpacketPacket.M0_SCAN_SkyworthTV:
         typeString = "M0_SCAN_SkyworthTV";
            break;
        case CatchpacketPacket.TV_SCAN_REPLY_SkyworthaTV:
         typeString = "TV_SCAN_REPLY_SkyworthaTV";
            break;
        case CatchpacketPacket.M0_SCAN_HaierTV:
         typeString = "M0_SCAN_HaierTV";
            break;
        case CatchpacketPacket.TV_SCAN_REPLY_HaierTV:
         typeString = "TV_SCAN_REPLY_HaierTV";
            break;
        case CatchpacketPacket.M0_SCAN_LgTV:
         typeString = "M0_SCAN_LgTV";
            break;
        case CatchpacketPacket.TV_SCAN_REPLY_LgTV:
         typeString = "TV_SCAN_REPLY_LgTV";
            break;
        case CatchpacketPacket.M0_SCAN_SamsungTV:
         typeString = "M0_SCAN_SamsungTV";
            break;
        case CatchpacketPacket.TV_SCAN_REPLY_SamsungTV:
         typeString = "TV_SCAN_REPLY_SamsungTV";
            break;
        // 0xff gets its own label, distinct from codes outside the table.
        case CatchpacketPacket.UNKNOWN:
         typeString = "unknown";
     	    break;
        // Any other byte, for example 0x00 or 0x4c, yields NULL-TYPE rather than throwing.
        default:
         typeString = "NULL-TYPE";
        }
        return typeString;
    }
}
