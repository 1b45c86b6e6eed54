/*
 * Holds everything one document recognition pass produced: text, graphic, barcode, authenticity,
 * RFID, image-quality, position and document-type data. It also offers lookups over that data.
 * Text lookups run through findByTypeAndLcid and then findBySource. Graphic and quality lookups
 * filter lists in place. The main lookups hold a static mutex that every instance shares. fromJson
 * and toJson map the fields to and from a JSON object, getOverallResult folds the text,
 * authenticity and RFID statuses through DocReaderStatusVerifier, and clear empties the nested
 * lists in place without replacing any references.
 */
package com.ralnevio.documentreader.api.results;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.LCID;
import com.ralnevio.documentreader.api.parser.DocReaderStatusVerifier;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityResult;
import com.ralnevio.documentreader.api.results.rfid.AccessControlProcedureType;
import com.ralnevio.documentreader.api.results.rfid.Application;
import com.ralnevio.documentreader.api.results.rfid.CertificateChain;
import com.ralnevio.documentreader.api.results.rfid.File;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionData;
import com.ralnevio.documentreader.api.results.rfid.SecurityObject;
import com.ralnevio.documentreader.api.results.rfid.SignerInfo;
import com.ralnevio.documentreader.api.utils.DocReaderBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DocumentReaderResults object contains all results of document recognition through the Results class.
 */
public class DocumentReaderResults implements Cloneable {
    /**
     * Static, so lookups on different results objects also wait on each other. It guards only the
     * reads inside the lookup methods, not assignments to the public fields made elsewhere.
     */
    private static final Object mutex = new Object();

    /**
     * Contains result of the barcode document scanning.
     */
    @Nullable
    public DocumentReaderBarcodeResult barcodeResult;

    /**
     * Contains result of the document authenticity verification.
     */
    @Nullable
    public DocumentReaderAuthenticityResult authenticityResult;

    /**
     * fromJson also falls back to 0 when "hologramTiltType" is absent. toJson does not write this
     * field back.
     */
    public int hologramTiltType = 0;
    /**
     * Neither fromJson nor toJson reads or writes this field.
     */
    public String videoCaptureSessionId;
    /**
     * Contains graphic fields detected document.
     */
    @Nullable
    public DocumentReaderGraphicResult graphicResult = null;
    /**
     * Contains text fields detected in document.
     */
    @Nullable
    public DocumentReaderTextResult textResult = null;
    /**
     * Contain a list of coordinates for fiducial points of detected document borders.
     */
    @NonNull
    public List<ElementPosition> documentPosition = new ArrayList<>();
    /**
     * Contain a list of coordinates for fiducial points of detected barcode borders.
     */
    @NonNull
    public List<ElementPosition> barcodePosition = new ArrayList<>();
    /**
     * Contain a list of coordinates for fiducial points of MRZ lines
     */
    @NonNull
    public List<ElementPosition> mrzPosition = new ArrayList<>();
    /**
     * Contain a list of values for checking image quality for each source used for recognition.
     */
    @NonNull
    public List<ImageQualityGroup> imageQuality = new ArrayList<>();
    /**
     * Contain a list of document types corresponding to the document under the recognition frame.
     */
    @NonNull
    public List<DocumentReaderDocumentType> documentType = new ArrayList<>();
    /**
     * fromJson fills this with optString, which gives an empty string rather than null when
     * "JsonResult" is missing. After parsing, toJson therefore always writes the key.
     */
    public String rawResult = null;
    /**
     * Contains information about Integrity check.
     */
    @Nullable
    public RFIDSessionData rfidSessionData;
    /**
     * Contains information about document processing finished.
     */
    public int processingFinishedStatus;
    /**
     * Contains notification about invalid license.
     */
    @Nullable
    public DocumentReaderNotification documentReaderNotification = null;
    /**
     * Contains information about successful RFID reading.
     */
    public int rfidResult = 1;
    /**
     * Contains current page for reading.
     */
    public int chipPage = 1;
    /**
     * Starts at -1, but fromJson uses optInt with no default, so a parsed result without
     * "MorePagesAvailable" holds 0.
     */
    public int morePagesAvailable = -1;
    /**
     * Contains elapsed time for document recognition in milliseconds.
     */
    public int elapsedTime = 0;
    /**
     * Parsed from and written back to "elapsedTimeRFID", defaulting to 0.
     */
    public int elapsedTimeRFID = 0;
    /**
     * Contains resolution for RFID data.
     */
    public boolean highResolution;
    /**
     * Contains average value for PPM for receiving InfraRed image.
     */
    public Integer ppmIn;
    /**
     * Contains elapsed time for document recognition for receiving InfraRed image.
     */
    public int irElapsedTime;

