// Stand-in for the camera SDK's account store: keeps the active camera account in preferences.
package com.jwkj.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.jwkj.entity.Account;

public class AccountPersist {
	private static final AccountPersist instance = new AccountPersist();
	private static final String[] KEYS = { "three_number", "phone", "email", "sessionId", "rCode1", "rCode2", "countryCode" };

	public static AccountPersist getInstance() {
		return instance;
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("camera_account", Context.MODE_PRIVATE);
	}

	public Account getActiveAccountInfo(Context ctx) {
		SharedPreferences p = prefs(ctx);
		if (!p.contains("three_number")) return null;
		Account a = new Account();
		a.three_number = p.getString("three_number", null);
		a.phone = p.getString("phone", null);
		a.email = p.getString("email", null);
		a.sessionId = p.getString("sessionId", null);
		a.rCode1 = p.getString("rCode1", null);
		a.rCode2 = p.getString("rCode2", null);
		a.countryCode = p.getString("countryCode", null);
		return a;
	}

	public void setActiveAccount(Context ctx, Account a) {
		String[] v = { a.three_number, a.phone, a.email, a.sessionId, a.rCode1, a.rCode2, a.countryCode };
		SharedPreferences.Editor e = prefs(ctx).edit();
		for (int i = 0; i < KEYS.length; i++) e.putString(KEYS[i], v[i]);
		e.commit();
	}
}
