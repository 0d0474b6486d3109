package com.galmelia.zyy_home.util;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the speech recogniser's dictation (IAT) JSON. */
public class JsonParser {
	/** The recognised text: the first candidate word of each entry of "ws". */
	public static String parseIatResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray ws = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < ws.length(); i++) {
				JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
				sb.append(cw.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// an unreadable result gives what was read so far
		}
		return sb.toString();
	}
}
