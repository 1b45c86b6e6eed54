/*
 * Reads and writes one authenticity check and its elements, and folds their statuses into one.
 * fromJson takes the type, the page index and the "List" array. It hands each list entry to the
 * element class chosen by the keys that entry has. toJson writes the same three keys back, nesting
 * each element's own JSON as an object. getStatus starts from 2 and passes every element's status
 * through DocReaderStatusVerifier.verifyResultStatus.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.parser.DocReaderStatusVerifier;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One authenticity check: {"Type": int, "page_idx": int, "List": [element, ...]}.
 */
public class DocumentReaderAuthenticityCheck {
    public int type;
    public int pageIndex;
    @NonNull
    public List<DocumentReaderAuthenticityElement> elements = new ArrayList<>();

    /**
     * The element statuses folded with verifyResultStatus: any failure gives 0, else any success
     * 1, else 2.
     */
    public int getStatus() {
        // With no elements the loop never runs, so an empty check reports 2.
        int status = 2;
        for (DocumentReaderAuthenticityElement element : elements) {
            status = DocReaderStatusVerifier.verifyResultStatus(element.status, status);
        }
        return status;
    }

    /**
     * A check without its own "page_idx" gets the given page index.
     */
    @Nullable
    static DocumentReaderAuthenticityCheck fromJson(JSONObject json, int pageIndex) {
        if (json == null) return null;
        DocumentReaderAuthenticityCheck check = new DocumentReaderAuthenticityCheck();
        check.type = json.optInt("Type");
        // optInt falls back to the parent's page index when "page_idx" is absent or not a number.
        check.pageIndex = json.optInt("page_idx", pageIndex);
        JSONArray list = json.optJSONArray("List");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; elementFromJson
                // returns null for it and the entry is skipped.
                DocumentReaderAuthenticityElement element = elementFromJson(list.optJSONObject(i));
                if (element != null) check.elements.add(element);
            }
        }
        return check;
    }

    /**
     * The element's own keys choose its class, so each subclass's toJson output reads back as the
     * same subclass.
     */
    @Nullable
    private static DocumentReaderAuthenticityElement elementFromJson(JSONObject json) {
        if (json == null) return null;
        // The tests run in this order, so an object that has both "Reserved1" and "PercentValue"
        // is read as a DocumentReaderPhotoIdentResult.
        if (json.has("Reserved1") || json.has("ResultImages")) {
            return DocumentReaderPhotoIdentResult.fromJson(json);
        }
        if (json.has("PercentValue") || json.has("EtalonImage")) {
            return DocumentReaderIdentResult.fromJson(json);
        }
        if (json.has("ElementRect")) {
            return DocumentReaderSecurityFeatureCheck.fromJson(json);
        }
        // Any object that none of the keys above match becomes a plain element.
        return DocumentReaderAuthenticityElement.fromJson(json);
    }

    @Nullable
    String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("Type", type);
            json.put("page_idx", pageIndex);
            JSONArray list = new JSONArray();
            for (DocumentReaderAuthenticityElement element : elements) {
                if (element == null) continue;
                String elementJson = element.toJson();
                // The element's string is parsed back so that "List" holds nested objects rather
                // than strings; an element whose toJson gave null is left out.
                if (elementJson != null) list.put(new JSONObject(elementJson));
            }
            json.put("List", list);
            return json.toString();
        } catch (Exception e) {
            // Any exception turns the whole check into null, and
            // DocumentReaderAuthenticityResult.toJson then leaves it out.
            RegulaLog.d(e);
            return null;
        }
    }
}
