package com.galmelia.zyy_home.util;

import android.content.Context;

import com.galmelia.zyy_home.TApplication;

import cn.jpush.android.api.JPushInterface;

/** Registers this install for push messages and keeps its registration id in "login_info". */
public class JPushRegisterUtil {
	private static final JPushRegisterUtil instance = new JPushRegisterUtil();

	public static JPushRegisterUtil instance() {
		return instance;
	}

	public void startRegister() {
		Context ctx = TApplication.instance;
		if (!JPushInterface.isInited()) JPushInterface.init(ctx);
		ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
				.putString("registrationId", JPushInterface.getRegistrationID(ctx)).commit();
	}
}
