/*
 * Shows the sensor alarm screen with its layout and title. initData and initView are empty, so
 * nothing else is loaded.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;

import com.elraVel.appname.R;

public class SensorAlarmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_alarm);
		mActionBarTitle.setText(R.string.alarm_text);

		initData();
		initView();
	}

	private void initView() {
	}

	private void initData() {
	}

}
