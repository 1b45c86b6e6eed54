/*
 * Holds the two bounds of a certificate's validity period and converts them from and to JSON. Each
 * bound is handed to Value's own fromJson and toJson.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * The validity period of a certificate, under the JSON keys "NotBefore" and "NotAfter".
 */
public class Validity {
    @Nullable
    public Value notBefore;
    @Nullable
    public Value notAfter;

    @Nullable
    public static Validity fromJson(JSONObject json) {
        if (json == null) return null;
        Validity validity = new Validity();
        // A missing or non-object bound leaves the field null, because Value.fromJson returns null
        // for null input.
        validity.notBefore = Value.fromJson(json.optJSONObject("NotBefore"));
        validity.notAfter = Value.fromJson(json.optJSONObject("NotAfter"));
        return validity;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // A null bound, or one whose toJson gave null, is left out of the output instead of
            // being written as a null value.
            if (notBefore != null) {
                String value = notBefore.toJson();
                if (value != null) json.put("NotBefore", new JSONObject(value));
            }
            if (notAfter != null) {
                String value = notAfter.toJson();
                if (value != null) json.put("NotAfter", new JSONObject(value));
            }
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
