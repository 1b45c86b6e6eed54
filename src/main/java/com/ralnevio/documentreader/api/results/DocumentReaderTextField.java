package com.ralnevio.documentreader.api.results;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.LCID;
import com.ralnevio.documentreader.api.enums.eVisualFieldType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a class for representing Text Field Results that are recognized from document
 */
public class DocumentReaderTextField {

    /**
     * Constant that represents field type of .TXT result string
     */
    public int fieldType = 0;
    /**
     * Constant that represents Locale Identifier of .TXT result string
     */
    public int lcid = 0;
    /**
     * List of values that represent text field
     */
    @NonNull
    public List<DocumentReaderValue> values = new ArrayList<>();
    /**
     * Status of the text field
     */
    public int status = 0;

    /**
     * Getting field name string for .TXT result
     *
     * @param context Application context
     * @return String result
     */
    @Nullable
    public String getFieldName(@NonNull Context context) {
        return eVisualFieldType.getTranslation(context, fieldType);
    }

    /**
     * Getting field locale name for .TXT result
     *
     * @param context Application Context
     * @return String result
     */
    public String getLcidName(@NonNull Context context) {
        return LCID.getTranslation(context, lcid);
    }

    /**
     * Picks a value by its source type: source type 3 is returned at once, otherwise
     * 102 is preferred over 18, and 18 over 17. Other source types are skipped.
     *
     * @return DocumentReaderValue
     */
    @Nullable
    public DocumentReaderValue value() {
        DocumentReaderValue vfValue = null;

        // Values are scanned in list order; a later value of the same rank replaces an earlier
        // one, so among several 18s the last one wins.
        for (DocumentReaderValue value : values) {
            switch (value.sourceType) {
                case 3:
                    return value;
                case 102:
                    break;
                case 18:
                    // A 18 never replaces a 102 already picked; a 102 always replaces whatever was
                    // picked before it.
                    if (vfValue != null && vfValue.sourceType == 102)
                        continue;
                    break;
                case 17:
                    // A 17 only wins when nothing better has been seen, e.g. values 17, 18, 17 end
                    // with the 18.
                    if (vfValue != null && (vfValue.sourceType == 102 || vfValue.sourceType == 18))
                        continue;
                    break;
                default:
                    continue;
            }
            vfValue = value;
        }
        // Null when the list is empty or holds none of the source types 3, 102, 18 or 17.
        return vfValue;
    }

    @Nullable
    public static DocumentReaderTextField fromJson(String json) {
        // Null or empty input yields null; malformed JSON is logged and also yields null rather
        // than throwing.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static DocumentReaderTextField fromJson(JSONObject json) {
        if (json == null) return null;
        DocumentReaderTextField field = new DocumentReaderTextField();
        // Missing keys fall back to 0 for fieldType, lcid and status alike.
        field.fieldType = json.optInt("fieldType");
        field.lcid = json.optInt("lcid", 0);
        field.status = json.optInt("status", 0);
        JSONArray jsonArray = json.optJSONArray("values");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject valueJson = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so values can be shorter than the
                // JSON array.
                if (valueJson == null) continue;
                DocumentReaderValue value = DocumentReaderValue.fromJson(valueJson);
                if (value != null) field.values.add(value);
            }
        }
        return field;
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
            json.put("fieldType", fieldType);
            json.put("lcid", lcid);
            json.put("status", status);
            // Values whose own serialization fails are left out instead of failing the whole
            // field.
            if (values != null) {
                JSONArray valuesJson = new JSONArray();
                for (DocumentReaderValue value : values) {
                    if (value == null) continue;
                    String valueString = value.toJson();
                    if (valueString == null) continue;
                    // Each value is reparsed from its string so it nests as an object, not as a
                    // quoted string.
                    valuesJson.put(new JSONObject(valueString));
                }
                json.put("values", valuesJson);
            }
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            // Any failure while building the JSON is logged and gives null.
            return null;
        }

    }
}
