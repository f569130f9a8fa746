/*
 * Does one blocking multicast receive. It joins the group named by a system property on local port
 * 35353 and waits for a single datagram. If the datagram matches the expected length and source
 * port, it stores the sender's IP in ServerIP and a model string in Constants.ServerModel. It then
 * closes the socket and returns ServerIP, which keeps its earlier value, "InitialIP" at first,
 * when the packet does not match.
 */
package com.torvetra.android.catchpacket;

import android.util.Log;

import com.torvetra.android.catchpacket.common.Constants;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDPMulticastServer {
    // 组播地址
    static String multicastHost = System.getProperty("tvme.multicast.hisense", "224.0.0.251");
    // 组播端口
    static int localPort = 35353;
    // 接收的字节数组大小
    static final int RECEIVE_LENGTH = 1024;

    /**
     * Static, so a match from an earlier call survives later calls that receive nothing useful.
     */
    static String ServerIP = "InitialIP";

    public static String  MutiBroadcastReceive() throws Exception {
        // 组播地址
        InetAddress receiveAddress = InetAddress.getByName(multicastHost);
        // 端口
        MulticastSocket receiveMulticast = new MulticastSocket(localPort);
        // 加入到组播
        receiveMulticast.joinGroup(receiveAddress);
        // 接收包
        DatagramPacket dp = new DatagramPacket(new byte[RECEIVE_LENGTH],RECEIVE_LENGTH);
        // 接收数据
        receiveMulticast.receive(dp);
        // All 1024 buffer bytes are decoded, not just getLength; trim strips the zero padding, so
        // the length check sees only the text.
        String dp_data = new String(dp.getData(),"utf-8").trim();
        Log.d("接收包信息", "长度" + dp_data.length() + "端口" + dp.getPort());

        if ((dp_data.length() == 191 || dp_data.length() == 193) && dp.getPort() == 5353)//按数据长度与来源端口筛选服务端响应
        {
            // dp.getAddress().toString() 以 "/" 开头，需要去掉
            String ServerIPAddress=dp.getAddress().toString();
            ServerIP=ServerIPAddress.substring(1,ServerIPAddress.length());
            // Takes the twelve characters at indexes 45 to 56 of the trimmed text.
            Constants.ServerModel=dp_data.substring(45,57);

        }
        // 断开接收组
        receiveMulticast.disconnect();
        // 关闭接收Socket
        receiveMulticast.close();
        return ServerIP;
    }

}
