/*
 * Holds the settings for one document-processing run, and converts them to and from JSON for the
 * recognition core. The constructor takes defaults from the device locale: the date pattern and
 * the measurement system. toJSONObject writes only fields that are set or non-default. getCoreJson
 * reworks that object for the core, and getRfidCoreJson adds RFID flags on top of the core string.
 * fromJson overwrites fields from a JSON string and routes the log flag through setLogs, which
 * also switches the static RegulaLog flag and core logging on the DocumentReader singleton.
 */
package com.ralnevio.documentreader.api.params;

import androidx.annotation.NonNull;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.results.ElementPosition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessParam {

    public int measureSystem;
    public int[] documentIDList;

    /**
     * Starts empty rather than null; getScenario still maps a null assigned later to an empty
     * string.
     */
    public String scenario = "";
    /**
     * Defaults to the locale's short date pattern in upper case; fromJson only replaces it with a
     * non-empty value.
     */
    public String dateFormat;
    public boolean uvTorchEnabled;
    public boolean debugSaveRFIDSession;
    public boolean logs;
    public boolean debugSaveImages;
    public boolean debugSaveCroppedImages;
    public boolean debugSaveLogs;
    public boolean multipageProcessing;
    public boolean disableFocusingCheck;
    public boolean returnUncroppedImage;
    public boolean returnCroppedBarcode;
    public boolean doublePageSpread;
    public boolean checkHologram;
    public boolean checkRequiredTextFields;
    public String[] doBarcodes;
    public int[] fieldTypesFilter;
    public String sessionLogFolder;
    /**
     * Written as a nested object; fromJson only replaces it when the input holds an object under
     * this key, so an absent key keeps the old value.
     */
    public JSONObject customParams;
    public String captureButtonScenario;
    public ElementPosition documentPosition;
    public boolean manualCrop;
    public boolean integralImage = false;
    public boolean depersonalizeLog;
    /**
     * These boxed values use null for "not set"; toJSONObject and getCoreJson skip null, and also
     * skip negative values for all but barcodeParserType.
     */
    public Integer perspectiveAngle;
    public Integer minDPI;
    public Double timeout;
    public Double timeoutFromFirstDetect;
    public Double timeoutFromFirstDocType;
    public Integer barcodeParserType;
    public FaceMetaData[] faceMetaData;

    /**
     * Set only by setLogs, separately from the public logs field; either one turns on the "log"
     * key in toJSONObject.
     */
    private boolean logEnable;

    /**
     * Every construction resets the static RegulaLog.isEnableLog to false, which affects logging
     * for the whole process, not just this object.
     */
    public ProcessParam() {
        RegulaLog.isEnableLog = false;
        // The cast relies on getDateInstance returning a SimpleDateFormat; upper-casing turns a
        // pattern such as dd.MM.yy into DD.MM.YY.
        final SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        dateFormat = sdf.toLocalizedPattern().toUpperCase();


        // 1 = imperial (US, Liberia, Myanmar), 0 = metric
        final String countryCode = Locale.getDefault().getCountry();
        // Any other country code, including an empty one, selects metric.
        if ("US".equals(countryCode) || "LR".equals(countryCode) || "MM".equals(countryCode)) {
            measureSystem = 1;
        } else {
            measureSystem = 0;
        }
    }

    @NonNull
    public String getCoreJson() {
        // Starts from the full toJSONObject output, so every key written there reaches the core
        // unless it is removed or overwritten below.
        final JSONObject jsonObject = toJSONObject();
        if (jsonObject.has("captureButtonScenario")) {
            jsonObject.remove("captureButtonScenario");
        }
        if (timeout != null && timeout >= 0) {
            try {
                // Replaces the raw double written by toJSONObject with the value times 1000,
                // truncated to int: 2.5 becomes 2500, and 0.0015 becomes 1.
                jsonObject.put("timeout", (int) (timeout * 1000));
            } catch (JSONException e) {
                // A failure here is only printed, and the remaining timeouts are still converted.
                e.printStackTrace();
            }
        }
        try {
            if (timeoutFromFirstDetect != null && timeoutFromFirstDetect >= 0) {
                jsonObject.put("timeoutFromFirstDetect", (int) (timeoutFromFirstDetect * 1000));
            }
            if (timeoutFromFirstDocType != null && timeoutFromFirstDocType >= 0) {
                jsonObject.put("timeoutFromFirstDocType", (int) (timeoutFromFirstDocType * 1000));
            }
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        // Any manualCrop copied from toJSONObject is dropped and re-added only when no
        // documentPosition is set and isManualCropAvailable passes. So manualCrop true with a
        // documentPosition never reaches the core.
        jsonObject.remove("manualCrop");
        try {
            if (documentPosition == null && isManualCropAvailable()) {
                jsonObject.put("manualCrop", true);
            }
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        return jsonObject.toString();
    }

    @NonNull
    public String getRfidCoreJson() {
        // Reparses the finished core string so the RFID keys sit on top of the same converted
        // timeouts and manualCrop decision.
        final String coreProcessSettings = getCoreJson();
        String processSettings;
        try {
            final JSONObject jsonObject = new JSONObject(coreProcessSettings);
            if (debugSaveRFIDSession) {
                jsonObject.put("debugSaveRFIDSession", true);
            }
            // doLex is forced on for every RFID run, whatever the other fields hold.
            jsonObject.put("doLex", true);
            processSettings = jsonObject.toString();
        } catch (JSONException e) {
            RegulaLog.e(e);
            // On a JSON failure the caller receives an empty string, not partial settings.
            processSettings = "";
        }
        return processSettings;
    }

    @NonNull
    public JSONObject toJSONObject() {
        // The whole body shares one try block, so an exception part way leaves the keys written so
        // far and silently drops the rest.
        final JSONObject jsonObject = new JSONObject();
        try {
            if (scenario != null) {
                jsonObject.put("scenario", scenario);
            }
            jsonObject.put("measureSystem", measureSystem);
            if (uvTorchEnabled) {
                // The key name differs from the field name; fromJson reads it back into
                // uvTorchEnabled.
                jsonObject.put("uvTorchPresent", true);
            }
            // Written when logs are on through setLogs or through the public logs field.
            if (logEnable || logs) {
                jsonObject.put("log", true);
            }
            if (debugSaveImages) {
                jsonObject.put("debugSaveImages", true);
            }
            if (debugSaveLogs) {
                jsonObject.put("debugSaveLogs", true);
            }
            if (dateFormat != null) {
                jsonObject.put("dateFormat", dateFormat);
            }
            if (debugSaveCroppedImages) {
                jsonObject.put("debugSaveCroppedImages", true);
            }
            if (sessionLogFolder != null) {
                jsonObject.put("sessionLogFolder", sessionLogFolder);
            }
            // This and the next two arrays are written only when non-empty, so an empty array
            // serializes the same as null.
            if (documentIDList != null && documentIDList.length > 0) {
                final JSONArray documentIdArray = new JSONArray();
                for (int i : documentIDList) {
                    documentIdArray.put(i);
                }
                jsonObject.put("documentIdList", documentIdArray);
            }
            if (doBarcodes != null && doBarcodes.length > 0) {
                final JSONArray doBarcodesArray = new JSONArray();
                for (String str : doBarcodes) {
                    doBarcodesArray.put(str);
                }
                jsonObject.put("doBarcodes", doBarcodesArray);
            }
            if (fieldTypesFilter != null && fieldTypesFilter.length > 0) {
                final JSONArray fieldTypesFilterArray = new JSONArray();
                for (int i : fieldTypesFilter) {
                    fieldTypesFilterArray.put(i);
                }
                jsonObject.put("fieldTypesFilter", fieldTypesFilterArray);
            }
            if (disableFocusingCheck) {
                jsonObject.put("disableFocusingCheck", true);
            }
            if (captureButtonScenario != null) {
                jsonObject.put("captureButtonScenario", captureButtonScenario);
            }
            if (returnUncroppedImage) {
                jsonObject.put("returnUncroppedImage", true);
            }
            if (returnCroppedBarcode) {
                jsonObject.put("returnCroppedBarcode", true);
            }
            if (customParams != null) {
                jsonObject.put("customParams", customParams);
            }
            if (debugSaveRFIDSession) {
                jsonObject.put("debugSaveRFIDSession", true);
            }
            if (doublePageSpread) {
                jsonObject.put("doublePageSpread", true);
            }
            if (barcodeParserType != null) {
                jsonObject.put("barcodeParserType", barcodeParserType);
            }

            // The position's own JSON text is parsed back into a nested object; a null string
            // skips the key, and unparsable text throws and ends the remaining writes.
            if(documentPosition != null){
                String coords = documentPosition.toJson();
                if(coords != null)
                    jsonObject.put("docPosition", new JSONObject(coords));
            }

            // Written as given here; getCoreJson later recomputes this key for the core.
            if (manualCrop) jsonObject.put("manualCrop", true);
            if (multipageProcessing) jsonObject.put("multipageProcessing", true);
            if (integralImage) jsonObject.put("integralImage", true);

            // Zero is kept and negatives are dropped: minDPI 0 is written, -1 is not.
            if(minDPI != null && minDPI >= 0){
                jsonObject.put("minDPI", minDPI);
            }

            if (perspectiveAngle != null && perspectiveAngle >= 0) {
                jsonObject.put("perspectiveAngle", perspectiveAngle);
            }

            // Here the timeouts stay raw doubles; only getCoreJson scales them, so toJson output
            // round-trips through fromJson unchanged.
            if (timeout != null && timeout >= 0) {
                jsonObject.put("timeout", timeout);
            }

            if (timeoutFromFirstDetect != null && timeoutFromFirstDetect >= 0) {
                jsonObject.put("timeoutFromFirstDetect", timeoutFromFirstDetect);
            }

            if (timeoutFromFirstDocType != null && timeoutFromFirstDocType >= 0) {
                jsonObject.put("timeoutFromFirstDocType", timeoutFromFirstDocType);
            }

            if(checkHologram){
                jsonObject.put("checkHologram", true);
            }

            if(checkRequiredTextFields){
                jsonObject.put("checkRequiredTextFields", true);
            }

            if (depersonalizeLog) {
                jsonObject.put("depersonalizeLog", true);
            }
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return jsonObject;
    }

    @NonNull
    public String toJson() {
        return toJSONObject().toString();
    }

    @NonNull
    public ProcessParam fromJson(final String json) {
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing key gives an empty string, not null.
                scenario = jsonObject.optString("scenario");
                // Goes through setLogs, so parsing also changes global logging and the singleton's
                // core logs; the public logs field is not touched.
                setLogs(jsonObject.optBoolean("log"));
                debugSaveLogs = jsonObject.optBoolean("debugSaveLogs");
                debugSaveImages = jsonObject.optBoolean("debugSaveImages");
                debugSaveCroppedImages = jsonObject.optBoolean("debugSaveCroppedImages");
                multipageProcessing = jsonObject.optBoolean("multipageProcessing");
                disableFocusingCheck = jsonObject.optBoolean("disableFocusingCheck");
                uvTorchEnabled = jsonObject.optBoolean("uvTorchPresent");
                // Falls back to metric when the key is missing, discarding the locale value chosen
                // in the constructor.
                measureSystem = jsonObject.optInt("measureSystem", 0);
                // Passing null as the fallback keeps the field null when the key is missing, so
                // toJSONObject omits it again.
                captureButtonScenario = jsonObject.optString("captureButtonScenario", null);
                returnUncroppedImage = jsonObject.optBoolean("returnUncroppedImage");
                returnCroppedBarcode = jsonObject.optBoolean("returnCroppedBarcode");
                doublePageSpread = jsonObject.optBoolean("doublePageSpread");
                String tempDateFormat = jsonObject.optString("dateFormat");
                this.integralImage = jsonObject.optBoolean("integralImage");
                if (tempDateFormat != null && !tempDateFormat.isEmpty()) {
                    dateFormat = tempDateFormat;
                }
                String tempSessionLogFolder = jsonObject.optString("sessionLogFolder");
                if (tempSessionLogFolder != null && !tempSessionLogFolder.isEmpty()) {
                    sessionLogFolder = tempSessionLogFolder;
                }
                JSONArray documentIdArray = jsonObject.optJSONArray("documentIdList");
                if (documentIdArray != null && documentIdArray.length() > 0) {
                    documentIDList = new int[documentIdArray.length()];
                    for (int i = 0; i < documentIdArray.length(); i++) {
                        // getInt throws on a non-numeric element. That aborts the rest of parsing,
                        // leaving fields assigned before it changed and later ones untouched.
                        documentIDList[i] = documentIdArray.getInt(i);
                    }
                }
                JSONArray doBarcodesArray = jsonObject.optJSONArray("doBarcodes");
                if (doBarcodesArray != null && doBarcodesArray.length() > 0) {
                    doBarcodes = new String[doBarcodesArray.length()];
                    for (int i = 0; i < doBarcodesArray.length(); i++) {
                        doBarcodes[i] = doBarcodesArray.getString(i);
                    }
                }
                JSONArray fieldTypesFilterArray = jsonObject.optJSONArray("fieldTypesFilter");
                if (fieldTypesFilterArray != null && fieldTypesFilterArray.length() > 0) {
                    fieldTypesFilter = new int[fieldTypesFilterArray.length()];
                    for (int i = 0; i < fieldTypesFilterArray.length(); i++) {
                        fieldTypesFilter[i] = fieldTypesFilterArray.getInt(i);
                    }
                }
                JSONObject customParamsObj = jsonObject.optJSONObject("customParams");
                if (customParamsObj != null) {
                    customParams = customParamsObj;
                }
                debugSaveRFIDSession = jsonObject.optBoolean("debugSaveRFIDSession");
                manualCrop = jsonObject.optBoolean("manualCrop");
                // The has check keeps these null when absent; a present but non-numeric value
                // becomes 0 for ints and NaN for doubles.
                barcodeParserType = jsonObject.has("barcodeParserType") ? jsonObject.optInt("barcodeParserType") : null;
                minDPI = jsonObject.has("minDPI") ? jsonObject.optInt("minDPI") : null;
                perspectiveAngle = jsonObject.has("perspectiveAngle") ? jsonObject.optInt("perspectiveAngle") : null;
                // NaN fails the >= 0 test, so such a timeout is never written back out.
                timeout = jsonObject.has("timeout") ? jsonObject.optDouble("timeout") : null;
                timeoutFromFirstDetect = jsonObject.has("timeoutFromFirstDetect") ? jsonObject.optDouble("timeoutFromFirstDetect") : null;
                timeoutFromFirstDocType = jsonObject.has("timeoutFromFirstDocType") ? jsonObject.optDouble("timeoutFromFirstDocType") : null;
                checkHologram = jsonObject.optBoolean("checkHologram");
                checkRequiredTextFields = jsonObject.optBoolean("checkRequiredTextFields");
                depersonalizeLog= jsonObject.optBoolean("depersonalizeLog");
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return this;
    }

    /**
     * Reflects only setLogs and fromJson, not the public logs field.
     */
    public boolean isLogEnable() {
        return logEnable;
    }

    /**
     * Stores the flag, sets the static RegulaLog switch and forwards it to the DocumentReader
     * singleton, in that order; all three change together.
     */
    public void setLogs(boolean logs) {
        this.logEnable = logs;
        RegulaLog.isEnableLog = logs;
        DocumentReader.Instance().setEnableCoreLogs(logs);
    }

    public void setScenario(@NonNull String scenario) {
        this.scenario = scenario;
    }

    /**
     * Never returns null, which isManualCropAvailable relies on when it looks up the scenario by
     * name.
     */
    public String getScenario() {
        return scenario == null ? "" : scenario;
    }

    /**
     * Returns whether the MANUAL CROP feature is available or not
     *
     * @return <i>true</i> if the current scenario allows document manual crop, <br/>
     * the manualCrop parameter is <i>true</i> and doublePageSpread is <i>false</i>.
     * Otherwise <i>false</i> will be returned.
     */
    public boolean isManualCropAvailable() {
        // The scenario is looked up through the singleton's current processParams, not this
        // object's scenario field; manualCrop and doublePageSpread are read from this object. An
        // unknown scenario yields null and therefore false.
        DocumentReaderScenarioFull activeScenario = DocumentReader.Instance().getScenario(DocumentReader.Instance().processParams().getScenario());
        return activeScenario != null && activeScenario.manualCrop && manualCrop && !doublePageSpread;
    }
}
