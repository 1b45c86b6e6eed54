/*
 * Holds three integers (a result type, a light value and a page index) and converts them to and
 * from JSON. It uses the keys result_type and light, plus the page-index key shared with
 * DocReaderResultsJsonParser.
 */
package com.ralnevio.documentreader.api.parser;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

class DocReaderResultItem {

    int resultType;
    int lightType;
    int pageIdx;

    @Nullable
    public static DocReaderResultItem fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    /**
     * Missing or non-numeric keys read as 0 through optInt, so an object without "light" still
     * yields an item, with lightType 0. Null input gives null.
     */
    @Nullable
    public static DocReaderResultItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            DocReaderResultItem docReaderResultItem = new DocReaderResultItem();
            docReaderResultItem.resultType = jsonObject.optInt("result_type");
            docReaderResultItem.lightType = jsonObject.optInt("light");
            docReaderResultItem.pageIdx = jsonObject.optInt(DocReaderResultsJsonParser.JSON_PAGE_INDEX);
            return docReaderResultItem;
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    /**
     * Writes the same three keys that fromJson reads, so the output parses back into an item with
     * the same values; returns null if building fails.
     */
    @Nullable
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result_type", resultType);
            jsonObject.put("light", lightType);
            jsonObject.put(DocReaderResultsJsonParser.JSON_PAGE_INDEX, pageIdx);
            return jsonObject.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
