/*
 * Acts as an infrared remote. Each button stores a fixed key code in mKey and calls sendKey.
 * sendKey looks up the command bytes for that key with ParseFAN.search, using the index and cmd
 * taken from Test in initData. It then transmits the bytes through the application's serial link
 * to its current device.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fbee.ir.etclass.ParseFAN;
import com.melvomex.zyyzn.engine.Test;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.Arrays;

public class IrFanActivity extends com.galmelia.zyy_home.BaseActivity implements
		View.OnClickListener {
	/**
	 * Key code set by onClick just before sendKey reads it.
	 */
	private int mKey;
	private int index;
	private String cmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_fan_avtivity);
		initView();
		initData();
	}

	private void initData() {
		// The index arrives as a string, so a value that is not a whole number makes parseInt
		// throw here, during onCreate.
		index = Integer.parseInt(Test.getIndex(Test.selectName));
		cmd = Test.cmd;
	}

	/**
	 * Besides wiring every button to onClick, this sets the title from the devname extra.
	 */
	private void initView() {
		mActionBarRight.setVisibility(View.GONE);
		String nameString = getIntent().getStringExtra("devname");
		mActionBarTitle.setText(nameString);
		// 定义控件
		Button bt_power = (Button) findViewById(R.id.tv_power);
		bt_power.setOnClickListener(this);

		Button bt_close = (Button) findViewById(R.id.tv_close);
		bt_close.setOnClickListener(this);

		Button bt_one = (Button) findViewById(R.id.tv_one);
		bt_one.setOnClickListener(this);

		Button bt_two = (Button) findViewById(R.id.tv_two);
		bt_two.setOnClickListener(this);

		Button bt_three = (Button) findViewById(R.id.tv_three);
		bt_three.setOnClickListener(this);

		Button bt_mute = (Button) findViewById(R.id.tv_mute);
		bt_mute.setOnClickListener(this);

		Button bt_four = (Button) findViewById(R.id.tv_four);
		bt_four.setOnClickListener(this);

		Button bt_five = (Button) findViewById(R.id.tv_five);
		bt_five.setOnClickListener(this);

		Button bt_six = (Button) findViewById(R.id.tv_six);
		bt_six.setOnClickListener(this);

		Button bt_memu = (Button) findViewById(R.id.tv_memu);
		bt_memu.setOnClickListener(this);

		Button bt_seven = (Button) findViewById(R.id.tv_seven);
		bt_seven.setOnClickListener(this);

		Button bt_eight = (Button) findViewById(R.id.tv_eight);
		bt_eight.setOnClickListener(this);

		Button bt_nine = (Button) findViewById(R.id.tv_nine);
		bt_nine.setOnClickListener(this);

		Button bt_true = (Button) findViewById(R.id.tv_true);
		bt_true.setOnClickListener(this);

		Button bt_select = (Button) findViewById(R.id.tv_select);
		bt_select.setOnClickListener(this);

		Button bt_zero = (Button) findViewById(R.id.tv_zero);
		bt_zero.setOnClickListener(this);

		Button bt_av = (Button) findViewById(R.id.tv_av);
		bt_av.setOnClickListener(this);

		Button bt_button_return = (Button) findViewById(R.id.tv_return);
		bt_button_return.setOnClickListener(this);

		Button bt_up = (Button) findViewById(R.id.tv_up);
		bt_up.setOnClickListener(this);

		Button bt_left = (Button) findViewById(R.id.tv_left);
		bt_left.setOnClickListener(this);

		Button bt_right = (Button) findViewById(R.id.tv_right);
		bt_right.setOnClickListener(this);

		Button bt_dowm = (Button) findViewById(R.id.tv_dowm);
		bt_dowm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each button sets its own fixed key code and sends it through sendKey(). Key codes must stay
		// distinct per button.
		switch (v.getId()) {
		case R.id.tv_power:
			mKey = 0x8001;
			sendKey();
			break;
		case R.id.tv_close:
			mKey = 0x8021;
			sendKey();
			break;
		case R.id.tv_one:
			mKey = 0x800F;
			sendKey();
			break;
		case R.id.tv_two:
			mKey = 0x8011;
			sendKey();
			break;
		case R.id.tv_three:
			mKey = 0x8013;
			sendKey();
			break;
		case R.id.tv_mute:
			mKey = 0x8009;
			sendKey();
			break;
		case R.id.tv_four:
			mKey = 0x8015;
			sendKey();
			break;
		case R.id.tv_five:
			mKey = 0x8017;
			sendKey();
			break;
		case R.id.tv_six:
			mKey = 0x8019;
			sendKey();
			break;
		case R.id.tv_memu:
			mKey = 0x800D;
			sendKey();
			break;
		case R.id.tv_seven:
			mKey = 0x801B;
			sendKey();
			break;
		case R.id.tv_eight:
			mKey = 0x801D;
			sendKey();
			break;
		case R.id.tv_nine:
			mKey = 0x801F;
			sendKey();
			break;
		case R.id.tv_true:
			mKey = 0x800B;
			sendKey();
			break;
		case R.id.tv_select:
			mKey = 0x8023;
			sendKey();
			break;
		case R.id.tv_zero:
			mKey = 0x8003;
			sendKey();
			break;
		case R.id.tv_av:
			mKey = 0x8005;
			sendKey();
			break;
		case R.id.tv_return:
			mKey = 0x8007;
			sendKey();
			break;
		case R.id.tv_up:
			mKey = 0x8025;
			sendKey();
			break;
		case R.id.tv_left:
			mKey = 0x8027;
			sendKey();
			break;
		case R.id.tv_right:
			mKey = 0x802B;
			sendKey();
			break;
		case R.id.tv_dowm:
			mKey = 0x8029;
			sendKey();
			break;

		default:
			break;
		}
	}

	/**
	 * Turns the current mKey into command bytes and sends them. The index and cmd stay as initData
	 * set them for the whole screen.
	 */
	private void sendKey() {
		byte[] command = null;
		try {
			command = ParseFAN.search(index, cmd, mKey);
		} catch (Exception e) {

			// If the lookup throws, nothing is sent.
			e.printStackTrace();
			return;
		}
		// Arrays.toString lists the bytes as signed decimals, e.g. [1, -2], for the log only.
		String suc = Arrays.toString(command);
		Log.i("gss", " suc:" + suc);
		// Sends to the application's current device, not to a device chosen on this screen.
		TApplication.instance.serial.Transmit(
				TApplication.instance.curDeviceInfo, command);
	}
}
