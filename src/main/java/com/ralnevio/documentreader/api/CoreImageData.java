package com.ralnevio.documentreader.api;

import com.ralnevio.core.ImageResult;

/**
 * One page image on its way to the core, converted to the core's own image class.
 */
public class CoreImageData {
    byte[] imgBytes;
    int pageIndex;
    int width;
    int height;
    int type;
    int light;

    static Class<?> getImageResultClass() {
        return ImageResult.class;
    }

    /**
     * Copies each field into a new ImageResult; imgBytes is assigned, not copied, so the core
     * object and this one share the same byte array.
     */
    Object getImageResult() {
        ImageResult result = new ImageResult();
        result.imgBytes = imgBytes;
        result.pageIndex = pageIndex;
        result.width = width;
        result.height = height;
        result.type = type;
        result.light = light;
        return result;
    }
}
