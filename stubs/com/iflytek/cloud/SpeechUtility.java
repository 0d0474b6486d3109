// Stand-in for the iFlytek speech SDK's entry point: records the app id it was given.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context ctx, String params) {
		return new SpeechUtility(params);
	}
}
