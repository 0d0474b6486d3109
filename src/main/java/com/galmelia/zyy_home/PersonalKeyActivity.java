/*
 * Lets the user pick a door lock from the gateway's device list, type a password and tap the lock
 * image to send an open command; about five seconds later it sends a close command and resets the
 * door image. initData fills the parallel lists mDeviceInfos and mDeviceNames, which initView
 * binds to the spinner, and the spinner listener or the UID extra chooses selectDeviceInfo. The
 * Timer task only posts message 20, so the close step and its image change run on the main thread
 * through handler, sharing isOpen and editPassw with onClick.
 */
package com.galmelia.zyy_home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fbee.zllctl.DeviceInfo;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalKeyActivity extends BaseActivity implements View.OnClickListener {

	// 主机密码
	private EditText editText;
	// 门 背景
	private ImageView personalkey_door;

	// 下拉spinner
	private Spinner personalkey_spinner;
	private ArrayAdapter<String> spinnerAdapter;

	/**
	 * Index-aligned with mDeviceNames, so a spinner position maps straight to its device.
	 */
	private List<DeviceInfo> mDeviceInfos;
	private List<String> mDeviceNames;
	//门栓
	private ImageView personalkey_locked;

	// 记录主机名称
	private String deviceName = "";
	/**
	 * Last password taken from the field; the later close command reuses it even though the field
	 * has been cleared.
	 */
	private String editPassw = "";
	
	/**
	 * True while the door image shows open; changeBackImage and message 20 keep it in step with
	 * the drawable.
	 */
	boolean isOpen = false;
	// 网关中类型和ID
	short doorId = 10;

	/**
	 * Return value of the latest setGatedoorState call, written from the pool thread.
	 */
	int ret = 0;
	private DeviceInfo selectDeviceInfo; 
	
	/**
	 * Bound to the main looper so message 20, posted from the Timer thread, is handled where views
	 * may be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String str = msg.obj.toString();
				// Shows the success toast only when the text contains the fixed OK marker; blank
				// or other text is ignored.
				if (str.trim().length() > 0) {
					if (str.contains("*JOYRILL*OK#")) {
						sendMyToast(R.string.operation_ok);
					}
				}
				break;

			case 20:
				// The check makes this do nothing if the door already reads closed, so several
				// pending auto-close messages close it only once.
				if (isOpen) {
					personalkey_door.setBackgroundResource(R.drawable.doorclose);
					isOpen = !isOpen;
					doorClose();
				}

				break;

			default:
				break;
			}
		}
	};

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The first callback shows the name passed in the intent and then clears it; every
			// later one takes the device at the chosen position. If the intent had no devname,
			// even the first callback takes the else branch.
			if (deviceName != null) {
				mActionBarTitle.setText(deviceName);
				deviceName = null;
			} else {
			   selectDeviceInfo = mDeviceInfos.get(position);
				mActionBarTitle.setText(selectDeviceInfo.getDeviceName());
				deviceName = null;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_personalkey_new);
		deviceName =this.getIntent().getStringExtra("devname");
		mActionBarRight.setVisibility(View.GONE);
		initData();
		initView();

	}
	private void initData() {
		mDeviceNames = new ArrayList<String>();
		mDeviceInfos = new ArrayList<DeviceInfo>();
		// If the application instance is missing, both lists stay empty and the spinner shows
		// nothing.
		if (TApplication.getInstance() != null) {
			if(TApplication.getInstance().getDeviceList(doorId).size()!=0){

				mDeviceInfos = TApplication.getInstance().getDeviceList(doorId);
				for (int i = 0; i < mDeviceInfos.size(); i++) {
					mDeviceNames.add(i, mDeviceInfos.get(i).getDeviceName());
				}
			}else{
				sendMyToast("deviceInfo is null");
			}
		}
	}
	public void initView() {
		personalkey_spinner = (Spinner) findViewById(R.id.spinner_lock);
		personalkey_spinner.setOnItemSelectedListener(itemSelectedListener);
		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.personalkey_spinner_item, mDeviceNames);
		spinnerAdapter.setDropDownViewResource(R.layout.personalkey_spinner_dropdown_item);
		personalkey_spinner.setAdapter(spinnerAdapter);

		editText = (EditText) findViewById(R.id.editText_lock);
		personalkey_door = (ImageView) findViewById(R.id.door_back);
		personalkey_door.setBackgroundResource(R.drawable.doorclose);
		personalkey_locked = (ImageView) findViewById(R.id.imageView_lock);
		personalkey_locked.setOnClickListener(this);
		// -1 means no UID extra; otherwise the device is looked up and the spinner is moved to the
		// entry with the same UId.
		int uid = this.getIntent().getIntExtra("UID", -1);
		if (uid != -1) {
			selectDeviceInfo = TApplication.getInstance().getDevice(uid); 
			for (int i = 0; i < mDeviceInfos.size(); i++) {
				if (mDeviceInfos.get(i).getUId() == uid) {
					personalkey_spinner.setSelection(i);
					break;
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageView_lock:
			// Both checks stop before any command is sent: a device must be chosen and the
			// password must have at least two characters.
			if(selectDeviceInfo==null){
				sendMyToast(R.string.toast_clock_add_err_device);
				break;
			}
			editPassw = editText.getText().toString();
			if(editPassw.length()<2){
				sendMyToast(R.string.door_edit_hite);
				break;
			}
			// A tap opens the door; while it shows open, the first tap's auto-close still comes.
			if (!isOpen) changeBackImage();
			doorOpen();
			editText.setText("");
			// The task runs on the Timer's own thread, so it only posts message 20; each tap
			// schedules its own task.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(20);

				}
			}, 5000);

			break;
		case R.id.actionbar_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	protected void changeBackImage() {
		if (isOpen) {
			personalkey_door.setBackgroundResource(R.drawable.doorclose);
			isOpen = false;
		} else {
			personalkey_door.setBackgroundResource(R.drawable.dooropen);
			isOpen = true;
		}
	}

	private void doorOpen() {
		
		TApplication.instance.singleThreadPool.execute(new Runnable() {

			public void run() {
				// State 1 is the open command; the password goes as bytes in the platform default
				// charset, off the main thread.
				ret = TApplication.instance.serial.setGatedoorState(selectDeviceInfo,1,editPassw.getBytes());
			}

		});
	}

	private void doorClose() {
		TApplication.instance.singleThreadPool.execute(new Runnable() {

			public void run() {
				// Same call with state 0, sent from the auto-close path.
				ret = TApplication.instance.serial.setGatedoorState(selectDeviceInfo,0,editPassw.getBytes());
			}

		});
	}
	

	@Override
	protected void onDestroy() {
		// Cancelling discards tasks still pending, so no auto-close message is posted after the
		// activity is gone.
		timer.cancel();
		super.onDestroy();

	}

}
