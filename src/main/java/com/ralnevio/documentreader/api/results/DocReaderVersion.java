/*
 * Immutable version info built from a JSON object. Core mode and core version come from the
 * CoreMode and CoreVersion keys, and the documents database is parsed from the DocList value by
 * DocReaderDocumentsDatabase.fromJson. The api field is not read from the input but set to a fixed
 * string inside fromJson.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocReaderVersion {
    @Nullable
    public final String api;

    @Nullable
    public final String core;

    @Nullable
    public final String coreMode;

    @Nullable
    public final DocReaderDocumentsDatabase database;

    /**
     * Private, so instances come only from fromJson.
     */
    private DocReaderVersion(@Nullable String api, @Nullable String core, @Nullable String coreMode, @Nullable DocReaderDocumentsDatabase database) {
        this.api = api;
        this.core = core;
        this.coreMode = coreMode;
        this.database = database;
    }

    @Nullable
    public static DocReaderVersion fromJson(String json) {

        if (json == null || json.isEmpty())
            return null;

        try {
            return DocReaderVersion.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        return null;
    }

    @Nullable
    public static DocReaderVersion fromJson(JSONObject json) {
        if (json == null)
            return null;
        // Missing keys become empty strings rather than null.
        String coreMode = json.optString("CoreMode");
        String coreVersion = json.optString("CoreVersion");
        DocReaderDocumentsDatabase database = DocReaderDocumentsDatabase
                .fromJson(json.optString("DocList"));

        // Fixed constant, the same whatever the JSON input holds.
        String apiVersion = "5.6.4832";

        return new DocReaderVersion(apiVersion, coreVersion, coreMode, database);
    }
}
