package com.ralnevio.documentreader.api.params;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Describes the raw image bytes handed to the core: their size and pixel format (254 for the
 * ARGB_8888 pixels of a bitmap, an android.graphics.ImageFormat value for camera frames).
 */
public class ImageInputParam {
    public int width;
    public int height;
    public int type;
    public int cameraType;
    public boolean uvTorchEnabled;

    /**
     * cameraType starts at 0 and uvTorchEnabled at false.
     */
    public ImageInputParam(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
    }

    @Nullable
    public String toJson() {
        // Only width, height and type are written to this JSON.
        try {
            JSONObject json = new JSONObject();
            json.put("width", width);
            json.put("height", height);
            json.put("type", type);
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        // Reached only when building the JSON throws.
        return null;
    }
}
