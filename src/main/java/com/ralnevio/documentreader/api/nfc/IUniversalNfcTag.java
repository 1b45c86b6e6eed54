package com.ralnevio.documentreader.api.nfc;

import java.io.IOException;

/**
 * A chip the reader talks to in ISO 7816-4 APDUs: one command in, its response out.
 */
public interface IUniversalNfcTag {
    /**
     * Failures surface as IOException; the data transceiver catches and logs them.
     */
    byte[] transceive(byte[] apdu) throws IOException;
}
