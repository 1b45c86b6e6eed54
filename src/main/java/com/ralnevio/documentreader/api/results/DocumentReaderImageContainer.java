/*
 * Wraps a single image held as bytes in DocReaderBitmap and reads and writes it as a JSON object
 * with one image key. fromJson Base64-decodes the image string; toJson uses the base class's
 * imageBase64 and omits the key when that gives null.
 */
package com.ralnevio.documentreader.api.results;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.utils.DocReaderBitmap;

import org.json.JSONObject;

public class DocumentReaderImageContainer extends DocReaderBitmap {
	@Nullable
	public static DocumentReaderImageContainer fromJson(String json) {
		if (json == null || json.isEmpty()) return null;

		try {
			return DocumentReaderImageContainer.fromJson(new JSONObject(json));
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public static DocumentReaderImageContainer fromJson(JSONObject json) {
		if (json == null) return null;

		DocumentReaderImageContainer container = new DocumentReaderImageContainer();
		// This overload has no catch, so invalid Base64 throws out of it; the string overload
		// catches that and returns null.
		container.data = Base64.decode(json.optString("image"), Base64.NO_WRAP | Base64.NO_PADDING);
		return container;
	}

	@Nullable
	public String toJson() {
		JSONObject json = toJsonObject();
		if (json != null)
			return json.toString();
		return null;
	}

	@Nullable
	JSONObject toJsonObject()
	{
		try {
			JSONObject objectImg = new JSONObject();
			String image = imageBase64();
			if (image != null) {
				objectImg.put("image", image);
			}
			// Returned even when no image was added, giving an empty object.
			return objectImg;
		} catch (Exception e) {
			RegulaLog.d(e);
		}
		return null;
	}
}
