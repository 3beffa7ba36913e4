/*
 * Drives a device that takes keys, runs ciphers and reads PINs, over a CommInterface link, as a
 * process-wide singleton. open connects the link (by default a USB CDC device found by vendor and
 * product id), builds a CommDispatcher and asks the device for its type string; an answer of
 * 4202SCPU switches most methods to a second frame layout. Key loading, cipher, MAC, random and
 * display methods each build a byte payload and pass it to execCmd, which sends one Frame2,
 * registers a CommObserver, blocks on a latch until a reply or the timeout, and copies the reply
 * into the caller's buffer through responseCache. PIN entry goes through startReceiveThread
 * instead, which waits on its own thread and reports through an OnFrameListener, so inputPin and
 * inputPinRsa return before the PIN is known. Each public command method first checks
 * isDeviceClosed, so open must succeed before use and close returns the object to that state.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.CommObserver;
import com.dorvovan.external.comm.CommDispatcher;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.protocol.Frame2;
import com.dorvovan.external.utils.DeviceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * PinPadDevice类
 *
 */
public class PinPadDevice {

    /**
     * Created eagerly once; every caller of getInstance shares one link, one response cache and
     * one 4202 flag.
     */
    private static PinPadDevice instance = new PinPadDevice();
    /**
     * Hands reply frames from CommObserver callbacks to the waiting execCmd call. Keys are the
     * text form of the command byte, so calls using the same command byte share one slot. open and
     * close clear the map.
     */
    private Map<String, Frame2> responseCache = new HashMap<>();
    private CommInterface commInterface;
    /**
     * Set by open from the device type reply. True selects the 4202 frame layouts in the key,
     * cipher, MAC, random and PIN methods, and getRandom and calcMac do nothing useful while it is
     * false. close does not reset it.
     */
    private boolean is4202Device = false;
    /**
     * The USB link opened by open(Context). While it is non-null, open(Context) returns 0 without
     * reopening, so close clears it to allow a new lookup.
     */
    private CommInterface usbComm = null;
    /**
     * The vendor and product ids are read only when open(Context) looks up a USB link, so
     * setUsbConfig has effect only before that lookup or after close.
     */
    private int usbPid = 0x8a01;
    private int usbVid = 0x294a;
    private Context context;
    /**
     * Routes incoming frames to registered CommObservers. It is created on each successful
     * open(CommInterface) and nulled by close, which makes isDeviceClosed report true.
     */
    private CommDispatcher observerRegistry;

    private PinPadDevice() {
    }

    public static PinPadDevice getInstance() {
        return instance;
    }

    /**
     * Takes the vendor id first, then the product id; both stay in force across close.
     */
    public void setUsbConfig(int vid, int pid) {
        usbPid = pid;
        usbVid = vid;
    }

    /**
     * Reuses an already opened USB link and returns 0. Otherwise returns -1 when DeviceHelper
     * gives null, or else open(CommInterface)'s code; after a failed open usbComm is cleared so a
     * later call searches again.
     */
    public int open(Context context) {
        this.context = context;
        if (usbComm == null) {
            if ((usbComm = DeviceHelper.getUsbCdc(this.context, usbVid, usbPid)) == null) {
                return -1;
            }
            int ret = open(usbComm);
            if (ret != 0) {
                usbComm = null;
            }
            return ret;
        }
        return 0;
    }

    /**
     * Returns -2 for a null link, the non-zero commOpen code on failure, else 0. commClose runs
     * first, so the same link can be passed again to reopen it.
     */
    public int open(CommInterface commInterface) {
        if (commInterface == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }
        this.commInterface = commInterface;
        this.commInterface.commClose();
        int nRet = this.commInterface.commOpen();
        if (nRet != 0) {
            LogUtils.debug("commOpen err = {}", nRet);
            return nRet;
        }
        // Replies left from an earlier session are dropped before the new dispatcher starts
        // delivering frames.
        responseCache.clear();
        observerRegistry = new CommDispatcher(this.commInterface);
        // getDeviceInfo needs observerRegistry through isDeviceClosed and execCmd, so the
        // dispatcher must exist before this query. A null or different type string leaves
        // is4202Device false.
        String deviceType = getDeviceInfo();
        LogUtils.error("device = {}", deviceType);
        // The compare goes through toUpperCase, so 4202scpu also selects the 4202 layouts.
        if (deviceType != null && "4202SCPU".equals(deviceType.toUpperCase())) {
            is4202Device = true;
        } else {
            is4202Device = false;
        }
        return nRet;
    }

    /**
     * Sends command type 0x13, command 0xAF with no payload and respMode 0, so the first
     * acknowledge frame ends the 300 ms wait and its data is read as the type string. Returns null
     * when closed or on a negative execCmd code; a reply with no data gives an empty string.
     */
    public String getDeviceInfo() {
        byte[] data = new byte[48];
        LogUtils.error("Enter getDeviceInfo");
        if (isDeviceClosed()) {
            return null;
        }
        int ret = execCmd(0, (byte) 0x13, (byte) 0xAF, null, data, 300);
        if (ret < 0) {
            LogUtils.error("execCmd = {}", ret);
            return null;
        }
        // Only the ret bytes actually copied are decoded, with the platform default charset; the
        // reply is capped at the 48-byte buffer.
        return new String(Arrays.copyOfRange(data, 0, ret));
    }

    /**
     * Asks with the single payload byte 0x04 and accepts the reply only when it echoes 0x04
     * followed by status 0x00. The serial number is then the 11 bytes at offsets 2 to 12.
     */
    public String getDeviceSn() {
        byte[] input = new byte[16];
        byte[] output = new byte[64];
        LogUtils.error("Enter getDeviceSn");
        if (isDeviceClosed()) {
            return null;
        }
        String sn = null;
        input[0] = (byte) 0x04;
        // The execCmd code is only logged. On failure output stays all zero, so the echo test
        // below fails and null is returned.
        int ret = execCmd(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(input, 1), output, 1000);
        LogUtils.debug("getDeviceSn | execCmd = {}", ret);
        if (output[0] == (byte) 0x04 && output[1] == (byte) 0x00) {
            sn = new String(Arrays.copyOfRange(output, 2, 13));
            LogUtils.debug("SN = {}", sn);
        }
        return sn;
    }

    /**
     * Loads a plain master key. On a 4202, one 0x12/0xDD command carries the algorithm, index,
     * length and key, and the result is 0 only when at least one reply byte came back and it is 0,
     * else -1. Other devices take two acknowledged commands, 0xEE with nine 0xFF bytes and then
     * 0xFB with the index and key, and the first non-zero code is returned.
     */
    public int writeMasterKey(int mKeyIndex, byte[] masterKey, int M) {
        byte[] input = new byte[128];
        byte[] output = new byte[64];
        int ret;
        byte key;
        LogUtils.error("Enter writeMasterKey");
        if (isDeviceClosed()) {
            return -1;
        }
        if (is4202Device) {
            byte keyCalg = 1;

            // Algorithm byte: 3 when M is 1, 0 for an 8-byte key, 1 otherwise. M is tested first,
            // so an 8-byte key with M 1 still gets 3.
            if (M == 1) {
                keyCalg = 3;
            } else if (masterKey.length == 8) {
                keyCalg = 0;
            }

            input[0] = (byte) 0x90;
            input[1] = keyCalg;
            input[2] = (byte) mKeyIndex;
            input[3] = (byte) masterKey.length;
            System.arraycopy(masterKey, 0, input, 4, masterKey.length);
            // The payload is the 4-byte header plus the key, e.g. 20 bytes for a 16-byte key.
            ret = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, 4 + masterKey.length),
                    output, 3000);

