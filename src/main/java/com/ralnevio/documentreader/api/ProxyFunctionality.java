package com.ralnevio.documentreader.api;

/**
 * Reads the reader's current functionality settings for the SDK's own classes.
 */
class ProxyFunctionality {

    /**
     * Both read the live settings on every call, so a change shows at the next call.
     */
    static boolean doRecordProcessingVideo() {
        return DocumentReader.Instance().functionality().isDoRecordProcessingVideo();
    }

    static boolean isPictureOnBoundsReady() {
        return DocumentReader.Instance().functionality().isPictureOnBoundsReady();
    }
}
