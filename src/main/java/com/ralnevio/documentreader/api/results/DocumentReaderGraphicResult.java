/*
 * Flattens a nested JSON layout into one list of graphic fields: each entry of fieldList holds a
 * valueList, and each element of that list becomes a DocumentReaderGraphicField. toJson writes the
 * reverse shape but puts every field into one valueList under a single fieldList entry, so the
 * original grouping is not kept. Malformed entries are skipped rather than failing the whole
 * result.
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

public class DocumentReaderGraphicResult {
	@NonNull
	public List<DocumentReaderGraphicField> fields = new ArrayList<>();

	@Nullable
	public static DocumentReaderGraphicResult fromJson(String json) {
		if (json == null || json.isEmpty()) return null;

		try {
			return DocumentReaderGraphicResult.fromJson(new JSONObject(json));
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public static DocumentReaderGraphicResult fromJson(JSONObject json) {
		if (json == null) return null;

		DocumentReaderGraphicResult result = new DocumentReaderGraphicResult();

		List<DocumentReaderGraphicField> graphicFields = new ArrayList<>();

		// A missing fieldList gives an empty result rather than null.
		JSONArray graphicFieldsJson = json.optJSONArray("fieldList");
		if (graphicFieldsJson != null) {
			for (int i = 0; i < graphicFieldsJson.length(); i++) {
				JSONObject field = graphicFieldsJson.optJSONObject(i);
				if (field == null)
					continue;

				JSONArray list = field.optJSONArray("valueList");
				if (list != null) {
					for (int j = 0; j < list.length(); j++) {
						JSONObject graphicFieldJson = list.optJSONObject(j);
						if (graphicFieldJson == null) continue;
						try {
							// An element without its own fieldType takes the one of its enclosing
							// entry, or 0 when the entry has none, so the GF_DEFAULT default of
							// the field parser does not apply here; the input JSON is changed in
							// place.
							if (!graphicFieldJson.has("fieldType")) {
								graphicFieldJson.put("fieldType", field.optInt("fieldType"));
							}
						} catch (JSONException e) {
							RegulaLog.e(e);
						}
						// Elements that fail to parse come back null and are dropped.
						DocumentReaderGraphicField graphicField = DocumentReaderGraphicField.fromJson(graphicFieldJson);
						if (graphicField != null) {
							graphicFields.add(graphicField);
						}
					}
				}
			}
		}

		result.fields = graphicFields;

		return result;
	}

	@Nullable
	public String toJson() {
		if (fields != null) {
			try {
				JSONArray valueList = new JSONArray();
				for (DocumentReaderGraphicField field : fields) {
					if (field == null)
						continue;
					// Each field writes its own fieldType, so the type survives the regrouping
					// into one valueList.
					String fieldJson = field.toJson();
					if (fieldJson != null) {
						valueList.put(new JSONObject(fieldJson));
					}
				}
				JSONObject value = new JSONObject();
				value.put("valueList", valueList);

				JSONArray fieldList = new JSONArray();
				fieldList.put(value);

				JSONObject result = new JSONObject();
				result.put("fieldList", fieldList);
				return result.toString();

			} catch (JSONException e) {
				RegulaLog.e(e);
			}

		}

		return null;
	}
}
