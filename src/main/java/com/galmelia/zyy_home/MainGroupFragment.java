/*
 * Shows the gateway home screen: a weather panel used only for a Chinese locale, a list of groups
 * backed by the application's shared grouplist, and an inline name editor for adding or renaming a
 * group. Nearly all work runs through one Handler. The list adapter is given it, the application
 * object holds it as msgHandler between onResume and onPause, and gated actions return as a
 * check-passed message whose arg1 picks the follow-up in doAllow. curPos and curGroup carry the
 * chosen group from the long-click dialog through the check to the later rename, delete or
 * add-member step.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fbee.zllctl.GroupInfo;
import com.melvomex.zyyzn.activity.MainGridActivity;
import com.galmelia.zyy_home.adapter.MainGroupAdapter;
import com.galmelia.zyy_home.constant.AppManager;
import com.galmelia.zyy_home.util.BitmapUtil;
import com.galmelia.zyy_home.util.GatewayManage;
import com.galmelia.zyy_home.util.Utils;
import com.galmelia.zyy_home.util.WeatherUtil;
import com.galmelia.zyy_home.widget.LoadingDialog;
import com.galmelia.zyy_home.widget.MyScrollView;
import com.galmelia.zyy_home.widget.MyViewPage;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 网关版主界面
 *
 */
