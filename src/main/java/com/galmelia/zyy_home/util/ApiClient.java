package com.galmelia.zyy_home.util;

import android.content.Context;

import com.galmelia.zyy_home.TApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls to the app's servers. The reply body comes back as text; a failed call
 * gives "". Parameter values are sent as the callers give them (they encode what needs it).
 */
public class ApiClient {
	private static String query(HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}

	private static String request(String url, String method, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			conn.disconnect();
			return conn.getResponseCode() < 400 ? out.toString("UTF-8") : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUrl(Context ctx, String url, HashMap<String, Object> params) {
		String q = query(params);
		return request(q.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + q, "GET", null);
	}

	public static String postUrl(Context ctx, String url, HashMap<String, Object> params) {
		return request(url, "POST", query(params));
	}

	/**
	 * Asks the server unless a cached reply may be used (refresh false); a good reply is kept under
	 * cacheKey. Gives null when there is neither a reply nor a cached one.
	 */
	public static String getUrlCache(String cacheKey, String url, boolean refresh, HashMap<String, Object> params) {
		String cached = null;
		try {
			cached = TApplication.instance.getDiskCache(cacheKey);
		} catch (java.io.IOException e) {
			// nothing cached yet
		}
		try {
			if (!refresh && cached != null) return cached;
			String str = getUrl(TApplication.instance, url, params);
			if (str.length() == 0) return cached;
			TApplication.instance.setDiskCache(cacheKey, str);
			return str;
		} catch (java.io.IOException e) {
			return cached;
		}
	}
}
