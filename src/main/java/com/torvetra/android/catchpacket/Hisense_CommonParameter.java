/*
 * Holds fixed XML control messages for a networked TV and the addressing used to reach it, and
 * builds the one message that varies, a relative mouse move. Key presses and clicks are complete
 * constant strings; text input and mouse moves are formed by joining a prefix, a variable middle
 * and a shared closing suffix. GetMOUSEKEY turns a float offset per axis into a clamped two-byte
 * signed value and splices its hex into the mouse-move frame. UDPMulticastSend, separately, sends
 * a fixed hex-encoded datagram twice to the multicast group, binding a fresh socket on the client
 * address each round.
 */
package com.torvetra.android.catchpacket;

import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * All members are static, so callers use the constants and both methods without creating an
 * instance.
 */
public class Hisense_CommonParameter {
    private static final String TAG = Hisense_CommonParameter.class.getSimpleName();
    /**
     * Read once, when the class is initialised, from the system property tvme.broadcast; changing
     * the property later has no effect on this value.
     */
    public static final String BROADCAST_IP = System.getProperty("tvme.broadcast", "255.255.255.255"); // 广播地址
    /**
     * UDPMulticastSend uses this only as the base of its local bind port (5353 + 30000 = 35353),
     * not as a destination.
     */
    public static final int DEST_UDPIP_PORT = 5353;
    public static final String MULTICAST_IP = System.getProperty("tvme.multicast.hisense", "224.0.0.251"); // 目标地址
    /**
     * UDPMulticastSend uses this as the destination port of the multicast datagram.
     */
    public static final int SOUR_UDPIP_PORT = 5353;

    // 海信电视 正式数据包
    public static final String EDIT_CONTENT_Left = "<message id=\"Cp-6\" to=\"LED32K600X3D28\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"INPUTMETHOD_CONTROL\"  type=\"input\"  param=\"\" ctrl=\"INPUTMETHOD_CONTROL\" value=\"SEND_EDIT_CONTENT$";
    /**
     * Closes the attribute and message that EDIT_CONTENT_Left leaves open; the left half ends
     * inside the value attribute right after the '$', so any text placed between the two halves
     * becomes the tail of that value.
     */
    public static final String EDIT_CONTENT_RIGHT = "\"/><pwd></pwd></query></message>";
    /**
     * Byte form of the text-input message as space-separated hex pairs. The three '--' tokens are
     * not hex, so the replace-and-split parse that UDPMulticastSend applies to its own string
     * would yield empty tokens here, and Integer.parseInt would throw NumberFormatException unless
     * they are replaced first.
     */
    public static final String EDIT_CONTENT = "3C 6D 65 73 73 61 67 65 20 69 64 3D 22 43 70 2D 36 22 20 74 6F 3D 22 4C 45 44 33 32 4B 36 30 30 58 33 44 32 38 22 20 66 72 6F 6D 3D 22 47 54 2D 53 37 35 36 38 22 3E 3C 71 75 65 72 79 20 78 6D 6C 6E 73 3D 22 68 74 74 70 3A 2F 2F 77 77 77 2E 69 67 72 73 2E 6F 72 67 2F 61 76 2F 63 6F 6E 74 72 6F 6C 22 3E 3C 63 6F 6D 6D 61 6E 64 20 20 63 6C 61 73 73 3D 22 49 4E 50 55 54 4D 45 54 48 4F 44 5F 43 4F 4E 54 52 4F 4C 22 20 20 74 79 70 65 3D 22 69 6E 70 75 74 22 20 20 70 61 72 61 6D 3D 22 22 20 63 74 72 6C 3D 22 49 4E 50 55 54 4D 45 54 48 4F 44 5F 43 4F 4E 54 52 4F 4C 22 20 76 61 6C 75 65 3D 22 53 45 4E 44 5F 45 44 49 54 5F 43 4F 4E 54 45 4E 54 24 -- -- -- 22 2F 3E 3C 70 77 64 3E 3C 2F 70 77 64 3E 3C 2F 71 75 65 72 79 3E 3C 2F 6D 65 73 73 61 67 65 3E";
    /**
     * Four zero characters, matching the two-byte width per axis that GetMOUSEKEY encodes.
     */
    public static final String MOUSE_KEY_X = "0000";
    public static final String MOUSE_KEY_Y = "0000";

    /**
     * Click frames are complete constants; right and left differ only in the value attribute and
     * share one message id.
     */
    public static final String MOUSE_RIGHTClICK = "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RIGHTMOUSEKEYS\"/><pwd></pwd></query></message>";
    public static final String MOUSE_LEFTClICK = "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>";

