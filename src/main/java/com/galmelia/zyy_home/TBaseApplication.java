/*
 * Sets up the app at launch: it starts the imported SDKs, opens the private "app_config"
 * preferences behind the static config/editor pair, and registers a receiver that flags the app as
 * locked when the screen turns off. Most helpers read or commit through config/editor, so they
 * only work after onCreate has run. Screen width, height and window height are measured once from
 * an Activity and then cached in those preferences. A random UUID is also cached there, and text
 * files named "cache_<key>.data" in private storage serve as a disk cache. getIconResource turns a
 * DeviceInfo into an off/on drawable pair and picks one entry by device state.
 */
package com.galmelia.zyy_home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.fbee.zllctl.DeviceInfo;
import com.iflytek.cloud.SpeechUtility;
import com.jwkj.global.MyApp;
import com.thinkland.sdk.android.JuheSDKInitializer;
import com.galmelia.zyy_home.util.LockPatternUtils;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.StringUtils;
import com.elraVel.appname.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class TBaseApplication extends MyApp {
	private LockPatternUtils mLockPatternUtils;
	private InputMethodManager imm;
	/**
	 * Static so other code can reach the preferences without a reference to the application; both
	 * stay null until onCreate assigns them, and the single editor is reused and committed by
	 * every write helper.
	 */
	public static SharedPreferences config;
	public static SharedPreferences.Editor editor;
	public SensorManager sm;
	public HashMap<String, Object> appData = new HashMap<String, Object>();

	/**
	 * Nothing in this class sets it back to false; the receiver below only ever sets it to true.
	 */
	public static boolean isLocked = false; // 应用是否已锁屏
	public static boolean isVideoExit = false; // 视频界面是否已关闭
	public static boolean isFloatView = false; // 标识是否显示浮动窗口view

	LockScreenReceiver receiver;
	public int sensorType;

	@Override
	public void onCreate() {
		super.onCreate();
		mLockPatternUtils = new LockPatternUtils(this);
		// The SDK key is built as "appid=" followed by the app_id string resource.
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JuheSDKInitializer.initialize(getApplicationContext());
		NetManager.instance().init(this);

		// MODE_PRIVATE keeps the file readable only by this app; the editor is created once here
		// rather than per write.
		config = getSharedPreferences("app_config", Context.MODE_PRIVATE);
		editor = config.edit();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorType = 1;

		// Registered in code rather than in the manifest, because the system delivers the
		// screen-off broadcast only to receivers registered at runtime.
		receiver = new LockScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(receiver, filter);
	}

	class LockScreenReceiver extends BroadcastReceiver {
		// 屏幕关闭时标记为已锁屏
		public void onReceive(Context context, Intent intent) {
			// The filter holds a single action, but the check keeps any other intent from setting
			// the lock flag.
			if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
				isLocked = true;
			}

		}
	}

	public void onTerminate() {
		super.onTerminate();
		// The guard skips unregistering if onCreate never got as far as creating the receiver.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public void exit() {
	}

	/***
	 * 功能描述：隐藏虚拟键盘
	 */
	public void hideInput(View v) {
		// Hiding is skipped when the input method reports itself inactive; v only supplies the
		// window token.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 获取内存信息
	 */
	public void displayBriefMemory() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
	}

	/**
	 * 获取屏幕的宽高并保存
	 */
	public void getDisplaySize(Context ctx) {
		// ctx must be an Activity, because the cast throws for any other Context; the committed
		// values let later size calls answer without one.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		editor.putInt("displayWidth", dm.widthPixels);
		editor.putInt("displayHeight", dm.heightPixels);
		editor.commit();
		Log.i("path", "dm.widthPixels===" + dm.widthPixels + "    dm.heightPixels====" + dm.heightPixels);
	}

	/**
	 * 获取屏幕的宽
	 */
	public int getDisplayWidth(Context ctx) {
		// A stored 0 is read as "not measured yet". For example, on a 1080x1920 screen the first
		// call measures and returns 1080, and later calls read 1080 from preferences. This class
		// never refreshes the stored value.
		int displayWidth = config.getInt("displayWidth", 0);
		if (displayWidth == 0) {
			getDisplaySize(ctx);
			displayWidth = config.getInt("displayWidth", 0);
		}
		return displayWidth;
	}

	/**
	 * 获取屏幕的高
	 */
	public int getDisplayHeight(Context ctx) {
		int displayHeight = config.getInt("displayHeight", 0);
		if (displayHeight == 0) {
			getDisplaySize(ctx);
			displayHeight = config.getInt("displayHeight", 0);
		}
		return displayHeight;
	}
	
	/**
	 * Window height is the display height minus the top of the visible frame. For example,
	 * heightPixels 1920 with frame.top 72 caches 1848. Any value of 0 or less triggers a new
	 * measurement.
	 */
	public int getWindowHeight(Context ctx) {
		int window_height = config.getInt("window_height", 0);
		if(window_height <= 0) {
			DisplayMetrics dm = new DisplayMetrics();  
			((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);  
			Rect frame = new Rect();
			((Activity) ctx).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			window_height = dm.heightPixels - frame.top;
			editor.putInt("window_height", window_height);
			editor.commit();
		}
		return window_height;
	}

	/**
	 * 功能描述:获取包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {

		PackageInfo pi = null;

		try {
			PackageManager pm = this.getPackageManager();
			pi = pm.getPackageInfo(this.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		// Callers never get null: when the lookup fails they get an empty PackageInfo whose fields
		// hold their defaults.
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	/**
	 * 功能描述: 获取应用唯一标识
	 * 
	 * @return
	 */
	public String getAppId() {
		// getString returns "" for a missing key, so the first call generates a random UUID and
		// commits it. Every later call returns that same ID until the preferences are cleared.
		String uniqueID = getString("APP_UNIQUEID");
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setString("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/** 设置数据到SharedPreferences */
	public void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取SharedPreferences数据
	 */
	public String getString(String key) {
		// A missing key and a stored empty string both come back as ""; use containsKey to tell
		// them apart.
		return config.getString(key, "");
	}

	/** 是否存在此key */
	public Boolean containsKey(String key) {
		return config.contains(key);
	}

	/*
	 * 是否存在缓存文件
	 */
	public boolean isExistDatafile(String cachefile) {
		boolean exist = false;
		// setDiskCache, getDiskCache and deleteDiskCache all use this same naming, so a key maps
		// to one file in the app's private files directory.
		File data = getFileStreamPath("cache_" + cachefile + ".data");
		if (data.exists())
			exist = true;
		return exist;
	}

	/*
	 * 写入文件
	 */
	public void setDiskCache(String key, String text) throws IOException {
		FileOutputStream fos = null;
		try {
			// openFileOutput in MODE_PRIVATE replaces any earlier content. getBytes uses the
			// platform default charset, and getDiskCache decodes with the same default.
			fos = this.openFileOutput("cache_" + key + ".data", MODE_PRIVATE);
			fos.write(text.getBytes());
			fos.flush();
		} finally {
			try {
				// Errors from close are swallowed, so the exception that propagates is the one
				// from opening or writing.
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取文件
	 * 
	 * @param key
	 *            文件名
	 * @throws IOException
	 */
	public String getDiskCache(String key) throws IOException {
		FileInputStream fis = null;
		try {
			fis = this.openFileInput("cache_" + key + ".data");
			// For a local private file, available() gives the remaining length, so one buffer and
			// one read take in the whole file. A missing file makes openFileInput throw
			// FileNotFoundException to the caller.
			byte[] datas = new byte[fis.available()];
			fis.read(datas);
			return new String(datas);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取文件
	 * 
	 * @param key
	 *            文件名
	 * @throws IOException
	 */
	public String getIRDiskCache(String key) throws IOException {
		FileInputStream fis = null;
		try {
			// Unlike getDiskCache, the key is used as the file name as-is, without the cache_
			// prefix or the .data suffix.
			fis = this.openFileInput(key);
			byte[] datas = new byte[fis.available()];
			fis.read(datas);
			return new String(datas);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 功能描述:删除文件
	 * 
	 * @param key
	 *            文件名
	 */
	public void deleteDiskCache(String key) {
		File file;
		try {
			// A missing file is a no-op inside deleteFile, and any exception here is swallowed.
			file = getFileStreamPath("cache_" + key + ".data");
			this.deleteFile(file);
		} catch (Exception e) {
		}
	}

	/**
	 * 功能描述:删除缓存文件
	 * 
	 * @param f
	 */
	public void deleteFile(File f) {
		// Directories are emptied depth-first before they are deleted themselves, because
		// File.delete fails on a directory that still has entries.
		if (f.exists()) { // 判断是否存在
			if (f.isFile()) { // 判断是否是文件
				Log.d("path", "deleteFile>>  " + f.getName());
				f.delete();
			} else if (f.isDirectory()) { // 否则如果它是一个目录
				File[] files = f.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
				f.delete();
			}
		}
	}
	
	/**
	 * Each device id selects a two-entry array of off and on drawables; some ids refine the choice
	 * by a name keyword or the zone type. A uId of -1 always returns the add icon. Otherwise the
	 * state indexes the array, and an out-of-range state picks the last entry. For example, a
	 * device with id 0x0009 gives qy_chazuo_true for state 1, and also for state 5 or -1.
	 */
	public static int getIconResource(DeviceInfo dev) {
		int iconResource[] = null;
		int state = dev.getDeviceState();
		switch (dev.getDeviceId()) {
		case 0x0000:
		case 0x0002:
		case 0x0100:
			// Keywords are tested in order and the first match wins, so a name containing both 灯
			// and 门 gets the 灯 pair.
			if (dev.getDeviceName().contains("灯")) {
				iconResource = new int[] { R.drawable.qy_dengguang, R.drawable.qy_dengguang_ture };
			} else if (dev.getDeviceName().contains("机械")) {
				iconResource = new int[] { R.drawable.qy_jixieshou_false, R.drawable.qy_jiexieshou_ture };
			} else if (dev.getDeviceName().contains("水")) {
				iconResource = new int[] { R.drawable.qy_shuilongtou_guan, R.drawable.qy_shuilongrou_kai };
			} else if (dev.getDeviceName().contains("影音")) {
				iconResource = new int[] { R.drawable.qy_dianyingyuan_false, R.drawable.qy_dianying_ture };
			} else if (dev.getDeviceName().contains("门")) {
				iconResource = new int[] { R.drawable.qy_men_false, R.drawable.qy_kaimen_ture };
			} else {
				iconResource = new int[] { R.drawable.qy_kaiguan_false, R.drawable.qy_kaiguan_ture };
			}
			break;
		case 0x0004:
			iconResource = new int[] { R.drawable.qy_changjing_false, R.drawable.qy_changjing_ture };
			break;
		case 0x0009: // 插座
			iconResource = new int[] { R.drawable.qy_chazuo_false, R.drawable.qy_chazuo_true };
			break;
		case 0x000A:
			iconResource = new int[] { R.drawable.qy_suo_false, R.drawable.qy_suo_ture };// 门锁
			break;
		case 0x0060:
			iconResource = new int[] { R.drawable.qy_menci_false, R.drawable.qy_menci_ture };
			// The contact-sensor pair is the default for this id; a 风雨 name replaces it.
			if (dev.getDeviceName().contains("风雨")) {
				iconResource = new int[] { R.drawable.qy_fengyu_false, R.drawable.qy_fengyu_ture };
			}
			break;
		case 0x0101:
		case 0x0102:
		case 0x0105:
		case 0x0110:
		case 0x0200:
		case 0x0210:
		case 0x0220:
			// Both entries are the same drawable, so the state does not change the icon for these
			// ids.
			iconResource = new int[] { R.drawable.qy_dengguang, R.drawable.qy_dengguang };
			break;
		case 0x0106:
		case 0x0107:
			iconResource = new int[] { R.drawable.qy_rentihongwai_false, R.drawable.qy_rentihongwai_ture };
			break;
		case 0x0161:
			iconResource = new int[] { R.drawable.qy_yaokong_false, R.drawable.qy_yaokong_true };
			break;
		case 0x0162: // 土窗
			iconResource = new int[] { R.drawable.device_tuchuang_false, R.drawable.device_tuchuang_true };
			break;
		case 0x0202:
			if (dev.getDeviceName().contains("升降帘")) {
				iconResource = new int[] { R.drawable.qy_shangxia_false, R.drawable.qy_shenjiang_ture };
			} else {
				iconResource = new int[] { R.drawable.qy_chuanglian, R.drawable.qy_chuanglian_ture };// 窗帘电机
			}
			break;
		case 0x0300:
		case 0x0302:
			iconResource = new int[] { R.drawable.qy_wenshidu_false, R.drawable.qy_wenshidu_ture };
			break;
		case 0x0301:
			iconResource = new int[] { R.drawable.qy_aircondition_false, R.drawable.qy_aircondition_true };
			break;
		case 0x0308: // 可燃气体
			iconResource = new int[] { R.drawable.qy_keranqit_false, R.drawable.qy_keranqiti_ture };
			break;
		case 0x0309: // PM2.5
			iconResource = new int[] { R.drawable.device_pm25_false, R.drawable.device_pm25_true };
			break;
		case 0x0310:
			iconResource = new int[] { R.drawable.qy_yangan_false, R.drawable.qy_yangan_ture };
			break;
		case 0x0311:
		case 0x0312:
			iconResource = new int[] { R.drawable.qy_fengyu_false, R.drawable.qy_fengyu_ture };
			break;
		case 0x0313:
			iconResource = new int[] { R.drawable.qy_yangan_false, R.drawable.qy_yangan_ture };
			break;
		case 0x0314:
		case 0x0315:
		case 0x0316:
		case 0x0317:
		case 0x0318:
			iconResource = new int[] { R.drawable.qy_youduqiti, R.drawable.qy_youdu_ture };
			break;
		case 0x0319:
		case 0x0320:
		case 0x0340:
			iconResource = new int[] { R.drawable.device_dianzhen_false, R.drawable.device_dianzhen_true };
			break;
		case 0x0400:
		case 0x0403:
			iconResource = new int[] { R.drawable.device_shenguang_false, R.drawable.device_shenguang_true };
			break;
		case 0x0402:
			// 按防区类型选择图标
			switch (dev.getZoneType() & 0xffff) {
			case 0x000D:
				iconResource = new int[] { R.drawable.qy_rentihongwai_false, R.drawable.qy_rentihongwai_ture };
				break;
			case 0x0015:
				iconResource = new int[] { R.drawable.qy_menci_false, R.drawable.qy_menci_ture };
				if (dev.getDeviceName().contains("风雨")) {
					iconResource = new int[] { R.drawable.qy_fengyu_false, R.drawable.qy_fengyu_ture };
				}
				break;
			case 0x0028:
				iconResource = new int[] { R.drawable.qy_yangan_false, R.drawable.qy_yangan_ture };
				break;
			case 0x002A:
				iconResource = new int[] { R.drawable.qy_shuijin_false, R.drawable.qy_shuijin_ture };
				break;
			case 0x002B:
				iconResource = new int[] { R.drawable.qy_keranqit_false, R.drawable.qy_keranqiti_ture };
				break;
			case 0x002C:
			case 0x002D:
			case 0x0115:
			case 0x0225:
				iconResource = new int[] { R.drawable.qy_baojing_false, R.drawable.qy_baojing_true };
				break;
			case 0x8001:
				iconResource = new int[] { R.drawable.qy_youduqiti, R.drawable.qy_youdu_ture };
				break;
			default:
				if (dev.getDeviceName().contains("计量")) {
					iconResource = new int[] { R.drawable.device_baojing_false, R.drawable.device_baojing_true };
				} else {
					iconResource = new int[] { R.drawable.qy_kaiguan_false, R.drawable.qy_kaiguan_ture };
				}
				break;
			}
			break;
		// Unlisted ids leave the array null, and the fallback below gives them the switch pair.
		default:
			break;
		}
		if (iconResource == null) {
			iconResource = new int[] { R.drawable.qy_kaiguan_false, R.drawable.qy_kaiguan_ture };
		}
		// This check runs after an array has been chosen, so the add icon overrides any device id.
		if (dev.getUId() == -1) {
			return R.drawable.qy_add;
		}
		return state < iconResource.length && state >= 0 ? iconResource[state]
				: iconResource[iconResource.length - 1];
	}
}
