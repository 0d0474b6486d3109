/*
 * Answers whether a network is connected, using the application context kept by init. init must
 * run before isNetworkConnected, or context is null.
 */
package com.galmelia.zyy_home.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the phone has a network connection. */
public class NetManager {
	private static final NetManager instance = new NetManager();
	private Context context;

	public static NetManager instance() {
		return instance;
	}

	public void init(Context ctx) {
		// Keeping the application context means this singleton holds no activity.
		context = ctx.getApplicationContext();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		// Having no active network, or one still connecting, counts as offline.
		return ni != null && ni.isConnected();
	}
}
