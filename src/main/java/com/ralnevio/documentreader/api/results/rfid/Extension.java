/*
 * Converts a signed-attribute record between JSON with keys "Data" and "Type" and two string
 * fields. fromJson(String) parses the text and calls fromJson(JSONObject), and toJson writes both
 * keys back.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class Extension {
    @Nullable
    public String data;
    @Nullable
    public String type;

    @Nullable
    public static Extension fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            // Malformed JSON throws inside the JSONObject constructor; the exception goes to
            // RegulaLog.d and the caller gets null.
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static Extension fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Extension result = new Extension();

        result.data = json.optString("Data");
        result.type = json.optString("Type");

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("Data", data);
            json.put("Type", type);

            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
