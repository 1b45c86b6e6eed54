/*
 * Converts one chip value between its four fields and a JSON object. fromJson fills absent keys
 * with empty strings and zeros through the opt getters, and toJson writes all four keys back.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * A value read from the chip with its length, status and format, under the JSON keys "Data",
 * "Length", "Status" and "Format".
 */
public class Value {
    @Nullable
    public String data;
    public int length;
    /**
     * Kept as a long and read with optLong, so a status beyond the int range is not cut down.
     */
    public long status;
    @Nullable
    public String format;

    @Nullable
    public static Value fromJson(JSONObject json) {
        if (json == null) return null;
        Value value = new Value();
        value.data = json.optString("Data");
        value.length = json.optInt("Length");
        value.status = json.optLong("Status");
        value.format = json.optString("Format");
        return value;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null data or format is simply
            // absent and reads back as an empty string.
            json.put("Data", data);
            json.put("Length", length);
            json.put("Status", status);
            json.put("Format", format);
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
