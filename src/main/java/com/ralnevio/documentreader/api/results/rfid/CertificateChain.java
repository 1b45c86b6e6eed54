/*
 * Holds one certificate record: a file name, issuer and subject authorities, a validity period,
 * numeric codes, algorithm names, a list of extensions and a list of notification codes, with JSON
 * conversion in both directions. Nested objects are handed to the parsers and serializers of
 * Value, Authority, Validity and Extension, while this class handles the flat keys and the two
 * arrays. Parsing tolerates missing keys and bad entries, and any exception during parsing or
 * writing gives null.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateChain {
    @Nullable
    public Value fileName;
    @Nullable
    public Authority issuer;
    @Nullable
    public Authority subject;
    @Nullable
    public Validity validity;
    public int origin;
    public long paStatus;
    @Nullable
    public String serialNumber;
    @Nullable
    public String signatureAlgorithm;
    @Nullable
    public String subjectPKAlgorithm;
    public int type;
    public int version;

    /**
     * Both lists start empty and are only appended to by fromJson, so a parsed certificate never
     * has null lists.
     */
    @NonNull
    public List<Extension> extensions = new ArrayList<>();
    @NonNull
    public List<Long> notifications = new ArrayList<>();

    @Nullable
    public static CertificateChain fromJson(String serialized)
    {
        if (serialized == null || serialized.isEmpty())
            return null;

        CertificateChain cert = null;
        try {
            // Text that is not valid JSON is caught here and gives null.
            cert = fromJson(new JSONObject(serialized));
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return cert;
    }

    @Nullable
    public static CertificateChain fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        CertificateChain cert = new CertificateChain();
        // Each nested parser receives null when its key is missing or is not an object, so any of
        // these four fields can end up null.
        cert.fileName = Value.fromJson(obj.optJSONObject("FileName"));
        cert.issuer = Authority.fromJson(obj.optJSONObject("Issuer"));
        cert.subject = Authority.fromJson(obj.optJSONObject("Subject"));
        cert.validity = Validity.fromJson(obj.optJSONObject("Validity"));

        cert.origin = obj.optInt("Origin");
        // optLong gives 0 when "PA_Status" is missing or not numeric; optString fields become ""
        // when missing.
        cert.paStatus = obj.optLong("PA_Status");
        cert.serialNumber = obj.optString("SerialNumber");
        cert.signatureAlgorithm = obj.optString("SignatureAlgorithm");
        cert.subjectPKAlgorithm = obj.optString("SubjectPKAlgorithm");
        cert.type = obj.optInt("Type");
        cert.version = obj.optInt("Version");

        // A missing or non-array "Notifications" leaves the list empty; numeric strings are
        // converted by optLong, other entries fall back to the marker.
        JSONArray notif = obj.optJSONArray("Notifications");
        if (notif != null)
        {
            for (int i = 0; i < notif.length(); ++i)
            {
                // -100500 marks entries that are not numbers; they are skipped
                long val = notif.optLong(i, -100500);
                if (val != -100500)
                    cert.notifications.add(val);
            }
        }

        JSONArray exts = obj.optJSONArray("Extensions");
        if (exts != null)
        {
            for (int i = 0; i < exts.length(); ++i)
            {
                // Extension.fromJson returns null for non-object slots, which are skipped, so list
                // positions need not match array positions.
                Extension ext = Extension.fromJson(exts.optJSONObject(i));
                if (ext != null)
                    cert.extensions.add(ext);
            }
        }

        return cert;
    }

    @Nullable
    public String toJson()
    {
        try {
            JSONObject obj = new JSONObject();

            // Each nested object's text is reparsed so it nests as an object; a null field or a
            // null result from it leaves its key out.
            if (fileName != null) {
                String json = fileName.toJson();
                if (json != null)
                    obj.put("FileName", new JSONObject(json));
            }

            if (issuer != null) {
                String json = issuer.toJson();
                if (json != null)
                    obj.put("Issuer", new JSONObject(json));
            }

            if (subject != null) {
                String json = subject.toJson();
                if (json != null)
                    obj.put("Subject", new JSONObject(json));
            }

            if (validity != null) {
                String json = validity.toJson();
                if (json != null)
                    obj.put("Validity", new JSONObject(json));
            }

            // Numeric fields are always written; null strings are dropped by org.json's put, while
            // the "" values left by fromJson are written as "".
            obj.put("Origin", origin);
            obj.put("PA_Status", paStatus);
            obj.put("SerialNumber", serialNumber);
            obj.put("SignatureAlgorithm", signatureAlgorithm);
            obj.put("SubjectPKAlgorithm", subjectPKAlgorithm);
            obj.put("Type", type);
            obj.put("Version", version);

            // Null codes are skipped, and the array is written even when empty.
            if (notifications != null) {
                JSONArray arr = new JSONArray();
                for (Long notification : notifications) {
                    if (notification != null)
                        arr.put(notification);
                }
                obj.put("Notifications", arr);
            }

            if (extensions != null) {
                JSONArray arr = new JSONArray();
                for (Extension ext : extensions) {
                    // Null extensions and those whose toJson returns null are left out of the
                    // written array.
                    if (ext == null)
                        continue;
                    String json = ext.toJson();
                    if (json != null)
                        arr.put(new JSONObject(json));
                }
                obj.put("Extensions", arr);
            }

            return obj.toString();
        }
        catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return null;
    }
}
