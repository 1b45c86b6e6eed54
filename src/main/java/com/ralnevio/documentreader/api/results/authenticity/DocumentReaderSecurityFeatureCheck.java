/*
 * Holds a security-feature authenticity element that adds one rectangle to the inherited status,
 * type and diagnose, and converts it to and from JSON. Parsing reuses the parent's parser for the
 * shared fields; serialization extends the parent's JSON text with an "ElementRect" object.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocReaderFieldRect;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderSecurityFeatureCheck extends DocumentReaderAuthenticityElement {

    /**
     * Starts as an empty rectangle, but fromJson replaces it with whatever the rectangle parser
     * returns for "ElementRect", which it receives as null when the key is missing.
     */
    @Nullable
    public DocReaderFieldRect elementRect = new DocReaderFieldRect();

    @Nullable
    public static DocumentReaderSecurityFeatureCheck fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        DocumentReaderSecurityFeatureCheck element = null;
        try {
            // Malformed text is caught and gives null instead of an exception.
            element = fromJson(new JSONObject(serialized));
        } catch (JSONException ex) {
            RegulaLog.d(ex);
        }
        return element;
    }

    @Nullable
    public static DocumentReaderSecurityFeatureCheck fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        // If the parent parser returns null, the inherited fields keep their defaults and the
        // instance is still returned.
        DocumentReaderAuthenticityElement source = DocumentReaderAuthenticityElement.fromJson(obj);
        DocumentReaderSecurityFeatureCheck element = new DocumentReaderSecurityFeatureCheck();

        if (source != null) {
            element.status = source.status;
            element.elementType = source.elementType;
            element.elementDiagnose = source.elementDiagnose;
        }

        element.elementRect = DocReaderFieldRect.fromJson(obj.optJSONObject("ElementRect"));

        return element;
    }

    @Nullable
    @Override
    public String toJson() {
        String firstPartJson = super.toJson();
        if (firstPartJson == null || firstPartJson.isEmpty())
            return null;

        try {
            JSONObject obj = new JSONObject(firstPartJson);
            // The rectangle's text is reparsed so it nests as an object; a null rectangle or a
            // null result from it leaves the key out.
            if (elementRect != null) {
                String json = elementRect.toJson();
                if (json != null)
                    obj.put("ElementRect", new JSONObject(json));
            }
            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
