package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * This is a Class that contains information about the elements position in visible light
 */
public class ElementPosition {
    /**
     * This field contains document format
     */
    public int docFormat;
    /**
     * This field contains page width
     */
    public int width;
    /**
     * This field contains page height
     */
    public int height;
    /**
     * This field contains angle
     */
    public double angle;
    /**
     * This field shows inverse flag
     */
    public int inverse;
    /**
     * This is perspective transform flag
     */
    public int perspectiveTr;
    /**
     * This field contains object area
     */
    public int objArea;
    /**
     * This field contains object angle deviation
     */
    public int objIntAngleDev;
    /**
     * This field contains result status
     */
    public int resultStatus;
    /**
     * This field contains page index
     */

    public int pageIndex;
    /**
     * This field contains Scan resolution in DPI(dots per inch)
     */
    public int dpi;

    /**
     * Center reading zone
     */
    @Nullable
    public Coordinate center;
    /**
     * Left bottom border marker
     */
    @Nullable
    public Coordinate leftBottom = new Coordinate();
    /**
     * Left top border marker
     */
    @Nullable
    public Coordinate leftTop = new Coordinate();
    /**
     * Right bottom border marker
     */
    @Nullable
    public Coordinate rightBottom = new Coordinate();
    /**
     * Right top border marker
     */
    @Nullable
    public Coordinate rightTop = new Coordinate();

    /**
     * Serialize object's data to string with JSON format.
     *
     * @return String with JSON formatted object data
     */
    public String toJson() {
        // JSON keys here are capitalised, except docFormat and page_idx; fromJson reads the same
        // names.
        try {
            JSONObject json = new JSONObject();
            json.put("docFormat", docFormat);
            json.put("Width", width);
            json.put("Height", height);
            json.put("Angle", angle);
            json.put("Inverse", inverse);
            json.put("PerspectiveTr", perspectiveTr);
            json.put("ObjArea", objArea);
            json.put("ObjIntAngleDev", objIntAngleDev);
            json.put("ResultStatus", resultStatus);
            json.put("page_idx", pageIndex);
            json.put("Dpi", dpi);

            // Corners are written only when present; fromJson may have set them to null when
            // absent in its input.
            if (center != null) {
                String centerJson = center.toJson();
                if (centerJson != null) {
                    json.put("Center", new JSONObject(centerJson));
                }
            }

            if (leftTop != null) {
                String leftTopJson = leftTop.toJson();
                if (leftTopJson != null) {
                    json.put("LeftTop", new JSONObject(leftTopJson));
                }
            }

            if (leftBottom != null) {
                String leftBottomJson = leftBottom.toJson();
                if (leftBottomJson != null) {
                    json.put("LeftBottom", new JSONObject(leftBottomJson));
                }
            }

            if (rightTop != null) {
                String rightTopJson = rightTop.toJson();
                if (rightTopJson != null) {
                    json.put("RightTop", new JSONObject(rightTopJson));
                }
            }

            if (rightBottom != null) {
                String rightBottomJson = rightBottom.toJson();
                if (rightBottomJson != null) {
                    json.put("RightBottom", new JSONObject(rightBottomJson));
                }
            }


            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            // Unlike the other classes, failure returns an empty string, so callers cannot tell it
            // apart by a null check.
            return "";
        }

    }

    public static ElementPosition fromJson(String json) {
        // Null or empty input yields null; parse errors are logged and yield null.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static ElementPosition fromJson(JSONObject json) {
        if (json == null) return null;
        ElementPosition position = new ElementPosition();
        position.docFormat = json.optInt("docFormat");
        position.width = json.optInt("Width");
        position.height = json.optInt("Height");
        // A missing Angle gives 0, since JSON cannot hold the NaN that optDouble defaults to.
        position.angle = json.optDouble("Angle", 0);
        position.inverse = json.optInt("Inverse");
        position.perspectiveTr = json.optInt("PerspectiveTr");
        position.objArea = json.optInt("ObjArea");
        position.objIntAngleDev = json.optInt("ObjIntAngleDev");
        position.resultStatus = json.optInt("ResultStatus");
        position.dpi = json.optInt("Dpi");
        // Each corner and the center become null when missing, replacing the empty defaults a new
        // instance holds.
        position.center = Coordinate.fromJson(json.optJSONObject("Center"));
        position.leftTop = Coordinate.fromJson(json.optJSONObject("LeftTop"));
        position.leftBottom = Coordinate.fromJson(json.optJSONObject("LeftBottom"));
        position.rightTop = Coordinate.fromJson(json.optJSONObject("RightTop"));
        position.rightBottom = Coordinate.fromJson(json.optJSONObject("RightBottom"));
        position.pageIndex = json.optInt("page_idx");
        return position;
    }
}