    /**
     * Prefix of the mouse-move frame, ending at 'REL_' so the X and Y hex follow directly.
     * GetMOUSEKEY repeats this exact text inline rather than referencing it, so an edit here must
     * be mirrored there.
     */
    public static final String MOUSE_KEY_LP = "<message id=\"9D-587\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"REL_";
    /**
     * Same closing text as EDIT_CONTENT_RIGHT and as the suffix GetMOUSEKEY appends.
     */
    public static final String MOUSE_KEY_RP = "\"/><pwd></pwd></query></message>";
    public static final String KEY_Power = "<message id=\"9D-579\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_POWER\"/><pwd></pwd></query></message>";

    // 海信电视 按键数据包固定帧
    public static final String Key_Home = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_HOME\"/><pwd></pwd></query></message>";
    /**
     * Like Key_Home above, every key frame down to Key_jinghaojian shares one header and message
     * id and differs only in the value attribute; Key_Info alone uses a different id.
     */
    public static final String Key_VolumeUp = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_VOLUMEUP\"/><pwd></pwd></query></message>";
    public static final String Key_VolumeDown = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_VOLUMEDOWN\"/><pwd></pwd></query></message>";
    public static final String Key_Mute = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_MUTE\"/><pwd></pwd></query></message>";
    public static final String Key_ChannelUp = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_CHANNELUP\"/><pwd></pwd></query></message>";
    public static final String Key_ChannelDown = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_CHANNELDOWN\"/><pwd></pwd></query></message>";
    public static final String Key_1 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_1\"/><pwd></pwd></query></message>";
    public static final String Key_2 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_2\"/><pwd></pwd></query></message>";
    public static final String Key_3 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_3\"/><pwd></pwd></query></message>";
    public static final String Key_4 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_4\"/><pwd></pwd></query></message>";
    public static final String Key_5 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_5\"/><pwd></pwd></query></message>";
    public static final String Key_6 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_6\"/><pwd></pwd></query></message>";
    public static final String Key_7 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_7\"/><pwd></pwd></query></message>";
    public static final String Key_8 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_8\"/><pwd></pwd></query></message>";
    public static final String Key_9 = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_9\"/><pwd></pwd></query></message>";
    public static final String Key_3ds = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_3DS\"/><pwd></pwd></query></message>";
    public static final String Key_Alternates = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_ALTERNATES\"/><pwd></pwd></query></message>";

    public static final String Key_Blue = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_BLUE\"/><pwd></pwd></query></message>";
    public static final String Key_Green = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_GREEN\"/><pwd></pwd></query></message>";
    public static final String Key_Red = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RED\"/><pwd></pwd></query></message>";
    public static final String Key_Yellow = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_YELLOW\"/><pwd></pwd></query></message>";
    /**
     * The receiver sees only the value string, KEY_RESTS here, and never the constant name.
     */
    public static final String Key_Resets = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RESTS\"/><pwd></pwd></query></message>";

    public static final String Key_Tvs = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_TVS\"/><pwd></pwd></query></message>";
    public static final String Key_Source = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_SOURCE\"/><pwd></pwd></query></message>";
    public static final String Key_Up = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_UP\"/><pwd></pwd></query></message>";
    public static final String Key_Left = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFT\"/><pwd></pwd></query></message>";
    public static final String Key_Right = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RIGHT\"/><pwd></pwd></query></message>";
    public static final String Key_Down = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_DOWN\"/><pwd></pwd></query></message>";
    public static final String Key_Ok = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_OK\"/><pwd></pwd></query></message>";
    public static final String Key_Menu = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_MENU\"/><pwd></pwd></query></message>";
    public static final String Key_Return = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RETURNS\"/><pwd></pwd></query></message>";
    public static final String Key_xinghaojian = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEYCODE_START\"/><pwd></pwd></query></message>";
    public static final String Key_jinghaojian = "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEYCODE_POUND\"/><pwd></pwd></query></message>";
    public static final String Key_Info = "<message id=\"wz-212\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_INFO\"/><pwd></pwd></query></message>";

