/*
 * Controls one climate device through the application's serial link. On open, the screen loads the
 * device record and registers its handler with the application. After 100 ms, a one-shot timer
 * requests six state values and then posts a redraw 900 ms later. Reported attributes reach
 * changeView, either from the initial record or from handler message 1, and update the cached
 * mode, fan, targetTemp and time fields. Each button click sends a set command and a matching get
 * request, changes the cached fields itself and redraws at once through refreshViews. The timer
 * thread touches no view and hands its redraw to the handler.
 */
package com.melvomex.zyyzn.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fbee.zllctl.DeviceInfo;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 中央空调
 * 
 */
public class DevThtbActivity extends BaseActivity implements View.OnClickListener {
	/** 当前空调模式,风速,温度 */
	private TextView mTextViewMode, mTextViewSpeed, mTextViewTemp;

	/**
	 * Flipped only by the power button: 1 makes the next press send 0, and 0 makes it send 6. No
	 * device report sets it, so it can differ from mode.
	 */
	int state = 1;// 开关机状态

	/**
	 * Mode code as refreshViews reads it: 0 shows power off, 3 cooling, 4 heating and any other
	 * value auto. Icons exist only for 1, 3 and 4.
	 */
	int mode = 1;
	/**
	 * Fan code: 1 to 3 are levels with their own icon and 5 is auto. The fan button cycles 5, 3,
	 * 2, 1 and back to 5.
	 */
	int fan = 1;
	int time = 1;
	int nowTemp = 2500;
	/**
	 * Target temperature in hundredths of a degree, so 2000 is shown as 20.0.
	 */
	int targetTemp = 2000;
	/** 当前空调设备信息 */
	DeviceInfo deviceInfo;

	/**
	 * Applies one reported attribute to the cached state. Only the mode branch redraws the views;
	 * the other branches just store the value until refreshViews runs.
	 */
	protected void changeView(int clusterId, int attribID, int data) {
		Log.i("gss",
				"changeView:" + data + " ,clusterId=" + clusterId
						+ " ,attribID=" + attribID);
		if (clusterId == 0x201 && attribID == 0x0000) {// 温控器温度
		} else if (clusterId == 0x201 && attribID == 0x0011) {// 温控器目标温度

			targetTemp = data;
		} else if (clusterId == 0x201 && attribID == 0x0029) {
		} else if (clusterId == 0x201 && attribID == 0x001C) {// 模式
			if (mode == 6) {
				refreshViews();
			}
			mode = data;
		} else if (clusterId == 0x202 && attribID == 0x0000) {// 风速
			fan = data;
		} else if (clusterId == 0x0A && attribID == 0x0000) {// 时间
			time = data;
		}
	}

