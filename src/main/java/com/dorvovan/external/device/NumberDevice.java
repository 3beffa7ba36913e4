/*
 * Drives a USB number keypad with a small display through one shared instance. open builds a
 * CommDispatcher over the link, and each exchange registers a CommObserver with it while it waits.
 * Display, backlight, icon and version requests all go out as command 0x15 with instruction 0xDC
 * and block up to 200 ms on a latch, with any data reply passed through the pendingPackets map.
 * Key input runs on a worker thread that only listens, posting each key frame to the main looper
 * until cancelInput or its timeout ends the wait. open must succeed first, since every public call
 * checks isDeviceClosed.
 */
package com.dorvovan.external.device;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.CommObserver;
import com.dorvovan.external.comm.CommDispatcher;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.protocol.Frame2;
import com.dorvovan.external.utils.DeviceHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NumberDevice {
    /**
     * Created eagerly; with the constructor private, all callers share one link, dispatcher and
     * input state.
     */
    private static NumberDevice instance = new NumberDevice();
    private Context context;
    private Map<String, Frame2> pendingPackets = new HashMap<>();
    private CommInterface comm;
    private CommDispatcher dispatcher;
    private Thread worker = null;
    private CountDownLatch inputLatch = null;
    private CommInterface usbComm = null;
    /**
     * Default USB ids for open(Context); setUsbConfig replaces them.
     */
    private int usbPid = 0x8b01;
    private int usbVid = 0x294A;
    /**
     * Started once in the constructor, so it runs for the life of the shared instance.
     */
    private HandlerThread keyboardThread = new HandlerThread("number keyboard", -20);

    private NumberDevice() {
        this.keyboardThread.start();
    }

    public static NumberDevice getInstance() {
        return instance;
    }

    /**
     * New ids take effect only when open(Context) next looks up a link, that is while no link is
     * kept from an earlier open. The argument order is vid, then pid.
     */
    public void setUsbConfig(int vid, int pid) {
        usbPid = pid;
        usbVid = vid;
    }

    /**
     * device open
     *
     * @param context context
     * @return ok return 0 other return -1
     */
    public int open(Context context) {
        this.context = context;
        int ret = -1;
        // A link from an earlier successful open is reused without reopening; close or a failed
        // open clears it, so the lookup runs again.
        if (usbComm == null) {
            usbComm = DeviceHelper.getUsbCdc(this.context, usbVid, usbPid);
            if (usbComm == null) {
                return ret;
            }

            ret = open(usbComm);
            if (ret != 0) {
                usbComm = null;
            }
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * device open
     *
     * @param commInterface comm interface
     * @return ok return 0 other return -1
     */
    public int open(CommInterface commInterface) {
        int ret;

        if (commInterface == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }

        this.comm = commInterface;
        // Closed before opening, so the link starts afresh; a failed commOpen returns its own
        // code.
        comm.commClose();

        ret = this.comm.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }

        this.pendingPackets.clear();
        this.dispatcher = new CommDispatcher(this.comm);

        // Each new dispatcher gets its poll timing before any observer registers with it.
        this.dispatcher.setPollTiming(10, 50);

        return ret;
    }

    /**
     * device close
     */
    public void close() {
        // Once any input worker has run, a pending input wait is released before the link closes.
        if (this.worker != null) {
            cancelInput();
        }

        if (comm != null) {
            comm.commClose();
        }
        usbComm = null;
        comm = null;

        if (dispatcher != null) {
            dispatcher.reset();
        }
        dispatcher = null;

        pendingPackets.clear();
    }

    public boolean isDeviceClosed() {
        if (null != this.comm && this.dispatcher != null) {
            return false;
        } else {
            LogUtils.debug("Device is closed!");
            return true;
        }
    }

    /**
     * 获取输入键值（国密键盘）
     *
     * @param timeout 输入等待时间
     * @return keyVal 键盘键值
     */
    public byte getInputKey(int timeout) {
        // result stays all zero unless a key frame of at least four bytes arrives, so a timeout, a
        // cancel or a short frame returns 0.
        final CountDownLatch latch = new CountDownLatch(1);
        final byte[] result = new byte[4];

        if (isDeviceClosed())
            return (byte) 0xff;

        // inputAsync posts key frames through a main-looper Handler, so this latch is counted down
        // on the main thread; the caller waits at most timeout ms. The worker keeps listening
        // after the first key until its own timeout or cancelInput, so later keys still reach this
        // listener.
        int ret = inputAsync(new OnFrameListener() {
            @Override
            public void onCommResult(int retCode, byte[] response) {
                if (retCode == 0 && response != null && response.length >= 4) {
                    System.arraycopy(response, 0, result, 0, 4);
                }
                latch.countDown();
            }
        }, timeout);

        if (ret < 0) {
            LogUtils.debug("getInputKey ret = {}", ret);
            return (byte) 0;
        }

        try {
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.debug(ByteUtils.byteArray2HexString(result));

        // Only the fourth byte is the key value: for data 00 00 00 35 the method returns 0x35.
        return result[3];
    }

    /**
     * 输入密码回调函数
     *
     * @param timeout         输入等待时间
     * @param onFrameListener 输入结果回调
     * @return <0(失败) ,=0（成功）
     */
    public int inputNumber(int timeout, OnFrameListener onFrameListener) {
        LogUtils.debug("enter inputNumber");
        if (isDeviceClosed())
            return -1;
        // One call can deliver several results: every key frame arrives as 0 with its data on the
        // main thread, and a positive timeout adds a final -3 from the worker thread unless
        // cancelInput came first.
        int ret = inputAsync(onFrameListener, timeout);
        if (ret != 0) {
            LogUtils.debug("inputNumber ret = {}", ret);
        }
        return ret;
    }

    /**
     * 清屏
     *
     * @param lineNo 需要清屏的行号（从1开始, 0表示整屏）
     */
    public void clearScreen(int lineNo) {
        byte[] dataTemp = new byte[128];
        LogUtils.debug("enter clearScreen");
        if (isDeviceClosed())
            return;
        byte clearLine;
        // Lines are 1-based for callers and 0-based on the wire: lineNo 3 is sent as 2, while 0
        // becomes 0xFF for the whole screen.
        if (lineNo == 0) {
            clearLine = (byte) 0xFF;
        } else
            clearLine = (byte) (lineNo - 1);

        // Payload is 01 20 00, then a subcommand byte (01 here for clearing), then its arguments;
        // the other display calls share the first three bytes.
        dataTemp[0] = 0x01;
        dataTemp[1] = 0x20;
        dataTemp[2] = 0x00;
        dataTemp[3] = 0x01;
        dataTemp[4] = (byte) clearLine;

        // The result is ignored, so a missing acknowledgement is not reported to the caller.
        sendCommand(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(dataTemp, 5), null);
    }

    /**
     * 键盘单行字符串接口
     *
     * @param lineNo     显示的行号（从1开始）
     * @param startColumn 表示显示的起始位置
     * @param align      表示对齐方式0：左对齐，1：居中对齐，2：右对齐
     * @param content    显示的字符串，最多16个字符，按GB2312编码发送
     * @return <0(失败) ,=0（成功）
     */
    public int setLineDisplay(int lineNo, int startColumn, int align, String content) {
        byte[] dataTemp = new byte[128];
        if (isDeviceClosed())
            return -1;
        // The limit counts characters, not bytes. GB2312 takes two bytes per Chinese character, so
        // 16 characters need at most 32 bytes, well inside the 128-byte buffer after the 7-byte
        // header.
        if (content != null && content.length() <= 16) {
            LogUtils.debug("enter setLineDisplay {}", content);
        } else {
            return -2;
        }

        if (align < 0 || align > 2) {
            LogUtils.debug("align err {}", align);
            return -2;
        }

        dataTemp[0] = 0x01;
        dataTemp[1] = 0x20;
        dataTemp[2] = 0x00;
        dataTemp[3] = 0x02;
        // lineNo is 1-based and not range-checked; startColumn and align each go out as one byte.
        dataTemp[4] = (byte) (lineNo - 1);
        dataTemp[5] = (byte) startColumn;
        dataTemp[6] = (byte) align;

        byte[] dispTemp;
        try {
            dispTemp = content.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.debug("UnsupportedEncodingException");
            return -2;
        }

        LogUtils.debug(" {}", ByteUtils.byteArray2HexString(dispTemp));
        System.arraycopy(dispTemp, 0, dataTemp, 7, dispTemp.length);

        // The payload is the 7-byte header plus the encoded text: "AB中" encodes to 4 bytes, giving
        // an 11-byte payload. With no buffer passed, sendCommand returns 0 once any reply ends the
        // wait, and -3 after 200 ms without one.
        int ret = sendCommand(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(dataTemp, dispTemp.length + 7), null);
        LogUtils.debug("ret = {}", ret);
        return ret;
    }

    /**
     * 设置液晶屏背光和键盘声音
     *
     * @param light       液晶屏背光亮度
     * @param isOpenSound false 表示关闭，true 表示开启
     * @return <0(失败) ,=0（成功）
     */
    public int setBackLightAndKeypadTone(byte light, boolean isOpenSound) {
        byte[] dataTemp = new byte[128];
        if (isDeviceClosed())
            return -1;

        dataTemp[0] = 0x01;
        dataTemp[1] = 0x20;
        dataTemp[2] = 0x00;
        dataTemp[3] = 0x05;
        dataTemp[4] = light;
        dataTemp[5] = (byte) (isOpenSound == false ? 0x00 : 0x01);     //0x00: 关闭按键音，0x01: 打开按键音
        int ret = sendCommand(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(dataTemp, 6), null);
        LogUtils.debug("ret = {}", ret);
        return ret;
    }

    /**
     * 设置内置图标显示接口
     *
     * @param hasWifi   是否显示WIFI图标
     * @param hasGprs   是否显示GPRS图标
     * @param signalBar 信号格数
     * @return <0(失败) ,=0（成功）
     */
    public int setIconDisplay(boolean hasWifi, boolean hasGprs, int signalBar) {
        byte[] dataTemp = new byte[128];
        byte icon;
        if (isDeviceClosed())
            return -1;
        // Icon byte: both icons 0xFF, WIFI only 0x01, GPRS only 0x02, neither 0x00. signalBar is
        // cut to one byte without a range check.
        if (hasWifi == true) {
            if (hasGprs == true)
                icon = (byte) 0xFF;
            else
                icon = (byte) 0x01;
        } else {
            if (hasGprs == true)
                icon = (byte) 0x02;
            else
                icon = (byte) 0x00;
        }

        dataTemp[0] = 0x01;
        dataTemp[1] = 0x20;
        dataTemp[2] = 0x00;
        dataTemp[3] = 0x07;
        dataTemp[4] = icon;         //图标类型
        dataTemp[5] = (byte) signalBar;         //信号格数
        int ret = sendCommand(0, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(dataTemp, 6), null);
        LogUtils.debug("ret = {}", ret);
        return ret;
    }

    /**
     * 获取版本接口
     *
     * @return 版本数据，失败返回null
     */
    public byte[] getVersion() {
        byte[] dataTemp = new byte[128];
        byte[] version = new byte[8];
        if (isDeviceClosed())
            return null;

        dataTemp[0] = 0x01;
        dataTemp[1] = 0x20;
        dataTemp[2] = 0x00;
        dataTemp[3] = 0x04;
        // dealType 1 makes sendCommand ignore the 0x20 acknowledgement and wait for a data reply,
        // which it copies into version; that reply's data must fit the 8 bytes or arraycopy
        // throws.
        int ret = sendCommand(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(dataTemp, 4), version);
        LogUtils.debug("getVersion ret = {}", ret);
        if (ret < 0) {
            return null;
        } else {
            // The first four copied bytes are dropped and the last four returned; if no data reply
            // was cached, ret is 0 and the four bytes are zeros.
            return Arrays.copyOfRange(version, 4, version.length);
        }
    }

    /**
     * Sends one packet and blocks the caller for up to 200 ms, whatever timeout the public call
     * may have. Returns -1 on a send error and -3 when no reply ends the wait. Otherwise it
     * returns the length of a cached data reply copied into version, or 0 when there is none or
     * version is null.
     */
    private int sendCommand(final int dealType, byte commandId, final byte expectedCmd, byte[] data, byte[] version) {
        final String respBinary = ByteUtils.byte2BinaryString(expectedCmd);
        final CountDownLatch latch = new CountDownLatch(1);
        CommObserver observer = new CommObserver(this.comm) {
            @Override
            public void onFrameReceived(Frame2 response) {
                // 0x20 is an acknowledgement and ends the wait only for dealType 0; 0x2F ends it
                // with nothing cached. Any other instruction is a data reply, cached before the
                // release so the waiting thread finds it.
                if (response.instruction == 0x20) {
                    if (dealType == 0) {
                        LogUtils.error("response Data ok");
                        latch.countDown();
                    }
                } else if (response.instruction == 0x2F) {
                    LogUtils.error("response Data error");
                    latch.countDown();
                } else {
                    cachePacket(respBinary, response);
                    latch.countDown();
                }
            }
        };

        Frame2 cmdPacket = buildPacket(commandId, expectedCmd, data);
        this.comm.commClearBuffer();
        int ret = observer.sendData(cmdPacket);
        if (ret < 0) {
            LogUtils.debug("sendData err = {}", ret);
            this.dispatcher.unregister(observer);
            return -1;
        }

        this.dispatcher.register(observer);

        boolean isTimeout = false;
        try {
            // await returns true when released and false after 200 ms; an interrupt leaves it
            // false, which gives -3.
            isTimeout = latch.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.debug("CountDownLatch.await {}", isTimeout);

        this.dispatcher.unregister(observer);

        // The packet is taken on every path, so a reply cached under this key does not carry over
        // to the next call.
        Frame2 rsp = takePacket(respBinary);

        if (isTimeout) {
            if (rsp == null || rsp.data == null || version == null) {
                return 0;
            }
            System.arraycopy(rsp.data, 0, version, 0, rsp.data.length);
            return rsp.data.length;
        } else {
            LogUtils.debug("time out");
            return -3;
        }
    }

    // 在工作线程中等待键盘数据，结果经主线程 Handler 回调
    private int inputAsync(final OnFrameListener listener, final int timeout) {
        // Only a null listener is refused, with -2; otherwise the call returns 0 at once.
        if (listener == null) {
            return -2;
        }
        // An earlier input still waiting is released first. The new wait is kept in a field for
        // cancelInput(), and the worker keeps its own references to it and to this dispatcher,
        // since cancelInput() and close() clear the fields.
        cancelInput();
        final CountDownLatch latch = inputLatch = new CountDownLatch(1);
        final CommDispatcher dispatcher = this.dispatcher;

        // Key data reaches the listener on the main thread through this Handler: what carries the
        // result code and obj the frame data.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtils.error("msg.what {}", msg.what);
                listener.onCommResult(msg.what, (byte[]) msg.obj);
            }
        };

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // No packet is sent; the observer only listens. Frames with instruction 0x20 or
                // 0x2F are logged and dropped, every other frame is posted as one key result, and
                // none of them ends the wait.
                CommObserver observer = new CommObserver(comm) {
                    @Override
                    public void onFrameReceived(Frame2 response) {
                        if (response.instruction == 0x20) {
                            LogUtils.error("response Data ok");
                        } else if (response.instruction == 0x2F) {
                            LogUtils.error("response Data error");
                        } else {
                            LogUtils.error("data {}", ByteUtils.byteArray2HexString(response.data));

                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = response.data;
                            handler.sendMessage(msg);
                        }
                    }
                };

                dispatcher.register(observer);

                try {
                    // The wait ends only through cancelInput or, for a positive timeout, after
                    // timeout ms. In that case -3 is reported straight from this worker thread
                    // rather than through the Handler. A timeout of 0 listens until cancelInput.
                    if (timeout == 0) {
                        latch.await();
                        dispatcher.unregister(observer);
                    } else {
                        boolean isTimeout = latch.await(timeout, TimeUnit.MILLISECONDS);
                        dispatcher.unregister(observer);
                        if (!isTimeout) {
                            LogUtils.error("time out");
                            listener.onCommResult(-3, null);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        // Each call starts a new thread; the field holds only the latest, and close checks it
        // before cancelling.
        this.worker = new Thread(r);
        this.worker.start();
        return 0;
    }

    /**
     * 取消输入
     */
    public void cancelInput() {
        LogUtils.error("Enter cancelInput");
        // Counting down makes the worker's await return true, so it unregisters without a -3
        // callback. With the field cleared, a second call does nothing.
        if (inputLatch != null) {
            inputLatch.countDown();
            inputLatch = null;
        }
    }

    /**
     * instruction carries the expected id (0xDC in every call here) and commandId the command,
     * with header 1 and type 3.
     */
    private Frame2 buildPacket(byte commandId, byte expectedCmd, byte[] data) {
        Frame2 frame = new Frame2();
        frame.header = 1;
        frame.type = 3;
        frame.instruction = expectedCmd;
        frame.commandId = commandId;
        frame.data = data;

        return frame;
    }

    /**
     * Stores null instead of removing the entry, so the key stays in the map with an empty value
     * and a second take returns null.
     */
    private Frame2 takePacket(String respBinary) {
        Frame2 packet = this.pendingPackets.get(respBinary);
        if (packet != null) {
            this.pendingPackets.put(respBinary, null);
        }
        return packet;
    }

    private void cachePacket(String respBinary, Frame2 packet) {
        this.pendingPackets.put(respBinary, packet);
    }
}
