/*
 * Runs a test remote for stepping through candidate TV infrared code sets so the user can find the
 * one that works. The `step` field indexes `TApplication.mIndexList`, and each entry is parsed to
 * an integer that picks the command data from `TApplication.mCmdDataList`. Up and Next move `step`
 * and call `saveData`, which reloads `index` and `cmd` and publishes the choice to `Test`. Each
 * remote control maps its view id to a key number in `onClick`. `sendKey` then turns `index`,
 * `cmd` and that key into bytes with `ParseTV.search` and sends them to the current device over
 * `TApplication.instance.serial`.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fbee.ir.etclass.ParseTV;
import com.melvomex.zyyzn.engine.Test;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.Arrays;

public class StepKnowTvActivity extends com.galmelia.zyy_home.BaseActivity implements View.OnClickListener {
	TextView textViewUp;
	TextView textViewNext;
	/**
	 * Zero-based position in `mIndexList`; the Up and Next handlers keep it between 0 and size -
	 * 1.
	 */
	int step = 0;
	private int index;
	private String cmd;
	/**
	 * Holds only the key of the latest press; `onClick` sets it just before each `sendKey` call,
	 * which reads it.
	 */
	private int mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_know_tv);
		// `initView` wires the remote and Save button first, and `initData` then loads step 0 and
		// wires Up and Next; both need the layout set on the previous line.
		initView();
		initData();
	}

	private void initData() {
		// An `mIndexList` entry is a decimal string used as a position in `mCmdDataList`. An empty
		// list or a non-numeric entry throws here, so the screen needs at least one valid entry.
		index = Integer.parseInt(TApplication.mIndexList.get(step));
		cmd = TApplication.mCmdDataList.get(index);
		// Title is one-based, so step 0 with 5 entries shows "1/5".
		mActionBarTitle.setText((step + 1) + "/" + TApplication.mIndexList.size());

		textViewUp = (TextView) findViewById(R.id.text_layout_bottom_up);
		textViewUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Step 0 is the lower bound, so a press there only shows a toast and leaves
				// `step`, `cmd` and `Test` unchanged.
				if (step > 0) {
					step--;
					saveData();
				} else {
					sendMyToast("Already was the first");
				}

			}
		});
		textViewNext = (TextView) findViewById(R.id.text_layout_bottom_next);
		textViewNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 5 entries the last valid step is 4, so Next stops there.
				if (step < TApplication.mIndexList.size() - 1) {
					step++;
					saveData();
				} else {
					sendMyToast("It was the last one.");
				}

			}
		});

	}

	/**
	 * Despite the name, nothing is persisted here. It reloads index and cmd for the new step and
	 * copies the selection into the static fields of Test, on each step and on Save.
	 */
	protected void saveData() {
		mActionBarTitle.setText((step + 1) + "/" + TApplication.mIndexList.size());
		// `index` and `cmd` must be refreshed before any further key press, since `sendKey` reads
		// them; the title is updated with the same one-based numbering as in `initData`.
		index = Integer.parseInt(TApplication.mIndexList.get(step));
		cmd = TApplication.mCmdDataList.get(index);
		// `Test` keeps both the step position and the raw list entry, alongside the parsed `index`
		// and the command data.
		Test.selectTypeID = step;
		Test.selectType = TApplication.mIndexList.get(step);
		Test.index = index;
		Test.cmd = cmd;
	}

	private void initView() {
		mActionBarRight.setVisibility(View.GONE);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		btn_mediaactionbar_right.setText(getString(R.string.dialog_save));
		// Save copies the code set shown into Test, then closes the screen.
		btn_mediaactionbar_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
				finish();
			}
		});

		// Power, mute, menu, return and more are `LinearLayout` containers rather than buttons,
		// but all of these controls share the single `onClick` below.
		LinearLayout linearLayoutPower = (LinearLayout) findViewById(R.id.tv_power);
		linearLayoutPower.setOnClickListener(this);
		Button buttonOne = (Button) findViewById(R.id.tv_one);
		buttonOne.setOnClickListener(this);
		Button buttonTwo = (Button) findViewById(R.id.tv_two);
		buttonTwo.setOnClickListener(this);
		Button buttonThree = (Button) findViewById(R.id.tv_three);
		buttonThree.setOnClickListener(this);
		LinearLayout buttonMute = (LinearLayout) findViewById(R.id.tv_mute);
		buttonMute.setOnClickListener(this);
		Button buttonFour = (Button) findViewById(R.id.tv_four);
		buttonFour.setOnClickListener(this);
		Button buttonFive = (Button) findViewById(R.id.tv_five);
		buttonFive.setOnClickListener(this);
		Button buttonSix = (Button) findViewById(R.id.tv_six);
		buttonSix.setOnClickListener(this);
		LinearLayout linearLayoutMenu = (LinearLayout) findViewById(R.id.tv_memu);
		linearLayoutMenu.setOnClickListener(this);
		Button buttonSeven = (Button) findViewById(R.id.tv_seven);
		buttonSeven.setOnClickListener(this);
		Button buttonEight = (Button) findViewById(R.id.tv_eight);
		buttonEight.setOnClickListener(this);
		Button buttonNine = (Button) findViewById(R.id.tv_nine);
		buttonNine.setOnClickListener(this);
		Button buttonTrue = (Button) findViewById(R.id.tv_true);
		buttonTrue.setOnClickListener(this);
		Button buttonSelect = (Button) findViewById(R.id.tv_select);
		buttonSelect.setOnClickListener(this);
		Button buttonZero = (Button) findViewById(R.id.tv_zero);
		buttonZero.setOnClickListener(this);
		Button buttonAv = (Button) findViewById(R.id.tv_av);
		buttonAv.setOnClickListener(this);
		LinearLayout linearLayoutReturn = (LinearLayout) findViewById(R.id.tv_return);
		linearLayoutReturn.setOnClickListener(this);
		LinearLayout linearLayoutMore = (LinearLayout) findViewById(R.id.tv_more);
		linearLayoutMore.setOnClickListener(this);
		Button buttonSoundUp = (Button) findViewById(R.id.tv_sound_up);
		buttonSoundUp.setOnClickListener(this);
		Button buttonUp = (Button) findViewById(R.id.tv_up);
		buttonUp.setOnClickListener(this);
		Button buttonChannelUp = (Button) findViewById(R.id.tv_channel_up);
		buttonChannelUp.setOnClickListener(this);
		Button buttonLeft = (Button) findViewById(R.id.tv_left);
		buttonLeft.setOnClickListener(this);
		Button buttonRight = (Button) findViewById(R.id.tv_right);
		buttonRight.setOnClickListener(this);
		Button buttonSoundDown = (Button) findViewById(R.id.tv_sound_down);
		buttonSoundDown.setOnClickListener(this);
		Button buttonDown = (Button) findViewById(R.id.tv_dowm);
		buttonDown.setOnClickListener(this);
		Button buttonChannelDown = (Button) findViewById(R.id.tv_channel_down);
		buttonChannelDown.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Each case stores one fixed key number in `mKey` and sends it at once with the code set
		// for the current step; ids with no case fall to `default` and send nothing.
		switch (v.getId()) {
		case R.id.tv_power:
			mKey = 8203;
			sendKey();
			break;
		case R.id.tv_one:
			mKey = 8207;
			sendKey();
			break;
		case R.id.tv_two:
			mKey = 8209;
			sendKey();
			break;
		case R.id.tv_three:
			mKey = 8211;
			sendKey();
			break;
		case R.id.tv_mute:
			mKey = 8205;
			sendKey();
			break;
		case R.id.tv_four:
			mKey = 8213;
			sendKey();
			break;
		case R.id.tv_five:
			mKey = 8215;
			sendKey();
			break;
		case R.id.tv_six:
			mKey = 8217;
			sendKey();
			break;
		case R.id.tv_memu:
			mKey = 8197;
			sendKey();
			break;
		case R.id.tv_seven:

			mKey = 8219;
			sendKey();
			break;
		case R.id.tv_eight:
			mKey = 8221;
			sendKey();
			break;
		case R.id.tv_nine:
			mKey = 8223;
			sendKey();
			break;
		case R.id.tv_true:
			mKey = 8233;
			sendKey();
			break;
		case R.id.tv_select:
			mKey = 8225;
			sendKey();
			break;
		case R.id.tv_zero:
			mKey = 8227;
			sendKey();
			break;
		case R.id.tv_av:
			mKey = 8229;
			sendKey();
			break;
		case R.id.tv_return:
			mKey = 8231;
			sendKey();
			break;
		case R.id.tv_sound_up:
			mKey = 8201;
			sendKey();
			break;
		case R.id.tv_up:
			mKey = 8235;
			sendKey();
			break;
		case R.id.tv_channel_up:
			mKey = 8195;
			sendKey();
			break;
		case R.id.tv_left:
			mKey = 8237;
			sendKey();
			break;
		case R.id.tv_right:
			mKey = 8239;
			sendKey();
			break;
		case R.id.tv_sound_down:
			mKey = 8193;
			sendKey();
			break;
		case R.id.tv_dowm:
			mKey = 8241;
			sendKey();
			break;
		case R.id.tv_channel_down:
			mKey = 8199;
			sendKey();
			break;
		case R.id.tv_more:
			mKey = 8225;
			sendKey();
			break;
		default:
			break;
		}
	}

	/**
	 * If search throws, the stack trace is printed and nothing is sent.
	 */
	private void sendKey() {
		// `key` stays null only when `search` throws, and that path returns before `Transmit`, so
		// only a returned result is sent.
		byte[] key = null;
		try {
			key = ParseTV.search(index, cmd, mKey);
		} catch (Exception e) {

			e.printStackTrace();
			return;
		}
		// The bytes are logged under tag "gss" before sending, which shows what the current step
		// and key produced.
		Log.i("gss", " suc:" + Arrays.toString(key));
		TApplication.instance.serial.Transmit(
				TApplication.instance.curDeviceInfo, key);

	}
}
