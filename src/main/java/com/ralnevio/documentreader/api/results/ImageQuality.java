package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * This is a Class that represents Information about image fields quality tests
 */
public class ImageQuality {

    /**
     * This field is a Constant that represents Feature Type
     */
    public int featureType;
    /**
     * This field shows the result of quality image test
     */
    public int result;
    /**
     * This field shows the imageQuality type
     */
    public int type;

    public static ImageQuality fromJson(String json) {
        // Null or empty input yields null; parse errors are logged and yield null.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static ImageQuality fromJson(JSONObject json) {
        if (json == null) return null;
        ImageQuality imageQuality = new ImageQuality();
        // Missing keys default to 0.
        imageQuality.featureType = json.optInt("featureType");
        imageQuality.result = json.optInt("result");
        imageQuality.type = json.optInt("type");
        return imageQuality;
    }

    /**
     * Serialize object's data to string with JSON format.
     *
     * @return String with JSON formatted object data
     */
    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("featureType", featureType);
            json.put("result", result);
            json.put("type", type);
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }

    }
}
