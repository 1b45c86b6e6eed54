/*
 * Holds one decoded barcode's text, type and corner points, and converts it to and from a JSON
 * string. toJson writes data, type and a corners array built from each Coordinate's own JSON.
 * fromJson reads the same keys back and hands each corner to Coordinate.fromJson. Both methods log
 * any exception and return null instead of throwing.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeData {
	@Nullable
	public String data;

	@Nullable
	public String type;

	@Nullable
	public Coordinate[] corners = new Coordinate[4];

	@Nullable
	public String toJson() {

        JSONObject json = new JSONObject();

	    try {
            json.put("data", data);
            json.put("type", type);

            // When corners is null the return below is skipped, so the method returns null even
            // though data and type were put.
            if (corners != null) {
                JSONArray cornersJson = new JSONArray();
                for (Coordinate c : corners) {
                    // Null slots, such as the unfilled ones of the default four-element array, are
                    // skipped, so the output may hold fewer than four corners.
                    if (c == null) continue;
                    String cJson = c.toJson();
                    if (cJson != null) {
                        cornersJson.put(new JSONObject(cJson));
                    }
                }

                json.put("corners", cornersJson);
                return json.toString();
            }
        } catch (Exception e) {
	        RegulaLog.d(e);
        }
	    return null;
    }

	@Nullable
	public static BarcodeData fromJson(String json) {
	    if (json == null || json.isEmpty())
            return null;

	    try {
            JSONObject barcodeDataJson = new JSONObject(json);
            BarcodeData barcodeData = new BarcodeData();

            barcodeData.data = barcodeDataJson.optString("data");
            barcodeData.type = barcodeDataJson.optString("type");
            JSONArray cornersJson = barcodeDataJson.optJSONArray("corners");
            // An absent or empty corners list leaves the default four null slots in place.
            if (cornersJson != null && cornersJson.length() > 0) {
                barcodeData.corners = new Coordinate[cornersJson.length()];
                for (int i = 0; i < cornersJson.length(); i++) {
                    barcodeData.corners[i] = Coordinate.fromJson(cornersJson.get(i).toString());
                }
            }

            return barcodeData;
        } catch (Exception e) {
	        RegulaLog.d(e);
        }
	    return null;
    }
}
