/*
 * Parses a JSON object string into a flat record of the documents database: its ID, version,
 * export date, description, and country and document counts. Absent keys become empty strings or 0
 * through optString and optInt. Null, empty or malformed input gives null, and a parse failure is
 * logged first.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * The documents database described by the core's "DocList" object.
 */
public class DocReaderDocumentsDatabase {
    public String databaseID;
    public String version;
    /**
     * Filled from the "ExportDate" key, kept as the text the JSON holds.
     */
    public String date;
    public String databaseDescription;
    public int countriesNumber;
    public int documentsNumber;

    @Nullable
    public static DocReaderDocumentsDatabase fromJson(String json) {
        // Null or empty text is turned away before parsing, so JSONObject is never built from it.
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject obj = new JSONObject(json);
            DocReaderDocumentsDatabase database = new DocReaderDocumentsDatabase();
            database.databaseID = obj.optString("ID");
            database.version = obj.optString("Version");
            database.date = obj.optString("ExportDate");
            database.databaseDescription = obj.optString("Description");
            database.countriesNumber = obj.optInt("CountriesNumber");
            database.documentsNumber = obj.optInt("DocumentsNumber");
            return database;
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
