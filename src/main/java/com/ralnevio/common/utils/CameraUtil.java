package com.ralnevio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraUtil {

    /**
     * Decodes an encoded image (the camera's JPEG), halving the size while both sides stay at
     * least the requested ones. Returns null when the data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int inSampleSize = 1;
        // 4000 x 3000 with 1000 x 750 asked: 2 gives 2000 x 1500 and 4 gives 1000 x 750, while 8
        // would fall below, so 4 is used. Undecodable data leaves the size negative and the sample
        // at 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
