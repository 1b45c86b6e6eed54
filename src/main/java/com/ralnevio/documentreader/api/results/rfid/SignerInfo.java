/*
 * Converts a signer record between JSON and public fields. It holds string fields such as
 * "DataToHash" and the algorithm names, nested Authority and Value objects for the issuer, serial
 * number, signature and subject key identifier, and three arrays for notifications, the
 * certificate chain and signed attributes. SecurityObject.fromJson feeds each element of its
 * "SignerInfos" array to fromJson(JSONObject), which reads scalars and nested objects first and
 * then fills the lists. toJson writes the fields back, embedding each nested value by re-parsing
 * the string that the value's own toJson returns.
 */
package com.ralnevio.documentreader.api.results.rfid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignerInfo {
    @Nullable
    public String dataToHash;
    @Nullable
    public String digestAlgorithm;
    /**
     * The three lists start empty and fromJson only appends to them, so parsed instances never
     * hold a null list.
     */
    @NonNull
    public List<Extension> signedAttributes = new ArrayList<Extension>();
    @Nullable
    public Authority issuer;
    public long paStatus;
    @Nullable
    public Value serialNumber;
    @Nullable
    public Value signature;
    @Nullable
    public String signatureAlgorithm;
    @NonNull
    public List<CertificateChain> certificateChain = new ArrayList<CertificateChain>();
    @Nullable
    public Value subjectKeyIdentifier;
    public int version;
    @NonNull
    public List<Long> notifications = new ArrayList<>();

    @Nullable
    public static SignerInfo fromJson(String json) {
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
    public static SignerInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SignerInfo result = new SignerInfo();

        // optString turns missing string keys into the empty string, so dataToHash,
        // digestAlgorithm and signatureAlgorithm are non-null after parsing.
        result.dataToHash = json.optString("DataToHash");
        result.digestAlgorithm = json.optString("DigestAlgorithm");
        // Authority.fromJson and Value.fromJson receive null when their key is absent or is not an
        // object.
        result.issuer = Authority.fromJson(json.optJSONObject("Issuer"));
        result.paStatus = json.optLong("PA_Status");
        result.serialNumber = Value.fromJson(json.optJSONObject("SerialNumber"));
        result.signature = Value.fromJson(json.optJSONObject("Signature"));
        result.signatureAlgorithm = json.optString("SignatureAlgorithm");
        result.subjectKeyIdentifier = Value.fromJson(json.optJSONObject("SubjectKeyIdentifier"));
        result.version = json.optInt("Version");

        // -100500 marks array entries that are missing or not numeric
        JSONArray notificationsList = json.optJSONArray("Notifications");
        if (notificationsList != null) {
            for (int i = 0; i < notificationsList.length(); i++) {
                // For [1, 2.5, "n"] the long read gives 1 and 2 and the marker for "n", so the
                // list becomes [1, 2].
                long value = notificationsList.optLong(i, -100500L);
                if (value != -100500L) {
                    result.notifications.add(value);
                }
            }
        }

        JSONArray certificateChain = json.optJSONArray("CertificateChain");
        if (certificateChain != null) {
            for (int i = 0; i < certificateChain.length(); i++) {
                // Elements that are not objects reach CertificateChain.fromJson as null; only
                // non-null results are kept, in the array's order.
                CertificateChain value = CertificateChain.fromJson(certificateChain.optJSONObject(i));
                if (value != null) {
                    result.certificateChain.add(value);
                }
            }
        }

        JSONArray signedAttributes = json.optJSONArray("SignedAttributes");
        if (signedAttributes != null) {
            for (int i = 0; i < signedAttributes.length(); i++) {
                // Extension.fromJson returns null for a null element, so non-object entries in
                // "SignedAttributes" are dropped.
                Extension value = Extension.fromJson(signedAttributes.optJSONObject(i));
                if (value != null) {
                    result.signedAttributes.add(value);
                }
            }
        }

        return result;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("DataToHash", dataToHash);
            json.put("DigestAlgorithm", digestAlgorithm);

            // Each nested object is added only when its field is set and its toJson returns a
            // string; otherwise the key is absent from the output.
            if (issuer != null) {
                String nestedJsonString = issuer.toJson();
                if (nestedJsonString != null) {
                    json.put("Issuer", new JSONObject(nestedJsonString));
                }
            }

            json.put("PA_Status", paStatus);

            if (serialNumber != null) {
                String nestedJsonString = serialNumber.toJson();
                if (nestedJsonString != null) {
                    json.put("SerialNumber", new JSONObject(nestedJsonString));
                }
            }

            if (signature != null) {
                String signatureString = signature.toJson();
                if (signatureString != null) {
                    json.put("Signature", new JSONObject(signatureString));
                }
            }

            // If a caller sets signatureAlgorithm or dataToHash to null, put removes that key, so
            // the field is omitted rather than written as JSON null.
            json.put("SignatureAlgorithm", signatureAlgorithm);

            if (subjectKeyIdentifier != null) {
                String nestedJsonString = subjectKeyIdentifier.toJson();
                if (nestedJsonString != null) {
                    json.put("SubjectKeyIdentifier", new JSONObject(nestedJsonString));
                }
            }

            json.put("Version", version);

            if (notifications != null) {
                JSONArray array = new JSONArray();
                // Null boxed values are skipped, so every written element is a number.
                for (Long value : notifications) {
                    if (value == null) {
                        continue;
                    }
                    array.put(value);
                }
                json.put("Notifications", array);
            }

            if (certificateChain != null) {
                JSONArray array = new JSONArray();
                // Chain entries that are null or fail to serialize are left out; the rest keep
                // their list order.
                for (CertificateChain value : certificateChain) {
                    if (value == null) {
                        continue;
                    }
                    String nestedJsonString = value.toJson();
                    if (nestedJsonString == null) {
                        continue;
                    }
                    array.put(new JSONObject(nestedJsonString));
                }
                json.put("CertificateChain", array);
            }

            if (signedAttributes != null) {
                JSONArray array = new JSONArray();
                for (Extension value : signedAttributes) {
                    if (value == null) {
                        continue;
                    }
                    String nestedJsonString = value.toJson();
                    if (nestedJsonString == null) {
                        continue;
                    }
                    array.put(new JSONObject(nestedJsonString));
                }
                json.put("SignedAttributes", array);
            }

            // Any exception while building, such as a child string that does not re-parse, is
            // logged through RegulaLog.d and yields null.
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