    /**
     * Returns the value of the document text field found by its type, lcid and source.
     *
     * @param fieldType   - type of field.
     * @param lcid        - LCID for text language specification.
     * @param source      - source of value for document field to be retrieved.
     * @param getOriginal - whether the original value is returned instead of the processed one.
     * @return value of the text field, or null if it is not found.
     */
    public String getTextFieldValueByType(int fieldType, int lcid, int source, boolean getOriginal) {
        // The whole three-step lookup runs under the shared mutex, so the textResult check and the
        // field search see the same state.
        synchronized (mutex) {
            if (textResult != null) {
                // An lcid of -1 asks findByTypeAndLcid for the neutral-language field, falling
                // back to the last field of that type.
                DocumentReaderTextField field = findByTypeAndLcid(fieldType, lcid);

                if (field != null) {
                    // A source of -1 makes findBySource try sources 3, 18 and 17 in that order.
                    DocumentReaderValue docReaderValue = findBySource(field, source);

                    if (docReaderValue != null) {
                        if (getOriginal) {
                            return docReaderValue.originalValue;
                        } else {
                            return docReaderValue.value;
                        }
                    }
                }
            }
            // Reached when textResult is null or when the field or value lookup misses.
            return null;
        }
    }

    public String getTextFieldValueByType(int fieldType, int lcid, int source) {
        return getTextFieldValueByType(fieldType, lcid, source, false);
    }

    public String getTextFieldValueByType(int fieldType, int lcid) {
        // Source -1 selects the 3, 18, 17 fallback order in findBySource.
        return getTextFieldValueByType(fieldType, lcid, -1, false);
    }

    @SuppressLint("WrongConstant")
    public String getTextFieldValueByType(int fieldType) {
        // Both wildcards are set: any lcid, preferring neutral, and the fallback source order.
        return getTextFieldValueByType(fieldType, -1, -1, false);
    }

    @SuppressLint("WrongConstant")
    public String getTextFieldValueByTypeAndSource(int fieldType, int source) {
        return getTextFieldValueByType(fieldType, -1, source, false);
    }

    @SuppressLint("WrongConstant")
    public String getTextFieldValueByTypeAndSource(int fieldType, int source, boolean getOriginal) {
        return getTextFieldValueByType(fieldType, -1, source, getOriginal);
    }

    @SuppressLint("WrongConstant")
    public DocumentReaderTextField getTextFieldByType(int fieldType) {
        // Lcid -1 gives the neutral-preferring pick, which returns the last field of the type when
        // no neutral one exists.
        return getTextFieldByType(fieldType, -1);
    }

    public DocumentReaderTextField getTextFieldByType(int fieldType, int lcid) {
        // Unlike the value and status lookups, this path calls findByTypeAndLcid without taking
        // the mutex.
        return findByTypeAndLcid(fieldType, lcid);
    }

    public int getTextFieldStatusByType(int fieldType, int lcid) {
        synchronized (mutex) {
            if (textResult != null) {
                DocumentReaderTextField field = findByTypeAndLcid(fieldType, lcid);

                if (field != null) {
                    return field.status;
                }
            }
            // Returns 2 when there is no text result or no matching field.
            return 2;
        }
    }

    public int getTextFieldStatusByType(int fieldType) {
        // Defaults lcid to LCID.NEUTRAL, not to the -1 wildcard that getTextFieldByType(int) uses.
        return getTextFieldStatusByType(fieldType, LCID.NEUTRAL);
    }

    public DocumentReaderGraphicField getGraphicFieldByType(int fieldType, int source) {
        // A pageIndex of -1 lets fields from any page match.
        return getGraphicFieldByType(fieldType, source, -1);
    }

    public DocumentReaderGraphicField getGraphicFieldByType(int fieldType, int source, int pageIndex) {
        // A light of 0 turns off filtering by light.
        return getGraphicFieldByType(fieldType, source, pageIndex, 0);
    }

