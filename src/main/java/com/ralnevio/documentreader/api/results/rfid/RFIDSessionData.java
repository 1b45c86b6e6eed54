/*
 * Converts a session record between JSON and public fields. It nests CardProperties and an
 * RFIDSessionDataStatus, and holds arrays of AccessControlProcedureType, Application and
 * SecurityObject entries, each parsed by that type's fromJson(JSONObject). Parsing goes from the
 * String overload into the JSONObject overload, which sets the scalar counters first and then
 * fills the three lists, skipping elements that parse to null. toJson mirrors this: it turns each
 * nested value into a string with that value's own toJson and re-parses it, so the value is
 * embedded as an object.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFIDSessionData {
    @Nullable
    public CardProperties cardProperties;
    public long extLeSupport;
    public long processTime;
    public long status;
    public int totalBytesReceived;
    public int totalBytesSent;
    /**
     * Each list starts empty, and fromJson either replaces it or keeps it but never sets it to
     * null, so a parsed session always has three non-null lists.
     */
    @NonNull
    public List<AccessControlProcedureType> accessControls = new ArrayList<>();
    @Nullable
    public RFIDSessionDataStatus sessionDataStatus;
    @NonNull
    public List<Application> applications = new ArrayList<>();
    @NonNull
    public List<SecurityObject> securityObjects = new ArrayList<>();

    @Nullable
    public static RFIDSessionData fromJson(String json) {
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
    public static RFIDSessionData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        RFIDSessionData result = new RFIDSessionData();

        result.cardProperties = CardProperties.fromJson(json.optJSONObject("CardProperties"));
        result.extLeSupport = json.optLong("ExtLeSupport");
        result.processTime = json.optInt("ProcessTime");
        result.status = json.optLong("Status");
        result.totalBytesReceived = json.optInt("TotalBytesReceived");
        result.totalBytesSent = json.optInt("TotalBytesSent");

        // accessControls gets a fresh list before the loop, replacing the list from the field
        // initializer, so it is empty when "AccessControls" is absent.
        result.accessControls = new ArrayList<>();
        // A missing or non-object "RFID_Session_Data_Status" makes RFIDSessionDataStatus.fromJson
        // return null, so sessionDataStatus stays null.
        result.sessionDataStatus = RFIDSessionDataStatus.fromJson(json.optJSONObject("RFID_Session_Data_Status"));

        JSONArray accessControls = json.optJSONArray("AccessControls");
        if (accessControls != null) {
            for (int i = 0; i < accessControls.length(); i++) {
                // optJSONObject returns null for elements that are not objects, and any element
                // whose fromJson gives null is left out, so [{...}, 5, {...}] yields at most two
                // entries.
                AccessControlProcedureType value = AccessControlProcedureType.fromJson(accessControls.optJSONObject(i));
                if (value != null) {
                    result.accessControls.add(value);
                }
            }
        }

        JSONArray applications = json.optJSONArray("Applications");
        if (applications != null) {
            // A fresh list replaces the initial one only when the key is present; otherwise the
            // empty initial list remains.
            result.applications = new ArrayList<>();
            for (int i = 0; i < applications.length(); i++) {
                Application value = Application.fromJson(applications.optJSONObject(i));
                if (value != null) {
                    result.applications.add(value);
                }
            }
        }

        JSONArray securityObjects = json.optJSONArray("SecurityObjects");
        if (securityObjects != null) {
            result.securityObjects = new ArrayList<>();
            for (int i = 0; i < securityObjects.length(); i++) {
                SecurityObject value = SecurityObject.fromJson(securityObjects.optJSONObject(i));
                if (value != null) {
                    result.securityObjects.add(value);
                }
            }
        }

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            // Nested objects are written only when they are present and their toJson succeeds; a
            // failed child drops its own key rather than aborting the session output.
            if (cardProperties != null) {
                String nestedJsonString = cardProperties.toJson();
                if (nestedJsonString != null) {
                    json.put("CardProperties", new JSONObject(nestedJsonString));
                }
            }
            json.put("ExtLeSupport", extLeSupport);
            json.put("ProcessTime", processTime);
            json.put("Status", status);
            json.put("TotalBytesReceived", totalBytesReceived);
            json.put("TotalBytesSent", totalBytesSent);

            if (accessControls != null) {
                JSONArray array = new JSONArray();
                // Null entries and entries whose toJson returns null are skipped, so the output
                // array may be shorter than the list. The applications and securityObjects arrays
                // below are filtered the same way.
                for (AccessControlProcedureType value : accessControls) {
                    if (value == null) {
                        continue;
                    }
                    String nestedJsonString = value.toJson();
                    if (nestedJsonString == null) {
                        continue;
                    }
                    array.put(new JSONObject(nestedJsonString));
                }
                json.put("AccessControls", array);
            }

            if (applications != null) {
                JSONArray array = new JSONArray();
                for (Application value : applications) {
                    if (value == null) {
                        continue;
                    }
                    String nestedJsonString = value.toJson();
                    if (nestedJsonString == null) {
                        continue;
                    }
                    array.put(new JSONObject(nestedJsonString));
                }
                json.put("Applications", array);
            }

            if (securityObjects != null) {
                JSONArray array = new JSONArray();
                for (SecurityObject value : securityObjects) {
                    if (value == null) {
                        continue;
                    }
                    String nestedJsonString = value.toJson();
                    if (nestedJsonString == null) {
                        continue;
                    }
                    array.put(new JSONObject(nestedJsonString));
                }
                json.put("SecurityObjects", array);
            }

            if (sessionDataStatus != null) {
                String nestedJsonString = sessionDataStatus.toJson();
                if (nestedJsonString != null) {
                    json.put("RFID_Session_Data_Status", new JSONObject(nestedJsonString));
                }
            }

            // Any exception during building, including one from re-parsing a child's string, is
            // passed to RegulaLog.d and turns the whole result into null.
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
