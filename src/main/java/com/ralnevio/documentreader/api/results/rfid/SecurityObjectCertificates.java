/*
 * Wraps one CertificateData under the JSON key "Certificate_Data". File.fromJson hands it the
 * "SecurityObject_Certificates" object, and toJson serializes the nested certificate, re-parses it
 * and embeds it.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class SecurityObjectCertificates {
    @Nullable
    public CertificateData securityObject;

    @Nullable
    public static SecurityObjectCertificates fromJson(String json) {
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
    public static SecurityObjectCertificates fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        SecurityObjectCertificates result = new SecurityObjectCertificates();

        // When "Certificate_Data" is absent, optJSONObject gives null and CertificateData.fromJson
        // returns null, so the wrapper exists with a null securityObject.
        result.securityObject = CertificateData.fromJson(json.optJSONObject("Certificate_Data"));

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            // A null securityObject, or a null from its toJson, leaves the key out and the output
            // is "{}".
            if (securityObject != null) {
                String nestedJsonString = securityObject.toJson();
                if (nestedJsonString != null) {
                    json.put("Certificate_Data", new JSONObject(nestedJsonString));
                }
            }

            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
