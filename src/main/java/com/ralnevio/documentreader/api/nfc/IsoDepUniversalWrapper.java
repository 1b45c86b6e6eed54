/*
 * Adapts an Android IsoDep tag to the single-APDU interface, opening its connection lazily.
 */
package com.ralnevio.documentreader.api.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * The device's own NFC tag, connected on the first APDU.
 */
public class IsoDepUniversalWrapper implements IUniversalNfcTag {
    private final IsoDep isoDep;

    public IsoDepUniversalWrapper(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    @Override
    public byte[] transceive(byte[] apdu) throws IOException {
        // Checked on every call so an open connection is reused; a failed connect throws
        // IOException.
        if (!isoDep.isConnected()) {
            isoDep.connect();
        }
        return isoDep.transceive(apdu);
    }
}
