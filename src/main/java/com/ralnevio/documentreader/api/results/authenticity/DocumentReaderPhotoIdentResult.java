/*
 * Holds a photo-identification authenticity element with three reserved ints, a light index, a
 * result code, an area and two image lists, and converts it to and from JSON. The JSON-object
 * parser reuses the parent's parser for the shared status, type and diagnose fields and then reads
 * its own keys. The image lists are nested one level deep, under "ResultImages" and "SourceImage",
 * each wrapping an "Images" array, and toJson writes them back in that same shape. Parse and write
 * errors are caught and turned into null.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocReaderFieldRect;
import com.ralnevio.documentreader.api.results.DocumentReaderImageContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderPhotoIdentResult extends DocumentReaderAuthenticityElement {

    /**
     * The reserved values are not interpreted here; they are read with optInt (0 when absent) and
     * written back unchanged.
     */
    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int lightIndex;
    public int result;
    @Nullable
    public DocReaderFieldRect area;

    @NonNull
    public List<DocumentReaderImageContainer> resultImages = new ArrayList<>();
    @NonNull
    public List<DocumentReaderImageContainer> sourceImage = new ArrayList<>();

    @Nullable
    public static DocumentReaderPhotoIdentResult fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        DocumentReaderPhotoIdentResult element = null;
        try {
            // The string overload only parses the text; bad JSON is caught and the method returns
            // null.
            element = fromJson(new JSONObject(serialized));
        } catch (JSONException ex) {
            RegulaLog.d(ex);
        }
        return element;
    }

    @Nullable
    public static DocumentReaderPhotoIdentResult fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        // When the parent parser returns null, the inherited fields stay at their defaults and
        // parsing of this class's own keys still goes ahead.
        DocumentReaderAuthenticityElement source = DocumentReaderAuthenticityElement.fromJson(obj);
        DocumentReaderPhotoIdentResult element = new DocumentReaderPhotoIdentResult();

        if (source != null) {
            element.status = source.status;
            element.elementType = source.elementType;
            element.elementDiagnose = source.elementDiagnose;
        }

        element.reserved1 = obj.optInt("Reserved1");
        element.reserved2 = obj.optInt("Reserved2");
        element.reserved3 = obj.optInt("Reserved3");
        element.lightIndex = obj.optInt("LightIndex");
        element.result = obj.optInt("Result");
        element.area = DocReaderFieldRect.fromJson(obj.optJSONObject("Area"));

        // Replaced with a fresh empty list, so a missing or malformed "ResultImages" leaves an
        // empty list, never null.
        element.resultImages = new ArrayList<>();
        if (obj.has("ResultImages")) {
            JSONObject imagesObj = obj.optJSONObject("ResultImages");
            JSONArray images;
            // The expected shape is {"ResultImages": {"Images": [...]}}; if the wrapper is not an
            // object or has no "Images" array, the list stays empty.
            if (imagesObj != null && (images = imagesObj.optJSONArray("Images")) != null) {
                for (int i = 0; i < images.length(); ++i) {
                    // optJSONObject(i) gives null for entries that are not objects; whenever the
                    // container parser returns null the entry is dropped, so positions in the list
                    // need not match positions in the array.
                    DocumentReaderImageContainer img = DocumentReaderImageContainer.fromJson(images.optJSONObject(i));
                    if (img != null)
                        element.resultImages.add(img);
                }
            }
        }

        // Same reading rules as for the result images, applied to the "SourceImage" wrapper.
        element.sourceImage = new ArrayList<>();
        if (obj.has("SourceImage")) {
            JSONObject imagesObj = obj.optJSONObject("SourceImage");
            JSONArray images;
            if (imagesObj != null && (images = imagesObj.optJSONArray("Images")) != null) {
                for (int i = 0; i < images.length(); ++i) {
                    DocumentReaderImageContainer img = DocumentReaderImageContainer.fromJson(images.optJSONObject(i));
                    if (img != null)
                        element.sourceImage.add(img);
                }
            }
        }

        return element;
    }

    @Nullable
    @Override
    public String toJson() {
        // Output builds on the parent's JSON text; if the parent yields nothing, this method
        // returns null too.
        String firstPartJson = super.toJson();
        if (firstPartJson == null || firstPartJson.isEmpty())
            return null;

        try {
            JSONObject obj = new JSONObject(firstPartJson);
            obj.put("Reserved1", reserved1);
            obj.put("Reserved2", reserved2);
            obj.put("Reserved3", reserved3);
            obj.put("LightIndex", lightIndex);
            obj.put("Result", result);
            if (area != null) {
                String json = area.toJson();
                if (json != null)
                    obj.put("Area", new JSONObject(json));
            }
            // These scratch variables are shared by both list loops below and reassigned before
            // each use.
            JSONArray json;
            JSONObject container;
            String serialized;
            // The wrapper is written even for an empty list, giving {"Images": []}, so the shape
            // read by fromJson survives a round trip.
            if (resultImages != null) {
                json = new JSONArray();
                for (DocumentReaderImageContainer image : resultImages) {
                    // Null entries and entries whose own toJson returns null are skipped instead
                    // of being written as JSON nulls.
                    if (image == null)
                        continue;
                    serialized = image.toJson();
                    if (serialized != null)
                        json.put(new JSONObject(serialized));
                }
                container = new JSONObject();
                container.put("Images", json);
                obj.put("ResultImages", container);
            }
            if (sourceImage != null) {
                json = new JSONArray();
                for (DocumentReaderImageContainer image : sourceImage) {
                    if (image == null)
                        continue;
                    serialized = image.toJson();
                    if (serialized != null)
                        json.put(new JSONObject(serialized));
                }
                container = new JSONObject();
                container.put("Images", json);
                obj.put("SourceImage", container);
            }
            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
