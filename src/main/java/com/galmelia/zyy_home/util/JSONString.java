package com.galmelia.zyy_home.util;

import com.galmelia.zyy_home.model.Doc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Reads a server reply: a JSON object, or a list of records. A reply may come as a quoted JSON string. */
public class JSONString {
	private String text;

	public JSONString() {
	}

	public JSONString(String text) {
		this.text = text;
	}

	private static Object parse(String s) throws Exception {
		Object v = new JSONTokener(s.trim()).nextValue();
		if (v instanceof String) v = new JSONTokener(((String) v).trim()).nextValue();
		return v;
	}

	/** The reply as an object, or null when it is not one. */
	public JSONObject getObject() {
		try {
			Object v = parse(text);
			return v instanceof JSONObject ? (JSONObject) v : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Each object of the list as a Doc of its keys and text values; empty when the text is no list. */
	public List<Doc> getlist(String s) {
		List<Doc> list = new ArrayList<Doc>();
		try {
			Object v = parse(s);
			JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Doc doc = new Doc();
				for (Iterator<String> k = o.keys(); k.hasNext();) {
					String key = k.next();
					doc.put(key, o.isNull(key) ? "" : o.get(key).toString());
				}
				list.add(doc);
			}
		} catch (Exception e) {
			// not a list: nothing in it
		}
		return list;
	}
}
