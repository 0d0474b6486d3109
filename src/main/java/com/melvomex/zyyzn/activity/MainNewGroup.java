/*
 * Shows the rooms (groups) held by TApplication in a grid and lets the user open, rename or delete
 * one. On creation and on pull-to-refresh, reFushData shows a blocking progress dialog and asks
 * TApplication to refresh. It then posts message 1 to handler after 4000 ms; handler copies
 * grouplist into mGroupInfos through initData, closes the dialog and stops the swipe spinner. The
 * fragment installs its handler as TApplication's msgHandler on resume and clears it on destroy
 * only if it is still the registered one. Rename and delete change mGroupInfos in place and also
 * pass the change to TApplication's serial object.
 */
package com.melvomex.zyyzn.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fbee.zllctl.GroupInfo;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/***
 * 主界面中显示已有房间的碎片
 */
public class MainNewGroup extends Fragment implements OnRefreshListener {

	/**
	 * Local snapshot of TApplication's group list; the adapter reads only this list, so changes
	 * show only after it is refilled or edited and notifyDataSetChanged is called.
	 */
	List<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();
	GridAdapter gridAdapter = new GridAdapter();
	File file;
	Bitmap bmp;
	/**
	 * Reassigned by every dialog builder below (action menu, rename, delete confirm), so each
	 * button listener dismisses whichever dialog was opened last.
	 */
	private AlertDialog longClickDialog;
	GridView gridLayout;
	LinearLayout group_refush;
	private String imgPath;
	// 下拉刷新
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Stays null until dialogLoading first runs, which is why handler checks it before dismissing.
	 */
	ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_group_fragment, container, false);
		initView(view);
		// 初始化数据
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reclaims the application-wide handler when another screen has replaced it, so messages
		// reach this fragment again after it returns to the foreground.
		if (TApplication.instance.msgHandler != handler) {
			TApplication.instance.msgHandler = handler;
		}
	}

	/**
	 * Asks TApplication to update its groups, then replaces the local list with grouplist in the
	 * same order. Because message 1 calls this after the 4 s wait, the grid shows whatever
	 * grouplist holds at that moment.
	 */
	public void initData() {
		TApplication.instance.updataGroup(true);
		mGroupInfos.clear();
		mGroupInfos.addAll(TApplication.getInstance().grouplist);
		Log.i("gss", TApplication.getInstance().grouplist.size()+"");
		gridAdapter.notifyDataSetChanged();

	}

	private void initView(View view) {
		group_refush = (LinearLayout) view.findViewById(R.id.group_refush);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		gridLayout = (GridView) view.findViewById(R.id.zn_gridlayout);
		gridLayout.setAdapter(gridAdapter);
		gridLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 显示当前选中组的设备
				TApplication.instance.updataDeviceFromGroup(position);
				// The same position is passed to TApplication and used to index mGroupInfos, which
				// initData copied from grouplist in the same order. curGroupInfo is set before
				// MainGridActivity starts with "intent_type_show".
				TApplication.instance.curGroupInfo = mGroupInfos.get(position);
				Intent intent = new Intent(getActivity(), MainGridActivity.class);
				intent.putExtra("intent_type", "intent_type_show");
				startActivity(intent);
				Log.i("gss", mGroupInfos.get(position).getGroupName() + "");
			}

		});
		gridLayout.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When mainId is 0 a long press does nothing, but returning true still consumes
				// the event.
				if (TApplication.instance.mainId != 0) {
					longClickItemDialog(position);
				}
				return true;
			}
		});

	}

	private void longClickItemDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		longClickDialog = builder.create();
		// The custom layout is applied to the window after show(), because AlertDialog builds its
		// own content when first shown and would replace a layout set earlier.
		longClickDialog.show();
		final Window window = longClickDialog.getWindow();
		window.setContentView(R.layout.dialog_main_item_long_click);
		longClickDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);
		window.findViewById(R.id.btn_dialog_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						longClickDialog.dismiss();
					}
				});
		window.findViewById(R.id.btn_dialog_delete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						longClickDialog.dismiss();
						deleteDialog(position);
					}
				});
		window.findViewById(R.id.btn_dialog_rename).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						longClickDialog.dismiss();
						renameDialog(position);
					}
				});
		window.findViewById(R.id.btn_dialog_addmember).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						longClickDialog.dismiss();
					}
				});
	}

	protected void renameDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View renameView = LayoutInflater.from(getActivity()).inflate(
				R.layout.qy_dialog_rename, null);
		builder.setView(renameView);
		longClickDialog = builder.create();
		longClickDialog.show();
		longClickDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);
		final EditText editText = (EditText) renameView
				.findViewById(R.id.qy_dialog_editText);
		View qy_dialog_cancel = renameView.findViewById(R.id.qy_dialog_cancel);
		View qy_dialog_ok = renameView.findViewById(R.id.qy_dialog_ok);
		qy_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				longClickDialog.dismiss();
			}
		});
		qy_dialog_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A name that is empty after trimming, such as "   ", only shows a toast and keeps
				// the dialog open.
				if (editText.getText().toString().trim().length() < 1) {
					Toast.makeText(getActivity(),
							getString(R.string.sector_name_null),
							Toast.LENGTH_SHORT).show();
				} else {
					longClickDialog.dismiss();
					reGroupName(editText.getText().toString().trim(), position);
				}
			}

		});

	}

	/**
	 * Renames the local entry first, then sends the group id and the name as UTF-8 bytes on the
	 * single-thread pool, so the serial call runs off the UI thread in order with other pool
	 * tasks. UTF-8 support is required of every Java platform, so the catch is not expected to
	 * run.
	 */
	protected void reGroupName(final String trim, final int position) {

		if (trim != null && position >= 0) {
			mGroupInfos.get(position).setGroupName(trim);
			final short groupId = mGroupInfos.get(position).getGroupId();

			TApplication.instance.singleThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						TApplication.instance.serial.changeGroupName(groupId, trim.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			});
		}
		// Runs whether or not the guard above passed.
		gridAdapter.notifyDataSetChanged();

	}

	public void deleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		longClickDialog = builder.create();
		longClickDialog.show();
		longClickDialog.getWindow().setContentView(
				R.layout.dialog_edit_number);
		TextView title = (TextView) longClickDialog.getWindow()
				.findViewById(R.id.textViewTitle);
		title.setText(R.string.dialog_delete_confirm);
		longClickDialog.getWindow().findViewById(R.id.textViewOK)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name and id are read before remove(position), because removing
						// shifts every later item down by one. The serial call uses the name, the
						// application call uses the id.
						TApplication.instance.serial.deleteGroup(mGroupInfos.get(position).getGroupName());
						TApplication.instance.deleteGroup(mGroupInfos.get(position).getGroupId());
						mGroupInfos.remove(position);
						gridAdapter.notifyDataSetChanged();
						longClickDialog.dismiss();
					}
				});
		longClickDialog.getWindow().findViewById(R.id.textViewCancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						longClickDialog.dismiss();
					}
				});

	}

	/**
	 * Runs before onCreateView, so the first refresh starts before the grid exists; the delayed
	 * message 1 fills the grid once it is there.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridAdapter.notifyDataSetChanged();
		reFushData();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the shared handler only if it is still this fragment's, so another screen's
		// registration is left alone.
		if (TApplication.instance.msgHandler == handler) {
			TApplication.instance.msgHandler = null;
		}

	}


	/**
	 * Waits a fixed 4000 ms instead of a completion signal, then lets message 1 reload the list.
	 */
	public void reFushData() {
		dialogLoading();
		TApplication.instance.FBReflush();
		handler.sendEmptyMessageDelayed(1, 4000);
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroupInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.m_changjing_gridlayout_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img_bg = (ImageView) convertView
						.findViewById(R.id.zn_imageView1);
				viewHolder.text_name = (TextView) convertView
						.findViewById(R.id.zn_textView1);
				viewHolder.zn_right_view = convertView
						.findViewById(R.id.zn_right_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(),
					getPhotoFileName(mGroupInfos.get(position).getGroupName())
							+ ".png");
			// The image path is stored in TApplication.config under the group name, with
			// "grop.png" as the default. If no file exists at that path, a drawable chosen from
			// the name is used instead.
			imgPath = (TApplication.config.getString(mGroupInfos.get(position)
					.getGroupName(), "grop.png"));
			File imgfile = new File(imgPath);
			if (!imgfile.exists()) {
				// Clearing the bitmap matters because convertView may be a recycled row that
				// showed a photo.
				viewHolder.img_bg.setImageBitmap(null);
				viewHolder.img_bg.setBackgroundResource(getImgId(mGroupInfos
						.get(position).getGroupName()));
			} else {
				bmp = BitmapFactory.decodeFile(imgPath);
				viewHolder.img_bg.setImageBitmap(bmp);
			}

			viewHolder.text_name.setText(mGroupInfos.get(position)
					.getGroupName());
			if (position % 3 == 0) {

			} else if (position % 3 != 0) {

			}
			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView img_bg;
		public TextView text_name;
		View zn_right_view;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 ends a refresh. Message 2 requests a new refresh only when no groups are
			// loaded, and it closes the loading dialog either way.
			switch (msg.what) {
			case 1:
				initData();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mSwipeLayout.setRefreshing(false);
				break;
			case 2:
				if (mGroupInfos.size() == 0) {
					TApplication.instance.FBReflush();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds a new dialog on every refresh. It cannot be cancelled by touch or back, so it stays
	 * until handler dismisses it.
	 */
	public void dialogLoading() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.uc_progress_dialog);
	}

	/**
	 * Names of length 0 or 1 map to "grop", so "A" gives "grop" while "AB" stays "AB".
	 */
	private String getPhotoFileName(String name) {
		int length = name.length();
		if (length <= 1) {
			return "grop";
		}
		return name;
	}

	/**
	 * Tests the name against the listed room words in order, and the first match wins. For
	 * example, a name containing both 客厅 and 卧室 gets qy_keting. Any name without a match gets
	 * qy_other.
	 */
	private int getImgId(String groupName) {
		int res;

		if (groupName.contains("厨房")) {
			res = R.drawable.qy_chufang;
		} else if (groupName.contains("办公室")) {
			res = R.drawable.qy_bangongshi;
		} else if (groupName.contains("会议室")) {
			res = R.drawable.qy_huiyishi;
		} else if (groupName.contains("客厅")) {
			res = R.drawable.qy_keting;
		} else if (groupName.contains("密室")) {
			res = R.drawable.qy_mishi;
		} else if (groupName.contains("前台")) {
			res = R.drawable.qy_qiantai;
		} else if (groupName.contains("卧室")) {
			res = R.drawable.qy_woshi;
		} else if (groupName.contains("阳台")) {
			res = R.drawable.qy_yangtai;
		} else if (groupName.contains("-")) {
			res = R.drawable.qy_other;
		} else {
			res = R.drawable.qy_other;
		}
		return res;
	}

	@Override
	public void onRefresh() {
		reFushData();
	}
}
