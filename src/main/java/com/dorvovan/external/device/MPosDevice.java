/*
 * Drives a card-reader terminal over a CommInterface by sending commands as class/code byte pairs
 * and waiting for the terminal's reply. A caller first opens a link, either through a USB CDC
 * interface looked up by vendor and product id or through a supplied interface. Opening installs a
 * CommSession, and each call attaches a frame handler to it for the length of the call. Blocking
 * operations go through transceive, which waits on a latch and then takes the reply out of
 * pendingFrames. Card search, scan and PIN entry go through sendAsync, which waits on a worker
 * thread and posts the outcome to the listener on the main looper. Both paths number their frames
 * from the shared frameSeq counter.
 */
package com.dorvovan.external.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommFrameHandler;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.CommSession;
import com.dorvovan.external.protocol.Frame;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.DeviceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 刷卡器设备，可通过该类的对应方法操作刷卡器
 */
public class MPosDevice {
    /**
     * Shared instance built with the private constructor, so its context stays null until
     * open(Context) stores one. Instances made with the public constructor keep their own link,
     * session and counters.
     */
    private static MPosDevice INSTANCE = new MPosDevice();
    private Context context;
    private CommInterface commInterface; // 通信接口
    private CommSession session; // 通信会话
    /**
     * Sequence number of the last frame built. buildFrame pre-increments it, so the first frame
     * carries 1, and after 127 the byte wraps to -128.
     */
    private byte frameSeq = 0; // 帧序列号
    /**
     * Reply frames stored by transceive, keyed by the binary-string form of the command code only.
     * Two commands with the same code but different classes, such as 0xF1/0xD1 and 0xD1/0xD1,
     * therefore share a slot. open and close empty it.
     */
    private Map<String, Frame> pendingFrames = new HashMap<>();

    /**
     * Set by cancel() and cleared when searchCard or startScan starts; only searchCard's listener
     * wrapper reads it.
     */
    private boolean cancelled = false;

    private MPosDevice() {
    }

    public static MPosDevice getInstance() {
        return INSTANCE; // 单例
    }

    /**
     * Creates an instance separate from the singleton. open(int, int) uses the context given here,
     * while open(Context) replaces it.
     */
    public MPosDevice(Context context) {
        this.context = context;
    }

    private CommInterface usbCdc = null; // usb CDC 通信
    /**
     * Default USB ids for open(Context); setUsbConfig overrides them and open(int, int) bypasses
     * them.
     */
    private int usbPid = 12545;
    private int usbVid = 10570;

    /**
     * Only takes effect on the next open(Context) that finds usbCdc null, so call close() first if
     * a link is already open.
     */
    public void setUsbConfig(int usbVid, int usbPid) {
        this.usbPid = usbPid;
        this.usbVid = usbVid;
    }

    /**
     * Returns 0 without touching the link when usbCdc is already set, and -1 when no matching USB
     * interface is found. Otherwise it returns the result of open(CommInterface). A failed open
     * clears usbCdc, so the next call looks the device up again.
     */
    public int open(Context context) {
        this.context = context;
        if (usbCdc == null) {
            usbCdc = DeviceHelper.getUsbCdc(this.context, usbVid, usbPid);
            if(usbCdc == null) {
                return -1;
            }
            int ret = open(usbCdc);
            if(ret != 0) {
                usbCdc = null;
            }
            return ret;
        }
        return 0;
    }

    /**
     * USB 通信打开
     */
    public int open(int usbVid, int usbPid) {
        // Always looks the interface up anew with the given ids, using the stored context. The ids
        // are not saved into usbVid/usbPid, so a later open(Context) after close() uses the
        // configured pair again.
        usbCdc = null;
        usbCdc = DeviceHelper.getUsbCdc(context, usbVid, usbPid);
        if(usbCdc == null) {
            return -1;
        }
        int ret = open(usbCdc);
        if(ret != 0) {
            usbCdc = null;
        }
        return ret;
    }

    /**
     * 通信打开
     */
    public int open(CommInterface commInterface) {
        // Returns -2 for a null interface and otherwise the commOpen result, where 0 means the
        // link and a fresh session are ready.
        if (commInterface == null) { // 设备不存在
            LogUtils.debug("commInterface null");
            return -2;
        }

        // An earlier session's interface is closed before it is replaced.
        if (this.commInterface != null) {
            this.commInterface.commClose();
        }
        this.commInterface = commInterface;
        this.commInterface.commClose();
        int result = this.commInterface.commOpen();
        if (result != 0) {
            LogUtils.debug("commOpen err = {}", result);
            return result;
        }
        // Replies filed under the old link are dropped once the new one opens, so the next
        // transceive can't take a stale frame.
        pendingFrames.clear();
        if (session != null) {
            // The previous session is released only after the new link has opened; if commOpen
            // fails, the earlier session stays in place.
            session.release();
        }
        session = new CommSession(this.commInterface);
        session.configure(5, 10);
        return result;
    }

