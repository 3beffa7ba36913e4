/*
 * Drives a USB signing pad through one shared instance. open finds or takes a comm link and builds
 * a FrameDispatcher over it. Each exchange registers a CommSession with that dispatcher for the
 * length of one wait. Plain commands block the caller on a latch and get the reply through the
 * pendingFrames map, while the signing request runs on a new worker thread and reports through a
 * listener. open must succeed first, since isDeviceClosed needs both comm and dispatcher set;
 * cancel can release a waiting worker.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.comm.CommSession;
import com.dorvovan.external.comm.FrameDispatcher;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.protocol.Frame;
import com.dorvovan.external.utils.DeviceHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ElecSignDevice {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way in, so all callers share comm, dispatcher and the pending state.
     */
    private static ElecSignDevice instance = new ElecSignDevice();
    private Context context;
    /**
     * Hands replies from a session callback to the waiting sendCommand, keyed by the string form
     * of the expected command id; sendCommand removes its entry when it reads it.
     */
    private Map<String, Frame> pendingFrames = new HashMap<>();
    private CommInterface comm;
    private FrameDispatcher dispatcher;
    private Thread worker = null;
    private CommInterface usbComm = null;
    private CountDownLatch inputLatch = null;

    private ElecSignDevice() {
    }

    public static ElecSignDevice getInstance() {
        return instance;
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

        // A link kept from an earlier successful open is reused without reopening, and the call
        // returns 0. Only close or a failed open clears it, so the lookup with the fixed USB ids
        // runs again.
        if (this.usbComm == null) {
            this.usbComm = DeviceHelper.getUsbCdc(this.context, 0x294A, 0x3101);
            if (this.usbComm == null)
                return ret;
            ret = open(this.usbComm);
            if (ret != 0) {
                this.usbComm = null;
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
        // The link is closed before it is opened, so it starts afresh; a failed commOpen returns
        // its own code, which need not be -1.
        this.comm.commClose();

        ret = this.comm.commOpen();
        if (ret != 0) {
            LogUtils.debug("commOpen err = {}", ret);
            return ret;
        }

        // Replies cached for an earlier link are dropped, and a new dispatcher is built for this
        // one.
        this.pendingFrames.clear();

        this.dispatcher = new FrameDispatcher(this.comm);

        return ret;
    }

    /**
     * device close
     */
    public void close() {
        if (this.comm != null) {
            this.comm.commClose();
        }
        usbComm = null;
        this.comm = null;

        if (this.dispatcher != null) {
            this.dispatcher.reset();
        }
        this.dispatcher = null;

        this.pendingFrames.clear();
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
     * 电子签名
     *
     * @param signCode 签名参数
     * @param timeout  timeout值
     * @param listener 接口回调
     * @return <0(失败) ,=0（成功）
     */

    public int signature(final String signCode, int timeout, final OnFrameListener listener) {
        if (isDeviceClosed())
            return -1;

        int ret = 0;
        // Step one blocks the caller: command 0xD0 with the single byte 0x01 must get an 0xE0
        // reply within timeout ms. Otherwise its code (-1 or -3) is returned and no signing
        // request goes out.
        ret = sendCommand((byte) 0xD0, new byte[]{0x01}, (byte) 0xE0, timeout);
        if (ret != 0) {
            return ret;
        }

        // Wraps the caller's listener so that, whatever the result, the finish command 0xA3 is
        // sent first, waiting up to 10 ms for 0xB3, with its outcome only logged. On success the
        // first three bytes are cut off, so a 10-byte reply reaches the listener as 7 bytes; such
        // a reply must hold at least three bytes. On failure the listener gets null.
        OnFrameListener myonResponse = new OnFrameListener() {
            @Override
            public void onCommResult(int result, byte[] response) {
                int sendsignfinish = 0;
                byte[] myresponse = null;
                if (result == 0) {
                    myresponse = Arrays.copyOfRange(response, 3, response.length);
                }
                sendsignfinish = sendCommand((byte) 0xA3, null, (byte) 0xB3, 10);
                LogUtils.error("call sign finish {}", sendsignfinish);
                listener.onCommResult(result, myresponse);
            }
        };

        // signCode is encoded with the platform default charset. sendAsync refuses only a null
        // listener, and the wrapper is never null, so once step one succeeds this returns 0 and
        // later errors reach the listener only.
        ret = sendAsync(buildFrame((byte) 0xA2, signCode.getBytes()), (byte) 0xB2, myonResponse, timeout);
        if (ret != 0) {
            LogUtils.error("call sign err{}", ret);
        }
        return ret;
    }

    /**
     * 取消输入
     */
    public void cancel() {
        LogUtils.error("Enter cancel");
        LogUtils.error("Enter cancelInput");
        // Counting down ends the worker's wait as though a frame had come, so await reports true
        // and no -3 callback follows; a cancelled request gives the listener no result.
        if (inputLatch != null) {
            inputLatch.countDown();
            inputLatch = null;
        }

        if (this.dispatcher != null) {
            this.dispatcher.reset();
        }
    }

    /**
     * 发送命令
     *
     * @param cmd     cmd
     * @param dataArr dataArr
     * @param respCmd respCmd
     * @param timeout timeout
     * @return <0(失败) ,=0（成功）
     */
    private int sendCommand(byte cmd, byte[] dataArr, final byte respCmd, int timeout) {
        // The string form of the expected id is the cache key shared with the session callback.
        final String respBinary = ByteUtils.byte2BinaryString(respCmd);
        final CountDownLatch latch = new CountDownLatch(1);
        CommSession session = new CommSession(this.comm) {
            @Override
            public void onFrameReceived(Frame response) {
                LogUtils.debug(String.format(Locale.UK, "commandId = %02X; resp = %02X", response.commandId, respCmd));
                // Any frame releases the wait, even one with another command id. Only a matching
                // reply is cached, keyed by the binary string of respCmd, before the release, and
                // sendCommand reports 0 only when it finds that reply.
                if (response.commandId == respCmd) {
                    cacheFrame(respBinary, response);
                } else {
                    LogUtils.debug("resp = {}", respCmd);
                }
                latch.countDown();
            }
        };
        Frame cmdFrame = buildFrame(cmd, dataArr);
        // A send error returns -1 without waiting.
        int ret = session.sendData(cmdFrame);
        if (ret < 0) {
            LogUtils.debug("sendData err = {}", ret);
            this.dispatcher.unregister(session);
            return -1;
        }
        this.dispatcher.register(session);
        boolean isTimeout = false;
        try {
            // await returns true when the latch reached zero and false when timeout ms passed, so
            // isTimeout true means a frame arrived. An interrupt leaves it false, which gives -3.
            isTimeout = latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtils.debug(e.getMessage());
        }
        // Unregistered on every path after the wait, so the session gets no later frames.
        this.dispatcher.unregister(session);
        // remove both tests for the matching reply and discards it, so a cached reply is used
        // once. A release by a frame with another id leaves nothing here and also gives -3.
        if (isTimeout && null != pendingFrames.remove(respBinary)) {
            LogUtils.debug("suc");
            return 0;
        } else {
            LogUtils.debug("time out");
            return -3;
        }
    }

    // 在工作线程中发送帧并等待应答，结果通过 listener 回调
    private int sendAsync(final Frame frame, final byte expectedCmd, final OnFrameListener listener, final int timeout) {
        // Only a null listener is refused. Otherwise this returns 0 at once, and every outcome
        // reaches the listener from the worker or from the session callback.
        if (listener == null) {
            return -2;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Kept in a field so cancel() can release this wait. A later call replaces it, so
                // cancel only reaches the newest worker. This worker keeps its own reference, since
                // cancel() clears the field.
                final CountDownLatch latch = inputLatch = new CountDownLatch(1);
                CommSession session = new CommSession(comm) {
                    @Override
                    public void onFrameReceived(Frame response) {
                        // Any frame ends the wait; its id then picks the result: the expected id
                        // gives 0 with the frame data, 0xC2 gives -6, and any other id gives -1
                        // with null.
                        latch.countDown();
                        if (expectedCmd == response.commandId) {
                            listener.onCommResult(0, response.data);
                        } else if ((byte) 0xC2 == response.commandId) {
                            listener.onCommResult(-6, null);
                        } else {
                            listener.onCommResult(-1, null);
                        }
                    }
                };

                // A send error reports -1 to the listener and ends the worker without waiting.
                int ret = session.sendData(frame);
                if (ret < 0) {
                    LogUtils.debug("sendData err = {}", ret);
                    dispatcher.unregister(session);

                    listener.onCommResult(-1, null);
                } else {
                    dispatcher.register(session);

                    try {
                        // A timeout of 0 waits with no limit, until a frame or cancel releases it;
                        // only a positive limit can produce the -3 callback.
                        if (timeout == 0) {
                            latch.await();
                            dispatcher.unregister(session);
                        } else {
                            boolean isTimeout = latch.await(timeout, TimeUnit.MILLISECONDS);
                            dispatcher.unregister(session);
                            if (!isTimeout) {
                                LogUtils.error("time out");
                                listener.onCommResult(-3, null);
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Each call starts a new thread; the field keeps only the latest one.
        this.worker = new Thread(r);
        this.worker.start();
        return 0;
    }

    /**
     * Every outgoing frame has header 2 and type 3; data may be null, as for the finish command.
     */
    private Frame buildFrame(byte commandId, byte[] data) {
        Frame frame = new Frame();
        frame.header = 2;
        frame.type = 3;
        frame.commandId = commandId;
        frame.data = data;

        return frame;
    }

    /**
     * put replaces any earlier reply under the same key, so only the newest matching frame is
     * kept.
     */
    private void cacheFrame(String fileName, Frame frame) {
        this.pendingFrames.put(fileName, frame);
    }

}
