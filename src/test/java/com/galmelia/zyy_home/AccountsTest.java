/*
 * Robolectric tests that drive the account screens through their views against the server AppHost
 * starts before each test. They cover registration with an SMS code, the registration menu and
 * host form, adding a host from a QR code, looking up and deleting a host, changing the password,
 * and a device joining and leaving the network. Each test types into fields and clicks, then polls
 * with AppHost.waitFor until a toast or a state appears. Three of them end by checking that
 * account requests went over https.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvomex.zyyzn.activity.DeviceSetingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		// Replaces the server and closes every open screen, so no test sees another's accounts or
		// activities.
		AppHost.server();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Builds a waitFor condition that holds once the latest toast has this exact text. Polling it
	 * lets the toast come from a background request.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Resolves the resource through the application first, so the text matches the test's current
	 * locale.
	 */
	private static Callable<Boolean> toast(final int res) {
		return toast(TApplication.instance.getString(res));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aNewUserRegistersAndLogsIn() throws Exception {
		LoginActivity login = AppHost.launch(LoginActivity.class);
		login.findViewById(R.id.login_btn_reg).performClick();
		Activity reg = AppHost.next(login);
		assertTrue(reg instanceof RegisterNewActivity);
		text(reg, R.id.register_name, "13900000009");
		reg.findViewById(R.id.btn_register_send_msg).performClick();
		// The code request runs in the background, so this waits up to 5 s for the server to
		// record an SMS.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AppHost.server.sms.isEmpty();
			}
		}, 5000);
		// The second field of the first recorded SMS is URL-encoded text; its last six characters
		// are typed in as the validation code.
		String sms = URLDecoder.decode(AppHost.server.sms.get(0)[1], "UTF-8");
		text(reg, R.id.register_validate, sms.substring(sms.length() - 6));
		text(reg, R.id.register_psw, "abc123");
		text(reg, R.id.register_psw_confirm, "abc123");
		reg.findViewById(R.id.btn_register_ok).performClick();
		// A success toast and the register screen finishing show that the account was created.
		AppHost.waitFor(toast(R.string.register_toast_ok), 10000);
		assertTrue(reg.isFinishing());

		text(login, R.id.edt_account, "13900000009");
		text(login, R.id.edt_pwd, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		// The new account has no host, so login shows the empty-host toast and still opens the
		// main screen.
		AppHost.waitFor(toast(R.string.login_toast_host_empty), 10000);
		assertTrue(AppHost.next(login) instanceof MainNewActivity);
		AppHost.accountRequestsAreHttps();
	}

	@Test
	public void registerMenuAndHostFormLeadToTheRegistration() throws Exception {
		RegisterActivity menu = AppHost.launch(RegisterActivity.class);
		((CheckBox) menu.findViewById(R.id.chb_new)).setChecked(true);
		menu.findViewById(R.id.btn_register_ok).performClick();
		assertTrue(AppHost.next(menu) instanceof RegisterNewActivity);
		RegisterHostActivity host = AppHost.launch(RegisterHostActivity.class);
		text(host, R.id.register_host_name, "gw0002");
		text(host, R.id.register_host_psw, "gwpass2");
		text(host, R.id.register_host_alias, "办公室");
		host.findViewById(R.id.btn_register_host_ok).performClick();
		// The host form passes its password on to the registration screen as the host_psw extra.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(RegisterNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("gwpass2", next.getStringExtra("host_psw"));
	}

	@Test
	public void aHostIsAddedWithItsQrCodeAndComesBackAtTheNextLogin() throws Exception {
		AppHost.loginToMain("13800000001");
		RegisterAddActivity add = AppHost.launch(RegisterAddActivity.class);
		// The bar's right button opens the QR scanner.
		add.mActionBarRight.performClick();
		Activity scan = AppHost.next(add);
		assertTrue(scan instanceof MipcaActivityCapture);
		// Encodes the host text as a 200×200 QR code and paints it into a bitmap, black where a
		// matrix bit is set, so the scanner has a real image to decode.
		BitMatrix m = new QRCodeWriter().encode("HOST:gw002pass9876", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++) qr.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		// Answers the scanner's camera request with the bitmap in the data extra; the scanner then
		// finishes with OK.
		Intent camera = shadowOf(scan).peekNextStartedActivityForResult().intent;
		shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qr));
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// Passes the scanner's result back to the add screen, which fills host name gw002 and
		// password 9876 from the scanned text.
		shadowOf(add).receiveResult(shadowOf(add).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(scan).getResultIntent());
		assertEquals("gw002", ((EditText) add.findViewById(R.id.register_host_name)).getText().toString());
		assertEquals("9876", ((EditText) add.findViewById(R.id.register_host_psw)).getText().toString());

		// A wrong host password must give the error toast before the right one adds the host.
		text(add, R.id.register_psw, "123456");
		text(add, R.id.register_host_name, "gw0002");
		text(add, R.id.register_host_psw, "wrong");
		text(add, R.id.register_host_alias, "办公室");
		add.findViewById(R.id.btn_register_ok).performClick();
		AppHost.waitFor(toast("主机名称或者密码错误，无法添加！"), 2000);
		text(add, R.id.register_host_psw, "gwpass2");
		add.findViewById(R.id.btn_register_ok).performClick();
		AppHost.waitFor(toast(R.string.register_toast_add_ok), 10000);

		// Logging in again now shows the host picker dialog, and the new host sits at devData
		// index 1 with the alias typed above.
		LoginActivity login = AppHost.launch(LoginActivity.class);
		text(login, R.id.edt_account, "13800000001");
		text(login, R.id.edt_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.getWindow().findViewById(R.id.list_dialog_host) != null;
			}
		}, 10000);
		assertEquals("办公室", TApplication.instance.devData.get(1).get("Alias"));
	}

	@Test
	public void aHostIsLookedUpAndDeleted() throws Exception {
		// No phone is typed on the delete screen; the account comes from the stored login_account.
		TApplication.editor.putString("login_account", "13800000002").commit();
		RegisterDeleteActivity del = AppHost.launch(RegisterDeleteActivity.class);
		text(del, R.id.register_psw, "123456");
		del.findViewById(R.id.register_txt_lookup).performClick();
		AppHost.waitFor(toast(R.string.register_toast_gethost_ok), 10000);
		EditText host = (EditText) del.findViewById(R.id.register_host_name);
		// Touching the host field opens a dialog of the looked-up hosts, and item 1 picks gw0002.
		host.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("gw0002", host.getText().toString());
		del.findViewById(R.id.btn_register_ok).performClick();
		AppHost.waitFor(toast(R.string.success_delete), 10000);
		// A login through the API afterwards lists only the remaining host, showing the server
		// deleted the other one.
		assertEquals("[{\"Name\":\"gw0001\",\"Pwd\":\"gwpass1\",\"Alias\":\"我家\",\"Pow\":\"0\"}]",
				com.galmelia.zyy_home.util.ApiClient.getUrl(del,
						"https://api.example/APi/LoginUserNew.aspx?Phone=13800000002&pwd=123456", null));
		AppHost.accountRequestsAreHttps();
	}

	@Test
	public void thePasswordIsChangedAfterTheHostCheck() throws Exception {
		RegisterChangeActivity change = AppHost.launch(RegisterChangeActivity.class);
		text(change, R.id.register_name, "13800000001");
		text(change, R.id.register_edit_new_psw, "222222");
		text(change, R.id.register_host_name, "gw0001");
		text(change, R.id.register_host_psw, "bad");
		// A wrong host password must be refused; with the right one the password changes, and the
		// new password then logs in and lists the host.
		change.findViewById(R.id.btn_register_ok).performClick();
		AppHost.waitFor(toast(R.string.register_toast_err), 10000);
		text(change, R.id.register_host_psw, "gwpass1");
		change.findViewById(R.id.btn_register_ok).performClick();
		AppHost.waitFor(toast(R.string.register_master_set_psw_ok_toast), 10000);
		assertTrue(com.galmelia.zyy_home.util.ApiClient.getUrl(change,
				"https://api.example/APi/LoginUserNew.aspx?Phone=13800000001&pwd=222222", null).contains("gw0001"));
		AppHost.accountRequestsAreHttps();
	}

	@Test
	public void aDeviceJoinsTheNetworkAndIsRemovedFromIt() throws Exception {
		AppHost.loginToMain("13800000001");
		DeviceSetingActivity setting = AppHost.launch(DeviceSetingActivity.class);
		ListView rows = (ListView) setting.findViewById(R.id.setuplistView1);
		// Row 1 of the settings list starts the join screen, built here with its controller so its
		// lifecycle can be ended by hand.
		shadowOf(rows).performItemClick(1);
		org.robolectric.android.controller.ActivityController<PanelRoomActivity> in = org.robolectric.Robolectric
				.buildActivity(PanelRoomActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
		// The toast and device 13's name show that the new device arrived.
		AppHost.waitFor(toast(R.string.toast_room_new_device), 10000);
		assertEquals("新灯", TApplication.instance.getDeviceInfo(13).getDeviceName());
		// The user leaves the join screen with back, which closes the join window.
		in.get().onBackPressed();
		// Pausing, stopping and destroying end the join screen before the removal screen opens.
		in.pause().stop().destroy();

		// Row 0 opens the panel for removal, and the new device is found in the grid by its name
		// because its position is not fixed.
		shadowOf(rows).performItemClick(0);
		PanelRoomActivity out = (PanelRoomActivity) AppHost.next(setting);
		GridView grid = (GridView) out.findViewById(R.id.grid_device);
		int pos = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((DeviceInfo) grid.getAdapter().getItem(i)).getDeviceName().equals("新灯")) pos = i;
		shadowOf(grid).performItemClick(pos);
		// Confirms removal in the dialog; the wait ends when device 13 is gone and 12 devices
		// remain.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.textViewOK).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.getDeviceInfo(13) == null && TApplication.instance.getDeviceList().size() == 12;
			}
		}, 10000);
	}
}
