/*
 * Shows a three-button control (close, middle, open) for a gear or curtain device and draws its
 * state as images. onCreate picks one of three image sets by substrings of the "devname" extra,
 * then initView draws the state read from the device. A button press sends state 0, 1 or 2 through
 * TApplication.setDeviceState and redraws at once. A 2006 report for this device redraws from the
 * reported state. mHandler is the application message handler while the activity is resumed.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.elraVel.appname.R;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FunctionGearActivity extends BaseActivity {
	private static final String TAG = "FunctionGear";
	private static final boolean DEBUG = false;

	private ImageButton close, open, middle;
	private FrameLayout bottom_bg;
	private TextView textView;
	public String message = "";
	public PopupWindow shortcutView;
	private DeviceInfo device;
	private int result;
	private Bitmap bitmap;
	LinearLayout gear_back_img;
	int gearType = 0;
	// Large background image for each state, indexed 0 to 2, filled in onCreate before initView
	// first draws; changeBackImg uses the state directly as the index.
	int[] gear_back = new int[3];
	private int devState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_gear);
		String deviceNameString = getIntent().getStringExtra("devname");
		mActionBarTitle.setText(deviceNameString);
		device = TApplication.instance.curDeviceInfo;
		devState = device.getDeviceState();
		mActionBarRight.setVisibility(View.GONE);
		gear_back_img = (LinearLayout) findViewById(R.id.gear_back_img);

		// The name decides the set: a name containing 布帘 gives gearType 1, one containing 升降 gives
		// gearType 2 with its down and up images at indexes 1 and 2, and any other name gives
		// gearType 0 with the generic gear images.
		if (deviceNameString.contains("布帘")) {
			gearType = 1;
			gear_back_img.setBackgroundResource(R.drawable.fun_gear_bu_close);
			gear_back[0] = R.drawable.fun_gear_bu_close;
			gear_back[1] = R.drawable.fun_gear_bu;
			gear_back[2] = R.drawable.fun_gear_bu_opening;
		} else if (deviceNameString.contains("升降")) {
			gearType = 2;
			gear_back_img.setBackgroundResource(R.drawable.fun_gear_bu_close);
			gear_back[0] = R.drawable.fun_gear_bu_close;
			gear_back[1] = R.drawable.fun_gear_down;
			gear_back[2] = R.drawable.fun_gear_up;
		} else {
			gearType = 0;
			gear_back_img.setBackgroundResource(R.drawable.fun_gear_close);
			gear_back[0] = R.drawable.fun_gear_close;
			gear_back[1] = R.drawable.fun_gear_open;
			gear_back[2] = R.drawable.fun_gear_opening;
		}
		// Must follow the filling of gear_back, since initView draws devState through
		// changeBackImg.
		initView();
	    TApplication.instance.msgHandler = mHandler;
	}

	@SuppressLint("NewApi")
	private void initView() {
		close = (ImageButton) findViewById(R.id.gear_close);
		middle = (ImageButton) findViewById(R.id.gear_middle);
		open = (ImageButton) findViewById(R.id.gear_open);
		bottom_bg = (FrameLayout) findViewById(R.id.gear_bottom_bg);
		close.setOnClickListener(onClickListener);
		middle.setOnClickListener(onClickListener);
		open.setOnClickListener(onClickListener);
		updataViewFb();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gear_open:
					// The images change before the device confirms anything; a later 2006 report
					// for this device redraws them with the state it reports.
					TApplication.instance.setDeviceState(device, 1);
					changeBackImg(1);
				break;
			case R.id.gear_middle:
					TApplication.instance.setDeviceState(device, 2);
					changeBackImg(2);
				break;
			case R.id.gear_close:
					TApplication.instance.setDeviceState(device, 0);
					changeBackImg(0);
				break;
			}
		
		}
	};

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// device state report
			case 2006:
				// The reported state for this device's UId (arg1) is stored and drawn.
				if (msg.arg2 == device.getUId()) {
					// arg1 is used as the new state, while arg2 is the value compared with the UId
					// above.
					devState = msg.arg1;
					changeBackImg(devState);
				}
				break;
			}
		}
	};

	protected void changeBackImg(int state)
	{
		// The range check keeps the array index valid; a state outside 0 to 2, e.g. 3, matches no
		// case below either, so neither the large image nor the buttons change.
		if(state>=0&&state<3)
		gear_back_img.setBackgroundResource(gear_back[state]);
		switch (state) {
		case 0:
			close.setBackgroundResource(R.drawable.gear_close_on);
			middle.setBackgroundResource(R.drawable.fun_gear_pause_false);
			open.setBackgroundResource(R.drawable.gear_open_off);
			break;
		case 1:
			close.setBackgroundResource(R.drawable.gear_close_off);
			middle.setBackgroundResource(R.drawable.fun_gear_pause_false);
			open.setBackgroundResource(R.drawable.gear_open_on);// 此处为点中的颜色
			break;
		case 2:
			close.setBackgroundResource(R.drawable.gear_close_off);
			middle.setBackgroundResource(R.drawable.fun_gear_pause_true);
			open.setBackgroundResource(R.drawable.gear_open_off);
			break;
		}	
	}
	
	// Called once from initView, with the state read from the device in onCreate.
	private void updataViewFb() {
		// The state read from the device is drawn as a click on its button would draw it.
		changeBackImg(devState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // devState is not re-read here, so the last state drawn stays on screen until a new report
	    // or click.
	    TApplication.instance.msgHandler = mHandler;
	}

	@Override
	protected void onPause() {
		// Cleared so application messages stop reaching this handler while the activity is paused.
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
