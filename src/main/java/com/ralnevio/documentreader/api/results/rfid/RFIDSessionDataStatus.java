/*
 * Converts a record of seven int fields keyed "AA", "BAC", "CA", "PA", "PACE", "TA" and
 * "overallStatus". RFIDSessionData reads it from "RFID_Session_Data_Status" through
 * fromJson(JSONObject) and nests the output of toJson under the same key.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class RFIDSessionDataStatus {
    public int AA;
    public int BAC;
    public int CA;
    public int PA;
    public int PACE;
    public int TA;
    public int overallStatus;

    @Nullable
    public static RFIDSessionDataStatus fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static RFIDSessionDataStatus fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        RFIDSessionDataStatus result = new RFIDSessionDataStatus();

        // Each missing or non-numeric key reads as 0, so an absent key and a stored 0 parse the
        // same. For example, {"PA":1} gives PA 1 and the other six fields 0.
        result.AA = json.optInt("AA");
        result.BAC = json.optInt("BAC");
        result.CA = json.optInt("CA");
        result.PA = json.optInt("PA");
        result.PACE = json.optInt("PACE");
        result.TA = json.optInt("TA");
        result.overallStatus = json.optInt("overallStatus");

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            // Key spelling, including the lower-camel "overallStatus", matches the names read in
            // fromJson, so the output parses back to the same values.
            json.put("AA", AA);
            json.put("BAC", BAC);
            json.put("CA", CA);
            json.put("PA", PA);
            json.put("PACE", PACE);
            json.put("TA", TA);
            json.put("overallStatus", overallStatus);

            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
