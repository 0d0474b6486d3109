/*
 * Robolectric tests that open each kind of device screen from the all-devices panel and check two
 * things: commands reach the gateway, and the screens redraw from its reports. setUp logs in and
 * opens PanelRoomActivity with intent_type_all. tap finds a tile by device name and returns the
 * screen it starts. Results are read from TApplication's device records by uid, from the commands
 * recorded on Serial.gateway(), or from view text. Each is polled through waitState, waitText or
 * AppHost.waitFor with a time limit.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elraVel.appname.R;
import com.fbee.ir.etclass.ParseSTB;
import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.Serial;
import com.melvomex.zyyzn.activity.DevThtbActivity;
import com.melvomex.zyyzn.activity.HumitureActivity;
import com.melvomex.zyyzn.activity.StepKnowTvActivity;
import com.melvomex.zyyzn.activity.TopBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * The panel that lists every device, opened again for each test.
	 */
	private PanelRoomActivity panel;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		AppHost.loginToMain("13800000001");
		panel = AppHost.launch(PanelRoomActivity.class,
				new Intent(TApplication.instance, PanelRoomActivity.class).putExtra("intent_type", "intent_type_all"));
	}

	/** Taps the device's tile among all devices and opens the screen it starts. */
	private Activity tap(String name) throws Exception {
		GridView grid = (GridView) panel.findViewById(R.id.grid_device);
		// Linear scan by name that clicks the first match; if no tile matches, an AssertionError
		// is thrown here, so a missing device fails at this point.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((DeviceInfo) grid.getAdapter().getItem(i)).getDeviceName().equals(name)) {
				shadowOf(grid).performItemClick(i);
				return AppHost.next(panel);
			}
		throw new AssertionError(name + " not shown");
	}

	/**
	 * The parameters are final so the anonymous Callable can capture them; the wait ends when the
	 * uid's record reports the given state, with a 5000 ms limit.
	 */
	private static void waitState(final int uid, final int state) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.getDeviceInfo(uid).getDeviceState() == state;
			}
		}, 5000);
	}

	private static void waitText(final TextView v, final String text) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getText().toString().equals(text);
			}
		}, 5000);
	}

	@Test
	public void curtainOpensAndClosesAndItsPictureFollows() throws Exception {
		Activity gear = tap("窗帘");
		assertTrue(gear instanceof FunctionGearActivity);
		gear.findViewById(R.id.gear_open).performClick();
		// The curtain record is uid 5; its state goes to 1 after open and to 0 after close.
		waitState(5, 1);
		// getCreatedFromResId gives the resource the background came from, so the check covers
		// which picture was chosen and not its pixels.
		assertEquals(R.drawable.fun_gear_open, shadowOf(gear.findViewById(R.id.gear_back_img).getBackground()).getCreatedFromResId());
		gear.findViewById(R.id.gear_close).performClick();
		waitState(5, 0);
		assertEquals(R.drawable.fun_gear_close, shadowOf(gear.findViewById(R.id.gear_back_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void doorLockOpensWithAPasswordAndRefusesAnEmptyOne() throws Exception {
		Activity key = tap("门锁");
		assertTrue(key instanceof PersonalKeyActivity);
		// With the password field empty, the tap brings up the door_edit_hite toast.
		key.findViewById(R.id.imageView_lock).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.getString(R.string.door_edit_hite).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 2000);
		((EditText) key.findViewById(R.id.editText_lock)).setText("123456");
		key.findViewById(R.id.imageView_lock).performClick();
		waitState(4, 1);
		// The gateway recorded an open command that carries the typed password.
		assertTrue(Serial.gateway().doorCommands.contains("1:123456"));
		// Tapped again while open: the door still closes by itself.
		((EditText) key.findViewById(R.id.editText_lock)).setText("123456");
		key.findViewById(R.id.imageView_lock).performClick();
		waitState(4, 0);
	}

	@Test
	public void colourLightLevelChangesAndIsRedrawn() throws Exception {
		Activity color = tap("彩灯");
		assertTrue(color instanceof FunctionColorActivity);
		SeekBar level = (SeekBar) color.findViewById(R.id.color_level);
		level.setProgress(200);
		// setProgress from code never calls onStopTrackingTouch, and the level is only taken from
		// there, so the listener is called by hand.
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The mask reads the level as unsigned: if it is held as a signed byte, 200 shows
				// as -56, and & 0xff turns that back into 200.
				return (TApplication.instance.getDeviceInfo(7).getDeviceLevel() & 0xff) == 200;
			}
		}, 5000);
		color.findViewById(R.id.color_power).performClick();
		waitState(7, 1);
		// After power-on, state 1, the button text changes to color_off.
		waitText((TextView) color.findViewById(R.id.color_power), color.getString(R.string.color_off));
	}

	@Test
	public void thermostatOpensWithTheGatewaysStateAndItsSetPointIsRaisedTwice() throws Exception {
		final Activity thtb = tap("空调");
		assertTrue(thtb instanceof DevThtbActivity);
		TextView temp = (TextView) thtb.findViewById(R.id.text_fragment_step_know_air_temp);
		// The set point 24.0 appears once the gateway's state arrives; the mode and fan lines
		// follow.
		waitText(temp, "24.0");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(thtb).contains("模式：制冷") && AppHost.texts(thtb).contains("风速：2 级");
			}
		}, 5000);
		thtb.findViewById(R.id.text_fragment_step_know_air_tempadd).performClick();
		// Two taps move 24.0 to 25.0, so each tap adds 0.5.
		thtb.findViewById(R.id.text_fragment_step_know_air_tempadd).performClick();
		waitText(temp, "25.0");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Attribute 0x0201 holds the set point in hundredths, so 25.0 is stored as 2500.
				return TApplication.instance.getDeviceInfo(8).getSensordata(0x0201) == 2500;
			}
		}, 5000);
	}

	@Test
	public void humidityAndTemperatureAreShown() throws Exception {
		// Launched directly, with uid 9 in the data extra, instead of from the panel.
		Activity hum = AppHost.launch(HumitureActivity.class, new Intent(TApplication.instance, HumitureActivity.class)
				.putExtra("devname", "温湿度").putExtra("data", 9));
		waitText((TextView) hum.findViewById(R.id.textTemperature), "24.0 ℃");
		// Checked without a wait: it is already shown by the time the temperature is.
		assertEquals("50.0 %", ((TextView) hum.findViewById(R.id.textHumiture)).getText().toString());
	}

	@Test
	public void eachIrRemoteSendsItsKeys() throws Exception {
		Activity ir = tap("红外遥控");
		assertTrue(ir instanceof FunctionIRActivity);
		// The remotes list is the first child of the content frame, so it is reached without an
		// id.
		android.widget.ListView remotes = (android.widget.ListView) ((android.view.ViewGroup) ir
				.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(remotes).performItemClick(0);
		Activity tv = AppHost.next(ir);
		assertTrue(tv instanceof StepKnowTvActivity);
		// The TV screen asks to be stepped past with next before its power key is pressed.
		tv.findViewById(R.id.text_layout_bottom_next).performClick();
		tv.findViewById(R.id.tv_power).performClick();
		shadowOf(remotes).performItemClick(1);
		Activity stb = AppHost.next(ir);
		assertTrue(stb instanceof TopBoxActivity);
		stb.findViewById(R.id.tv_power).performClick();
		shadowOf(remotes).performItemClick(2);
		Activity fan = AppHost.next(ir);
		assertTrue(fan instanceof com.melvomex.zyyzn.activity.IrFanActivity);
		fan.findViewById(R.id.tv_power).performClick();
		// Three power presses, on the TV, the box and the fan, each add one frame to transmitted.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Serial.gateway().transmitted.size() >= 3;
			}
		}, 5000);
		// The first byte tells the frames apart: 'T' for the TV press, 'S' for the box and 'F' for
		// the fan.
		assertEquals('F', Serial.gateway().transmitted.get(2)[0]);
		assertTrue(Serial.gateway().transmitted.get(0)[0] == 'T');
		assertEquals('S', Serial.gateway().transmitted.get(1)[0]);
		// Characters 7 to 9 of a box frame hold the code set it used, here "001".
		assertEquals("001", new String(Serial.gateway().transmitted.get(1), 7, 3));
		// Saved on the first code set without stepping: the box sends with that set.
		shadowOf(remotes).performItemClick(0);
		((StepKnowTvActivity) AppHost.next(ir)).btn_mediaactionbar_right.performClick();
		shadowOf(remotes).performItemClick(1);
		AppHost.next(ir).findViewById(R.id.tv_power).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Serial.gateway().transmitted.size() >= 4;
			}
		}, 5000);
		// The fourth frame, from the box after the save, carries "000" where the earlier box frame
		// carried "001".
		assertEquals("000", new String(Serial.gateway().transmitted.get(3), 7, 3));
	}
}
