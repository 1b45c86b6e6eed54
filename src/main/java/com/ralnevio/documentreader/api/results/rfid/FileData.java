/*
 * Holds a file payload as the JSON keys "Data", "Length", "Status" and "Type". File.fromJson
 * passes the nested "FileData" object to fromJson(JSONObject), and File.toJson re-parses the
 * string from toJson to nest it again.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class FileData {
    @Nullable
    public String data;
    public int length;
    public long status;
    public int type;

    @Nullable
    public static FileData fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static FileData fromJson(JSONObject json) {
        // Returns null for a null object, so File.fromJson can pass the result of optJSONObject
        // straight through when "FileData" is absent.
        if (json == null) {
            return null;
        }
        FileData result = new FileData();

        result.data = json.optString("Data");
        result.length = json.optInt("Length");
        result.status = json.optLong("Status");
        result.type = json.optInt("Type");

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            // If data is null, put removes the key in org.json rather than writing a JSON null.
            json.put("Data", data);
            json.put("Length", length);
            json.put("Status", status);
            json.put("Type", type);

            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
