// Stand-in for the camera SDK's shared state: the logged-in camera account number.
package com.jwkj.global;

public class NpcCommon {
	public static String mThreeNum;
}
