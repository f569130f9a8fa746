/*
 * Sends one raw byte array over a new TCP connection per call and closes it afterwards, but only
 * while the client's connection state is 1. I/O failures, including a refused connect, are logged
 * here and not thrown to the caller.
 */
package com.torvetra.android.catchpacket;

import com.torvetra.android.common.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class CatchpacketTCPBSender {
    private static final String TAG = CatchpacketTCPBSender.class.getSimpleName();

    public static void sendTCPacket(String address, int port, byte[] data){
        Logger.d(TAG, "发送数据包到" + address + ":" + port);
        if (RemoteCatchpacketClient.isConnectted == 1){
            try {
                Socket socket = new Socket(address, port);
                // The socket is closed even if write or flush fails.
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } finally {
                    socket.close();
                }
            }catch (IOException ex){
                Logger.e(TAG, "[TCP]" + ex.getLocalizedMessage());
            }
        }
    }
}
