package com.galmelia.zyy_home;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Starts the app as Android does (TApplication, then the launcher LoginActivity) with the
 * stand-in server and gateway, prints what the screen shows and writes target/start.png. With
 * -Dphone=… -Dpwd=… it types them, presses login and shows the next screen too (target/start-2.png), or, where the login
 * stays on its screen, the host chooser or the toast; -Dtap=… then taps on through the screens.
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
			ShadowToast.reset();
			screen.findViewById(com.elraVel.appname.R.id.btn_login).performClick();
			// The next screen; or, where the login stays, the host chooser or the toast it shows instead.
			final Activity login = screen;
			final Object[] shown = new Object[1];
			AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					if ((shown[0] = AppHost.next(login)) == null && d != null && d.isShowing()
							&& d.getWindow().findViewById(com.elraVel.appname.R.id.list_dialog_host) != null)
						shown[0] = d;
					return shown[0] != null || ShadowToast.getTextOfLatestToast() != null;
				}
			}, 20000);
			if (shown[0] instanceof Activity) tap(show((Activity) shown[0], "target/start-2.png"));
			else if (shown[0] != null) show("the host chooser", ((AlertDialog) shown[0]).getWindow().getDecorView(), "target/start-2.png");
			else show("toast: " + ShadowToast.getTextOfLatestToast(), screen.getWindow().getDecorView(), "target/start-2.png");
		}
	}

	/**
	 * With -Dtap=id,id,… it taps the views of those ids one after the other, as a user would, each on
	 * the screen the taps before it led to, and shows each screen (target/start-3.png, …).
	 */
	private static void tap(Activity screen) throws Exception {
		int n = 3;
		for (String id : System.getProperty("tap", "").split(",")) {
			if (id.isEmpty()) continue;
			AppHost.settle(1000);
			screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
			AppHost.settle(1000);
			Activity next = AppHost.next(screen);
			screen = show(next == null ? screen : next, "target/start-" + n++ + ".png");
		}
	}

	private static Activity show(Activity a, String png) throws Exception {
		show(a.getClass().getName(), a.getWindow().getDecorView(), png);
		return a;
	}

	private static void show(String what, View v, String png) throws Exception {
		System.out.println("== " + what + " ==\n" + AppHost.texts(v));
		AppHost.png(v, png);
		System.out.println("screenshot: " + png);
	}
}
