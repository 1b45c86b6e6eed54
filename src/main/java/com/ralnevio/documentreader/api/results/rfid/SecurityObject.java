/*
 * Converts a security-object record between JSON and public fields: the scalar keys
 * "FileReference", "ObjectType" and "Version", an array of SignerInfo objects, and an array of
 * long values. RFIDSessionData passes each element of its "SecurityObjects" array to
 * fromJson(JSONObject), which builds nested SignerInfo objects from "SignerInfos". toJson reverses
 * this, turning each SignerInfo into a string and re-parsing it into the output array.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityObject {
    public int fileReference;
    @Nullable
    public String objectType;
    public int version;
    /**
     * Both lists start empty and fromJson only appends to them, so a parsed object always has
     * non-null lists, which are empty when their key is absent.
     */
    @NonNull
    public List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();
    @NonNull
    public List<Long> notifications = new ArrayList<>();

    @Nullable
    public static SecurityObject fromJson(String json) {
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
    public static SecurityObject fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SecurityObject result = new SecurityObject();

        result.fileReference = json.optInt("FileReference");
        result.objectType = json.optString("ObjectType");
        result.version = json.optInt("Version");

        JSONArray signerInfos = json.optJSONArray("SignerInfos");
        if (signerInfos != null) {
            for (int i = 0; i < signerInfos.length(); i++) {
                // optJSONObject yields null for a non-object element, and SignerInfo.fromJson
                // returns null for that, so such elements are skipped rather than added as nulls.
                SignerInfo value = SignerInfo.fromJson(signerInfos.optJSONObject(i));
                if (value != null) {
                    result.signerInfos.add(value);
                }
            }
        }

        // -100500 marks array entries that are missing or not numeric
        JSONArray notificationsList = json.optJSONArray("Notifications");
        if (notificationsList != null) {
            for (int i = 0; i < notificationsList.length(); i++) {
                // For [4, "x", null, 9] only 4 and 9 pass the check, since the other two fall back
                // to the marker.
                long value = notificationsList.optLong(i, -100500L);
                if (value != -100500L) {
                    result.notifications.add(value);
                }
            }
        }

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("FileReference", fileReference);
            json.put("ObjectType", objectType);
            json.put("Version", version);

            if (signerInfos != null) {
                JSONArray array = new JSONArray();
                // Null list entries and entries whose toJson fails are dropped, so the output
                // array can be shorter than signerInfos.
                for (SignerInfo value : signerInfos) {
                    if (value == null) {
                        continue;
                    }
                    String nestedJsonString = value.toJson();
                    if (nestedJsonString == null) {
                        continue;
                    }
                    array.put(new JSONObject(nestedJsonString));
                }
                json.put("SignerInfos", array);
            }

            if (notifications != null) {
                JSONArray array = new JSONArray();
                for (Long value : notifications) {
                    if (value == null) {
                        continue;
                    }
                    array.put(value);
                }
                json.put("Notifications", array);
            }

            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
