/*
 * One image taken from a document, held as raw bytes through DocReaderBitmap, with its field type,
 * light index, source container type, bounding rect and page index. fromJson decodes the Base64
 * value into data and parses fieldRect with DocReaderFieldRect.fromJson. toJson builds an object
 * with the same keys, taking the image from the base class's imageBase64. getFieldName turns
 * fieldType into a display name using the given Context.
 */
package com.ralnevio.documentreader.api.results;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.eGraphicFieldType;
import com.ralnevio.documentreader.api.utils.DocReaderBitmap;

import org.json.JSONObject;

public class DocumentReaderGraphicField extends DocReaderBitmap {
    public DocumentReaderGraphicField() {
    }

    /**
     * Parsing gives eGraphicFieldType.GF_DEFAULT when the JSON has no fieldType key.
     */
    public int fieldType;

    /**
     * Starts at 0 here, but fromJson uses 6 when lightIndex is absent.
     */
    public int light = 0;

    public int sourceType;

    /**
     * Null when the JSON had no fieldRect object.
     */
    public DocReaderFieldRect boundRect;

    public int pageIndex;

    public String getFieldName(@NonNull Context context) {
        return eGraphicFieldType.getTranslation(context, fieldType);
    }

    @Nullable
    public static DocumentReaderGraphicField fromJson(String json) {

        if (json == null || json.isEmpty()) return null;

        try {
            return DocumentReaderGraphicField.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        return null;
    }

    @Nullable
    public static DocumentReaderGraphicField fromJson(JSONObject json) {
        if (json == null) return null;

        try {
            DocumentReaderGraphicField field = new DocumentReaderGraphicField();
            field.fieldType = json.optInt("fieldType", eGraphicFieldType.GF_DEFAULT);
            field.light = json.optInt("lightIndex", 6);
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into a
            // null result.
            field.data = Base64.decode(json.optString("value"), Base64.NO_WRAP | Base64.NO_PADDING);
            field.sourceType = json.optInt("containerType", 0);
            field.boundRect = DocReaderFieldRect.fromJson(json.optJSONObject("fieldRect"));
            field.pageIndex = json.optInt("pageIndex");

            return field;
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        return null;
    }

    public String toJson() {
        // toJsonObject returns its object even after a failure, so this yields whatever keys were
        // written before it.
        JSONObject json = toJsonObject();
        if (json != null)
            return json.toString();
        return null;
    }

    @Nullable
    JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("fieldType", fieldType);
            json.put("lightIndex", light);
            json.put("pageIndex", pageIndex);
            json.put("containerType", sourceType);
            if (this.boundRect != null) {
                String rectJson = this.boundRect.toJson();
                if (rectJson != null) {
                    json.put("fieldRect", new JSONObject(rectJson));
                }
            }
            // value is written only when the base class produces an image string.
            String image = imageBase64();
            if (image != null) {
                json.put("value", image);
            }
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return json;
    }

}
