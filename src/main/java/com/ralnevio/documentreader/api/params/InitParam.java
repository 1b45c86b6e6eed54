package com.ralnevio.documentreader.api.params;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * The folders the core works in: the external storage path and the application path that holds
 * the database.
 */
public class InitParam {
    public String storagePath;
    public String applicationPath;

    public InitParam(String storagePath, String applicationPath) {
        this.storagePath = storagePath;
        this.applicationPath = applicationPath;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key, so a null path is left out rather
            // than written as null.
            json.put("storagePath", storagePath);
            json.put("applicationPath", applicationPath);
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
