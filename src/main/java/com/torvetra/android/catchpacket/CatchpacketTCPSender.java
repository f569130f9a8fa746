/*
 * Sends a string as one line over a new TCP connection per call, gated on connection state 1.
 * println appends the platform line separator; PrintWriter does not throw on write errors, so only
 * connect and stream-open failures reach the catch.
 */
package com.torvetra.android.catchpacket;

import com.torvetra.android.common.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class CatchpacketTCPSender {
    private static final String TAG = CatchpacketTCPSender.class.getSimpleName();

    public static void sendTCPacket(String address, int port, String content){
        Logger.d(TAG, "发送数据包到" + address + ":" + port);
        if (RemoteCatchpacketClient.isConnectted == 1){
			try {
				Socket socket = new Socket(address, port);
				PrintWriter out = new PrintWriter(socket.getOutputStream());
				out.println(content);
				out.flush();
				socket.close();
			} catch (IOException e) {
                Logger.e(TAG, "[TCP]" + e.getLocalizedMessage());
			}
        }
    }
}
