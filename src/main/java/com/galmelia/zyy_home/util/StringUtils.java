/*
 * isEmpty treats text of only spaces as empty, and inArray gives false for a null array.
 */
package com.galmelia.zyy_home.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean inArray(int value, int[] array) {
		if (array == null) return false;
		for (int v : array) {
			if (v == value) return true;
		}
		return false;
	}
}
