/*
 * Holds an RFID record made of an option index, a status, a type and a list of long notification
 * codes, with JSON conversion in both directions. It stands alone, with no parent fields. Parsing
 * tolerates missing keys and bad array entries, and serialization returns null if anything throws.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlProcedureType {

    public int activeOptionIdx;
    public long status;
    public int type;
    @NonNull
    public List<Long> notifications = new ArrayList<>();

    @Nullable
    public static AccessControlProcedureType fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        AccessControlProcedureType acpt = null;
        try {
            // Any Exception, not only JSONException, is caught, so every failure ends in null.
            acpt = fromJson(new JSONObject(serialized));
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return acpt;
    }

    @Nullable
    public static AccessControlProcedureType fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        AccessControlProcedureType acpt = new AccessControlProcedureType();
        // optInt and optLong give 0 for keys that are missing or not numeric.
        acpt.activeOptionIdx = obj.optInt("ActiveOptionIdx");
        acpt.status = obj.optLong("Status");
        acpt.type = obj.optInt("Type");
        JSONArray array = obj.optJSONArray("Notifications");
        if (array != null) {
            // getLong throws for entries it cannot read as a number; the catch sits inside the
            // loop, so only that entry is lost. For example [1, "x", "3"] gives [1, 3], because
            // numeric strings are converted.
            for (int i = 0; i < array.length(); ++i) {
                try {
                    acpt.notifications.add(array.getLong(i));
                }
                catch (Exception ex) {
                    RegulaLog.d(ex);
                }
            }
        }
        return acpt;
    }

    @Nullable
    public String toJson()
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ActiveOptionIdx", activeOptionIdx);
            obj.put("Status", status);
            obj.put("Type", type);
            // The array is written even when empty, so "Notifications" is always present in the
            // output.
            if (notifications != null) {
                JSONArray arr = new JSONArray();
                for (Long notification : notifications)
                    arr.put(notification);
                obj.put("Notifications", arr);
            }
            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
