package com.ralnevio.documentreader.api;

import org.json.JSONObject;

/**
 * What the licence allows, as the core reported it at init.
 */
public class License {
    private boolean rfidAvailable;

    public boolean isRfidAvailable() {
        return rfidAvailable;
    }

    /**
     * A null json or a missing "rfidAvailable" gives false.
     */
    static License fromJson(JSONObject json) {
        License license = new License();
        if (json != null) {
            license.rfidAvailable = json.optBoolean("rfidAvailable");
        }
        return license;
    }
}
