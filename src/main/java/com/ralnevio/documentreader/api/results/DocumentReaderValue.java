package com.ralnevio.documentreader.api.results;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is a Class that represents Text Field Values Results that are recognized from document.
 * Essential structural element of text result.
 */
public class DocumentReaderValue {

    /**
     * This is the value of text field as original symbols
     */
    @Nullable
    public String originalValue;
    /**
     * This is the value of text field, with '^' replaced by line breaks when parsed from JSON
     */
    @Nullable
    public String value;
    /**
     * This is the output of ResultType that shows the source of where the information came
     */
    public int sourceType = -1;
    /**
     * This is a numerical field that shows the validity of the value
     */
    public int validity = 0;
    /**
     * This field will have a map of comparison information with lcid as the key and comparison information for this lcid as value
     */
    @NonNull
    public Map<Integer, Integer> comparison = new HashMap<>();
    /**
     * Rectangle bounding box of the value
     */
    @Nullable
    public Rect boundRect;
    /**
     * This field shows the number of the page that was processed for text result
     */
    public int pageIndex;
    /**
     * Symbol probability of the text field
     */
    public int probability = 0;

    @Nullable
    public static DocumentReaderValue fromJson(String json) {
        // Null or empty input yields null; parse errors are logged and yield null.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static DocumentReaderValue fromJson(JSONObject json) {
        if (json == null) return null;
        DocumentReaderValue value = new DocumentReaderValue();
        // A missing originalValue or value becomes an empty string, not null.
        value.originalValue = json.optString("originalValue");
        value.sourceType = json.optInt("sourceType");
        value.validity = json.optInt("validity");
        // Every '^' becomes a line break, e.g. "A^B" reads as two lines; toJson writes the line
        // breaks back unchanged, so a round trip does not restore '^'.
        value.value = json.optString("value").replace("^", "\n");
        value.pageIndex = json.optInt("page_idx");
        value.probability = json.optInt("symbolProbability");

        JSONObject boundRectJson = json.optJSONObject("boundRect");
        if (boundRectJson != null) {
            // boundRect stays null when the JSON has no such object; missing sides default to 0.
            value.boundRect = new Rect();
            value.boundRect.bottom = boundRectJson.optInt("bottom");
            value.boundRect.left = boundRectJson.optInt("left");
            value.boundRect.right = boundRectJson.optInt("right");
            value.boundRect.top = boundRectJson.optInt("top");
        }
        JSONObject comparisonJson = json.optJSONObject("comparison");
        if (comparisonJson != null) {
            Iterator<String> iterator = comparisonJson.keys();
            while (iterator.hasNext()) {
                String lcidString = iterator.next();
                if (lcidString == null || lcidString.isEmpty()) continue;
                // A key that is not a decimal integer throws here, and through the string overload
                // the whole value is then logged and returned as null.
                int lcid = Integer.parseInt(lcidString);
                // Keys are LCIDs as strings, e.g. "1033": 3 becomes entry 1033 → 3.
                value.comparison.put(lcid, comparisonJson.optInt(lcidString));
            }
        }
        return value;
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
            json.put("originalValue", originalValue);
            json.put("sourceType", sourceType);
            json.put("validity", validity);
            json.put("value", value);
            json.put("page_idx", pageIndex);
            json.put("symbolProbability", probability);

            if (boundRect != null) {
                JSONObject boundRectJson = new JSONObject();
                boundRectJson.put("bottom", boundRect.bottom);
                boundRectJson.put("left", boundRect.left);
                boundRectJson.put("right", boundRect.right);
                boundRectJson.put("top", boundRect.top);
                json.put("boundRect", boundRectJson);
            }

            if (comparison != null) {
                JSONObject comparisonJson = new JSONObject();
                for (Map.Entry<Integer, Integer> item : comparison.entrySet()) {
                    if (item == null) continue;
                    Integer lcid = item.getKey();
                    Integer lcidValue = item.getValue();
                    // Integer keys are written back as decimal strings to match the format
                    // fromJson reads.
                    comparisonJson.put(String.valueOf(lcid), lcidValue);
                }
                json.put("comparison", comparisonJson);
            }
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }

    }
}
