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
			// Without "FDSIDList" only ID and name are set; every other field, including
			// pageIndex, keeps its default.
			JSONObject dsidList = json.optJSONObject("FDSIDList");
			if (dsidList != null) {
				dt.dType = dsidList.optInt("dType");
				dt.dMRZ = dsidList.optBoolean("dMRZ");
				dt.dCountryName = dsidList.optString("dCountryName");
				dt.dYear = dsidList.optString("dYear");
				dt.dFormat = dsidList.optInt("dFormat");
				dt.ICAOCode = dsidList.optString("ICAOCode");
				// Unlike the other strings, a missing description stays null instead of becoming
				// "".
				dt.dDescription = dsidList.optString("dDescription", null);
				// The page index is read from the outer object but only when "FDSIDList" is
				// present.
				dt.pageIndex = json.optInt("page_idx");
				JSONArray listId = dsidList.optJSONArray("List");
				// An absent or empty "List" leaves FDSID null.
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

			JSONObject djson = new JSONObject();
			djson.put("dType", dType);
			djson.put("dMRZ", dMRZ);
			djson.put("dCountryName", dCountryName);
			djson.put("dYear", dYear);
			djson.put("dFormat", dFormat);
			djson.put("ICAOCode", ICAOCode);
			djson.put("dDescription", dDescription);

			JSONArray list = new JSONArray();
			// "List" is written only when FDSID is non-null, so a null FDSID round-trips as null.
			if (this.FDSID != null) {
				for (int fdsid : this.FDSID)
					list.put(fdsid);
				djson.put("List", list);
			}

			documentType.put("FDSIDList", djson);
			documentType.put("page_idx", pageIndex);

			return documentType.toString();
		} catch (JSONException e) {
			RegulaLog.e(e);
		}

		return null;
	}
}
