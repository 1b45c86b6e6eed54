package com.ralnevio.documentreader.api.nfc;

import java.io.IOException;

/**
 * Placeholder handed to the reading task when the chip is reached through another tag, which
 * stays on the data transceiver.
 */
public class EmptyTag implements IUniversalNfcTag {

    @Override
    public byte[] transceive(byte[] apdu) throws IOException {
        // Every exchange fails, so nothing reaches a chip through this tag.
        throw new IOException("No chip behind an empty tag");
    }
}
