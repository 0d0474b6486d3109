/*
 * Shows the temperature and humidity of one sensor. After 1 s, a timer reads the application's
 * record for the uid every 5 s until the packed value is nonzero. It then posts message 1, and the
 * handler decodes the value on the main thread and closes the progress dialog.
 */
package com.melvomex.zyyzn.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.Timer;
import java.util.TimerTask;

public class HumitureActivity extends com.galmelia.zyy_home.BaseActivity {
	/** 温度 */
	TextView textTemperature;
	/** 湿度 */
	TextView textHumiture;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The low 16 bits hold the temperature and the high bits the humidity, both in
				// hundredths: low 2500 and high 5000 give 25.0 ℃ and 50.0 %.
				textTemperature.setText(((data & 0xFFFF) / 100f) + " ℃");
				textHumiture.setText(((data >> 16) / 100f) + " %");
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
		};
	};
	int data = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humiture_activity);
		initData();
	}

	ProgressDialog dialog;
	// Polls for the first reading; cancelled then or when the screen closes.
	Timer timer;

	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(false);
		dialog.show();
		dialog.setContentView(R.layout.uc_progress_dialog);
	}

	private void initData() {
		mActionBarRight.setVisibility(View.GONE);
		String nameString = getIntent().getStringExtra("devname");
		mActionBarTitle.setText(nameString);
		textTemperature = (TextView) findViewById(R.id.textTemperature);
		textHumiture = (TextView) findViewById(R.id.textHumiture);
		final int uid = getIntent().getIntExtra("data", 0);
		Log.i("gss", "uid:" + uid);
		initDialog();

		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				DeviceInfo deviceInfo = TApplication.instance.getDevice(uid);
				data = deviceInfo.getSensordata();
				// Zero counts as no reading yet, so polling continues. data is stored before the
				// message is sent, so the handler reads the new value.
				if (data != 0) {
					handler.sendEmptyMessage(1);
					timer.cancel();
				}

				Log.i("gss", "data:" + data);
			}
		};
		timer.schedule(task, 1000, 5000);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		dialog.dismiss();
		super.onDestroy();
	}
}
