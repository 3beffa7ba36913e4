package com.dorvovan.oaf.apiv3.device.barcode;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class YuvImageConverter {

    /**
     * Converts a YUV_420_888 image into a packed byte array.
     *
     * @param mImage the source image
     * @param type   0:YUV420P 1:YUV420SP(NV12) 2:YVU420SP(NV21)
     * @return the Y plane followed by the U/V data in the requested layout
     */
    public static byte[] convertYuv420(Image mImage, int type){

        Image.Plane[] planes = mImage.getPlanes();
        int w = mImage.getWidth();
        int h = mImage.getHeight();

        // YUV_420_888 reports 12 bits per pixel, so 640x480 gives 460800 bytes: 307200 of Y, then
        // 76800 each of U and V.
        byte [] yuvData = new byte[w*h*ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)/8];

        //Each plane is read with its own pixel stride and row stride, since the U/V
        //planes may be interleaved (pixel stride 2) or planar (pixel stride 1).

        int rowStride = 0;
        int pixelStride = 0;
        int pos = 0;
        ByteBuffer buffer = null;

        //U and V are subsampled by 2 in both directions.
        byte[] uBuffer = new byte[w*h/4];
        byte[] vBuffer = new byte[w*h/4];

        // Planes are taken in Y, U, V order by index.
        for(int i = 0; i<planes.length; i++)
        {
            pixelStride = planes[i].getPixelStride();
            rowStride = planes[i].getRowStride();
            buffer = planes[i].getBuffer();

            // The whole plane buffer is copied so the stride arithmetic below indexes from its
            // start.
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            if(i == 0)
            {
                //Y VALUES
                int srcOffset = 0;
                int sliceWidth = w;
                int sliceHeight = h;

                for( int y = 0; y < sliceHeight; y++ )
                {
                    // Only w bytes are copied per row, so the rowStride - w padding bytes are
                    // skipped.
                    System.arraycopy(bytes, srcOffset, yuvData, pos, sliceWidth);
                    srcOffset += rowStride;
                    pos += sliceWidth;
                }
            }
            else if(i == 1) {
                //U VALUES
                int offset = 0;
                int srcOffset = 0;
                int sliceWidth = w/2;
                int sliceHeight = h/2;

                // With pixelStride 2 the inner loop advances w bytes per row, and with 1 it
                // advances w/2, so the padding step lands on the next row start. Example: w=640,
                // rowStride=640, pixelStride 2 adds 0.
                for (int y = 0; y < sliceHeight; y++) {
                    for (int j = 0; j < sliceWidth; j++) {
                        uBuffer[offset+j] = bytes[srcOffset];
                        srcOffset +=pixelStride;
                    }

                    //skip the padding at the end of the row
                    if( pixelStride == 2)
                        srcOffset += (rowStride-w);
                    else if( pixelStride == 1)
                        srcOffset += (rowStride-w/2);
                    offset+=sliceWidth;
                }
            }
            else if(i == 2) {
                //V VALUES
                int offset = 0;
                int srcOffset = 0;
                int sliceWidth = w/2;
                int sliceHeight = h/2;

                for (int y = 0; y < sliceHeight; y++) {
                    for (int j = 0; j < sliceWidth; j++) {
                        vBuffer[offset+j] = bytes[srcOffset];
                        srcOffset +=pixelStride;
                    }

                    //skip the padding at the end of the row
                    if( pixelStride == 2)
                        srcOffset += (rowStride - w);
                    else if( pixelStride == 1)
                        srcOffset += (rowStride - w/2);
                    offset+=sliceWidth;
                }
            }
        }

        // Here pos is w*h. Any type other than 0-2 leaves the chroma part zero-filled.
        switch (type){
            case 0:
                // YUV420P is the whole U block followed by the whole V block.
                System.arraycopy(uBuffer, 0, yuvData, pos, uBuffer.length);
                System.arraycopy(vBuffer, 0, yuvData, pos+uBuffer.length, vBuffer.length);
                break;
            case 1:
                // NV12 interleaves U then V, and the 2*w*h/4 bytes exactly fill the rest of
                // yuvData.
                for (int j = 0; j < vBuffer.length; j++) {
                    yuvData[pos++] = uBuffer[j];
                    yuvData[pos++] = vBuffer[j];
                }
                break;
            case 2:
                // NV21 is the same with V first.
                for (int j = 0; j < vBuffer.length; j++) {
                    yuvData[pos++] = vBuffer[j];
                    yuvData[pos++] = uBuffer[j];
                }
                break;
        }
        return yuvData;
    }
}
