/*
 * Central static hub for the packet layer: init creates the listener map, starts the UDP receiver
 * and sender, and launches a dedicated send thread whose handler performs every queued network
 * write. The public send methods only wrap their arguments in a params object and post a message,
 * so they return at once and sends run one after another in posting order. Incoming datagrams
 * arrive from the receiver thread through onUdpReceivedPacket, which decodes them with the builder
 * and fans them out to listeners keyed by type. init must come before any send, and dispose stops
 * everything and clears the static state.
 */
package com.torvetra.android.catchpacket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;

import java.net.InetAddress;
import java.util.HashSet;

public class CatchpacketPacketDispatcher {

    private static final String TAG = CatchpacketPacketDispatcher.class.getSimpleName();

    // 发送线程处理的消息类型
    private static final int MSG_SEND_BROADCAST = 0x00;
    private static final int  MSG_SEND_PACKET = 0x01;
    private static final int  MSG_SEND_TCPPACKET = 0x02;
    private static final int  MSG_SEND_UDPMUTICASTPACKET = 0x03;
    private static final int  MSG_SEND_TCPBPACKET = 0x04;

    private static CatchpacketUDPReceiver receiver;
    private static CatchpacketUDPSender sender;
    private static CatchpacketTCPSender tcpsender;
    private static CatchpacketTCPBSender tcpbsender;
    private static HandlerThread thread;
    private static SendQueueHandler handler;

    /**
     * Maps a type byte, widened to int, to its listeners; a set keeps one listener from being
     * called twice for the same packet.
     */
    private static SparseArray<HashSet<OnPacketReceivedListener>> mListeners;

    interface OnPacketReceivedListener {
        void onPacketReceived(InetAddress address, int port, CatchpacketPacket packet);
    }

    /**
     * Arguments of a queued UDP send; address and port stay null and 0 for broadcasts.
     */
    private static class SendParams {
        InetAddress address;
        int port;
        byte type;
        Object[] payloads;
    }

    private static class SendTCPParams {
        String address;
        int port;
        String content;
    }

	private static class SendTCPBParams {
        String address;
        int port;
        byte[] data;
    }

    private static class SendUDPMUTICASTParams {
        String muticast_ip;
        int sour_udp_port;
        int dest_udp_port;
        byte[] data;
    }

    public static void init() {

        mListeners = new SparseArray<>();

        receiver = new CatchpacketUDPReceiver();
        receiver.startReceiver(CatchpacketClientConfig.getDefaultClientUDPSPort());

        sender = new CatchpacketUDPSender();

        // getLooper returns null for a thread that was never started, so start must come first;
        // getLooper then waits until the looper exists.
        thread = new HandlerThread("Send Thread");
        thread.start();
        handler = new SendQueueHandler(thread.getLooper());

        Logger.d(TAG, "分发器初始化完毕。");
    }

    public static void sendTCPacket(String address, int port, String content) {
        Logger.d(TAG, "发送数据包到" + address + ":" + port + "数据包内容为：" + content);
        // TCP sends are dropped silently unless the connection state is 1; nothing is queued and
        // nothing is logged beyond the debug line.
        if (RemoteCatchpacketClient.isConnectted == 1) {
            Message msg = handler.obtainMessage(MSG_SEND_TCPPACKET);
            SendTCPParams params = new SendTCPParams();
            params.address = address;
            params.port = port;
            params.content = content;
            msg.obj = params;
            msg.sendToTarget();
        }
    }

    public static void sendTCPacket(String address, int port, byte[] data) {
        Logger.d(TAG, "发送数据包到" + address + ":" + port + "数据包内容为：" + data.toString());
        // Same connection gate as the string variant; the array is posted as given, so changing it
        // before the send thread runs changes what is sent.
        if (RemoteCatchpacketClient.isConnectted == 1) {
            Message msg = handler.obtainMessage(MSG_SEND_TCPBPACKET);
            SendTCPBParams params = new SendTCPBParams();
            params.address = address;
            params.port = port;
            params.data = data;
            msg.obj = params;
            msg.sendToTarget();
        }
    }