    /**
     * 获取设备信息
     *
     * @return 设备序列号，失败返回null
     */
    public String getDeviceInfo() {
        // Sends class 0xF1 code 0xD1 with no payload and waits up to 500 ms. Any negative
        // transceive result (-1 send error, -3 no reply) gives null.
        byte[] rsp = new byte[256];
        LogUtils.debug("Enter getDeviceInfo");
        int ret = transceive((byte) 0xF1, (byte) 0xD1, null, rsp, 500);
        if (ret < 0) { // fail
            return null;
        }
        // Takes the 11 bytes rsp[2..12] and decodes them with the platform default charset; rsp[0]
        // and rsp[1] are skipped.
        String sn = new String(Arrays.copyOfRange(rsp, 2, 13));
        LogUtils.debug("sn = {}", sn);
        return sn;
    }

    /**
     * 寻卡
     *
     * @param isSupportMag  是否支持磁条卡
     * @param isSupportIcc  是否支持IC卡
     * @param isSupportRf   是否支持非接卡
     * @param timeOut       超时时间，单位：秒
     * @param frameListener 监听接口
     * @return
     */
    public int searchCard(boolean isSupportMag, boolean isSupportIcc, boolean isSupportRf, int timeOut,
                          final OnFrameListener frameListener) {
        // Returns -2 for a null listener and otherwise sendAsync's immediate 0. The search outcome
        // itself always arrives through the listener on the main looper.
        byte[] req = new byte[7];
        LogUtils.debug("Enter searchCard");
        cancelled = false;
        if (frameListener == null) { // 监听接口为空
            return -2;
        }

        // Once cancel() has set the flag, drops a successful reply whose first byte is 0, so the
        // caller does not receive it after cancelling. Every other result passes through
        // unchanged.
        OnFrameListener l = new OnFrameListener() {
            @Override
            public void onCommResult(int ret, byte[] frameValue) {
                if (cancelled && ret == 0 && frameValue[0] == 0) return;
                frameListener.onCommResult(ret, frameValue);
            }
        };

        Map<Integer, String> lcdDisplayContent = new HashMap<>();
        lcdDisplayContent.put(0x03, "请使用您的银行卡");
        lcdDisplay(lcdDisplayContent, timeOut);

        // req[0] 检测的卡类型
        // req[1] 寻卡超时时间，单位：秒，高字节在前
        byte types = 0;
        // Each enabled reader sets its own bit: magnetic stripe 0x01, IC 0x02, contactless 0x04.
        // For example, IC plus contactless gives 0x06, and all three give 0x07.
        if (isSupportMag) {
            types |= 0x01;
        }
        if (isSupportIcc) {
            types |= 0x02;
        }
        if (isSupportRf) {
            types |= 0x04;
        }
        req[0] = types;
        // Timeout in seconds as two big-endian bytes: 60 gives 0x00, 0x3C and 300 gives 0x01,
        // 0x2C. req[3], req[5] and req[6] stay 0.
        req[1] = (byte) ((timeOut >> 8) & 0xFF);
        req[2] = (byte) (timeOut & 0xFF);
        req[4] = (byte) 0xFF;
        // The worker waits timeOut seconds converted to milliseconds; a timeOut above 2147483
        // overflows the int product.
        int ret = sendAsync(buildFrame((byte) 0xD1, (byte) 0xD1, req), timeOut * 1000, l);
        if (ret < 0) {
            LogUtils.debug("ret = {}", ret);
        }
        return ret;
    }

    /**
     * 扫码
     *
     * @param timeOut       超时时间，单位：秒
     * @param frameListener 监听接口
     */
    public int startScan(int timeOut, final OnFrameListener frameListener) {
        // Uses the same request layout and the same 0xD1/0xD1 command as searchCard, with type
        // byte 0x08. It shows no display prompt and never checks the cancelled flag.
        byte[] req = new byte[7];
        LogUtils.debug("Enter startScan");
        cancelled = false;
        if (frameListener == null) { // 监听接口为空
            return -2;
        }

        OnFrameListener l = new OnFrameListener() {
            @Override
            public void onCommResult(int ret, byte[] frameValue) {
                // Translates the reply's first byte into the listener result: 0x00 gives -6, 0x08
                // gives 0 with the scanned data, 0x10 gives -3, and any other byte gives -1. A
                // nonzero ret, including the worker's -3 timeout, or a null payload also becomes
                // -1.
                if (ret == 0 && frameValue != null) {
                    switch (frameValue[0]) {
                        case 0x00:
                            frameListener.onCommResult(-6, null);
                            break;
                        case 0x08:
                            // Scan data starts at offset 29. A payload of exactly 29 bytes yields
                            // an empty array, and a shorter one yields null with result 0.
                            if (frameValue.length < 29) {
                                frameListener.onCommResult(0, null);
                            } else {
                                frameListener.onCommResult(0, Arrays.copyOfRange(frameValue, 29, frameValue.length));
                            }
                            break;
                        case 0x10:
                            frameListener.onCommResult(-3, null);
                            break;
                        default:
                            frameListener.onCommResult(-1, null);
                    }
                } else {
                    frameListener.onCommResult(-1, null);
                }
            }
        };

        // req[0] 检测的类型
        // req[1] 超时时间，单位：秒，高字节在前
        req[0] = 0x08;
        req[1] = (byte) ((timeOut >> 8) & 0xFF);
        req[2] = (byte) (timeOut & 0xFF);
        req[4] = (byte) 0xFF;
        int ret = sendAsync(buildFrame((byte) 0xD1, (byte) 0xD1, req), timeOut * 1000, l);
        if (ret < 0) {
            LogUtils.debug("ret = {}", ret);
        }
        return ret;
    }

