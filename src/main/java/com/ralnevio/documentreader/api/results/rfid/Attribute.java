/*
 * Pairs a type string with a nested Value and converts the pair to and from JSON, handing the
 * nested part to Value's own parser and serializer.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class Attribute {
    @Nullable
    public String type;
    @Nullable
    public Value value;

    @Nullable
    public static Attribute fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        Attribute attr = null;
        try {
            attr = fromJson(new JSONObject(serialized));
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return attr;
    }

    @Nullable
    public static Attribute fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        Attribute attr = new Attribute();
        // A missing "Type" comes back as an empty string, not null.
        attr.type = obj.optString("Type");
        // When "Value" is missing or not an object, Value.fromJson is called with null.
        attr.value = Value.fromJson(obj.optJSONObject("Value"));

        return attr;
    }

    @Nullable
    public String toJson()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Type", type);

            // The Value's text is reparsed to nest as an object; if it is null or returns null,
            // "Value" is left out.
            if (value != null) {
                String json = value.toJson();
                if (json != null)
                    obj.put("Value", new JSONObject(json));
            }

            return obj.toString();
        }
        catch(Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
