/*
 * Runs an infrared set-top-box remote that sends key codes with a previously chosen code set.
 * `initData` takes `index` by parsing `Test.getIndex(Test.selectName)` and `cmd` from the static
 * `Test.cmd`, so `Test` must be filled before this screen opens. `initView` wires the buttons of
 * the shared remote layout, relabels one and hides two. On a click, `onClick` stores the button's
 * key number in `mKey`, and `sendKey` turns `index`, `cmd` and `mKey` into bytes with
 * `ParseSTB.search`. It sends them to `TApplication.instance.curDeviceInfo` through
 * `TApplication.instance.serial`.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fbee.ir.etclass.ParseSTB;
import com.melvomex.zyyzn.engine.Test;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

/**
 * 红外机顶盒 发码页面
 *
 */
public class TopBoxActivity extends com.galmelia.zyy_home.BaseActivity implements View.OnClickListener {

	private int index;
	private String cmd;
	/**
	 * Set by `onClick` right before each `sendKey` call, so it only ever holds the latest key
	 * pressed.
	 */
	private int mKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_tv_activity);
		initView();
		initData();
	}
	
	private void initData() {
		// `Test.getIndex` must return a decimal string for `Test.selectName`, or `parseInt` throws
		// while the screen opens.
		index = Integer.parseInt(Test.getIndex(Test.selectName));
		// cmd is the code set that StepKnowTvActivity.saveData chose.
		cmd = Test.cmd;
	}
	
	private void initView() {
		mActionBarRight.setVisibility(View.GONE);
		// The title comes from the "devname" intent extra passed by whichever screen starts this
		// one.
		mActionBarTitle.setText(getIntent().getStringExtra("devname"));
		
		Button buttontvPower = (Button) findViewById(R.id.tv_power);
		buttontvPower.setOnClickListener(this);
		Button buttontvOne = (Button) findViewById(R.id.tv_one);
		buttontvOne.setOnClickListener(this);
		Button buttontvTwo = (Button) findViewById(R.id.tv_two);
		buttontvTwo.setOnClickListener(this);
		Button buttontvThree = (Button) findViewById(R.id.tv_three);
		buttontvThree.setOnClickListener(this);
		Button buttontvMute = (Button) findViewById(R.id.tv_mute); 
		// The layout's mute button is reused with the label "guide"; it keeps the `tv_mute` id, so
		// `onClick` gives it that case's key number.
		buttontvMute.setText("guide");
		buttontvMute.setOnClickListener(this);
		Button buttontvFour = (Button) findViewById(R.id.tv_four);
		buttontvFour.setOnClickListener(this);
		Button buttontvFive = (Button) findViewById(R.id.tv_five);
		buttontvFive.setOnClickListener(this);
		Button buttontvSix = (Button) findViewById(R.id.tv_six);
		buttontvSix.setOnClickListener(this);
		
		Button buttontvMemu = (Button) findViewById(R.id.tv_memu); 
		buttontvMemu.setOnClickListener(this);
		Button buttontvSeven = (Button) findViewById(R.id.tv_seven);
		buttontvSeven.setOnClickListener(this);
		Button buttontvEight = (Button) findViewById(R.id.tv_eight);
		buttontvEight.setOnClickListener(this);
		Button buttontvNine = (Button) findViewById(R.id.tv_nine); 
		buttontvNine.setOnClickListener(this);
		Button buttontvTrue = (Button) findViewById(R.id.tv_true);
		buttontvTrue.setOnClickListener(this);
		Button buttontvSelect = (Button) findViewById(R.id.tv_select);
		// Select and AV are hidden and get no listener, and the `switch` below has no case for
		// them, so these two layout buttons never send a key here.
		buttontvSelect.setVisibility(View.INVISIBLE);
		Button buttontvZero = (Button) findViewById(R.id.tv_zero);
		buttontvZero.setOnClickListener(this);
		Button buttontvAv = (Button) findViewById(R.id.tv_av);
		buttontvAv.setVisibility(View.INVISIBLE);
	
		Button buttontvReturn = (Button) findViewById(R.id.tv_return);  
		buttontvReturn.setOnClickListener(this);
		
		Button buttontvSoundUp = (Button) findViewById(R.id.tv_sound_up);  
		buttontvSoundUp.setOnClickListener(this);
		Button buttontvUp = (Button) findViewById(R.id.tv_up);
		buttontvUp.setOnClickListener(this);
		Button buttontvChannelUp = (Button) findViewById(R.id.tv_channel_up);
		buttontvChannelUp.setOnClickListener(this);
		Button buttontvLeft = (Button) findViewById(R.id.tv_left);
		buttontvLeft.setOnClickListener(this);
		Button buttontvRight = (Button) findViewById(R.id.tv_right);
		buttontvRight.setOnClickListener(this);
		Button buttontvSoundDown = (Button) findViewById(R.id.tv_sound_down);
		buttontvSoundDown.setOnClickListener(this);
		Button buttontvDown = (Button) findViewById(R.id.tv_dowm);
		buttontvDown.setOnClickListener(this);
		Button buttontvChannelDown = (Button) findViewById(R.id.tv_channel_down); 
		buttontvChannelDown.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Each matched id stores a fixed key number and sends it right away; with no `default`,
		// any other id is ignored.
		switch (v.getId()) {
		case R.id.tv_power:
			mKey = 16385;
			sendKey();
			break;
		case R.id.tv_one:
			mKey = 16387;
			sendKey();
			break;
		case R.id.tv_two:
			mKey = 16389;
			sendKey();
			break;
		case R.id.tv_three:
			mKey = 16391;
			sendKey();
			break;
		case R.id.tv_mute:
			mKey = 16405;
			sendKey();
			break;
		case R.id.tv_four:
			mKey = 16393;
			sendKey();
			break;
		case R.id.tv_five:
			mKey = 16395;
			sendKey();
			break;
		case R.id.tv_six:
			mKey = 16397;
			sendKey();
			break;
		case R.id.tv_memu:
			mKey = 16429;
			sendKey();
			break;
		case R.id.tv_seven:
			
			mKey = 16399;
			sendKey();
			break;
		case R.id.tv_eight:
			mKey = 16401;
			sendKey();
			break;
		case R.id.tv_nine:
			mKey = 16403;
			sendKey();
			break;
		case R.id.tv_true:
			mKey = 16415;
			sendKey();
			break;
		case R.id.tv_zero:
			mKey = 16407;
			sendKey();
			break;
		case R.id.tv_return:
			mKey = 16409;
			sendKey();
			break;
		case R.id.tv_sound_up:
			mKey = 16421;
			sendKey();
			break;
		case R.id.tv_up:
			mKey = 16411;
			sendKey();
			break;
		case R.id.tv_channel_up:
			mKey = 16425;
			sendKey();
			break;
		case R.id.tv_left:
			mKey = 16413;
			sendKey();
			break;
		case R.id.tv_right:
			mKey = 16417;
			sendKey();
			break;
		case R.id.tv_sound_down:
			mKey = 16423;
			sendKey();
			break;
		case R.id.tv_dowm:
			mKey = 16419;
			sendKey();
			break;
		case R.id.tv_channel_down:
			mKey = 16427;
			sendKey();
			break;
			
		}
	}
	/**
	 * If search throws, nothing is sent.
	 */
	private void sendKey() {
		byte[] key = null;
		try {
			key = ParseSTB.search(index,cmd,mKey);
		} catch (Exception e) {

			e.printStackTrace();
			return;
		}
		
		// Only reached when `search` returned without throwing, so the bytes sent are that call's
		// result.
		TApplication.instance.serial.Transmit(
				TApplication.instance.curDeviceInfo, key);
		
	}
}
