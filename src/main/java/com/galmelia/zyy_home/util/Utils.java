package com.galmelia.zyy_home.util;

public class Utils {
	private static long lastClick;
	private static long lastSeen;
	/** A gap after which the gateway connection is checked again. */
	private static final long LONG_TIMEOUT = 10 * 60 * 1000;

	/** True when the last click was less than ms ago; a click that is not fast is remembered. */
	public static synchronized boolean isFastClick(int ms) {
		long now = System.currentTimeMillis();
		if (now - lastClick < ms) return true;
		lastClick = now;
		return false;
	}

	/** True when the app was last seen more than LONG_TIMEOUT ago; each call marks it as seen now. */
	public static synchronized boolean isLongTimeOut() {
		long now = System.currentTimeMillis();
		boolean out = lastSeen != 0 && now - lastSeen > LONG_TIMEOUT;
		lastSeen = now;
		return out;
	}
}
