/*
 * Declares static native entry points into the soldeza-iso-lib shared library. They cover template
 * extraction, verification, search, WSQ compression and decompression, and scoring; WsqUtils uses
 * the compress and decompress pair.
 */
package com.soldeza.iso;

class SoldezaISO {
    static {
        // Runs once when the class is first used; if the library cannot be loaded, the class fails
        // to initialize and none of its methods can be called.
        System.loadLibrary("soldeza-iso-lib");
    }

    public static native String zzGetFpVersion_ISO();

    public static native int zzGetTz_ISO(byte[] img, byte[] ret);

    public static native int zzGetTz152x200_ISO(byte[] img, byte[] ret);

    public static native int zzGetTz208x288_ISO(byte[] img, byte[] ret);

    public static native int zzGetTz152x200_ANSI(byte[] img, byte[] ret);

    public static native int zzGetTz208x288_ANSI(byte[] img, byte[] ret);

    public static native int zzVerifyFingerPrint_ISO(byte[] img, byte[] tz, int level);

    public static native int zzVerifyFingerPrint_ANSI(byte[] img, byte[] tz, int level);

    public static native int zzFPSearch_ISO(byte[] tz, int count, byte[] matchTz);

    public static native int zzFP_Compress2(byte[] buf, int width, int height, int[] dataLen, int bRate, int ppi);

    public static native int zzFP_Decompress(byte[] buf, int dataLen, int[] width, int[] height, int[] ppi);

    public static native int zzFP_GetFeatureScore(byte[] buf, int dataLen, int ppi, byte[] ret);

    public static native int zzFP_GetQualityScore(byte[] buf, int dataLen, int ppi, byte[] ret);
}
