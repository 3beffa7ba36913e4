// Stand-in for the zxing demo library's encoder (com.zxing.encoding, not served by any
// registry). It hands the work on to QrCodeGenerator, which uses zxing core.
package com.zxing.encoding;

import android.graphics.Bitmap;

import app.pelvivex.utils.QrCodeGenerator;

import com.google.zxing.WriterException;

public class EncodingHandler {

    // 生成 size x size 像素的二维码位图
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        return QrCodeGenerator.generateBitmap(content, size);
    }
}
