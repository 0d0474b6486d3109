package com.galmelia.zyy_home.util;

public class StringUtil {
	/** Removes c once from each end of s where it stands there. */
	public static String trimFirstAndLastChar(String s, char c) {
		if (s == null) return null;
		int b = 0, e = s.length();
		if (e > 0 && s.charAt(0) == c) b++;
		if (e > b && s.charAt(e - 1) == c) e--;
		return s.substring(b, e);
	}

	/** Recognised speech without its punctuation and spaces, so it can be matched with a command. */
	public static String format(String s) {
		if (s == null) return "";
		return s.replaceAll("[\\p{P}\\p{Z}\\s]", "");
	}
}
