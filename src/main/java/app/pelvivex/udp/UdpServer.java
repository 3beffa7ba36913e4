/*
 * Thread that listens on UDP port 8993 for JSON UdpMessage packets from other devices and passes
 * matching ones to MainActivity's handler. It also offers a helper that broadcasts this device's
 * own register or login-check message. A packet is dropped unless it comes from another IP,
 * parses, carries the shared Identity and has a non-empty csid. regFinish and checkFinish gate the
 * listener: setting one to false opens a wait for a type 0 or type 1 packet. After forwarding one
 * packet the listener sets the flag back to true, so each wait forwards at most one message.
 */
package app.pelvivex.udp;

import app.pelvivex.ipadnative.MApplication;
import app.pelvivex.ipadnative.MainActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

//UDP广播检查服务
public class UdpServer extends Thread {

    /**
     * Opened at the start of run and closed in its finally block.
     */
    private DatagramSocket socket;
    /**
     * Marker that every accepted packet must carry; it is also the default identity of each new
     * UdpMessage.
     */
    public final static String Identity = "c1b1402277";
    public final int Port = 8993;

    public UdpMessage requireReg;
    public UdpMessage requireCheckCs;
    public UdpMessage changSuoMsg;
    /**
     * Loop exit flag, checked before each receive. Because receive blocks, setting it stops the
     * loop only after the next packet arrives. The finally block also sets it.
     */
    public boolean isFinish;
    public boolean regFinish;
    public boolean checkFinish;

    public UdpServer() {
        requireReg = new UdpMessage();
        requireCheckCs = new UdpMessage();
        changSuoMsg = new UdpMessage();
        isFinish = false;
        // Both flags start true, meaning nothing is awaited, so valid packets are dropped until
        // one of them is set to false.
        regFinish = true;
        checkFinish = true;

        requireReg.type = 0;
        requireCheckCs.type = 1;
    }

    @Override
    public void run() {
        super.run();

        System.out.println("---UDP 服务端已经启动");

        try {
            socket = new DatagramSocket(Port);
            while (!isFinish) {
                // Any datagram longer than 512 bytes is cut to this buffer size.
                byte[] buf = new byte[512];
                DatagramPacket dp = new DatagramPacket(buf, buf.length);

                socket.receive(dp);

                String recIp = dp.getAddress().getHostAddress();

                //忽略本机发出的广播
                if (recIp.equals(PubVariable.deviceIp)) {
                    continue;
                }

                int len = dp.getLength();
                // Decoded with the platform default charset.
                String content = new String(buf, 0, len);

                UdpMessage udpMessage;
                try {
                    udpMessage = JSON.parseObject(content, UdpMessage.class);
                } catch (JSONException e) {
                    continue;
                }
                if (udpMessage == null || udpMessage.identity == null || !udpMessage.identity.equals(Identity)) {
                    continue;
                }

                if (udpMessage.csid == null || udpMessage.csid.equals("")) {
                    continue;
                }

                // Skips the packet early when neither a registration nor a login check is pending.
                if (regFinish && checkFinish) {
                    continue;
                }

                if (udpMessage.type == 0) {
                    //注册 这台平板不收请求注册消息，避免重复
                    if (!regFinish) {
                        regFinish = true;
                        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.RegDevice, udpMessage));
                    }
                } else if (udpMessage.type == 1) {
                    //登录检查 当前已经有传来的登录用户，并且时间早于当前这台平板，并且场所ID与当前这台平板不同了

                    if (checkFinish) {//没有登录 直接不管
                        continue;
                    }

                    // A packet is forwarded only if the sender logged in earlier than this device
                    // and to a different venue. For example, sender time 1000 against local login
                    // time 2000 with another csid posts OtherChangSuoLogin; a later time or the
                    // same csid is ignored.
                    if (udpMessage.time < PubVariable.deviceLoginTime && !udpMessage.csid.equals(PubVariable.deviceLoginResult.Current.ID)) {
                        checkFinish = true;
                        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.OtherChangSuoLogin, udpMessage));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.out.println("---UDP 服务端已经结束");

            if (socket != null) {
                socket.close();
                socket = null;
            }

            // Marks the server as finished on every exit, including a failed bind of the port.
            isFinish = true;
        }
    }

    /**
     * Type 0 sends requireReg, type 1 sends requireCheckCs, and any other value sends nothing.
     * Each send runs on a new thread with a short-lived socket that targets the broadcast address
     * from resources, on the same port the listener uses.
     */
    public void sendBroadcast(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sendMsg = "";
                try {
                    if (type == 0) {
                        sendMsg = JSON.toJSONString(requireReg);
                    } else if (type == 1) {
                        sendMsg = JSON.toJSONString(requireCheckCs);
                    }

                    if (sendMsg != null && !sendMsg.equals("")) {
                        DatagramSocket socket = new DatagramSocket();
                        try {
                            byte[] data = sendMsg.getBytes();
                            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(MApplication.getInstance().getString(R.string.udp_broadcast)), Port);
                            socket.send(packet);
                        } finally {
                            socket.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
