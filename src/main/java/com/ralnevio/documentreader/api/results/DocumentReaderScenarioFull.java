/*
 * Holds one scenario's settings, filled by fromJson. fromJson parses a JSON string and copies each
 * key into a public field using the org.json opt defaults. A string that does not parse is logged
 * and gives null instead of an exception.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.FloatRange;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocumentReaderScenarioFull {
    public String description;
    public int multiPageOff;
    public String name;
    public String caption;
    public int frameOrientation;
    @FloatRange(from = 0) public double frameKWHLandscape;
    @FloatRange(from = 0) public double frameKWHPortrait;
    public boolean uvTorch;
    public boolean faceExt;
    public boolean seriesProcessMode;
    /**
     * The aspect ratio of the document frame in the double page spread landscape orientation.
     */
    @FloatRange(from = 0) public double frameKWHDoublePageSpreadLandscape;
    /**
     * The aspect ratio of the double page spread frame in the portrait orientation.
     */
    @FloatRange(from = 0) public double frameKWHDoublePageSpreadPortrait;
    public boolean manualCrop;

    public static DocumentReaderScenarioFull fromJson(String string) {
        try {
            JSONObject json = new JSONObject(string);
            DocumentReaderScenarioFull full = new DocumentReaderScenarioFull();

            // Read from the "desc" key. optString gives an empty string when the key is missing.
            full.description = json.optString("desc");
            full.multiPageOff = json.optInt("multiPageOff");
            full.name = json.optString("name");
            full.caption = json.optString("caption");
            full.frameOrientation = json.optInt("frameOrientation");
            // optDouble gives NaN for a missing key. The @FloatRange bound is not checked at
            // runtime, so these ratios can hold NaN.
            full.frameKWHLandscape = json.optDouble("frameKWHLandscape");
            full.frameKWHPortrait = json.optDouble("frameKWHPortrait");
            full.uvTorch = json.optBoolean("UVTorch");
            // True only for the integer 1. A missing key or any other number gives false.
            full.faceExt = (json.optInt("faceExt", 0) == 1);
            full.seriesProcessMode = json.optBoolean("seriesProcessMode");
            full.frameKWHDoublePageSpreadLandscape = json.optDouble("frameKWHDoublePageSpreadLandscape");
            full.frameKWHDoublePageSpreadPortrait = json.optDouble("frameKWHDoublePageSpreadPortrait");
            full.manualCrop = json.optBoolean("manualCrop");
            return full;
        } catch (Exception e) {
            RegulaLog.d(e);
            // Any exception from parsing or reading is logged and turned into a null return.
            return null;
        }
    }
}
