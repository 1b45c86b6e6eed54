/*
 * Holds an authority record made of a raw data string, a friendly name given as a Value, and a
 * list of Attribute entries, and converts it to and from JSON. Nested parts are parsed and written
 * by Value and Attribute themselves, while this class builds the "Attributes" array around them.
 * Errors in either direction are caught and give null.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Authority {
    @Nullable
    public String data;
    @Nullable
    public Value friendlyName;

    @NonNull
    public List<Attribute> attributes = new ArrayList<>();

    @Nullable
    public static Authority fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        Authority auth = null;
        try {
            auth = fromJson(new JSONObject(serialized));
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return auth;
    }

    @Nullable
    public static Authority fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        Authority auth = new Authority();
        // A missing "Data" key becomes an empty string rather than null.
        auth.data = obj.optString("Data");
        // Value.fromJson receives null when "FriendlyName" is missing or is not an object.
        auth.friendlyName = Value.fromJson(obj.optJSONObject("FriendlyName"));
        JSONArray attributes = obj.optJSONArray("Attributes");
        if (attributes != null)
        {
            for (int i = 0; i < attributes.length(); ++i)
            {
                // Attribute.fromJson returns null for non-object entries, which are dropped, so
                // the list holds only parsed attributes.
                Attribute attr = Attribute.fromJson(attributes.optJSONObject(i));
                if (attr != null)
                    auth.attributes.add(attr);
            }
        }

        return auth;
    }

    @Nullable
    public String toJson()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Data", data);

            if (friendlyName != null) {
                String json = friendlyName.toJson();
                if (json != null)
                    obj.put("FriendlyName", new JSONObject(json));
            }

            // Null attributes and those whose toJson returns null are skipped; the array is still
            // written when empty.
            if (attributes != null) {
                JSONArray arr = new JSONArray();
                for (Attribute attr : attributes) {
                    if (attr != null) {
                        String json = attr.toJson();
                        if (json != null)
                            arr.put(new JSONObject(json));
                    }
                }
                obj.put("Attributes", arr);
            }

            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
