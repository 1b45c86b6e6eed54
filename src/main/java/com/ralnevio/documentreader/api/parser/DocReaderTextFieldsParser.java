package com.ralnevio.documentreader.api.parser;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the core's text containers into the {"status", "fields"} layout that
 * DocumentReaderTextResult.fromJson reads, one field per fieldType and lcid.
 * <p>
 * Container keys read here:
 * <ul>
 * <li>text (result_type 3, 17, 18 or 102): "TextFields": [{"fieldType", "lcid", "value",
 * "originalValue", "symbolProbability", "boundRect"}]; every entry becomes a value of its field,
 * tagged with the container's result_type as "sourceType" and its "page_idx".</li>
 * <li>lexical analysis (result_type 15): "LexicalAnalysis": [{"fieldType", "lcid", "status",
 * "values": [{"sourceType", "validity", "comparison": {"&lt;lcid&gt;": int}}]}]; it sets the
 * field's status and the validity and comparison of that field's values of the same source.</li>
 * </ul>
 */
class DocReaderTextFieldsParser {

    private DocReaderTextFieldsParser() {
    }

    static void parseExtendedValues(JSONArray containerList, JSONArray out) {
        for (int i = 0; i < containerList.length(); i++) {
            JSONObject container = containerList.optJSONObject(i);
            if (container == null) continue;
            int sourceType = container.optInt("result_type");
            // Containers of any other result_type are skipped, even if they hold TextFields.
            if (sourceType != 3 && sourceType != 17 && sourceType != 18 && sourceType != 102) continue;
            JSONArray entries = container.optJSONArray("TextFields");
            if (entries == null) continue;
            for (int j = 0; j < entries.length(); j++) {
                JSONObject entry = entries.optJSONObject(j);
                if (entry == null) continue;
                try {
                    // Copied through its string so removing fieldType and lcid leaves the core's
                    // entry unchanged; the field holds those two instead.
                    JSONObject value = new JSONObject(entry.toString());
                    value.remove("fieldType");
                    value.remove("lcid");
                    value.put("sourceType", sourceType);
                    // A container without a page index tags its values with page 0.
                    value.put(DocReaderResultsJsonParser.JSON_PAGE_INDEX,
                            container.optInt(DocReaderResultsJsonParser.JSON_PAGE_INDEX));
                    // Entries with equal fieldType and lcid from several containers share one
                    // field; two type 3 pages both add to the same values.
                    field(out, entry.optInt("fieldType"), entry.optInt("lcid")).getJSONArray("values").put(value);
                } catch (Exception e) {
                    RegulaLog.d(e);
                }
            }
        }
    }

    static void parseOcrLexicalAnalyze(JSONArray out, JSONObject container) {
        JSONArray entries = container.optJSONArray("LexicalAnalysis");
        if (entries == null) return;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) continue;
            try {
                JSONObject field = field(out, entry.optInt("fieldType"), entry.optInt("lcid"));
                // A missing status becomes 2, which the status fold leaves unchanged.
                field.put("status", entry.optInt("status", 2));
                JSONArray verdicts = entry.optJSONArray("values");
                JSONArray values = field.getJSONArray("values");
                // Runs after parseExtendedValues, or the values it should mark are not yet there
                // and the verdict is lost. Each verdict updates every value of its sourceType, so
                // values from two pages of one source both get it.
                for (int j = 0; verdicts != null && j < verdicts.length(); j++) {
                    JSONObject verdict = verdicts.optJSONObject(j);
                    if (verdict == null) continue;
                    for (int k = 0; k < values.length(); k++) {
                        JSONObject value = values.getJSONObject(k);
                        if (value.optInt("sourceType") != verdict.optInt("sourceType")) continue;
                        value.put("validity", verdict.optInt("validity"));
                        // putOpt skips a null comparison, so a missing one keeps any earlier
                        // value.
                        value.putOpt("comparison", verdict.optJSONObject("comparison"));
                    }
                }
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
    }

    /**
     * Null when no text was found; otherwise the fields with their statuses folded into "status".
     */
    @Nullable
    static JSONObject getTextFieldsJSONObject(JSONArray out) {
        if (out.length() == 0) return null;
        try {
            // Starts at 2, so a result whose fields all lack a status stays 2.
            int status = 2;
            for (int i = 0; i < out.length(); i++) {
                status = DocReaderStatusVerifier.verifyResultStatus(out.getJSONObject(i).optInt("status", 2), status);
            }
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("fields", out);
            return json;
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    /**
     * The field of this type and lcid in out, added with status 2 and no values when missing.
     */
    private static JSONObject field(JSONArray out, int fieldType, int lcid) throws JSONException {
        // out is both the lookup and the output, so fields keep their first-seen order.
        for (int i = 0; i < out.length(); i++) {
            JSONObject field = out.getJSONObject(i);
            if (field.optInt("fieldType") == fieldType && field.optInt("lcid") == lcid) {
                return field;
            }
        }
        JSONObject field = new JSONObject();
        field.put("fieldType", fieldType);
        field.put("lcid", lcid);
        field.put("status", 2);
        field.put("values", new JSONArray());
        out.put(field);
        return field;
    }
}
