// Stand-in for the camera SDK's utilities.
package com.jwkj.utils;

public class Utils {
	public static void sleepThread(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
