/*
 * Opens every activity the package manager declares for the app, using one shared set of extras,
 * and collects each failure so that a single run lists every screen that throws or doesn't show.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {
	@Test
	@SuppressWarnings("unchecked")
	public void everyDeclaredScreenOpensFromAPlainIntent() throws Exception {
		AppHost.server();
		AppHost.loginToMain("13800000001");
		TApplication app = TApplication.instance;
		// Screens that read the current device or room find uid 5 and the first room already
		// chosen.
		app.curDeviceInfo = app.getDeviceInfo(5);
		app.curGroupInfo = app.grouplist.get(0);
		ActivityInfo[] all = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : all) {
			// Besides the device name, the extras the callers of the picture and thermostat screens pass.
			android.os.Bundle images = new android.os.Bundle();
			images.putStringArray("alarmdevicebundle", new String[] { "a.png" });
			Intent plain = new Intent().setClassName(app, info.name).putExtra("devname", "窗帘")
					.putExtra("data", app.getDeviceInfo(8)).putExtra("alarmdeviceimage", images)
					.putExtra("alarmdeviceid", "cam01").putExtra("alarmdevicename", "门口").putExtra("alarmdevicemode", 1)
					.putStringArrayListExtra("images", new ArrayList<String>(java.util.Arrays.asList("x.png")));
			try {
				// Any Throwable, assertion errors included, is recorded with the class name, and
				// the loop moves on to the next screen.
				Activity a = AppHost.launch((Class<Activity>) Class.forName(info.name), plain);
				assertTrue(a.getWindow().getDecorView().isShown());
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		// Comparing against "[]" puts every failure in the assertion message.
		assertEquals("[]", failed.toString());
		// Makes sure the manifest query really returned the full set of screens, so an empty loop
		// can't pass.
		assertTrue(all.length > 55);
	}
}
