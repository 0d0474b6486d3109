package com.galmelia.zyy_home.constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmelia.zyy_home.LoginActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities. The base activities add themselves in onCreate and leave in
 * onDestroy, so currentActivity() is the screen on top.
 */
public class AppManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishAllActivity() {
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			a.finish();
		}
		activityStack.clear();
	}

	/** Closes every screen and opens the login screen again. */
	public void returnLoginActivity() {
		Activity cur = currentActivity();
		if (cur == null) return;
		Intent i = new Intent(cur, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cur.startActivity(i);
		for (Activity a : new ArrayList<Activity>(activityStack)) {
			if (!(a instanceof LoginActivity)) a.finish();
		}
	}

	public void AppExit(Context context) {
		finishAllActivity();
	}
}
