// Stand-in for the camera SDK's Application base class (a device's app): a plain Application.
package com.jwkj.global;

import android.app.Application;

public class MyApp extends Application {
	public static MyApp app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}
}
