/*
 * Describes one recognized document type: an ID and name at the top level, plus details nested
 * under FDSIDList such as type, country, year, format, ICAO code, description and the list of
 * FDSID integers. fromJson reads that nested layout and toJson rebuilds it, keeping page_idx at
 * the top level in both directions. Parse errors are logged and give null.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderDocumentType {

	public int documentID;

	@Nullable
	public String name;

	@Nullable
	public int[] FDSID;

	public boolean dMRZ;

	public int dType;

	@Nullable
	public String dCountryName;

	@Nullable
	public String dYear;

	public int dFormat;

	@Nullable
	public String ICAOCode;

	@Nullable
	public String dDescription;

	public int pageIndex;

	@Nullable
	public static DocumentReaderDocumentType fromJson(String json) {

		if (json == null || json.isEmpty())
			return null;

		try {
			return DocumentReaderDocumentType.fromJson(new JSONObject(json));
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public static DocumentReaderDocumentType fromJson(JSONObject json) {
		if (json == null)
			return null;
		try {
			DocumentReaderDocumentType dt = new DocumentReaderDocumentType();
			dt.documentID = json.optInt("ID");
			dt.name = json.optString("DocumentName");
			JSONObject fdsidList = json.optJSONObject("FDSIDList");
			// Without FDSIDList only documentID and name are set; pageIndex stays 0 even if
			// page_idx is present, because it is read inside this block.
			if (fdsidList != null) {
				dt.dType = fdsidList.optInt("dType");
				dt.dMRZ = fdsidList.optBoolean("dMRZ");
				dt.dCountryName = fdsidList.optString("dCountryName");
				dt.dYear = fdsidList.optString("dYear");
				dt.dFormat = fdsidList.optInt("dFormat");
				dt.ICAOCode = fdsidList.optString("ICAOCode");
				// Unlike the other strings, a missing dDescription becomes null instead of an
				// empty string.
				dt.dDescription = fdsidList.optString("dDescription", null);
				dt.pageIndex = json.optInt("page_idx");
				JSONArray listId = fdsidList.optJSONArray("List");
				// An absent or empty List leaves FDSID null rather than a zero-length array; for
				// List [12, 40] FDSID becomes {12, 40}, and non-numeric elements read as 0.
				if (listId != null && listId.length() > 0) {
					dt.FDSID = new int[listId.length()];
					for (int i = 0; i < listId.length(); i++) {
						dt.FDSID[i] = listId.optInt(i);
					}
				}
			}
			return dt;
		} catch (Exception e) {
			RegulaLog.d(e);
		}
		return null;
	}

	@Nullable
	public String toJson() {
		try {

			JSONObject documentType = new JSONObject();
			documentType.put("ID", documentID);
			documentType.put("DocumentName", name);

			JSONObject fdsidList = new JSONObject();
			fdsidList.put("dType", dType);
			fdsidList.put("dMRZ", dMRZ);
			// JSONObject.put with a null value removes the key, so null strings are left out of
			// the output.
			fdsidList.put("dCountryName", dCountryName);
			fdsidList.put("dYear", dYear);
			fdsidList.put("dFormat", dFormat);
			fdsidList.put("ICAOCode", ICAOCode);
			fdsidList.put("dDescription", dDescription);

			JSONArray list = new JSONArray();
			// When FDSID is null the List key is omitted entirely.
			if (this.FDSID != null) {
				for (int fdsid : this.FDSID)
					list.put(fdsid);
				fdsidList.put("List", list);
			}

			documentType.put("FDSIDList", fdsidList);
			documentType.put("page_idx", pageIndex);

			return documentType.toString();
		} catch (JSONException e) {
			RegulaLog.e(e);
		}

		return null;
	}
}
