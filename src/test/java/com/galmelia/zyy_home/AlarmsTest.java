/*
 * Robolectric tests of alarms and push settings after a login. A sensor report through the gateway
 * raises an alarm dialog, a notification and a log entry. A low-battery report is logged, while a
 * plain one is not. The sensors' push flags on the server are checked, and one is turned off from
 * the setup screen. The sensor alarm screen is also opened.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.fbee.zllctl.Serial;
import com.melvomex.zyyzn.activity.AlarmMessage;
import com.melvomex.zyyzn.activity.SensorAlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	private MainNewActivity main;

	/**
	 * Wall-clock time of the login, used to wait until the app's timer has run.
	 */
	private long loggedIn;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		main = AppHost.loginToMain("13800000001");
		loggedIn = System.currentTimeMillis();
	}

	@Test
	public void aSensorAlarmIsLoggedToldInADialogAndNotified() throws Exception {
		// Device 11 reports value 1, which the app raises as an alarm; idling the main looper
		// delivers it to the UI.
		Serial.gateway().sensorReport(11, 0x0500, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("门磁报警！", shadowOf(dialog).getMessage().toString());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("门磁报警！", shadowOf(n).getContentText().toString());
		// Tapping the notification starts at the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The dialog's positive button opens the alarm log; its first row is this alarm, dated in
		// yyyy-MM-dd HH:mm:ss form.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmMessage messages = (AlarmMessage) AppHost.next(main);
		ListView list = (ListView) messages.findViewById(R.id.alarm_message_list);
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(0);
		assertEquals("门磁报警！", row.get("msg"));
		assertTrue(row.get("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void lowBatteryIsLoggedAndAPlainReportIsNot() throws Exception {
		// Value 0 logs nothing, and value 8 logs a low-battery entry of type 2.
		Serial.gateway().sensorReport(11, 0x0500, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, TApplication.instance.getAlarmBeans().size());
		Serial.gateway().sensorReport(11, 0x0500, 8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("门磁电量低", TApplication.instance.getAlarmBeans().get(0).getMsg());
		assertEquals(2, TApplication.instance.getAlarmBeans().get(0).getType());
	}

	@Test
	public void tenSecondsAfterLoginEverySensorPushesAndATapInDevicePushDropsOne() throws Exception {
		// The app's own start-up timer registers every sensor's push 10 s after this login; any earlier
		// login's timer has fired by then, and may have registered them first.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until every sensor the app knows has push flag "1" under its UId for
				// gateway gw0001.
				Map<String, String> on = AppHost.server.push.get("gw0001");
				for (com.fbee.zllctl.DeviceInfo d : TApplication.instance.getSenseDeviceList())
					if (on == null || !"1".equals(on.get(d.getUId() + ""))) return false;
				return true;
			}
		}, 20000);
		while (System.currentTimeMillis() - loggedIn < 10500) AppHost.settle(100);
		// After the 10.5 s wait, settling lets this login's own timer requests finish before the
		// screen reads the flags.
		AppHost.settle(500);
		// Row 1 is the sensor named in the assertion, and its check mark follows the server's flag
		// once loaded.
		final ListView list = pushList(AppHost.launch(SetupActivity.class));
		assertEquals("温湿度", list.getAdapter().getItem(1));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.isItemChecked(1);
			}
		}, 10000);
		// Tapping the row turns its push off; the toast confirms it, and the server then has no
		// flag for UId 9.
		shadowOf(list).performItemClick(1);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.getString(R.string.setup_push_suc).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
		assertEquals(null, AppHost.server.push.get("gw0001").get("9"));
		// A fresh setup screen reloads the flags, so row 0 stays checked and row 1 is cleared.
		ListView again = pushList(AppHost.launch(SetupActivity.class));
		AppHost.settle(1000);
		assertTrue(again.isItemChecked(0));
		assertFalse(again.isItemChecked(1));
	}

	private static ListView pushList(SetupActivity setup) {
		// The push list is taken as the first child of the content view.
		return (ListView) ((android.view.ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void sensorAlarmScreenOpens() {
		// Checks only that the screen's visible texts include the alarm title.
		assertTrue(AppHost.texts(AppHost.launch(SensorAlarmActivity.class)).contains(main.getString(R.string.alarm_text)));
	}
}
