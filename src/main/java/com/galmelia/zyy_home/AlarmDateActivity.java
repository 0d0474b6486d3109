/*
 * Lists one device's alarm picture dates, taken from a name array in the launching intent. Tapping
 * a date fetches that date's picture names and opens AlarmAlbumActivity in mode 2; a long press
 * offers deleting the whole date on the server. Network calls run on new threads and report
 * through the handler: what 0 and -1 show toasts, 10 carries comma-separated names in obj and the
 * row in arg1 to open the album, and 11 reports no data. When a local camera folder exists for the
 * device name, the action-bar button opens AlarmLocalActivity.
 */
package com.galmelia.zyy_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galmelia.zyy_home.adapter.AlarmImagesAdapter;
import com.galmelia.zyy_home.constant.Constants;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.StringUtil;
import com.galmelia.zyy_home.util.URLs;
import com.galmelia.zyy_home.widget.LoadingDialog;
import com.elraVel.appname.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlarmDateActivity extends BaseActivity {

	private Bundle bundle;
	private String alarmId;
	private String alarmName;
	private AlarmImagesAdapter adapter;
	private ListView alarm_list;
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> map;
	private LoadingDialog loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmdate);
		init();
		initView();
	}

	@SuppressWarnings("deprecation")
	public void init() {
		bundle = getIntent().getBundleExtra("alarmdeviceimage");
		alarmId = getIntent().getStringExtra("alarmdeviceid");
		alarmName = getIntent().getStringExtra("alarmdevicename");
		String[] imagesNames = bundle.getStringArray("alarmdevicebundle");
		// Each string becomes a one-key map under "name"; the intent must supply the bundle and
		// array.
		for (String t : imagesNames) {
			map = new HashMap<String, String>();
			map.put("name", t);
			listData.add(map);
		}
	}

	private void initView() {
		mActionBarTitle.setText(alarmName);// 标题显示
		// With device name "N", the folder checked is SDCardRoot + "camera_N/".
		String cacheDirString=Constants.SDCardRoot+"camera_"+alarmName+"/";
		File cacheDir = new File(cacheDirString);
		if (cacheDir.exists()) {
			mActionBarRight.setVisibility(View.GONE);
			btn_mediaactionbar_right.setVisibility(View.VISIBLE);
			btn_mediaactionbar_right
					.setText(R.string.alarm_local_pic);
			btn_mediaactionbar_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlarmDateActivity.this,
							AlarmLocalActivity.class);
					intent.putExtra("alarmdevicename", alarmName);
					startActivity(intent);
				}
			});

		}

		alarm_list = (ListView) findViewById(R.id.alarm_list);
		adapter = new AlarmImagesAdapter(AlarmDateActivity.this, listData);
		alarm_list.setAdapter(adapter);
		alarm_list.setOnItemClickListener(listener);
		registerForContextMenu(alarm_list);
	}
	
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Order 0 is the delete entry; its group id carries the row position set in
		// onCreateContextMenu.
		switch (item.getOrder()) {
		case 0:
			Log.d("path", "SelectMenu>> " + item.getGroupId());
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setIcon(R.drawable.alert)
					.setMessage(R.string.delMsg)
					.setPositiveButton(R.string.btnSure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int pos = item.getGroupId();
									// The name and position are read before the row is removed;
									// the row disappears at once, whatever the server later
									// answers.
									delData(listData.get(pos).get("name"), pos); 
									listData.remove(pos);
									adapter.notifyDataSetChanged();
								}
							})

					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(R.string.devOperateSelect);
		// The row position is stored as the group id, since that is all onContextItemSelected
		// receives.
		menu.add(info.position, 0, 0, R.string.dialog_delete);

		Log.d("path", "CreateMenu>> " + info.id + " " + info.position);
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	// 点击响应的位置，联网获取相应位置的图片集
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each tap creates a new loading dialog, which the handler dismisses on whatever
			// message arrives.
			loading = new LoadingDialog(AlarmDateActivity.this);
			loading.setLoadText(R.string.dialog_btn_load);
			loading.show();
			getData(listData.get(position).get("name"),position); // 服务器端获取数据
		}
	};

	private Handler handler = new Handler() {
		String[] data;

		@Override
		public void handleMessage(Message msg) {
			if(loading!=null)
				loading.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(AlarmDateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(AlarmDateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			
			case 10:
				// Payload "a.jpg,b.jpg" becomes two names; arg1 is the tapped row.
				data = msg.obj.toString().split(",");
				startIntent(data,msg.arg1);
				break;
			case 11:
				Toast.makeText(AlarmDateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 删除报警图片按日期
	 * @param date
	 * @param pos
	 */
	private void delData(final String date,final int pos) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = pos;
				HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("date", date);
						put("deviceId", alarmId);
					}
				};
				if (NetManager.instance().isNetworkConnected()) {
					// Date deletion is sent through getUrl, unlike the picture deletion in
					// AlarmAlbumActivity, which posts.
					String str = ApiClient.getUrl(TApplication.instance, URLs.ACTION_IMAGE_DELDATE, cansu);
					if ("\"true\"".equals(str) || "true".equals(str)) {	
						msg.obj = getString(R.string.success_delete);
						msg.what = 0;
					} else if ("\"false\"".equals(str) || "false".equals(str)) {
						msg.obj = getString(R.string.error_delete);
						msg.what = -1;
					} else {
						msg.obj = getString(R.string.error_other)+ (str.length() > 0 ? (":" + str) : "");
						msg.what = -1;
					}
				} else {
					// 请检查网络连接
					msg.obj = getString(R.string.network_check);
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * 获取报警图片数据（按日期）
	 * @param date
	 * @param pos
	 */
	public void getData(final String date,final int pos) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = pos;
				 HashMap<String, Object> cansu = new HashMap<String, Object>() {
	                    {
	                    	put("deviceId", alarmId);
	                    	put("date", date);
	                    }
	            };

				// Replies are cached under a key made of the device id and date, so each date has
				// its own entry.
				String str = ApiClient.getUrlCache("AlarmDate_"+alarmId+date,
						URLs.ACTION_IMAGE_GETPIC,true,cansu);// 图片列表

				// Null or empty gives -1 with a network or data message; a reply of at most two
				// characters, such as "\"\"", gives 11; anything longer has its surrounding quotes
				// stripped, so "\"a.jpg,b.jpg\"" becomes a.jpg,b.jpg with what 10.
				if (str == null || str.isEmpty()) {
					if (!NetManager.instance().isNetworkConnected()) {
						msg.obj = getString(R.string.network_check);
					} else {
						msg.obj = getString(R.string.error_data);
					}
					msg.what = -1;
				} else if (str.length() <= 2) {
					msg.obj = getString(R.string.menu_alarm_device_nodata);
					msg.what = 11;
				} else if (str.length() > 2) {
					msg.obj = StringUtil.trimFirstAndLastChar(str, '"');
					msg.what = 10;
				}

				handler.sendMessage(msg);
			};

		}.start();
	}
	
	/**
	 * 转向图片集画面
	 * @param strArr
	 * @param pos
	 */
	private void startIntent(String[] strArr,int pos){
		// The extra keys match those AlarmAlbumActivity.onCreate reads; mode 2 makes it use the
		// date folder paths, and the date string becomes its title and path segment.
		Bundle bundle = new Bundle();
		bundle.putStringArray("alarmdevicebundle", strArr);
		Intent intent = new Intent(this, AlarmAlbumActivity.class);
		intent.putExtra("alarmdevicename", listData.get(pos).get("name"));
		intent.putExtra("alarmdeviceid", alarmId);
		intent.putExtra("alarmdeviceimage", bundle);
		intent.putExtra("alarmdevicemode", 2);
		startActivity(intent);
	
	}
}
