/*
 * Controls the light held in TApplication.instance.curDeviceInfo. The power button and three seek
 * bars start from the stored device values. Changes go out through TApplication.instance, and the
 * views are redrawn from messages on the handler. A message is dropped unless its arg2 equals this
 * device's uid; arg1 carries the new value. The handler is msgHandler between onResume and
 * onPause.
 */
package com.galmelia.zyy_home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;

/**
 * A dimmable or colour light: on/off, level, hue and saturation, redrawn from the gateway's
 * state (2006), level (2011), hue (2024) and saturation (2025) reports.
 */
public class FunctionColorActivity extends BaseActivity {
	private DeviceInfo device;
	private Button power;
	private SeekBar level, hue, sat;
	/**
	 * The last known power state. The button sends its opposite, so it stays right only while
	 * showPower keeps it updated from the 2006 reports.
	 */
	private boolean on;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 != device.getUId()) return;
			switch (msg.what) {
			case 2006:
				// In a 2006 report, arg1 of 1 means on; any other value is shown as off.
				showPower(msg.arg1 == 1);
				break;
			case 2011:
				level.setProgress(msg.arg1);
				break;
			case 2024:
				hue.setProgress(msg.arg1);
				break;
			case 2025:
				sat.setProgress(msg.arg1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_color);
		device = TApplication.instance.curDeviceInfo;
		mActionBarTitle.setText(getIntent().getStringExtra("devname"));
		mActionBarRight.setVisibility(View.GONE);
		power = (Button) findViewById(R.id.color_power);
		level = (SeekBar) findViewById(R.id.color_level);
		hue = (SeekBar) findViewById(R.id.color_hue);
		sat = (SeekBar) findViewById(R.id.color_sat);
		showPower(device.getDeviceState() == 1);
		// The stored values are masked with 0xff, so a stored byte of -1 becomes progress 255
		// rather than a negative number.
		level.setProgress(device.getDeviceLevel() & 0xff);
		hue.setProgress(device.getDeviceHue() & 0xff);
		sat.setProgress(device.getDeviceSat() & 0xff);
		power.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing changes on screen here; the button text follows when a 2006 report comes
				// back.
				TApplication.instance.setDeviceState(device, on ? 0 : 1);
			}
		});
		SeekBar.OnSeekBarChangeListener send = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Values are sent only when a drag ends. A level change goes alone, with -1 for
				// hue and saturation; a hue or saturation change sends both current values, with
				// -1 for level.
				if (bar == level) TApplication.instance.setDeviceHueSat(device.getUId(), -1, -1, bar.getProgress());
				else TApplication.instance.setDeviceHueSat(device.getUId(), hue.getProgress(), sat.getProgress(), -1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}
		};
		level.setOnSeekBarChangeListener(send);
		hue.setOnSeekBarChangeListener(send);
		sat.setOnSeekBarChangeListener(send);
	}

	private void showPower(boolean isOn) {
		on = isOn;
		// The text names the action, so a light that is on shows color_off.
		power.setText(isOn ? R.string.color_off : R.string.color_on);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TApplication.instance.msgHandler = handler;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TApplication.instance.msgHandler = null;
	}
}
