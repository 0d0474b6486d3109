package com.galmelia.zyy_home.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the gesture-lock pattern: the dots of the 3×3 grid in the order they were drawn. */
public class LockPatternUtils {
	private final SharedPreferences prefs;

	public LockPatternUtils(Context ctx) {
		prefs = ctx.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
	}

	public void saveLockPattern(String pattern) {
		prefs.edit().putString("pattern", pattern).commit();
	}

	public boolean savedPatternExists() {
		return prefs.contains("pattern");
	}

	public boolean checkPattern(String pattern) {
		return pattern != null && pattern.equals(prefs.getString("pattern", null));
	}

	public void clearLock() {
		prefs.edit().remove("pattern").commit();
	}
}
