// Stand-in for the camera SDK's preference helper.
package com.jwkj.data;

import android.content.Context;

public class SharedPreferencesManager {
	private static final SharedPreferencesManager instance = new SharedPreferencesManager();

	public static SharedPreferencesManager getInstance() {
		return instance;
	}

	public void putData(Context ctx, String file, String key, String value) {
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void putRecentLoginType(Context ctx, int type) {
		ctx.getSharedPreferences("gwell", Context.MODE_PRIVATE).edit().putInt("recentLoginType", type).commit();
	}
}
