/*
 * Converts dp to pixels, rounded: 10 dp at density 1.5 gives 15.
 */
package com.galmelia.zyy_home.util;

import android.content.Context;

public class Util {
	public static int dip2px(Context ctx, float dip) {
		return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
