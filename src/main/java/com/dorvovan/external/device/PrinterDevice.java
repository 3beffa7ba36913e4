/*
 * Keeps one shared link to an ESC/POS receipt printer and a buffer of pending printer commands.
 * The link is opened by looking up a USB CDC device through DeviceHelper, or by opening a given
 * CommInterface. printerInit starts a new buffer, the append and set methods add text, bitmap,
 * barcode, QR and formatting commands to it, and startPrint turns the buffer into a byte array and
 * writes it. The asynchronous startPrint and getStatus then read a reply byte to detect a paper
 * problem. The expected call order is open, printerInit, then appends, then startPrint.
 */
package com.dorvovan.external.device;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.external.comm.CommInterface;
import com.dorvovan.external.protocol.OnFrameListener;
import com.dorvovan.external.utils.BitmapConverter;
import com.dorvovan.external.utils.DeviceHelper;
import com.dorvovan.external.utils.EscPosUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class PrinterDevice {
    /**
     * The active channel used for every write and read; isDeviceClosed treats null here as closed.
     */
    private CommInterface comm;
    /**
     * Holds the USB channel this class looked up itself, so open(Context) can skip reopening while
     * it is set.
     */
    private CommInterface usbComm = null;
    private EscPosUtil escPosUtil;
    /**
     * Created eagerly, so every caller shares the same channel and the same command buffer.
     */
    private static PrinterDevice instance = new PrinterDevice();
    private Context context;

    private PrinterDevice(){}

    /**
     * Device ids used only by open(Context); setUsbConfig changes them.
     */
    private int usbPid = 0xC401;
    private int usbVid = 0x294A;
    /**
     * 获取实例
     */
    public static PrinterDevice getInstance(){
        return instance;
    }

    /**
     * Takes effect only on a later open(Context) made while usbComm is null, for example after
     * close.
     */
    public void setUsbConfig(int vid, int pid) {
        usbPid = pid;
        usbVid = vid;
    }

    /**
     * Returns 0 without touching the link when usbComm is already set, -1 when no matching device
     * is found, otherwise the result of open(CommInterface); a failed open clears usbComm so the
     * next call looks the device up again.
     */
    public int open(Context ctx) {
        this.context = ctx;
        if (usbComm == null) {
            usbComm = DeviceHelper.getUsbCdc(context, usbVid, usbPid);

            if (null == usbComm) {
                return -1;
            } else {
                int iRet = open(usbComm);

                if (iRet != 0) {
                    usbComm = null;
                }
                return iRet;
            }
        }
        return 0;
    }

    public int open(Context ctx, int baudrate, int databits, int stopbits, int parity ) {
        this.context = ctx;
        if (usbComm != null) {
            // Any existing link is closed first, so this overload always reopens.
            close();
        }
        // Serial parameters are handed to DeviceHelper before the lookup.
        DeviceHelper.setParameters(baudrate, databits, stopbits, parity);
        // default USB VID/PID, independent of setUsbConfig
        usbComm = DeviceHelper.getUsbCdc(context, 0x294A, 0xC401);
        if (null == usbComm) {
            return -1;
        } else {
            int iRet = open(usbComm);

            if (iRet != 0) {
                usbComm = null;
            }
            return iRet;
        }
    }
    /**
     * Returns -2 for null, otherwise the commOpen result, where 0 means success.
     */
    public int open(CommInterface commInterface) {
        if (commInterface == null) {
            LogUtils.debug("commInterface null");
            return -2;
        }
        // comm is assigned before the open attempt, so it stays set even when commOpen fails.
        comm = commInterface;
        // Closing first resets a channel that may already be open.
        comm.commClose();
        int iRet = comm.commOpen();
        if (iRet != 0) {
            LogUtils.debug("commOpen err = {}", iRet);
            return iRet;
        }
        return iRet;
    }

    /**
     * 打印机初始化, 并设置换行为3行
     */
    public void printerInit(){
        LogUtils.debug("Enter printerInit");
        printerInit((byte) 3);
    }

    /**
     * 打印机初始化
     * @param addLine 打印换行数量
     */
    public void printerInit(byte addLine){
        LogUtils.debug("Enter printerInit");
        // A new buffer discards any commands not yet printed; it starts with the init command, the
        // requested line feeds and centered alignment.
        escPosUtil = new EscPosUtil();
        escPosUtil.initPrinter();
        escPosUtil.printAndFeedLines(addLine);
        escPosUtil.setJustification(EscPosUtil.JUSTIFICATION.CENTER);
    }

    /**
     * 往指定字符串中添加字符串
     * @param msg 字符串
     * @param charsetName 字符编码
     * @return 执行结果
     */
    public int appendPrnStr(String msg, String charsetName){
        LogUtils.debug("Enter appendPrnStr");
        // Returns -1 until printerInit has created the buffer.
        if (escPosUtil == null) {
            return -1;
        }

        // The newline makes each call print as its own line.
        escPosUtil.addText(msg + "\n", charsetName);
        return 0;
    }

    /**
     * 往指定字符串中添加字符串
     * @param msg 字符串
     * @return 执行结果
     */
    public int appendPrnStr(String msg){
        LogUtils.debug("Enter appendPrnStr");
        if (escPosUtil == null) {
            return -1;
        }

        // Same as the overload above with the encoding fixed to GBK.
        escPosUtil.addText(msg + "\n", "GBK");
        return 0;
    }

    /**
     * 往指定字符串中添加位图
     * @param bitmap 位图对象
     * @param nWidth 打印宽度
     * @param nMode 打印模式
     */
    public void appendBitmap(Bitmap bitmap, int nWidth, int nMode){
        LogUtils.debug("Enter appendBitmap");

        if(null != bitmap) {
            int width = nWidth;
            // The width is rounded up to a whole number of bytes, e.g. 380 becomes 384. The height
            // keeps the aspect ratio, so a 200x100 bitmap at width 384 gets height 192.
            width = ((width + 7) / 8) * 8;
            int height = bitmap.getHeight() * width / bitmap.getWidth();
            // The width is already a multiple of 8 here, so this second rounding leaves it
            // unchanged.
            width = ((width + 7) / 8) * 8;

            byte[] bitdst = BitmapConverter.toDotArray(
                    BitmapConverter.scaleBitmap(BitmapConverter.convertToGray(bitmap), width, height));
            byte[] data = new byte[8];

            // Eight dots per byte, so 384 dots give 48 bytes per row.
            int widthBytes = width / 8;
            // one entry per pixel, so rows = length / pixel width
            int nHeight = bitdst.length / width;
            // GS v 0: print raster bit image
            data[0] = (byte) 0x1d;
            data[1] = (byte) 0x76;
            data[2] = (byte) 0x30;
            // Only the lowest bit of nMode is kept.
            data[3] = (byte) (nMode & 0x01);
            // Width and height are sent low byte first, e.g. a height of 300 is sent as 44 then 1.
            data[4] = (byte) (widthBytes % 256);
            data[5] = (byte) (widthBytes / 256);
            data[6] = (byte) (nHeight % 256);
            data[7] = (byte) (nHeight / 256);
            escPosUtil.addBytes(data);

            // The header goes into the buffer before the dot data that follows it.
            byte[] IntArray_Byte = BitmapConverter.packDots(bitdst);
            escPosUtil.addBytes(IntArray_Byte);

        }
        else {
            LogUtils.debug("bmp.  null ");
        }

    }

    /**
     * 在指定字符串中添加条码
     * @param barcodeData 条码字符
     * @param nBarcodeWidth 打印宽度
     * @param nBarcodeHeight 打印高度
     * @param hriPosition HRI字符打印位置
     * @param barcodetype 条码类型
     */
    public void appendBarcode(String barcodeData, int nBarcodeWidth,int nBarcodeHeight, EscPosUtil.HRI_POSITION hriPosition, EscPosUtil.BARCODE_TYPE barcodetype){
        LogUtils.debug("Enter appendCodeBar");
        // Height and width are cast to byte, so values above 255 wrap around.
        escPosUtil.setBarcodeHeight((byte)nBarcodeHeight);
        escPosUtil.setBarcodeWidth((byte)nBarcodeWidth);
        escPosUtil.setHriPosition(hriPosition);
        // Any type not matched below, null included, prints as Code128.
        if (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_UPC_A) {
            escPosUtil.printUpcA(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_UPC_E)  {
            escPosUtil.printUpcE(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_JAN13)  {
            escPosUtil.printJan13(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_JAN8)  {
            escPosUtil.printJan8(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_CODE39)  {
            escPosUtil.printCode39(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_ITF)  {
            escPosUtil.printItf(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_CODABAR)  {
            escPosUtil.printCodabar(escPosUtil.toBarcodeData(barcodeData));
        } else if  (barcodetype == EscPosUtil.BARCODE_TYPE.BARCODE_CODE93)  {
            escPosUtil.printCode93(escPosUtil.toBarcodeData(barcodeData));
        } else {
            escPosUtil.printCode128(escPosUtil.toBarcodeData(barcodeData));
        }

    }

    /**
     * 在指定字符串中添加二维码
     * @param qrcodeData 二维码数据字符串
     * @param nqrcodeWidth 二维码宽度
     */
    public void appendQRCode(String qrcodeData,int nqrcodeWidth){
        LogUtils.debug("Enter appendQRCode");

        // The option and size are set before the data is stored, and the data is stored before the
        // print command is added.
        escPosUtil.setQrCodeOption((byte) 0x31);
        // The width is cast to a byte, so it wraps above 255.
        escPosUtil.setQrCodeSize((byte)(nqrcodeWidth));
        escPosUtil.storeQrCodeData(qrcodeData);

        escPosUtil.printQrCode();

    }

    /**
     * 设置打印时对齐
     * @param justification 对齐方式
     */
    public void setAlign (EscPosUtil.JUSTIFICATION justification) {
        // Ignored, without an error code, before printerInit.
        if (escPosUtil == null)
            return;
        LogUtils.debug("Enter setAlign {}", justification.toString());
        escPosUtil.setJustification(justification);
    }

    /**
     * 设置打印字符模式
     * @param font 字体
     * @param emphasized 加粗
     * @param iDoubleHeight 字符大小
     * @param iDoubleWidth 字符大小
     * @param isUnderline 字符下划线
     */
    public void setPrintModes(EscPosUtil.FONT font, EscPosUtil.ENABLE emphasized, EscPosUtil.ENABLE iDoubleHeight, EscPosUtil.ENABLE iDoubleWidth, EscPosUtil.ENABLE isUnderline) {
        if (escPosUtil == null)
            return;

        LogUtils.debug("Enter setPrintModes {}", font.toString());

        escPosUtil.setPrintModes(font,  emphasized, iDoubleHeight, iDoubleWidth, isUnderline);
    }
    /**
     * 设置打印时行间距
     * @param lineSpace 行间距
     */
    public void addSetLineSpacing(byte lineSpace){
        if (escPosUtil == null)
            return;

        escPosUtil.setLineSpacing(lineSpace);

    }

    /**
     * 打印并换行
     * @param lineChars 换行数量
     */
    public void addPrintAndFeedLines(byte lineChars){
        if (escPosUtil == null)
            return;

        escPosUtil.printAndFeedLines(lineChars);
    }

    /**
     * 开始打印,阻塞执行
     * @return 执行结果
     */
    public int startPrint(){
        LogUtils.debug("Enter startPrint");
        // Fails with -1 if no link is open or printerInit was never called.
        if((null == escPosUtil) || (null == comm)) {
            return -1;
        }

        // The Vector<Byte> is unboxed into a plain array for commWrite.
        Vector<Byte>data = escPosUtil.getCommands();
        byte[] bytes = new byte[data.size()];
        int n = 0;
        Iterator<Byte>it = data.iterator();
        while(it.hasNext()){
            bytes[n++] = it.next();
        }
        // The buffer is replaced before the write, so a failed write loses the job. The new buffer
        // lacks the init command, feeds and centering that printerInit adds.
        escPosUtil = new EscPosUtil();

        LogUtils.error(""+ByteUtils.byteArray2HexString(bytes));
        int ret = comm.commWrite(bytes, bytes.length);

        // Success requires commWrite to report every byte written.
        if((ret != bytes.length)){
            LogUtils.error("startPrint | commWrite = {}",ret);
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 开始打印，非阻塞
     * @param onFrameListener 处理结果监听器
     * @return 执行结果
     */
    public int startPrint(final OnFrameListener onFrameListener){
        LogUtils.debug("Enter startPrint");
        if((null == escPosUtil) || (null == comm)||(null == onFrameListener)) {
            return -1;
        }
        // The command snapshot is taken and the buffer replaced here, so commands added after the
        // call go to the next job. The write and the status wait run on a worker thread. The
        // listener is also called there, and the method returns 0 as soon as the thread starts.
        final Vector<Byte>data = escPosUtil.getCommands();
        escPosUtil = new EscPosUtil();
        new Thread(){
            @Override
            public void run() {
                int ret;
                // The reply buffer starts zeroed; if nothing is read within the wait, bRet[0]
                // stays 0 and the listener gets 0.
                byte[] bRet = new byte[3];
                byte[] bytes = new byte[data.size()];
                int n = 0;
                Iterator<Byte>it = data.iterator();
                while(it.hasNext()){
                    bytes[n++] = it.next();
                }
                // Pending input is cleared so an old byte is not taken as the reply to this job.
                comm.commClearBuffer();

                ret =  comm.commWrite(bytes, bytes.length);
                // log the sent data in chunks of 1000 bytes
                LogUtils.error("data.length {}",bytes.length);
                int extract_len=1000;
                int offset=0;
                // Runs length/1000 + 1 times. For 2500 bytes this logs 0-1000, 1000-2000 and
                // 2000-2500. For exactly 2000 bytes, the last pass logs an empty range from 2000
                // to 2000.
                for(int i=0;i<(bytes.length/extract_len+1);i++){
                    int start = offset;
                    offset = offset+extract_len;
                    int end = Math.min(offset, bytes.length);
                    LogUtils.error("start {}; end {}",start,end);
                    byte ss[] =  Arrays.copyOfRange(bytes, start, end);
                    LogUtils.error("print data {}",ByteUtils.byteArray2HexString(ss));
                }
                // A short write reports -1 and skips the status wait.
                if((ret != bytes.length)){
                    onFrameListener.onCommResult(-1, null);
                    return;
                } else {
                    long lstart = System.currentTimeMillis();
                    // Polls for up to ten seconds and stops at the first read that returns any
                    // bytes.
                    do {
                        ret = comm.commRead(bRet, bRet.length);
                        if (ret > 0 ) {
                            LogUtils.debug("commRead ret {}",ret);
                            break;
                        }
                    } while (System.currentTimeMillis() - lstart < 10 * 1000);

                    // out-of-paper status bytes
                    if (bRet[0] == 0x16 ||bRet[0] == 0x72 || bRet[0] == 0x32) {
                        // -1005 is the paper-problem result, the same code getStatus returns.
                        onFrameListener.onCommResult(-1005, null);
                    } else {
                        onFrameListener.onCommResult(0, null);
                    }
                }
            }
        }.start();
        // The 0 only means the thread was started; the print result arrives through the listener.
        return 0;
    }

    /**
     * 获取打印机状态
     * @return 执行结果
     */
    public int getStatus(){
        int ret = 0;
        byte bRet[] = new byte[4];
        LogUtils.debug("Enter getStatus");
        // DLE EOT 4: real-time paper status
        byte buff[]  = new byte[]{0x10,0x04,0x04};
         // Returns -1 before sending anything when no link is open.
         if (isDeviceClosed())
             return -1;
        // Clears old input so the first byte read is the reply to this query.
        comm.commClearBuffer();
        ret = comm.commWrite(buff, buff.length);
        // A short write of the three-byte query returns -1.
        if((ret != buff.length)){
            LogUtils.error("getStatus | commWrite = {}",ret);
            return -1;
        }
        // Stays 0 when nothing arrives within the one-second wait, so a silent printer reports 0.
        byte recvStatus = 0;

        long lstart = System.currentTimeMillis();
        do {
            ret = comm.commRead(bRet, bRet.length);
            if (ret > 0 ) {
                recvStatus = bRet[0];
                break;
            }
        } while (System.currentTimeMillis() - lstart < 1000);

        LogUtils.debug("getStatus status {}", String.format("0x%02X", recvStatus));
        // Only the first reply byte is checked, against the same three values as the asynchronous
        // startPrint.
        if (recvStatus == 0x16 ||recvStatus == 0x72 || recvStatus == 0x32) {
            return -1005;
        } else {
            return 0;
        }
    }

    /**
     * 关闭设备
     */
    public void close(){

        // Clears both fields even when comm came from open(CommInterface), so a later
        // open(Context) looks the USB device up again.
        if (comm != null) {
            comm.commClose();
        }
        comm = null;
        usbComm = null;
    }

    /**
     * 设备是否已经关闭
     * @return 是否关闭
     */
    public boolean isDeviceClosed() {
        // Closed means only that comm is null; it is set by open(CommInterface) and cleared by
        // close.
        if(comm == null){
            LogUtils.debug("Device is closed!");
            return true;
        }
        return false;
    }

}
