package com.ralnevio.documentreader.api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.Nullable;

/**
 * Holds the encoded bytes of an image from the results.
 */
public class DocReaderBitmap {
    public byte[] data;

    /**
     * Null when there is no image or the bytes cannot be decoded.
     */
    @Nullable
    public Bitmap getBitmap() {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Nullable
    protected String imageBase64() {
        if (data == null || data.length == 0) {
            return null;
        }
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside a JSON string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
