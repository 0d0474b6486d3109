/*
 * Shows the application's scene list in a grid and lets the user either run a scene or, in edit
 * mode, open it for editing. While editing, a placeholder scene with id -1 is appended as an extra
 * cell, and the right action-bar button toggles edit mode. After an edit returns, scenes are
 * reloaded from the application following a 4-second delay and the grid is redrawn through the
 * handler. The click listeners, the timer thread and the handler all share the isEdit flag, the
 * senceInfos copy and the single progressDialog field.
 */
package com.melvomex.zyyzn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fbee.zllctl.SenceInfo;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MchangjingActivity extends BaseActivity {
	GridView gridLayout;
	GridAdapter gridAdapter;
	boolean isEdit = false;
	SenceInfo mSenceInfo;
	List<SenceInfo> senceInfos = new ArrayList<SenceInfo>();
	ProgressDialog progressDialog;

	/**
	 * Message 1 comes from the delayed refresh in onActivityResult. It reloads the list on the UI
	 * thread, closes the spinner and redraws the grid.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initData();
				if (progressDialog != null)
					progressDialog.dismiss();
				gridAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_changjing_act);
		// initView must run first, because initData calls gridAdapter, which initView creates.
		initView();
		initData();
	}

	private void initData() {
		// Rebuilding from the application's list on every call also drops the placeholder. With no
		// scenes, the placeholder is shown alone, edit mode is forced and the toggle's listener is
		// removed, so the toggle can't leave edit mode.
		senceInfos.clear();
		senceInfos.addAll(TApplication.getInstance().scencelist);
		Log.i("gss", TApplication.getInstance().scencelist.size() + "");
		if (senceInfos.size() == 0) {
			senceInfos.add(mSenceInfo);
			isEdit = true;
			mActionBarRight .setOnClickListener(null);
		} else {
			for (int i = 0; i < senceInfos.size(); i++) {
				TApplication.instance.updataDeviceFromScence(i);
			}
		}
		gridAdapter.notifyDataSetChanged();

	}

	private void initView() {
		mSenceInfo = new SenceInfo("-1", "  ", "");
		mActionBarTitle.setText(getString(R.string.main_text_zhinengcaozuo));

		mActionBarRight.setBackgroundResource(R.drawable.top_right_edit);
		mActionBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving edit mode reloads the list so the appended placeholder disappears;
				// entering it appends the placeholder as one extra grid cell.
				if (isEdit) {
					initData();
					isEdit = false;
					gridAdapter.notifyDataSetChanged();
				} else {
					senceInfos.add(mSenceInfo);
					isEdit = true;
					gridAdapter.notifyDataSetChanged();
				}
			}
		});
		gridLayout = (GridView) findViewById(R.id.zn_gridlayout);

		gridAdapter = new GridAdapter();
		gridLayout.setAdapter(gridAdapter);
		gridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (isEdit) {
					Intent intent = new Intent(MchangjingActivity.this,
							MchangjingEditAct.class);
					// The grid position is passed as the scene index, which assumes the grid and
					// the application's list share the same order.
					TApplication.instance.updataDeviceFromScence(position);
					intent.putExtra("getSenceId", position);
					startActivityForResult(intent, 1);
				} else {
					dialogLoading(senceInfos.get(position).getSenceName());
					// The scene runs on the application's single-thread pool, and the loading
					// dialog opened above is dismissed from that worker once setSence returns.
					TApplication.instance.singleThreadPool
							.execute(new Runnable() {
								@Override
								public void run() {
									TApplication.instance.serial.setSence(senceInfos.get(position).getSenceId());
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});
				}
				Log.i("gss", senceInfos.get(position).getSenceName() + "");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code, including a cancelled edit. Edit mode ends, a spinner shows,
		// and a one-shot timer waits 4000 ms before updataScence(true) reloads the scenes and the
		// handler updates the UI.
		isEdit = false;
		gridAdapter.notifyDataSetChanged();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				TApplication.instance
						.updataScence(true);
				handler.sendEmptyMessage(1);
				// Cancelling after the single run ends the timer's background thread.
				timer.cancel();
				Log.i("gss", "onActivityResult:");
			}
		};
		timer.schedule(task, 4000);

	}

	public void dialogLoading(String senceName) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getString(R.string.is_runing));
		progressDialog.setMessage(senceName);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return senceInfos.size();
		}

		@Override
		public Object getItem(int position) {

			return senceInfos.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MchangjingActivity.this)
						.inflate(R.layout.m_changjing_gridlayout_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img_bg = convertView
						.findViewById(R.id.zn_imageView1);
				viewHolder.text_name = (TextView) convertView
						.findViewById(R.id.zn_textView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.img_bg.setBackgroundResource(getImgId(senceInfos.get(position)
					.getSenceName()));
			viewHolder.text_name.setText(senceInfos.get(position)
					.getSenceName());
			return convertView;
		}
	}

	public class ViewHolder {
		public View img_bg;
		public TextView text_name;
	}

	/**
	 * The name argument isn't consulted: every cell shows the add image in edit mode and the
	 * generic image otherwise.
	 */
	private int getImgId(String name) {
		int[] res = { R.drawable.qj_big_other, R.drawable.qj_big_add };

		if (isEdit) {
			return res[1];
		} else {
			return res[0];
		}
	}

}
