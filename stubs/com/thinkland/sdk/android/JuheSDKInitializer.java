// Stand-in for the Juhe data SDK's initialiser: it only records the context.
package com.thinkland.sdk.android;

import android.content.Context;

public class JuheSDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx;
	}
}
