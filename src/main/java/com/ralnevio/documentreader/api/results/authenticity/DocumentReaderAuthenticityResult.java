/*
 * Holds the authenticity checks of a document and moves them between the checks list and JSON.
 * fromJson builds one DocumentReaderAuthenticityCheck per object in "List". toJson collects each
 * check's own JSON into a new list with its count. getStatus folds every check's folded status
 * into one value.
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
 * The authenticity checks of a document, read from the core's "AuthenticityCheckList" object
 * {"Count": int, "page_idx": int, "List": [check, ...]} and written back in the same layout.
 */
public class DocumentReaderAuthenticityResult {
    @NonNull
    public List<DocumentReaderAuthenticityCheck> checks = new ArrayList<>();

    /**
     * The check statuses folded with verifyResultStatus; no checks give 2.
     */
    public int getStatus() {
        int status = 2;
        for (DocumentReaderAuthenticityCheck check : checks) {
            status = DocReaderStatusVerifier.verifyResultStatus(check.getStatus(), status);
        }
        return status;
    }

    @Nullable
    public static DocumentReaderAuthenticityResult fromJson(JSONObject json) {
        if (json == null) return null;
        DocumentReaderAuthenticityResult result = new DocumentReaderAuthenticityResult();
        JSONArray list = json.optJSONArray("List");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                DocumentReaderAuthenticityCheck check = DocumentReaderAuthenticityCheck
                        .fromJson(list.optJSONObject(i), json.optInt("page_idx"));
                // Entries that are not objects yield null and are skipped, so checks can be
                // shorter than the array.
                if (check != null) result.checks.add(check);
            }
        }
        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONArray list = new JSONArray();
            for (DocumentReaderAuthenticityCheck check : checks) {
                if (check == null) continue;
                String checkJson = check.toJson();
                // Each check's string is reparsed so that "List" nests checks as objects; a check
                // whose toJson failed is skipped.
                if (checkJson != null) list.put(new JSONObject(checkJson));
            }
            JSONObject json = new JSONObject();
            // "Count" is the number of checks actually written, which is lower than checks.size()
            // when entries were skipped.
            json.put("Count", list.length());
            json.put("List", list);
            return json.toString();
        } catch (Exception e) {
            // Any exception here gives null for the whole result.
            RegulaLog.d(e);
            return null;
        }
    }
}
