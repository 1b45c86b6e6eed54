/*
 * Converts a certificate record between JSON with keys "Data" and "Length" and two public fields.
 * The String overload of fromJson parses the text and delegates to the JSONObject overload, and
 * toJson writes the same keys back.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class CertificateData {
    @Nullable
    public String data;
    public int length;

    @Nullable
    public static CertificateData fromJson(String json) {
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
    public static CertificateData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        CertificateData result = new CertificateData();

        // Missing keys fall back to org.json defaults: "Data" becomes the empty string and
        // "Length" becomes 0, so data is never null after parsing.
        result.data = json.optString("Data");
        result.length = json.optInt("Length");

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("Data", data);
            json.put("Length", length);

            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
