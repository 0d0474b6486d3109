/*
 * Robolectric tests of the timer list and the zone screens reached from TaskActivity. setUp logs
 * in, waits for the login's background work, reloads timers through TimerReflush and idles the
 * main looper before it opens TaskActivity, so the lists have their data. Both buttons open
 * ClockActivity, and findList walks its view tree to reach the list. Each change made through the
 * UI is checked in the adapter and, for zones, in TApplication.tasksectorlist as well.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.control.SwitchButton;
import com.melvomex.zyyzn.activity.SectorAddActivity;
import com.melvomex.zyyzn.activity.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClocksTest {
	/**
	 * A fresh TaskActivity for each test; both tests start from one of its buttons.
	 */
	private TaskActivity task;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		AppHost.loginToMain("13800000001");
		// Gives the login's background work 2000 ms before the timers are reloaded.
		AppHost.settle(2000);
		TApplication.instance.TimerReflush();
		// Runs whatever TimerReflush posted to the main thread before the task screen reads the
		// timers.
		shadowOf(Looper.getMainLooper()).idle();
		task = AppHost.launch(TaskActivity.class);
	}

	/**
	 * Depth-first search that returns the first ListView it meets, or null if the tree has none;
	 * the list is found by type, not by id.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	private static View row(ListView l, int i) {
		// A null convertView makes the adapter build the row anew, so every call reflects the data
		// as it is now and not a recycled view.
		return l.getAdapter().getView(i, null, l);
	}

	@Test
	public void timersAreListedSwitchedOffAndDeleted() throws Exception {
		// This button opens ClockActivity on the timer list, which starts with the one timer the
		// server holds.
		task.findViewById(R.id.seting_add_password).performClick();
		ClockActivity clock = (ClockActivity) AppHost.next(task);
		ListView timers = findList(clock.getWindow().getDecorView());
		assertEquals(1, timers.getAdapter().getCount());
		View row = row(timers, 0);
		assertEquals("彩灯", ((TextView) row.findViewById(R.id.clock_itemtext_name)).getText().toString());
		assertEquals("07:30", ((TextView) row.findViewById(R.id.clock_itemtext_time)).getText().toString());
		SwitchButton sw = (SwitchButton) row.findViewById(R.id.clock_itemtext_switch);
		assertTrue(sw.isChecked());
		// The row is rebuilt after the click, so the next check reads the stored switch state and
		// not the widget that was clicked.
		sw.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((SwitchButton) row(timers, 0).findViewById(R.id.clock_itemtext_switch)).isChecked());
		// The list's long-click listener is called directly at position 0, with no view, to bring
		// up the delete dialog.
		timers.getOnItemLongClickListener().onItemLongClick(timers, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, timers.getAdapter().getCount());
	}

	@Test
	public void aZoneIsAddedArmedRenamedAndDeleted() throws Exception {
		// This button opens ClockActivity on the zone list, which starts with one zone.
		task.findViewById(R.id.password_change).performClick();
		final ClockActivity clock = (ClockActivity) AppHost.next(task);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView zones = findList(clock.getWindow().getDecorView());
		assertEquals(1, zones.getAdapter().getCount());

		clock.mActionBarRight.performClick();
		// peek leaves the intent queued; it is reused to relaunch SectorAddActivity and later to
		// return the result.
		Intent start = shadowOf(clock).peekNextStartedActivityForResult().intent;
		SectorAddActivity add = AppHost.launch(SectorAddActivity.class, start);
		// OK with no name gives sector_name_null; with a name but no task chosen it gives
		// sector_state_null.
		add.findViewById(R.id.btn_sector_ok).performClick();
		assertEquals(add.getString(R.string.sector_name_null), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.sector_edit_name)).setText("夜间");
		add.findViewById(R.id.btn_sector_ok).performClick();
		assertEquals(add.getString(R.string.sector_state_null), ShadowToast.getTextOfLatestToast());
		// The add screen is opened again from the same intent, and both of its tasks are selected
		// on the new copy.
		add = AppHost.launch(SectorAddActivity.class, start);
		ListView tasks = (ListView) add.findViewById(R.id.list_sector_input);
		assertEquals(2, tasks.getAdapter().getCount());
		// Tapping each row's image selects both of the two tasks that are offered.
		for (int i = 0; i < 2; i++) {
			View r = tasks.getAdapter().getView(i, null, tasks);
			r.findViewById(R.id.sector_item_img).performClick();
		}
		((EditText) add.findViewById(R.id.sector_edit_name)).setText("夜间");
		add.findViewById(R.id.btn_sector_ok).performClick();
		assertTrue(add.isFinishing());
		// Robolectric doesn't deliver results between activities, so RESULT_OK is handed to clock
		// by hand; the zone list then reloads to two rows.
		shadowOf(clock).receiveResult(start, Activity.RESULT_OK, null);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zones.getAdapter().getCount() == 2;
			}
		}, 10000);
		assertEquals(add.getString(R.string.sector_add_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("夜间", ((TextView) row(zones, 1).findViewById(R.id.sector_item_text)).getText().toString());
		// Entries 2 and 3 of tasksectorlist belong to the new zone, and the second holds the zone
		// name with "0" appended.
		assertEquals("夜间0", TApplication.instance.tasksectorlist.get(3).getZoneName());

		// img_back toggles arming: the first tap sets getIsdefense of entry 2 to 0, and the second
		// sets it back to 1.
		row(zones, 1).findViewById(R.id.img_back).performClick();
		assertEquals(0, TApplication.instance.tasksectorlist.get(2).getIsdefense());
		row(zones, 1).findViewById(R.id.img_back).performClick();
		assertEquals(1, TApplication.instance.tasksectorlist.get(2).getIsdefense());

		row(zones, 1).findViewById(R.id.sector_item_text).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog's custom view is the EditText itself.
		EditText name = (EditText) shadowOf(rename).getView();
		name.setText("深夜");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) row(zones, 1).findViewById(R.id.sector_item_text)).getText().toString().equals("深夜");
			}
		}, 10000);
		// The rename reaches both entries of the zone and keeps the "0" suffix on the second.
		assertEquals("深夜", TApplication.instance.tasksectorlist.get(2).getZoneName());
		assertEquals("深夜0", TApplication.instance.tasksectorlist.get(3).getZoneName());

		zones.getOnItemLongClickListener().onItemLongClick(zones, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Deleting the zone removes its row and both of its entries, which leaves the two
				// entries there before the add.
				return zones.getAdapter().getCount() == 1 && TApplication.instance.tasksectorlist.size() == 2;
			}
		}, 10000);
	}
}