public class MainGroupFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "[Main]";
	private static final boolean DEBUG = false;
	Context mContext;

	/**
	 * Banner loop codes. handleMessage treats 1 through 4 as one range and cancels any queued
	 * MSG_UPDATE_IMAGE before acting on any of them.
	 */
	protected static final int MSG_UPDATE_IMAGE = 1;
	protected static final int MSG_KEEP_SILENT = 2;
	protected static final int MSG_BREAK_SILENT = 3;
	protected static final int MSG_PAGE_CHANGED = 4;

	/**
	 * Delay in milliseconds between banner steps, and before the first step after onResume or
	 * MSG_BREAK_SILENT.
	 */
	protected static final long MSG_DELAY = 3000;

	/** * 保存键 **/
	private static final String SAVE_KEY = "main_save_key";

	/**
	 * 天气保存键
	 **/
	private static final String SAVE_KEY_WEATHER = "main_save_key_weather";

	/**
	 * 保存对象
	 **/
	private Bundle saveBundle = new Bundle();

	/** * 天气界面 **/
	private View mwWeatherBody;
	/** * 刷新、定位按钮 **/
	private LinearLayout mwReflush;
	/** * 天气信息、气温、日期 、湿度、时间**/
	private TextView mwInfo, mwTemp, mwData, mwHumidity, mwTime;
	/** * 天气图标 **/
	private ImageView mwImg;
	/** * 横幅图片 **/
	private ImageView mwBanner;

	/** * 房间基本数据 **/
	private ListView listview = null;

	/** * 点击位置 **/
	private int position = 0;

	/** * pause **/
	private boolean isPause = false;

	/** * room name **/
	private List<Map<String, Object>> stringArr = new ArrayList<Map<String, Object>>();

	/** * 跳转Activity **/
	private Intent intent = null;

	/** view pager **/
	private MyViewPage mViewPager;

	/**
	 * Banner page index; MSG_UPDATE_IMAGE moves the pager only when this is 0 or more, so at -1
	 * each tick just queues the next one.
	 */
	private int curItem = -1;

	/** banner点 **/
	private LinearLayout pointLinear;

	/** adapter **/
	private MainGroupAdapter adapterGroup;

	/** group item点击位置 **/
	private int curPos = 0;

	/**
	 * Group being renamed, deleted or given members; set by renameGroup, deleteDialog or a 2014
	 * message and used by later replies such as 2005 and 2013.
	 */
	private GroupInfo curGroup = null;

	/**
	 * Created only when the first 2051 message is handled; the 2052 case uses it, so 2051 must
	 * come first.
	 */
	private GatewayManage wayManage = null;

	/** alert dialog **/
	private AlertDialog longClickDialog;

	/** layout **/
	private FrameLayout mLayoutGroup;

	/** layout **/
	private LinearLayout mLayoutInput, mLayoutBottom;

	/**
	 * Shared by add and rename; curPos decides which of the two btn_ok performs.
	 */
	private EditText mEditName;

	/**
	 * Recreated each time a refresh or reconnect starts; message 100 dismisses whichever instance
	 * is current.
	 */
	private LoadingDialog loading;
	private MyScrollView mwScroll;

	private LayoutInflater inflater;

	private TextView mwMark;

	private TextView mwContent;
	/** * 是否中文 **/
	private boolean isCn = false;

	/**
	 * Public no-argument constructor that the framework uses to re-create the fragment.
	 */
	public MainGroupFragment() {
	}

	/** * 消息处理 **/
	public Handler mHandler = new Handler() {
		// Dispatches banner ticks, list clicks, gateway results and check-passed results by
		// msg.what; arg1 carries a position, group id or member id, and obj a name or payload.
		@Override
		public void handleMessage(Message msg) {
			// While paused every message but 100 (which closes the loading dialog) is dropped,
			// including gateway results, and the banner loop stops here until onResume queues it again.
			if (isPause && msg.what != 100) {
				return;
			}
			// Cancelling first keeps at most one tick pending, since MSG_UPDATE_IMAGE queues its
			// own replacement below.
			if (msg.what >= MSG_UPDATE_IMAGE && msg.what <= MSG_PAGE_CHANGED) {
				if (hasMessages(MSG_UPDATE_IMAGE)) {
					removeMessages(MSG_UPDATE_IMAGE);
				}
			}
			switch (msg.what) {
				// 刷新分组列表
				case 100: {
					// Sent 6000 ms after a refresh or reconnect starts, and let through while
					// paused so the dialog still closes.
					adapterGroup.notifyDataSetChanged();
					loading.dismiss();
				}
				break;
				case MSG_UPDATE_IMAGE: {
					if (curItem >= 0) {

						curItem = curItem + 1;
						mViewPager.setCurrentItem(curItem);
					}
					// Requeues itself, so the loop ticks every 3 seconds until a message is
					// dropped while paused.
					sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				}
				break;

				case MSG_BREAK_SILENT: {
					sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				}
				break;

				// 分组删除成功
				case 2012: {
					// arg1 is narrowed to short before the group is removed from the shared list.
					TApplication.instance.deleteGroup((short) msg.arg1);
					adapterGroup.notifyDataSetChanged();
				}
				break;

				// 删除当前分组
				case 2013: {
					// Uses curGroup as left by deleteDialog or a 2014 message.
					curGroup.deleteGroup(mHandler);
				}
				break;

				// 重命名当前分组
				case 2015: {
					// obj holds the new name as a String.
					curGroup.reName(mHandler, (String) msg.obj);
				}
				break;

				// 长按分组
				case 3023: {
					// Remembers the long-pressed row so the follow-up actions in doAllow act on
					// that group.
					curPos = msg.arg1;
					longClickItemDialog();
				}
				break;

				// 长按添加项
				case 3024: {
					longClickAddDialog();
				}
				break;

				// 点击分组
				case 3021: {
					// With checks on, the open goes through the check dialog with code 2080, which
					// doAllow ignores, so the group is not opened afterwards.
					if (TApplication.isAllowCheck) {
						TApplication.instance.checkAllowDialog(mContext, 2080);
						return;
					}
					int pos = msg.arg1;
					// pos indexes the shared grouplist, the same list the adapter shows.
					TApplication.instance.curGroupInfo = TApplication.instance.grouplist.get(pos);
					intent = new Intent(getActivity(), MainGridActivity.class);
					intent.putExtra("intent_type", "intent_type_show");
					startActivity(intent);
				}
				break;

				// 添加分组
				case 3022: {
					// Setting curPos to the list size marks add mode: addGroupOrReName sees curPos
					// not below the size and adds instead of renaming. Example: with 4 groups,
					// curPos becomes 4.
					curPos = TApplication.instance.grouplist.size();
					if (TApplication.isAllowCheck) {
						// doAllow has no case for 3022, so a passed check resends 3022 to this
						// handler through its default branch.
						TApplication.instance.checkAllowDialog(mContext, 3022);
						return;
					}

					mLayoutGroup.setVisibility(View.GONE);
					mLayoutInput.setVisibility(View.VISIBLE);
					mEditName.setText("");
				}
				break;

				// 添加分组失败
				case 2010: {
					String name = (String) msg.obj;
					Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
				}
				break;

				// 分组成员列表
				case 2005: {
					// obj is an int array of member ids; it is dropped when no group is current.
					int[] uidg = (int[]) msg.obj;
					if (curGroup != null) {
						curGroup.setMemberArray(uidg);
					}

				}
				break;

				// 更新分组
				case 2003: {
					TApplication.instance.updataGroup(true);
					adapterGroup.notifyDataSetChanged();
				}
				break;

				// 向新分组添加成员，分组未就绪时稍后重试
				case 2014: {
					String name = (String) msg.obj;
					// The group is looked up by name, so a newly added group is found once it
					// exists; until then the same member id and name are resent every 1000 ms.
					curGroup = TApplication.instance.getGroup(name);
					if (curGroup != null) {
						curGroup.addMember((short) msg.arg1);
					} else {
						sendMessageDelayed(obtainMessage(2014, msg.arg1, 0, msg.obj), 1000);
					}
				}
				break;

				// 获取到天气字符串
				case 1000: {
					// Stored so onSaveInstanceState carries it and setWeatherForBundle can replay
					// it after re-creation.
					saveBundle.putString(SAVE_KEY_WEATHER, msg.obj.toString());
				}
				break;

				// 网关升级标志
				case 2051: {
					// The file-based version check runs at most once, because the flag is cleared
					// whether or not it ran.
					if (TApplication.isFirstWayUpdata) {
						wayManage = new GatewayManage(mContext);
						Log.i("gss", "isFirstWayUpdata," + msg.obj);
						wayManage.getGateWayVersionForFile(mHandler, (String) msg.obj);
					}
					TApplication.isFirstWayUpdata = false;
				}
				break;

				// 获取网关版本
				case 2052: {
					Log.i("gss", "FBMSG_WAYUPDATA_GET_VERSION," + msg.obj);
					wayManage.showGatewayVersion(mHandler, mContext);
				}
				break;

				// 网关校验
				case 2053: {
					// Code 2061 leads to nothing further in doAllow.
					TApplication.instance.checkAllowDialog(mContext, 2061);
				}
				break;

				// 密码错误
				case 2055: {
					sendMyToast(getString(R.string.err_psw), mContext);
				}
				break;

				// 校验通过
				case 2054: {
					// arg2 of 0 shows the success toast, any other value passes silently; arg1 is
					// the code that picks the follow-up in doAllow.
					if (msg.arg2 == 0) {
						sendMyToast(getString(R.string.err_ok), mContext);
					}

					doAllow(msg.arg1);
				}
				break;
			}
		}

	};

	/** * 跳转 **/
	private void doAllow(int arg) {
		// Maps a checked code onto its action: 2063 rename, 2062 delete, 2069 add members, 2066 to
		// 2068 open the panel screen in a mode; 2061 and 2080 do nothing, and any other code is
		// resent to the handler.
		switch (arg) {
			case 2063: {
				// renameGroup runs first so curGroup is the chosen group and curPos stays inside
				// the list, making btn_ok rename rather than add.
				renameGroup();
				mLayoutGroup.setVisibility(View.GONE);
				mLayoutInput.setVisibility(View.VISIBLE);
				mEditName.setText("");
				return;
			}

			case 2062: {
				deleteDialog();
				return;
			}
			case 2069: {
				// curPos comes from the last long-press on a group row.
				TApplication.instance.curGroupInfo = TApplication.instance.grouplist.get(curPos);
				intent = new Intent(getActivity(), PanelRoomActivity.class);
				intent.putExtra("intent_type", "intent_type_add");
				startActivity(intent);
				return;
			}
			case 2067: {
				intent = new Intent(getActivity(), PanelRoomActivity.class);
				intent.putExtra("intent_type", "intent_type_out");
				startActivity(intent);
				return;
			}
			case 2068: {
				intent = new Intent(getActivity(), PanelRoomActivity.class);
				intent.putExtra("intent_type", "intent_type_in");
				startActivity(intent);
				return;
			}
			case 2066: {
				intent = new Intent(getActivity(), PanelRoomActivity.class);
				intent.putExtra("intent_type", "intent_type_all");
				startActivity(intent);
				return;
			}
			case 2061:
			case 2080: {
				return;
			}
			default: {
				mHandler.sendEmptyMessage(arg);

			}
		}
	}

	/**
	 * Order matters: mContext is set before initView builds the adapter, and setLanguage sets isCn
	 * before setWeatherForBundle reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_main, container, false);
		mContext = getActivity();
		initView(view);
		setLanguage();
		setWeatherForBundle(savedInstanceState);
		TApplication.instance.checkGateway();
		return view;
	}

	/** * 获取天气情况 **/
	private void setWeatherForBundle(Bundle savedInstanceState) {
		if (isCn) {
			// With saved state but no saved weather string, nothing is fetched.
			if (savedInstanceState != null) {
				Bundle bundle = savedInstanceState.getBundle(SAVE_KEY);
				if (bundle != null) {
					String weather = bundle.getString(SAVE_KEY_WEATHER);
					if (weather != null) {
						// A saved weather string is replayed as message 1000 instead of fetching
						// again. Weather is handled only for a Chinese locale.
						mHandler.sendMessage(mHandler.obtainMessage(1000, weather));
						// Adopts the restored bundle so the next onSaveInstanceState saves it
						// again.
						saveBundle = bundle;
					}
				}
			} else {
				// No saved state means a fresh fetch whose results come back to mHandler.
				WeatherUtil.getWeather(mHandler, false);
			}
		}
	}

	/** * 初始化界面 **/
	@SuppressLint("NewApi")
	private void initView(View view) {
		mwWeatherBody = view.findViewById(R.id.main_weather_body);
		mwReflush = (LinearLayout) view.findViewById(R.id.main_weather_reflush);
		mwInfo = (TextView) view.findViewById(R.id.main_weather_info);
		mwTemp = (TextView) view.findViewById(R.id.main_weather_temp);
		mwData = (TextView) view.findViewById(R.id.main_weather_data);
		mwHumidity = (TextView) view.findViewById(R.id.main_weather_humidity);
		mwTime = (TextView) view.findViewById(R.id.main_weather_time);
		mwImg = (ImageView) view.findViewById(R.id.main_weather_img);
		mwBanner = (ImageView) view.findViewById(R.id.main_banner);
		listview = (ListView) view.findViewById(R.id.listview_group);
		listview.setDivider(null);
		mwReflush.setOnClickListener(this);
		TApplication.instance.getDataForFile();
		adapterGroup = new MainGroupAdapter(mContext, TApplication.instance.grouplist, mHandler);
		listview.setAdapter(adapterGroup);

		mLayoutGroup = (FrameLayout) view.findViewById(R.id.layout_group);
		mLayoutInput = (LinearLayout) view.findViewById(R.id.layout_input);
		mLayoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);
		mEditName = (EditText) view.findViewById(R.id.edit_name);

		mwWeatherBody.setBackgroundDrawable(BitmapUtil.decodeResource(getResources(), R.drawable.main_weather_bg));
		mLayoutBottom.setBackgroundDrawable(BitmapUtil.decodeResource(getResources(), R.drawable.main_grid_bg));
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only saveBundle is written, under SAVE_KEY.
		outState.putBundle(SAVE_KEY, saveBundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The editor closes even for an empty name; in that case addGroupOrReName only shows a
			// toast.
			case R.id.btn_ok: {
				addGroupOrReName();
				mLayoutGroup.setVisibility(View.VISIBLE);
				mLayoutInput.setVisibility(View.GONE);
				TApplication.instance.hideInput(mEditName);
			}
			break;
			case R.id.btn_cancel: {
				mLayoutGroup.setVisibility(View.VISIBLE);
				mLayoutInput.setVisibility(View.GONE);
			}
			break;
			case R.id.main_weather_reflush: {
				if (Utils.isFastClick(1000)) {
					Log.i("msg", "isFastClick");
					return;
				}
				WeatherUtil.getWeather(mHandler, true);
				Log.i("msg", "isreflush");
			}
			break;
			case R.id.btn_dialog_rename: {
				longClickDialog.dismiss();
				// Each dialog button closes the dialog, then passes its code to checkAllowDialog;
				// doAllow maps the same code to the action.
				TApplication.instance.checkAllowDialog(mContext, 2063);
			}
			break;
			case R.id.btn_dialog_cancel: {
				longClickDialog.dismiss();
			}
			break;
			case R.id.btn_dialog_addmember: {
				longClickDialog.dismiss();
				TApplication.instance.checkAllowDialog(mContext, 2069);
			}
			break;
			case R.id.btn_dialog_delete: {
				longClickDialog.dismiss();
				TApplication.instance.checkAllowDialog(mContext, 2062);
			}
			break;
			case R.id.btn_dialog_remove_device: {
				longClickDialog.dismiss();
				TApplication.instance.checkAllowDialog(mContext, 2067);
			}
			break;
			case R.id.btn_dialog_reflush_device: {
				longClickDialog.dismiss();
				// Refresh shows a non-cancelable dialog that message 100 closes after 6000 ms,
				// whatever the gateway replies.
				TApplication.instance.FBReflush();
				loading = new LoadingDialog(mContext);
				loading.setLoadText(R.string.dialog_btn_load);
				loading.setCanceledOnTouchOutside(false);
				loading.setCancelable(false);
				loading.show();
				mHandler.sendEmptyMessageDelayed(100, 6000);
			}
			break;
			case R.id.btn_dialog_all_data: {
				longClickDialog.dismiss();
				TApplication.instance.checkAllowDialog(mContext, 2066);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before anything is queued, since handleMessage drops messages while it is set.
		isPause = false;
		if (isCn) {
			// Restarts the banner loop for a Chinese locale, because onPause let the loop die;
			// other locales get 1004 instead.
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
		} else {
			mHandler.sendEmptyMessage(1004);
		}
		// From here until onPause the application object holds this handler as msgHandler.
		TApplication.instance.msgHandler = mHandler;
		adapterGroup.notifyDataSetChanged();
		if (TApplication.isFirstWayUpdata) {
			TApplication.instance.serial.getGateWayInfo();
		}

		// After a long absence the gateway is reconnected behind a dialog that message 100 closes
		// after 6000 ms; a negative return also shows an error dialog on the current activity.
		if (Utils.isLongTimeOut()) {
			loading = new LoadingDialog(mContext);
			loading.setLoadText(R.string.dialog_btn_load);
			loading.setCanceledOnTouchOutside(false);
			loading.setCancelable(false);
			loading.show();
			int ret = TApplication.instance.reconnectGateway();
			mHandler.sendEmptyMessageDelayed(100, 6000);
			if (ret < 0) {
				TApplication.instance.sendDialog(AppManager.getAppManager().currentActivity(),
						getString(R.string.gateway_error),2);
			}
			Log.i("gss", "isLongTimeOut：" + ret);
		}
	}

	/**
	 * 执行pause
	 */
	@Override
	public void onPause() {
		// Set first, so handleMessage drops anything still queued except message 100.
		isPause = true;
		mHandler.sendEmptyMessage(MSG_KEEP_SILENT);
		TApplication.instance.msgHandler = null;
		super.onPause();
		Utils.isLongTimeOut();
	}

	/**
	 * 响应跳转效果
	 *
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 1 and 2 reach the superclass; other results are ignored.
		switch (requestCode) {
			case 1:
			case 2:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * A name that is empty after trimming only shows a toast. A curPos inside the list renames
	 * curGroup, as set by renameGroup; a curPos equal to the list size, as set by 3022, asks the
	 * gateway to add a group with that name.
	 */
	private void addGroupOrReName() {
		String name = mEditName.getText().toString().trim();
		if (name.isEmpty()) {
			sendMyToast(getString(R.string.toast_name_empty), mContext);
		} else if (curPos < TApplication.instance.grouplist.size()) {
			curGroup.reName(mHandler, name);
		} else {
			TApplication.instance.serial.addGroup(name);
		}
	}

	/**
	 * Stops member loading on the previous group before curGroup switches to the group at curPos
	 * in rename mode.
	 */
	private void renameGroup() {
		if (curGroup != null) {
			curGroup.cancelLoadMember();
		}
		curGroup = TApplication.instance.grouplist.get(curPos);
		curGroup.setReNameMode();
		TApplication.instance.updataDeviceFromGroup(curPos);
	}

	/**
	 * The four buttons reuse onClick; longClickDialog keeps this instance so each button can
	 * dismiss it.
	 */
	private void longClickItemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_main_item_long_click, null);
		builder.setView(layout);
		longClickDialog = builder.create();
		longClickDialog.show();

		layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_delete).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_rename).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_addmember).setOnClickListener(this);
	}

	/**
	 * Same pattern as longClickItemDialog, for the add row's device and data actions.
	 */
	private void longClickAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_other_item_long_click, null);
		builder.setView(layout);
		longClickDialog = builder.create();
		longClickDialog.show();

		layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_remove_device).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_reflush_device).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_all_data).setOnClickListener(this);
	}

	/**
	 * Resolves the group at curPos again by name so curGroup is the instance getGroup returns; the
	 * gateway delete runs only after the user confirms.
	 */
	public void deleteDialog() {
		if (curGroup != null) {
			curGroup.cancelLoadMember();
		}
		curGroup = TApplication.instance.grouplist.get(curPos);
		curGroup = TApplication.instance.getGroup(curGroup.getGroupName());
		curGroup.setDeleteMode();

		TApplication.instance.updataDeviceFromGroup(curPos);
		new AlertDialog.Builder(mContext).setTitle(R.string.dialog_delete_confirm)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						curGroup.deleteGroup(mHandler);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 判断语言
	 */
	private void setLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Sets isCn, which gates both the weather fetch and the banner loop.
		if (language.endsWith("zh")) {
			isCn = true;
		} else {
			isCn = false;
		}

	}

	@Override
	public void onDestroy() {
		TApplication.instance.isOnline = false;
		TApplication.instance.isFirstData = true;
		TApplication.instance.isPush = false;
		super.onDestroy();
	}

	protected void sendMyToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
