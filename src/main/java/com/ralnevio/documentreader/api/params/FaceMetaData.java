/*
 * Turns one face's ID, roll angle and optional box into a JSONObject.
 */
package com.ralnevio.documentreader.api.params;

import android.graphics.Rect;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * A face found on the frame by the app, sent to the core with the processing params.
 */
public class FaceMetaData {
    public int ID;
    public double rollAngle;
    public Rect bounds;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("ID", ID);
            json.put("rollAngle", rollAngle);
            // A null bounds leaves the "bounds" key out instead of writing an empty object.
            if (bounds != null) {
                JSONObject rect = new JSONObject();
                rect.put("left", bounds.left);
                rect.put("top", bounds.top);
                rect.put("right", bounds.right);
                rect.put("bottom", bounds.bottom);
                json.put("bounds", rect);
            }
        } catch (Exception e) {
            // Failures are only logged, so the returned object may hold just the keys put before
            // the error.
            RegulaLog.d(e);
        }
        return json;
    }
}
