/*
 * Wraps the native WSQ calls with file reading and writing around a fixed 256x360 buffer.
 * Decompression loads a whole file, copies it into that buffer and lets the native call rewrite
 * the buffer in place. Compression copies the image to 256*360 bytes, compresses it in place and
 * writes the first outLen bytes to the given path. Native status 1 maps to 0 and anything else to
 * -1, and the public methods turn -1 into null or false.
 */
package com.soldeza.iso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class WsqUtils {


    /**
     * 解析WSQ文件
     */
    public byte[] decompressWSQ(String file) {
        // 256*360 = 92160 bytes; a compressed file longer than this is rejected below, because the
        // native call decodes inside this same buffer.
        int bufferSize = 256*360;
        byte[] wsqRaw = loadFile(file);
        if (null == wsqRaw) {
            return null;
        }
        int wsqRawLength = wsqRaw.length;
        if (wsqRawLength > bufferSize) {
            return null;
        }
        byte[] image = new byte[bufferSize];

        int[] width = new int[1];
        int[] height = new int[1];
        int[] ppi = new int[1];
        int s = decompressWSQ(wsqRaw,wsqRawLength,image,width,height,ppi);
        // The whole 92160-byte buffer is returned; the decoded width, height and ppi are not
        // checked.
        return s == 0 ? image : null;
    }




    /**
     * 压缩bmp图片以及wst文件
     */
    public boolean compressWSQ(byte[] imgBuffer, String path) {
        if (null == imgBuffer || imgBuffer.length == 0) {
            return false;
        }
        byte[] btWsqBuf = new byte[256 * 360];
        int[] dataLen = new int[1];
        int s = compressWSQ(imgBuffer,256,360,500,10, btWsqBuf, dataLen);
        return s == 0 ? saveFile(path,btWsqBuf,dataLen[0]) : false;
    }


    /**
     * 解析wst文件，得到256*360的bmp
     */
    private int decompressWSQ(byte[] array, int arrayLength, byte[] image, int[] width, int[] height, int[] ppi) {
        // Guards the arraycopy below, which would throw if the length were negative or past the
        // end of either array.
        if (arrayLength < 0 || arrayLength > array.length || arrayLength > image.length) {
            return -1;
        }
        System.arraycopy(array, 0, image, 0, arrayLength);
        int s = SoldezaISO.zzFP_Decompress(image, arrayLength, width, height, ppi);
        return s == 1 ? 0 : -1;
    }

    /**
     *
     * @param width  256
     * @param height  360
     * @param ppi  500
     * @param bRate 10
     */
    private int compressWSQ(byte[] imgBuffer, int width, int height, int ppi, int bRate, byte[] wsqBuf, int[] outLen) {
        // Truncates or zero-pads the input to exactly width*height bytes, e.g. 92160 for 256x360,
        // since the native call compresses this array in place.
        byte[] btWsqBuf = Arrays.copyOf(imgBuffer, width * height);
        // bRate = 10
        int s = SoldezaISO.zzFP_Compress2(btWsqBuf, width, height, outLen, bRate, ppi);
        System.arraycopy(btWsqBuf, 0, wsqBuf, 0, outLen[0]);
        return s == 1 ? 0 : -1;
    }





    private boolean saveFile(String path, byte[] outBuffer, int length) {
        try {
            try (FileOutputStream fops = new FileOutputStream(new File(path))) {
                fops.write(outBuffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte[] loadFile(String path) {
        int wsqLen, readLen;
        byte[] wsqRaw;
        try (FileInputStream fips = new FileInputStream(new File(path))) {
            // available() is taken as the file size; a short read makes the method return null at
            // the end.
            wsqLen = fips.available();
            wsqRaw = new byte[wsqLen];
            readLen = fips.read(wsqRaw);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return readLen == wsqLen ? wsqRaw : null;
    }





}
