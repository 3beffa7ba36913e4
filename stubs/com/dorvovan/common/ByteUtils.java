// Stand-in for the XGD terminal SDK's byte helpers (not served by any registry).
package com.dorvovan.common;

public class ByteUtils {

    // 字节数组转十六进制字符串（大写）
    public static String byteArray2HexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
