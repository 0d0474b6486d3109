// Stand-in for the camera SDK's Wi-Fi helper. isConnectAP is true while the phone is joined to a
// camera's own access point; the stand-in phone never is.
package com.jwkj.utils;

public class WifiUtils {
	private static final WifiUtils instance = new WifiUtils();

	public static WifiUtils getInstance() {
		return instance;
	}

	public boolean isConnectAP() {
		return false;
	}
}
