package com.melvomex.zyyzn.engine;

/** The IR remote model the user chose: its name, its type entry, its index and its code set. */
public class Test {
	public static String selectName;
	public static String selectType;
	public static int selectTypeID;
	public static int index;
	public static String cmd;

	/** The chosen model's index, as text. */
	public static String getIndex(String name) {
		return String.valueOf(index);
	}

	/** The gateway's zero-padded text bytes as a String; null gives "". */
	public static String byteArrayToString(byte[] bytes) {
		if (bytes == null) return "";
		int n = 0;
		while (n < bytes.length && bytes[n] != 0) n++;
		return new String(bytes, 0, n);
	}
}
