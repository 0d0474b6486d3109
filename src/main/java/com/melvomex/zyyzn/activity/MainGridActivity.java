/*
 * Shows one room group's devices as a tappable grid, along with that room's sensor readings and a
 * header image the user can replace, and provides panels to rename, delete, bind or unbind a
 * device. onCreate runs init, initView, initBindView and initSensor in that order, because each
 * step reads what the earlier one set (type, mGroup and the TextViews). The activity shares state
 * with TApplication.instance, whose msgHandler points at mHandler while the activity is in front,
 * and messages posted through it rebuild mDevicelist, the grid and the sensor readouts. A long
 * click stores curDevice and mPosition, which the dialog buttons handled in onClick, bind and
 * reName then act on. Taking a photo or picking one from the gallery leads to a crop request, and
 * the crop result is shown and saved into the file chosen in initTopImg.
 */
package com.melvomex.zyyzn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.GroupInfo;
import com.fbee.zllctl.SenceInfo;
import com.galmelia.zyy_home.BaseActivity;
import com.galmelia.zyy_home.FunctionColorActivity;
import com.galmelia.zyy_home.FunctionGearActivity;
import com.galmelia.zyy_home.FunctionIRActivity;
import com.galmelia.zyy_home.PersonalKeyActivity;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.adapter.DeviceGridAdapter;
import com.galmelia.zyy_home.adapter.DeviceListAdapter;
import com.galmelia.zyy_home.adapter.MySingleAdapter;
import com.galmelia.zyy_home.adapter.SelectPicPopupWindow;
import com.galmelia.zyy_home.util.BitmapUtil;
import com.elraVel.appname.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick serves the input panel, the bind panel and the long-click dialog buttons, and
 * dispatches on the clicked view id.
 */
public class MainGridActivity extends BaseActivity implements View.OnClickListener {

	private final static boolean DEBUG = true;
	private final static String TAG = "[Room]";
	/**
	 * These request codes differ from each other and from 1, which opens AllDeviceListActivity, so
	 * onActivityResult can tell every result apart.
	 */
	private static final int CAMERA_REQUEST_CODE = 11;
	private static final int IMAGE_REQUEST_CODE = 10;
	private static final int RESIZE_REQUEST_CODE = 12;
	/**
	 * Serves as the TApplication.config key for the header image path and as the photo file name;
	 * it stays empty unless init runs in show mode.
	 */
	public String groupName = "";
	private GroupInfo mGroup = new GroupInfo();
	/**
	 * Read from the "intent_type" extra; only "intent_type_show" builds the grid, and delete and
	 * the dialog label also check "intent_type_all" and "intent_type_in".
	 */
	private String type = "";
	private EditText mEditName;
	private TextView mTxtName;
	private GridView mGrid;
	private TextView mSensorTxt;
	private TextView mTempTxt;
	private TextView mHumidityTxt;
	private TextView mPm25Txt;
	private LinearLayout mLayoutInput;
	private LinearLayout mLayoutBind;
	private LinearLayout panel_main;
	ProgressDialog progressDialog;
	SelectPicPopupWindow menuWindow;// 选择相机对话框

	public Context context;
	ProgressDialog dialog = null;
	private ListView listview = null;
	private LinearLayout panel_header;
	private boolean isShowWayInfo = false;

	// 左/上
	private ListView mListViewSrc;
	/**
	 * Holds the three fixed action rows, whose index is the srcPos meaning: 0 binds a scene, 1
	 * binds a device, 2 unbinds.
	 */
	private List<Map<String, ?>> itemsSrc = new ArrayList<Map<String, ?>>();
	MySingleAdapter adapterSrc;
	/**
	 * A value of -1 means no action row is chosen yet; initBindSrc resets it to -1.
	 */
	private int srcPos = -1;