    public DocumentReaderGraphicField getGraphicFieldByType(int fieldType, int source, int pageIndex, int light) {
        synchronized (mutex) {
            if (graphicResult != null) {
                // First pass keeps the fields of the requested type on the requested page, or on
                // any page when pageIndex is -1. The passes that follow only remove from this
                // list.
                ArrayList<DocumentReaderGraphicField> matches = new ArrayList<>();
                for (DocumentReaderGraphicField f : graphicResult.fields) {
                    if ((f.fieldType == fieldType) && (pageIndex == -1 || f.pageIndex == pageIndex)) {
                        matches.add(f);
                    }
                }

                // Source -1 keeps every source, otherwise non-matching entries are removed through
                // the iterator.
                if (source != -1) {
                    ListIterator<DocumentReaderGraphicField> li = matches.listIterator();
                    while (li.hasNext()) {
                        if (li.next().sourceType != source)
                            li.remove();
                    }
                }

                // Light 0 means no light filter, the same default that the shorter overloads pass.
                if (light != 0) {
                    ListIterator<DocumentReaderGraphicField> li = matches.listIterator();
                    while (li.hasNext()) {
                        if (li.next().light != light)
                            li.remove();
                    }
                }

                // The earliest survivor in graphicResult.fields order wins. Example: fields [A
                // type 5 page 0 source 3, B type 5 page 1 source 3] with call (5, 3, -1, 0) keep
                // both and return A.
                if (matches.size() > 0) {
                    return matches.get(0);
                }
            }
            return null;
        }
    }

    public Bitmap getGraphicFieldImageByType(int fieldType, int source, int pageIndex, int light) {
        // The returned graphic field is used as a DocReaderBitmap, and its getBitmap supplies the
        // image. Null propagates when nothing matched.
        DocReaderBitmap bitmap = getGraphicFieldByType(fieldType, source, pageIndex, light);

        if (bitmap != null)
            return bitmap.getBitmap();

        return null;
    }

    public Bitmap getGraphicFieldImageByType(int fieldType, int source, int pageIndex) {
        // Uses light 0, which means no light filter.
        return getGraphicFieldImageByType(fieldType, source, pageIndex, 0);
    }

    public Bitmap getGraphicFieldImageByType(int fieldType, int source) {
        // Uses page -1, meaning any page.
        return getGraphicFieldImageByType(fieldType, source, -1);
    }

    public Bitmap getGraphicFieldImageByType(int fieldType) {
        // Uses source -1, which keeps every source.
        return getGraphicFieldImageByType(fieldType, -1);
    }

    public int getQualityResult(int checkType, int securityFeature) {
        // Defaults pageIndex to 0, so only groups on page 0 are checked; there is no any-page
        // wildcard here.
        return getQualityResult(checkType, securityFeature, 0);
    }

