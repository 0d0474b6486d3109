/*
 * Shows a door lock screen for the device held in TApplication.instance.curDeviceInfo, with
 * buttons that send serial commands for that device. Open reads the password from the edit field
 * into psw and sends it on the shared single-thread pool. Close sends whatever psw last held.
 * mHandler is registered as the application message handler in onCreate and onResume and cleared
 * in onPause. On message 2006 for this device it caches the device's current state in devState.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.elraVel.appname.R;

/**
 * 智能门锁
 */
@SuppressLint({ "HandlerLeak", "NewApi" }) 
public class FunctionDoorActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "[Door]";
	private static final boolean DEBUG = false;
	private TextView door_txt_control_state;
	private TextView door_txt_lock_state;
	
	private EditText edit_door_lock_control;

	private Button door_btn_lock_open;
	private Button door_btn_lock_close;
	private Button door_btn_lock_state;
	private Button door_btn_control_state;
	private LinearLayout panel_main;
	// Taken from the application's current device in onCreate, where getDeviceState is called on
	// it at once; every serial command and the UId check in mHandler use it.
	private DeviceInfo device;
	private boolean isEnable = true;

	private int devState;
	// Set only by the open button, so close shows the password prompt until open has been pressed
	// once with non-empty text, then keeps sending that password.
	public String psw = "";

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_door);
		String deviceNameString = getIntent().getStringExtra("devname");
		mActionBarTitle.setText(deviceNameString);
		device = TApplication.instance.curDeviceInfo;
		devState = device.getDeviceState();
		mActionBarRight.setVisibility(View.GONE);
		
		initView();
	    // Routes application messages to this activity; onPause clears the route and onResume sets
	    // it again.
	    TApplication.instance.msgHandler = mHandler;
	}

	private void initView() {
		door_txt_control_state = (TextView) findViewById(R.id.door_txt_control_state);
		door_txt_lock_state = (TextView) findViewById(R.id.door_txt_lock_state);
		edit_door_lock_control = (EditText) findViewById(R.id.edit_door_lock_control);
		
		door_btn_control_state = (Button) findViewById(R.id.door_btn_control_state);
		door_btn_lock_state = (Button) findViewById(R.id.door_btn_lock_state);

		door_btn_lock_open = (Button) findViewById(R.id.door_btn_lock_open);
		door_btn_lock_close = (Button) findViewById(R.id.door_btn_lock_close);

		panel_main = (LinearLayout) findViewById(R.id.panel_main);

		door_btn_control_state.setOnClickListener(this);
		door_btn_lock_state.setOnClickListener(this);
		door_btn_lock_open.setOnClickListener(this);
		door_btn_lock_close.setOnClickListener(this);
		
		findViewById(R.id.door_test1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.door_test1:
			TApplication.instance.serial.GetDoorLockTime(device);
			break;		
		case R.id.door_btn_control_state:
			TApplication.instance.serial.GetControlableState(device);
			break;
		case R.id.door_btn_lock_state:
			TApplication.instance.serial.GetDoorLockState(device, (byte) 0x01);
			break;
		case R.id.door_btn_lock_open:
			psw = edit_door_lock_control.getText().toString();
			if (psw.length() > 0) {
				sendMyToast(R.string.is_runing);
				// The command runs on the shared single-thread pool instead of the UI thread; the
				// runnable reads the field psw when it runs, not the text at click time.
				TApplication.instance.singleThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						// getBytes uses the platform default charset; the second argument is 0x01
						// here and 0 in the close branch.
						TApplication.instance.serial.setGatedoorState(device, 0x01, psw.getBytes());	
					}
				});
			} else {
				sendMyToast(R.string.login_psw_validate);
			}
			break;
		case R.id.door_btn_lock_close:
			// Unlike open, this does not reread the edit field, so text typed after the last open
			// is ignored.
			if (psw.length() > 0) {
				TApplication.instance.singleThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						TApplication.instance.serial.setGatedoorState(device, 0, psw.getBytes());
					}
				});
			} else {
				sendMyToast(R.string.login_psw_validate);
			}
			break;
		}
	}
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			   // device state report
			   case 2006:
					// Only a report whose arg2 equals this device's UId and whose device state
					// differs from the cached one updates devState; the value comes from the
					// device object, not from the message.
					if (msg.arg2 == device.getUId()
							&& devState != device.getDeviceState()) {
						devState = device.getDeviceState();
					}
				break;
			}
			
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		TApplication.instance.msgHandler = mHandler;
		// Re-reads the state because reports arriving while paused never reached this handler.
		devState = device.getDeviceState();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so application messages stop reaching this handler while
		// the activity is in the background.
		TApplication.instance.msgHandler = null;
		super.onPause();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		 
		super.onStop();
		
	}

	@Override
	protected void onDestroy() { 
	
		super.onDestroy();
		
	}
}