    /**
     * Converts a pointer offset into the mouse-move frame. Each axis is truncated to an int,
     * clamped to -255..255 and written as a 16-bit two's-complement pair, high byte first.
     * Example: (12.7, -10.2) truncates to 12 and -10, giving X bytes 00 0C and Y bytes FF F6;
     * (300, -400) clamps to 00 FF and FF 01.
     */
    public static String GetMOUSEKEY(float MOUSE_FX, float MOUSE_FY) {
        // Float.intValue truncates toward zero, so 0.9 and -0.9 both become 0 and produce no
        // motion on that axis; NaN also gives 0, and infinities saturate to the int limits before
        // the clamping below.
        int MOUSE_IX = new Float(MOUSE_FX).intValue();
        int MOUSE_IY = new Float(MOUSE_FY).intValue();
        byte[] MOUSE_BX = new byte[2];
        byte[] MOUSE_BY = new byte[2];
        // Zero and positive values keep a 0x00 high byte; above 255 the low byte is pinned at
        // 0xFF, so 256 and 10000 both encode as 00 FF.
        if (MOUSE_IX >= 0) {
            MOUSE_BX[0] = 0;
            if (MOUSE_IX <= 255)
                MOUSE_BX[1] = (byte) MOUSE_IX;
            else
                MOUSE_BX[1] = (byte) 255;
        } else {
            // For negative values the two bytes are the 16-bit two's complement: the high byte
            // is 0xFF and the low byte is value + 256. For example, -1 gives FF FF and -10 gives
            // FF F6.
            MOUSE_BX[0] = (byte) 255;
            // Values of -255 and below clamp to FF 01 (-255), mirroring the cap of 255 on the
            // positive side.
            if (MOUSE_IX >= -254)
                MOUSE_BX[1] = (byte) (MOUSE_IX + 256);
            else
                MOUSE_BX[1] = 0x01;
        }
        // Y follows exactly the same rules as X; the two branches must stay in step so both axes
        // keep the same range.
        if (MOUSE_IY >= 0) {
            MOUSE_BY[0] = 0x00;
            if (MOUSE_IY <= 255)
                MOUSE_BY[1] = (byte) MOUSE_IY;
            else
                MOUSE_BY[1] = (byte) 255;
        } else {
            // (byte) 255 stores the bit pattern 0xFF, which Java reads as -1; only the bits matter
            // for the hex output.
            MOUSE_BY[0] = (byte) 255;
            if (MOUSE_IY >= -254)
                MOUSE_BY[1] = (byte) (MOUSE_IY + 256);
            else
                MOUSE_BY[1] = 0x01;
        }
        // The two pairs are joined with '_' inside the value attribute, X first; the hex text
        // comes from ByteUtils.bytesToHexString, so its letter case and layout are whatever that
        // helper produces.
        String MOUSE_KEY = "<message id=\"9D-587\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"REL_"
                + ByteUtils.bytesToHexString(MOUSE_BX) + "_" + ByteUtils.bytesToHexString(MOUSE_BY) + "\"/><pwd></pwd></query></message>";
        // Logs the full message at debug level on every call, so each pointer move adds one log
        // line.
        Logger.d(TAG,MOUSE_KEY);
        return MOUSE_KEY;
    }

    /**
     * 海信电视 UDP数据包 发送 sleep过程
     *
     * @throws Exception
     */
    public static void UDPMulticastSend() throws Exception {
        // Two rounds, each sending the identical datagram; nothing is received or checked in
        // between.
        for (int i = 0; i < 2; i++) {
            // The 120 ms pause comes before each send, including the first, so the call blocks for
            // at least 240 ms; an interrupt during the sleep ends the method with
            // InterruptedException before that round's socket is created.
            Thread.sleep(120);
            // Binds to the address Constants.getclientIP() returns, on port 35353 (5353 + 30000).
            SocketAddress localAddr = new InetSocketAddress(Constants.getclientIP(), Hisense_CommonParameter.DEST_UDPIP_PORT + 30000);
            // Because the port is fixed, another socket already bound there, such as one from a
            // concurrent call, makes this constructor throw; that happens before the try, so there
            // is no socket to close.
            DatagramSocket dSender = new DatagramSocket(localAddr);
            // The payload never changes, yet it is rebuilt from this text on every round.
            String broStr = "00 00 00 00 00 01 00 01 00 00 00 00 05 5F 69 67 72 73 04 5F 74 63 70 05 6C 6F 63 61 6C 00 00 0C 00 01 C0 0C 00 0C 00 01 00 00 0E 10 00 0B 08 47 54 2D 4E 37 31 30 32 C0 0C";
            // Spaces become '-' and the string is split on '-', giving one two-digit hex token per
            // byte, so the array length equals the token count.
            String[] btStrArray = broStr.replaceAll(" ", "-").split("-");
            byte[] btArray = new byte[btStrArray.length];
            for (int j = 0; j < btArray.length; j++) {
                // parseInt yields 0..255; the byte cast keeps the low eight bits, so C0 becomes
                // -64 as a Java byte but still goes out on the wire as 0xC0.
                btArray[j] = (byte) Integer.parseInt(btStrArray[j], 16);
            }
            // The destination is the multicast group on port 5353 taken from SOUR_UDPIP_PORT; the
            // socket is never joined to the group, since sending to a multicast address does not
            // require membership.
            SocketAddress destAdd = new InetSocketAddress(Hisense_CommonParameter.MULTICAST_IP, Hisense_CommonParameter.SOUR_UDPIP_PORT);
            DatagramPacket dp = new DatagramPacket(btArray, btArray.length, destAdd);
            // The socket is closed straight after the send, even when the send fails, so each
            // round releases port 35353 before the next bind.
            try {
                // A failed send throws out of the method once the finally has closed the socket,
                // so the remaining round is skipped.
                dSender.send(dp);
            } finally {
                dSender.close();
            }
        }
    }
}
