package com.galmelia.zyy_home.util;

/** Text from the server's XML-escaped values, ready to show; null shows as "". */
public class AjaxXml {
	public static String getString(String s) {
		if (s == null) return "";
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
