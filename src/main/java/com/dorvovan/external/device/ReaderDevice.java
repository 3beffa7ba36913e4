/*
 * A singleton that opens a framed serial-style link to a card reader and sends it commands, using
 * USB CDC by default or any supplied CommInterface. Blocking commands go through transceive: it
 * sends one frame, registers a one-shot observer with the CommDispatcher, waits on a latch, then
 * reads the reply from pendingFrames under a key built from the frame's flag byte. The scan and
 * certificate requests go through sendAsync, which does the same wait on a new thread and reports
 * through an OnFrameListener. Each async wait's latch is kept in a shared set so cancel can
 * release it. open must succeed before any command; until then isDeviceClosed makes the commands
 * return early with -1 or null. close clears the link, the dispatcher and the stored replies.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommDispatcher;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.CommObserver;
import com.dorvovan.external.protocol.Frame2;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.DeviceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ReaderDevice {
    private CommDispatcher dispatcher;
    private CommInterface comm;
    private CommInterface usbComm = null;
    /**
     * Replies stored by transceive's observer, keyed by the binary string of the request's flag
     * byte, so each flag holds at most one waiting reply; takeFrame leaves a null value rather
     * than removing the key.
     */
    private Map<String, Frame2> pendingFrames = new HashMap<>();
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach the
     * reader.
     */
    private static ReaderDevice instance = new ReaderDevice();
    private Context context;

    /**
     * Default USB ids used by open(Context) unless setUsbConfig is called before it.
     */
    private int usbPid = 0xB601;
    private int usbVid = 0x294A;

    private ReaderDevice() {}

    public static ReaderDevice getInstance() {
        return instance;
    }

    /**
     * The new ids only take effect at the next open(Context) that finds no USB link held, because
     * an open usbComm is kept as is.
     */
    public void setUsbConfig(int vid, int pid) {
        usbPid = pid;
        usbVid = vid;
    }

    /**
     * Returns 0 without reopening when a USB link is already held, and -1 when DeviceHelper finds
     * no matching device. Otherwise it returns the result of open(CommInterface); on failure
     * usbComm is cleared so the next call searches for the device again.
     */
    public int open(Context context) {
        this.context = context;
        if (usbComm == null) {
            usbComm = DeviceHelper.getUsbCdc(this.context, usbVid, usbPid);
            if (usbComm == null) {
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
     * Returns -2 for a null interface, otherwise the commOpen result, where 0 means the reader is
     * ready for commands.
     */
    public int open(CommInterface commInterface) {
        if (commInterface == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }
        // An earlier link and its dispatcher are closed and reset before they are replaced.
        if (comm != null) {
            comm.commClose();
        }
        if (dispatcher != null) {
            dispatcher.reset();
        }
        comm = commInterface;
        // Closing first means commOpen always starts from a closed link, even when the same
        // interface is passed in again.
        comm.commClose();
        int ret = comm.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }
        // Replies stored for the old link are dropped and a fresh dispatcher is bound to the new
        // link only after commOpen succeeds, so isDeviceClosed stays true until then.
        pendingFrames.clear();
        dispatcher = new CommDispatcher(comm);
        dispatcher.init(5, 5);
        return ret;
    }

    // 上电模式，成功返回应答数据，否则返回null
    public byte[] powerOn(int timeOut, boolean isBeep, boolean isOpenLight) {
        byte[] rApdu = new byte[128];
        byte[] data = new byte[3];
        if (isDeviceClosed()) {
            return null;
        }
        data[0] = (byte) 0x40;
        data[1] = (byte) 0x03;
        // Flag bits: beep sets 0x04 and light sets 0x01, so both true gives 0x05 and both false
        // gives 0x00.
        data[2] = isBeep ? (byte) 0x04 : 0x00;
        data[2] |= isOpenLight ? (byte) 0x01 : 0x00;
        int len = -1;
        LogUtils.error("Enter powerOn");
        // Any type other than 0x00 makes transceive ignore flag 0x20 frames, so only a real reply
        // ends the wait.
        len = transceive((byte) 0x03, (byte) 0x12, (byte) 0xDB, data, rApdu, timeOut);
        LogUtils.debug("powerOn ret = {}", len);
        // A 20-byte reply becomes a 20-byte array; a timeout (-3) or a send error (-1) gives null.
        return len < 0 ? null : Arrays.copyOf(rApdu, len);
    }

    // 下电模式
    public int powerOff() {
        byte[] rapdu = new byte[128];
        byte[] data = new byte[1];
        int len = -1;
        LogUtils.error("Enter powerOff");
        if (isDeviceClosed()) {
            return -1;
        }
        data[0] = (byte) 0x43;
        len = transceive((byte) 0x02, (byte) 0x12, (byte) 0xDB, data, rapdu, 1000);
        LogUtils.debug("powerOff ret = {}", len);
        // Any negative result becomes -1 and any reply, even an empty one, becomes 0; the reply
        // bytes are not returned.
        return len < 0 ? -1 : 0;
    }

    // 激活模式，成功返回应答数据，否则返回null
    public byte[] active() {
        byte[] rApdu = new byte[128];
        byte[] data = new byte[1];
        LogUtils.error("Enter active");
        if (isDeviceClosed()) {
            return null;
        }
        data[0] = (byte) 0x41;
        int len = -1;
        len = transceive((byte) 0x02, (byte) 0x12, (byte) 0xDB, data, rApdu, 1000);
        LogUtils.debug("active {}", len);
        // Same result rule as powerOn: the reply trimmed to its length, or null on any negative
        // result.
        return len < 0 ? null : Arrays.copyOf(rApdu, len);
    }

    // 发送APDU模式，成功获取RAPDU返回0，出错返回负数
    public int exchangeApdu(byte[] searchApdu, byte[] rApdu, int[] rApduLen, int timeOut) {
        // The APDU follows a two-byte header 0x42 0x00, so cmdBytes holds at most a 382-byte APDU
        // and a longer one throws ArrayIndexOutOfBoundsException.
        int len = -1;
        byte[] rapduBytes = new byte[320];
        byte[] cmdBytes = new byte[384];
        if (isDeviceClosed()) {
            return -1;
        }
        cmdBytes[0] = (byte) 0x42;
        cmdBytes[1] = 0x00;
        System.arraycopy(searchApdu, 0, cmdBytes, 2, searchApdu.length);
        // Trims the scratch buffer to header plus APDU, so a 5-byte APDU is sent as 7 bytes.
        byte[] cmdData = Arrays.copyOf(cmdBytes, searchApdu.length + 2);
        len = transceive((byte) 0x02, (byte) 0x15, (byte) 0xDB, cmdData, rapduBytes, timeOut);
        LogUtils.debug("After exchangeApdu ret = {}", len);
        if (len < 0) {
            LogUtils.debug("search ret = {}", len);
            return len;
        } else if (rapduBytes[0] == 0x42 && rapduBytes[1] == 0) {
            len = len - 3;
            System.arraycopy(rapduBytes, 3, rApdu, 0, len);
            rApduLen[0] = len;
            LogUtils.debug("RAPDU = {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(rapduBytes, 3, len + 3)));
            return 0;
        } else {
            return -1;
        }
    }

    // 灯控
    public int controlLed(boolean blue, boolean yellow, boolean green, boolean red) {
        // Unlike powerOff, success returns the reply length from transceive, not 0.
        byte[] rApdu = new byte[128];
        byte[] data = new byte[5];
        LogUtils.error("Enter controlLed");
        if (isDeviceClosed()) {
            return -1;
        }
        // A command byte followed by one on/off byte for each LED, in the order blue, yellow,
        // green, red.
        data[0] = 0x69;
        data[1] = (byte) (blue ? 0x01 : 0x00);
        data[2] = (byte) (yellow ? 0x01 : 0x00);
        data[3] = (byte) (green ? 0x01 : 0x00);
        data[4] = (byte) (red ? 0x01 : 0x00);
        int ret = transceive((byte) 0x02, (byte) 0x12, (byte) 0xDB, data, rApdu, 1000);
        LogUtils.debug("controlLed {}", ret);
        if (ret < 0) {
            LogUtils.error("controlLed ret {}", ret);
        }
        return ret;
    }

    // 启动扫描 timeOut:超时时间，单位s
    private boolean scanning = false;
    /**
     * timeOut is in seconds and is multiplied to milliseconds. Returns 0 once the worker thread
     * starts, -1 if the device is closed or a scan is running, and -2 if sendAsync rejects the
     * request.
     */
    public int startScan(int timeOut, final OnFrameListener listener) {
        byte[] data = new byte[8];
        LogUtils.error("Enter startScan");
        if (isDeviceClosed()) {
            return -1;
        }
        if (scanning) {
            LogUtils.error("Scanning...");
            return -1;
        }
        scanning = true;
        data[0] = 0x01;
        data[1] = 0x17;
        data[2] = 0x00;
        data[3] = 0x60;
        data[4] = 0x00;
        data[5] = 0x02;
        data[6] = 0x1b;
        data[7] = 0x31;
        // Runs once the start request ends with any outcome, including the -3 timeout. It sends a
        // stop frame that differs from the start frame only in its last byte (0x30 instead of
        // 0x31), then gives the caller the payload after the 6-byte header. A 10-byte reply
        // forwards 4 bytes; 6 bytes or fewer forwards null.
        final OnFrameListener scanStartListener = new OnFrameListener() {// 启动扫描监听函数
            public void onCommResult(int retCode, byte[] commData) {
                LogUtils.debug("wake = {}", retCode);
                LogUtils.debug("data = {}", ByteUtils.byteArray2HexString(commData));
                final OnFrameListener scanStopListener = new OnFrameListener() {
                    @Override
                    public void onCommResult(int retCode, byte[] data) {
                        // sendAsync reports on every path, including send failure and timeout, so
                        // the scan flag is cleared whatever the stop request's result.
                        scanning = false;
                        LogUtils.debug("close = {}", retCode);
                    }
                };
                byte[] closeBuf = new byte[8];
                closeBuf[0] = 0x01;
                closeBuf[1] = 0x17;
                closeBuf[2] = 0x00;
                closeBuf[3] = 0x60;
                closeBuf[4] = 0x00;
                closeBuf[5] = 0x02;
                closeBuf[6] = 0x1b;
                closeBuf[7] = 0x30;
                Frame2 closeFrame = buildFrame((byte) 0x15, (byte) 0xDC, closeBuf);
                // The stop request is sent before the caller's listener runs, waits 500 ms, and
                // uses type 1 so a matching 7-byte ack ends its wait.
                sendAsync(1, closeFrame, 500, scanStopListener);  // 关闭扫描
                if (commData != null && commData.length > 6) {
                    listener.onCommResult(retCode, Arrays.copyOfRange(commData, 6, commData.length));
                } else {
                    listener.onCommResult(retCode, null);
                }
            }
        };
        Frame2 frame2 = buildFrame((byte) 0x15, (byte) 0xDC, data);

        // With type 2, a 7-byte frame equal to the first fixed pattern in sendAsync is only
        // logged, so the wait continues until the scan data or the timeout.
        int ret = sendAsync(2, frame2, timeOut * 1000, scanStartListener);  // 启动扫描
        LogUtils.debug("start = {}", ret);
        return ret;
    }

    //搜索证书
    public int searchCert(int timeOut, final OnFrameListener onFrameListener) {
        // The milliseconds value is both sent to the reader and used as the local wait. For
        // example, 10 becomes 10000 = 0x00002710, written big-endian into data[6..9] as 00 00 27
        // 10.
        timeOut = timeOut * 1000; // timeOut 转换成毫秒
        byte[] data = new byte[36];
        LogUtils.error("Enter searchCert");
        if (isDeviceClosed()) {
            return -1;
        }
        // Success needs a reply of exactly 7 bytes ending in 0x00. Any other reply, a null one or
        // a timeout reports -1, because the incoming retCode is only logged.
        OnFrameListener icSearchListener = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] commData) {
                LogUtils.debug("searchCert | onFrameListener = {}", retCode);
                int ret = -1;
                if (commData != null && commData.length == 7) {
                    LogUtils.debug("data = {}", ByteUtils.byteArray2HexString(commData));
                    ret = commData[6] == 0x00 ? 0 : -1;
                    onFrameListener.onCommResult(ret, null);
                } else {
                    onFrameListener.onCommResult(-1, null);
                }
            }
        };
        data[0] = 0x01;
        data[1] = 0x12;
        data[2] = 0x00;
        data[3] = 0x03;
        data[4] = 0x00;
        data[5] = 0x04;
        data[6] = (byte) ((timeOut >> 24) & 0xff);
        data[7] = (byte) ((timeOut >> 16) & 0xff);
        data[8] = (byte) ((timeOut >> 8) & 0xff);
        data[9] = (byte) ((timeOut) & 0xff);
        // Sends only the six header bytes plus the four timeout bytes from the 36-byte scratch
        // buffer.
        Frame2 frame2 = buildFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(data, 10));
        int ret = -1;
        ret = sendAsync(2, frame2, timeOut, icSearchListener);
        LogUtils.debug("start searchCert = {}", ret);
        return ret;
    }

    //读取数字证书
    public int readCert(int timeOut, final OnFrameListener onFrameListener) {
        byte[] data = new byte[36];
        LogUtils.error("Enter readCert");
        if (isDeviceClosed()) {
            return -1;
        }
        // Any reply longer than 512 bytes counts as success and is passed on without its 6-byte
        // header. Shorter replies, and the null data of a timeout, report -1.
        OnFrameListener icReadListener = new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] commData) {
                LogUtils.debug("readCert | onFrameListener = {}", retCode);
                if (commData != null && commData.length > 512) {
                    LogUtils.debug("data = {}", ByteUtils.byteArray2HexString(commData));
                    onFrameListener.onCommResult(0, Arrays.copyOfRange(commData, 6, commData.length));
                } else {
                    onFrameListener.onCommResult(-1, null);
                }
            }
        };
        data[0] = 0x01;
        data[1] = 0x12;
        data[2] = 0x00;
        data[3] = 0x05;
        data[4] = 0x00;
        data[5] = 0x01;
        data[6] = 0x00;
        Frame2 frame2 = buildFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(data, 7));

        int ret = -1;
        // Seconds are converted to milliseconds here, while searchCert converts its argument at
        // entry.
        ret = sendAsync(2, frame2, timeOut * 1000, icReadListener);
        LogUtils.debug("start readCert = {}", ret);
        if (ret < 0) {
            LogUtils.error("readCert ret {}", ret);
        }
        return ret;
    }

    // 蜂鸣器
    public int beeper(byte mode) {// mode次数
        int ret = -1;
        byte[] data = new byte[36];
        byte[] rapdu = new byte[2048];
        LogUtils.error("Enter beeper");
        if (isDeviceClosed()) {
            return -1;
        }
        data[0] = 0x01;
        data[1] = 0x10;
        data[2] = 0x10;
        data[3] = (byte) 0x12;
        data[4] = 0x01;
        data[5] = mode;
        int i = 0, j = 6;
        while (i < mode) {
            data[j] = 0x21;
            i++;
            j++;
        }
        // Waits up to 30 seconds; any negative result becomes -1 and any reply becomes 0.
        ret = transceive((byte) 0x02, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(data, j), rapdu, 1000 * 30);
        LogUtils.debug("play {}", ret);
        if (ret < 0) {
            LogUtils.error("play ret {}", ret);
            return -1;
        } else {
            return 0;
        }
    }

    // 取消
    public void cancel() {
        byte[] lszRecv = new byte[128];
        // Cleared before the closed check, so a cancel after close still allows a new scan.
        scanning = false;
        if (isDeviceClosed()) {
            return;
        }
        LogUtils.error("Enter cancel");
        // Each async wait is released. Its await then returns true, so that worker finishes
        // without calling its listener rather than reporting -3.
        for (CountDownLatch latch : latches) {
            try {
                latch.countDown();
            } catch (NullPointerException ex) {
                LogUtils.debug("countDownLatch a null object reference");
            }
        }
        // Type 0x00 lets a flag 0x20 frame count as the answer. The wait is 100 ms, and the
        // dispatcher is reset afterward whatever the result.
        int ret1 = transceive((byte) 0x00, (byte) 0x13, (byte) 0x8C, null, lszRecv, 100);
        LogUtils.debug("cancel ret = {}", ret1);
        dispatcher.reset();
    }

    // 发送一帧并同步等待应答，返回应答数据长度，出错返回负数
    private int transceive(final int type, byte chn, byte flag, byte[] send, byte[] rsp, int timeOut) {
        // Returns the number of reply bytes copied into rsp, 0 when the reply or rsp has no data,
        // and -1 on a send failure or an 0xF3 reply. It returns -3 on timeout, on interrupt, or
        // when the latch was released without a stored frame, as after a flag 0x2F error frame.
        LogUtils.debug("timeout = {}", timeOut);
        final String key = ByteUtils.byte2BinaryString(flag);
        int ret = 0;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread.currentThread();
        LogUtils.debug("currentThread = {}, Priority {}", Thread.currentThread(), Thread.currentThread().getPriority());

        CommObserver commObserver = new CommObserver(comm) {
            @Override
            public void onFrame(Frame2 frame2) {
                // Flag 0x20 frames end the wait only for type 0x00; for other types they are
                // ignored and the wait goes on.
                if (frame2.flag == 0x20) {
                    if (type == 0x00) {
                        storeFrame(key, frame2);
                        countDownLatch.countDown();
                    }
                } else if (frame2.flag == 0x2F) {               //数据错误应答
                    LogUtils.error("response Data error");
                    countDownLatch.countDown();
                } else if (frame2.command == 0x40 && frame2.data[1] == 0x00) {  //上电应答
                    LogUtils.error("上电正确，正在寻卡");
                } else if (frame2.command == 0x46) {
                    LogUtils.error("cmd exec ok");
                    storeFrame(key, frame2);
                    countDownLatch.countDown();
                } else {
                    storeFrame(key, frame2);
                    countDownLatch.countDown();
                }
            }
        };
        Frame2 frame2 = buildFrame(chn, flag, send);
        int lRet = commObserver.sendFrame(frame2);
        if (lRet < 0) {
            LogUtils.debug("sendData err = {}", lRet);
            dispatcher.removeObserver(commObserver);
            return -1;
        } else {
            // The observer is registered only once the frame has been sent without error.
            dispatcher.addObserver(commObserver);
        }

        boolean isOk = false;
        try {
            isOk = countDownLatch.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The observer is removed before the reply is taken, so nothing more is stored under this
        // key once it is read.
        dispatcher.removeObserver(commObserver);
        Frame2 frame = takeFrame(key);

        if (isOk && frame != null) {
            if (frame.flag == (byte) 0xF3) {
                ret = -1;
            } else if (frame.data != null && rsp != null) {
                // Copies the shorter of the two lengths, so a 200-byte reply into a 128-byte rsp
                // copies 128 bytes and returns 128.
                ret = frame.data.length < rsp.length ? frame.data.length : rsp.length;
                System.arraycopy(frame.data, 0, rsp, 0, ret);
            } else {
                ret = 0;
            }
        } else {
            ret = -3;
            LogUtils.debug("time out");
        }
        return ret;
    }

    /**
     * One latch for each async wait still running. A CopyOnWriteArraySet lets cancel iterate while
     * worker threads add and remove latches.
     */
    private Set<CountDownLatch> latches = new CopyOnWriteArraySet<>();

    /**
     * Returns -2 when the frame, listener or comm is null, otherwise 0 as soon as the worker
     * thread starts. The real outcome goes to the listener: -1 on send failure or a
     * NullPointerException, -3 on timeout, or the code chosen in onFrame.
     */
    private int sendAsync(final int type, final Frame2 frame2, int timeout, final OnFrameListener listener) {
        if (frame2 != null && listener != null && comm != null) {
            LogUtils.debug("timeout = {}", timeout);
            Thread getCardThread = new Thread() {
                int result;
                boolean awaited = false;
                final CountDownLatch latch = new CountDownLatch(1);

                @Override
                public void run() {
                    super.run();
                    CommObserver commObserver = new CommObserver(comm) {
                        @Override
                        public void onFrame(Frame2 frame) {
                            // Flag 0x20 frames are only logged and never end the wait.
                            if (frame.flag == 0x20) {
                                LogUtils.debug("notifyMessage Ok data");
                            } else if (frame.flag == (byte) 0xDC && frame.data != null && frame.data.length == 7) {
                                if (Arrays.equals(ByteUtils.hexString2ByteArray("01170060000106"), frame.data)) {
                                    LogUtils.error("response scan ack");
                                    if (type == 1) {
                                        listener.onCommResult(0, null);
                                        latch.countDown();
                                    }
                                } else if (Arrays.equals(ByteUtils.hexString2ByteArray("01120003000100"), frame.data)) {
                                    LogUtils.error("response read cert");
                                    listener.onCommResult(0, frame.data);
                                    latch.countDown();
                                } else {
                                    listener.onCommResult(-1, null);
                                    latch.countDown();
                                }
                            } else if (frame.command == 0x40 && frame.data != null && frame.data[1] == 0x00) {    //上电应答
                                LogUtils.error("上电正确，正在寻卡");
                            } else if (frame.command == 0x46) {
                                LogUtils.error("cmd exec ok");
                                listener.onCommResult(0, frame.data);
                                latch.countDown();
                            } else {
                                // Any other frame reports 0 with its data and ends the wait.
                                listener.onCommResult(0, frame.data);
                                latch.countDown();
                            }
                        }
                    };
                    result = commObserver.sendFrame(frame2);
                    if (result < 0) {
                        LogUtils.debug("sendData err = {}", result);
                        listener.onCommResult(-1, null);
                        return;
                    } else {
                        // The latch joins the set only after a successful send, so cancel releases
                        // only requests that are really waiting.
                        latches.add(latch);
                        try {
                            dispatcher.addObserver(commObserver);
                            try {
                                awaited = latch.await(timeout, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                LogUtils.debug("countDownLatch InterruptedException");
                                return;
                            }
                            latches.remove(latch);
                            dispatcher.removeObserver(commObserver);
                        } catch (NullPointerException ex) {
                            LogUtils.debug("mSubject a null object reference");
                            latches.remove(latch);
                            listener.onCommResult(-1, null);
                            return;
                        }
                    }
                    // Reached with awaited false only on timeout. A latch released by a frame has
                    // already reported, and one released by cancel reports nothing.
                    if (!awaited) {
                        listener.onCommResult(-3, null);
                    }
                }
            };
            getCardThread.start();
            return 0;
        } else {
            return -2;
        }
    }

    /**
     * Works when nothing is open, since each step checks for null. It also ends any scan flag.
     */
    public void close() {
        scanning = false;
        if (comm != null) {
            comm.commClearBuffer();
            comm.commClose();
        }
        // Clearing usbComm makes the next open(Context) search for the USB device again.
        usbComm = null;
        comm = null;
        if (dispatcher != null) {
            dispatcher.reset();
        }
        dispatcher = null;

        pendingFrames.clear();
    }

    /**
     * Both must be set. open assigns dispatcher only after commOpen succeeds, and close clears
     * both.
     */
    public boolean isDeviceClosed() {
        if (comm == null || dispatcher == null) {
            LogUtils.debug("Device is closed!");
            return true;
        }
        return false;
    }


    /**
     * The first argument fills channel and the second fills flag; header 0x01 and version 0x03 are
     * fixed. The data array is stored as given.
     */
    private Frame2 buildFrame(byte cmd, byte keyValue, byte[] data) {
        Frame2 frame2 = new Frame2();
        frame2.header = (byte) 0x01;
        frame2.version = (byte) 0x03;
        frame2.flag = keyValue;
        frame2.channel = cmd;
        frame2.data = data;
        return frame2;
    }

    /**
     * Leaves a null value under the key, so a second take returns null until storeFrame puts a new
     * reply there.
     */
    private Frame2 takeFrame(String uuid) {
        Frame2 frame = pendingFrames.get(uuid);
        if (frame != null)
            pendingFrames.put(uuid, null);
        return frame;
    }

    private void storeFrame(String uuid, Frame2 frame) {
        pendingFrames.put(uuid, frame);
    }
}
