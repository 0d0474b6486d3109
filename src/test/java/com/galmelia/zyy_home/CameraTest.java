/*
 * Robolectric tests that cover the home screen's camera tab, the host switcher and the older home
 * fragments, all against the server that setUp starts through AppHost. host shows a fragment
 * inside a bare Activity, and next reports which screen class a click asked to start. Each test
 * clicks a view and then checks the started class. Tests that wait on the gateway or on the camera
 * login poll state shared through TApplication with AppHost.waitFor before asserting.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.jwkj.global.AccountPersist;
import com.melvomex.zyyzn.activity.MainFragment;
import com.melvomex.zyyzn.activity.MainGridActivity;
import com.melvomex.zyyzn.activity.MainTitleRight;
import com.melvomex.zyyzn.activity.MchangjingActivity;
import com.melvomex.zyyzn.activity.MsenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	@Before
	public void setUp() throws Exception {
		// Each test logs in itself, so it needs the server in place before its first step.
		AppHost.server();
	}

	/** A plain screen hosting the fragment, as a host app would. */
	private static Activity host(Fragment f) {
		// setup() drives the bare activity to the resumed state, so its FragmentManager is live
		// when the fragment is added.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// android.R.id.content is the window's content frame, so the fragment fills the screen;
		// commit only queues the transaction.
		a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Running the main looper executes the queued commit, so the fragment's views exist before
		// the caller looks them up by id.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Class<?> next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so repeated calls see successive
		// starts; null means no start is pending.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	@Test
	public void theCameraTabOpensTheCameraAppAfterItsLogin() throws Exception {
		MainNewActivity main = AppHost.loginToMain("13800000001");
		main.findViewById(R.id.linearSeting).performClick();
		// Before the camera login has run, the settings item starts the other package's
		// LoginActivity.
		assertEquals(com.jwkj.activity.LoginActivity.class, next(main));
		Activity home = host(new MainFragment());
		// This tab runs the camera login; the wait ends once AccountPersist holds an active
		// account, with a 10000 ms limit.
		home.findViewById(R.id.main_text_anfangjiankong).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AccountPersist.getInstance().getActiveAccountInfo(TApplication.instance) != null;
			}
		}, 10000);
		// The stored camera account has its own phone, which differs from the one used for the app
		// login.
		assertEquals("13800000000", AccountPersist.getInstance().getActiveAccountInfo(TApplication.instance).phone);
		assertEquals(com.jwkj.activity.MainActivity.class, next(home));
		// The same settings tap now leads to MainActivity, because an active account is in place.
		main.findViewById(R.id.linearSeting).performClick();
		assertEquals(com.jwkj.activity.MainActivity.class, next(main));
		assertTrue(AppHost.texts(AppHost.launch(com.jwkj.activity.MainActivity.class)).contains("Camera module stand-in"));
	}

	@Test
	public void theHostSwitcherReconnectsToTheChosenHost() throws Exception {
		AppHost.loginToMain("13800000001");
		// devData holds one record per host, and the double-brace Doc fills in the keys the
		// switcher reads; the new host takes row 1 and shows its alias.
		TApplication.instance.devData.add(new com.galmelia.zyy_home.model.Doc() {
			{
				put("Name", "gw0002");
				put("Pwd", "gwpass2");
				put("Alias", "办公室");
			}
		});
		MainTitleRight right = AppHost.launch(MainTitleRight.class);
		ListView hosts = (ListView) right.findViewById(R.id.right_listView);
		assertEquals("办公室", hosts.getAdapter().getItem(1));
		// Picking row 1 reconnects to that host, and the switcher closes when the reconnect is
		// done, which is what the wait detects.
		shadowOf(hosts).performItemClick(1);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return right.isFinishing();
			}
		}, 10000);
		// The success toast shows that the reconnect worked, not only that the screen closed.
		assertEquals(right.getString(R.string.login_toast_host_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEarlierHomeScreensShowAndOpenTheirScreens() throws Exception {
		AppHost.loginToMain("13800000001");
		Activity home = host(new MainFragment());
		// next pops each intent, so the three tile checks don't read each other's starts.
		home.findViewById(R.id.main_text_control).performClick();
		assertEquals(PanelRoomActivity.class, next(home));
		home.findViewById(R.id.main_text_sence).performClick();
		assertEquals(MsenceActivity.class, next(home));
		home.findViewById(R.id.main_text_zhinengcaozuo).performClick();
		assertEquals(MchangjingActivity.class, next(home));
		assertTrue(AppHost.texts(AppHost.launch(MchangjingActivity.class)).contains("回家"));

		// MainGroupFragment lists the account's rooms, and "客厅" is at row 0.
		Activity groups = host(new MainGroupFragment());
		final ListView list = (ListView) groups.findViewById(R.id.listview_group);
		// A null convertView makes the adapter build a fresh row, and that row is the TextView
		// itself.
		assertEquals("客厅", ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainGridActivity.class, next(groups));

		// A room added, then the first renamed: a tap on the renamed row opens that room.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The last row is the add entry; idling runs its click so the edit_name field exists
		// before text goes in.
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.EditText) groups.findViewById(R.id.edit_name)).setText("书房");
		groups.findViewById(R.id.btn_ok).performClick();
		// The wait ends when the list has three rows, so the new room must be added before the
		// rename starts.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		}, 10000);
		// A long press on row 0 opens the dialog whose rename button brings back the edit_name
		// field.
		list.getAdapter().getView(0, null, list).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_rename).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.EditText) groups.findViewById(R.id.edit_name)).setText("起居室");
		groups.findViewById(R.id.btn_ok).performClick();
		// Tapped at once, before the gateway's reports are in.
		android.view.View row = list.getAdapter().getView(0, null, list);
		// The row already carries the new name, with no wait for the gateway.
		assertEquals("起居室", ((android.widget.TextView) row).getText().toString());
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainGridActivity.class, next(groups));
		// curGroupInfo is taken from the tapped row, so the room that opens has the new name.
		assertEquals("起居室", TApplication.instance.curGroupInfo.getGroupName());
	}
}
