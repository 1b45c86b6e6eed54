package com.ralnevio.documentreader.api.completions;

/**
 * Asked, before the chip is read, whether the NFC session may run.
 */
public interface IRfidReaderRequest {
    /**
     * Returning false keeps the NFC session from running.
     */
    boolean onRequestReceived();
}
