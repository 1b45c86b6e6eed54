/*
 * Only declares a listener interface that receives response APDUs as byte arrays.
 */
package com.ralnevio.documentreader.api.ble;

public class BLEWrapper {

    public interface IBleNfcApduListener {
        void onResponseApduAvailable(byte[] apdu);
    }
}
