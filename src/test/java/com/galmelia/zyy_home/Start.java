package com.galmelia.zyy_home;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (TApplication, then the launcher LoginActivity) with the
 * stand-in server and gateway, prints what the screen shows and writes target/start.png. With
 * -Dphone=… -Dpwd=… it types them, presses login and shows the next screen too (target/start-2.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost.server();
		Activity screen = AppHost.launch(LoginActivity.class);
		show(screen, "target/start.png");
		if (System.getProperty("phone") != null) {
			((EditText) screen.findViewById(com.elraVel.appname.R.id.edt_account)).setText(System.getProperty("phone"));
			((EditText) screen.findViewById(com.elraVel.appname.R.id.edt_pwd)).setText(System.getProperty("pwd", ""));
			screen.findViewById(com.elraVel.appname.R.id.btn_login).performClick();
			show(AppHost.waitNext(screen, 20000), "target/start-2.png");
		}
	}

	private static void show(Activity a, String png) throws Exception {
		System.out.println("== " + a.getClass().getName() + " ==\n" + AppHost.texts(a));
		AppHost.png(a, png);
		System.out.println("screenshot: " + png);
	}
}
