/*
 * Holds a recognized text result, a status plus a list of DocumentReaderTextField entries, and
 * converts it to and from JSON. The string fromJson parses into a JSONObject and passes it to the
 * object fromJson, which hands each "fields" entry to DocumentReaderTextField.fromJson. toJson
 * works the other way, turning each field into a string and parsing it back into a JSONObject for
 * the array. sortByFieldType reorders the list in place.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a Class that represents Text Result that is recognized from document
 */
public class DocumentReaderTextResult {

    /**
     * This is a field of result status
     */
    public int status = 2;
    /**
     * List of fields that represents text field
     */
    @NonNull
    public List<DocumentReaderTextField> fields = new ArrayList<>();

    @Nullable
    public static DocumentReaderTextResult fromJson(String json) {
        // A null or empty string returns null without logging; malformed JSON is logged and also
        // returns null.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static DocumentReaderTextResult fromJson(JSONObject json) {
        if (json == null) return null;
        DocumentReaderTextResult textResult = new DocumentReaderTextResult();
        // A missing status keeps 2, the same as the field's default.
        textResult.status = json.optInt("status", 2);
        JSONArray fieldsJson = json.optJSONArray("fields");
        if (fieldsJson != null) {
            for (int i = 0; i < fieldsJson.length(); i++) {
                // Entries that are not objects give null here and are skipped, so the parsed list
                // may be shorter than the array but keeps its order.
                DocumentReaderTextField field = DocumentReaderTextField.fromJson(fieldsJson.optJSONObject(i));
                if (field != null) textResult.fields.add(field);
            }
        }
        return textResult;
    }

    /**
     * Serialize object's data to string with JSON format.
     *
     * @return String with JSON formatted object data
     */
    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            if (fields != null) {
                JSONArray fieldsJson = new JSONArray();
                for (DocumentReaderTextField field : fields) {
                    if (field == null) continue;
                    String fieldString = field.toJson();
                    // A field whose own serialization fails is left out instead of failing the
                    // whole result.
                    if (fieldString == null) continue;
                    fieldsJson.put(new JSONObject(fieldString));
                }
                json.put("fields", fieldsJson);
            }
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }

    }

    /**
     * Collections.sort is stable, so fields with equal fieldType keep their relative order.
     */
    public void sortByFieldType(final boolean descending) {
        Collections.sort(fields, new Comparator<DocumentReaderTextField>() {
            @Override
            public int compare(DocumentReaderTextField textField1, DocumentReaderTextField textField2) {
                // Descending swaps the arguments: fieldType values 5 and 9 sort as 9, 5.
                if (descending)
                    return Integer.compare(textField2.fieldType, textField1.fieldType);
                return Integer.compare(textField1.fieldType, textField2.fieldType);
            }
        });
    }
}
