/*
 * Holds one image-comparison authenticity element and converts it to and from JSON. Parsing first
 * runs the parent's JSON parser on the same object and copies its status, type and diagnose onto a
 * new instance, then reads the percent, the light index, both image containers and the area.
 * Serialization starts from the parent's JSON text and adds these keys on top. In both directions
 * JSON errors are caught and the caller gets null instead of an exception.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocReaderFieldRect;
import com.ralnevio.documentreader.api.results.DocumentReaderImageContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderIdentResult extends DocumentReaderAuthenticityElement {

    /**
     * the natural image, displaying the neccesary security properties on it
     */
    @Nullable
    public DocumentReaderImageContainer etalonImage;
    /**
     * the image, captured during the document scanning
     */
    @Nullable
    public DocumentReaderImageContainer image;
    /**
     * Filled with optInt, so a missing or non-numeric "PercentValue" reads as 0, the same as a
     * real 0.
     */
    public int percentValue;
    @Nullable
    public DocReaderFieldRect area;
    public int lightIndex;

    @Nullable
    public static DocumentReaderIdentResult fromJson(String serialized)
    {
        // Null or empty text gives null without any attempt to parse.
        if (serialized == null || serialized.isEmpty())
            return null;

        DocumentReaderIdentResult element = null;
        try {
            // This overload only turns text into a JSONObject and delegates; malformed text is
            // caught below, so the method returns null.
            element = fromJson(new JSONObject(serialized));
        } catch (JSONException ex) {
            RegulaLog.d(ex);
        }
        return element;
    }

    @Nullable
    public static DocumentReaderIdentResult fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        // If the parent parser returns null, the three inherited fields keep their defaults but
        // the instance is still built and returned.
        DocumentReaderAuthenticityElement source = DocumentReaderAuthenticityElement.fromJson(obj);
        DocumentReaderIdentResult element = new DocumentReaderIdentResult();
        if (source != null) {
            element.status = source.status;
            element.elementType = source.elementType;
            element.elementDiagnose = source.elementDiagnose;
        }

        element.percentValue = obj.optInt("PercentValue");
        // optJSONObject gives null when the key is missing or is not an object, and that null goes
        // straight to the container parser.
        element.etalonImage  = DocumentReaderImageContainer.fromJson(obj.optJSONObject("EtalonImage"));
        element.image = DocumentReaderImageContainer.fromJson(obj.optJSONObject("Image"));
        element.lightIndex = obj.optInt("LightIndex");
        element.area = DocReaderFieldRect.fromJson(obj.optJSONObject("Area"));

        return element;
    }

    @Nullable
    @Override
    public String toJson() {
        // The subclass keys are merged into the parent's output, so nothing is produced unless the
        // parent yields non-empty JSON text.
        String firstPartJson = super.toJson();
        if (firstPartJson == null || firstPartJson.isEmpty())
            return null;

        try {
            JSONObject obj = new JSONObject(firstPartJson);
            // Both ints are always written, zeros included, so the keys exist even for a default
            // instance.
            obj.put("PercentValue", percentValue);
            obj.put("LightIndex", lightIndex);

            // Each child's text is parsed back into a JSONObject so it nests as an object rather
            // than as a quoted string; a child returning null leaves its key out.
            if (etalonImage != null) {
                String json = etalonImage.toJson();
                if (json != null)
                    obj.put("EtalonImage", new JSONObject(json));
            }

            if (image != null) {
                String json = image.toJson();
                if (json != null)
                    obj.put("Image", new JSONObject(json));
            }

            if (area != null) {
                String json = area.toJson();
                if (json != null)
                    obj.put("Area", new JSONObject(json));
            }
            return obj.toString();
        }
        catch (Exception ex) {
            // Any failure here, including reparsing a child's output, ends in null rather than
            // partially built JSON.
            RegulaLog.d(ex);
        }

        return null;
    }
}
