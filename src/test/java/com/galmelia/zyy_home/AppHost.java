package com.galmelia.zyy_home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The host's part under Robolectric: the stand-in server, starting the screens the app asks for, waiting. */
public class AppHost {
	public static StandInServer server;

	/** A stand-in server with its seeded accounts, and no screen left open: each test starts afresh. */
	public static StandInServer server() throws Exception {
		if (server != null) server.close();
		server = new StandInServer();
		server.useForThisJvm();
		com.galmelia.zyy_home.constant.AppManager.getAppManager().finishAllActivity();
		// A new process would start without the last test's request queue, nor the file roots
		// (this test's own folders) that the FileProvider keeps once it has looked them up.
		TApplication.mRequestQueue = null;
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		return server;
	}

	/** Passwords go to the account server (its /APi/ pages) over https only. */
	public static void accountRequestsAreHttps() {
		for (String r : server.requests) if (r.startsWith("http /APi/")) throw new AssertionError("plain http: " + r);
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(TApplication.instance, cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper, its clock keeping step with the real one, until the condition holds;
	 * fails after ms. (The app's package is instrumented, so its clock is Robolectric's.)
	 */
	public static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
		for (long waited = 0; !cond.call(); waited += 20) {
			if (waited > ms) throw new AssertionError("timed out waiting");
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Lets the app and the gateway run for ms, so that every report sent so far is handled. */
	public static void settle(long ms) throws Exception {
		final long[] left = { ms };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (left[0] -= 20) < 0;
			}
		}, ms + 100);
	}

	/** Opens the next screen the activity started, as Android would; null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) return null;
		return launch((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	/** Waits until the activity starts another screen, and opens it. */
	public static Activity waitNext(final Activity from, long ms) throws Exception {
		final Activity[] next = new Activity[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				next[0] = next(from);
				return next[0] != null;
			}
		}, ms);
		return next[0];
	}

	/** Logs in with a seeded account of one host and waits for the main screen with its rooms. */
	public static MainNewActivity loginToMain(String phone) throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		((android.widget.EditText) login.findViewById(com.elraVel.appname.R.id.edt_account)).setText(phone);
		((android.widget.EditText) login.findViewById(com.elraVel.appname.R.id.edt_pwd)).setText("123456");
		login.findViewById(com.elraVel.appname.R.id.btn_login).performClick();
		MainNewActivity main = (MainNewActivity) waitNext(login, 20000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.mainId != 0 && TApplication.instance.grouplist.size() > 0;
			}
		}, 20000);
		return main;
	}

	/** The texts the screen shows, one per line. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			if (t != null && t.length() > 0) sb.append(t).append('\n');
			else if (h != null && h.length() > 0) sb.append('[').append(h).append("]\n");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public static void png(View d, String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(d.getWidth(), 1), Math.max(d.getHeight(), 1), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
