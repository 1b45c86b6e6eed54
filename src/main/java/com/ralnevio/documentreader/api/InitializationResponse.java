/*
 * Reads one flag, rfidAvailable, from the core's init JSON. A null object or a missing key leaves
 * it false. InitTask passes the whole init reply here.
 */
package com.ralnevio.documentreader.api;

import org.json.JSONObject;

/**
 * What the core reported about its own modules at init.
 */
public class InitializationResponse {
    private boolean rfidAvailable;

    public boolean isRfidAvailable() {
        return rfidAvailable;
    }

    static InitializationResponse fromJson(JSONObject json) {
        InitializationResponse response = new InitializationResponse();
        if (json != null) {
            response.rfidAvailable = json.optBoolean("rfidAvailable");
        }
        return response;
    }
}
