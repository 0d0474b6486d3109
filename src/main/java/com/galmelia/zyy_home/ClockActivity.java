/*
 * One screen with two modes, picked by the SelectId extra. In timer mode, showTimers turns
 * TApplication.instance.timertimerlist into ClockParamModel rows for ClockAdapter. The adapter is
 * given the shared handler, which takes message 50 to flip a timer's off bit and redraw. In zone
 * mode the screen hosts a SectorFragment, and an OK result from SectorAddActivity posts message
 * 2009 to redraw it. The handler is TApplication.instance.msgHandler from onResume to onPause, so
 * messages sent there reach this screen while it is in front.
 */
package com.galmelia.zyy_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.fbee.zllctl.TimerInfo;
import com.galmelia.zyy_home.adapter.ClockAdapter;
import com.galmelia.zyy_home.model.ClockParamModel;
import com.melvomex.zyyzn.activity.SectorAddActivity;
import com.melvomex.zyyzn.fragment.SectorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Timers (SelectId 0): the gateway's timers with their on/off switch; a long press deletes one.
 * Zones (SelectId 1): the alarm zones, and the right button adds one.
 */
public class ClockActivity extends BaseActivity {
	/** Bit of a timer's work mode that is set while the timer is off. */
	private static final int TIMER_OFF = 0x80;
	/**
	 * The row models. showTimers clears and refills this same list object, which the adapter also
	 * holds.
	 */
	private final List<ClockParamModel> models = new ArrayList<ClockParamModel>();
	private ClockAdapter adapter;
	private SectorFragment sectorFragment;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 50: clockposition indexes timertimerlist, and clockselect true sets the off
			// bit while false clears it. Example: work mode 0x01 with true becomes 0x81, and 0x81
			// with false becomes 0x01; the other bits are kept.
			if (msg.what == 50) {
				Bundle b = (Bundle) msg.obj;
				TimerInfo ti = TApplication.instance.timertimerlist.get(b.getInt("clockposition"));
				int mode = b.getBoolean("clockselect") ? ti.getWorkMode() | TIMER_OFF : ti.getWorkMode() & ~TIMER_OFF;
				// Every field is read back from the timer itself except the new work mode and a
				// last byte of 0.
				ti.setInfo(ti.getUid(), (byte) mode, ti.getH(), ti.getM(), ti.getS(), ti.getTaskType(), ti.getData1(), (byte) 0);
				showTimers();
			} else if (msg.what == 2009) {
				// adapter exists in timer mode and sectorFragment in zone mode, so this null check
				// picks the view this screen actually built.
				if (adapter != null) showTimers();
				else sectorFragment.getCallback().onChangeView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("SelectId", 0) == 0) {
			mActionBarTitle.setText(R.string.seting_add_timer);
			mActionBarRight.setVisibility(View.GONE);
			ListView list = new ListView(this);
			setContentView(list);
			adapter = new ClockAdapter(this, models, handler, 0, null);
			list.setAdapter(adapter);
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(ClockActivity.this).setMessage(R.string.dialog_delete_confirm)
							.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// position indexes timertimerlist, which is valid because
									// showTimers builds one row per timer in the same order.
									TApplication.instance.deleteTimer(TApplication.instance.timertimerlist.get(position));
									showTimers();
								}
							}).setNegativeButton(R.string.dialog_cancel, null).show();
					return true;
				}
			});
			showTimers();
		} else {
			mActionBarTitle.setText(R.string.sector_title);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.clock_frame);
			setContentView(frame);
			sectorFragment = SectorFragment.newInstance();
			getFragmentManager().beginTransaction().add(R.id.clock_frame, sectorFragment).commit();
			mActionBarRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(ClockActivity.this, SectorAddActivity.class), 1);
				}
			});
		}
	}

	/**
	 * updataTimerTimer(true) refreshes timertimerlist first; then row i is rebuilt from timer i.
	 * Both message 50 and the delete dialog rely on that alignment.
	 */
	private void showTimers() {
		TApplication.instance.updataTimerTimer(true);
		models.clear();
		for (TimerInfo ti : TApplication.instance.timertimerlist) {
			String name = TApplication.instance.getDeviceName(ti.getUid());
			// When the uid names no device, the timer is shown by a group name looked up with the
			// uid cut to a short.
			if (name.length() == 0) name = TApplication.instance.getGroupName((short) ti.getUid());
			// Hours and minutes are zero-padded, so 7 and 5 show as "07:05". The third field is
			// "1" when the off bit is set and "0" otherwise.
			models.add(new ClockParamModel(name, String.format("%02d:%02d", ti.getH(), ti.getM()),
					(ti.getWorkMode() & TIMER_OFF) == 0 ? "0" : "1"));
		}
		adapter.dataChanged(models);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TApplication.instance.msgHandler = handler;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so that no messages reach this screen while it is paused.
		TApplication.instance.msgHandler = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new zone comes with the listing SectorAddActivity asked for; the page is redrawn once it is in.
		if (resultCode == RESULT_OK) handler.sendEmptyMessageDelayed(2009, 1000);
	}
}