	// 右/下
	private ListView mListViewTarget;
	private List<Map<String, ?>> itemsTarget = new ArrayList<Map<String, ?>>();
	MySingleAdapter adapterTarget; 
	private DeviceListAdapter listAdapter;
	/**
	 * Index into itemsTarget, or -1 when nothing is picked; btn_bind_ok refuses to call bind while
	 * it is negative.
	 */
	private int targetPos = -1;
	 private DeviceGridAdapter gridAdapter;
	ImageView qy_top_img;
	private String imgPath;
	Bitmap bmp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel);
		// The right action-bar button is hidden, but it still gets the same listener as the "+"
		// tile.
		mActionBarRight.setVisibility(View.GONE);
	
		mActionBarRight.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MainGridActivity.this, AllDeviceListActivity.class);
			intent.putExtra("mFlag", 0);// 首页所有设备
			startActivityForResult(intent, 1);
		}
	});
		// The order matters: initView reads the type set by init, and initSensor writes to
		// TextViews that initView looks up.
		init();
		initView();
		initBindView();
		initSensor();
		initData();
		TApplication.instance.msgHandler = mHandler;
		TApplication.instance.serial.getBindInfo();
		Log.i("gss", "main-grid-gss");
		// The view has to be found before initTopImg sets an image and a long-click listener on
		// it.
		qy_top_img = (ImageView) findViewById(R.id.qy_top_img);
		initTopImg();
	}

	private void initTopImg() {
		// 创建File对象，用于存储拍照后的图片

		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), getPhotoFileName() + ".png");
		// Looks up a saved image path keyed by groupName, with "grop.png" as the default; when no
		// file exists at that path, a drawable picked from the group name is shown instead.
		imgPath = TApplication.config.getString(groupName, "grop.png");
		File imgfile = new File(imgPath);
		
		if (!imgfile.exists()) {
			// In show mode this is the same group that init copied into mGroup.
			qy_top_img.setImageResource(getImgId(TApplication.instance.curGroupInfo.getGroupName()));
		} else {
			bmp = BitmapFactory.decodeFile(imgPath);
			qy_top_img.setImageBitmap(bmp);
		}
		qy_top_img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// The popup's buttons go to itemsOnClick, and it is anchored at the bottom centre
				// of qy_back.
				menuWindow = new SelectPicPopupWindow(MainGridActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation((View) MainGridActivity.this
						.findViewById(R.id.qy_back), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				return false;
			}
		});

	}
	
	/**
	 * Checks the name against the fixed substrings in the listed order and returns the first
	 * match, so a name containing two of them gets the earlier image; both the "-" branch and the
	 * fallback give qy_tongyong, and a null name throws NullPointerException.
	 */
	private int getImgId(String name){
		int res ;
		if (name.contains("厨房")) {
			res = R.drawable.qy_top_chuofang;
		}else if (name.contains("办公室")) {
			res = R.drawable.qy_top_bangongshi;
		}else if (name.contains("会议室")) {
			res = R.drawable.qy_top_huiyishi;
		}else if (name.contains("客厅")) {
			res = R.drawable.qy_top_keting;
		}else if (name.contains("密室")) {
			res = R.drawable.qy_top_mishi;
		}else if (name.contains("前台")) {
			res = R.drawable.qy_top_qiantai;
		}else if (name.contains("卧室")) {
			res = R.drawable.qy_top_woshi;
		}else if (name.contains("阳台")) {
			res = R.drawable.qy_top_yantai;
		}else if(name.contains("-")){
			res = R.drawable.qy_tongyong;
		}else{
			res = R.drawable.qy_tongyong;
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		// Clears the shared current-group selection and resets curSecend to -1 before finishing,
		// so TApplication no longer points at this room.
		TApplication.instance.curGroupInfo = null;
		TApplication.instance.curSecend = -1;
		this.finish();
	}

	private void initData() {
	}

	/**
	 * Resets all three readouts to "-" first, so a value that no sensor supplies stays "-"; then
	 * every device in the shared devicelist with hasSensor > 0, except device id 4, is pushed
	 * through setSensor.
	 */
	private void initSensor() {
		mTempTxt.setText("-");
		mHumidityTxt.setText("-");
		mPm25Txt.setText("-");
		for (DeviceInfo device : TApplication.instance.devicelist) {
			if (device.hasSensor <= 0) {
				continue;
			}

			if (device.getDeviceId() == 4) {
				continue;
			}
			device.setClusterId(0);
			device.setAttribID(0);
			device.showSensor();
			setSensor(device);
		}
	}

	/**
	 * Only in show mode does this copy curGroupInfo into mGroup and request that group's devices;
	 * mGroup is the same object as curGroupInfo, so later changes to mGroup also change the shared
	 * group.
	 */
	private void init() {
		context = this;
		type = getIntent().getStringExtra("intent_type");
		TApplication.instance.msgHandler = mHandler;
		
		//根据房间id查询
		TApplication.instance.updataGroup(false);
		
		// Calling equals on the constant keeps this safe when the extra is missing and type is
		// null.
		if ("intent_type_show".equals(type)) {
			mGroup = TApplication.instance.curGroupInfo;
			groupName = mGroup.getGroupName();
			mActionBarTitle.setText(groupName);
			int[] uids = mGroup.getMemberArray(true);
			TApplication.instance.updataDevice(uids);
			
			//根据设备id查询
			TApplication.instance.updataDeviceFromGroup();
		}
	}

	/**
	 * Treats the last grid entry as the "+" placeholder: it removes it, appends the devices
	 * collected in addGropDevicelists, clears that list and appends a fresh placeholder when
	 * mainId != 0; for example [A, B, +] with [C] added becomes [A, B, C, +].
	 */
	public void upData() {
		mDevicelist.remove(mDevicelist.size() - 1);
		for(int i=0;i<TApplication.instance.addGropDevicelists.size();i++){
			mDevicelist.add(TApplication.instance.addGropDevicelists.get(i));
		}
		TApplication.instance.addGropDevicelists.clear();
		if (TApplication.instance.mainId != 0) {
			// The -1 uid is what itemClickListener uses to recognise the "+" tile.
			addDeviceInfo = new DeviceInfo(-1, -1, (short) -1, (short) -1, "");
			mDevicelist.add(addDeviceInfo);
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * mDevicelist is a separate list filled from the shared devicelist, so adding the placeholder
	 * does not change the shared list.
	 */
	private void initView() {
		
		mDevicelist.clear();
		mDevicelist.addAll(TApplication.instance.devicelist);
		// The "+" placeholder only exists when mainId != 0, and upData and the 2005 handler follow
		// the same rule.
		if (TApplication.instance.mainId != 0) {
			addDeviceInfo = new DeviceInfo(-1, -1, (short) -1, (short) -1, "");
			mDevicelist.add(addDeviceInfo);
		}

		// -------传感器
		mTempTxt = (TextView) findViewById(R.id.lbl_temp);
		mPm25Txt = (TextView) findViewById(R.id.lbl_pm25);
		mHumidityTxt = (TextView) findViewById(R.id.lbl_humidity);
		mSensorTxt = (TextView) findViewById(R.id.btn_sensor);



		// -------list
		 listview = (ListView) findViewById(R.id.listview_device);
		mGrid = (GridView) findViewById(R.id.grid_device);
		// Only show mode hides the list, shows the grid and creates gridAdapter; in any other mode
		// gridAdapter stays null.
		if ("intent_type_show".equals(type)) {
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			mGrid.setOnItemClickListener(itemClickListener);
			mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Long clicks are ignored when mainId == 0 and on the last tile; with [A, B,
					// +] (size 3), positions 0 and 1 open the dialog and position 2 does nothing.
					if (TApplication.instance.mainId != 0) {
						if (position < (mDevicelist.size() - 1)) {
							mPosition = position;
							curDevice = mDevicelist.get(mPosition);
							longClickItemDialog();
						}
					}
					
					
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
			gridAdapter = new DeviceGridAdapter(this, mDevicelist);
			mGrid.setAdapter(gridAdapter);
		}

		// -------edit
		mLayoutInput = (LinearLayout) this.findViewById(R.id.layout_input);
		mLayoutBind = (LinearLayout) this.findViewById(R.id.layout_bind);
		panel_main = (LinearLayout) this.findViewById(R.id.panel_main);
		mEditName = (EditText) this.findViewById(R.id.edit_name);
		mTxtName = (TextView) this.findViewById(R.id.txt_device_name);
		mTxtName.setText(R.string.ir_type_txt_name);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		findViewById(R.id.btn_bind_ok).setOnClickListener(this);
		findViewById(R.id.btn_bind_cancel).setOnClickListener(this);

	}
	DeviceInfo addDeviceInfo;
	/**
	 * Picking a source row refills the target list, while picking a target only records targetPos
	 * for btn_bind_ok.
	 */
	private void initBindView() {
		mListViewSrc = (ListView) this.findViewById(R.id.listview_src);
		mListViewTarget = (ListView) this.findViewById(R.id.listview_target);

		adapterSrc = new MySingleAdapter(this, itemsSrc,
				R.layout.fragment_clock_add_item);
		adapterSrc.setBgRes(R.color.custom_voice_item_bg);
		mListViewSrc.setAdapter(adapterSrc);

		adapterTarget = new MySingleAdapter(this, itemsTarget,
				R.layout.fragment_clock_add_item);
		adapterTarget.setBgRes(R.color.custom_voice_item_bg);
		mListViewTarget.setAdapter(adapterTarget);

		mListViewSrc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the source row that is already selected is ignored, so the target list
				// and its selection are kept.
				if (srcPos == position) {
					return;
				}
				srcPos = position;
				adapterSrc.setSelectedPosition(srcPos);
				// Each branch refills itemsTarget and clears the target highlight, and
				// notifyDataSetChanged redraws the list with the new rows.
				if (srcPos == 0) {
					initBindScence();
					adapterTarget.setSelectedPosition(-1);
					adapterTarget.notifyDataSetChanged();
				} else if (srcPos == 1) {
					initBindDevice();
					adapterTarget.setSelectedPosition(-1);
					adapterTarget.notifyDataSetChanged();
				} else if (srcPos == 2) {
					initUnbindDevice();
					adapterTarget.setSelectedPosition(-1);
					adapterTarget.notifyDataSetChanged();
				}
			}
		});

		mListViewTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				targetPos = position;
				adapterTarget.setSelectedPosition(targetPos);
			}
		});
	}

	/**
	 * The row order must match the srcPos branches in the source listener, in onClick and in bind.
	 */
	private void initBindSrc() {
		srcPos = -1;
		itemsSrc.clear();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", "绑定场景");
		itemsSrc.add(m);

		Map<String, Object> m1 = new HashMap<String, Object>();
		m1.put("name", "绑定设备");
		itemsSrc.add(m1);

		Map<String, Object> m2 = new HashMap<String, Object>();
		m2.put("name", "解绑");
		itemsSrc.add(m2);
	}
	/**
	 * Lists each device in _devicelist (not devicelist) that passes checkBindDevice; "name" is
	 * shown by the adapter, and "info" is cast back in bind.
	 */
	private void initBindDevice() {
		targetPos = -1;
		itemsTarget.clear();
		for(DeviceInfo info : TApplication.instance._devicelist){
			if (checkBindDevice(info)) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", info.getDeviceName());
				m.put("info", info);
				itemsTarget.add(m);
			}
		}
	}
	/**
	 * Builds exactly the same list as initBindDevice, and only srcPos decides whether bind or
	 * unbind is sent.
	 */
	private void initUnbindDevice() {
		targetPos = -1;
		itemsTarget.clear();
		for(DeviceInfo info : TApplication.instance._devicelist){
			if (checkBindDevice(info)) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", info.getDeviceName());
				m.put("info", info);
				itemsTarget.add(m);
			}
		}
	}
	/**
	 * Returns true for the eleven device ids listed and false for any other id.
	 */
	private boolean checkBindDevice(DeviceInfo info) {
		boolean isSwitch = false;
		int id = info.getDeviceId();
		switch (id) {
		case 0:
		case 2:
		case 9:
		case 256:
		case 257:
		case 258:
		case 261:
		case 272:
		case 512:
		case 528:
		case 544:
			isSwitch = true;
			break;
		default:
			break;
		}
		return isSwitch;
	}
	/**
	 * Refreshes the scene list through updataScence(false) before listing every scene.
	 */
	private void initBindScence() {
		targetPos = -1;
		itemsTarget.clear();
		TApplication.instance.updataScence(false);
		for (SenceInfo scence : TApplication.instance.scencelist) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", scence.getSenceName());
			m.put("info", scence);
			itemsTarget.add(m);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// reName shows a toast and returns on an empty name, but the input panel closes either
			// way.
			reName();
			mGrid.setVisibility(View.VISIBLE);
			mLayoutInput.setVisibility(View.GONE);
			TApplication.instance.hideInput(mEditName);
			break;
		case R.id.btn_cancel:

			mGrid.setVisibility(View.VISIBLE);
			mLayoutInput.setVisibility(View.GONE);
			break;

		case R.id.btn_bind_ok:
			// When no target is picked, srcPos 0 shows the scene error and any other srcPos,
			// including -1, shows the device error.
			if (targetPos >= 0) {
				bind();
				mGrid.setVisibility(View.VISIBLE);
				mLayoutBind.setVisibility(View.GONE);
			} else {
				if (srcPos == 0) {
					sendMyToast(R.string.toast_clock_add_err_scence);
				} else {
					sendMyToast(R.string.toast_clock_add_err_device);
				}
			}
			break;
		case R.id.btn_bind_cancel:
			mGrid.setVisibility(View.VISIBLE);
			mLayoutBind.setVisibility(View.GONE);
			break;
		// curDevice was already set by the long click; the field is cleared so the new name starts
		// empty.
		case R.id.btn_dialog_rename:
			longClickDialog.dismiss();
			mGrid.setVisibility(View.GONE);
			mLayoutInput.setVisibility(View.VISIBLE);
			mEditName.setText("");
			break;
		case R.id.btn_dialog_del:
			longClickDialog.dismiss();
			// In all/in modes the device is deleted and the shared list refreshed; in show mode it
			// is only removed from mGroup; in both cases the tile at mPosition leaves the grid.
			if ("intent_type_all".equals(type) || "intent_type_in".equals(type)) {
				TApplication.instance.serial.deleteDevice(curDevice);
				TApplication.instance.DeviceReflush();
			} else if ("intent_type_show".equals(type)) {
				TApplication.instance.serial.deleteDeviceFromGroup(curDevice, mGroup);
				TApplication.instance.updataDeviceFromGroup();
			}
			mDevicelist.remove(mPosition);
			gridAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_dialog_cancel:
			longClickDialog.dismiss();
			break;
		case R.id.btn_dialog_bind:
			longClickDialog.dismiss();
			mGrid.setVisibility(View.GONE);
			mLayoutBind.setVisibility(View.VISIBLE);
			// The bind panel opens with the scene targets already filled, while srcPos is reset to
			// -1 and both highlights are cleared.
			initBindSrc();
			initBindScence();
			adapterTarget.setSelectedPosition(-1);
			adapterTarget.notifyDataSetChanged();
			adapterSrc.setSelectedPosition(-1);
			adapterSrc.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void bind() {
		// For a scene, the scene id is cut to its low 8 bits, so an id of 0x105 is sent as 0x05.
		if (srcPos == 0) {
			SenceInfo s = (SenceInfo) itemsTarget.get(targetPos).get("info");
            TApplication.instance.serial.ModifySceneSwitchZCL(curDevice, (byte) 4, (byte) (s.getSenceId() & 0xFF));
		} else if (srcPos == 1) {
			// The target is read now: the panel may clear the list before the pool runs.
			final DeviceInfo t = (DeviceInfo) itemsTarget.get(targetPos).get("info");
			// Bind and unbind run on TApplication's single-thread pool, so they run one after
			// another off the UI thread; curDevice is read when the task runs, not when it is
			// queued.
			TApplication.instance.singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					TApplication.instance.serial.bindDevices(curDevice, t);
				}
			});
			
		}else if (srcPos == 2) {
			final DeviceInfo t = (DeviceInfo) itemsTarget.get(targetPos).get("info");
			TApplication.instance.singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					TApplication.instance.serial.unBindDevice(curDevice, t);
				}
			});
		}
	}

	/**
	 * Trims the input and sends it as bytes in the platform default charset, then updates the
	 * local object and posts 2006 so the grid redraws in show mode.
	 */
	private void reName() {
		String name = mEditName.getText().toString().trim();
		if (name.isEmpty()) {
			sendMyToast(R.string.toast_name_empty);
			return;
		}
		TApplication.instance.serial.ChangeDeviceName(curDevice, name.getBytes());
		curDevice.setDeviceName(name);
		mHandler.sendEmptyMessage(2006);
	}
	private void changeMember() {
		new Thread() {
			@Override
			public void run() {
				// isMemberChange becomes true only when isMember and isMemberBase differ; for
				// example, base false with member true means add, and base true with member false
				// means delete.
				for (DeviceInfo device : mDevicelist) {
					device.isMemberChange = device.isMember
							^ device.isMemberBase;
				}
				// The loop walks a snapshot taken once, after all flags are set.
				List<DeviceInfo> changelist = new ArrayList<DeviceInfo>();
				changelist.addAll(mDevicelist);
				for (DeviceInfo device : changelist) {
					if (device.isMemberChange) {
						if (!device.isMemberBase) {
							TApplication.instance.serial.addDeviceToGroup(device, mGroup);
						} else {
							TApplication.instance.serial.deleteDeviceFromGroup(device, mGroup);
						}
					} else {
						continue;
					}
					// The 220 ms pause comes only after a command, because unchanged devices reach
					// continue first.
					SystemClock.sleep(220);
					// A delayed group refresh is requested only while the shared current group is
					// still this group.
					if (TApplication.instance.curGroupInfo != null
							&& TApplication.instance.curGroupInfo.getGroupId() == mGroup.getGroupId()) {
						TApplication.instance.sendMsgHandler(2028, 200);
					}
				}
			};
		}.start();
	}
	/**
	 * Created during construction on the main thread without a Looper argument, so handleMessage
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2005:
				// msg.obj is the member uid array of this group; the grid shows its own copy.
				int[] uids = (int[]) msg.obj;
				mGroup.setMemberArray(uids);
				if ("intent_type_show".equals(type)) {
					// Rebuilds the grid from the shared devicelist after updataDevice and reuses
					// the existing placeholder object.
					TApplication.instance.updataDevice(uids);
					mDevicelist.clear();
					mDevicelist.addAll(TApplication.instance.devicelist);
					if (TApplication.instance.mainId != 0) mDevicelist.add(addDeviceInfo);
					gridAdapter.notifyDataSetChanged();
				}
				// Runs in every mode, so the readouts are reset to "-" and refilled after each
				// member update.
				initSensor();
				break;

			case 2006:

				if ("intent_type_show".equals(type)) {
					gridAdapter.notifyDataSetChanged();
				}
				break;

			case 2026:
				DeviceInfo sensor = (DeviceInfo) msg.obj;
				// A sensor update is applied only in show mode and only when its uid belongs to
				// this group.
				if ("intent_type_show".equals(type)
						&& mGroup.hasMember(sensor.getUId())) {
					setSensor(sensor);
				}
				break;
			case 2028:
				// Posted with a delay by changeMember and by onActivityResult for request code 1.
				TApplication.instance.updataDeviceFromGroup();
				break;
			default:
				break;
			}
		}
	};

	// -------------------列表数据显示整理-start-----------------------
	public List<DeviceInfo> mDevicelist = new ArrayList<DeviceInfo>();
	/**
	 * Index of the long-clicked tile, which delete removes from mDevicelist; it is -1 before any
	 * long click.
	 */
	int mPosition = -1;
	/**
	 * The tapped device is stored as curDeviceInfo before branching, so even the "+" tile gets
	 * stored.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TApplication.instance.curDeviceInfo = mDevicelist.get(position);
			DeviceInfo info = mDevicelist.get(position);
			int state = info.getDeviceState();
			if (info.getUId() == -1) {// +
				Intent intent = new Intent(MainGridActivity.this,
						AllDeviceListActivity.class);
				intent.putExtra("mFlag", 0);// 首页所有设备
				startActivityForResult(intent, 1);
			} else {
				int deviceId = info.getDeviceId();
				switch (deviceId) {
				case 0:
				case 2:
				case 4:
				case 256:
					// Toggles the state: 0 becomes 1 and any nonzero value becomes 0; for example,
					// state 2 becomes 0.
					TApplication.instance.setDeviceState(info, state == 0 ? 1 : 0);
					break;
				case 9:
					TApplication.instance.setDeviceState(info, state != 0 ? 0 : 1);
					break;
				case 10:// 个人修改情景模式键
					Intent intent_k10 = new Intent(context,
							PersonalKeyActivity.class);
					intent_k10.putExtra("devname", info.getDeviceName());
					// Besides the name, this activity also receives the device uid.
					intent_k10.putExtra("UID", info.getUId());
					startActivity(intent_k10);

					break;
				case 96: // 门锁
					TApplication.instance.setDeviceState(info, state != 0 ? 0 : 1);
					break;
				case 257:
				case 272:
				case 512:
				case 544:
					Intent intent_80k20 = new Intent(context,
							FunctionColorActivity.class);
					intent_80k20.putExtra("devname", info.getDeviceName());
					startActivity(intent_80k20);
					break;
				case 258:
				case 261:
				case 528:
					Intent intent_k30_53 = new Intent(context,
							FunctionColorActivity.class);
					intent_k30_53.putExtra("devname", info.getDeviceName());
					startActivity(intent_k30_53);
					break;
				case 262:
				case 263:
				case 768:
				case 770:
					Intent intent2 = new Intent(context, HumitureActivity.class);
					intent2.putExtra("devname", info.getDeviceName());
					intent2.putExtra("data", info.getUId());
					startActivity(intent2);
					break;
				case 353:// 红外转发器
					Intent intent_k61 = new Intent(context,
							FunctionIRActivity.class);
					intent_k61.putExtra("devname", info.getDeviceName());
					startActivity(intent_k61);
					break;
				// Device id 354 has no action.
				case 354:

					break;
				case 514:// 窗帘
					Intent intent_92 = new Intent(context,
							FunctionGearActivity.class);
					intent_92.putExtra("devname", info.getDeviceName());
					startActivity(intent_92);
					break;
				case 769:
					Intent intent_h = new Intent(context, DevThtbActivity.class);
					intent_h.putExtra("devname", info.getDeviceName());
					// Passing the DeviceInfo itself as an extra requires it to be Serializable or
					// Parcelable.
					intent_h.putExtra("data", info);
					startActivity(intent_h);
					break;
				case 776:// PM2.5
				case 777:
				case 784:
				case 785:
				case 786:
				case 787:
				case 788:
				case 789:
				case 790:
				case 791:
				case 792:
				case 793:
				case 800:
				case 832:
				case 1024:
				case 1026:
				case 1027:
					// The listed ids and the default branch all toggle state the same way as case
					// 9.
					TApplication.instance.setDeviceState(info, state != 0 ? 0 : 1);
					break;
				default:
					TApplication.instance.setDeviceState(info, state != 0 ? 0 : 1);
					break;
				}
			}
		}
	};
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before either choice is handled.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The camera is launched only when external storage is mounted, and it writes the
				// photo into file through getImageUri.
				if (isSdcardExisting()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				}
				break;
			case R.id.btn_pick_photo:
				// A gallery pick returns a content uri in data, which onActivityResult passes to
				// resizeImage.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles only device ids 768, 777 and 770, and ignores any other id.
	 */
	private void setSensor(DeviceInfo sensor) {
		Log.d("gss", "[Room]setSensor ==  " + sensor.getClusterId());
		switch (sensor.getDeviceId()) {
		case 768:
			// Temperature is shown only when key 1026 is present, but the log line runs every
			// time.
			if (sensor.hasSensorkey(1026))
				mTempTxt.setText(sensor.getSensordata(1026) + "");
			Log.i("gss1", sensor.getSensordata(1026) + "");
			break;
		case 777: // 空气
			if (sensor.hasSensorkey(1045))
				mPm25Txt.setText(sensor.getSensordata(1045) + "");
			break;
		case 770:// 温度计
			// Unpacks one int: the low 16 bits are temperature and the high bits are humidity,
			// both in hundredths; for example (4500 << 16) | 2350 shows 23.5 ℃ and 45.0 %.
			int temp = sensor.getSensordata();
			// Both halves are also stored back under keys 1026 and 1029 of the same sensor.
			sensor.setSensordata(1026, temp & 0xffff);
			sensor.setSensordata(1029, temp >> 16);
			mTempTxt.setText(((temp & 0xffff) / 100.0f) + " ℃");
			mHumidityTxt.setText((temp >> 16) / 100.0f + " %");
			break;
		}
	}

	// -------------------列表数据显示整理-end-----------------------

	// -----------------------------public override begin------------------------------

	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared handler slot back at this activity each time it returns to the front,
		// after onPause emptied it.
		TApplication.instance.msgHandler = mHandler;
	}

	@Override
	protected void onPause() {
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

	// -----------------------------public override end------------------------------







	// ------------------------long click begin-----------------------------
	private AlertDialog longClickDialog;
	DeviceInfo curDevice = null;

	// 长按弹出功能菜单
	private void longClickItemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		longClickDialog = builder.create();
		longClickDialog.show();
		Window window = longClickDialog.getWindow();
		window.setContentView(R.layout.dialog_room_item_long_click);
		longClickDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);
		window.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		window.findViewById(R.id.btn_dialog_rename).setOnClickListener(this);

		// The bind option and its divider appear only for device id 4.
		if (curDevice.getDeviceId() == 4) {
			window.findViewById(R.id.btn_dialog_bind).setVisibility(
					View.VISIBLE);
			window.findViewById(R.id.view_dialog_bind).setVisibility(
					View.VISIBLE);
			window.findViewById(R.id.btn_dialog_bind).setOnClickListener(this);
		}

		Button btnDel = (Button) window.findViewById(R.id.btn_dialog_del);
		btnDel.setOnClickListener(this);
		// The delete button's label depends on type, and onClick's delete branch follows the same
		// split.
		if ("intent_type_all".equals(type)
				|| "intent_type_in".equals(type)) {
			btnDel.setText(R.string.dialog_way_out_base);
		} else if ("intent_type_show".equals(type)) {
			btnDel.setText(R.string.dialog_delete);
		}
	}

	// ------------------------long click end-----------------------------
	//------------------------save images begin ---------------------------------------------------------------------

	File file;

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		// Returns true only for MEDIA_MOUNTED, so a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public void dialogLoading() {
		// The dialog cannot be cancelled by the user, and its custom layout is set after show for
		// the same reason as in longClickItemDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.uc_progress_dialog);
	}


	

	// 以房间名作为照片的名称
	private String getPhotoFileName() {
		// Names of one character or fewer fall back to "grop", so a group named "A" gets
		// "grop.png"; init sets groupName before initTopImg calls this.
		return groupName.length() > 1 ? groupName : "grop";
	}

	private Uri getImageUri() {
		// A content:// address that the app serves: a file:// one may not leave the app.
		return FileProvider.getUriForFile(this, "com.elraVel.appname.fileprovider", file);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 ignores resultCode, so upData runs even on cancel; with nothing added it
		// only rebuilds the trailing placeholder.
		switch (requestCode) {
		case 1:
			// Android calls this before onResume, while onPause has left msgHandler null.
			TApplication.instance.msgHandler = mHandler;
			// Asks for a 2028 refresh after 500 ms, which mHandler can now receive.
			TApplication.instance.sendMsgHandler(2028, 500);
			upData();
			break;
		case IMAGE_REQUEST_CODE:
			// data is null when the gallery pick is cancelled, and then no crop starts.
			if (data != null) {
				resizeImage(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:

			// The camera leaves its output in file rather than in data, so resultCode is checked
			// instead of data, and the crop reads the photo through the same content uri.
			if (resultCode == RESULT_OK && isSdcardExisting()) {
				resizeImage(getImageUri());
			}
			break;
		case RESIZE_REQUEST_CODE:
			if (data != null) {
				try {
					showResizeImage(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a 2:1 selection, a 400 by 300 output and the bitmap returned
	 * inline ("return-data"); the read grant lets it open a content uri served by this app.
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * 调用系统裁剪图片方法之后处理
	 * 
	 * @param data
	 *            图片数据
	 * @throws IOException
	 */
	private void showResizeImage(Intent data) throws IOException {
		// Takes the inline bitmap under "data", rounds it with radius 0, shows it and saves it
		// into file under groupName; without extras nothing changes.
		Bundle extras = data.getExtras();
		if (extras != null) {
			bmp = (Bitmap) extras.getParcelable("data");
			bmp = BitmapUtil.getRoundedCornerBitmap(bmp, 0);
			qy_top_img.setImageBitmap(bmp);
			BitmapUtil.saveBitmapToFile(bmp, file, groupName);

		}
	}

	//------------------------save images  end ----------------------------------------------------------------------

}