    public static void sendUDPMulticast(String MULTICAST_IP, int SOUR_UDP_PORT, int DEST_UDP_PORT, byte[] data){
        Logger.d(TAG, "客户端端口为："+ SOUR_UDP_PORT + "发送数据包到" + MULTICAST_IP
                + ":" + DEST_UDP_PORT + "数据包内容为：" + ByteUtils.bytes2string(data));
        // Multicast is not gated on the connection state, unlike the TCP sends.
        Message msg = handler.obtainMessage(MSG_SEND_UDPMUTICASTPACKET);
        SendUDPMUTICASTParams params = new SendUDPMUTICASTParams();
        params.muticast_ip = MULTICAST_IP;
        params.sour_udp_port = SOUR_UDP_PORT;
        params.dest_udp_port = DEST_UDP_PORT;
        params.data = data;
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * address is dereferenced here on the caller's thread, so a null address throws before
     * anything is queued.
     */
    public static void sendPacket(InetAddress address, int port, byte type, Object... payloads) {
        Logger.d(TAG, "发送数据包到" + address.getHostAddress() + ":" + port
                + "，类型为" + CatchpacketPacket.getTypeString(type));


        // Packing is deferred to the send thread, so an unpackable type is reported only there,
        // never to this caller.
        Message msg = handler.obtainMessage(MSG_SEND_PACKET);
        SendParams params = new SendParams();
        params.address = address;
        params.port = port;
        params.type = type;
        params.payloads = payloads;
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * No address is given; the UDP sender's sendBroadcast chooses the destination.
     */
    public static void sendBroadcast(byte type, Object... payloads) {
        Logger.d(TAG, "发送广播包，类型为" + CatchpacketPacket.getTypeString(type));

        Message msg = handler.obtainMessage(MSG_SEND_BROADCAST);
        SendParams params = new SendParams();
        params.type = type;
        params.payloads = payloads;
        msg.obj = params;
        msg.sendToTarget();
    }

    /**
     * Each field is checked before use, so a second call, or a call before init, only logs.
     */
    public static void dispose() {
        if (receiver != null) {
            // Closing the receiver's socket makes its blocking receive fail, which ends that
            // thread's loop.
            receiver.stopReceiver();
            receiver = null;
        }
        if (sender != null) {
            sender.dispose();
            sender = null;
        }

        if (tcpsender != null) {
            tcpsender = null;
        }

        if (tcpbsender != null) {
            tcpbsender = null;
        }

        if (thread != null) {
            // quit drops messages still waiting in the queue, so sends posted but not yet handled
            // are lost; after this, any send that reaches obtainMessage throws
            // NullPointerException because handler is null.
            thread.quit();
            thread = null;
        }
        handler = null;

        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }

        Logger.d(TAG, "分发器销毁完毕。");
    }

    /**
     * Runs on the receiver's thread, not the send thread, so listeners are called on that thread.
     */
    static void onUdpReceivedPacket(InetAddress address, int port, byte[] data) {
        // A null result from unpack discards the datagram after one log line.
        CatchpacketPacket packet = CatchpacketPacketBuilder.unpack(address, data);
        if (packet == null) {
            Logger.d(TAG, "从" + address.getHostAddress() + ":" + port + "收到无效数据包。");
            return;
        }

        Logger.d(TAG, "收到数据包:" + packet);
        // mListeners is checked again because dispose nulls it and may run on another thread.
        if (mListeners != null) {
            // The type byte is widened to an int key, so 0xff looks up -1.
            HashSet<OnPacketReceivedListener> listeners = mListeners.get(packet.getType());
            if (listeners != null) {
                for (OnPacketReceivedListener listener : listeners) {
                    // Null entries in a set are skipped rather than called.
                    if (listener != null) {
                        listener.onPacketReceived(address, port, packet);
                    }
                }
            }
        }
    }

    /**
     * Runs every queued send on the send thread in arrival order; one message is fully handled
     * before the next starts.
     */
    private static class SendQueueHandler extends Handler {

        SendQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_BROADCAST: {
                    SendParams params = (SendParams) msg.obj;
                    byte[] data = CatchpacketPacketBuilder.pack(params.type, params.payloads);
                    // A failed pack returns from handleMessage, so only this message is skipped.
                    if (data == null) {
                        Logger.e(TAG, "封包失败，错误的包类型：" + params.type + "或其他错误！");
                        return;
                    }
                    sender.sendBroadcast(data);
                }
                break;
                case MSG_SEND_PACKET: {
                    SendParams params = (SendParams) msg.obj;
                    byte[] data = CatchpacketPacketBuilder.pack(params.type, params.payloads);
                    if (data == null) {
                        Logger.e(TAG, "封包失败，错误的包类型：" + params.type + "或其他错误！");
                        return;
                    }
                    sender.send(params.address, params.port, data);
                }

                break;
                case MSG_SEND_TCPPACKET: {
                    SendTCPParams tcpparams = (SendTCPParams) msg.obj;
                    // TCP and multicast failures are caught and logged, so handleMessage returns
                    // normally and later messages are still handled.
                    try {
                        tcpsender.sendTCPacket(tcpparams.address, tcpparams.port, tcpparams.content);
                    } catch (Exception e) {
                        Logger.e(TAG, "发送TCP数据包失败！" + e.getLocalizedMessage());
                    }
                }

                break;
                case MSG_SEND_UDPMUTICASTPACKET: {
                    SendUDPMUTICASTParams udpmulticast = (SendUDPMUTICASTParams) msg.obj;
                    try {
                        sender.sendUDPMulticast(udpmulticast.muticast_ip, udpmulticast.sour_udp_port,
                                udpmulticast.dest_udp_port, udpmulticast.data);
                    } catch (Exception e) {
                        Logger.e(TAG, "发送UDP组播失败！" + e.getLocalizedMessage());
                    }
                }

                break;
                case MSG_SEND_TCPBPACKET: {
                    SendTCPBParams tcpbparams = (SendTCPBParams) msg.obj;
                    try {
                        tcpbsender.sendTCPacket(tcpbparams.address, tcpbparams.port, tcpbparams.data);
                    } catch (Exception e) {
                        Logger.e(TAG, "发送TCP数据包失败！" + e.getLocalizedMessage());
                    }
                }

                break;
            }
            
        }
    }
}