            LogUtils.debug("execCmd {}", ret);

            if (ret >= 1 && output[0] == 0) {
                ret = 0;
            } else {
                ret = -1;
            }
        } else {
            Arrays.fill(input, 0, 9, (byte) 0xFF);
            // respMode 0 and a null result buffer make execCmd return 0 on an acknowledge, so any
            // other value here is a failure code (-1 or -3).
            ret = execCmd(0, (byte) 0x12, (byte) 0xEE, Arrays.copyOf(input, 9), null, 100);

            LogUtils.debug("UPDATE_MK_MODE {}", ret);

            if (0 != ret) {
                return ret;
            }
            //  密钥索引：双倍长密钥索引加 0x67
            key = masterKey.length == 8 ? (byte) mKeyIndex : (byte)(mKeyIndex + 103);
            // For index 1, an 8-byte key goes to slot 1 and a 16-byte key to slot 104 (0x68).
            input[0] = (byte) key;

            System.arraycopy(masterKey, 0, input, 1, masterKey.length);

            // input still holds 0xFF bytes past the key, but copyOf cuts the payload to the index
            // byte plus the key.
            ret = execCmd(0, (byte) 0x12, (byte) 0xFB, Arrays.copyOf(input, 1 + masterKey.length),
                    null, 500);

            LogUtils.debug("UPDATE_MK {}", ret);
        }
        return ret;
    }

    /**
     * 写入加密的主密钥
     *
     * @param keyIndex               密钥索引，表示要下载的密钥位置
     * @param idx                    用于选择解密密钥的索引，指定用于解密密钥的索引
     * @param m                      算法类型（1 - SM4）
     * @param encryptedMasterKeyData 加密的主密钥数据
     * @return 结果码
     */
    public int writeEncMasterKey(int keyIndex, int idx, int m, byte[] encryptedMasterKeyData) {
        byte[] input = new byte[1024];
        byte[] output = new byte[128];
        int ret;
        LogUtils.error("Enter writeEncMasterKey");
        if (isDeviceClosed()) {
            return -1;
        }

        // On a 4202 the encrypted key goes to the device in one request. Other devices have it
        // decrypted by calcByMasterKey with key idx, and the result is then loaded as a plain key
        // through writeMasterKey.
        if (is4202Device) {
            // Opcode 0x97 when m is 1, 0x93 otherwise.
            output[0] = (byte) (0x90 + (m == 1 ? 7 : 3));
            output[1] = 0x00;
            //解密密钥索引：用于选择解密密钥的索引，指定用于解密密钥的位置
            output[2] = (byte) idx;
            //密钥索引：表示要下载的密钥位置
            output[3] = (byte) keyIndex;
            output[4] = 0x00;
            output[5] = 0x00;
            //密钥数据长度
            output[6] = (byte) encryptedMasterKeyData.length;
            output[7] = 0x00;
            // 复制密钥数据到output数组
            System.arraycopy(encryptedMasterKeyData, 0, output, 8, encryptedMasterKeyData.length);

            // The payload is the 8-byte header plus the key data, e.g. 24 bytes for a 16-byte key.
            ret = execCmd(1, (byte) 0x12, (byte) 0xDD,
                    Arrays.copyOf(output, 8 + encryptedMasterKeyData.length), input, 3000);
            // Here output holds the request and input holds the reply. A non-zero status returns
            // execCmd's byte count unchanged, and a failed or timed-out call its error code.
            if (ret > 0 && input[0] == 0) {
                ret = 0;
            } else {
                LogUtils.error(" result = {}", input[0]);
            }

        } else {
            // calcMode 1 asks calcByMasterKey to decrypt. It returns null when the device call
            // fails or gives no data, which maps to -1 here.
            byte[] encDat = calcByMasterKey(idx, encryptedMasterKeyData, m, 1);
            if (encDat == null) {
                return -1;
            }

            // m is passed as writeMasterKey's M, which the non-4202 branch there does not read.
            ret = writeMasterKey(keyIndex, encDat, m);
        }

        LogUtils.debug("writeEncMasterKey ret = {}", ret);
        return ret;
    }

    /**
     * Loads a master key as given, with no index offset and no 4202 branch. The mode command
     * differs from writeMasterKey's by its first byte 3 before the eight 0xFF bytes, and both
     * commands wait only for an acknowledge.
     */
    public int writeEncMasterKey(int nKeyIndex, byte[] byMasterkey) {
        int ret;
        byte[] input = new byte[128];
        LogUtils.error("Enter writeEncMasterKey");
        if (isDeviceClosed()) {
            return -1;
        }

        input[0] = 3;
        Arrays.fill(input, 1, 9, (byte) 0xFF);
        ret = execCmd(0, (byte) 0x12, (byte) 0xEE, Arrays.copyOf(input, 9), null, 500);

        LogUtils.debug("UPDATE_MK_MODE {}", ret);

        // A failed mode command stops here with its execCmd code, so the key command is never
        // sent.
        if (0 != ret) {
            return ret;
        }

        input[0] = (byte) nKeyIndex;

        System.arraycopy(byMasterkey, 0, input, 1, byMasterkey.length);

        ret = execCmd(0, (byte) 0x12, (byte) 0xFB, Arrays.copyOf(input, 1 + byMasterkey.length),
                null, 500);

        LogUtils.debug("UPDATE_MK {}", ret);
        return ret;
    }

    /**
     * 用主密钥计算数据
     *
     * @param keyIndex 密钥索引
     * @param srcData  待处理的数据
     * @param algType  算法类型 (1 - SM4)
     * @param calcMode 计算方式 (1 - 解密)
     * @return 返回计算结果
     */
    public byte[] calcByMasterKey(int keyIndex, byte[] srcData, int algType, int calcMode) {
        LogUtils.error("Enter calcByMasterKey");
        if (isDeviceClosed()) {
            return null;
        }

        if (srcData == null) {
            LogUtils.debug("data null");
            return null;
        }

        int nparam = 0;
        int byBlocklength = srcData.length;
        // Room for an 8-byte header and the data padded to 16-byte blocks.
        byte[] input = new byte[byBlocklength + 24];
        byte[] output;
        byte[] C;
        int datOffset;

        // On a 4202 the data is sent unpadded with a 7-byte header, and the reply's first byte is
        // a status. Other devices get a padded block behind an SM4 or DES header, and the reply
        // data starts after 5 or 1 leading bytes.
        if (is4202Device) {
            //指令类型
            input[nparam++] = (byte) (0x90 + (algType == 1 ? 6 : 2));
            input[nparam++] = 0x00;
            //主密钥索引
            input[nparam++] = (byte) keyIndex;
            input[nparam++] = 0x00;
            //待处理数据长度
            input[nparam++] = (byte) (byBlocklength / 256);
            input[nparam++] = (byte) (byBlocklength % 256);
            input[nparam++] = 0x00;
            //复制待处理的数据到输入缓冲区
            System.arraycopy(srcData, 0, input, nparam, byBlocklength);
            nparam += byBlocklength;
            // One status byte plus as many result bytes as were sent; execCmd copies no more than
            // this.
            output = new byte[byBlocklength + 1];
            //发送命令并接收返回数据；失败时返回 null
            if (execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, nparam), output, 3000) > 0 && output[0] == 0) {
                output = Arrays.copyOfRange(output, 1, output.length);
            } else {
                LogUtils.error(" result = {}", output[0]);
                output = null;
            }
        } else {
            //将密钥索引加到固定偏移量，确定实际密钥索引
            keyIndex += 0x67;
            // Index 2 becomes 0x69 here. algType 1 selects the SM4 layout, and every other value
            // takes the DES layout below.
            if (1 == algType) {
                //补齐到16字节的整数倍
                C = new byte[(byBlocklength + 15) / 16 * 16];
                //复制原始数据到填充缓冲区
                System.arraycopy(srcData, 0, C, 0, byBlocklength);
                // The SM4 header is 8 bytes: four fixed bytes, calcMode, the offset key index,
                // then 0x01 0x00. With 20 data bytes padded to 32, the payload is 40 bytes, inside
                // the 44-byte buffer.
                input[nparam++] = 0x01;
                input[nparam++] = 0x11;
                input[nparam++] = 0x10;
                input[nparam++] = 0x25;
                input[nparam++] = (byte) calcMode;
                //主密钥索引
                input[nparam++] = (byte) keyIndex;
                input[nparam++] = 0x01;
                input[nparam++] = 0x00;
            } else {
                //补齐到8字节的整数倍
                C = new byte[(byBlocklength + 7) / 8 * 8];
                System.arraycopy(srcData, 0, C, 0, byBlocklength);
                // Opcode 66 (0x42) when calcMode is 1 and 65 (0x41) otherwise, then 0x00 0x01 and
                // the key index: a 4-byte header.
                if (calcMode == 1) {
                    input[nparam++] = 66;
                } else {
                    input[nparam++] = 65;
                }
                input[nparam++] = 0x00;
                input[nparam++] = 0x01;
                //主密钥索引
                input[nparam++] = (byte) keyIndex;
            }

            // 将填充后的数据复制到输入缓冲区的相应位置
            System.arraycopy(C, 0, input, nparam, C.length);
            nparam += C.length;
            if (1 == algType) {
                // SM4 replies are read into length plus 5 bytes and DES replies into length plus
                // 1. The result therefore keeps only as many bytes as srcData had, even when
                // padding made the request longer.
                output = new byte[byBlocklength + 4 + 1];
                //发送命令并接收返回数据
                nparam = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(input, nparam), output, 3000);
            } else {
                output = new byte[byBlocklength + 1];
                //发送命令并接收返回数据
                nparam = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, nparam), output, 3000);
            }
            // The skipped prefix is 1 byte when algType is 0 and 5 bytes for any other algType.
            if (algType == 0) {
                datOffset = 1;
            } else {
                datOffset = 5;
            }
            // A reply with no data (code 0) also yields null, since only a positive byte count is
            // accepted. No status byte is checked on this path.
            if (nparam > 0) {
                LogUtils.debug("desByWorkKey {}", datOffset);
                LogUtils.debug("desByWorkKey {}", output.length);
                output = Arrays.copyOfRange(output, datOffset, output.length);
            } else {
                LogUtils.debug("desByWorkKey {}", nparam);
                output = null;
            }
        }

        return output;
    }

    /**
     * 写入工作密钥
     *
     * @param masterKeyIndex 主密钥索引，表示要使用的主密钥位置
     * @param workKeyIndex   工作密钥索引，表示要下载的工作密钥位置
     * @param encMasterKey   加密的工作密钥数据
     * @param algoidx        表示算法或操作的索引，用于选择合适的算法或处理方式
     * @return 结果码
     */
    public int writeWorkKey(int masterKeyIndex, int workKeyIndex, byte[] encMasterKey, int algoidx) {
        int ret = 0;
        int nparam = 0;
        int encMasterKeyLength;
        byte[] input = new byte[128];
        byte[] output = new byte[128];
        byte keyObj;
        LogUtils.error("Enter writeWorkKey");
        LogUtils.error("mKeyIdx = {}; wKeyIdx = {}", masterKeyIndex, workKeyIndex);
        if (isDeviceClosed()) {
            return -1;
        }

        if (encMasterKey == null) {
            LogUtils.debug("wk null");
            return -2;
        }
        encMasterKeyLength = encMasterKey.length;

        // Only 8- or 16-byte work keys pass. Any other length, like a null key, returns -2 before
        // the device is touched.
        if (encMasterKeyLength != 8 && encMasterKeyLength != 16) {
            LogUtils.debug("wk len err {}", encMasterKeyLength);
            return -2;
        }

        if (is4202Device) {
            byte algorithmCalleder = 0x01;

            // Same algorithm byte rule as writeMasterKey: 3 when algoidx is 1, 0 for an 8-byte
            // key, 1 otherwise.
            if (algoidx == 1) {
                algorithmCalleder = 0x03; // SM4
            } else if (encMasterKeyLength == 8) {
                algorithmCalleder = 0x00;
            }
            //指令类型
            input[nparam++] = (byte) 0x91;
            //算法标识
            input[nparam++] = algorithmCalleder;
            //主密钥索引
            input[nparam++] = (byte) masterKeyIndex;
            //工作密钥索引
            input[nparam++] = (byte) workKeyIndex;
            input[nparam++] = 0x00;
            //密钥数据长度
            input[nparam++] = (byte) encMasterKey.length;
            input[nparam++] = 0x00;
            input[nparam++] = 0x00;
            System.arraycopy(encMasterKey, 0, input, nparam, encMasterKey.length);
            nparam += encMasterKey.length;

            // The reply's first byte is a status; any non-positive code or non-zero status becomes
            // -1.
            ret = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, nparam), output, 3000);

            if (ret <= 0 || output[0] != 0) {
                ret = -1;
                LogUtils.error(" result = {}", output[0]);
            } else {
                ret = 0;
            }
        } else {
            //密钥索引确定
            keyObj = (byte) ((encMasterKeyLength == 8) ? (byte) masterKeyIndex : (byte) (masterKeyIndex + 0x67));

            // keyObj above addresses the master key the way writeMasterKey stores it: the index
            // itself for 8-byte keys, the index plus 0x67 for 16-byte ones. The SM4 path accepts
            // only 16 bytes and prefixes a 4-byte header ending in 0x20.
            if (1 == algoidx) {
                if (encMasterKeyLength != 16) {
                    LogUtils.debug("wk len err {}", encMasterKeyLength);
                    return -2;
                }

                input[nparam++] = 0x01;
                input[nparam++] = 0x11;
                input[nparam++] = 0x10;
                input[nparam++] = 0x20;
            }

            // The first field group is the key slot, the key length and the encrypted key, then a
            // block-length byte (0x10 for SM4, 0x08 otherwise) followed by that many bytes
            // skipped, which stay zero because input is new.
            input[nparam++] = keyObj;//有无0x67
            input[nparam++] = (byte) encMasterKeyLength;

            System.arraycopy(encMasterKey, 0, input, nparam, encMasterKeyLength);

            nparam += encMasterKeyLength;
            if (1 == algoidx) {
                input[nparam++] = 0x10;
                nparam += 0x10;
            } else {
                input[nparam++] = 0x08;
                nparam += 0x08;
            }

            // The same group repeats after 0x2A, and the request ends with 0x2B. For a 16-byte DES
            // key the payload is 56 bytes and for SM4 it is 76, within the 128-byte buffer.
            input[nparam++] = (byte) 0x2A;
            input[nparam++] = (byte) keyObj;//有无0x67
            input[nparam++] = (byte) encMasterKeyLength;

            System.arraycopy(encMasterKey, 0, input, nparam, encMasterKeyLength);
            nparam += encMasterKeyLength;
            if (1 == algoidx) {
                input[nparam++] = 0x10;
                nparam += 0x10;
            } else {
                input[nparam++] = 0x08;
                nparam += 0x08;
            }

            input[nparam++] = (byte) 0x2B;

            if (1 == algoidx) {
                // This first command is 0x15/0xDC for SM4 and 0x12/0xF9 otherwise, waiting up to
                // 1000 ms for a data reply; only a negative code stops the method.
                nparam = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(input, nparam), output, 1000);
            } else {
                nparam = execCmd(1, (byte) 0x12, (byte) 0xF9, Arrays.copyOf(input, nparam), output, 1000);
            }

            LogUtils.debug("DECRYPT_WK {}", nparam);

            if (nparam < 0) {
                ret = nparam;
                return ret;
            }
            // The second command is built in a fresh zeroed buffer: 0x2A and the work key index,
            // twice, behind the SM4 header ending in 0x21 when algoidx is 1. It goes out as
            // 0x12/0xF8 for DES.
            nparam = 0;
            input = new byte[128];
            if (1 == algoidx) {
                input[nparam++] = 0x01;
                input[nparam++] = 0x11;
                input[nparam++] = 0x10;
                input[nparam++] = 0x21;
            }
            input[nparam++] = 0x2A;
            input[nparam++] = (byte) workKeyIndex;
            input[nparam++] = 0x2A;
            input[nparam++] = (byte) workKeyIndex;

            if (1 == algoidx) {
                nparam = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(input, nparam), output, 1000);
            } else {
                nparam = execCmd(1, (byte) 0x12, (byte) 0xF8, Arrays.copyOf(input, nparam), output, 1000);
            }

            LogUtils.debug("UPDATE_WK {}", nparam);

            // A reply with no data counts as success here.
            if (nparam < 0) {
                ret = nparam;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Runs a work-key cipher request: byte 0x21, a parameter byte, the key index, 0x01 0x00, then
     * the data unpadded. Bit 7 of the parameter is set when inoutmode is 0, bit 0 for flag 1 and
     * bit 1 for flag 2, so inoutmode 0 with flag 1 gives 0x81. There is no 4202 branch and no
     * status check.
     */
    public byte[] desByWorkKey(int workKeyIndex, byte[] srcData, int flag, int inoutmode) {
        LogUtils.error("Enter desByWorkKey");
        if (srcData == null) {
            LogUtils.debug("data null");
            return null;
        }
        if (isDeviceClosed()) {
            return null;
        }
        int srcDataLength = srcData.length;
        byte[] input = new byte[srcDataLength + 16];
        byte[] output;
        int n = 0;

        byte param;
        if (inoutmode == 0) {
            param = (byte) (1 << 7);
        } else {
            param = 0x00;
        }

        if (flag == 1) {
            param |= 0b00000001;
        } else if (flag == 2) {
            param |= 0b00000010;
        }

        output = new byte[srcDataLength + 1];
        input[n++] = 0x21;
        input[n++] = param;
        input[n++] = (byte) workKeyIndex;
        input[n++] = (byte) 0x01;
        input[n++] = 0x00;
        System.arraycopy(srcData, 0, input, n, srcDataLength);
        n += srcDataLength;

        // Payloads over 128 data bytes use command type 0x15 instead of 0x12. The wait in
        // milliseconds is the data length, but never under 1000.
        if (srcDataLength > 128) {
            n = execCmd(1, (byte) 0x15, (byte) 0xDD, Arrays.copyOf(input, n), output, Math.max(srcDataLength, 1000));
        } else {
            n = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, n), output, Math.max(srcDataLength, 1000));
        }
        if (n < 0) {
            LogUtils.debug("desByWorkKey {}", n);
            return null;
        } else {
            // The first reply byte is dropped. The result is always srcData's length, and a zero
            // code returns it all zero because output is new.
            return Arrays.copyOfRange(output, 1, output.length);
        }

    }

    /**
     * Work-key SM4 over unpadded data. On a 4202 the opcode is 0x97 for desMode 1 and 0x96
     * otherwise, with a status byte checked in the reply. Other devices get an 8-byte 0x01 0x11
     * 0x10 0x26 header and command 0x15/0xDC, and the first 5 reply bytes are dropped.
     */
    public byte[] sm4ByWorkKey(int workKeyIndex, byte[] srcData, int desMode) {
        LogUtils.error("Enter sm4ByWorkKey");
        if (srcData == null) {
            LogUtils.debug("data null");
            return null;
        }
        if (isDeviceClosed()) {
            return null;
        }
        int nparam = 0;
        int srcDataLength = srcData.length;
        byte[] input = new byte[srcDataLength + 16];
        int datOffset;
        byte[] output;

        if (is4202Device) {
            //指令类型
            input[nparam++] = (byte) (0x90 + (desMode == 1 ? 7 : 6));
            input[nparam++] = 0x01;
            //工作密钥索引
            input[nparam++] = (byte) workKeyIndex;
            input[nparam++] = 0x00;
            //待处理数据长度
            input[nparam++] = (byte) (srcDataLength / 256);
            input[nparam++] = (byte) (srcDataLength % 256);
            input[nparam++] = 0x00;
            //复制待处理的数据到输入缓冲区
            System.arraycopy(srcData, 0, input, nparam, srcDataLength);
            nparam += srcDataLength;
            output = new byte[srcDataLength + 1];
            //发送命令并接收返回数据；失败时返回 null
            nparam = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, nparam), output, Math.max(srcDataLength, 3000));
            LogUtils.debug(" execCmd = {}", nparam);
            // Zero or negative codes and a non-zero status return null.
            if (nparam > 0 && output[0] == 0) {
                output = Arrays.copyOfRange(output, 1, output.length);
            } else {
                LogUtils.error(" result = {}", output[0]);
                output = null;
            }
        } else {
            int mode;
            if (desMode == 1) {
                mode = 1;
            } else {
                mode = 0;
            }
            output = new byte[srcDataLength + 4 + 1];
            input[nparam++] = 0x01;
            input[nparam++] = 0x11;
            input[nparam++] = 0x10;
            input[nparam++] = 0x26;
            input[nparam++] = (byte) mode;
            input[nparam++] = (byte) workKeyIndex;
            input[nparam++] = 0x01;
            input[nparam++] = 0x10;
            System.arraycopy(srcData, 0, input, nparam, srcDataLength);
            nparam += srcDataLength;

            nparam = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(input, nparam), output, Math.max(srcDataLength, 3000));

            LogUtils.debug("sm4ByWorkKey ret {}", nparam);

            // Here a zero code returns srcData.length zero bytes rather than null.
            if (nparam < 0) {
                output = null;
            } else {
                datOffset = 5;
                output = Arrays.copyOfRange(output, datOffset, output.length);
            }
        }
        return output;
    }

    /**
     * Computes a MAC from two work-key encryptions: mode 0 uses 8-byte blocks with desByWorkKey,
     * and any other mode uses 16-byte blocks with sm4ByWorkKey. Returns null for null data, or
     * when any XOR or device step yields null.
     */
    private byte[] ecbEncrypt(int idx, int mode, byte[] data) {
        byte[] result = null;
        int i;
        byte[] encData = null;
        byte[] workBuff0 = null;
        byte[] workBuff1 = null;
        byte[] workData = null;
        byte[] xorBuff = null;

        if (data == null) {
            return result;
        }

        int byBlocklength = (mode == 0) ? 8 : 16;

        // Zero-pads to whole blocks, e.g. 10 bytes in mode 0 become 16, two 8-byte blocks.
        workData = new byte[(data.length + byBlocklength - 1) / byBlocklength * byBlocklength];

        System.arraycopy(data, 0, workData, 0, data.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(workData));

        xorBuff = new byte[byBlocklength];
        // Folds all blocks into one by XOR, starting from a zero block.
        for (i = 0; i < workData.length / byBlocklength; i++) {
            xorBuff = ByteUtils.xor8(xorBuff, Arrays.copyOfRange(workData, i * byBlocklength, i * byBlocklength + byBlocklength));
            if (xorBuff == null) {
                return result;
            }
        }
        LogUtils.debug("final Xor result {}", ByteUtils.byteArray2HexString(xorBuff));
        // The XOR block is replaced by the bytes of its upper-case hex text. The code reads two
        // block-length halves from it below, so it expects twice the block length.
        xorBuff = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(xorBuff).toUpperCase());
        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(xorBuff));

        workBuff0 = Arrays.copyOfRange(xorBuff, 0, byBlocklength);

        if (mode == 1) {
            // The first half is enciphered with the work key, XORed with the second half, and the
            // sum is enciphered again.
            encData = sm4ByWorkKey(idx, workBuff0, 0);
        } else {
            encData = desByWorkKey(idx, workBuff0, 0, 0);
        }
        if (encData == null) {
            return result;
        }

        LogUtils.debug("first {} byte encrypt {}", byBlocklength, ByteUtils.byteArray2HexString(encData));

        workBuff1 = ByteUtils.xor8(encData, Arrays.copyOfRange(xorBuff, byBlocklength, byBlocklength * 2));

        if (workBuff1 == null) {
            return result;
        }

        LogUtils.debug("xor last {} byte {}", byBlocklength, ByteUtils.byteArray2HexString(workBuff1));

        // The first cipher output is zeroed before encData is reused for the second call.
        Arrays.fill(encData, (byte) 0);
        if (mode == 1) {
            encData = sm4ByWorkKey(idx, workBuff1, 0);
        } else {
            encData = desByWorkKey(idx, workBuff1, 0, 0);
        }

        if (encData == null) {
            return result;
        }

        LogUtils.debug("last {} byte encrypt {}", byBlocklength, ByteUtils.byteArray2HexString(encData));

        // The final block is turned into its upper-case hex text too, and the first block-length
        // bytes of that text are the MAC, e.g. 8 ASCII hex characters in mode 0.
        encData = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(encData).toUpperCase());

        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(encData));

        result = Arrays.copyOfRange(encData, 0, byBlocklength);

        LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(result));

        return result;

    }

    /**
     * 计算数据的消息认证码（MAC）
     *
     * @param workKeyIndex 工作密钥索引，表示使用的工作密钥位置
     * @param initializationVector       初始向量
     * @param encMasterKey 待计算 MAC 的数据
     * @param algoidx      算法标识，表示使用的算法（1 - SM4）
     * @param mode         计算模式（0 - ECB，1、2 由设备计算）
     * @return 返回计算得到的 MAC 数据
     */
    public byte[] calcMac(int workKeyIndex, byte[] initializationVector, byte[] encMasterKey, int algoidx, int mode) {

        LogUtils.error("Enter calcMac");
        // Every mode, including mode 0 which is computed on the host, needs a 4202 device.
        // Otherwise, or for null data or a closed link, null is returned.
        if (encMasterKey == null || isDeviceClosed() || !is4202Device) {
            LogUtils.debug("data null");
            return null;
        }

        //计算模式只支持0、1、2
        if (!(mode == 0 || mode == 1 || mode == 2)) {
            LogUtils.debug("Mac alg not support");
            return null;
        }

        if ((mode == 1 || mode == 2) && algoidx == 1) {
            // SM4算法不支持模式1和2
            return null;
        }

        if (mode == 0) {
            // algoidx serves as ecbEncrypt's mode, so 0 gives the 8-byte DES form and any other
            // value the 16-byte SM4 form.
            return ecbEncrypt(workKeyIndex, algoidx, encMasterKey);
        } else {
            // Modes 1 and 2 reach here only with algoidx other than 1. A value of 0 pads to 8-byte
            // blocks, and other values pad to 16.
            int byBlocklength = (algoidx == 0) ? 8 : 16;
            byte[] srcData = new byte[(encMasterKey.length + byBlocklength - 1) / byBlocklength * byBlocklength];
            System.arraycopy(encMasterKey, 0, srcData, 0, encMasterKey.length);

            // The request is 0xA6, the key index, 0 for mode 1 or 1 for mode 2, the padded length
            // in two big-endian bytes, an IV length byte with the IV (or a single 0 when absent),
            // then the data. The 16 spare bytes hold the 6 header bytes and an IV of at most 10
            // bytes.
            byte[] input = new byte[srcData.length + 16];
            byte[] output = new byte[16];

            int n = 0;
            //指令类型
            input[n++] = (byte) 0xA6;
            //密钥索引
            input[n++] = (byte) workKeyIndex;
            //算法标识
            input[n++] = (byte) (mode == 1 ? 0 : 1);
            //数据总长度
            input[n++] = (byte) (srcData.length / 256);
            input[n++] = (byte) (srcData.length % 256);
            //IV vector
            if (initializationVector == null) {
                input[n++] = 0x00;
            } else {
                input[n++] = (byte) initializationVector.length;
                System.arraycopy(initializationVector, 0, input, n, initializationVector.length);
                n += initializationVector.length;
            }
            //待处理数据
            System.arraycopy(srcData, 0, input, n, srcData.length);
            n += srcData.length;
            //发送命令并接收返回数据
            n = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(input, n), output, Math.max(srcData.length, 3000));
            LogUtils.debug(" execCmd = {}", n);
            if (n <= 0 || output[0] != 0) {
                LogUtils.error(" result = {}", output[0]);
                output = null;
            } else {
                // The reply's status byte is dropped and at most 15 MAC bytes are kept; for
                // example, a code of 9 yields bytes 1 to 8.
                output = Arrays.copyOfRange(output, 1, Math.min(output.length, n));
            }

            return output;
        }
    }

    /**
     * 获取随机数
     *
     * @param random 随机数结果储存处
     * @return 返回结果码
     */
    public int getRandom(byte[] random) {
        LogUtils.error("Enter getRandom");
        if (random == null) {
            LogUtils.debug("rand null");
            return -2;
        }
        if (isDeviceClosed()) {
            return -1;
        }
        // The array length is the number of bytes requested, sent big-endian in two bytes, e.g. 8
        // gives 0x00 0x08.
        int randomLen = random.length;
        byte[] input;
        byte[] output;
        int ret;
        // Only 4202 devices are asked; others always get -1 and random is left untouched.
        if (is4202Device) {
            input = new byte[3];
            input[0] = (byte) 0xA7;
            input[1] = (byte) (randomLen / 256);
            input[2] = (byte) (randomLen % 256);
            output = new byte[randomLen + 1];

            ret = execCmd(1, (byte) 0x12, (byte) 0xDD, input, output, 3000);

            LogUtils.debug(" execCmd = {}", ret);

            if (ret <= 0 || output[0] != 0) {
                LogUtils.error(" result = {}", output[0]);
                ret = -1;
            } else {
                // Copies all randomLen bytes after the status byte, so if the device returned
                // fewer bytes, the rest of random is zero.
                System.arraycopy(output, 1, random, 0, output.length - 1);
                ret = 0;
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * 输入密码
     * @param pinKeyIndex    PIN密钥索引
     * @param algorithmIdentifier     算法标识（1: SM4）
     * @param minPinLength    最小密码长度
     * @param maxPinLength    最大密码长度
     * @param primaryAccountNumber             主账号
     * @param timeout         超时时间（秒）
     * @param frameListener     密码输入回调
     * @return 结果代码
     */
    public int inputPin(int pinKeyIndex,int algorithmIdentifier, int minPinLength, int maxPinLength, String primaryAccountNumber,int timeout,
                        final OnFrameListener frameListener) {
        byte[] input;
        byte[] pan_8bytes=new byte[8];
        if (isDeviceClosed()) {
            return -1;
        }

        // A PAN longer than 12 characters fills bytes 2 to 7 of the 8-byte PAN block from its 12
        // characters before the last one, read as hex. For 1234567890123456 that is 456789012345,
        // giving 00 00 45 67 89 01 23 45; a shorter or null PAN leaves the block all zero.
        if (primaryAccountNumber != null && primaryAccountNumber.length() > 12) {
            LogUtils.error("pan len = {}", primaryAccountNumber.length());
            System.arraycopy(
                    ByteUtils.hexString2ByteArray(primaryAccountNumber.substring(primaryAccountNumber.length() - 13, primaryAccountNumber.length() - 1)), 0,
                    pan_8bytes, 2, 6);
        }

        // Wraps the caller's listener. On other devices a success first sends cancel. A 4202 SM4
        // reply carries a status byte, and a non-zero one becomes -1, with the PIN data taken from
        // offset 2. Other replies deliver data from offset 1 only when their first byte is 1;
        // otherwise the listener gets null with the code unchanged.
        OnFrameListener onFrameListener = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] data) {
                LogUtils.error("retCode = {}", retCode);
                if (!is4202Device && retCode == 0) {
                    // cancel runs inside the frame callback, before the receive thread's latch is
                    // released, and ends with observerRegistry.reset.
                    cancel();
                }

                byte[] result = null;
                if (retCode == 0) {
                    if (is4202Device && algorithmIdentifier==1) {
                        if (data[0] != 0) {
                            retCode = -1;
                        } else {
                            retCode = 0;
                        }
                        if(data.length>2){
                            result = Arrays.copyOfRange(data, 2, data.length);
                        }
                    } else if (data[0] == 1) {
                        result = Arrays.copyOfRange(data, 1, data.length);
                    }
                }

                frameListener.onCommResult(retCode, result);
            }
        };
        LogUtils.error("Enter inputPin");
        // The range checks come after the listener is built but before anything is sent: 4 <= min
        // <= max <= 12, timeout >= 0 and a listener are required, else -2.
        if(minPinLength>maxPinLength
                ||minPinLength<4||maxPinLength>12||timeout<0
                ||frameListener==null){
            LogUtils.error("param error");
            return -2;
        }

        Arrays.fill(input = new byte[128], (byte) 0x00);

        // A 4202 with SM4 gets an 0xA5 request carrying the PAN as its raw characters with a
        // length byte at offset 9, not the packed PAN block.
        if (is4202Device && algorithmIdentifier==1) {
            //指令类型
            input[0] = (byte) 0xa5;
            input[1] = 0x03;
            input[2] = 0x00;
            //密钥索引
            input[3] = (byte) (pinKeyIndex);
            input[4] = (byte) minPinLength;
            input[5] = (byte) maxPinLength;
            // Only the low 8 bits of timeout go to the device, while the host waits timeout * 1000
            // ms.
            input[6] = (byte) timeout;

            input[7] = 0x01;

            input[8] = 0x01;

            int frameLength = 10;
            if (primaryAccountNumber == null) {
                input[9] = 0;
            } else {
                input[9] = (byte) primaryAccountNumber.length();
                // The payload length is 10 plus the PAN length; getBytes uses the platform default
                // charset.
                System.arraycopy(primaryAccountNumber.getBytes(), 0, input, 10, primaryAccountNumber.length());
                frameLength += primaryAccountNumber.length();
            }

            // Returns once the receive thread is started; the PIN result arrives later through the
            // listener.
            int ret = startReceiveThread(
                    buildFrame((byte) 0x12,
                            (byte) 0xDD,
                            Arrays.copyOf(input, frameLength)),
                    timeout * 1000, onFrameListener);

            LogUtils.debug("inputPin {}", ret);
            return ret;
        }

        //密钥索引
        input[0] = (byte) (pinKeyIndex);

        int ret;
        int n;

        // As above, a null PAN or one of 12 characters or fewer leaves the PAN block all zero.
        if(algorithmIdentifier==1){//SM4
            LogUtils.debug("Alg SM4 pin");
            input[1] = 0x04;
            if (primaryAccountNumber != null && primaryAccountNumber.length() > 12) {
                System.arraycopy(
                        ByteUtils.hexString2ByteArray(primaryAccountNumber.substring(primaryAccountNumber.length() - 13, primaryAccountNumber.length() - 1)), 0,
                        pan_8bytes, 2, 6);
            }
            // The SM4 layout is the key index, 0x04, eight zero bytes, the PAN block at offsets 10
            // to 17, then 0x01, min and max: 21 bytes in all.
            n = 10;

            //cardNo //offset from 10-17
            System.arraycopy(pan_8bytes, 0, input, n, pan_8bytes.length);
            n += pan_8bytes.length;

            input[n++] = 0x01;
            input[n++] = (byte) minPinLength;
            input[n++] = (byte) maxPinLength;

        }else{
            // The other layout is the key index, 0x00, the PAN block at offsets 2 to 9, then 0x01,
            // min and max: 13 bytes.
            input[1] = 0x00;
            //cardNo 8bytes
            System.arraycopy(pan_8bytes, 0, input, 2, pan_8bytes.length);
            n = 10;

            input[n++] = 0x01;
            //密码最小
            input[n++] = (byte) minPinLength;
            //密码最大
            input[n++] = (byte) maxPinLength;
        }

        // Both non-4202 layouts go out as command type 0x12, command 0xE9.
        ret = startReceiveThread(buildFrame((byte) 0x12, (byte) 0xE9, Arrays.copyOf(input, n)), timeout * 1000, onFrameListener);

        LogUtils.debug("inputPin {}", ret);

        return ret;
    }

    /**
     * 输入密码
     * @param pkBuf          公钥模
     * @param pkExp          公钥指数
     * @param minPinLength       最小密码长度
     * @param maxPinLength       最大密码长度
     * @param primaryAccountNumber                带输入PIN的主账号
     * @param timeout            超时时间（秒）
     * @param frameListener       密码输入回调
     * @return 结果代码
     */
    public int inputPinRsa(byte[] pkBuf, int pkExp, int minPinLength, int maxPinLength, String primaryAccountNumber, int timeout,
                           final OnFrameListener frameListener) {
        int n;
        byte[] input;
        byte[] pan_8bytes=new byte[8];
        if (isDeviceClosed()) {
            return -1;
        }
        // A null modulus returns -2. The length must fit the two length bytes written below.
        if (pkBuf == null||pkBuf.length > 0xFFFF) {
            LogUtils.error("pkModule param err");
            return -2;
        }

        if (primaryAccountNumber != null && primaryAccountNumber.length() > 12) {
            LogUtils.error("pan len = {}", primaryAccountNumber.length());
            System.arraycopy(
                    ByteUtils.hexString2ByteArray(primaryAccountNumber.substring(primaryAccountNumber.length() - 13, primaryAccountNumber.length() - 1)), 0,
                    pan_8bytes, 2, 6);
        }

        // Delivers the data after its first byte only when the code is 0 and that byte is 1;
        // anything else hands null with the code. Non-4202 devices get cancel first, as in
        // inputPin.
        OnFrameListener onFrameListener = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] data) {
                LogUtils.error("retCode = {}", retCode);
                if (!is4202Device && retCode == 0) {
                    cancel();
                }
                if (retCode == 0 && data[0] == 1) {
                    data = Arrays.copyOfRange(data, 1, data.length);
                } else {
                    data = null;
                }
                frameListener.onCommResult(retCode, data);
            }
        };
        LogUtils.error("Enter inputPinRsa");
        if (minPinLength>maxPinLength
                ||minPinLength<4||maxPinLength>12||timeout<0
                ||frameListener==null) {
            LogUtils.error("param error");
            return -2;
        }

        Arrays.fill(input = new byte[1024], (byte) 0x00);

        //密钥索引
        input[0] = 0x00;

        // A fixed key index 0 and mode byte 0x05, then the PAN block at offsets 2 to 9, and 0x01,
        // min and max from offset 10.
        input[1] = 0x05;
        //cardNo 8bytes
        System.arraycopy(pan_8bytes, 0, input, 2, pan_8bytes.length);
        n=10;

        input[n++] = 0x01;
        //密码最小
        input[n++] = (byte) minPinLength;
        //密码最大
        input[n++] = (byte) maxPinLength;

        // Next come the modulus length as the two bytes at offset 2 of intToBytes2's result, the
        // modulus itself, and four bytes of the exponent: 19 bytes plus the modulus length in
        // total.
        System.arraycopy(ByteUtils.intToBytes2(pkBuf.length), 2, input, n, 2);
        n += 2;

        System.arraycopy(pkBuf, 0, input, n, pkBuf.length);
        n += pkBuf.length;

        System.arraycopy(ByteUtils.intToBytes2(pkExp), 0, input, n, 4);
        n += 4;

        // Sent as command type 0x15, command 0xE9; the wait runs on the receive thread.
        int ret = startReceiveThread(buildFrame((byte) 0x15,
                (byte) 0xE9, Arrays.copyOf(input, n)), timeout * 1000, onFrameListener);

        LogUtils.debug("inputPin {}", ret);

        return ret;
    }

    /**
     * 屏幕显示方法
     *
     * @param line         行位置 从 1 开始
     * @param startColumn  列位置
     * @param isOpenLight  是否开启灯光
     * @param displayBytes 显示字节数组
     * @return 结果代码
     */
    public int lcdDisplay(int line, int startColumn, boolean isOpenLight, byte[] displayBytes) {
        int n = 0;
        byte[] input = new byte[128];
        byte[] output = new byte[128];
        LogUtils.error("Enter lcdDisplay");
        if (isDeviceClosed()) {
            return -1;
        }
        if (line < 1 || displayBytes == null) {
            return -2;
        }
        //显示文本
        input[n++] = (byte) 0xA0;
        //行位置
        input[n++] = (byte) (line - 1);
        //列位置
        input[n++] = (byte) startColumn;
        // The payload is 0xA0, row, column, 0x00, the light flag, the display bytes and a closing
        // 0x00: six bytes plus the text.
        input[n++] = 0x00;
        if (isOpenLight) {
            input[n++] = 0x01;
        } else {
            input[n++] = 0x00;
        }
        //显示字节数组
        System.arraycopy(displayBytes, 0, input, n, displayBytes.length);
        n += displayBytes.length;
        //结束位
        input[n++] = (byte) 0x00;
        n = execCmd(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(input, n), output, 1000);
        LogUtils.debug("lcdDisplay {}", n);
        // Any non-negative code, including a reply with no data, is reported as 0.
        if (n < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 取消操作
     */
    public void cancel() {
        int n;
        byte[] output = new byte[16];

        if (isDeviceClosed()) {
            return;
        }

        LogUtils.error("Enter cancel");

        // Waits only for the acknowledge, at most 20 ms, and ignores the result.
        // observerRegistry.reset then runs whether or not the device answered.
        n = execCmd(0, (byte) 0x13, (byte) 0x8C, null, output, 20);

        LogUtils.debug("cancel ret = {}", n);
        observerRegistry.reset();
    }

    /**
     * 内部辅助方法，用于执行命令
     *
     * @param respMode 响应模式（0：收到确认帧即结束）
     * @param cmdType  命令类型
     * @param cmd      命令
     * @param data     数据数组
     * @param result   结果数组
     * @param timeout  超时时间
     * @return 结果代码
     */
    private int execCmd(int respMode, byte cmdType, byte cmd, byte[] data, byte[] result, int timeout) {
        // Replies are matched only by command byte; the observer stores any frame it is handed
        // under this key.
        final String key = ByteUtils.byte2BinaryString(cmd);
        final CountDownLatch latch = new CountDownLatch(1);
        boolean isOk = false;
        int ret;

        LogUtils.error("timeOut = {}", timeout);

        CommObserver o = new CommObserver(commInterface) {
            @Override
            public void onFrame(Frame2 f) {
                // An acknowledge (0x20) ends the wait only when respMode is 0; with respMode 1 it
                // is ignored and the wait goes on for the data frame. Every other frame is stored
                // and releases the latch, and 0x2F or 0xF3 later map to -1.
                if (f.cmd == 0x20) {
                    if (respMode == 0) {
                        storeFrame(key, f);
                        latch.countDown();
                    }
                } else if (f.cmd == 0x2F) {
                    LogUtils.error("response Data error");
                    storeFrame(key, f);
                    latch.countDown();
                } else if (f.cmd == (byte) 0xF4) {
                    storeFrame(key, f);
                    LogUtils.error("cmd exec ok");
                    latch.countDown();
                } else if (f.cmd == (byte) 0xF3) {
                    LogUtils.error("cmd exec error");
                    storeFrame(key, f);
                    latch.countDown();
                } else {
                    storeFrame(key, f);
                    latch.countDown();
                }
            }
        };

        // A negative send code gives -1 at once, without waiting.
        if ((ret = o.sendFrame(buildFrame(cmdType, cmd, data))) < 0) {
            LogUtils.debug("sendData err = {}", ret);
            observerRegistry.removeObserver(o);
            return -1;
        }

        observerRegistry.addObserver(o);//增加monitor

        // An interrupt leaves isOk false, so the call reports a timeout (-3), and the interrupt
        // flag is set again for the caller.
        try {
            isOk = latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        // The observer is removed on every path after the wait, whether it ended by a frame, a
        // timeout or an interrupt.
        observerRegistry.removeObserver(o);//移除monitor

        // takeFrame also empties the slot, so a reply is consumed once. A timeout, or a latch
        // released without a stored frame, gives -3.
        Frame2 f = takeFrame(key);
        if (!isOk || f == null) {
            LogUtils.debug("time out");
            return -3;
        } else {
            if (f.cmd == (byte) 0xF3 || f.cmd == 0x2F) {
                return -1;
            } else {
                // Success with no data or no result buffer returns 0. Otherwise it returns the
                // bytes copied, capped at result's length, e.g. a 30-byte reply into a 17-byte
                // buffer returns 17.
                if (f.data == null || result == null) {
                    return 0;
                }
                int len = Math.min(f.data.length, result.length);
                System.arraycopy(f.data, 0, result, 0, len);
                return len;
            }
        }
    }

    /**
     * 内部辅助方法，用于启动接收线程
     *
     * @param frame 帧
     * @param mills 毫秒数
     * @param rl    OnFrameListener 接口的实例
     * @return 结果代码
     */
    private int startReceiveThread(final Frame2 frame, final int mills, final OnFrameListener rl) {
        if (frame == null || rl == null) {
            return -2;
        }

        // The listener gets -1 for a send failure or a 0x2F or 0xE4 frame, and -6 for 0x8C or
        // 0xBC. It gets 0 with the frame data for any other frame except 0x20, which is only
        // logged, and -3 when no such frame comes within mills.
        Thread t = new Thread("receive thread") {

            final CountDownLatch latch = new CountDownLatch(1);
            int n;
            boolean isOk = false;

            @Override
            public void run() {
                super.run();
                CommObserver observer = new CommObserver(commInterface) {
                    @Override
                    public void onFrame(Frame2 f) {
                        LogUtils.debug(String.format(Locale.US, "notifyMessage cmd = %02X", f.cmd));
                        if (f.cmd == 0x20) {
                            LogUtils.debug("notifyMessage Ok data");
                        } else if (f.cmd == 0x2F || f.cmd == (byte) 0xE4) {
                            LogUtils.error("response Data error");
                            rl.onCommResult(-1, null);
                            latch.countDown();
                        } else if (f.cmd == (byte) 0x8C || f.cmd == (byte) 0xBC) {
                            LogUtils.error("response cancel");
                            rl.onCommResult(-6, null);
                            latch.countDown();
                        } else if (f.cmd == (byte) 0xE5) {
                            LogUtils.error("response CMD_PIN_INPUT_OK");
                            rl.onCommResult(0, f.data);
                            latch.countDown();
                        } else {
                            rl.onCommResult(0, f.data);
                            latch.countDown();
                        }
                    }
                };

                //发送帧
                if ((n = observer.sendFrame(frame)) < 0) {
                    LogUtils.debug("sendData err = {}", n);
                    rl.onCommResult(-1, null);
                    return;
                }

                LogUtils.debug("execCmd | registerObserver ret = {}", n);

                // Registration follows a successful send, and removal follows the wait however it
                // ended.
                observerRegistry.addObserver(observer);

                try {
                    //阻塞等待，直到接收到数据或超时退出
                    isOk = latch.await(mills, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogUtils.debug("execCmd | removeObserver");

                observerRegistry.removeObserver(observer);

                //超时未收到应答
                if (!isOk) {
                    // An interrupt also leaves isOk false, so it is reported as -3 as well.
                    rl.onCommResult(-3, null);
                }

            }
        };
        // The method returns 0 as soon as the thread starts, without waiting for the send.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

        return 0;
    }

    /**
     * Closes the link and drops the connection objects so isDeviceClosed reports true; usbComm is
     * cleared so open(Context) looks the device up again. The USB ids and is4202Device are kept.
     */
    public void close() {
        if (commInterface != null) {
            commInterface.commClose();
        }
        usbComm = null;
        commInterface = null;
        if (observerRegistry != null) {
            observerRegistry.reset();
        }
        observerRegistry = null;
        responseCache.clear();
    }

    /**
     * Both the link and the dispatcher must be present. open(CommInterface) sets the link before
     * commOpen, but the dispatcher only after it succeeds.
     */
    public boolean isDeviceClosed() {
        if (commInterface == null || observerRegistry == null) {
            LogUtils.debug("Device is closed!");
            return true;
        }
        return false;
    }

    //======================工具方法==================================================
    private Frame2 buildFrame(byte byType, byte cmd, byte[] data) {
        // head and tag are fixed at 1 and 3 for every frame. The data array is stored as given,
        // and a null one is passed on as null.
        Frame2 f = new Frame2();
        f.head = 1;
        f.tag = 3;
        f.cmd = cmd;
        f.cmdType = byType;
        f.data = data;
        return f;
    }

    private Frame2 takeFrame(String key) {
        Frame2 f = responseCache.get(key);
        if (f != null) {
            // The key is kept with a null value instead of being removed; get returns null either
            // way, so a second take sees nothing.
            responseCache.put(key, null);
        }

        return f;
    }

    private void storeFrame(String key, Frame2 f) {
        // A later frame for the same key overwrites an earlier one not yet taken.
        responseCache.put(key, f);
    }


}
