/*
 * Listens for UDP datagrams on one port in a background thread and hands each non-empty one to the
 * dispatcher. startReceiver closes any previous listener before starting a new thread, and
 * stopReceiver ends the loop by closing the socket from outside, which makes the blocking receive
 * throw. The catch stays quiet when the socket is already closed, so a normal stop leaves no error
 * in the log.
 */
package com.torvetra.android.catchpacket;

import com.torvetra.android.common.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CatchpacketUDPReceiver {
    private static final String TAG = CatchpacketUDPReceiver.class.getSimpleName();
    /**
     * Datagrams longer than this are cut to 1024 bytes by DatagramSocket, and the rest is
     * discarded.
     */
    private static final int MAX_RC_BUFFER_SIZE = 1024;
    private UdpChannelMonitor monitor = null;

    public void startReceiver(int port) {
        Logger.d(TAG, "开始监听" + port + "端口...");

        if (monitor != null) {
            if (monitor.socket != null) {
                monitor.socket.close();
            }
            monitor = null;
        }
        monitor = new UdpChannelMonitor();
        monitor.port = port;
        monitor.start();
    }

    public void stopReceiver() {
        Logger.d(TAG, "停止UDP监听...");

        if (monitor != null) {
            if (monitor.socket != null) {
                monitor.socket.close();
            }
            monitor = null;
        }
    }

    private static class UdpChannelMonitor extends Thread {
        int port;
        DatagramSocket socket = null;
        @Override
        public void run() {
            try {
                socket = new DatagramSocket(port);
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[MAX_RC_BUFFER_SIZE], MAX_RC_BUFFER_SIZE);
                    socket.receive(packet);
                    int size = packet.getLength();
                    // Zero-length datagrams are ignored.
                    if (size > 0) {
                        // Errors from one datagram are caught inside the loop, so the thread keeps
                        // listening.
                        try {
                            InetAddress address = packet.getAddress();
                            int start = packet.getOffset();
                            byte[] data = new byte[size];
                            System.arraycopy(packet.getData(), start, data, 0, size);
                            if (data != null) {
                                Logger.d(TAG, "从" + address.getHostAddress() + "接收到UDP包： [偏移="+start+", 长度为" + data.length + "]");
                            }
                            // port is this listener's local port, not the sender's port.
                            CatchpacketPacketDispatcher.onUdpReceivedPacket(address, port, data);
                        } catch (Exception ex) {
                            Logger.e(TAG, "解释数据包出现问题！" + ex.getLocalizedMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // A closed socket means stopReceiver caused the exception, so nothing is logged.
                if (socket != null && !socket.isClosed()) {
                    Logger.e(TAG, "接收数据包出现问题！" + e.getLocalizedMessage());
                }
            } finally {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        }
    }
}
