// Stand-in for the camera SDK's toast helper.
package com.jwkj.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
	public static void showLong(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
	}

	public static void showShort(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}
}
