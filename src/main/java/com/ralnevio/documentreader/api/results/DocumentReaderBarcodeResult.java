/*
 * Collects barcode fields from a JSON object's pArrayFields array, building each one with
 * DocumentReaderBarcodeField.fromJson, and writes them back under the same key. A page_idx on the
 * outer object is copied into every element before parsing, so each field carries the page of its
 * container. Any exception while reading the array is logged and makes the whole result null.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderBarcodeResult {
	@NonNull
	public List<DocumentReaderBarcodeField> fields = new ArrayList<>();

	@Nullable
	public static DocumentReaderBarcodeResult fromJson(String json) {
		if (json == null || json.isEmpty()) return null;

		try {
			return DocumentReaderBarcodeResult.fromJson(new JSONObject(json));
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public static DocumentReaderBarcodeResult fromJson(JSONObject json) {
		if (json == null) return null;

		try {
			DocumentReaderBarcodeResult result = new DocumentReaderBarcodeResult();

			List<DocumentReaderBarcodeField> bcFields = new ArrayList<>();

			// getJSONArray throws when pArrayFields is missing, so the catch below returns null
			// instead of an empty result.
			JSONArray barcodeFieldsJson = json.getJSONArray("pArrayFields");
			for (int i = 0; i < barcodeFieldsJson.length(); i++) {
				JSONObject barcodeFieldJson = barcodeFieldsJson.getJSONObject(i);
				if (barcodeFieldJson == null) continue;
				// The copy replaces any page_idx the element had of its own and changes the input
				// JSON in place.
				if (json.has("page_idx")) {
					barcodeFieldJson.put("page_idx", json.optInt("page_idx"));
				}
				DocumentReaderBarcodeField bcField = DocumentReaderBarcodeField.fromJson(barcodeFieldJson);
				if (bcField != null) {
					bcFields.add(bcField);
				}
			}

			result.fields = bcFields;

			return result;
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public String toJson() {
		if (fields != null) {
			try {
				JSONArray pArrayFields = new JSONArray();
				// Null entries and fields whose own toJson fails are left out; no outer page_idx
				// is written, since each field writes its own.
				for (DocumentReaderBarcodeField field : fields) {
					if (field == null)
						continue;
					String fieldJson = field.toJson();
					if (fieldJson != null) {
						pArrayFields.put(new JSONObject(fieldJson));
					}
				}

				JSONObject result = new JSONObject();
				result.put("pArrayFields", pArrayFields);
				return result.toString();

			} catch (JSONException e) {
				RegulaLog.e(e);
			}

		}

		return null;
	}
}
