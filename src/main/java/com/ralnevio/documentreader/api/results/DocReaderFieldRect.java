/*
 * Represents an integer rectangle by its four edges and converts it to and from a flat JSON object
 * keyed left, top, right and bottom. The string overload of fromJson parses the text and delegates
 * to the JSONObject overload.
 */
package com.ralnevio.documentreader.api.results;

import androidx.annotation.Nullable;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocReaderFieldRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public DocReaderFieldRect() {
	}

	public DocReaderFieldRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Absolute difference, so the width stays positive even when left exceeds right; for left 30
	 * and right 10 it is 20.
	 */
	public int getWidth() {
		return Math.abs(left - right);
	}

	public int getHeight() {
		return Math.abs(top - bottom);
	}

	@Nullable
	public static DocReaderFieldRect fromJson(String json) {

		// Null or empty text returns null without parsing; malformed text is logged and also
		// yields null.
		if (json == null || json.isEmpty())
			return null;

		try {
			return DocReaderFieldRect.fromJson(new JSONObject(json));
		} catch (Exception e) {
			RegulaLog.d(e);
		}

		return null;
	}

	@Nullable
	public static DocReaderFieldRect fromJson(JSONObject json) {
		if (json == null)
			return null;
		try {
			DocReaderFieldRect fr = new DocReaderFieldRect();
			// Missing keys read as 0, so an empty object gives a zero-size rect at the origin.
			fr.bottom = json.optInt("bottom");
			fr.top = json.optInt("top");
			fr.left = json.optInt("left");
			fr.right = json.optInt("right");
			return fr;
		} catch (Exception e) {
			RegulaLog.d(e);
		}
		return null;
	}

	@Nullable
	public String toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("bottom", bottom);
			json.put("top", top);
			json.put("left", left);
			json.put("right", right);
			return json.toString();
		} catch (Exception e) {
			RegulaLog.d(e);
		}
		return null;
	}
}
