/*
 * Reads a point from JSON text or an object and writes it back as JSON text.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * A point in image pixels, stored under the JSON keys "x" and "y".
 */
public class Coordinate {
    public int x;
    public int y;

    public Coordinate() {
    }

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Nullable
    public static Coordinate fromJson(String json) {
        // Null or empty text gives null without trying to parse.
        if (json == null || json.isEmpty()) return null;
        try {
            // Malformed text is logged and gives null.
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    @Nullable
    public static Coordinate fromJson(JSONObject json) {
        if (json == null) return null;
        // Missing keys become 0, so {"x":5} yields x 5, y 0.
        return new Coordinate(json.optInt("x"), json.optInt("y"));
    }

    @Nullable
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("x", x);
            json.put("y", y);
            return json.toString();
        } catch (Exception e) {
            // A failure gives null rather than partial text.
            RegulaLog.d(e);
            return null;
        }
    }
}
