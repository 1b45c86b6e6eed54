/*
 * Holds one barcode reading: its type code, result status, page index, raw decoded bytes and, for
 * type 5, PDF417 layout details. fromJson reads these from keys such as bcType_DECODE and
 * bcCodeResult and Base64-decodes mData from the first bcDataModule entry. toJson writes the same
 * structure back, encoding data into a one-element bcDataModule array.
 */
package com.ralnevio.documentreader.api.results;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.PDF417Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderBarcodeField {
	public int barcodeType;
	public int status;
	@Nullable
	public byte[] data;
	@Nullable
	public PDF417Info pdf417Info;

	public int pageIndex;

	@Nullable
	public static DocumentReaderBarcodeField fromJson(String json) {
		if (json == null || json.isEmpty()) return null;

		try {
			return DocumentReaderBarcodeField.fromJson(new JSONObject(json));
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public static DocumentReaderBarcodeField fromJson(JSONObject json) {
		if (json == null) return null;

		DocumentReaderBarcodeField field = new DocumentReaderBarcodeField();
		// Missing numeric keys default to 0.
		field.barcodeType = json.optInt("bcType_DECODE");

		field.status = json.optInt("bcCodeResult");

		field.pageIndex = json.optInt("page_idx");

		// Only type 5 reads the bcPDF417INFO block; for any other type pdf417Info stays null.
		if (field.barcodeType == 5) {
			try {
				JSONObject pdf417Json = json.getJSONObject("bcPDF417INFO");
				field.pdf417Info = new PDF417Info();
				field.pdf417Info.errorLevel = pdf417Json.optInt("bcErrorLevel");
				field.pdf417Info.columns = pdf417Json.optInt("bcColumn");
				field.pdf417Info.rows = pdf417Json.optInt("bcRow");
			} catch (JSONException e) {
				RegulaLog.d(e);
			}
		}

		// A missing or empty bcDataModule array is logged and leaves data null, but the field is
		// still returned.
		try {
			JSONArray bcDataModule = json.getJSONArray("bcDataModule");
			JSONObject dataJson = bcDataModule.getJSONObject(0);
			field.data = Base64.decode(dataJson.optString("mData"), Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (JSONException e) {
			RegulaLog.d(e);
		}

		return field;
	}

	@Nullable
	public String toJson() {
		try {
			JSONObject barcodeFieldJson = new JSONObject();
			barcodeFieldJson.put("bcType_DECODE", barcodeType);
			barcodeFieldJson.put("bcCodeResult", status);

			// Written whenever pdf417Info is set, whatever barcodeType holds.
			if (pdf417Info != null) {
				JSONObject pdf417Object = new JSONObject();
				pdf417Object.put("bcErrorLevel", pdf417Info.errorLevel);
				pdf417Object.put("bcColumn", pdf417Info.columns);
				pdf417Object.put("bcRow", pdf417Info.rows);
				barcodeFieldJson.put("bcPDF417INFO", pdf417Object);
			}

			JSONArray bcDataModule = new JSONArray();
			JSONObject dataJson = new JSONObject();
			// Null data is written as an empty string, so the mData key is always present.
			String b64 = this.data != null ? Base64.encodeToString(this.data, Base64.NO_WRAP) : "";
			dataJson.put("mData", b64);
			bcDataModule.put(dataJson);
			barcodeFieldJson.put("bcDataModule", bcDataModule);

			barcodeFieldJson.put("page_idx", pageIndex);

			return barcodeFieldJson.toString();
		} catch (JSONException e) {
			RegulaLog.e(e);
		}

		return null;
	}
}
