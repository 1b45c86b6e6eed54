/*
 * Converts a file record between JSON and public fields: scalar status and timing keys, a nested
 * FileData, an optional nested SecurityObjectCertificates, and four arrays of int or long values.
 * fromJson(String) parses the text and delegates to fromJson(JSONObject). That overload fills the
 * scalars, filters each numeric array through a sentinel default, and builds the nested objects
 * through their own fromJson methods. toJson walks the fields in the same groups, turning each
 * nested object into a string and re-parsing it so it appears as an object rather than as quoted
 * text.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class File {
    @Nullable
    public FileData fileData;
    @Nullable
    public String fileID;
    public long pAStatus;
    public long readingStatus;
    public int readingTime;
    public int type;
    @Nullable
    public SecurityObjectCertificates certificates;
    /**
     * The four lists start empty and fromJson only adds to them, so after parsing each list is
     * non-null even when its key is missing.
     */
    @NonNull
    public List<Long> notifications = new ArrayList<>();
    @NonNull
    public List<Integer> docFieldsText = new ArrayList<>();
    @NonNull
    public List<Integer> docFieldsGraphics = new ArrayList<>();
    @NonNull
    public List<Integer> docFieldsOriginals = new ArrayList<>();

    @Nullable
    public static File fromJson(String json) {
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
    public static File fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        File result = new File();

        // FileData.fromJson returns null when "FileData" is absent or is not an object, which
        // leaves fileData null.
        result.fileData = FileData.fromJson(json.optJSONObject("FileData"));
        // A missing "FileID" becomes the empty string, not null, because optString falls back to
        // "".
        result.fileID = json.optString("FileID");
        result.pAStatus = json.optLong("PA_Status");
        result.readingStatus = json.optLong("ReadingStatus");
        result.readingTime = json.optInt("ReadingTime");
        result.type = json.optInt("Type");

        // -100500 marks array entries that are missing or not numeric
        JSONArray originalsList = json.optJSONArray("DocFields_Originals");
        if (originalsList != null) {
            for (int i = 0; i < originalsList.length(); i++) {
                // For [12, "abc", 30] the middle entry fails numeric conversion, returns the
                // marker and is skipped, giving [12, 30]. A key that is absent or is not an array
                // leaves the list empty.
                int value = originalsList.optInt(i, -100500);
                if (value != -100500) {
                    result.docFieldsOriginals.add(value);
                }
            }
        }

        JSONArray graphicsList = json.optJSONArray("DocFields_Graphics");
        if (graphicsList != null) {
            for (int i = 0; i < graphicsList.length(); i++) {
                int value = graphicsList.optInt(i, -100500);
                if (value != -100500) {
                    result.docFieldsGraphics.add(value);
                }
            }
        }

        JSONArray textList = json.optJSONArray("DocFields_Text");
        if (textList != null) {
            for (int i = 0; i < textList.length(); i++) {
                int value = textList.optInt(i, -100500);
                if (value != -100500) {
                    result.docFieldsText.add(value);
                }
            }
        }

        JSONArray notificationsList = json.optJSONArray("Notifications");
        if (notificationsList != null) {
            for (int i = 0; i < notificationsList.length(); i++) {
                // Notifications are read with optLong, so values beyond the int range are kept
                // whole.
                long value = notificationsList.optLong(i, -100500L);
                if (value != -100500L) {
                    result.notifications.add(value);
                }
            }
        }

        JSONObject certificates = json.optJSONObject("SecurityObject_Certificates");

        // Without this object, certificates stays null and toJson then leaves the
        // "SecurityObject_Certificates" key out.
        if (certificates != null) {
            result.certificates = SecurityObjectCertificates.fromJson(certificates);
        }

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            // If a nested toJson returns null, only that key is dropped; the rest of the
            // serialization still completes.
            if (fileData != null) {
                String jsonString = fileData.toJson();
                if (jsonString != null) {
                    json.put("FileData", new JSONObject(jsonString));
                }
            }
            json.put("FileID", fileID);
            json.put("PA_Status", pAStatus);
            json.put("ReadingStatus", readingStatus);
            json.put("ReadingTime", readingTime);
            json.put("Type", type);

            if (docFieldsOriginals != null) {
                JSONArray array = new JSONArray();
                // Null elements are skipped, so [5, null, 8] is written as [5, 8].
                for (Integer value : docFieldsOriginals) {
                    if (value == null) {
                        continue;
                    }
                    array.put(value);
                }
                json.put("DocFields_Originals", array);
            }

            if (docFieldsGraphics != null) {
                JSONArray array = new JSONArray();
                for (Integer value : docFieldsGraphics) {
                    array.put(value);
                }
                json.put("DocFields_Graphics", array);
            }

            if (docFieldsText != null) {
                JSONArray array = new JSONArray();
                for (Integer value : docFieldsText) {
                    array.put(value);
                }
                json.put("DocFields_Text", array);
            }

            if (notifications != null) {
                JSONArray array = new JSONArray();
                for (Long value : notifications) {
                    array.put(value);
                }
                json.put("Notifications", array);
            }

            if (certificates != null) {
                String jsonString = certificates.toJson();
                if (jsonString != null) {
                    json.put("SecurityObject_Certificates", new JSONObject(jsonString));
                }
            }

            // Any exception thrown while building is passed to RegulaLog.d in the catch, and the
            // method returns null instead of a partial string.
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
