/*
 * Picks a device identifier. On POS devices it tries the build serial first, then the hardware
 * address of the first network interface found, and last a device UUID from SystemInfo. checkMac
 * decides at each step whether the value found can be used.
 */
package app.pelvivex.utils;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;

//处理Mac地址的方法
public class Mac {

    //校验MAC地址可用性
    public static boolean checkMac(String mac) {
        // Rejects null, empty, the placeholder 02:00:00:00:00:00, and UNKNOWN in any letter case;
        // any other string passes, with no format check.
        if (mac == null) {
            return false;
        }

        if (mac.equals("")) {
            return false;
        }

        //6.0以上，很多Mac会被隐藏
        if (mac.equals("02:00:00:00:00:00")) {
            return false;
        }

        //UNKNOWN 视为无效
        if (mac.toUpperCase().equals("UNKNOWN")) {
            return false;
        }

        return true;
    }

    //获取MAC地址（POS机优先使用序列号）
    public static String getMac(Context context) {
        String macAddress = "";
        // Runs only when a POS flag set by the launch screen is true; otherwise macAddress stays
        // empty and fails the check below.
        if (PubVariable.bLianDiPos || PubVariable.bXGDPos || PubVariable.bSunMiPos) {
            macAddress = Build.SERIAL;
        }

        if (!checkMac(macAddress)) {
            macAddress = getNetMac();
        }

        return macAddress;
    }

    /**
     * 通过接口方法 获取MAC地址，取不到则使用设备UUID
     */
    private static String getNetMac() {
        StringBuffer buf = new StringBuffer();
        String data = "";
        String macAddress = "";
        try {

            // Interfaces are tried in the order eth0, eth1, wlan0, wlan1; the first one present is
            // used even if its address later proves unusable.
            NetworkInterface provider = NetworkInterface.getByName("eth0");
            if (provider == null) {
                provider = NetworkInterface.getByName("eth1");
            }
            if (provider == null) {
                provider = NetworkInterface.getByName("wlan0");
            }
            if (provider == null) {
                provider = NetworkInterface.getByName("wlan1");
            }

            if (provider != null) {
                byte[] mac = provider.getHardwareAddress();
                if (mac != null) {
                    for (byte b : mac) {
                        // Each byte becomes two upper-case hex digits and a colon; for example,
                        // bytes 0x0A and 0x1B give 0A:1B: before the trailing colon is removed.
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);

                    }
                    data = buf.toString();
                    macAddress = data;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Falls back when no interface gave a usable address: the UUID from SystemInfo
            // replaces data and is passed back through setDeviceUUID.
            if (!Mac.checkMac(macAddress)) {

                data = SystemInfo.getDeviceUUID();
                SystemInfo.setDeviceUUID(data);

            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        // Returns data, which holds the address when it passed the check and the UUID when the
        // fallback ran.
        return data;
    }

}
