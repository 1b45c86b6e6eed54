package com.ralnevio.documentreader.api;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

/**
 * Sends each APDU the core asks for to the current chip and hands back its response; a failed
 * exchange gives a response holding null.
 */
class UniversalDataTransceiver implements CoreWrapper.DataTransceiver {
    /**
     * Left null, a send throws inside the try and still returns a response with no payload.
     */
    IUniversalNfcTag nfcTag;

    @Override
    public RequestResponseData send(RequestResponseData request) {
        // Created before the exchange so the caller always gets an object back, even when the chip
        // fails.
        RequestResponseData response = new RequestResponseData();
        try {
            response.setRequestResponse(nfcTag.transceive((byte[]) request.getRequestResponse()));
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return response;
    }
}
