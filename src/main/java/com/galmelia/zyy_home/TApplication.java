/*
 * Application-wide singleton that owns the connection to a smart-home gateway through the
 * native-backed Serial object and keeps the app's in-memory model of devices, scenes, groups,
 * timers, zones and IR codes. Requests go out through serial, and replies come back as broadcasts
 * that SmsBroadCastReceiver sends, by their "type" extra, to the doReceiver* methods. Those
 * methods fill the underscore-prefixed lists and notify the current screen through msgHandler with
 * numeric message codes, throttled by sendMsgHandler. The updata* methods then copy or filter the
 * private lists into the public ones screens read, so a fetch must come before an update. The
 * class also keeps lists and an alarm log as JSON in private files, posts push-notification
 * options with Volley, and drives the password dialogs that check against a string stored on the
 * gateway.
 */
package com.galmelia.zyy_home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.GroupInfo;
import com.fbee.zllctl.IRDataInfo;
import com.fbee.zllctl.SenceInfo;
import com.fbee.zllctl.Serial;
import com.fbee.zllctl.TaskDeviceAction;
import com.fbee.zllctl.TaskInfo;
import com.fbee.zllctl.TimerInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvomex.zyyzn.activity.AlarmMessage;
import com.melvomex.zyyzn.bean.AlarmBean;
import com.melvomex.zyyzn.bean.HostPow;
import com.melvomex.zyyzn.engine.SectorBean;
import com.melvomex.zyyzn.engine.Test;
import com.galmelia.zyy_home.constant.AppConstant;
import com.galmelia.zyy_home.constant.AppManager;
import com.galmelia.zyy_home.data.DataManager;
import com.galmelia.zyy_home.model.Doc;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.JPushRegisterUtil;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.StringUtils;
import com.elraVel.appname.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TApplication extends TBaseApplication {
	private static final String TAG = "[App]";
	private static final boolean DEBUG = false;
	/**
	 * Extra milliseconds added to every throttle window in sendMsgHandler; with times 0 a repeat
	 * message is held back 300 ms.
	 */
	private static final int timeSendMsg = 300;
	
	/**
	 * Shared across the process and created on first use by getVolleyRequestQueue, so read it
	 * through that method rather than directly.
	 */
	public static RequestQueue mRequestQueue; // Volley请求队列
	private SmsBroadCastReceiver smsBroadCastReceiver;
	
	/**
	 * Set in onCreate before anything else runs; static helpers such as getDiffTime dereference
	 * it, so they require the application to have been created.
	 */
	public static TApplication instance;
	public Serial serial;
	/**
	 * Zone view rebuilt by updataSectorTask as TimerInfo entries: the zone name goes in taskName,
	 * the zone number in timeId and the defence flag in alarm.
	 */
	public ArrayList<TimerInfo> sectorlist = new ArrayList<TimerInfo>();

	/**
	 * The underscore lists are written by the broadcast handlers as gateway replies arrive; the
	 * public lists below are snapshots that updata* methods rebuild from them for screens.
	 */
	private List<SenceInfo> _scencelist = new ArrayList<SenceInfo>();// 接收
	private List<GroupInfo> _grouplist = new ArrayList<GroupInfo>();// 接收
	public List<DeviceInfo> _devicelist = new ArrayList<DeviceInfo>();// 接收
	private List<TimerInfo> _timerlist = new ArrayList<TimerInfo>();// 定时接收
	private List<TaskInfo> _tasklist = new ArrayList<TaskInfo>();// 情景接收
	private List<IRDataInfo> _irlist = new ArrayList<IRDataInfo>();// 红外遥控接收

	/**
	 * Snapshot lists handed to screens; they only change when an updata*, refresh or delete method
	 * refills them.
	 */
	public List<SenceInfo> scencelist = new ArrayList<SenceInfo>();
	public List<GroupInfo> grouplist = new ArrayList<GroupInfo>();
	public List<DeviceInfo> devicelist = new ArrayList<DeviceInfo>();
	public List<TimerInfo> timerlist = new ArrayList<TimerInfo>();
	/**
	 * timertimerlist holds timers of types 1 to 3 and tasktimerlist those of types 4 to 6, both
	 * split out of _timerlist.
	 */
	public List<TimerInfo> timertimerlist = new ArrayList<TimerInfo>();
	public List<TimerInfo> tasktimerlist = new ArrayList<TimerInfo>();
	/**
	 * Filled by doSectordata when the gateway reports zones after getZONEInfos; cleared before
	 * each zone request.
	 */
	public ArrayList<SectorBean> tasksectorlist = new ArrayList<SectorBean>();
	public List<IRDataInfo> irdatalist = new ArrayList<IRDataInfo>();
	public List<Map<String, Object>> irtypelist = new ArrayList<Map<String, Object>>();
	public List<DeviceInfo> addGropDevicelists = new ArrayList<DeviceInfo>();

	/**
	 * Name lists kept index-parallel to scencelist, grouplist and devicelist; every method that
	 * refills one of those also refills its name list.
	 */
	public List<String> scenceName = new ArrayList<String>();
	public List<String> groupName = new ArrayList<String>();
	public List<String> deviceName = new ArrayList<String>();

	private List<Object> ids = new ArrayList<Object>();
	/**
	 * Uids of IR-capable devices chosen by setAllIRUid.
	 */
	public List<Integer> irUidList = new ArrayList<Integer>();

	/**
	 * Ids of the group and scene whose members were last requested; -1 until then. The member and
	 * scene-detail handlers forward a reply only when its id matches.
	 */
	private short groupId = -1;
	private short scenceId = -1;
	/**
	 * curGroupInfo must be set before calling the no-argument updataDeviceFromGroup.
	 */
	public DeviceInfo curDeviceInfo;
	public GroupInfo curGroupInfo;

	/**
	 * allowName holds text typed or received for the password check; allowPsw is replaced by the
	 * gateway's user string when it arrives, and "admin" is used until then.
	 */
	public String allowName = "";
	private String allowPsw = "admin";
	/**
	 * mainId becomes 1 after a correct local password or when the host permission list is empty;
	 * otherwise checkHostPow reads it from the entry that matches the login account.
	 */
	public int allowId = 0;
	public int mainId = 0;

	/**
	 * Handler of the screen currently listening; when null, every notification below is dropped
	 * without error.
	 */
	public Handler msgHandler = null;
	public static List<String> mSmatchIndexList = new ArrayList<String>();
	public static List<String> mCmdDataList = new ArrayList<String>();

	public static List<String> mIndexList = new ArrayList<String>();
	public static List<List<String>> mAllModelIndexList = new ArrayList<List<String>>();

	public String ver;
	
	/**
	 * Seconds left in the join countdown that foreachWayIn counts down once per second.
	 */
	public int curSecend = 0;
	/**
	 * Single worker thread, so gateway commands given to it run off the UI thread and in the order
	 * they were submitted.
	 */
	public ExecutorService singleThreadPool = Executors
			.newSingleThreadExecutor();
	/**
	 * Maps a uid to the scene id bound to it; filled by doBindSid.
	 */
	HashMap<Integer, Integer> sidHashMap = new HashMap<Integer, Integer>();

	/**
	 * Maps a uid to its list of target uids; filled by doBindUid.
	 */
	HashMap<Integer, ArrayList<Integer>> uidArrayList = new HashMap<Integer, ArrayList<Integer>>();

	public static boolean isFloatView = false;
	public static boolean isFirstWayUpdata = true;
	/**
	 * When true, the password dialogs are shown; LinkServer clears it and sets it again only for a
	 * LAN connection with no account.
	 */
	public static boolean isAllowCheck = false;
	public static boolean isAllowDefault = false;
	/**
	 * The first device, scene or group callback after start-up sees this true and clears all three
	 * private lists, dropping anything loaded from file.
	 */
	public boolean isFirstData = true;
	/**
	 * While true, every device reported by the gateway is also recorded in addDeviceInfos and
	 * listStrings; foreachWayIn resets it when its countdown ends.
	 */
	public boolean isAddDevice = false;
	public ArrayList<DeviceInfo> addDeviceInfos = new ArrayList<DeviceInfo>();
	public ArrayList<String> listStrings = new ArrayList<String>();


	static {
		// Loads the native library when the class is loaded, so it is present before onCreate
		// creates the first Serial.
		System.loadLibrary("zllcmd");
	}


	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		serial = new Serial();
		serial.setmContext(getApplicationContext());
		smsBroadCastReceiver = new SmsBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		// Gateway replies arrive as broadcasts with this action; each one carries a "type" extra
		// that SmsBroadCastReceiver switches on.
		filter.addAction("com.feibi.callback");
		registerReceiver(smsBroadCastReceiver, filter);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (smsBroadCastReceiver != null) {
			unregisterReceiver(smsBroadCastReceiver);
		}
	}


	@Override
	public void exit() {
		super.exit();
		serial.releaseSource();
		
	}

    /**
     * Overwrites the whole file in app-private storage with the platform default encoding; every
     * exception is caught and printed, so the declared IOException never reaches callers.
     */
    public void writeFile(String fileName, String writestr) throws IOException {
        try {
            FileOutputStream fout = openFileOutput(fileName, MODE_PRIVATE);
            byte[] bytes = writestr.getBytes();
            fout.write(bytes);
            fout.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Read-modify-write of the whole alarm log: the stored list is loaded, one entry stamped
     * "yyyy-MM-dd HH:mm:ss" with the given type is appended, and the full list is written back as
     * JSON. isAlarm passes type 1 for an alarm and 2 for low battery.
     */
    public void addToFile(String string, int type) {
    	ArrayList<AlarmBean> alarmBeans=getAlarmBeans();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        AlarmBean alarmBean = new AlarmBean(date,string,type);
        alarmBeans.add(alarmBean);
        Gson gson=new Gson();
    	String jsonNames=gson.toJson(alarmBeans);
    	try {
			instance.writeFile("alarmlistzpsh", jsonNames);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }


	/**
	 * readFile returns "" when the file is missing or unreadable, so the length check yields an
	 * empty list on first run rather than a parse error.
	 */
	public ArrayList<AlarmBean> getAlarmBeans() {
		ArrayList<AlarmBean> alarmBeans=new ArrayList<AlarmBean>();
        Gson gson = new Gson();
        String jsonNames = null;
				try {
					jsonNames = instance.readFile("alarmlistzpsh");
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(jsonNames.length()>1){
				alarmBeans=gson.fromJson(jsonNames,new TypeToken<List<AlarmBean>>(){}.getType());
				}
		return alarmBeans;
	}
	

    /**
     * Reads fin.available() bytes in a single read and decodes them as UTF-8; on any exception the
     * result stays "".
     */
    public String readFile(String fileName) throws IOException {
        String res = "";
        try {
            FileInputStream fin = openFileInput(fileName);
            if (!fin.equals(null)) {
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                res = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Writes each private list as JSON only when it is non-empty, so an empty list leaves the
     * previous file in place rather than wiping it.
     */
    public void saveDataToFile( ) {
        Log.i("gss","saveDataToFile()");
        Log.i("gss", TAG+"grouplist:" + _grouplist.size());
        Log.i("gss", TAG+"scencelist:" + _scencelist.size());
        Log.i("gss", TAG+"devicelist:" + _devicelist.size());
        if(_devicelist.size()!=0){
        Gson gson=new Gson();
        String jsonNames=gson.toJson(_devicelist);
        	try {
    			writeFile("devicelist", jsonNames);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
    	if(_scencelist.size()!=0){
            Gson gson=new Gson();
            String jsonNames=gson.toJson(_scencelist);
        	try {
    			writeFile("scencelist", jsonNames);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            }
        if(_grouplist.size()!=0){
            Gson gson=new Gson();
            String jsonNames=gson.toJson(_grouplist);
            	try {
        			writeFile("grouplist", jsonNames);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
                }
    }
    
    /**
     * Devices are loaded back into the private _devicelist, but scenes and groups go straight into
     * the public scencelist and grouplist, so screens can show them before the gateway answers.
     */
    public void getDataForFile(){
        Log.i("gss","getDataForFile()");
        Gson gson=new Gson();
        String jsonNames = null;
        try {
            jsonNames = readFile("devicelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(jsonNames.length()>1){
        	_devicelist=gson.fromJson(jsonNames,new TypeToken<List<DeviceInfo>>(){}.getType());
        }
        String jsonScence = null;
        try {
        	jsonScence = readFile("scencelist");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(jsonScence.length()>1){
        	scencelist=gson.fromJson(jsonScence,new TypeToken<List<SenceInfo>>(){}.getType());
        }
        String jsonGroup = null;
        try {
        	jsonGroup = readFile("grouplist");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(jsonGroup.length()>1){
        	grouplist=gson.fromJson(jsonGroup,new TypeToken<List<GroupInfo>>(){}.getType());
        	}
        Log.i("gss", TAG+"grouplist:" + grouplist.size());
        Log.i("gss", TAG+"scencelist:" + scencelist.size());
        Log.i("gss", TAG+"devicelist:" + _devicelist.size());

    }
	
	/**
	 * Connects on a new thread. Mode 1 finds gateways on the LAN, mode 2 logs in remotely with
	 * account and psw, and mode 3 reconnects by the IP and serial id stored by an earlier mode 1.
	 * The handler gets 200 when ret > 0, 201 when ret is -3 and 202 otherwise; for example mode 2
	 * without a network sets ret -2 and sends 202.
	 */
	public void LinkServer(final Handler handler, final int mode,
			final String account, final String psw) {
		// Reset on the caller's thread before the worker starts, so screens see the flags cleared
		// at once.
		isFirstWayUpdata = false;
		isAllowCheck = false;

		new Thread() {
			@Override
			public void run() {
				int ret = -1;
				if (mode == 1) {
					ret = serial.connectLANZll();
					// A LAN connection without an account turns the password check on.
					if (account == null) {
						isFirstWayUpdata = true;
						isAllowCheck = true;
					}

					// A positive ret counts the gateways found; the first one is reconnected by
					// IP, and its IP and serial id are committed to the preferences that mode 3
					// reads back.
					if (ret > 0){
						String []boxip = serial.getGatewayIps(ret);
						String []boxsnid = serial.getBoxSnids(ret);
						// No serial id returned means no gateway can be chosen, so the attempt is
						// treated as -2 and reported as 202.
						if (boxsnid.length > 0){
							ret = serial.connectLANZllByIp(boxip[0], boxsnid[0]);
							editor.putString("dev_fb_ip", boxip[0]).commit();
							editor.putString("dev_fb_snid", boxsnid[0]).commit();
						}						
						else
							ret = -2;
					}
					
				} else if (mode == 2) {
					if (NetManager.instance().isNetworkConnected())
						ret = serial.connectRemoteZll(account, psw);
					else
						ret = -2;
				}else if (mode == 3) 
				{
					String ip = config.getString("dev_fb_ip", "");
					String snid = config.getString("dev_fb_snid", "");
					ret = serial.connectLANZllByIp(ip, snid);
				}
				// Each list is cleared before its request because the gateway answers
				// asynchronously through the broadcast handlers, which append; clearing afterwards
				// could drop replies already received.
				if (ret > 0) {
					setLanguage();
					grouplist.clear();
					scencelist.clear();
					timertimerlist.clear();
					tasktimerlist.clear();
					_devicelist.clear();
					serial.getDevices();

					_scencelist.clear();
					serial.getSences();

					_grouplist.clear();
					serial.getGroups();

					_tasklist.clear();
					serial.getTasks();

					_timerlist.clear();
					serial.getTimers();

					tasksectorlist.clear();
					serial.getZONEInfos();
				}

				handler.sendEmptyMessage(ret > 0 ? 200 : (ret == -3 ? 201
						: 202));
			}
		}.start();
	}

	/**
	 * Language type 1 for a locale whose language code ends in "zh", 0 for every other locale.
	 */
	private void setLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		if (locale.getLanguage().endsWith("zh")) {
			serial.setLanguageType(1);
		} else {
			serial.setLanguageType(0);
		}
	}

	/**
	 * The same full clear-and-request sequence LinkServer runs after a successful connect, without
	 * reconnecting.
	 */
	public void FBReflush() {
		grouplist.clear();
		scencelist.clear();
		timertimerlist.clear();
		tasktimerlist.clear();
		_devicelist.clear();
		serial.getDevices();

		_scencelist.clear();
		serial.getSences();

		_grouplist.clear();
		serial.getGroups();

		_tasklist.clear();
		serial.getTasks();

		_timerlist.clear();
		serial.getTimers();

		tasksectorlist.clear();
		serial.getZONEInfos();
	}

	public void DeviceReflush() {
		_devicelist.clear();
		serial.getDevices();
	}

	/**
	 * The list is cleared at once on the caller's thread, but the request waits time milliseconds
	 * on a new thread; zero or negative means no wait.
	 */
	public void SenceReflush(final long time) {
		_scencelist.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (time > 0) {
					SystemClock.sleep(time);
				}
				serial.getSences();
			}
		}).start();
	}

	public void TimerReflush() {
		_tasklist.clear();
		serial.getTasks();

		_timerlist.clear();
		serial.getTimers();

		tasksectorlist.clear();
		serial.getZONEInfos();
	}

	public void IrReflush() {
		_irlist.clear();
		serial.getAllIRdataName();
	}

	/**
	 * Throttles each message code through a timestamp stored in appData under "msg_" plus the
	 * code. The first call sends at once; a call within times + 300 ms of the stored time queues
	 * one delayed message unless one is already pending; a later call sends at once and moves the
	 * timestamp. With times 0, calls at t=0 and t=100 send at t=0 and at about t=400, and the
	 * delayed send leaves the timestamp unchanged.
	 */
	public void sendMsgHandler(int what, int times) {
		if (msgHandler != null) {
			String key = "msg_" + what;
			if (instance.appData.containsKey(key)) {
				Long cur = System.currentTimeMillis();
				Long start = (Long) instance.appData.get(key);
				if (cur - start > times + timeSendMsg) {
					instance.appData.put(key, cur);
					msgHandler.sendEmptyMessage(what);
				} else {
					if (!msgHandler.hasMessages(what)) {
						msgHandler.sendEmptyMessageDelayed(what, times
								+ timeSendMsg);
					}
				}
			} else {
				Long cur = System.currentTimeMillis();
				instance.appData.put(key, cur);
				msgHandler.sendEmptyMessage(what);
			}
		}
	}

	/**
	 * Mode 1 rebuilds plain timers, 2 task timers and 3 zones; any other mode does nothing.
	 */
	public void updataTimer(boolean isReflush, int mode) {
		if (mode == 1) {
			updataTimerTimer(isReflush);
		} else if (mode == 2) {
			updataTimerTask(isReflush);
		} else if (mode == 3) {
			updataSectorTask(isReflush);
		}
	}
	/**
	 * With isReflush false the zones are re-requested first, but replies arrive later by
	 * broadcast, so the rebuild below sees only the entries tasksectorlist already holds at that
	 * moment.
	 */
	public void updataSectorTask(boolean isReflush) {
		if (!isReflush) {
			tasksectorlist.clear();
			serial.getZONEInfos();
		}
		sectorlist.clear();
		for(int i = 0; i < tasksectorlist.size(); i++)
		{
			TimerInfo timerInfo = new TimerInfo();
			timerInfo.setTaskName(tasksectorlist.get(i).getZoneName());
			timerInfo.setTimeId(tasksectorlist.get(i).getZone());
			timerInfo.setAlarm(tasksectorlist.get(i).getIsdefense());
			sectorlist.add(timerInfo);
			Log.i("gss","updataSectorTask");
		}

	}

	/**
	 * Keeps the cached list unless a rebuild is forced or the list is empty; only timer types 1, 2
	 * and 3 are taken.
	 */
	public void updataTimerTimer(boolean isReflush) {
		if (isReflush || timertimerlist.size() <= 0) {
			timertimerlist.clear();
			for (TimerInfo ti : _timerlist) {
				if (ti.getTimerType() == 1 || ti.getTimerType() == 2
						|| ti.getTimerType() == 3) {
					timertimerlist.add(ti);
				}
			}
		}
	}

	/**
	 * Same caching rule as updataTimerTimer, taking timer types 4, 5 and 6.
	 */
	public void updataTimerTask(boolean isReflush) {
		if (isReflush || tasktimerlist.size() <= 0) {
			tasktimerlist.clear();
			for (TimerInfo ti : _timerlist) {
				if (ti.getTimerType() == 4 || ti.getTimerType() == 5
						|| ti.getTimerType() == 6) {
					tasktimerlist.add(ti);
				}
			}
		}
	}

	/**
	 * Removes only from the private list; tasktimerlist and timertimerlist keep the entry until
	 * their next rebuild.
	 */
	public void deleteTimer(TimerInfo ti) {
		_timerlist.remove(ti);
	}

	/**
	 * Rebuilds only when forced or empty, refilling scencelist and scenceName together so their
	 * indexes stay aligned.
	 */
	public void updataScence(boolean isReflush) {
		if (isReflush || scencelist.size() <= 0) {
			scencelist.clear();
			scenceName.clear();
			for (SenceInfo si : _scencelist) {
					scenceName.add(si.getSenceName());
					scencelist.add(si);
			}
		}
	}

	/**
	 * Removes only from the private list; scencelist keeps the scene until updataScence rebuilds
	 * it.
	 */
	public void deleteScence(SenceInfo si) {
		_scencelist.remove(si);
	}

	/**
	 * Same rule as updataScence for groups and groupName.
	 */
	public void updataGroup(boolean isReflush) {
		if (isReflush || grouplist.size() <= 0) {
			grouplist.clear();
			groupName.clear();
			for (GroupInfo gi : _grouplist) {
					groupName.add(gi.getGroupName());
					grouplist.add(gi);
			}
		}
	}

	/**
	 * A null uids array leaves both lists untouched; otherwise only devices whose uid is in the
	 * array are kept, in _devicelist order.
	 */
	public void updataDevice(int[] uids) {
		if (uids != null) {
			devicelist.clear();
			deviceName.clear();
			for (DeviceInfo di : _devicelist) {
				if (StringUtils.inArray(di.getUId(), uids)) {
					deviceName.add(di.getDeviceName());
					devicelist.add(di);
				}
			}
		}
	}

	/**
	 * Copies every known device and its name into the public lists without filtering.
	 */
	public void updataDevice() {
		devicelist.clear();
		deviceName.clear();
		for (DeviceInfo di : _devicelist) {

			deviceName.add(di.getDeviceName());
			devicelist.add(di);

		}
	}

	/**
	 * Keeps devices that report a sensor, leaving out those with device id 4.
	 */
	public void updataDeviceInSensor() {
		deviceName.clear();
		devicelist.clear();
		for (DeviceInfo di : _devicelist) {
			if (di.hasSensor > 0 && di.getDeviceId() != 4) {
				deviceName.add(di.getDeviceName());
				devicelist.add(di);
			}
		}
	}

	/**
	 * Keeps only devices with no sensor, the complement of the hasSensor test in
	 * updataDeviceInSensor except for device id 4.
	 */
	public void updataDeviceOutSensor() {
		devicelist.clear();
		deviceName.clear();
		for (DeviceInfo di : _devicelist) {
			if (di.hasSensor == 0) {
				deviceName.add(di.getDeviceName());
				devicelist.add(di);
			}
		}
	}

	/**
	 * Collects sensors first and removes them in a second loop, because removing inside the first
	 * loop would throw ConcurrentModificationException. deviceName is not trimmed, so it stops
	 * matching devicelist by index.
	 */
	public void removeDeviceBySensor() {
		List<DeviceInfo> sensorlist = new ArrayList<DeviceInfo>();
		for (DeviceInfo di : devicelist) {
			if (di.hasSensor > 0) {
				sensorlist.add(di);
			}
		}
		for (DeviceInfo di : sensorlist) {
			devicelist.remove(di);
		}
	}

	/**
	 * Marks every known device as a member or not by whether its uid is in uids; the flags are set
	 * on the shared DeviceInfo objects, so other views of _devicelist see them too. A null array
	 * changes nothing.
	 */
	public void updataDeviceList(int[] uids) {
		if (uids != null) {
			devicelist.clear();
			for (DeviceInfo di : _devicelist) {
				if (StringUtils.inArray(di.getUId(), uids)) {
					di.isMember = true;
					di.isMemberBase = true;
				} else {
					di.isMember = false;
					di.isMemberBase = false;
				}
				devicelist.add(di);
			}
		}
	}

	/**
	 * Clears the membership flags on every known device and lists them all.
	 */
	public void updataDeviceList() {
		devicelist.clear();
		for (DeviceInfo di : _devicelist) {
			di.isMember = false;
			di.isMemberBase = false;
			devicelist.add(di);
		}
	}

	/**
	 * The device lists are reset even when pos is out of range; only in range is scenceId recorded
	 * and the scene's details requested, so doReceiverSenceDetails forwards 2004 for this scene.
	 */
	public void updataDeviceFromScence(int pos) {
		devicelist.clear();
		deviceName.clear();
		devicelist.addAll(_devicelist);
		if (scencelist.size() > pos) {
			scenceId = scencelist.get(pos).getSenceId();
			String name = scencelist.get(pos).getSenceName();
			serial.getSenceDetails(scenceId, name);
		}
	}

	/**
	 * Records groupId so that doReceiverGroupMember forwards the member reply as 2005; an
	 * out-of-range pos sends nothing.
	 */
	public void updataDeviceFromGroup(int pos) {
		if (grouplist.size() > pos) {
			groupId = grouplist.get(pos).getGroupId();
			serial.getGroupMember(groupId, null);
		}
	}

	public void updataDeviceFromGroup() {
		groupId = curGroupInfo.getGroupId();
		serial.getGroupMember(groupId, null);
	}

	/**
	 * A null array selects every IR device; otherwise only IR devices whose uid is in the array
	 * are kept.
	 */
	public void setAllIRUid(int[] uid) {
		irUidList.clear();
		if (uid == null) {
			for (DeviceInfo di : instance._devicelist) {
				if (di.isIR()) {
					irUidList.add(di.getUId());
				}
			}
		} else {
			for (DeviceInfo di : instance._devicelist) {
				if (di.isIR())
					if (StringUtils.inArray(di.getUId(), uid))
						irUidList.add(di.getUId());
			}
		}
	}

	/**
	 * The loop breaks right after remove, which keeps the for-each iterator from throwing. When
	 * found, the private list is cleared and the groups are requested again from the gateway.
	 */
	public void deleteGroup(short gid) {
		boolean isDelete = false;
		for (GroupInfo gi : _grouplist) {
			if (gi.getGroupId() == gid) {
				_grouplist.remove(gi);
				isDelete = true;
				break;
			}
		}
		if (isDelete) {
			_grouplist.clear();
			serial.getGroups();
		}
		// The rooms shown go by position in grouplist, so the deleted one leaves it at once.
		for (GroupInfo gi : grouplist) {
			if (gi.getGroupId() == gid) {
				grouplist.remove(gi);
				break;
			}
		}
	}

	// -------------------------------------------------setState
	public int setDeviceState(int uid, int state) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == uid) {
				if (di.getDeviceId() == 10)
					serial.setGatedoorState(di, 1, (state + "").getBytes());
				else
					serial.setDeviceState(di, state);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Asynchronous form: the command is queued on singleThreadPool and runs after earlier queued
	 * commands.
	 */
	public void setDeviceState(final DeviceInfo info, final int state) {
		singleThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				serial.setDeviceState(info, state);
			}
		});
	}

	/**
	 * Negative arguments skip their part. A non-negative level is sent first, then hue with
	 * saturation when both are non-negative, or hue alone as a colour temperature when sat is
	 * negative; for example (uid, 300, -1, 50) sets level 50, then colour temperature 300. Byte
	 * casts keep only the low 8 bits.
	 */
	public int setDeviceHueSat(int uid, int hue, int sat, int level) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == uid) {
				if (level >= 0)
					serial.setDeviceLevel(di, (byte) level);
				if (hue >= 0 && sat >= 0)
					serial.setDeviceHueSat(di, (byte) hue, (byte) sat);
				if (hue >= 0 && sat < 0)
					serial.SetColorTemperature(di, hue);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Clears every device's selection flag while copying all devices into the public lists.
	 */
	public void initSelectDevice() {
		devicelist.clear();
		deviceName.clear();
		for (DeviceInfo di : _devicelist) {
			di.isSelect = false;
			deviceName.add(di.getDeviceName());
			devicelist.add(di);
		}
	}

	/**
	 * Returns 0 when no device has the uid.
	 */
	public short getDeviceID(int uid) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == uid)
				return di.getDeviceId();
		}
		return 0;
	}

	/**
	 * Returns a new empty DeviceInfo, not null, when the uid is unknown, so callers cannot tell a
	 * miss from a blank device without checking its fields.
	 */
	public DeviceInfo getDevice(int uid) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == uid)
				return di;
		}
		return new DeviceInfo();
	}

	/**
	 * A null name matches a device whose name is also null; a miss returns an empty DeviceInfo, as
	 * by uid.
	 */
	public DeviceInfo getDevice(String uname) {
		for (DeviceInfo di : _devicelist) {
			if (uname != null ? uname.equals(di.getDeviceName()) : di.getDeviceName() == null)
				return di;
		}
		return new DeviceInfo();

	}

	public List<DeviceInfo> getDeviceList(short deviceId) {
		List<DeviceInfo> lDeviceInfos = new ArrayList<DeviceInfo>();
		
		for (DeviceInfo di : _devicelist) {
			if (di.getDeviceId() == deviceId)
				lDeviceInfos.add(di);
		}
		return lDeviceInfos;
	}

	/**
	 * Returns the live private list, not a copy, so changes made by callers change the app's
	 * device model.
	 */
	public List<DeviceInfo> getDeviceList() {
		return _devicelist;
	}
	
	/**
	 * Picks devices whose id is in a fixed set; checkGateway registers push options for exactly
	 * this set.
	 */
	public List<DeviceInfo> getSenseDeviceList() {
		List<DeviceInfo> listPush = new ArrayList<DeviceInfo>();
		List<DeviceInfo> list = TApplication.instance.getDeviceList();
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i).getDeviceId() == 1026)
					|| (list.get(i).getDeviceId() == 262)
					|| (list.get(i).getDeviceId() == 263)
					|| (list.get(i).getDeviceId() == 769)
					|| (list.get(i).getDeviceId() == 770)
					|| (list.get(i).getDeviceId() == 776)
					|| (list.get(i).getDeviceId() == 777)
					|| (list.get(i).getDeviceId() == 784)
							) {
				listPush.add(list.get(i));
			}
		}
		return listPush;
	}

	public String getDeviceName(int id) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == id) {
				return di.getDeviceName();
			}
		}
		return "";
	}

	public String getGroupName(short id) {
		for (GroupInfo gi : _grouplist) {
			if (gi.getGroupId() == id) {
				return gi.getGroupName();
			}
		}
		return "";
	}

	/**
	 * Returns null when no group has the name, unlike getGroupName, which returns "".
	 */
	public GroupInfo getGroup(String name) {
		for (GroupInfo info : _grouplist) {
			if (info.getGroupName().equals(name)) {
				return info;
			}
		}
		return null;
	}

	public String getScenceName(short id) {
		for (SenceInfo si : _scencelist) {
			if (si.getSenceId() == id) {
				return si.getSenceName();
			}
		}
		return "";
	}

	/**
	 * Returns null when no scene has the id.
	 */
	public SenceInfo getScence(short id) {
		for (SenceInfo si : _scencelist) {
			if (si.getSenceId() == id) {
				return si;
			}
		}
		return null;
	}

	/**
	 * Scene, group and device names in that order, then the stored voice names, with duplicates
	 * kept.
	 */
	public List<String> getAllNames() {
		List<String> allNames = new ArrayList<String>();
		for (SenceInfo scence : _scencelist) {
			allNames.add(scence.getSenceName());
		}
		for (GroupInfo group : _grouplist) {
			allNames.add(group.getGroupName());
		}
		for (DeviceInfo device : _devicelist) {
			allNames.add(device.getDeviceName());
		}
		allNames.addAll(DataManager.getAllVoiceName(instance));

		return allNames;
	}

	/**
	 * Each call sends permitJoin while seconds remain, decrements curSecend and arms a one-second
	 * Timer that calls it again while curSecend > 0 and a handler exists. Starting at 3 gives
	 * permitJoin three times and message 2027 twice, then the final tick ends add mode and clears
	 * listStrings.
	 */
	public void foreachWayIn() {
		if (curSecend > 0) {
			singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Log.i("gss", "serial:suc");
					serial.permitJoin();
				}
			});
		}
		curSecend--;
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Log.i("gss", "foreachWayIn:"+curSecend);
				if (msgHandler != null && curSecend > 0) {
					msgHandler.sendMessage(msgHandler
							.obtainMessage(2027));
					timer.cancel();
					foreachWayIn();
				} else {
					timer.cancel();
					instance.isAddDevice = false;
					instance.listStrings.clear();
				}
			}
		};
		timer.schedule(timerTask, 1000);
	}

	/**
	 * Sector 101 without a "ret" extra is a zone report and is appended to tasksectorlist; with
	 * "ret", 1 shows the success toast and any other value the failure toast. Sector 102 is only
	 * logged.
	 */
	public void doSectordata(Intent intent) {
		int sector = intent.getIntExtra("sector", -1);
		if (sector != -1) {
			if (sector == 101) {
				String zoneName = intent.getStringExtra("zoneName");
				byte zone = intent.getByteExtra("zone", (byte) -1);
				byte isdefense = intent.getByteExtra("isdefense", (byte) -1);
				byte isret = intent.getByteExtra("ret", (byte) -1);
				if (isret == -1) {
					Log.i("doSectordata", zoneName + "," + zone + ","
							+ isdefense + "," + "return");
					tasksectorlist.add(new SectorBean(zoneName, zone, isdefense));
				} else {
					if (isret == 1) {
						sendMyToast(AppManager.getAppManager().currentActivity(),
								getString(R.string.sector_add_suc));
					} else {
						sendMyToast(AppManager.getAppManager().currentActivity(),
								getString(R.string.sector_add_fail));
					}

				}
			} else if (sector == 102) {
				String zoneName = intent.getStringExtra("zoneName");
				byte zone = intent.getByteExtra("zone", (byte) -1);
				byte isdefense = intent.getByteExtra("isdefense", (byte) -1);
				byte[] taskId = intent.getByteArrayExtra("taskId");
				byte[] taskIsAble = intent.getByteArrayExtra("taskIsAble");
				Log.i("doSectordata", zoneName + "," + zone + "," + isdefense
						+ "," + Arrays.toString(taskId) + ","
						+ Arrays.toString(taskIsAble));

			}
		}
	}

	/**
	 * A missing target array leaves any earlier mapping for the uid unchanged; otherwise it is
	 * replaced.
	 */
	public void doBindUid(Intent intent) {
		int uid = intent.getIntExtra("uid", -1);
		int[] tarUid = intent.getIntArrayExtra("tarUid");
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (tarUid != null) {
			for (int i = 0; i < tarUid.length; i++) {
				list.add(tarUid[i]);
			}
			uidArrayList.put(uid, list);
		}
	}

	/**
	 * Missing extras are stored as -1, so a reply without a uid maps key -1.
	 */
	public void doBindSid(Intent intent) {
		int uid = intent.getIntExtra("uid", -1);
		int sceneId = intent.getIntExtra("sceneId", -1);
		sidHashMap.put(uid, sceneId);
	}

	/**
	 * -1 when the uid has no bound scene.
	 */
	public int getBindByUid(int uid) {
		return sidHashMap.get(uid) != null ? sidHashMap.get(uid) : -1;
	}

	/**
	 * null when the uid has no bound targets.
	 */
	public ArrayList<Integer> getBindByArrayUid(int uid) {
		return uidArrayList.get(uid);
	}

	public void doReceiverDoor(Intent intent) {

	}

	/**
	 * Device report handler: known scene-switch name variants are reset to the base name locally
	 * and on the gateway, a device arriving during add mode is recorded, and the device is put
	 * into _devicelist by uid.
	 */
	public void doReceiverDevice(Intent intent) {
		final DeviceInfo di = (DeviceInfo) intent.getSerializableExtra("dinfo");
		
		if (di.getDeviceName().equals("场景开关1") || di.getDeviceName().equals("场景开关2")
				|| di.getDeviceName().equals("场景开关3")
				|| di.getDeviceName().equals("场景开关4")) 
		{
			Log.d("gss", "getDeviceName:"+di.getDeviceName());
			di.setDeviceName("场景开关");
			// The rename is sent on the command thread; di already carries the base name, so the
			// lists below store the renamed object.
			singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					serial.ChangeDeviceName(di, "场景开关".getBytes());
				}
			});
		}
		
		if (isAddDevice){
			addDeviceInfos.add(di);
			listStrings.add(di.getDeviceName());
		}
		// First data after start-up: the stale lists are cleared, including any loaded from file,
		// and the gateway counts as online.
		if (isFirstData) {
			isOnline = true;
			_grouplist.clear();
			_devicelist.clear();
			_scencelist.clear();
			isFirstData = false;
			Log.d("gss", "isFirstData");
		}
		DeviceInfo tempDeviceInfo = getDeviceInfo(di.getUId());
		if (tempDeviceInfo != null) {
			// update
			if (tempDeviceInfo.getDeviceId() != 0x0161) {
				byte hasSensor = di.hasSensor;
			}
			// An update replaces the old object and moves it to the end of the list, so device
			// order follows the order of reports; only a new uid posts 2001.
			_devicelist.remove(tempDeviceInfo);
			_devicelist.add(di);
		} else {
			// add
			_devicelist.add(di);
			sendMsgHandler(2001, 0);
		}
	}

	/**
	 * Returns null when the uid is unknown, unlike getDevice, which returns an empty object.
	 */
	public DeviceInfo getDeviceInfo(int uid) {
		Iterator<DeviceInfo> localIterator = this._devicelist.iterator();
		while (localIterator.hasNext()) {
			DeviceInfo localDeviceInfo = localIterator.next();
			if (uid == localDeviceInfo.getUId()) {
				return localDeviceInfo;
			}
		}
		return null;
	}

	/**
	 * A known scene id only has its name updated, with 2002 sent when the name changed. A new
	 * scene is added only when it has a non-empty name, and then both the throttled 2002 and an
	 * immediate message 1 are sent.
	 */
	public void doReceiverSence(Intent intent) {
		if (isFirstData) {
			_grouplist.clear();
			_devicelist.clear();
			_scencelist.clear();
			isFirstData = false;
			isOnline = true;
			Log.d("gss", "isFirstData");
		}
		short id = intent.getShortExtra("id", (short) -1);
		boolean exists = false;
		for (SenceInfo si : _scencelist) {
			if (si.getSenceId() == id) {
				exists = true;
				String name = intent.getStringExtra("name");
				if (!si.getSenceName().equals(name)) {
					si.setSenceName(name);
					sendMsgHandler(2002, 0);
				}
				break;
			}
		}
		if (intent.getStringExtra("name") != null
				&& !intent.getStringExtra("name").equals("")) {
			if (!exists) {
				SenceInfo senceInfo = new SenceInfo();
				senceInfo
						.setSenceId(intent.getShortExtra("id", (short) -1));
				senceInfo.setSenceName(intent.getStringExtra("name"));
				_scencelist.add(senceInfo);
				sendMsgHandler(2002, 0);
				if (msgHandler != null)
					msgHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Same pattern as scenes: the received object is kept in groupInfo, a rename posts 2003, and a
	 * new named group posts 2003 and message 1. When the group asks for it through checkUpdata,
	 * its members are requested too.
	 */
	public void doReceiverGroup(Intent intent) {
		if (isFirstData) {
			_grouplist.clear();
			_devicelist.clear();
			_scencelist.clear();
			isFirstData = false;
			isOnline = true;
			Log.d("gss", "isFirstData");
		}
		groupInfo = (GroupInfo) intent.getSerializableExtra("gInfo");
		short id = groupInfo.getGroupId();
		boolean exists = false;
		for (GroupInfo gi : _grouplist) {
			if (gi.getGroupId() == id) {
				exists = true;
				if (!gi.getGroupName().equals(groupInfo.getGroupName())) {
					gi.setGroupName(groupInfo.getGroupName());
					sendMsgHandler(2003, 0);
				}
				break;
			}
		}
		if (groupInfo.getGroupName() != null
				&& !groupInfo.getGroupName().equals("")) {
			if (!exists) {
				_grouplist.add(groupInfo);
				sendMsgHandler(2003, 0);
				if (groupInfo.checkUpdata())
					serial.getGroupMember(id, null);
				if (msgHandler != null)
					msgHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Replies for any group other than the last requested groupId are ignored; the member uid
	 * array is sent as the message object.
	 */
	public void doReceiverGroupMember(Intent intent) {
		short id = intent.getShortExtra("id", (short) -1);
		if (id == groupId) {
			if (msgHandler != null)
				msgHandler
				.sendMessage(msgHandler.obtainMessage(
						2005,
						intent.getIntArrayExtra("uid")));
		}
	}

	/**
	 * Members are stored on the matching scene for every reply, but only the scene chosen last by
	 * updataDeviceFromScence is forwarded as 2004 with its uid array.
	 */
	public void doReceiverSenceDetails(Intent intent) {
		short id = intent.getShortExtra("id", (short) -1);
		SenceInfo senceInfo = getScence(id);
		if (senceInfo != null) {
			senceInfo.setMemberArray(intent.getIntArrayExtra("uid"),
					intent.getByteArrayExtra("data1"),
					intent.getByteArrayExtra("data2"),
					intent.getByteArrayExtra("data3"),
					intent.getByteArrayExtra("data4"),
					intent.getByteArrayExtra("irId"),
					intent.getByteArrayExtra("delaytime"));
			Log.i("gss", "setMemberArray:"+Arrays.toString(intent.getIntArrayExtra("uid"))+",");
			if (id == scenceId) {
				if (msgHandler != null)
					msgHandler
					.sendMessage(msgHandler.obtainMessage(
							2004,
							intent.getIntArrayExtra("uid")));
			}
		}
	}

	/**
	 * Updates every entry with the uid and then sends 2006 with arg1 the state and arg2 the uid,
	 * even when no device matched.
	 */
	public void doReceiverDeviceState(Intent intent) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == intent.getIntExtra("uid", 0)) {
				di.setDeviceState((byte) intent.getIntExtra("state", 0));

			}
		}
		if (msgHandler != null)
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2006,
					intent.getIntExtra("state", -1),
					intent.getIntExtra("uid", -1)));
	}

	/**
	 * Same shape as the state handler, sending 2011 with the level.
	 */
	public void doReceiverDeviceLevel(Intent intent) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == intent.getIntExtra("uid", 0)) {
				di.setDeviceLeveL((byte) intent.getIntExtra("level", 0));
			}
		}
		if (msgHandler != null)
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2011,
					intent.getIntExtra("level", -1),
					intent.getIntExtra("uid", -1)));
	}

	/**
	 * Same shape, sending 2024 with the hue.
	 */
	public void doReceiverDeviceHue(Intent intent) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == intent.getIntExtra("uid", 0)) {
				di.setDeviceHue((byte) intent.getIntExtra("hue", 0));
			}
		}
		if (msgHandler != null)
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2024,
					intent.getIntExtra("hue", -1),
					intent.getIntExtra("uid", -1)));
	}

	/**
	 * Same shape, sending 2025 with the saturation.
	 */
	public void doReceiverDeviceSat(Intent intent) {
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == intent.getIntExtra("uid", 0)) {
				di.setDeviceSat((byte) intent.getIntExtra("sat", 0));
			}
		}
		if (msgHandler != null)
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2025,
					intent.getIntExtra("sat", -1),
					intent.getIntExtra("uid", -1)));
	}

	/**
	 * Timer types 3 to 6 are matched by type and task name; all other types by type and TaskId. A
	 * new entry of the other types gets its type from what the uid names: 1 for a known device, 2
	 * for a known group id (uid cast to short), otherwise the type sent. For example uid 5 that is
	 * not a device but is group 5 becomes type 2.
	 */
	public void doReceiverDeviceTimer(Intent intent) {
		byte taskId = intent.getByteExtra("TaskId", (byte) -1);
		byte timerType = intent.getByteExtra("timerType", (byte) -1);
		boolean exists = false;

		if (timerType != 3 && timerType != 4 && timerType != 5 && timerType != 6) {
			for (TimerInfo ti : _timerlist) {
				if (timerType == ti.getTimerType() && ti.getTimeId() == taskId) {
					exists = true;
					ti.setInfo(intent.getIntExtra("uid", -1),
							intent.getByteExtra("workMode", (byte) -1),
							intent.getByteExtra("h", (byte) -1),
							intent.getByteExtra("m", (byte) -1),
							intent.getByteExtra("s", (byte) -1),
							intent.getByteExtra("taskTye", (byte) -1),
							(byte) intent.getIntExtra("data1", -1),
							(byte) intent.getIntExtra("data2", -1));
					ti.setAddressMode(intent.getByteExtra("addrMode",
							(byte) -1));
					break;
				}
			}
			if (!exists) {
				TimerInfo timerInfo = new TimerInfo();
				timerInfo.setInfo(intent.getIntExtra("uid", -1),
						intent.getByteExtra("workMode", (byte) -1),
						intent.getByteExtra("h", (byte) -1),
						intent.getByteExtra("m", (byte) -1),
						intent.getByteExtra("s", (byte) -1),
						intent.getByteExtra("taskTye", (byte) -1),
						(byte) intent.getIntExtra("data1", -4),
						(byte) intent.getIntExtra("data2", -5));
				timerInfo.setTimeId(intent.getByteExtra("TaskId", (byte) -1));

				timerInfo.setAddressMode(intent.getByteExtra("addrMode",
						(byte) -1));

				int uid = intent.getIntExtra("uid", -1);
				String name = getDeviceName(uid);

				if (name.length() > 0)
					timerInfo.setTimerType((byte) 1);
				else if (getGroupName((short) uid).length() > 0)
					timerInfo.setTimerType((byte) 2);
				else {

					timerInfo.setTimerType(intent.getByteExtra("timerType",
							(byte) -1));

				}

				timerInfo.setTaskName("");
				_timerlist.add(timerInfo);
			}
		} else {
			// Task timers also carry a device action, an alarm flag and a condition scene id, all
			// set on both the update and add paths.
			String taskName = intent.getStringExtra("taskName");
			for (TimerInfo ti : _timerlist) {
				if (timerType == ti.getTimerType()
						&& taskName.equals(ti.getTaskName())) {
					exists = true;
					ti.setInfo(intent.getIntExtra("uid", -1),
							intent.getByteExtra("workMode", (byte) -1),
							intent.getByteExtra("h", (byte) -1),
							intent.getByteExtra("m", (byte) -1),
							intent.getByteExtra("s", (byte) -1),
							intent.getByteExtra("taskTye", (byte) -1),
							(byte) intent.getIntExtra("data1", -1),
							(byte) intent.getIntExtra("data2", -1));
					TaskDeviceAction tda = new TaskDeviceAction(
							intent.getIntExtra("taskUid", -1),
							intent.getShortExtra("taskDeviceId", (short) -1),
							intent.getByteExtra("taskCondition1", (byte) -1),
							intent.getIntExtra("taskData1", -1),
							intent.getByteExtra("taskCondition2", (byte) -1),
							intent.getIntExtra("taskData2", -1));
					ti.setTaskAction(tda);

					ti.setAlarm(intent.getByteExtra("alarm", (byte) -1));

					ti.setConditionSid(intent.getIntExtra("uid", -1),
							intent.getIntExtra("conditionSid", -1));
					break;
				}
			}
			if (!exists) {
				TimerInfo timerInfo = new TimerInfo();
				timerInfo.setInfo(intent.getIntExtra("uid", -1),
						intent.getByteExtra("workMode", (byte) -1),
						intent.getByteExtra("h", (byte) -1),
						intent.getByteExtra("m", (byte) -1),
						intent.getByteExtra("s", (byte) -1),
						intent.getByteExtra("taskTye", (byte) -2),
						(byte) intent.getIntExtra("data1", -3),
						(byte) intent.getIntExtra("data2", -4));
				timerInfo.setTimerType(intent.getByteExtra("timerType",
						(byte) -1));
				timerInfo.setTaskName(taskName);
				TaskDeviceAction tda = new TaskDeviceAction(
						intent.getIntExtra("taskUid", -1),
						intent.getShortExtra("taskDeviceId", (short) -1),
						intent.getByteExtra("taskCondition1", (byte) -1),
						intent.getIntExtra("taskData1", -1),
						intent.getByteExtra("taskCondition2", (byte) -1),
						intent.getIntExtra("taskData2", -1));
				timerInfo.setTaskAction(tda);

				timerInfo.setAlarm(intent.getByteExtra("alarm", (byte) -1));

				timerInfo.setConditionSid(intent.getIntExtra("uid", -1),
						intent.getIntExtra("conditionSid", -1));
				_timerlist.add(timerInfo);
			}
		}
		// One throttled 2009 per callback, whether a timer was updated or added.
		sendMsgHandler(2009, 0);
	}

	/**
	 * Existing tasks are matched only when their type is 3 and their id equals TaskId; a new task
	 * is added and its details are requested by name.
	 */
	public void doReceiverDeviceTask(Intent intent) {
		byte taskId = intent.getByteExtra("TaskId", (byte) -1);
		boolean exists = false;
		for (TaskInfo ti : _tasklist) {
			if (3 == ti.getTaskType() && ti.getTaskId() == taskId) {
				exists = true;
				ti.setTaskName(intent.getStringExtra("taskName"));
				break;
			}
		}
		if (!exists) {
			TaskInfo taskInfo = new TaskInfo(intent.getByteExtra("taskType",
					(byte) -1), intent.getStringExtra("taskName"),
					intent.getShortExtra("taskId", (short) -1));
			_tasklist.add(taskInfo);
			serial.getTaskInfo(intent.getStringExtra("taskName"));
		}
	}

	/**
	 * The gateway's user string with "##" removed becomes the password. If allowName is empty,
	 * which setAllowDialog arranges, it is copied there so that dialog can check the current
	 * password; if it equals the name typed in checkAllowDialog, isAllowCheck takes the value of
	 * isAllowDefault.
	 */
	public void doReceiverUserString(Intent intent) {
		allowPsw = intent.getStringExtra("userString").replaceAll("##", "");
		if (allowName.equals("")) {
			allowName = allowPsw;
		} else if (allowName.equals(allowPsw)) {
			isAllowCheck = isAllowDefault;
		}
	}

	public void doReceiverSensorData(Intent intent) {
		int uid = intent.getIntExtra("uid", -1);
		DeviceInfo device = null;
		for (DeviceInfo di : _devicelist) {
			if (di.getUId() == uid) {
				int data = intent.getIntExtra("data", -1);
				// The char extras default to '0', which is 48 as an int, when absent.
				int attribID = intent.getCharExtra("attribID", '0');
				int clusterId = intent.getCharExtra("clusterId", '0');
				Log.i("gss2", "doReceiverSensorData:"+data+" uId = "+uid+" ,clusterId="+clusterId+" ,attribID="+attribID);
				di.setSensordata(clusterId, data);
				di.setClusterId(clusterId);
				di.setAttribID(attribID);
				// For device id 0x0302 attribID packs the temperature in its low 16 bits and the
				// humidity in its high bits, both in hundredths; 294914350 gives 2350 and 4500,
				// shown as 23.5 ℃ and 45.0 %. The text is only logged.
				if (di.getDeviceId() == 0x0302 && attribID != 0){
					int temp = attribID & 0xffff;
		    		int hum = attribID >> 16;
					String tString = ((float)temp/100) + " ℃" + "\n" + ((float)hum/100) + " %";
					Log.i("gss", "addToFile:"+tString);
				}
				device = di;
				break;
			}
		}

		// Device 769 also sends message 1 so the screen reloads.
		if (device != null && device.getDeviceId() == 769)
			if (msgHandler != null)
				msgHandler.sendEmptyMessage(1);
		// isAlarm handles security sensors itself; every other matched device is sent to the
		// screen as 2026 with the DeviceInfo object.
		if (device != null && !isAlarm(device))
			if (msgHandler != null)
				msgHandler.sendMessage(msgHandler.obtainMessage(
						2026, device));
	}

	/**
	 * Learning progress: arg1 is the total length, arg2 the length received so far, obj the data
	 * bytes.
	 */
	public void doReceiverIRstudy(Intent intent) {
		byte[] irData = intent.getByteArrayExtra("data");
		int irLen = intent.getIntExtra("IRlen", 0);
		int irCurLen = intent.getIntExtra("IRcurlen", 0);
		if (msgHandler != null) {
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2016, irLen, irCurLen, irData));
		}
	}

	/**
	 * Each received code is appended, stored through DataManager and sent as 2017.
	 */
	public void doReceiverIRData(Intent intent) {
		IRDataInfo info = (IRDataInfo) intent.getSerializableExtra("data");
		_irlist.add(info);
		DataManager.saveIRData(this, info);
		if (msgHandler != null) {
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2017, 0, 0, info));
		}
	}
	
	/**
	 * Index 0 holds the gateway serial id, 1 its user name and 2 its password; the push requests
	 * and reconnectGateway use 1 and 2. The entries stay null until doWayUpdata runs.
	 */
	public String[] wayString = new String[3];

	/**
	 * A gateway-info reply marks the gateway online and sends 2051 with the version string as its
	 * object.
	 */
	public void doWayUpdata(Intent intent) {
		ver = intent.getStringExtra("exter_ver");
		Log.i("gss", "doWayUpdata: "+isOnline);
		byte [] snid = intent.getByteArrayExtra("snid");
		byte [] uname = intent.getByteArrayExtra("uname");
		byte [] passwd = intent.getByteArrayExtra("passwd");
		wayString[0] = Test.byteArrayToString(snid);
		wayString[1] = Test.byteArrayToString(uname);
		wayString[2] = Test.byteArrayToString(passwd);
		Log.i("gss", "snid: "+wayString[0]+"uname: "+wayString[1]);
		if (!isOnline ) {
			isOnline = true;	
		}
		if (msgHandler != null) {
			msgHandler.sendMessage(msgHandler.obtainMessage(
					2051, 0, 0, ver));
		}
	}
	
	public List<Doc> devData = new ArrayList<>();
	public int posDevData = -1;
	public List<HostPow> hostPows = new ArrayList<>();
	public List<Integer> pushUids = new ArrayList<>();
	public boolean isOnline = false;
	/**
	 * One-shot check 10 seconds later: if the gateway is online by then, run the first-start
	 * handling and register push option "1" for every sensor device; if not, nothing is retried.
	 */
	public void checkGateway(){
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Log.i("gss","checkGateway: "+isOnline);
				if (isOnline) {
					isFirstStart();
					postPushOption(getSenseDeviceList(), "1", "", "");
				}
			}
		};
		timer.schedule(timerTask, 10000);
	}
	
	/**
	 * Asks the push server which uids are registered, then treats a missing "isFirst" ("-1") or a
	 * stored gateway user name that differs from wayString[1] as a first start: the new
	 * credentials are stored, push registration starts and the lists are written to file.
	 */
	protected void isFirstStart(){
		TApplication.instance.queryPushUids();
		SharedPreferences preferences = getSharedPreferences("login_info",
				android.content.Context.MODE_APPEND);
		String isFirst = preferences.getString("isFirst", "-1");
		String isPushString = preferences.getString("isPushString", "-1");
		String wayName = preferences.getString("wayName", "-1");
		String wayPassword =preferences.getString("wayPassword", "-1");
		Log.i("gss", "isFirstStart: "+isFirst+","+wayName);
		boolean isFirstEdit = ((isFirst.equals("-1")) || (!wayName.equals(wayString[1])));
	    if (isFirstEdit) {
	    	 // 首次启动，或者切换了网关
			isFirst = "1";
			isPushString="1";
			wayName = wayString[1];
			wayPassword = wayString[2];
			preferences.edit().putString("isPushString", isPushString).commit();
			preferences.edit().putString("isFirst", isFirst).commit();
			preferences.edit().putString("wayName", wayName).commit();
			preferences.edit().putString("wayPassword", wayPassword).commit();
			Log.i("gss", "isFirstStart: "+isFirst+","+wayName);
			JPushRegisterUtil.instance().startRegister();
			saveDataToFile();
		}
	}
	
	/**
	 * Sends one POST per device with the gateway credentials, uid and option; nothing is sent when
	 * the list is empty or the gateway is offline, and the replies are only logged.
	 */
	public void postPushOption(final List<DeviceInfo> list,
			final String pushoption, final String AppTAG, final String aID) {
		Log.i("gss", "stringRequestPostHttpExample:"); 
		String url = "https://www.fbeecloud.com/c2/jpush.php";
		// The same array as wayString, not a copy, and getParams runs only when Volley builds the
		// request, so the values sent are those present at that moment.
		final String[]wayInfo = wayString;
		if(list.size()!=0 && isOnline){
			for (int i = 0; i < list.size(); i++) {
				final int index = i;
				Log.i("gss","getUId:"+list.get(i).getUId());
				Log.i("gss","getDeviceName:"+list.get(i).getDeviceName());
				StringRequest stringRequest = new StringRequest(Method.POST, url,
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.i("gss", "onResponse:" + response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws com.android.volley.AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userNo", wayInfo[1]);
						map.put("userPass", wayInfo[2]);
						map.put("uid", list.get(index).getUId() + "");
						map.put("pushoption", pushoption);
						map.put("AppSN", "15");
						map.put("AppTAG", AppTAG);
						map.put("aID", aID);
						return map;
					}
				};
				getVolleyRequestQueue().add(stringRequest);
			}
		}
	}

	/**
	 * Collects one uid per element of "item", -1 for an element without one; the other fields are
	 * read but not used. On a JSON error the uids collected so far are returned.
	 */
	protected List<Integer> getJSONdataForResponse(String json) {
		List<Integer> uidlList = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("userNo")) {
				Log.i("gss", "userNo:" + jsonObject.getString("userNo"));
			}
			if (jsonObject.has("total")) {
				Log.i("gss", "total:" + jsonObject.getString("total"));
			}
			if (jsonObject.has("item")) {
				JSONArray items = new JSONArray(
						jsonObject.getString("item"));
				for (int i = 0; i < items.length(); i++) {
					JSONObject jObject = items.getJSONObject(i);

					String saddr = "";
					if (jObject.has("saddr")) {
						saddr = jObject.getString("saddr");
					}
					String sep = "";
					if (jObject.has("sep")) {
						sep = jObject.getString("sep");
					}
					String cid = "";
					if (jObject.has("cid")) {
						cid = jObject.getString("cid");
					}
					String pushoption = "";
					if (jObject.has("pushoption")) {
						pushoption = jObject.getString("pushoption");
					}
					String appsn = "";
					if (jObject.has("appsn")) {
						appsn = jObject.getString("appsn");
					}
					String apptag = "";
					if (jObject.has("apptag")) {
						apptag = jObject.getString("apptag");
					}
					int uid = -1;
					if (jObject.has("uid")) {
						uid = Integer.parseInt(jObject.getString("uid"));

					}
					uidlList.add(uid);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("gss", "jsonIsOk");
		return uidlList;

	}

	/**
	 * Single-device form of postPushOption that also shows a success or failure toast from the
	 * response callbacks.
	 */
	public void postPushOption(final int uId, final String pushoption,
			final String AppTAG, final String aID) {
		Log.i("gss", "stringRequestPostHttpExample:" + pushoption);
		String url = "https://www.fbeecloud.com/c2/jpush.php";
		final String[]wayInfo = wayString;
		if (isOnline) {
			StringRequest stringRequest = new StringRequest(Method.POST, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("gss", "onResponse:" + response);
							sendMyToast(instance,
									getString(R.string.setup_push_suc));
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							sendMyToast(instance,
									getString(R.string.setup_push_fail));
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws com.android.volley.AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userNo", wayInfo[1]);
					map.put("userPass", wayInfo[2]);
					map.put("uid", uId + "");
					map.put("pushoption", pushoption);
					map.put("AppSN", "15");
					map.put("AppTAG", AppTAG);
					map.put("aID", aID);
					return map;
				}
			};
			getVolleyRequestQueue().add(stringRequest);
		}

	}

	boolean isPush = false;

	/**
	 * Replaces pushUids with the server's list on success; isPush is set true when that list is
	 * non-empty and is not set back to false here.
	 */
	public void queryPushUids() {
		Log.i("gss", "stringRequestPostHttpSelect:");
		String url = "https://www.fbeecloud.com/c2/jpush.php";
		if (isOnline) {
			StringRequest stringRequest = new StringRequest(Method.POST, url,
					new Listener<String>() {
						@Override
						public void onResponse(String string) {
							Log.i("gss", "onResponseString:" + string);

							pushUids = getJSONdataForResponse(string);
							if (pushUids.size() != 0) {
								isPush = true;
							}
							}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws com.android.volley.AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userNo", wayString[1]);
					map.put("userPass", wayString[2]);
					return map;
				}
			};
			getVolleyRequestQueue().add(stringRequest);
		}
	}

	public RequestQueue getVolleyRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(instance);
		}
		return mRequestQueue;
	}

	/**
	 * Diagonal in inches from pixels divided by dpi on each axis; 1080 by 1920 pixels at 440 dpi
	 * gives about 2.45 and 4.36 inches, a diagonal near 5.0, so false.
	 */
	private boolean isPad() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// Diagonal size in inches (screen size = diagonal)
		double screenDiagonal;
		float screenWidth = disp.getWidth();
		float screenHeight = disp.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		screenDiagonal = Math.sqrt(x + y);

		if (screenDiagonal >= 6.0)
			return true;
		else
			return false;
	}


	/**
	 * True for the large and xlarge screen-size buckets.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
    /**
     * Registers a custom status-bar layout with the app logo as push notification builder 2.
     */
    public void initPushInfo() {
    	CustomPushNotificationBuilder builder = new     
                CustomPushNotificationBuilder(getApplicationContext(),R.layout.notify_status_bar,    
                        R.id.icon, R.id.title,R.id.text);    
           	builder.statusBarDrawable = R.drawable.logozy;    
            builder.layoutIconDrawable = R.drawable.logozy;    
            JPushInterface.setPushNotificationBuilder(2,builder);    
    }
	// 重新连接远程网关并刷新全部数据，返回连接结果
	public int reconnectGateway(){
		int ret = serial.connectRemoteZll(wayString[1], wayString[2]);
		FBReflush();
		return ret;
	}
	
	ProgressDialog dialog;
	/**
	 * Only the latest dialog is kept in the field, so showing a second one before dismissing the
	 * first leaves the first with no reference for dismissDialog.
	 */
	public void showDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(false);
		dialog.show();
		dialog.setContentView(R.layout.uc_progress_dialog);
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private GroupInfo groupInfo;

	/**
	 * context must be an Activity because of the cast; a null message or one made of a single
	 * space shows nothing. The dialog cannot be cancelled: for type 2 either button returns to
	 * login, and for type 1 OK opens the alarm message screen.
	 */
	public void sendDialog(final Context context,final String msg, final int type) {
		if (msg != null && !msg.equals(" ")) {

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(msg);
					builder.setPositiveButton(R.string.dialog_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (type == 2) {
										AppManager.getAppManager()
												.returnLoginActivity();
									} else if (type == 1) {
										Intent sensorMessage = new Intent(
												AppManager.getAppManager()
														.currentActivity(),
												AlarmMessage.class);
										AppManager.getAppManager()
												.currentActivity()
												.startActivity(sensorMessage);
									}

								}
							});
					builder.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (type == 2) {
										AppManager.getAppManager()
												.returnLoginActivity();
									}
								}
							});
					builder.setCancelable(false);
					builder.create().show();

				}
			});
		}

	}



	/**
	 * Tapping opens LoginActivity; the shared notification id is incremented after each post, so
	 * successive alarms stack instead of replacing each other.
	 */
	public void sendNotice(final Context context, String msg) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(new ComponentName(getPackageName(),
				LoginActivity.class.getName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notify = new Notification.Builder(this).setAutoCancel(true).setTicker(context.getString(R.string.sensor_toast_alarm))
				.setSmallIcon(R.drawable.logozy)
				.setContentTitle(context.getString(R.string.sensor_toast_alarm)).setContentText(msg)
				.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pi).getNotification();
		nm.notify(AppConstant.NOTIFICATION_ID, notify);
		AppConstant.NOTIFICATION_ID++;
	}

	/**
	 * A negative timeAssign clears the key and returns false. Otherwise it returns true when the
	 * previous call for the key was less than timeAssign ms ago and always stores the current
	 * time; with 800, calls at 0, 500 and 1400 ms return false, true and false.
	 */
	public static boolean getDiffTime(String key, int timeAssign) {
		if (timeAssign < 0) {
			instance.appData.remove(key);
			return false;
		} else {
			Long cur = System.currentTimeMillis();
			if (instance.appData.containsKey(key)) {
				Long start = (Long) instance.appData.get(key);
				instance.appData.put(key, cur);
				if (cur - start < timeAssign)
					return true;
				else
					return false;
			} else {
				instance.appData.put(key, cur);
				return false;
			}
		}
	}

	/**
	 * Without a required check it sends 2054 with arg1 allowId and arg2 1. With a check it shows a
	 * dialog whose OK stores the typed text in allowName and asks the gateway for the user string;
	 * doReceiverUserString does the comparison when the reply arrives.
	 */
	public void checkAllowDialog(final Context context, final int allowId) {
		if (msgHandler != null) {
			if (!isAllowCheck)
				msgHandler
				.sendMessage(msgHandler.obtainMessage(
						2054, allowId, 1));
			else {
				this.allowId = allowId;
				final Dialog dlg = new Dialog(context, R.style.Dialog);
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_allow_check);
				dlg.show();
				TextView title = (TextView) window
						.findViewById(R.id.dialog_txt_title);
				title.setText(R.string.dialog_check_allow_msg);
				final EditText name = (EditText) window
						.findViewById(R.id.dialog_allow_name);
				Button ok = (Button) window.findViewById(R.id.dialog_btn_ok);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allowName = name.getText().toString();
						instance.serial.GetUserString();
						dlg.dismiss();
					}
				});
				Button cancel = (Button) window
						.findViewById(R.id.dialog_btn_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				Button repsw = (Button) window.findViewById(R.id.dialog_btn_repsw);
				repsw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setAllowDialog(context);
						dlg.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Blocking variant: it cannot be cancelled or dismissed by touch, the text is compared with
	 * allowPsw locally, and a match sets mainId to 1.
	 */
	public void checkAllowDialog(final Context context) {
		if (isAllowCheck) {
			final Dialog dlg = new Dialog(context, R.style.Dialog);
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_allow_check);
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			TextView title = (TextView) window
					.findViewById(R.id.dialog_txt_title);
			title.setText(R.string.dialog_check_allow_msg);
			final EditText name = (EditText) window
					.findViewById(R.id.dialog_allow_name);
			Button ok = (Button) window.findViewById(R.id.dialog_btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					allowName = name.getText().toString();
					if (allowName.equals(allowPsw)) {
						
						dlg.dismiss();
						mainId = 1;
					} else {
						Toast.makeText(context,
								getString(R.string.password_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			Button cancel = (Button) window.findViewById(R.id.dialog_btn_cancel);
			cancel.setVisibility(View.GONE);
			Button repsw = (Button) window.findViewById(R.id.dialog_btn_repsw);
			repsw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setAllowDialog(context);
				}
			});
		}
	}

	/**
	 * allowName is cleared before the user string is requested, so until the reply arrives OK
	 * shows the loading toast. The checks run in order: all fields filled, new equals confirm,
	 * current password known, current password correct.
	 */
	public void setAllowDialog(final Context context) {
		allowName = "";
		instance.serial.GetUserString();
		final Dialog dlg = new Dialog(context, R.style.Dialog);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_allow_set);
		dlg.show();
		TextView title = (TextView) window.findViewById(R.id.dialog_txt_title);
		title.setText(R.string.dialog_check_allow_setpsw);
		final EditText allow_cur = (EditText) window
				.findViewById(R.id.dialog_check_allow_cur);
		final EditText allow_new = (EditText) window
				.findViewById(R.id.dialog_check_allow_new);
		final EditText allow_confirm = (EditText) window
				.findViewById(R.id.dialog_check_allow_confirm);
		Button ok = (Button) window.findViewById(R.id.dialog_btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String curName = allow_cur.getText().toString();
				String newName = allow_new.getText().toString();
				String confirmName = allow_confirm.getText().toString();
				if (!(curName.equals("") || newName.equals("") || (confirmName
						.equals("")))) {
					if (!newName.equals(confirmName)) {
						sendMyToast(context,
								getString(R.string.register_toast_psw_error));
					} else if (allowName.equals("")) {
						sendMyToast(context,
								getString(R.string.dialog_check_allow_loading));
					} else if (!allowName.equals(curName)) {
						sendMyToast(context, getString(R.string.err_psw));
					} else {
						// Stores the new password on the gateway and updates the local copy; the
						// success toast appears only when a screen handler is set.
						instance.serial.setUserString(newName);
						allowPsw = newName;
						if (msgHandler != null) {
							sendMyToast(context,
									getString(R.string.register_master_set_psw_ok));
						}
						dlg.dismiss();
					}
				} else {
					sendMyToast(context,
							getString(R.string.dialog_check_allow_empty));
				}

			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	public void sendMyToast(Context context, String res) {
		Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
	}

	public static TApplication getInstance() {
		return instance;
	}



	/**
	 * On a new thread, fetches the host's permission list and sets mainId from the entry whose
	 * phone equals the login account. A reply of one character or less keeps the previous
	 * hostPows, and an empty list sets mainId to 1.
	 */
	public void checkHostPow(final String host_name, final String host_psw) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("hostName", host_name);
						put("hostPwd", host_psw);
					}
				};
				String str = ApiClient.getUrl(instance,
						"https://www.host-service.example/APi/SetHostPNew.aspx", cansu);
				Log.i("gss", "str:" + str);
				Gson gson = new Gson();
				if(str.length()>1){
					hostPows = gson.fromJson(str,
							new TypeToken<List<HostPow>>() {
							}.getType());
				}
				Log.i("gss", "hostPows.size():" + hostPows.size());
				String phone = config.getString("login_account", "");
				if (hostPows.size() > 0) {
					for (int i = 0; i < hostPows.size(); i++) {
						if (hostPows.get(i).getPhone().equals(phone)) {
							mainId = Integer.parseInt(hostPows.get(i).getPow());
						}
						Log.i("gss",
								"hostPows:" + hostPows.get(i).getAlias());
						Log.i("gss", "hostPows:" + hostPows.get(i).getName());
						Log.i("gss", "hostPows:" + hostPows.get(i).getPhone());
						Log.i("gss", "hostPows:" + hostPows.get(i).getPow());
					}
				} else {
					mainId = 1;
				}	
			}
		}.start();
	}


	/**
	 * Runs the handlers on the thread that delivers the broadcast; type 0, the default when the
	 * extra is missing, and unknown types are ignored.
	 */
	public class SmsBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				doReceiverDevice(intent);
				break;
			case 2:
				doReceiverSence(intent);
				break;
			case 3:
				doReceiverGroup(intent);
				break;
			case 4:
				doReceiverGroupMember(intent);
				break;
			case 5:
				doReceiverSenceDetails(intent);
				break;
			case 6:
				doReceiverDeviceState(intent);
				break;
			case 7:
				doReceiverDeviceLevel(intent);
				break;
			case 8:
				doReceiverDeviceHue(intent);
				break;
			case 9:
				doReceiverDeviceSat(intent);
				break;
			case 10:
				doReceiverDeviceTimer(intent);
				break;
			case 11:
				doReceiverDeviceTask(intent);
				break;
			case 12:
				doReceiverUserString(intent);
				break;
			case 13:
				doReceiverSensorData(intent);
				break;
			case 14:
				doReceiverIRstudy(intent);
				break;
			case 15:
				doReceiverIRData(intent);
				break;
			case 16:
				doReceiverDoor(intent);
				break;
			case 17:
				doWayUpdata(intent);
				break;
			case 18:
				doSectordata(intent);
				break;
			case 19:
				doBindSid(intent);
				break;
			case 20:
				doBindUid(intent);
				break;
			default:
				break;
			}
		}
	}

    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (currentPackageName != null && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Only IMPORTANCE_BACKGROUND counts as background; if this package's process is not in the
     * list, the result is false.
     */
    public boolean isBackground(Context context) {
        boolean flag = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    flag = true;
                } else {
                    Log.i("前台", appProcess.processName);
                    flag = false;
                }
                break;
            }
        }
        return flag;
    }


	// 返回 true 表示该设备为已知防区类型的安防传感器，报警或低电量时记录报警时间
	public boolean isAlarm(DeviceInfo di) {
		// A sensor counts only when the last report was for cluster 0x0500 and the device state is
		// non-zero; otherwise the result is false.
		boolean isSensor = true;
			int zoneType = di.getZoneType();
			Log.d("gss", "[App]Alarm  ZoneType  " + (zoneType & 0xFFFF));
			Log.d("gss", "[App]Alarm  Sensordata  "
					+ di.getSensordataDef());
			Log.d("gss", "[App]Alarm  State  " + di.getDeviceState());
			
			if (di.getClusterId() == 0x0500 && di.getDeviceState() != 0) {
				int data = di.getSensordata(0x0500);
				boolean isAlarm = false;
				
				// Bit 3 of the status marks low battery for every listed zone type; the alarm bit
				// depends on the zone type.
				boolean battery = (data & 8) > 0;
				Log.i("gss", "isAlarm:"+data
						+ ",data1:" + (data & 0x0001)
						+ ",data2:" + (data & 0x0002)
						+ ",data3:" + (data & 0x0003)
						+ ",data4:" + (data & 0x0004)
						+ ",data5:" + (data & 0x0005)
						+ ",data6:" + (data & 0x0006)
						+ ",data7:" + (data & 0x0007)
						+ ",data8:" + (data & 0x0008));
				
				// The first case group reads alarm bit 0, the second bit 1, and the third raises
				// only the battery check; an unlisted zone type returns false, so the caller
				// forwards it as 2026. For example type 0x000D with status 0x0009 is both alarm
				// and low battery and is logged as type 1.
				switch (zoneType & 0xFFFF) {
				case 0x000D:
				case 0x0015:
				case 0x0028:
				case 0x002A:
				case 0x002D:
				case 0x8001:
					isAlarm = (data & 0x0001) > 0;
					break;
				case 0x002B:
				case 0x002C:
					isAlarm = (data & 0x0002) > 0;
					break;
				case 0x0115:
				case 0x0225:
					break;
				default:
					return false;
				}
				if (isAlarm || battery) {
                    Log.i("gss", "suc:" + "isAlarm");
                    Activity cur = AppManager.getAppManager().currentActivity();
					String text = di.getDeviceName() + getString(isAlarm ? R.string.sensor_toast_alarm : R.string.sensor_toast_battery);
					addToFile(text, isAlarm ? 1 : 2);
					if (cur != null) sendDialog(cur, text, 1);
					sendNotice(this, text);
					// Records the alarm time under "alarm_" plus the uid; the returned timing
					// result is not used here.
					TApplication.getDiffTime("alarm_" + di.getUId(), 800);
				}
			} else {
				isSensor = false;
			}
		return isSensor;
	}
}