    /**
     * 停止搜卡
     *
     * @param searchType 搜卡类型
     * @return
     */
    public int stopSearchCard(byte searchType) {
        // Sends searchType as the single payload byte with class 0xD1 code 0xD2 and a 300 ms wait.
        // Any failure becomes -1, and any reply, whatever its content, gives 0.
        byte[] req = new byte[1];
        byte[] rsp = new byte[128];
        LogUtils.debug("Enter stopSearchCard");
        req[0] = searchType;
        int ret = transceive((byte) 0xD1, (byte) 0xD2, req, rsp, 300);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        return 0;
    }

    /**
     * PIN输入
     *
     * @param idx           密钥索引
     * @param algType       算法类型
     * @param pan           交易卡号
     * @param timeOut       超时时间，单位：秒
     * @param frameListener 监听接口
     * @return
     */
    public int inputPin(int idx, int algType, String pan, int timeOut, final OnFrameListener frameListener) {
        // Returns -2 when pan or the listener is null; the PIN result itself is delivered
        // asynchronously.
        byte[] req = new byte[26];
        LogUtils.debug("Enter inputPin");
        if (pan == null || frameListener == null) { // 输入参数错误
            return -2;
        }

        OnFrameListener l = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] frameValue) {
                // Errors from sendAsync (-1 send failure, -3 timeout or rejected ACK) are passed
                // on unchanged with no data.
                if (retCode != 0) {
                    LogUtils.debug("retCode = {}", retCode);
                    frameListener.onCommResult(retCode, null);
                    return;
                }
                // The first reply byte is the status. 0x00 returns the bytes from offset 3 onward,
                // 0x01 becomes -6, 0x02 becomes -3 and 0x04 becomes -2. 0xFF (the byte value -1)
                // becomes 0 with no data, and anything else becomes -1. Bytes 1 and 2 are skipped
                // unread.
                byte result = frameValue[0];
                int retValue = 0;

                switch (result) {
                    case 0x00: // 返回成功
                        byte[] kcv = Arrays.copyOfRange(frameValue, 3, frameValue.length);
                        frameListener.onCommResult(0, kcv);
                        return;
                    case 0x01: // 用户取消操作
                        retValue = -6; // 用户取消
                        break;
                    case 0x02: // 超时
                        retValue = -3;
                        break;
                    case 0x04:
                        retValue = -2;
                        break;
                    case -1:
                        retValue = 0;
                        break;
                    default:
                        retValue = -1;
                        break;
                }
                frameListener.onCommResult(retValue, null);
            }
        };

        // 超时
        req[0] = (byte) (timeOut / 256);
        req[1] = (byte) (timeOut % 256);
        req[2] = 0x03;
        // 密钥索引
        req[3] = (byte) idx;
        req[4] = 0x01;
        // 银行卡号
        System.arraycopy(pan.getBytes(), 0, req, 5, pan.length());
        // 算法类型
        req[25] = (byte) algType;

        // Sent as class 0xB1 code 0xD2; the worker waits the full PIN timeout in milliseconds.
        int ret = sendAsync(buildFrame((byte) 0xB1, (byte) 0xD2, req), timeOut * 1000, l);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
        }
        return ret;
    }

    /**
     * 卡激活
     *
     * @param slotNo 卡槽号
     * @param atrBuf 复位的ATR信息
     * @return 0:执行成功，负数:错误代码
     */
    public int powerOn(int slotNo, byte[] atrBuf) {
        // Accepts slots 0 to 4 only (-2 otherwise). It sends the slot with req[5] = 0x01 as class
        // 0xE1 code 0x03 and allows 5000 ms for the reply.
        byte[] req = new byte[6];
        byte[] rsp = new byte[256];
        LogUtils.error("Enter powerOn");
        if ((slotNo < 0) || (slotNo > 0x04)) { // 卡座号错误
            return -2;
        }

        // 卡座号
        req[0] = (byte) slotNo;
        req[5] = 0x01;

        int ret = transceive((byte) 0xE1, (byte) 0x03, req, rsp, 5000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        // atrBuf receives the reply as is, starting with the status byte at rsp[0], and only when
        // atrBuf is strictly longer than the reply. An atrBuf of exactly the reply length gets
        // nothing.
        if (atrBuf != null && ret < atrBuf.length) {
            System.arraycopy(Arrays.copyOf(rsp, ret), 0, atrBuf, 0, ret);
        }
        LogUtils.debug("card = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        // The result depends on the status byte alone: 0 for 0x00 and -1 otherwise.
        return rsp[0] == 0x00 ? 0 : -1;
    }

    /**
     * 卡去激活
     *
     * @param slotNo 卡槽号
     * @return 0:执行成功，负数:错误代码
     */
    public int powerOff(int slotNo) {
        // Unlike powerOn, this returns transceive's result directly. That is the number of reply
        // bytes copied, so a successful reply carrying data gives a positive count. An empty reply
        // gives 0, a send error -1 and no reply -3.
        byte[] req = new byte[1];
        byte[] rsp = new byte[16];
        int ret;
        LogUtils.debug("Enter powerOff");
        if ((slotNo < 0) || (slotNo > 0x04)) { // 卡座号错误
            return -2;
        }
        // 卡座号
        req[0] = (byte) slotNo;
        ret = transceive((byte) 0xE1, (byte) 0x04, req, rsp, 1000);
        if (ret != 0) { // fail
            LogUtils.debug("ret = {}", ret);
        }
        return ret;
    }

    /**
     * 卡交换API
     *
     * @param slotNo     卡槽号
     * @param sendApduIn 命令APDU
     * @param recvApduIn 响应APDU缓冲区
     * @param recvLength 响应APDU长度
     * @param timeOut    超时时间，单位：毫秒
     * @return 0:执行成功，负数:错误代码
     */
    public int transmitApdu(int slotNo, byte[] sendApduIn, byte[] recvApduIn, int[] recvLength, int timeOut) {
        // Accepts slots 0 to 5 and rejects any null argument with -2. The response buffer holds
        // 512 bytes, so transceive cuts longer replies before they are parsed.
        byte[] rsp = new byte[512];
        LogUtils.debug("Enter transmitApdu");
        if ((slotNo < 0) || (slotNo > 5) || sendApduIn == null || recvApduIn == null
                || recvLength == null) {
            return -2;
        }
        // 卡座号+命令APDU长度(2字节)+命令APDU
        byte[] req = new byte[sendApduIn.length + 3];
        req[0] = (byte) slotNo;
        System.arraycopy(ByteUtils.int2BCDByteArray(sendApduIn.length), 0, req, 1, 2);
        System.arraycopy(sendApduIn, 0, req, 3, sendApduIn.length);

        int ret = transceive((byte) 0xE1, (byte) 0x05, req, rsp, timeOut);
        // Fewer than three reply bytes, a send error or a timeout all give -1, as does a nonzero
        // status in rsp[0].
        if (ret < 3) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        if (rsp[0] != 0) {
            LogUtils.debug("status = {}", rsp[0]);
            return -1;
        }

        // The response APDU is everything after the first three bytes; bytes 1 and 2 are not
        // compared with the bytes actually received.
        byte[] rapduBuf = Arrays.copyOfRange(rsp, 3, ret);
        // recvApduIn gets at most its own length, but recvLength[0] reports the full RAPDU length.
        // A caller can detect truncation when recvLength[0] exceeds recvApduIn.length.
        System.arraycopy(rapduBuf, 0, recvApduIn, 0, rapduBuf.length > recvApduIn.length ? recvApduIn.length
                : rapduBuf.length);
        LogUtils.debug("RAPDU = {}", ByteUtils.byteArray2HexString(rapduBuf));
        recvLength[0] = rapduBuf.length;
        return 0;
    }

    /**
     * 写入主密钥
     *
     * @param masterKeyIndex 密钥索引
     * @param masterKeyAlg   主密钥算法
     * @param masterKey      主密钥
     * @return 0:执行成功，负数:错误代码
     */
    public int writeMasterKey(int masterKeyIndex, int masterKeyAlg, byte[] masterKey) {
        // Only 8- or 16-byte keys pass (-2 otherwise). The request is the index, the algorithm,
        // two BCD length bytes and the key, trimmed to 4 + key length (12 or 20 bytes) and sent as
        // class 0xF1 code 0xD6.
        byte[] req = new byte[32];
        byte[] rsp = new byte[16];
        LogUtils.debug("Enter writeMasterKey");
        // 主密钥长度为8或16字节
        if (masterKey.length != 8 && masterKey.length != 16) {
            return -2;
        }
        // 主密钥索引
        req[0] = (byte) masterKeyIndex;

        // 算法
        LogUtils.error("algType = {}", masterKeyAlg);
        req[1] = (byte) masterKeyAlg;
        // 主密钥长度
        System.arraycopy(ByteUtils.int2BCDByteArray(masterKey.length), 0, req, 2, 2);
        // 主密钥
        System.arraycopy(masterKey, 0, req, 4, masterKey.length);

        int ret = transceive((byte) 0xF1, (byte) 0xD6, Arrays.copyOf(req, 4 + masterKey.length), rsp, 1000);
        // Any non-negative result counts as success; the reply content is only logged, not
        // checked.
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }

    /**
     * Layout is the target index, 0x00, the index in decMasterKeyIdx, 0x00, one length byte and
     * the key. It is trimmed to 5 + key length and sent as class 0xF1 code 0xDA, and succeeds on
     * any non-negative result.
     */
    public int writeEncMasterKey(int masterKeyIndex, int decMasterKeyIdx, int masterKeyAlg, byte[] masterKey) {
        byte[] req = new byte[32];
        byte[] rsp = new byte[16];
        LogUtils.debug("Enter writeMasterKey");
        // 主密钥长度为8或16字节
        if (masterKey.length != 8 && masterKey.length != 16) {
            return -2;
        }
        // 主密钥索引
        req[0] = (byte) masterKeyIndex;
        req[1] = (byte) 0x00;
        // 加密密钥索引
        req[2] = (byte) decMasterKeyIdx;
        req[3] = (byte) 0x00;

        // The length byte writes decimal digits as hex nibbles: 8 gives 0x08 and 16 gives 0x16,
        // not 0x10.
        req[4] = (byte) (masterKey.length == 8 ? 0x08 : 0x16);
        System.arraycopy(masterKey, 0, req, 5, masterKey.length);

        int ret = transceive((byte) 0xF1, (byte) 0xDA, Arrays.copyOf(req, 5 + masterKey.length), rsp, 1000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }

    /**
     * 写入工作密钥
     *
     * @param masterKeyIndex 主密钥索引
     * @param workKeyAlg     算法
     * @param workKeyType    密钥类型
     * @param workKey        工作密钥
     * @param workKeyCheck   工作密钥校验数据
     * @return 0:执行成功，负数:错误代码
     */
    public int writeWorkKey(int masterKeyIndex, int workKeyAlg, int workKeyType, byte[] workKey, byte[] workKeyCheck) {
        // Accepts 8- or 16-byte work keys (-2 otherwise) and sends class 0xF1 code 0xD7 with a
        // 5000 ms wait. Like writeMasterKey, it succeeds on any non-negative result.
        byte[] req = new byte[64];
        byte[] rsp = new byte[16];
        LogUtils.debug("Enter writeWorkKey");
        // 工作密钥长度为8或16字节
        if (workKey.length != 8 && workKey.length != 16) {
            return -2;
        }
        // 主密钥索引
        req[0] = (byte) masterKeyIndex;
        req[1] = (byte) 0x01;
        // 密钥类型
        req[2] = (byte) workKeyType;

        LogUtils.debug("algType = {}", workKeyAlg);
        // An 8-byte key always sends algorithm 0x01 and ignores workKeyAlg; only 16-byte keys use
        // the caller's value.
        req[3] = (byte) (workKey.length == 8 ? 0x01 : workKeyAlg);
        // 密钥长度
        System.arraycopy(ByteUtils.int2BCDByteArray(workKey.length), 1, req, 4, 1);
        // 密钥
        System.arraycopy(workKey, 0, req, 5, workKey.length);
        // 校验值长度
        int length = 5 + workKey.length;
        // A null check value is sent as a zero length byte with no check data.
        if (workKeyCheck == null) {
            req[length++] = 0;
        } else {
            System.arraycopy(ByteUtils.int2BCDByteArray(workKeyCheck.length), 1, req, length, 1);
            length++;
            // 校验值
            System.arraycopy(workKeyCheck, 0, req, length, workKeyCheck.length);
            length += workKeyCheck.length;
        }


        int ret = transceive((byte) 0xF1, (byte) 0xD7, Arrays.copyOf(req, length), rsp, 5000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }

    /**
     * 使用工作密钥对数据进行加解密
     *
     * @param masterKeyIndex 主密钥索引
     * @param workKeyAlg     工作密钥算法
     * @param workKeyIndex   密钥类型
     * @param iv             向量
     * @param calcData       待运算的数据
     * @param isEncrypt      加密:true,解密:false
     * @return 加密或解密后的数据
     */
    public byte[] calcByWorkKey(int masterKeyIndex, int workKeyAlg, int workKeyIndex, byte[] iv, byte[] calcData,
                                boolean isEncrypt) {
        // Request layout: operation (0x00 encrypt, 0x01 decrypt), algorithm, key type from
        // workKeyIndex, master key index, 16 IV bytes at 4..19, two BCD length bytes at 20..21,
        // then the data from 22. The 2048-byte buffer limits calcData to 2026 bytes.
        byte[] req = new byte[2048];
        byte[] rsp = new byte[2048];
        LogUtils.debug("Enter calcByWorkKey");
        int datalen;
        // 向量长度为16字节
        // 运算类型
        req[0] = (byte) (isEncrypt ? 0x00 : 0x01);
        // 工作密钥算法
        req[1] = (byte) workKeyAlg;
        // 密钥类型
        req[2] = (byte) workKeyIndex;
        // 主密钥索引
        req[3] = (byte) masterKeyIndex;

        // 向量
        if (iv != null) {
            // A null iv leaves bytes 4..19 zero; a non-null iv must hold at least 16 bytes or
            // arraycopy throws.
            System.arraycopy(iv, 0, req, 4, 16);
        }

        // 运算数据长度
        System.arraycopy(ByteUtils.int2BCDByteArray(calcData.length), 0, req, 20, 2);
        // 运算数据
        System.arraycopy(calcData, 0, req, 22, calcData.length);

        int ret = transceive((byte) 0xF1, (byte) 0xD4, Arrays.copyOf(req, 22 + calcData.length), rsp, 5000);
        if (ret < 3) { // fail
            LogUtils.debug("ret = {}", ret);
            return null;
        }
        if (rsp[0] != 0) { // fail
            LogUtils.debug("result = {}", rsp[0]);
            return null;
        }
        // The reply is the status, two BCD length bytes, then the result; for example, ret 11 with
        // length 8 returns rsp[3..10]. A length larger than the bytes received gives null.
        datalen = ByteUtils.bcdByteArray2Int(Arrays.copyOfRange(rsp, 1, 3));
        if (datalen < 0 || datalen > ret - 3) { // fail
            LogUtils.debug("datalen = {}", datalen);
            return null;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, datalen)));
        return Arrays.copyOfRange(rsp, 3, 3 + datalen);
    }

    /**
     * 根据主密钥对输入内容进行加/解密
     *
     * @param masterKeyIndex 主密钥索引
     * @param masterKeyAlg   主钥算法
     * @param iv             向量
     * @param calcData       加/解密数据
     * @return 成功：加/解密后的数据，失败：null
     */
    public byte[] calcByMasterKey(int masterKeyIndex, int masterKeyAlg, byte[] iv, byte[] calcData) {
        // Uses the same request and reply handling as calcByWorkKey with class 0xF1 code 0xD4. The
        // operation byte is fixed at 0x00 and the key type at 0x04, so there is no decrypt choice.
        byte[] req = new byte[2048];
        byte[] rsp = new byte[2048];
        LogUtils.debug("Enter calcByMasterKey");
        int datalen;

        // 运算类型
        req[0] = (byte) 0x00;
        // 算法
        req[1] = (byte) masterKeyAlg;
        // 密钥类型
        req[2] = (byte) 0x04;

        // 主密钥索引
        req[3] = (byte) masterKeyIndex;

        // 向量
        if (iv != null) {
            System.arraycopy(iv, 0, req, 4, 16);
        }

        // 运算数据长度
        System.arraycopy(ByteUtils.int2BCDByteArray(calcData.length), 0, req, 20, 2);
        // 运算数据
        System.arraycopy(calcData, 0, req, 22, calcData.length);

        int ret = transceive((byte) 0xF1, (byte) 0xD4, Arrays.copyOf(req, 22 + calcData.length), rsp, 5000);
        if (ret < 3) { // fail
            LogUtils.debug("ret = {}", ret);
            return null;
        }
        if (rsp[0] != 0) { // fail
            LogUtils.debug("result = {}", rsp[0]);
            return null;
        }
        datalen = ByteUtils.bcdByteArray2Int(Arrays.copyOfRange(rsp, 1, 3));
        if (datalen < 0 || datalen > ret - 3) { // fail
            LogUtils.debug("datalen = {}", datalen);
            return null;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, datalen)));
        return Arrays.copyOfRange(rsp, 3, 3 + datalen);
    }

    /**
     * 计算MAC
     *
     * @param masterKeyIndex 主密钥索引
     * @param macType        MAC类型
     * @param calcData       MAC运算数据
     * @return 成功：MAC数据，失败：null
     */
    public byte[] calcMac(int masterKeyIndex, byte macType, byte[] calcData) {
        // Request layout is the master key index, the MAC type, 0x00, two BCD length bytes and the
        // data, so the 10240-byte buffer limits calcData to 10235 bytes. The wait is 50000 ms.
        byte[] req = new byte[10240];
        byte[] rsp = new byte[512];
        LogUtils.debug("Enter calcMac");
        // 主密钥索引
        req[0] = (byte) masterKeyIndex;
        // MAC类型
        req[1] = macType;
        req[2] = (byte) 0x00;
        // 运算数据长度
        System.arraycopy(ByteUtils.int2BCDByteArray(calcData.length), 0, req, 3, 2);
        // 运算数据
        System.arraycopy(calcData, 0, req, 5, calcData.length);

        int ret = transceive((byte) 0xF1, (byte) 0xD5, Arrays.copyOf(req, 5 + calcData.length), rsp, 50000);
        if (ret < 3) { // fail
            LogUtils.debug("ret = {}", ret);
            return null;
        }
        if (rsp[0] != 0) { // fail
            LogUtils.debug("result = {}", rsp[0]);
            return null;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        // Always returns 8 bytes, rsp[2] through rsp[9]; no length field is parsed.
        return Arrays.copyOfRange(rsp, 2, 10);
    }

    /**
     * LCD指定行显示内容
     *
     * @param lcdDisplayContent 行号与显示内容
     * @param timeout           显示停留时间
     * @return 0:执行成功，负数:错误代码
     */
    public int lcdDisplay(Map<Integer, String> lcdDisplayContent, int timeout) {
        // Request layout is the entry count and the timeout as one byte (values above 255 keep
        // only the low byte). Each entry then adds its line number, 0x31, one length byte and its
        // GB2312 text. Entries follow the map's iteration order, and all of them must fit the
        // 256-byte buffer: 2 header bytes plus 3 + text length per entry.
        byte[] req = new byte[256];
        byte[] rsp = new byte[128];
        LogUtils.debug("Enter lcdDisplay");

        // 显示行数
        req[0] = (byte) lcdDisplayContent.size();
        // 显示时长
        req[1] = (byte) timeout;
        // 数据
        int length = 2;
        Set<Integer> keys = lcdDisplayContent.keySet();
        for (Integer lineIndex : keys) {
            String lineContent = lcdDisplayContent.get(lineIndex);
            // 行号
            req[length++] = (byte) lineIndex.intValue();
            req[length++] = (byte) 0x31;
            byte[] contentBuffer = null;
            try {
                contentBuffer = lineContent.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                break;
            }
            // 单元长度
            System.arraycopy(ByteUtils.int2BCDByteArray(contentBuffer.length), 1, req, length, 1);
            length++;
            // 单元数据
            System.arraycopy(contentBuffer, 0, req, length, contentBuffer.length);
            length += contentBuffer.length;
        }
        // Sent as class 0xA1 code 0xD8. Any non-negative result counts as success, and the reply
        // is only logged.
        int ret = transceive((byte) 0xA1, (byte) 0xD8, Arrays.copyOf(req, length), rsp, 1000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }

    /**
     * 蜂鸣器发声
     *
     * @param beepCount    响声次数
     * @param frequency    启动频率
     * @param beepDuration 单声持续时间
     * @param beepInterval 响声间隔时间
     * @return 0:执行成功，负数:错误代码
     */
    public int beep(short beepCount, short frequency, short beepDuration, short beepInterval) {
        byte[] req = new byte[8];
        byte[] rsp = new byte[128];

        // Each short goes out as two big-endian bytes in parameter order; for example, beepCount 3
        // gives 0x00, 0x03 and frequency 2700 gives 0x0A, 0x8C.
        req[0] = (byte) ((beepCount >> 8) & 0xff);
        req[1] = (byte) ((beepCount) & 0xff);
        req[2] = (byte) ((frequency >> 8) & 0xff);
        req[3] = (byte) ((frequency) & 0xff);
        req[4] = (byte) ((beepDuration >> 8) & 0xff);
        req[5] = (byte) ((beepDuration) & 0xff);
        req[6] = (byte) ((beepInterval >> 8) & 0xff);
        req[7] = (byte) ((beepInterval) & 0xff);

        int ret = transceive((byte) 0x1D, (byte) 0x01, req, rsp, 1000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }

    /**
     * 关闭蜂鸣器
     *
     * @return 0:执行成功，负数:错误代码
     */
    public int closeBeep() {
        byte[] rsp = new byte[128];

        // Sends class 0x1D code 0x11 with no payload.
        int ret = transceive((byte) 0x1D, (byte) 0x11, null, rsp, 1000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }

    /**
     * 指示灯控制
     *
     * @param redLed    红灯
     * @param greenLed  绿灯
     * @param blueLed   蓝灯
     * @param yellowLed 黄灯
     * @return 0:执行成功，负数:错误代码
     */
    public int led(boolean redLed, boolean greenLed, boolean blueLed, boolean yellowLed) {
        byte[] req = new byte[4];
        byte[] rsp = new byte[128];

        // Byte order is red, yellow, blue, green, which differs from the parameter order; true is
        // sent as 1 and false as 0.
        req[0] = (byte) (redLed ? 1 : 0);
        req[1] = (byte) (yellowLed ? 1 : 0);
        req[2] = (byte) (blueLed ? 1 : 0);
        req[3] = (byte) (greenLed ? 1 : 0);

        int ret = transceive((byte) 0x1D, (byte) 0x02, req, rsp, 1000);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return -1;
        }
        LogUtils.debug("result = {}", ByteUtils.byteArray2HexString(Arrays.copyOf(rsp, ret)));
        return 0;
    }


    public void cancel() {
        byte[] rsp = new byte[8];
        // The flag is set before the command is sent, so searchCard's wrapper already filters a
        // reply that arrives meanwhile. transceive ends the wait for code 0x08 on any ACK, but an
        // ACK stores no frame, so without a data frame the call returns -3. The result is only
        // logged.
        cancelled = true;
        int ret = transceive((byte) 29, (byte) 8, null, rsp, 100);
        if (ret < 0) { // fail
            LogUtils.debug("ret = {}", ret);
            return;
        }
    }

    /**
     * Blocks the calling thread until a reply arrives or timeOut milliseconds pass. Returns -1
     * when the frame can't be sent and -3 when nothing usable arrived in time. Otherwise it
     * returns the number of reply bytes copied into recvData, capped at its length, or 0 when the
     * reply data or recvData is null.
     */
    private int transceive(byte cla, byte ins, byte[] sendData, byte[] recvData, int timeOut) {
        int ret;
        // Key for pendingFrames, built from the command code only.
        final String cmdBits = ByteUtils.byte2BinaryString(ins);

        final CountDownLatch latch = new CountDownLatch(1);
        CommFrameHandler frameHandler = new CommFrameHandler(commInterface) {
            @Override
            public void onFrameReceived(Frame frame) {
                // An ACK of ASCII "00" (0x30, 0x30) keeps waiting for the data frame. Any other
                // ACK ends the wait without storing a frame, which makes the call return -3.
                if (frame.type == 1) {
                    LogUtils.debug("ACK 响应码 = {}", new String(new byte[]{frame.cmdClass, frame.cmdCode}));
                    if (frame.cmdClass != 0x30 || frame.cmdCode != 0x30) {
                        latch.countDown();
                    }
                    // 取消命令收到ACK即结束等待
                    if (cla == 0x1d && ins == 0x08) {
                        latch.countDown();
                    }
                } else if (frame.type == 0) {
                    // Any data frame this handler receives is filed under this call's key; the
                    // frame's own class and code are not compared.
                    storePending(cmdBits, frame);
                    latch.countDown();
                }
            }
        };

        if ((ret = frameHandler.sendData(buildFrame(cla, ins, sendData))) < 0) {
            LogUtils.debug("sendData err = {}", ret);
            session.removeHandler(frameHandler);
            return -1;
        }
        session.addHandler(frameHandler);
        boolean isReceived = false;
        try {
            isReceived = latch.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The handler is detached however the wait ended (reply, timeout or interrupt), so later
        // frames no longer reach this call.
        session.removeHandler(frameHandler);

        // Taking the frame clears its slot, so a reply is consumed once. A frame taken after a
        // timed-out or interrupted wait still gives -3.
        Frame rspFrame = takePending(cmdBits);
        if (!isReceived || rspFrame == null) {
            LogUtils.debug("time out");
            return -3;
        }
        if (rspFrame.data != null && recvData != null) {
            int copyLen = Math.min(rspFrame.data.length, recvData.length);
            System.arraycopy(rspFrame.data, 0, recvData, 0, copyLen);
            ret = copyLen;
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns -2 for a null listener and otherwise 0 at once; the send and the wait run on a new
     * thread. The listener then gets 0 with the data frame's payload, -1 when sending failed, or
     * -3 on timeout or a rejected ACK.
     */
    private int sendAsync(Frame frame, final int blockingTimeOut, final OnFrameListener listener) {
        if (listener == null) { // 事件监听接口为空
            return -2;
        }
        // Results are posted through a Handler on the main looper, so the listener always runs on
        // the main thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtils.error("msg.what {}", msg.what);
                listener.onCommResult(msg.what, (byte[]) msg.obj);
            }
        };

        new Thread("mpos receive thread") {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                final CountDownLatch latch = new CountDownLatch(1);
                CommFrameHandler frameHandler = new CommFrameHandler(commInterface) {
                    @Override
                    public void onFrameReceived(Frame frame) {
                        // This follows the same ACK rule as transceive. An ACK other than "00"
                        // ends the wait and posts -3, as transceive returns for it.
                        if (frame.type == 1) {
                            LogUtils.debug("ACK 响应码 = {}", new String(new byte[]{frame.cmdClass, frame.cmdCode}));
                            if (frame.cmdClass != 0x30 || frame.cmdCode != 0x30) {
                                latch.countDown();
                                handler.sendEmptyMessage(-3);
                            }
                        } else if (frame.type == 0) {
                            // Reply data goes straight to the listener; unlike transceive, nothing
                            // is stored in pendingFrames.
                            latch.countDown();
                            Message message = new Message();
                            message.what = 0;
                            message.obj = frame.data;
                            handler.sendMessage(message);
                        }
                    }
                };
                int ret;
                if ((ret = frameHandler.sendData(frame)) < 0) {
                    LogUtils.debug("sendData err = {}", ret);
                    session.removeHandler(frameHandler);
                    msg.what = -1;
                    msg.obj = null;
                    handler.sendMessage(msg);
                    return;
                }
                session.addHandler(frameHandler);
                boolean isReceived = false;

                try {
                    isReceived = latch.await(blockingTimeOut, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                session.removeHandler(frameHandler);
                // -3 is posted here only when nothing ended the wait, including an interrupt; a
                // rejected ACK has already posted its own -3.
                if (!isReceived) {
                    LogUtils.debug("time out");
                    msg.what = -3;
                    msg.obj = null;
                    handler.sendMessage(msg);
                }
            }
        }.start();

        return 0;
    }

    /**
     * Every outgoing frame is a data frame (type 0) with head 0x04 and tail 0x03. data may be null
     * for commands without a payload, as in getDeviceInfo, closeBeep and cancel.
     */
    private Frame buildFrame(byte cla, byte ins, byte[] data) {
        Frame frame = new Frame();
        frame.head = 0x04;
        frame.tail = 0x03;
        frame.cmdClass = cla; // CLA
        frame.cmdCode = ins; // INS
        frame.type = 0; // 数据帧
        frame.seq = ++frameSeq; // 序列号, 循环累加
        frame.data = data; // 数据

        return frame;
    }

    /**
     * Leaves the object ready for a new open. With usbCdc cleared, the next open(Context) looks
     * the USB device up again, and isDeviceClosed reports true until then.
     */
    public void close() {
        if (commInterface != null) {
            commInterface.commClose();
        }
        usbCdc = null;
        commInterface = null;
        if (session != null) {
            session.release();
        }
        session = null;
        pendingFrames.clear();
    }

    public boolean isDeviceClosed() {
        // Either field being null counts as closed.
        if (commInterface == null || session == null) {
            LogUtils.debug("Device is closed!");
            return true;
        }
        return false;
    }

    /**
     * The key is left mapped to null instead of being removed, so a second take without a new
     * reply returns null.
     */
    private Frame takePending(String cmdBits) {
        Frame f = pendingFrames.get(cmdBits);
        if (f != null) {
            pendingFrames.put(cmdBits, null);
        }
        return f;
    }

    /**
     * A newer reply for the same command code overwrites one not yet taken.
     */
    private void storePending(String cmdBits, Frame frame) {
        pendingFrames.put(cmdBits, frame);
    }
}