    public int getQualityResult(int checkType, int securityFeature, int pageIndex) {
        synchronized (mutex) {
            // Stays 2 when no entry of checkType exists on the page.
            int passed = 2;

            if (imageQuality != null) {
                for (ImageQualityGroup group : imageQuality) {
                    if ((group != null) && (group.pageIndex == pageIndex)) {
                        for (ImageQuality quality : group.imageQualityList) {
                            if (quality.type == checkType) {
                                // With feature -1 any result 1 sets passed, but a 0 overrides it and
                                // stops scanning this group; no later group on the same page can
                                // set it back to 1.
                                if (securityFeature == -1) {
                                    // without a feature, a single failed check decides the result
                                    if (quality.result == 0) {
                                        passed = 0;
                                        break;
                                    } else if (quality.result == 1 && passed != 0) {
                                        // A result of 1 is taken only while no 0 has been seen.
                                        // Other result values leave passed unchanged.
                                        passed = quality.result;
                                    }
                                } else if (quality.featureType == securityFeature) {
                                    // With a specific feature, the first matching entry in a group
                                    // decides and the break leaves only that group. A later group
                                    // on the same page with a matching entry overwrites it.
                                    // Example: group one gives 1 and group two gives 0, so the
                                    // method returns 0.
                                    passed = quality.result;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return passed;
        }
    }

    /**
     * Checks every feature on page 0.
     */
    public int getQualityResult(int checkType) {
        return getQualityResult(checkType, -1);
    }

    /**
     * Takes no lock itself; callers that need consistency call it while already holding the mutex.
     */
    private DocumentReaderTextField findByTypeAndLcid(int fieldType, int lcid) {
        ArrayList<DocumentReaderTextField> matches = new ArrayList<>();
        DocumentReaderTextField result = null;
        // Returns null when textResult or its field list is null or when no field has the type.
        if ((textResult != null) && (textResult.fields != null)) {
            for (DocumentReaderTextField f : textResult.fields) {
                if (f.fieldType == fieldType) {
                    matches.add(f);
                }
            }

            if (matches.size() > 0) {
                if (lcid == -1) {
                    // without a field of lcid 0 the last field of this type is returned
                    for (DocumentReaderTextField field : matches) {
                        result = field;
                        if (field.lcid == LCID.NEUTRAL) {
                            return field;
                        }
                    }
                } else {
                    // An explicit lcid must match exactly and the first such field wins. If none
                    // matches, result is still null.
                    for (DocumentReaderTextField field : matches) {
                        if (field.lcid == lcid) {
                            return field;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Example for source -1: a field whose values hold sources [17, 18] returns the source-18
     * value, because 18 is tried before 17.
     */
    private DocumentReaderValue findBySource(DocumentReaderTextField field, int source) {
        if (source == -1) {
            // Each fallback source reuses the exact-match branch by recursing with a concrete
            // value.
            DocumentReaderValue value = findBySource(field, 3);
            if (value != null) {
                return value;
            }

            value = findBySource(field, 18);
            if (value != null) {
                return value;
            }

            value = findBySource(field, 17);
            if (value != null) {
                return value;
            }

        } else {
            // The first value with the requested sourceType wins, so duplicates later in the list
            // are never returned.
            for (DocumentReaderValue value : field.values) {
                if (value.sourceType == source) {
                    return value;
                }
            }
        }
        return null;
    }

    @Nullable
    public static DocumentReaderResults fromJson(String json) {
        // A null or empty string returns null without any parsing.
        if (json == null || json.isEmpty())
            return null;
        try {
            // The catch covers JSON syntax errors and any exception thrown by the nested parsers.
            // The failure is logged and null is returned.
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static DocumentReaderResults fromJson(JSONObject json) {
        if (json == null)
            return null;
        DocumentReaderResults results = new DocumentReaderResults();
        // Missing "ChipPage" gives -1 here, while a newly constructed object holds 1.
        results.chipPage = json.optInt("ChipPage", -1);
        results.hologramTiltType = json.optInt("hologramTiltType", 0);
        results.processingFinishedStatus = json.optInt("ProcessingFinished", 0);
        // optInt with no default gives 0 for a missing key.
        results.morePagesAvailable = json.optInt("MorePagesAvailable");
        // A missing "RfidResult" becomes 0, not the field's initial 1.
        results.rfidResult = json.optInt("RfidResult");
        results.highResolution = json.optBoolean("HighResolution");
        // optJSONObject yields null for a missing or non-object key, and that null is handed to
        // the nested fromJson.
        results.graphicResult = DocumentReaderGraphicResult.fromJson(json.optJSONObject("GraphicResult"));
        results.textResult = DocumentReaderTextResult.fromJson(json.optJSONObject("TextResult"));
        JSONArray imageQuality = json.optJSONArray("ImageQuality");
        if (imageQuality != null) {
            for (int i = 0; i < imageQuality.length(); i++) {
                // Entries that fail to parse into a group come back null and are skipped, so the
                // list keeps only parsed groups.
                ImageQualityGroup group = ImageQualityGroup.fromJson(imageQuality.optJSONObject(i));
                if (group != null)
                    results.imageQuality.add(group);
            }
        }
        // These three assignments replace the initial lists with fresh ones from
        // getDocumentPositions, which never returns null.
        results.documentPosition = getDocumentPositions(json, "DocumentPosition");
        results.barcodePosition = getDocumentPositions(json, "BarcodePosition");
        results.mrzPosition = getDocumentPositions(json, "MrzPosition");
        JSONArray array = json.optJSONArray("DocumentType");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                DocumentReaderDocumentType type = DocumentReaderDocumentType.fromJson(array.optJSONObject(i));
                if (type != null) {
                    results.documentType.add(type);
                }
            }
        }
        // "OverallResult", which toJson writes, is not read back here; getOverallResult recomputes
        // it from the parsed parts.
        results.rawResult = json.optString("JsonResult");
        results.rfidSessionData = RFIDSessionData.fromJson(json.optJSONObject("RfidSessionData"));
        results.authenticityResult = DocumentReaderAuthenticityResult.fromJson(json.optJSONObject("AuthenticityResult"));
        results.barcodeResult = DocumentReaderBarcodeResult.fromJson(json.optJSONObject("BarcodeResult"));
        results.elapsedTime = json.optInt("elapsedTime", 0);
        results.elapsedTimeRFID = json.optInt("elapsedTimeRFID", 0);

        return results;
    }

    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            RegulaLog.d(e);
        }
        return clone;
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("ChipPage", chipPage);
            // Derived at serialization time from the text, authenticity and RFID statuses, not
            // stored in a field.
            json.put("OverallResult", getOverallResult());
            json.put("ProcessingFinished", processingFinishedStatus);
            json.put("MorePagesAvailable", morePagesAvailable);
            json.put("RfidResult", rfidResult);
            json.put("HighResolution", highResolution);
            json.put("elapsedTime", elapsedTime);
            json.put("elapsedTimeRFID", elapsedTimeRFID);

            // Each nested result serializes itself to a string, which is parsed back into a
            // JSONObject for embedding. A null string leaves its key out.
            if (graphicResult != null) {
                String result = graphicResult.toJson();
                if (result != null)
                    json.put("GraphicResult", new JSONObject(result));
            }
            if (textResult != null) {
                String result = textResult.toJson();
                if (result != null) {
                    json.put("TextResult", new JSONObject(result));
                }
            }
            // Empty position lists are left out entirely; fromJson turns a missing key back into
            // an empty list.
            if (documentPosition != null && documentPosition.size() > 0)
                json.put("DocumentPosition", convertElementPositionsToJSONArray(documentPosition));
            if (barcodePosition != null && barcodePosition.size() > 0)
                json.put("BarcodePosition", convertElementPositionsToJSONArray(barcodePosition));
            if (mrzPosition != null && mrzPosition.size() > 0)
                json.put("MrzPosition", convertElementPositionsToJSONArray(mrzPosition));
            if (imageQuality != null && imageQuality.size() > 0) {
                JSONArray imageQualityArray = new JSONArray();
                for (ImageQualityGroup group : imageQuality) {
                    // Null groups are skipped, so the array can be shorter than the list.
                    if (group == null) continue;
                    String result = group.toJson();
                    if (result != null) {
                        imageQualityArray.put(new JSONObject(result));
                    }
                }
                json.put("ImageQuality", imageQualityArray);
            }
            if (documentType != null && documentType.size() > 0) {
                JSONArray typeArray = new JSONArray();
                for (DocumentReaderDocumentType type : documentType) {
                    if (type == null) continue;
                    String result = type.toJson();
                    if (result != null) {
                        typeArray.put(new JSONObject(result));
                    }
                }
                json.put("DocumentType", typeArray);
            }
            if (rawResult != null)
                json.put("JsonResult", rawResult);
            if (rfidSessionData != null) {
                String result = rfidSessionData.toJson();
                if (result != null)
                    json.put("RfidSessionData", new JSONObject(result));
            }
            if (authenticityResult != null) {
                String result = authenticityResult.toJson();
                if (result != null)
                    json.put("AuthenticityResult", new JSONObject(result));
            }
            if (barcodeResult != null) {
                String result = barcodeResult.toJson();
                if (result != null)
                    json.put("BarcodeResult", new JSONObject(result));
            }
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }

    /**
     * Empties lists in place rather than nulling them. Scalar fields, rawResult, barcodeResult,
     * authenticityResult and the object references stay as they were. Clones and callers holding
     * these lists see them emptied too.
     */
    public void clear() {
        if (graphicResult != null && graphicResult.fields != null) {
            graphicResult.fields.clear();
        }
        if (textResult != null && textResult.fields != null) {
            textResult.fields.clear();
        }
        if (documentPosition != null)
            documentPosition.clear();
        if (documentType != null)
            documentType.clear();
        if (mrzPosition != null)
            mrzPosition.clear();
        if (barcodePosition != null)
            barcodePosition.clear();
        if (imageQuality != null) {
            for (ImageQualityGroup group : imageQuality) {
                // Inner lists are cleared before the outer list, so anyone still holding a group
                // object also sees it empty.
                if (group.imageQualityList != null)
                    group.imageQualityList.clear();
            }
            imageQuality.clear();
        }
        // RFID data is emptied from the innermost lists outward, through access controls,
        // applications and their files, and security objects with their signer infos and
        // certificate chains.
        if (rfidSessionData != null) {
            if (rfidSessionData.accessControls != null) {
                for (AccessControlProcedureType act : rfidSessionData.accessControls) {
                    if (act.notifications != null)
                        act.notifications.clear();
                }
                rfidSessionData.accessControls.clear();
            }
            if (rfidSessionData.applications != null) {
                for (Application app : rfidSessionData.applications) {
                    if (app.files != null) {
                        for (File file : app.files) {
                            if (file.docFieldsGraphics != null)
                                file.docFieldsGraphics.clear();
                            if (file.docFieldsOriginals != null)
                                file.docFieldsOriginals.clear();
                            if (file.docFieldsText != null)
                                file.docFieldsText.clear();
                            if (file.notifications != null)
                                file.notifications.clear();
                        }
                        app.files.clear();
                    }
                }
                rfidSessionData.applications.clear();
            }
            if (rfidSessionData.securityObjects != null) {
                for (SecurityObject securityObject : rfidSessionData.securityObjects) {
                    if (securityObject.notifications != null)
                        securityObject.notifications.clear();
                    if (securityObject.signerInfos != null) {
                        for (SignerInfo signerInfo : securityObject.signerInfos) {
                            if (signerInfo.issuer != null && signerInfo.issuer.attributes != null)
                                signerInfo.issuer.attributes.clear();
                            if (signerInfo.signedAttributes != null)
                                signerInfo.signedAttributes.clear();
                            if (signerInfo.certificateChain != null) {
                                for (CertificateChain chain : signerInfo.certificateChain) {
                                    if (chain.extensions != null)
                                        chain.extensions.clear();
                                    if (chain.issuer != null && chain.issuer.attributes != null)
                                        chain.issuer.attributes.clear();
                                    if (chain.notifications != null)
                                        chain.notifications.clear();
                                    if (chain.subject != null && chain.subject.attributes != null)
                                        chain.subject.attributes.clear();
                                }
                                signerInfo.certificateChain.clear();
                            }
                            if (signerInfo.notifications != null)
                                signerInfo.notifications.clear();
                        }
                        securityObject.signerInfos.clear();
                    }
                }
                rfidSessionData.securityObjects.clear();
            }
        }
    }

    public int getOverallResult() {
        // Starts at 2, and the text status is first combined with that 2 through
        // verifyResultStatus.
        int result = 2;
        if (textResult != null) {
            result = DocReaderStatusVerifier.verifyResultStatus(textResult.status, 2);
        }
        if (authenticityResult != null) {
            // Folds in each further status against the running result, in this order: text, then
            // authenticity, then RFID.
            result = DocReaderStatusVerifier.verifyResultStatus(authenticityResult.getStatus(), result);
        }
        // RFID takes part only when both the session data and its status object exist.
        if (rfidSessionData != null && rfidSessionData.sessionDataStatus != null) {
            result = DocReaderStatusVerifier.verifyResultStatus(rfidSessionData.sessionDataStatus.overallStatus, result);
        }

        return result;
    }

    private static List<ElementPosition> getDocumentPositions(JSONObject json, String name) {
        // A missing or non-array key gives an empty list, and entries that fail to parse are
        // dropped.
        List<ElementPosition> positions = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ElementPosition position = ElementPosition.fromJson(array.optJSONObject(i));
                if (position != null)
                    positions.add(position);
            }
        }

        return positions;
    }

    private static JSONArray convertElementPositionsToJSONArray(List<ElementPosition> list) {
        JSONArray array = new JSONArray();
        for (ElementPosition position : list) {
            // Null positions are skipped. An entry whose JSON fails to parse is logged and dropped
            // on its own, and the rest are still added.
            if (position == null) continue;
            String result = position.toJson();
            if (result != null) {
                try {
                    array.put(new JSONObject(result));
                } catch (JSONException e) {
                    RegulaLog.e(e);
                }
            }
        }
        return array;
    }
}
