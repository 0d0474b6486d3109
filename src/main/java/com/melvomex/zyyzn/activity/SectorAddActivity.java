/*
 * Builds two zones from timer tasks the user ticks. The list shows each task from the
 * application's shared timer list with a check image, and mIsSelect holds one flag per task at the
 * same index. On confirm, one zone is created with flag 1 under the typed name and one with flag 0
 * under that name plus "0", each through serial.createZONE. The sector list is then refreshed and
 * the screen returns RESULT_OK.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fbee.zllctl.TaskInfo;
import com.fbee.zllctl.TimerInfo;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SectorAddActivity extends com.galmelia.zyy_home.BaseActivity {
	List<TimerInfo> tasktimerlist = new ArrayList<TimerInfo>();
	ListView taskListView;
	List<Boolean> mIsSelect = new ArrayList<Boolean>();
	EditText textName;
	String zoneName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sector_add_activity);
		mActionBarRight.setVisibility(View.GONE);
		mActionBarTitle.setText(getString(R.string.sector_add));

		if (TApplication.instance.tasktimerlist.size() == 0) {
			TApplication.instance.updataTimerTask(true);
		}

		tasktimerlist = TApplication.instance.tasktimerlist;

		// One false flag per task makes mIsSelect match the list size. add(int) and getView both
		// index the two lists by the same position.
		for (int i = 0; i < tasktimerlist.size(); i++) {
			mIsSelect.add(false);
		}

		Log.i("tasktimerlist", tasktimerlist.size() + ",");

		initView();
	}

	private void initView() {

		Button btnButton1 = (Button) findViewById(R.id.btn_sector_ok);
		btnButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});

		textName = (EditText) findViewById(R.id.sector_edit_name);

		taskListView = (ListView) findViewById(R.id.list_sector_input);
		SectorListAdapter sListAdapter = new SectorListAdapter();
		taskListView.setAdapter(sListAdapter);
	}

	// 创建布防和撤防两个防区
	private void add() {
		zoneName = textName.getText().toString();
		Log.i("text", zoneName + ",");
		// An empty name or no ticked task stops here, before any zone is created.
		if (zoneName.equals("")) {
			sendMyToast(getString(R.string.sector_name_null));
		} else if (!mIsSelect.contains(true)) {
			sendMyToast(getString(R.string.sector_state_null));
		} else {
			// The armed zone must be created first, since the name is changed before the disarmed
			// one. With name "Home", the zones are "Home" (1) and "Home0" (0).
			add(1);
			// 撤防防区名称后加"0"以区分
			zoneName = zoneName + "0";
			add(0);
			TApplication.instance.updataSectorTask(false);
			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Makes one TaskInfo per ticked task, copying its id, name, type and alarm from the timer and
	 * adding isdefense as a byte.
	 */
	private void add(int isdefense) {
		ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
		for (int i = 0; i < mIsSelect.size(); i++) {
			if (mIsSelect.get(i)) {
				TaskInfo task = new TaskInfo(tasktimerlist.get(i).getTimeId(), tasktimerlist.get(i).getTaskName(), tasktimerlist.get(i).getTaskType(), tasktimerlist.get(i).getAlarm(), (byte) isdefense);
				taskList.add(task);
				Log.i("gss", "mIsSelect," + task.getTaskId() + "," + isdefense);
			}
		}

		if (taskList.size() == 0) {
			sendMyToast(getString(R.string.sector_state_null));

		} else {
			byte[] name = null;
			try {
				// Encoded as UTF-8 bytes, so "Home" gives 4 bytes and "Home0" gives 5.
				name = zoneName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TApplication.instance.serial.createZONE(name, (byte) isdefense, taskList);
		}

	}

	/**
	 * Rows are identified only by position. getItem returns null, so row data always comes from
	 * tasktimerlist directly.
	 */
	public class SectorListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tasktimerlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = LayoutInflater.from(SectorAddActivity.this).inflate(R.layout.sector_add_list_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView.findViewById(R.id.sector_item_text);
				holder.item_image = (ImageView) convertView.findViewById(R.id.sector_item_img);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text.setText(tasktimerlist.get(position).getTaskName());

			// The listener is rebuilt on each bind with the current position, so a recycled row
			// toggles its own flag. notifyDataSetChanged then redraws the check image.
			holder.item_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsSelect.get(position)) {
						mIsSelect.set(position, false);
					} else {
						mIsSelect.set(position, true);
					}
					notifyDataSetChanged();
				}
			});

			if (mIsSelect.get(position)) {
				holder.item_image.setBackgroundResource(R.drawable.check_on);
			} else {
				holder.item_image.setBackgroundResource(R.drawable.check_off);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView item_text;
		public ImageView item_image;
	}

}
