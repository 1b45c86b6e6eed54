package com.ralnevio.documentreader.api.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a structural class that represents a group of image quality results
 */
public class ImageQualityGroup {
    /**
     * This field is a numeric counter for size of imageQualityList
     */
    public int count;
    /**
     * This field shows the result of the image quality group
     */
    public int result;
    /**
     * This is a list of image quality results
     */
    @NonNull
    public List<ImageQuality> imageQualityList = new ArrayList<>();
    /**
     * This field shows the index number of the page to which imageQualityList information is referred.
     */
    public int pageIndex;

    @Nullable
    public static ImageQualityGroup fromJson(String json) {
        // Null or empty input yields null; parse errors are logged and yield null.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static ImageQualityGroup fromJson(JSONObject json) {
        if (json == null) return null;
        ImageQualityGroup imageGroup = new ImageQualityGroup();
        // Count is read as given and not checked against the list length, which may differ after
        // skipped entries.
        imageGroup.count = json.optInt("Count");
        imageGroup.result = json.optInt("result");
        imageGroup.pageIndex = json.optInt("page_idx");
        JSONArray listJson = json.optJSONArray("List");
        if (listJson != null) {
            for (int i = 0; i < listJson.length(); i++) {
                JSONObject imageJson = listJson.optJSONObject(i);
                // Non-object entries in List are skipped.
                if (imageJson == null) continue;
                ImageQuality quality = ImageQuality.fromJson(imageJson);
                if (quality != null) imageGroup.imageQualityList.add(quality);
            }
        }
        return imageGroup;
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
            // Count is written as stored, not recomputed from imageQualityList.
            json.put("Count", count);
            json.put("result", result);
            json.put("page_idx", pageIndex);
            if (imageQualityList != null) {
                JSONArray listJson = new JSONArray();

                for (ImageQuality quality : imageQualityList) {
                    if (quality == null) continue;
                    String qualityString = quality.toJson();
                    // Items that fail to serialize are left out, so List may hold fewer entries
                    // than Count says.
                    if (qualityString == null) continue;
                    listJson.put(new JSONObject(qualityString));
                }
                json.put("List", listJson);
            }
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }

    }
}
