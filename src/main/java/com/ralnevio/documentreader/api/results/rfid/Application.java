/*
 * Holds one RFID application entry, made of an ID, a hash algorithm name, status and type codes,
 * two version strings and a list of files, and converts it to and from JSON. Each file is handed
 * to File's own fromJson and toJson, so this class only builds the surrounding object and the
 * "Files" array. Parse and write errors are caught and give null.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Application {
    @Nullable
    public String applicationID;
    @Nullable
    public String dataHashAlgorithm;
    public int status;
    public int type;
    @Nullable
    public String unicodeVersion;
    @Nullable
    public String version;

    @NonNull
    public List<File> files = new ArrayList<>();

    @Nullable
    public static Application fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        Application app = null;
        try {
            app = fromJson(new JSONObject(serialized));
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return app;
    }

    @Nullable
    public static Application fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        Application app = new Application();
        // optString returns an empty string for a missing key, so after parsing these fields are
        // "" rather than null, and toJson then writes "" back.
        app.applicationID = obj.optString("ApplicationID");
        app.dataHashAlgorithm = obj.optString("DataHashAlgorithm");
        app.status = obj.optInt("Status");
        app.type = obj.optInt("Type");
        app.unicodeVersion = obj.optString("UnicodeVersion");
        app.version = obj.optString("Version");

        // A missing "Files" key or a non-array value leaves the list empty; each array slot, read
        // with optJSONObject, goes to File.fromJson in order.
        JSONArray files = obj.optJSONArray("Files");
        if (files != null)
        {
            for (int i = 0;i < files.length(); ++i)
            {
                app.files.add(File.fromJson(files.optJSONObject(i)));
            }
        }

        return app;
    }

    @Nullable
    public String toJson()
    {
        try
        {
            JSONObject obj = new JSONObject();
            // org.json drops a key whose value is null on put, so string fields set to null by a
            // caller are left out of the output.
            obj.put("ApplicationID", applicationID);
            obj.put("DataHashAlgorithm", dataHashAlgorithm);
            obj.put("Status", status);
            obj.put("Type", type);
            obj.put("UnicodeVersion", unicodeVersion);
            obj.put("Version", version);

            if (files != null) {
                JSONArray arr = new JSONArray();
                for (File fl : files) {
                    // Null entries and files whose toJson returns null are skipped, so the written
                    // array can be shorter than the list.
                    if (fl == null)
                        continue;
                    String serialized = fl.toJson();
                    if (serialized != null)
                        arr.put(new JSONObject(serialized));
                }
                obj.put("Files", arr);
            }
            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
