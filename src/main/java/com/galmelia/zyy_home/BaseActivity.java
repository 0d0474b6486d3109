package com.galmelia.zyy_home;

import android.content.SharedPreferences;

/**
 * The action-bar screen of this package: the bar of com.melvomex.zyyzn.activity.BaseActivity,
 * the app's settings and toasts that may be sent from any thread.
 */
public class BaseActivity extends com.melvomex.zyyzn.activity.BaseActivity {
	public SharedPreferences config = TApplication.config;

	/** Shows a string resource id, or any other value as text. */
	public void sendMyToast(final Object msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String text = msg instanceof Integer ? getString((Integer) msg) : String.valueOf(msg);
				TApplication.instance.sendMyToast(BaseActivity.this, text);
			}
		});
	}

	public void sendMyToast(int resId) {
		sendMyToast((Object) resId);
	}

	public void sendMyToast(String msg) {
		sendMyToast((Object) msg);
	}

	public void showMsg(int resId) {
		sendMyToast(resId);
	}

	public void showMsg(String msg) {
		sendMyToast(msg);
	}
}
