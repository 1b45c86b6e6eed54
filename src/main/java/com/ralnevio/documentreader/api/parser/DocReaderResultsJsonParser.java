/*
 * Turns the raw JSON string from document processing into a DocumentReaderResults object, returned
 * inside a map under the keys "action", "error" and "docReaderResults". parseCoreResults copies
 * the top-level fields, computes the action with getDocReaderAction, then walks ContainerList.List
 * and sends each container, by its result type, to a static helper. Most helpers write the
 * container's page index into the nested object in place before calling that result class's
 * fromJson. Text fields work differently: extended values are gathered into one shared JSONArray
 * before the loop, type 15 containers add to it during the loop, and the text result is built only
 * after the loop, so that order must be kept.
 */
package com.ralnevio.documentreader.api.parser;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderBarcodeResult;
import com.ralnevio.documentreader.api.results.DocumentReaderDocumentType;
import com.ralnevio.documentreader.api.results.DocumentReaderGraphicField;
import com.ralnevio.documentreader.api.results.DocumentReaderGraphicResult;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderTextResult;
import com.ralnevio.documentreader.api.results.ElementPosition;
import com.ralnevio.documentreader.api.results.ImageQualityGroup;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityResult;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DocReaderResultsJsonParser {
    /**
     * Key under which a container carries its page index; the helpers copy it into the nested
     * object so each parsed result knows its page.
     */
    static final String JSON_PAGE_INDEX = "page_idx";

    @SuppressLint("SwitchIntDef")
    @NonNull
    public static Map<String, Object> parseCoreResults(String rawJson) {
        // Callers read "action" in every case, "error" only on failure, and "docReaderResults"
        // only when a container list was found.
        Map<String, Object> result = new HashMap<>();

        // Null or empty input stops before any parsing and reports action 1 with an error.
        if (rawJson == null || rawJson.isEmpty()) {
            result.put("error", new DocumentReaderException("No result"));
            result.put("action", 1);
            return result;
        }

        final DocumentReaderResults docs = new DocumentReaderResults();

        JSONObject json;
        try {
            json = new JSONObject(rawJson);
        } catch (JSONException e) {
            RegulaLog.d(e);
            // Malformed JSON reports action 3 with the wrapped JSONException and no results
            // object.
            result.put("action", 3);
            result.put("error", new DocumentReaderException(e));
            return result;
        }

        // optInt gives 0 when "ProcessingFinished" is missing, so a missing status counts the same
        // as status 0.
        int status = json.optInt("ProcessingFinished");
        RegulaLog.d("Process: Completed from JSON = " + status);

        // ppmIn is assigned only when the key exists, so a missing key leaves the object's own
        // default in place.
        if (json.has("ppmIn")) {
            docs.ppmIn = json.optInt("ppmIn", 0);
        }
        docs.rawResult = rawJson;

        docs.processingFinishedStatus = status;
        docs.hologramTiltType = json.optInt("hologramTiltType", 0);
        docs.chipPage = json.optInt("ChipPage", 0);
        docs.elapsedTime = json.optInt("elapsedTime", 0);
        docs.elapsedTimeRFID = json.optInt("elapsedTimeRFID", 0);
        docs.morePagesAvailable = json.optInt("morePagesAvailable");
        docs.rfidResult = json.optInt("resultRfid");
        // Only resolutionType 1 counts as high resolution; any other value, or a missing key (0),
        // gives false.
        docs.highResolution = json.optInt("resolutionType") == 1;

        // The action is stored before the container checks, so the early returns below still
        // report an action but put no "docReaderResults" into the map.
        result.put("action", getDocReaderAction(json));

        JSONObject jsonContainers = json.optJSONObject("ContainerList");
        if(jsonContainers == null) {
            return result;
        }

        JSONArray containerList = jsonContainers.optJSONArray("List");
        if (containerList == null) {
            return result;
        }
        // Shared accumulator: parseExtendedValues fills it first, type 15 containers add to it,
        // and the text result is built from it after the loop.
        JSONArray extendedArr = new JSONArray();

        //process extended values first, the other containers are handled below
        DocReaderTextFieldsParser.parseExtendedValues(containerList, extendedArr);

        RegulaLog.d("Process: Iterating Container List");

        for (int index = 0; index < containerList.length(); index++) {
            JSONObject jsonObj = containerList.optJSONObject(index);
            if (jsonObj == null || jsonObj.length() == 0) {
                continue;
            }

            // Containers that fromJson cannot read are skipped, and result types with no case
            // below are ignored.
            DocReaderResultItem resultItem = DocReaderResultItem.fromJson(jsonObj);
            if (resultItem == null) {
                continue;
            }

            switch (resultItem.resultType) {
                // The first barcode container's result is kept as is; fields from later barcode
                // containers are appended to it.
                case 5: {
                    DocumentReaderBarcodeResult barResults = parseBarcodes(jsonObj);
                    if (docs.barcodeResult == null) {
                        docs.barcodeResult = barResults;
                    } else if (barResults != null) {
                        docs.barcodeResult.fields.addAll(barResults.fields);
                    }
                    break;
                }
                case 104: {
                    // Each type 104 container replaces the previous session data, and a failed
                    // parse leaves null.
                    docs.rfidSessionData = parseRfidSessionData(jsonObj);
                    break;
                }
                case 37: {
                    List<DocumentReaderGraphicField> graphicFields = parseGraphics(jsonObj);
                    if (graphicFields != null) {
                        // The graphic result is created only when some container actually yields
                        // fields, so it stays null if none do.
                        if (docs.graphicResult == null) {
                            docs.graphicResult = new DocumentReaderGraphicResult();
                        }
                        docs.graphicResult.fields.addAll(graphicFields);
                    }
                    break;
                }
                case 15: {
                    DocReaderTextFieldsParser.parseOcrLexicalAnalyze(extendedArr, jsonObj);
                    break;
                }
                case 9: {
                    DocumentReaderDocumentType documentType = parseOneCandidate(jsonObj);
                    docs.documentType.add(documentType);
                    break;
                }
                case 20: {
                    //if first one, build empty list
                    if (docs.authenticityResult == null) {
                        // Created as soon as a type 20 container appears, so the result is
                        // non-null with an empty check list even if every parse fails.
                        docs.authenticityResult = new DocumentReaderAuthenticityResult();
                    }
                    DocumentReaderAuthenticityResult authResults = parseAuthenticityResults(jsonObj);
                    if (authResults != null) {
                        docs.authenticityResult.checks.addAll(authResults.checks);
                    }
                    break;
                }
                case 30: {
                    ImageQualityGroup imageQa = parseImageQa(jsonObj);
                    docs.imageQuality.add(imageQa);
                    break;
                }
                //position processing
                case 61: {
                    // Each position type fills its own list; the result type chooses the JSON key
                    // inside parseBounds.
                    ElementPosition pos = parseBounds(jsonObj, 61);
                    docs.mrzPosition.add(pos);
                    break;
                } case 62: {
                    ElementPosition pos = parseBounds(jsonObj, 62);
                    docs.barcodePosition.add(pos);
                    break;
                }
                case 85: {
                    ElementPosition pos = parseBounds(jsonObj, 85);
                    docs.documentPosition.add(pos);
                    break;
                }
            }
        }

        //finally use the collected extended values to process all text fields
        JSONObject jsonTextFields = DocReaderTextFieldsParser.getTextFieldsJSONObject(extendedArr);
        // Must run after the loop, because type 15 containers add to extendedArr while the loop
        // runs.
        docs.textResult = DocumentReaderTextResult.fromJson(jsonTextFields);
        if (docs.textResult != null) {
            docs.textResult.sortByFieldType(false);
        }

        RegulaLog.d("Process: Container List iteration finished");
        result.put("docReaderResults", docs);

        return result;
    }

    @Nullable
    static ElementPosition parseBounds(JSONObject json, int resultType) {
        // Only result types 61, 62 and 85 map to a position key; any other type returns null.
        String key = "";
        switch (resultType) {
            case 62:
                key = "BarcodePosition";
                break;
            case 61:
                key = "MrzPosition";
                break;
            case 85:
                key = "DocumentPosition";
                break;
        }
        if (json == null || !json.has(key)) {
            return null;
        }
        try {
            JSONObject positionObj = json.optJSONObject(key);
            //put page index to result json object
            positionObj.put(JSON_PAGE_INDEX, json.optInt(JSON_PAGE_INDEX));
            return ElementPosition.fromJson(positionObj);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    @Nullable
    static ImageQualityGroup parseImageQa(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject jImgQuality = jsonObject.optJSONObject("ImageQualityCheckList");
            // page_idx is added only when absent, so a page index already inside the check list
            // wins; if the container has none, optInt supplies 0.
            if (jImgQuality != null && !jImgQuality.has(JSON_PAGE_INDEX)) {
                jImgQuality.put(JSON_PAGE_INDEX, jsonObject.optInt(JSON_PAGE_INDEX));
            }
            return ImageQualityGroup.fromJson(jImgQuality);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    @Nullable
    static DocumentReaderDocumentType parseOneCandidate(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return parseOneCandidate(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    @Nullable
    static DocumentReaderDocumentType parseOneCandidate(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject jsonCandidate = jsonObject.optJSONObject("OneCandidate");
            // As with image quality, an existing page_idx in the candidate is kept, otherwise the
            // container's value (or 0) is copied in.
            if (jsonCandidate != null && !jsonCandidate.has(JSON_PAGE_INDEX)) {
                jsonCandidate.put(JSON_PAGE_INDEX, jsonObject.optInt(JSON_PAGE_INDEX));
            }
            return DocumentReaderDocumentType.fromJson(jsonCandidate);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    @Nullable
    static DocumentReaderBarcodeResult parseBarcodes(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsonBarcodes = json.optJSONObject("DocBarCodeInfo");
        // A failed put is only logged, and parsing goes on; a missing "DocBarCodeInfo" passes null
        // straight to fromJson.
        if (jsonBarcodes != null && !jsonBarcodes.has(JSON_PAGE_INDEX)) {
            try {
                jsonBarcodes.put(JSON_PAGE_INDEX, json.optInt(JSON_PAGE_INDEX));
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return DocumentReaderBarcodeResult.fromJson(jsonBarcodes);
    }

    @Nullable
    static List<DocumentReaderGraphicField> parseGraphics(JSONObject json) {
        // Returns only the field list; each valueList item without its own "pageIndex" gets the
        // container's page index, so fields from several containers stay apart once merged.
        if (json == null || !json.has("Images")) {
            return null;
        }
        JSONObject jsonImages = json.optJSONObject("Images");
        if (jsonImages == null) {
            return null;
        }
        // Without a fieldList no page indexes are written, but the images object is still parsed
        // below.
        JSONArray jArray = jsonImages.optJSONArray("fieldList");
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jField = jArray.optJSONObject(i);
                if (jField == null) {
                    continue;
                }

                try {
                    JSONArray jValues = jField.optJSONArray("valueList");
                    for (int j = 0; jValues != null && j < jValues.length(); j++) {
                        JSONObject jValue = jValues.optJSONObject(j);
                        // These items use the key "pageIndex", not page_idx, and an item's own
                        // value is never overwritten.
                        if (jValue != null && !jValue.has("pageIndex")) {
                            jValue.put("pageIndex", json.optInt(JSON_PAGE_INDEX));
                        }
                    }
                }catch (JSONException e) {
                    RegulaLog.e(e);
                }
            }
        }
        DocumentReaderGraphicResult images = DocumentReaderGraphicResult.fromJson(jsonImages);
        if (images != null) {
            return images.fields;
        }
        return null;
    }

    @Nullable
    static RFIDSessionData parseRfidSessionData(JSONObject json) {
        try {
            // getJSONObject throws when any level is missing, so the catch turns an incomplete
            // path into a null result.
            JSONObject rfidObject = json.getJSONObject("TDocBinaryInfo")
                    .getJSONObject("RFID_BINARY_DATA")
                    .getJSONObject("RFID_Session_Data");
            // The sibling status object is copied into the session data object so that
            // RFIDSessionData.fromJson can read both from one object.
            rfidObject.put("RFID_Session_Data_Status", json.getJSONObject("TDocBinaryInfo")
                    .getJSONObject("RFID_BINARY_DATA")
                    .getJSONObject("RFID_Session_Data_Status"));

            return RFIDSessionData.fromJson(rfidObject);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    @Nullable
    static DocumentReaderAuthenticityResult parseAuthenticityResults(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jAuth = json.optJSONObject("AuthenticityCheckList");
        if (jAuth != null
                && !jAuth.has(JSON_PAGE_INDEX)) {
            try {
                jAuth.put(JSON_PAGE_INDEX, json.optInt(JSON_PAGE_INDEX));
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
        return DocumentReaderAuthenticityResult.fromJson(jAuth);
    }

    /**
     * Worked cases: status 1 or 2 gives 1 at once; otherwise the result starts as the status, a
     * lightType value of 67108870 returns 7, and 6 is returned only when both flags below end up
     * true. For example, status 0 with lightType [6, 128] and uvTorchEnabled true gives 6, and
     * with uvTorchEnabled false it stays 0.
     */
    static int getDocReaderAction(JSONObject jsonObject) {
        if (jsonObject == null) {
            // Unreachable from parseCoreResults, which never passes null, but direct callers get
            // 0.
            return 0;
        }

        int status = jsonObject.optInt("ProcessingFinished");
        boolean timeout = status == 1 || status == 2;
        if (timeout) {
            return 1;
        }

        int action = status;

        JSONArray arr = jsonObject.optJSONArray("lightType");
        if (arr != null) {
            boolean uvTorch = false;
            boolean irTorch = false;
            for (int i = 0; i < arr.length(); i++) {
                int light = arr.optInt(i);
                if (light == 128) {
                    // Read from the shared DocumentReader instance's current process parameters,
                    // so the outcome depends on that global setting at call time; if 128 appears
                    // more than once, the value set at the last occurrence is kept.
                    uvTorch = DocumentReader.Instance().processParams().uvTorchEnabled;
                } else if (light == 6) {
                    irTorch = true;
                } else if (light == 67108870) {
                    // Returns at once, even if the uvTorch and irTorch flags from earlier entries
                    // are already set.
                    return 7;
                }
            }

            if (uvTorch && irTorch) {
                action = 6;
            }
        }

        return action;
    }
}