	/**
	 * Redraws all three views from mode, fan and targetTemp. It must run on the main thread, because
	 * it touches views.
	 */
	public void refreshViews() {
		// Dividing by 100.0 gives a one-decimal reading, e.g. 2050 becomes "20.5". In mode 0 this
		// text is cleared again below.
		mTextViewTemp.setText(targetTemp / 100.0 + "");
		if (fan == 5) {
			mTextViewSpeed.setText("风速：自动");
		} else {
			mTextViewSpeed.setText("风速：" + fan + " 级");
		}
		// Power-off overrides the speed and temperature text set above: both are blanked and the
		// icons removed.
		if (mode == 0) {
			mTextViewMode.setText("状态：关机");
			mTextViewSpeed.setText("");
			mTextViewTemp.setText("");
			mTextViewMode.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		} else if (mode == 3) {
			mTextViewMode.setText("模式：制冷");

		} else if (mode == 4) {
			mTextViewMode.setText("模式：制热");
		} else {
			mTextViewMode.setText("模式：自动");
		}
		// Modes without a case here keep whatever mode icon the view already had.
		switch (mode) {
		case 1:
			mTextViewMode
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.ic_air_mode_auto), null);
			break;
		case 3:
			mTextViewMode
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.ic_air_mode_cold), null);
			break;
		case 4:
			mTextViewMode
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.ic_air_mode_warm), null);
			break;

		default:
			break;
		}
		// This switch runs for every mode, including 0, so a known fan code puts its icon back
		// after the power-off branch removed it.
		switch (fan) {
		case 1:
			mTextViewSpeed
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.ic_air_mode_speed_low), null);
			break;
		case 2:
			mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.ic_air_mode_speed_mid), null);
			break;
		case 3:
			mTextViewSpeed.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.ic_air_mode_speed_high), null);
			break;
		case 5:
			mTextViewSpeed
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources()
									.getDrawable(R.drawable.ic_air_mode_auto),
							null);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_thtb);
		mActionBarRight.setVisibility(View.GONE);
		mActionBarTitle.setText("中央空调");
		btn_mediaactionbar_right.setVisibility(View.GONE);
		mActionBarTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// initView runs first so that the text views exist before any redraw that initData
		// triggers.
		initView();
		initData();
	}

	private void initView() {
		TextView textViewPower = (TextView) findViewById(R.id.text_fragment_step_know_air_power);
		textViewPower.setOnClickListener(this);

		mTextViewMode = (TextView) findViewById(R.id.image_fragment_step_know_air_mode);
		mTextViewSpeed = (TextView) findViewById(R.id.image_fragment_step_know_air_speed);
		mTextViewTemp = (TextView) findViewById(R.id.text_fragment_step_know_air_temp);

		TextView textViewMode = (TextView) findViewById(R.id.text_fragment_step_know_air_mode);
		textViewMode.setOnClickListener(this);

		TextView textViewSpeed = (TextView) findViewById(R.id.text_fragment_step_know_air_speed);
		textViewSpeed.setOnClickListener(this);

		TextView textViewTempAdd = (TextView) findViewById(R.id.text_fragment_step_know_air_tempadd);
		textViewTempAdd.setOnClickListener(this);

		TextView textViewTempSub = (TextView) findViewById(R.id.text_fragment_step_know_air_tempsub);
		textViewTempSub.setOnClickListener(this);

	}

	private void initData() {
		// Registers this screen's handler application-wide: message 1 reloads the device record
		// and message 2 redraws.
		TApplication.instance.msgHandler = handler;
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("data");

		// The intent's copy only supplies the uid; the application's current record replaces it.
		// If no record is found, the initial changeView and the title update are skipped.
		deviceInfo = TApplication.getInstance().getDeviceInfo(
				deviceInfo.getUId());
		if (deviceInfo != null) {
			Log.i("gss", "uid: " + deviceInfo.getUId());
			changeView(deviceInfo.getClusterId(), deviceInfo.getAttribID(),
					deviceInfo.getSensordata());
			mActionBarTitle.setText(deviceInfo.getDeviceName());
		}
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Requests six state values, codes 0 to 5, one after another from the timer
				// thread.
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 0);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 1);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 2);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 3);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 4);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 5);
				Log.i("gss", "getdata:");
				// The redraw is posted through the handler so that it runs on the main thread,
				// since this thread may not touch views.
				handler.sendEmptyMessageDelayed(2, 900);
				// Cancelling inside the task makes the poll run only once.
				timer.cancel();

			}

		};
		timer.schedule(task, 100);

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Looks up the device by the previous uid each time; the sensor data is read for
				// that record's own cluster.
				// A record missing for a moment (the list is being reloaded) keeps the last one.
				DeviceInfo live = TApplication.getInstance().getDeviceInfo(
						deviceInfo.getUId());

				if (live != null) {
					deviceInfo = live;
					changeView(
							deviceInfo.getClusterId(),
							deviceInfo.getAttribID(),
							deviceInfo.getSensordata(deviceInfo.getClusterId()));
				}

				break;
			case 2:
				refreshViews();
				break;
			default:
				break;
			}
		};
	};
	ProgressDialog dialog = null;

	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(false);
		dialog.show();
		dialog.setContentView(R.layout.uc_progress_dialog);
	}

	@Override
	public void onClick(View v) {
		initDialog();
		switch (v.getId()) {
		case R.id.text_fragment_step_know_air_power:// 开关机

			if (state == 1) {
				state = 0;
				TApplication.instance.serial.SetThermostatState(
						deviceInfo, 0x0002, 0);
			} else {
				TApplication.instance.serial.SetThermostatState(
						deviceInfo, 0x0002, 6);
				state = 1;
			}
			// Each set is followed by a get of the same attribute code; 0x0002 is also the code
			// the mode button uses.
			TApplication.instance.serial.GetThermostatState(deviceInfo,
					0x0002);

			// The redraw shows the cached mode, which this branch does not change.
			refreshViews();

			break;
		case R.id.text_fragment_step_know_air_tempadd:// 加

			// The off check uses mode, not state, so it follows the last reported or chosen mode.
			if (mode == 0) {
				Toast.makeText(this, "设备未开机", Toast.LENGTH_SHORT).show();
				break;
			}
			// Steps are 50 hundredths, and the check runs before the step, so the highest value
			// sent is 3550 (from 3500).
			if (targetTemp <= 3500) {
				TApplication.instance.serial.SetThermostatState(
						deviceInfo, 0x0005, targetTemp + 50);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 0x0005);
				targetTemp = targetTemp + 50;
				refreshViews();
			}
			break;
		case R.id.text_fragment_step_know_air_mode:// 模式

			if (mode == 0) {
				Toast.makeText(this, "设备未开机", Toast.LENGTH_SHORT).show();
				break;
			}

			// Cycle: 3 goes to 4, 4 goes to 3, and 1 or any other nonzero code goes to 3, so auto
			// is never chosen from here.
			if (mode != 0) {
				if (mode == 3) {
					mode = 4;
				} else if (mode == 4) {
					mode = 3;
				} else if (mode == 1) {
					mode = 3;
				} else {
					mode = 3;
				}

				TApplication.instance.serial.SetThermostatState(
						deviceInfo, 0x0002, mode);

				Log.i("gss", "mode:" + mode);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 0x0002);
				refreshViews();

			}

			break;
		case R.id.text_fragment_step_know_air_speed:// 风速
			if (mode == 0) {
				Toast.makeText(this, "设备未开机", Toast.LENGTH_SHORT).show();
				break;
			}
			// Any code outside 1, 2, 3 and 5 restarts the cycle at auto (5).
			if (fan == 5) {
				fan = 3;
			} else if (fan == 3) {
				fan = 2;
			} else if (fan == 2) {
				fan = 1;
			} else if (fan == 1) {
				fan = 5;
			} else {
				fan = 5;
			}
			TApplication.instance.serial.SetThermostatState(deviceInfo,
					0x0003, fan);
			TApplication.instance.serial.GetThermostatState(deviceInfo,
					0x0003);
			refreshViews();
			break;
		case R.id.text_fragment_step_know_air_tempsub:// 减
			if (mode == 0) {
				Toast.makeText(this, "设备未开机", Toast.LENGTH_SHORT).show();
				break;
			}
			// The lowest value sent is 450, reached from 500.
			if (targetTemp >= 500) {
				TApplication.instance.serial.SetThermostatState(
						deviceInfo, 0x0005, targetTemp - 50);
				TApplication.instance.serial.GetThermostatState(
						deviceInfo, 0x0005);
				targetTemp = targetTemp - 50;
				refreshViews();
			}
			break;

		default:
			break;
		}
		// Every branch reaches this point, including the early breaks for a device that is off, so
		// dismiss runs after each click.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the app-wide handler only if it is still this one, so a screen that registered
		// its own afterwards keeps it.
		if (TApplication.instance.msgHandler == handler) {
			TApplication.instance.msgHandler = null;
		}
		super.onDestroy();
	}
}
