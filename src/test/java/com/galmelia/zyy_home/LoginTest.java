/*
 * Robolectric tests of LoginActivity against the test server. They cover account logins with one,
 * two or no hosts, the empty-account LAN search, remembered credentials, the gesture lock and the
 * exit dialog. setUp starts the server and launches a fresh login screen; type fills both fields
 * and presses login. toast builds a condition for AppHost.waitFor that holds once the latest toast
 * matches a string resource. Success shows up in the next screen started, in TApplication.instance
 * fields and in the saved config.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.constant.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		login = AppHost.launch(LoginActivity.class);
	}

	private void type(String phone, String pwd) {
		((EditText) login.findViewById(R.id.edt_account)).setText(phone);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(pwd);
		// Pressing login starts the request; callers then wait for its outcome.
		login.findViewById(R.id.btn_login).performClick();
	}

	private static Callable<Boolean> toast(final int res) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// equals is called on the resource string, so a null latest toast, when none has
				// shown yet, gives false and not an exception.
				return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void bootsThroughTheAppToTheLoginScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TApplication);
		assertNotNull(login.findViewById(R.id.edt_account));
		assertTrue(AppHost.texts(login).contains("登录"));
		// AppManager tracks open screens, and the login screen is the current one.
		assertEquals(login, AppManager.getAppManager().currentActivity());
	}

	@Test
	public void oneHostConnectsItAndOpensTheRooms() throws Exception {
		type("13800000001", "123456");
		// waitNext returns the screen the login started, with a 20000 ms limit.
		Activity main = AppHost.waitNext(login, 20000);
		assertTrue(main instanceof MainNewActivity);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The connection is seen through mainId, which reaches 1.
				return TApplication.instance.mainId == 1;
			}
		}, 10000);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All 12 devices of this account end up in the device list.
				return TApplication.instance.getDeviceList().size() == 12;
			}
		}, 5000);
		assertTrue(AppHost.texts(main).contains("客厅"));
		// The account is saved in config under login_account.
		assertEquals("13800000001", TApplication.config.getString("login_account", ""));
	}

	@Test
	public void twoHostsAskWhichOneAndConnectTheChosen() throws Exception {
		type("13800000002", "123456");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.getWindow().findViewById(R.id.list_dialog_host) != null;
			}
		}, 20000);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView hosts = (ListView) chooser.getWindow().findViewById(R.id.list_dialog_host);
		assertEquals(2, hosts.getAdapter().getCount());
		// OK with no host selected brings up the login_toast_host_select toast and does not
		// connect.
		chooser.getWindow().findViewById(R.id.dialog_btn_ok).performClick();
		AppHost.waitFor(toast(R.string.login_toast_host_select), 2000);
		shadowOf(hosts).performItemClick(1);
		chooser.getWindow().findViewById(R.id.dialog_btn_ok).performClick();
		assertTrue(AppHost.waitNext(login, 20000) instanceof MainNewActivity);
		// posDevData records the chosen row, 1.
		assertEquals(1, TApplication.instance.posDevData);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.mainId == 1;
			}
		}, 10000);
	}

	@Test
	public void backToTheLoginAndAnAccountWithNoHostShowsItsUserTab() throws Exception {
		type("13800000001", "123456");
		final Activity main = AppHost.waitNext(login, 20000);
		main.onBackPressed();
		// Confirming the back dialog closes main, so the same login screen takes a second account.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.textViewOK).performClick();
		assertTrue(main.isFinishing());
		type("13800000003", "123456");
		Activity other = AppHost.waitNext(login, 20000);
		other.findViewById(R.id.linearUser).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(AppHost.texts(other).contains("13800000003"));
		// An account with no host shows its phone on the user tab but no host line.
		assertFalse(AppHost.texts(other).contains("主机:"));
	}

	@Test
	public void wrongPasswordShowsTheServerError() throws Exception {
		type("13800000001", "wrong");
		AppHost.waitFor(toast(R.string.login_toast_connect_server_error), 20000);
		// The failed login starts no screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyAccountSearchesTheGatewayOnTheLan() throws Exception {
		// An empty account and password make the app search the LAN, and the gateway's serial it
		// finds is saved as dev_fb_snid.
		type("", "");
		assertTrue(AppHost.waitNext(login, 20000) instanceof MainNewActivity);
		assertEquals("FB0001", TApplication.config.getString("dev_fb_snid", ""));
	}

	@Test
	public void afterALanLoginAChangedAccessPasswordTakesEffectAtOnce() throws Exception {
		type("", "");
		AppHost.waitNext(login, 20000);
		// After the LAN login an access-check dialog shows, and its dialog_btn_repsw button opens
		// the change dialog.
		android.app.Dialog check = shown(R.id.dialog_allow_name);
		check.findViewById(R.id.dialog_btn_repsw).performClick();
		android.app.Dialog change = shown(R.id.dialog_check_allow_new);
		// Gives the change dialog 300 ms to set up before its fields are filled.
		AppHost.settle(300);
		((EditText) change.findViewById(R.id.dialog_check_allow_cur)).setText("admin");
		((EditText) change.findViewById(R.id.dialog_check_allow_new)).setText("8642");
		((EditText) change.findViewById(R.id.dialog_check_allow_confirm)).setText("8642");
		change.findViewById(R.id.dialog_btn_ok).performClick();
		// The current password "admin" and the new one typed twice close the dialog on success.
		assertFalse(change.isShowing());
		EditText name = (EditText) check.findViewById(R.id.dialog_allow_name);
		name.setText("admin");
		check.findViewById(R.id.dialog_btn_ok).performClick();
		// The old password no longer passes, so the check dialog stays open.
		assertTrue(check.isShowing());
		name.setText("8642");
		check.findViewById(R.id.dialog_btn_ok).performClick();
		// The new password passes at once, the dialog closes and the host is connected, mainId 1.
		assertFalse(check.isShowing());
		assertEquals(1, TApplication.instance.mainId);
	}

	private static android.app.Dialog shown(int view) {
		// getShownDialogs also returns dialogs that were dismissed, so isShowing picks the open
		// one that holds the view.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(view) != null) return d;
		throw new AssertionError("no dialog shows it");
	}

	@Test
	public void rememberedPasswordAndAutoLoginComeBack() throws Exception {
		((android.widget.CheckBox) login.findViewById(R.id.chb_pwd)).setChecked(true);
		((android.widget.CheckBox) login.findViewById(R.id.chb_auto)).setChecked(true);
		type("13800000003", "123456");
		AppHost.waitFor(toast(R.string.login_toast_host_empty), 20000);
		// With chb_pwd checked, the password is saved under login_pwd even though this login ends
		// with no host.
		assertEquals("123456", TApplication.config.getString("login_pwd", ""));
		LoginActivity again = AppHost.launch(LoginActivity.class);
		// A new login screen fills in the saved account and, with auto login checked, starts
		// MainNewActivity without a tap.
		assertEquals("13800000003", ((EditText) again.findViewById(R.id.edt_account)).getText().toString());
		assertTrue(AppHost.waitNext(again, 20000) instanceof MainNewActivity);
	}

	@Test
	public void gestureLockIsAskedBeforeTheMainScreen() throws Exception {
		// Pattern 1235 is saved and lockpattern_control is on, so the login goes through the lock
		// screen first.
		TApplication.instance.getLockPatternUtils().saveLockPattern("1235");
		TApplication.editor.putBoolean("lockpattern_control", true).commit();
		type("13800000003", "123456");
		Activity lock = AppHost.waitNext(login, 20000);
		assertTrue(lock instanceof LockGesturePasswordActivity);
		// A wrong pattern, 1-2-3-4, leaves the lock screen open.
		draw(lock, 1, 2, 3, 4);
		assertFalse(lock.isFinishing());
		draw(lock, 1, 2, 3, 5);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// The lock's RESULT_OK is handed back to login, which then starts MainNewActivity.
		shadowOf(login).receiveResult(shadowOf(login).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(AppHost.next(login) instanceof MainNewActivity);
	}

	/** Taps the numbered dots of the 3×3 grid, then OK. */
	static void draw(Activity lock, int... dots) {
		// The dot rows are children 1 to 3 of lock_ok's parent, so child 0 is skipped.
		android.view.ViewGroup root = (android.view.ViewGroup) lock.findViewById(R.id.lock_ok).getParent();
		// Dot d maps to row child 1 + (d - 1) / 3 and column (d - 1) % 3: dot 5 gives row child 2,
		// column 1, the centre.
		for (int d : dots)
			((android.view.ViewGroup) root.getChildAt(1 + (d - 1) / 3)).getChildAt((d - 1) % 3).performClick();
		lock.findViewById(R.id.lock_ok).performClick();
	}

	@Test
	public void backAsksThenClosesEveryScreen() {
		login.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getWindow().findViewById(R.id.textViewOK).performClick();
		assertTrue(login.isFinishing());
		// Confirming the exit finishes every screen, so AppManager has no current one left.
		assertEquals(null, AppManager.getAppManager().currentActivity());
	}
}
