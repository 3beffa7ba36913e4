/*
 * Wraps a native barcode engine so that a frame's bytes come back as one decoded string. The
 * constructor opens the engine for a frame size, setSymbologies picks which code types it looks
 * for, decodeImage runs it and parses its packed byte result, and close disconnects it. Each
 * decodeImage call reuses one DecodeResult, so every decode overwrites the last.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.scanner.SymbolEnum;
import com.srt.decoder.DecodeResult;
import com.srt.decoder.Decoder;

import java.util.EnumSet;
import java.util.Set;

class SymbolDecoder implements BarcodeDecoder {

    private boolean fullEngine;//引擎初始化返回值是否为1
    private Decoder decoder;//动态链接库核心类
    private DecodeResult decodeResult = new DecodeResult();//动态库解码后的结果

    SymbolDecoder(int w, int h) {
        decoder = new Decoder();
        //初始化解码引擎
        int error = decoder.InitDecoderEngine(w, h);
        LogUtils.info("初始化纽特捷返回{}",error);
        // Only 1 and 2 are accepted; any other value disconnects the engine and throws, so no
        // instance exists after a failed start.
        if (error == 1 || error == 2) {
            fullEngine = error == 1;
        } else {
            decoder.disconnectFromDecoder();
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void setSymbologies(Set<SymbolEnum> symbologies) {
        decoder.setDecodeSearchLimit(200);
        decoder.setDecodeAttemptLimit(400);
        if (symbologies != null) {
            // Disabling every symbology first leaves exactly the given set enabled, and an empty
            // set enables none. Codes are passed by SymbolEnum ordinal, so reordering that enum
            // changes what gets enabled.
            EnumSet<SymbolEnum> enumSet = EnumSet.allOf(SymbolEnum.class);
            LogUtils.info("设置码制 {}",symbologies);
            for (SymbolEnum symbol : enumSet) {
                decoder.disableSymbology(symbol.ordinal());
            }
            for (SymbolEnum symbology : symbologies) {
                decoder.enableSymbology(symbology.ordinal());
            }
        } else {
            // With null, this fixed list is enabled without disabling anything first, so
            // symbologies enabled by an earlier call stay on.
            decoder.enableSymbology(SymbolEnum.EAN8.ordinal());
            decoder.enableSymbology(SymbolEnum.UPCE0.ordinal());
            decoder.enableSymbology(SymbolEnum.UPCE1.ordinal());
            decoder.enableSymbology(SymbolEnum.UPCA.ordinal());
            decoder.enableSymbology(SymbolEnum.EAN13.ordinal());
            decoder.enableSymbology(SymbolEnum.COMPOSITE.ordinal());
            decoder.enableSymbology(SymbolEnum.RSS.ordinal());
            decoder.enableSymbology(SymbolEnum.CODABAR.ordinal());
            decoder.enableSymbology(SymbolEnum.CODE39.ordinal());
            decoder.enableSymbology(SymbolEnum.CODE93.ordinal());
            decoder.enableSymbology(SymbolEnum.CODE128.ordinal());
            decoder.enableSymbology(SymbolEnum.PDF417.ordinal());
            decoder.enableSymbology(SymbolEnum.QR.ordinal());
            decoder.enableSymbology(SymbolEnum.DATAMATRIX.ordinal());
        }
    }


    /**
     * 解码图片
     */
    @Override
    public String decodeImage(byte[] imageData, int width, int height) {

        //调用动态库的扫码
        decoder.RunDecodeImage(imageData, decodeResult, width, height);

        // Kept when the count byte is zero or negative, or when the first and last codes of a
        // multi-code result differ.
        String result = "Newtologic@multicode";

        if (decodeResult.length > 0) {
            if (decodeResult.byteBarcodeData == null) {
                return null;
            }
            // As read here, byte 0 is the code count, bytes 1-2 and 3-4 are big-endian lengths of
            // the first and last codes, and the first code's text starts at offset 5.
            byte count = decodeResult.byteBarcodeData[0];

            LogUtils.debug("lrf_log,decode count:" + count + " length:" + decodeResult.length);
            if (count == 0x01) {//单条码
                byte[] tmp1 = new byte[2];
                System.arraycopy(decodeResult.byteBarcodeData, 1, tmp1, 0, tmp1.length);
                int length1 = bytesToInt(tmp1);
                // For example, length bytes 0x00 0x0D give 13, so the text is bytes 5 to 17,
                // decoded with the platform default charset.
                result = new String(decodeResult.byteBarcodeData, 5, length1);
                LogUtils.debug("lrf_log,decode length1:" + length1 + " content1:" + result);
            } else if (count > 1) {//多条码，首尾两个结果相同则认为是正常结果

                byte[] tmp1 = new byte[2];
                LogUtils.debug(ByteUtils.byteArray2HexString(decodeResult.byteBarcodeData));
                System.arraycopy(decodeResult.byteBarcodeData, 1, tmp1, 0, tmp1.length);
                int length1 = bytesToInt(tmp1);
                System.arraycopy(decodeResult.byteBarcodeData, 3, tmp1, 0, tmp1.length);
                int length2 = bytesToInt(tmp1);

                String str1 = new String(decodeResult.byteBarcodeData, 5, length1);
                // The last code is cut from the end of the buffer using the second length, so it
                // can be compared with the first.
                String str2 = new String(decodeResult.byteBarcodeData,
                        decodeResult.byteBarcodeData.length - length2, length2);

                LogUtils.debug(" {} =  {}:",str1,str2);
                result = str1.equals(str2) ? str1 : result;
            }
        } else {
            // A non-positive length means nothing was decoded, which is reported as null.
            result = null;
        }
        return result;
    }

    /**
     * 大端字节数组转int（最多取前4字节），空数组返回-1
     */
    public static int bytesToInt(byte[] src) {
        if (src == null || src.length == 0) {
            return -1;
        }
        byte[] b = new byte[4];
        // Only the first four bytes count. Shorter input is right-aligned into b so it reads as
        // big-endian with leading zeros: {0x01, 0x2C} becomes 0x0000012C, which is 300.
        int length = src.length > 4 ? 4 : src.length;

        System.arraycopy(src, 0, b, 4 - length, length);
        return (b[0] & 0xFF) << 24
                | (b[1] & 0xFF) << 16
                | (b[2] & 0xFF) << 8
                | (b[3] & 0xFF);
    }

    @Override
    public void close() {
        decoder.disconnectFromDecoder();
    }
}
