/*
 * Shows the hub's devices in one of five modes chosen by the "intent_type" extra: one room's
 * devices (show), all devices (all), a network-join countdown (in), removing devices from the
 * network (out), or editing a room's members (add). onCreate runs init, initView, initBindView,
 * initSensor and initData in that order; every list on screen is built over
 * TApplication.instance.devicelist and other state shared through TApplication.instance. Updates
 * from the application arrive as numbered Messages on mHandler, which this activity registers as
 * TApplication.instance.msgHandler. A long press stores the device in curDevice, and the dialog,
 * rename panel and bind panel all read it later through onClick.
 */
package com.melvomex.zyyzn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.GroupInfo;
import com.fbee.zllctl.SenceInfo;
import com.galmelia.zyy_home.BaseActivity;
import com.galmelia.zyy_home.FunctionColorActivity;
import com.galmelia.zyy_home.FunctionDoorActivity;
import com.galmelia.zyy_home.FunctionGearActivity;
import com.galmelia.zyy_home.FunctionIRActivity;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.adapter.DeviceGridAdapter;
import com.galmelia.zyy_home.adapter.DeviceListAdapter;
import com.galmelia.zyy_home.adapter.MySingleAdapter;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的房间与设备管理界面。
 */
public class MsenceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Turns on the Log.d call in setSensor.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "[Room]";

	/**
	 * Set to this activity in init; itemClickListener uses it to build Intents.
	 */
	public Context context;
	public String groupName = "";
	// 存放当前房间
	private GroupInfo mGroup = new GroupInfo();

	// 用来标记当前界面类型
	private String type = "";
	/**
	 * Created by message 100 and dismissed by message 101; it stays null until the first 100
	 * arrives.
	 */
	ProgressDialog dialog = null;
	private LinearLayout mLayoutInput;
	// 显示传感器数据的TextView
	private TextView mTempTxt, mPm25Txt, mHumidityTxt, mSensorTxt;
	private GridView mGrid;
	private EditText mEditName;
	private LinearLayout panel_main, panel_header;
	private TextView mTxtName;
	private ListView listview = null;
	// 是否显示网关信息
	private boolean isShowWayInfo = false;
	// 绑定面板
	private LinearLayout mLayoutBind;
	/**
	 * The source list offers three fixed actions; the target list holds the scenes or devices for
	 * the chosen action.
	 */
	private ListView mListViewSrc, mListViewTarget;
	/**
	 * Each entry has a "name" key for display, and target entries also hold the object under
	 * "info" for bind(); after any change the matching adapter needs notifyDataSetChanged.
	 */
	private List<Map<String, ?>> itemsSrc = new ArrayList<Map<String, ?>>();
	private List<Map<String, ?>> itemsTarget = new ArrayList<Map<String, ?>>();
	MySingleAdapter adapterSrc;
	MySingleAdapter adapterTarget;
	/**
	 * -1 means no row is picked; bind() runs only after onClick has checked that targetPos is at
	 * least 0.
	 */
	private int srcPos = -1;
	private int targetPos = -1;
	// 长按Gridview 时候的弹框
	private AlertDialog longClickDialog;
	// 当前选取的Gridview ,方便全局的弹框使用
	DeviceInfo curDevice = null;

	/**
	 * init must run before initView, because initView reads the type that init sets, and initView
	 * must run before initSensor, which writes into the TextViews that initView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel);
		mActionBarRight.setVisibility(View.GONE);
		init();
		initView();
		initBindView();

		initSensor();
		initData();
		mActionBarTitle.setText(getString(R.string.main_text_sence));
		/**
		 * 传感器得到的结果通过Handler传递
		 */
		TApplication.instance.msgHandler = mHandler;
		// 只有加网界面才显示网关信息
		if ("intent_type_in".equals(type)) {
			// Lets only the first gateway-info message (2051) show a toast.
			isShowWayInfo = true;
			TApplication.instance.serial.getGateWayInfo();
		}
	}

	@Override
	public void onBackPressed() {
		// Setting curSecend to -1 makes startWayIn treat the join countdown as stopped, and
		// clearing curGroupInfo makes a changeMember thread that is still running skip its 2028
		// messages.
		TApplication.instance.curGroupInfo = null;
		TApplication.instance.curSecend = -1;
		finish();
	}

	/**
	 * 加网界面下开始加网倒计时
	 */
	private void initData() {
		// Only "in" mode acts here: the countdown starts at 60 and the button reads the base label
		// followed by "(60)".
		if (!"intent_type_all".equals(type)) {
			if ("intent_type_in".equals(type)) {
				TApplication.instance.curSecend = 60;
				TApplication.instance.foreachWayIn();
				btn_mediaactionbar_right.setText(getString(R.string.dialog_way_in_base) + "(" + TApplication.instance.curSecend + ")");
			}

		}
	}

	// 读取传感器数据
	private void initSensor() {
		// The readings show "-" until a sensor reports a value.
		mTempTxt.setText("-");
		mHumidityTxt.setText("-");
		mPm25Txt.setText("-");
		for (DeviceInfo device : TApplication.instance.devicelist) {

			// For each device with hasSensor above 0, other than device id 4, the cluster and
			// attribute ids are reset to 0 before showSensor, and then the current value is drawn.
			if (device.hasSensor > 0 && device.getDeviceId() != 4) {
				device.setClusterId(0);
				device.setAttribID(0);
				device.showSensor();
				setSensor(device);
			}
		}
	}

	/**
	 * If the "intent_type" extra is missing, type is null; every check is written constant-first,
	 * so no branch runs and nothing throws.
	 */
	private void init() {
		context = this;
		// 获取当前界面显示类型
		type = getIntent().getStringExtra("intent_type");
		TApplication.instance.msgHandler = mHandler;
		TApplication.instance.updataGroup(false);
		if ("intent_type_show".equals(type)) {
			// 显示传递过来的房间
			// 显示房间内设备
			mGroup = TApplication.instance.curGroupInfo;
			groupName = mGroup.getGroupName();
			mActionBarTitle.setText(groupName);
			// The room's member uid array selects which devices the shared list holds.
			int[] uids = mGroup.getMemberArray(true);
			TApplication.instance.updataDevice(uids);
			TApplication.instance.updataDeviceFromGroup();
		} else if ("intent_type_all".equals(type)) {
			mActionBarRight.setVisibility(View.GONE);
			TApplication.instance.updataDeviceInSensor();
		} else if ("intent_type_in".equals(type)) {
			mActionBarTitle.setText(R.string.dialog_way_in);
			mActionBarRight.setVisibility(View.GONE);
			btn_mediaactionbar_right.setVisibility(View.VISIBLE);
			btn_mediaactionbar_right.setText(R.string.dialog_way_in_base);
			btn_mediaactionbar_right.setOnClickListener(this);
			TApplication.instance.updataDevice();
		} else if ("intent_type_out".equals(type)) {
			mActionBarTitle.setText(R.string.dialog_way_out);
			mActionBarRight.setVisibility(View.GONE);
			btn_mediaactionbar_right.setVisibility(View.VISIBLE);
			btn_mediaactionbar_right.setText(R.string.dialog_save);
			btn_mediaactionbar_right.setOnClickListener(this);
			TApplication.instance.updataDeviceList();
		} else if ("intent_type_add".equals(type)) {
			// 显示传递过来的房间
			// 显示房间内设备
			mGroup = TApplication.instance.curGroupInfo;
			groupName = mGroup.getGroupName();
			mActionBarTitle.setText(groupName);
			mActionBarRight.setVisibility(View.GONE);
			btn_mediaactionbar_right.setVisibility(View.VISIBLE);
			btn_mediaactionbar_right.setText(R.string.dialog_save);
			btn_mediaactionbar_right.setOnClickListener(this);
			int[] uids = mGroup.getMemberArray(true);

			TApplication.instance.updataDeviceList(uids);
			TApplication.instance.updataDeviceFromGroup();
		}
	}

	/**
	 * 初始化页面View
	 */
	private void initView() {
		mTempTxt = (TextView) findViewById(R.id.lbl_temp);
		mPm25Txt = (TextView) findViewById(R.id.lbl_pm25);
		mHumidityTxt = (TextView) findViewById(R.id.lbl_humidity);
		mSensorTxt = (TextView) findViewById(R.id.btn_sensor);
		listview = (ListView) findViewById(R.id.listview_device);
		mGrid = (GridView) findViewById(R.id.grid_device);
		// 根据类型选择GridView或ListView显示
		if ("intent_type_all".equals(type) || "intent_type_show".equals(type)) {
			// 全部设备界面,房间内显示设备
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			mGrid.setOnItemClickListener(itemClickListener);
			mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// 长按显示编辑
					curDevice = TApplication.instance.devicelist.get(position);
					longClickItemDialog();
					return true;
				}
			});
			gridAdapter = new DeviceGridAdapter(this, TApplication.instance.devicelist);
			mGrid.setAdapter(gridAdapter);

		} else if ("intent_type_add".equals(type) || "intent_type_out".equals(type)) {
			// 房间添加设备/移除设备界面,显示全部设备
			listview.setVisibility(View.VISIBLE);
			mGrid.setVisibility(View.GONE);
			listAdapter = new DeviceListAdapter(this, TApplication.instance.devicelist, type);
			listview.setAdapter(listAdapter);
		} else if ("intent_type_in".equals(type)) {
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);

			mGrid.setOnItemClickListener(itemClickListener);
			mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// 长按显示编辑
					curDevice = TApplication.instance.devicelist.get(position);
					longClickItemDialog();
					return true;
				}
			});
			gridAdapter = new DeviceGridAdapter(this, TApplication.instance.devicelist);
			mGrid.setAdapter(gridAdapter);
		}

		// 输入名称界面
		mLayoutInput = (LinearLayout) findViewById(R.id.layout_input);
		// 绑定界面
		mLayoutBind = (LinearLayout) findViewById(R.id.layout_bind);
		panel_main = (LinearLayout) findViewById(R.id.panel_main);
		mEditName = (EditText) findViewById(R.id.edit_name);
		mTxtName = (TextView) findViewById(R.id.txt_device_name);
		mTxtName.setText(R.string.ir_type_txt_name);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		findViewById(R.id.btn_bind_ok).setOnClickListener(this);
		findViewById(R.id.btn_bind_cancel).setOnClickListener(this);
	}

	/**
	 * Wires the two-column bind panel, where a source action is picked on the left and its target
	 * on the right.
	 */
	private void initBindView() {

		mListViewSrc = (ListView) findViewById(R.id.listview_src);
		mListViewTarget = (ListView) findViewById(R.id.listview_target);

		adapterSrc = new MySingleAdapter(this, itemsSrc, R.layout.fragment_clock_add_item);
		adapterSrc.setBgRes(R.color.custom_voice_item_bg);
		mListViewSrc.setAdapter(adapterSrc);
		adapterTarget = new MySingleAdapter(this, itemsTarget, R.layout.fragment_clock_add_item);
		adapterTarget.setBgRes(R.color.custom_voice_item_bg);
		mListViewTarget.setAdapter(adapterTarget);

		mListViewSrc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the source row that is already selected returns early, so the target
				// list is not rebuilt and the target selection is kept.
				if (srcPos != position) {
					srcPos = position;
					adapterSrc.setSelectedPosition(srcPos);
				} else {
					return;
				}

				// Row 0 lists scenes, while rows 1 and 2 both list the devices that pass
				// checkBindDevice; each switch also clears the target highlight.
				if (srcPos == 0) {
					// 绑定场景
					initBindScence();
					adapterTarget.setSelectedPosition(-1);
					adapterTarget.notifyDataSetChanged();

				} else if (srcPos == 1) {
					// 绑定设备
					initBindDevice();
					adapterTarget.setSelectedPosition(-1);
					adapterTarget.notifyDataSetChanged();
				} else if (srcPos == 2) {
					// 解绑设备
					initBindDevice();
					adapterTarget.setSelectedPosition(-1);
					adapterTarget.notifyDataSetChanged();
				}
			}
		});
		mListViewTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target index is stored without a repeat check; bind() later reads
				// itemsTarget at this index.
				targetPos = position;
				adapterTarget.setSelectedPosition(targetPos);
			}
		});
	}

	/**
	 * The order of these three labels sets the srcPos values that bind() and onClick test: 0 for
	 * scene, 1 for bind, 2 for unbind.
	 */
	private void initBindSrc() {
		srcPos = -1;
		itemsSrc.clear();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", "绑定场景");

		itemsSrc.add(m);
		m = new HashMap<String, Object>();
		m.put("name", "绑定设备");
		itemsSrc.add(m);
		m = new HashMap<String, Object>();
		m.put("name", "解绑设备");
		itemsSrc.add(m);
	}

	/**
	 * Adds one entry, with name and DeviceInfo, for each device that checkBindDevice accepts.
	 */
	private void initBindDevice() {
		targetPos = -1;
		itemsTarget.clear();
		for (DeviceInfo info : TApplication.instance.devicelist) {
			if (checkBindDevice(info)) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", info.getDeviceName());
				m.put("info", info);
				itemsTarget.add(m);
			}
		}
	}

	/**
	 * Returns true only for the device ids listed in these cases; any other id falls to default
	 * and returns false.
	 */
	private boolean checkBindDevice(DeviceInfo info) {
		boolean isSwitch = false;
		switch (info.getDeviceId()) {
		case 0:
		case 2:
		case 256:
			isSwitch = true;
			break;
		case 9:
			isSwitch = true;
			break;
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
	 * Adds one entry for every scene in scencelist, with no filtering.
	 */
	private void initBindScence() {
		targetPos = -1;
		itemsTarget.clear();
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
			// reName may only show a toast for an empty name, but the panel closes either way.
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
			// 绑定修改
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
		// The rename panel opens with an empty field; btn_ok then applies the name to curDevice.
		case R.id.btn_dialog_rename:
			// 重命名
			longClickDialog.dismiss();

			mGrid.setVisibility(View.GONE);
			mLayoutInput.setVisibility(View.VISIBLE);
			mEditName.setText("");

			break;
		case R.id.btn_dialog_del:
			longClickDialog.dismiss();
			// In all and in modes the device is removed from the network; in show mode it is only
			// removed from this room. The remaining modes do nothing here.
			if ("intent_type_all".equals(type) || "intent_type_in".equals(type)) {
				TApplication.instance.serial.deleteDevice(curDevice);
				TApplication.instance.DeviceReflush();
			} else if ("intent_type_show".equals(type)) {
				TApplication.instance.serial.deleteDeviceFromGroup(curDevice, mGroup);
				TApplication.instance.updataDeviceFromGroup();
			}
			break;
		case R.id.btn_dialog_cancel:
			// 取消
			longClickDialog.dismiss();
			break;
		case R.id.btn_dialog_bind:
			// 绑定设备接口
			longClickDialog.dismiss();
			mGrid.setVisibility(View.GONE);
			mLayoutBind.setVisibility(View.VISIBLE);
			// The panel opens with the scene targets already loaded while srcPos is -1, so tapping
			// row 0 still counts as a change and rebuilds them.
			initBindSrc();
			initBindScence();
			adapterTarget.setSelectedPosition(-1);
			adapterTarget.notifyDataSetChanged();
			adapterSrc.setSelectedPosition(-1);
			adapterSrc.notifyDataSetChanged();
			break;
		case R.id.btn_mediaactionbar_right:
			// 根据Type 类型相应的处理
			if ("intent_type_in".equals(type)) {
				// 添加设备
				startWayIn();
			} else if ("intent_type_out".equals(type)) {
				// 移除设备
				startWayOut();
			} else if ("intent_type_add".equals(type)) {
				// 保存房间里面的设备
				changeMember();
				// changeMember works on a background thread, so this toast and the back press
				// happen before its commands are sent.
				sendMyToast(R.string.toast_device_save_ok);
				onBackPressed();
			}
			break;
		}
	}

	/**
	 * Casts the "info" object to the type that srcPos implies; for scenes only the low byte of the
	 * id is sent, so for example 0x1A5 becomes 0xA5.
	 */
	private void bind() {
		if (srcPos == 0) {
			SenceInfo target = (SenceInfo) itemsTarget.get(targetPos).get("info");
			TApplication.instance.serial.ModifySceneSwitchZCL(curDevice, (byte) 0x04, (byte) (target.getSenceId() & 0xff));

		} else if (srcPos == 1) {
			DeviceInfo target = (DeviceInfo) itemsTarget.get(targetPos).get("info");

			TApplication.instance.serial.bindDevices(curDevice, target);

		} else if (srcPos == 2) {

			DeviceInfo target = (DeviceInfo) itemsTarget.get(targetPos).get("info");

			TApplication.instance.serial.unBindDevice(curDevice, target);

		}
	}

	private void startWayIn() {
		// A curSecend above 0 means a join countdown is active (it ends at 0). The button toggles
		// between stopping it (-1) and restarting it at 60 seconds.
		if (TApplication.instance.curSecend > 0) {
			TApplication.instance.curSecend = -1;

			btn_mediaactionbar_right.setText(R.string.dialog_way_in_base);
			sendMyToast(R.string.dialog_way_in_stop);
		} else {
			TApplication.instance.curSecend = 60;
			TApplication.instance.foreachWayIn();
			btn_mediaactionbar_right.setText(getString(R.string.dialog_way_in_base) + "(" + TApplication.instance.curSecend + ")");
			sendMyToast(R.string.dialog_way_in_start);
		}
	}

	/**
	 * A name made only of spaces trims to empty and is rejected; the bytes use the platform
	 * default charset, and message 2006 then redraws the grid.
	 */
	private void reName() {
		String name = mEditName.getText().toString().trim();
		if (name.isEmpty()) {
			sendMyToast(R.string.toast_name_empty);
		} else {
			TApplication.instance.serial.ChangeDeviceName(curDevice, name.getBytes());
			curDevice.setDeviceName(name);
			mHandler.sendEmptyMessage(2006);
		}

	}

	private DeviceGridAdapter gridAdapter;
	private DeviceListAdapter listAdapter;
	/**
	 * The tapped device is also stored in TApplication.instance.curDeviceInfo; the activities
	 * launched here get only its name, plus the uid for the humiture group.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TApplication.instance.curDeviceInfo = TApplication.instance.devicelist.get(position);
			DeviceInfo info = TApplication.instance.devicelist.get(position);
			int state = info.getDeviceState();
			switch (info.getDeviceId()) {
			case 0:
			case 2:
			case 4:
			case 256:
				// A toggle sends 1 when the state is 0 and 0 for any other state, so a state of 1
				// or 2 both become 0.
				TApplication.instance.setDeviceState(info, state == 0 ? 1 : 0);
				break;
			case 9:
				TApplication.instance.setDeviceState(info, state == 0 ? 1 : 0);
				break;
			case 10:
				Intent intent2 = new Intent(context, FunctionDoorActivity.class);
				intent2.putExtra("devname", info.getDeviceName());
				startActivity(intent2);
				break;
			case 96:
				TApplication.instance.setDeviceState(info, state == 0 ? 1 : 0);
				break;
			case 257:
			case 272:
			case 512:
			case 544:
				Intent intent1 = new Intent(context, FunctionColorActivity.class);
				intent1.putExtra("devname", info.getDeviceName());
				startActivity(intent1);
				break;
			case 258:
			case 261:
			case 528:
				Intent intent3 = new Intent(context, FunctionColorActivity.class);
				intent3.putExtra("devname", info.getDeviceName());
				startActivity(intent3);
				break;
			case 262:
			case 263:
			case 768:
			case 770:
				Intent intent = new Intent(context, HumitureActivity.class);
				intent.putExtra("devname", info.getDeviceName());
				intent.putExtra("data", info.getUId());
				// FBReflush is called before the humiture screen opens, and the uid goes in the
				// "data" extra.
				TApplication.instance.FBReflush();
				startActivity(intent);
				break;
			case 353:
				Intent intent4 = new Intent(context, FunctionIRActivity.class);
				intent4.putExtra("devname", info.getDeviceName());
				startActivity(intent4);
				break;
			// This id takes no action on tap.
			case 354:
				break;
			case 514:
				Intent intent5 = new Intent(context, FunctionGearActivity.class);
				intent5.putExtra("devname", info.getDeviceName());
				startActivity(intent5);
				break;
			case 776:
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
				state = state == 0 ? 1 : 0;
				TApplication.instance.setDeviceState(info, state);
				break;
			// Any id not listed above toggles like the switch cases do.
			default:

				TApplication.instance.setDeviceState(info, state == 0 ? 1 : 0);
				break;
			}

		}
	};

	/**
	 * 长按弹框
	 */
	private void longClickItemDialog() {
		// A new dialog is built on each long press, and its buttons are routed to onClick; the
		// bind entry appears only when the device id is 4.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_room_item_long_click, null);
		builder.setView(layout);
		longClickDialog = builder.create();
		longClickDialog.show();

		layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_rename).setOnClickListener(this);
		if (curDevice.getDeviceId() == 4) {
			layout.findViewById(R.id.btn_dialog_bind).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.view_dialog_bind).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_dialog_bind).setOnClickListener(this);
		}

		Button btnDel = (Button) layout.findViewById(R.id.btn_dialog_del);
		btnDel.setOnClickListener(this);
		// Long presses are only wired in all, show and in modes, so one of these two labels is
		// always applied.
		if ("intent_type_all".equals(type) || "intent_type_in".equals(type)) {
			btnDel.setText(R.string.dialog_way_out_base);
		} else {
			if ("intent_type_show".equals(type)) {
				btnDel.setText(R.string.dialog_delete);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// mHandler is the registered handler only between onResume and onPause.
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

	/**
	 * 保存房间成员变化：新增的设备加入房间，取消的设备移出房间
	 */
	private void changeMember() {

		// Pending membership changes are applied in the background; the device list is copied so
		// the loop does not walk the shared list directly.
		new Thread() {
			@Override
			public void run() {
				for (DeviceInfo device : TApplication.instance.devicelist) {
					// XOR flags only the devices whose checkbox differs from their starting
					// membership; for example, isMember true with isMemberBase false is a change
					// and leads to addDeviceToGroup.
					device.isMemberChange = device.isMember ^ device.isMemberBase;
				}
				List<DeviceInfo> changelist = new ArrayList<DeviceInfo>();
				changelist.addAll(TApplication.instance.devicelist);
				for (DeviceInfo device : changelist) {
					if (device.isMemberChange) {
						if (!device.isMemberBase) {
							TApplication.instance.serial.addDeviceToGroup(device, mGroup);
						} else {
							TApplication.instance.serial.deleteDeviceFromGroup(device, mGroup);
						}
						// Waits 220 ms between commands, and after each change sends 2028 only
						// while curGroupInfo is still this same room.
						SystemClock.sleep(220);
						if (TApplication.instance.curGroupInfo != null) {

							if (TApplication.instance.curGroupInfo.getGroupId() == mGroup.getGroupId()) {
								TApplication.instance.sendMsgHandler(2028, 200);
							}
						}
					}
				}

			}

		}.start();
	}

	/**
	 * 移除选中的设备
	 */
	private void startWayOut() {
		// Removes every device marked isMember from the network on a background thread, waiting
		// 200 ms between deletes.
		new Thread() {
			@Override
			public void run() {
				List<DeviceInfo> changelist = new ArrayList<DeviceInfo>();
				changelist.addAll(TApplication.instance.devicelist);
				boolean b = false;
				for (DeviceInfo device : changelist) {
					if (device.isMember) {

						b = true;
					}
				}
				if (b) {
					// The progress dialog is opened and closed through mHandler, which was created
					// on the main thread, because this code runs on a worker thread.
					mHandler.sendEmptyMessage(100);
					for (DeviceInfo device : changelist) {
						if (device.isMember) {
							TApplication.instance.serial.deleteDevice(device);
							SystemClock.sleep(200);
						}
					}
					TApplication.instance.DeviceReflush();
					mHandler.sendEmptyMessage(101);
				} else {
					sendMyToast(R.string.toast_clock_add_err_device);
				}
			}

		}.start();
	}

	/**
	 * 接收TApplication发来的消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on msg.what; most cases check the mode before touching the adapter that
			// exists in that mode.
			switch (msg.what) {
			case 2005:
				// 房间内设备变化，之后继续执行2006刷新界面
				int[] uids = (int[]) msg.obj;
				// mGroup takes the new member array before the device list is rebuilt from it.
				mGroup.setMemberArray(uids);
				if ("intent_type_show".equals(type)) {
					TApplication.instance.updataDevice((int[]) msg.obj);
					gridAdapter.notifyDataSetChanged();
				} else if ("intent_type_add".equals(type)) {
					TApplication.instance.updataDeviceList((int[]) msg.obj);
					listAdapter.notifyDataSetChanged();
				}
				initSensor();
			// Case 2005 has no break, so it always falls through to this refresh.
			case 2006:
				// 更改界面数据
				if ("intent_type_all".equals(type) || "intent_type_show".equals(type) || "intent_type_in".equals(type)) {
					gridAdapter.notifyDataSetChanged();
				} else if ("intent_type_add".equals(type)) {

				}
				break;
			case 2001:
				// 更新数据
				if ("intent_type_all".equals(type)) {
					TApplication.instance.updataDevice();
					gridAdapter.notifyDataSetChanged();
				} else if ("intent_type_in".equals(type)) {
					TApplication.instance.updataDevice();
					gridAdapter.notifyDataSetChanged();
					// The new-device toast shows only while the join countdown is still running.
					if (TApplication.instance.curSecend > 0)
						sendMyToast(R.string.toast_room_new_device);
				} else if ("intent_type_add".equals(type)) {

					int[] uids1 = mGroup.getMemberArray(true);
					TApplication.instance.updataDeviceList(uids1);
					listAdapter.notifyDataSetChanged();
				} else if ("intent_type_out".equals(type)) {
					TApplication.instance.updataDeviceList();
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 2026:
				DeviceInfo sensor = (DeviceInfo) msg.obj;
				if ("intent_type_all".equals(type) || "intent_type_in".equals(type)) {
					setSensor(sensor);
				} else if ("intent_type_show".equals(type)) {
					// In show mode a reading is drawn only if its device belongs to this room.
					if (mGroup.hasMember(sensor.getUId())) {
						setSensor(sensor);
					}
				}
				break;
			case 100:
				// 显示等待框
				dialog = new ProgressDialog(MsenceActivity.this);
				dialog.setIndeterminate(false);
				dialog.setCancelable(true);
				dialog.show();
				dialog.setContentView(R.layout.uc_progress_dialog);
				break;
			case 101:
				// 关闭等待框
				if (dialog != null)
					dialog.dismiss();
				break;
			// Sent by changeMember after each membership command.
			case 2028:
				TApplication.instance.updataDeviceFromGroup();
				break;
			case 2027:
				// 加网倒计时和提示
				if ("intent_type_in".equals(type)) {
					// When the count reaches 0 the button goes back to its plain label; otherwise
					// it shows the seconds left.
					if (TApplication.instance.curSecend == 0) {
						btn_mediaactionbar_right.setText(R.string.dialog_way_in_base);
					} else {
						btn_mediaactionbar_right.setText(getString(R.string.dialog_way_in_base) + "(" + TApplication.instance.curSecend + ")");
					}
				}
				break;
			case 2051:
				// 显示网关info
				if (isShowWayInfo) {
					sendMyToast((String) msg.obj);
				}
				// The flag is cleared even when no toast was shown, so later 2051 messages are
				// ignored.
				isShowWayInfo = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置传感器数据在界面上的显示
	 */
	private void setSensor(DeviceInfo sensor) {
		// Draws a reading only for the three device ids handled below; any other id changes
		// nothing.
		if (DEBUG)
			Log.d("gss", TAG + "setSensor ==  " + sensor.getClusterId());

		switch (sensor.getDeviceId()) {
		case 777:
			// PM2.5
			if (sensor.hasSensorkey(0x0415)) {
				mPm25Txt.setText(String.valueOf(sensor.getSensordata(0x0415)));
			}
			break;
		case 0x300:
			// 温度
			if (sensor.hasSensorkey(0x0402)) {
				mTempTxt.setText(String.valueOf(sensor.getSensordata(0x0402)));
			}
			Log.i("gss1", String.valueOf(sensor.getSensordata(0x0402)));
			break;
		case 0x302:
			// 温湿度：低16位为温度，高16位为湿度
			int temp = sensor.getSensordata();

			// The split raw values are stored back under their own keys so later reads find them.
			sensor.setSensordata(0x0402, temp & 0xffff);
			sensor.setSensordata(0x0405, temp >> 16);
			mTempTxt.setText(String.valueOf(((temp & 0xffff) / 100F)) + " \u2103");
			mHumidityTxt.setText(String.valueOf(((temp >> 16) / 100F)) + " %");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
