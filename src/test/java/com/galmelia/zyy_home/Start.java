package com.galmelia.zyy_home;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
		} else tap(screen);
	}

	/**
	 * With -Dtap=… it goes on through the screens as a user would, a step at a time, each on the screen
	 * the steps before it led to: a view's id or the text it shows is tapped, "text=value" types into
	 * the field of that id, text or hint, and "back" presses back. Each screen is shown
	 * (target/start-3.png, …).
	 */
	private static void tap(Activity screen) throws Exception {
		java.util.ArrayDeque<Activity> behind = new java.util.ArrayDeque<Activity>();
		int n = 3;
		for (String step : System.getProperty("tap", "").split(",")) {
			if (step.isEmpty()) continue;
			AppHost.settle(1000);
			String[] typed = step.split("=", 2);
			if (step.equals("back")) {
				screen.onBackPressed();
				if (screen.isFinishing() && !behind.isEmpty()) screen = behind.pop();
			} else if (typed.length == 2) {
				((TextView) find(screen, typed[0])).setText(typed[1]);
				continue;
			} else {
				View v = find(screen, step);
				while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView) && v.getParent() instanceof View)
					v = (View) v.getParent();
				if (v.getParent() instanceof android.widget.AdapterView) {
					android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
					list.performItemClick(v, list.getPositionForView(v), 0);
				} else v.performClick();
			}
			AppHost.settle(1000);
			Activity next = AppHost.next(screen);
			if (next != null) {
				if (!screen.isFinishing()) behind.push(screen);
				screen = next;
			}
			show(screen, "target/start-" + n++ + ".png");
		}
	}

	/** The view of that id name on the screen, else the one that shows that text or hint. */
	private static View find(Activity screen, String what) {
		int id = screen.getResources().getIdentifier(what, "id", screen.getPackageName());
		View v = id == 0 ? null : screen.findViewById(id);
		if (v == null) v = withText(screen.getWindow().getDecorView(), what);
		if (v == null) throw new AssertionError("no " + what + " on " + screen.getClass().getName());
		return v;
	}

	private static View withText(View v, String text) {
		if (v.isShown() && v instanceof TextView
				&& (text.equals(String.valueOf(((TextView) v).getText())) || text.equals(String.valueOf(((TextView) v).getHint()))))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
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
