package com.ralnevio.documentreader.api.results.authenticity;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * One checked element of an authenticity check: its status (0 failed, 1 ok, 2 not done), type
 * and diagnose, under the JSON keys "Status", "ElementType" and "ElementDiagnose".
 */
public class DocumentReaderAuthenticityElement {
    public int status;
    public int elementType;
    public int elementDiagnose;

    @Nullable
    public static DocumentReaderAuthenticityElement fromJson(JSONObject json) {
        // Null input gives null. Missing "ElementType" and "ElementDiagnose" read as 0.
        if (json == null) return null;
        DocumentReaderAuthenticityElement element = new DocumentReaderAuthenticityElement();
        // A missing "Status" reads as 2, not done, so an absent value never counts as a failure
        // (0).
        element.status = json.optInt("Status", 2);
        element.elementType = json.optInt("ElementType");
        element.elementDiagnose = json.optInt("ElementDiagnose");
        return element;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("Status", status);
            json.put("ElementType", elementType);
            json.put("ElementDiagnose", elementDiagnose);
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
