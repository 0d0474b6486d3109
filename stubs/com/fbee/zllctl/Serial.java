// Stand-in for the Zigbee gateway (com.fbee.zllctl.Serial, a device reached through a native
// library). It keeps an in-memory gateway whose devices, groups, scenes, timers, tasks, zones and
// learnt IR codes start from a JSON data file (stubs/gateway.json, or the file named by the system
// property "gateway.data") and answers each call with the "com.feibi.callback" broadcasts the app
// reads.
package com.fbee.zllctl;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Serial {
	private static Serial current;
	private Context context;
	private boolean connected;
	private JSONObject info, data;
	private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private final List<GroupInfo> groups = new ArrayList<GroupInfo>();
	private final List<Scene> scenes = new ArrayList<Scene>();
	private final List<JSONObject> timers = new ArrayList<JSONObject>();
	private final List<Zone> zones = new ArrayList<Zone>();
	private final List<DeviceInfo> joining = new ArrayList<DeviceInfo>();
	private String userString;
	public final List<byte[]> transmitted = new ArrayList<byte[]>();
	public final List<String> doorCommands = new ArrayList<String>();
	private final Map<Integer, Integer> sceneBinds = new LinkedHashMap<Integer, Integer>();
	private final Map<Integer, List<Integer>> binds = new LinkedHashMap<Integer, List<Integer>>();
	private long updSum;
	private final ExecutorService radio = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "gateway radio");
			t.setDaemon(true);
			return t;
		}
	});
	/** Whether the last firmware upload added up to the sum announced with it. */
	public Boolean firmwareOk;

	static class Scene {
		short id;
		String name;
		List<DeviceInfo> members = new ArrayList<DeviceInfo>();
	}

	static class Zone {
		String name;
		byte zone, isdefense;
		boolean able;
	}

	/**
	 * Each new Serial reads the data file afresh and becomes the instance gateway() returns, so
	 * all gateway state lives only in memory and starts over with every construction.
	 */
	public Serial() {
		current = this;
		load(System.getProperty("gateway.data", "stubs/gateway.json"));
	}

	public static Serial gateway() {
		return current;
	}

	private void load(String file) {
		try {
			JSONObject o = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			data = o;
			info = o.getJSONObject("gateway");
			userString = info.optString("userString", "admin");
			JSONArray a = o.getJSONArray("devices");
			for (int i = 0; i < a.length(); i++) devices.add(device(a.getJSONObject(i)));
			a = o.optJSONArray("joining");
			for (int i = 0; a != null && i < a.length(); i++) joining.add(device(a.getJSONObject(i)));
			a = o.getJSONArray("groups");
			for (int i = 0; i < a.length(); i++) {
				JSONObject g = a.getJSONObject(i);
				GroupInfo gi = new GroupInfo((short) g.getInt("id"), g.getString("name"));
				gi.setMemberArray(ints(g.getJSONArray("members")));
				groups.add(gi);
			}
			a = o.getJSONArray("scenes");
			for (int i = 0; i < a.length(); i++) {
				JSONObject s = a.getJSONObject(i);
				Scene sc = new Scene();
				sc.id = (short) s.getInt("id");
				sc.name = s.getString("name");
				JSONArray m = s.getJSONArray("members");
				for (int j = 0; j < m.length(); j++) {
					DeviceInfo d = new DeviceInfo(m.getJSONObject(j).getInt("uid"), 0, (short) 0, (short) 0, "");
					d.initData(new byte[] { (byte) m.getJSONObject(j).getInt("action"), 0, 0, 0 },
							(byte) m.getJSONObject(j).optInt("delay"));
					sc.members.add(d);
				}
				scenes.add(sc);
			}
			a = o.getJSONArray("timers");
			for (int i = 0; i < a.length(); i++) timers.add(a.getJSONObject(i));
			a = o.getJSONArray("zones");
			for (int i = 0; i < a.length(); i++) {
				Zone z = new Zone();
				z.name = a.getJSONObject(i).getString("name");
				z.zone = (byte) a.getJSONObject(i).getInt("zone");
				z.isdefense = (byte) a.getJSONObject(i).getInt("isdefense");
				zones.add(z);
			}
		} catch (Exception e) {
			throw new IllegalStateException("gateway data " + file, e);
		}
	}

	private static DeviceInfo device(JSONObject d) throws Exception {
		DeviceInfo di = new DeviceInfo(d.getInt("uid"), 260, (short) d.getInt("id"), (short) d.optInt("zoneType"),
				d.getString("name"));
		di.setDeviceState((byte) d.optInt("state"));
		di.hasSensor = (byte) d.optInt("sensor");
		JSONObject data = d.optJSONObject("data");
		if (data != null) {
			for (java.util.Iterator<String> k = data.keys(); k.hasNext();) {
				String key = k.next();
				di.setClusterId(Integer.parseInt(key));
				di.setSensordata(Integer.parseInt(key), data.getInt(key));
			}
			di.setClusterId(0);
		}
		return di;
	}

	private static int[] ints(JSONArray a) throws Exception {
		int[] r = new int[a.length()];
		for (int i = 0; i < r.length; i++) r[i] = a.getInt(i);
		return r;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T copy(T o) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new ObjectOutputStream(b).writeObject(o);
			return (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void send(Intent i) {
		if (context != null) context.sendBroadcast(i);
	}

	private static Intent reply(int type) {
		return new Intent("com.feibi.callback").putExtra("type", type);
	}

	public void setmContext(Context ctx) { context = ctx; }
	public void releaseSource() { connected = false; }
	/**
	 * Does nothing in this stub.
	 */
	public void setLanguageType(int type) { }

	// ---- connecting
	public int connectLANZll() { return 1; }
	/**
	 * Gives one fixed entry from the data file whatever n is; no network is searched.
	 */
	public String[] getGatewayIps(int n) { return new String[] { info.optString("ip", "127.0.0.1") }; }
	public String[] getBoxSnids(int n) { return new String[] { info.optString("snid") }; }

	/**
	 * Connects only when snid equals the data file's; the ip argument is ignored.
	 */
	public int connectLANZllByIp(String ip, String snid) {
		connected = info.optString("snid").equals(snid);
		return connected ? 1 : -1;
	}

	/**
	 * Checks the pair against the "logins" pairs of the data file; no remote server is reached.
	 */
	public synchronized int connectRemoteZll(String user, String pwd) {
		JSONArray logins = info.optJSONArray("logins");
		for (int i = 0; logins != null && i < logins.length(); i++) {
			JSONArray l = logins.optJSONArray(i);
			if (l.optString(0).equals(user) && l.optString(1).equals(pwd)) {
				connected = true;
				return 1;
			}
		}
		return -1;
	}

	// ---- reading
	public synchronized void getDevices() {
		for (DeviceInfo d : devices) send(reply(1).putExtra("dinfo", copy(d)));
	}

	public synchronized void getSences() {
		for (Scene s : scenes) send(reply(2).putExtra("id", s.id).putExtra("name", s.name));
	}

	public synchronized void getGroups() {
		for (GroupInfo g : groups) {
			send(reply(3).putExtra("gInfo", new GroupInfo(g.getGroupId(), g.getGroupName())));
		}
	}

	public synchronized void getGroupMember(short groupId, String ref) {
		for (GroupInfo g : groups)
			if (g.getGroupId() == groupId)
				send(reply(4).putExtra("id", groupId).putExtra("uid", g.getMemberArray(true)));
	}

	public synchronized void getSenceDetails(short id, String name) {
		for (Scene s : scenes) {
			if (s.id != id) continue;
			int n = s.members.size();
			int[] uid = new int[n];
			byte[][] d = new byte[4][n];
			byte[] ir = new byte[n], delay = new byte[n];
			for (int i = 0; i < n; i++) {
				DeviceInfo m = s.members.get(i);
				uid[i] = m.getUId();
				for (int k = 0; k < 4; k++) d[k][i] = m.data[k];
				delay[i] = m.delaytime;
			}
			// The irId extra is always all zeros here, since the stub keeps no IR code for a scene
			// member.
			send(reply(5).putExtra("id", id).putExtra("uid", uid).putExtra("data1", d[0]).putExtra("data2", d[1])
					.putExtra("data3", d[2]).putExtra("data4", d[3]).putExtra("irId", ir).putExtra("delaytime", delay));
		}
	}

	public synchronized void getTimers() {
		for (JSONObject t : timers) {
			if (t.optInt("timerType") > 2) continue;
			send(timer(t));
		}
	}

	private Intent timer(JSONObject t) {
		Intent i = reply(10).putExtra("TaskId", (byte) t.optInt("id")).putExtra("timerType", (byte) t.optInt("timerType"))
				.putExtra("uid", t.optInt("uid")).putExtra("workMode", (byte) t.optInt("workMode"))
				.putExtra("h", (byte) t.optInt("h")).putExtra("m", (byte) t.optInt("m")).putExtra("s", (byte) 0)
				.putExtra("taskTye", (byte) t.optInt("taskType")).putExtra("data1", t.optInt("data1"))
				.putExtra("data2", 0).putExtra("addrMode", (byte) 2);
		if (t.optInt("timerType") > 2)
			i.putExtra("taskName", t.optString("name")).putExtra("taskUid", t.optInt("uid"))
					.putExtra("taskDeviceId", (short) t.optInt("deviceId")).putExtra("taskCondition1", (byte) 1)
					.putExtra("taskData1", t.optInt("data1")).putExtra("taskCondition2", (byte) 0)
					.putExtra("taskData2", 0).putExtra("alarm", (byte) t.optInt("alarm"))
					.putExtra("conditionSid", -1);
		return i;
	}

	public synchronized void getTasks() {
		for (JSONObject t : timers)
			if (t.optInt("timerType") > 2)
				send(reply(11).putExtra("TaskId", (byte) t.optInt("id")).putExtra("taskType", (byte) 3)
						.putExtra("taskName", t.optString("name")).putExtra("taskId", (short) t.optInt("id")));
	}

	public synchronized void getTaskInfo(String taskName) {
		for (JSONObject t : timers)
			if (t.optInt("timerType") > 2 && t.optString("name").equals(taskName)) send(timer(t));
	}

	public synchronized void getZONEInfos() {
		for (Zone z : zones) send(zone(z));
	}

	private static Intent zone(Zone z) {
		return reply(18).putExtra("sector", 101).putExtra("zoneName", z.name).putExtra("zone", z.zone)
				.putExtra("isdefense", z.isdefense);
	}

	public synchronized void getAllIRdataName() {
		JSONArray codes = data.optJSONArray("ircodes");
		for (int i = 0; codes != null && i < codes.length(); i++) {
			JSONObject c = codes.optJSONObject(i);
			send(reply(15).putExtra("data", new IRDataInfo(c.optInt("uid"), (short) c.optInt("id"), c.optString("name"))));
		}
	}

	public void getGateWayInfo() {
		send(reply(17).putExtra("exter_ver", info.optString("ver")).putExtra("snid", info.optString("snid").getBytes())
				.putExtra("uname", info.optString("uname").getBytes())
				.putExtra("passwd", info.optString("passwd").getBytes()));
	}

	public void GetUserString() { send(reply(12).putExtra("userString", userString)); }
	public void setUserString(String s) { userString = s; }

	/** Reports each scene switch's scene (type 19) and each device's bound targets (type 20). */
	public synchronized void getBindInfo() {
		for (Map.Entry<Integer, Integer> e : sceneBinds.entrySet())
			send(reply(19).putExtra("uid", e.getKey()).putExtra("sceneId", e.getValue()));
		for (Map.Entry<Integer, List<Integer>> e : binds.entrySet()) {
			int[] targets = new int[e.getValue().size()];
			for (int i = 0; i < targets.length; i++) targets[i] = e.getValue().get(i);
			send(reply(20).putExtra("uid", e.getKey()).putExtra("tarUid", targets));
		}
	}

	/** Lets the next device waiting in the data file join the network. */
	public synchronized void permitJoin() {
		if (joining.isEmpty()) return;
		DeviceInfo d = joining.remove(0);
		devices.add(d);
		send(reply(1).putExtra("dinfo", copy(d)));
	}

	/** A sensor of the gateway reports a value, as it does by itself (an alarm is cluster 0x0500). */
	public synchronized void sensorReport(int uid, int clusterId, int data) {
		send(reply(13).putExtra("uid", uid).putExtra("data", data).putExtra("clusterId", (char) clusterId)
				.putExtra("attribID", (char) 0));
	}

	// ---- devices
	private DeviceInfo find(DeviceInfo d) {
		for (DeviceInfo x : devices) if (x.getUId() == d.getUId()) return x;
		return null;
	}

	public synchronized void setDeviceState(DeviceInfo d, int state) {
		DeviceInfo x = find(d);
		if (x == null) return;
		x.setDeviceState((byte) state);
		send(reply(6).putExtra("uid", x.getUId()).putExtra("state", state));
	}

	public synchronized void setDeviceLevel(DeviceInfo d, byte level) {
		DeviceInfo x = find(d);
		if (x == null) return;
		x.setDeviceLeveL(level);
		send(reply(7).putExtra("uid", x.getUId()).putExtra("level", level & 0xff));
	}

	public synchronized void setDeviceHueSat(DeviceInfo d, byte hue, byte sat) {
		DeviceInfo x = find(d);
		if (x == null) return;
		x.setDeviceHue(hue);
		x.setDeviceSat(sat);
		send(reply(8).putExtra("uid", x.getUId()).putExtra("hue", hue & 0xff));
		send(reply(9).putExtra("uid", x.getUId()).putExtra("sat", sat & 0xff));
	}

	/**
	 * Does nothing in this stub: the temperature is neither stored nor reported.
	 */
	public void SetColorTemperature(DeviceInfo d, int t) { }

	public synchronized int setGatedoorState(DeviceInfo d, int state, byte[] pwd) {
		String p = pwd == null ? "" : new String(pwd);
		doorCommands.add(state + ":" + p);
		if (find(d) == null || !p.equals(info.optString("doorPassword", "123456"))) return -1;
		setDeviceState(d, state);
		return 1;
	}

	/**
	 * These three door-lock queries each answer only with a type-16 broadcast carrying the uid,
	 * with no lock time or state in it.
	 */
	public void GetDoorLockTime(DeviceInfo d) { send(reply(16).putExtra("uid", d.getUId())); }
	public void GetControlableState(DeviceInfo d) { send(reply(16).putExtra("uid", d.getUId())); }
	public void GetDoorLockState(DeviceInfo d, byte b) { send(reply(16).putExtra("uid", d.getUId())); }

	public synchronized void ChangeDeviceName(DeviceInfo d, byte[] name) {
		DeviceInfo x = find(d);
		if (x == null) return;
		x.setDeviceName(new String(name));
	}

	public synchronized void deleteDevice(DeviceInfo d) {
		DeviceInfo x = find(d);
		if (x != null) devices.remove(x);
	}

	public synchronized void GetThermostatState(DeviceInfo d, int attr) {
		DeviceInfo x = find(d);
		if (x == null) return;
		int[][] map = { { 0x0201, 0x0000 }, { 0x0201, 0x0011 }, { 0x0201, 0x001C }, { 0x0202, 0x0000 },
				{ 0x000A, 0x0000 }, { 0x0201, 0x0011 } };
		int[] ca = map[Math.max(0, Math.min(attr, 5))];
		int key = (ca[0] << 16) | ca[1];
		final Intent report = reply(13).putExtra("uid", x.getUId()).putExtra("data", x.getSensordata(key))
				.putExtra("clusterId", (char) ca[0]).putExtra("attribID", (char) ca[1]);
		// Over the radio one attribute at a time: each report once the app has taken the one before.
		radio.execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
					for (int waited = 0; !Looper.getMainLooper().getQueue().isIdle() && waited < 2000; waited += 10)
						Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				send(report);
			}
		});
	}

	public synchronized void SetThermostatState(DeviceInfo d, int attr, int value) {
		DeviceInfo x = find(d);
		if (x == null) return;
		int key = attr == 2 ? 0x0201001C : attr == 3 ? 0x02020000 : 0x02010011;
		x.setSensordata(key, attr == 2 && value == 6 ? 1 : value);
		GetThermostatState(d, attr == 2 ? 2 : attr == 3 ? 3 : 1);
	}

	/**
	 * Only appends the code to transmitted; the device is ignored and no broadcast follows.
	 */
	public synchronized void Transmit(DeviceInfo d, byte[] code) { transmitted.add(code); }

	// ---- groups
	private GroupInfo group(short id) {
		for (GroupInfo g : groups) if (g.getGroupId() == id) return g;
		return null;
	}

	public synchronized void addGroup(String name) {
		short id = 1;
		for (GroupInfo g : groups) id = (short) Math.max(id, g.getGroupId() + 1);
		GroupInfo g = new GroupInfo(id, name);
		groups.add(g);
		send(reply(3).putExtra("gInfo", new GroupInfo(id, name)));
	}

	public synchronized void deleteGroup(String name) {
		for (GroupInfo g : new ArrayList<GroupInfo>(groups)) if (g.getGroupName().equals(name)) groups.remove(g);
	}

	public synchronized void changeGroupName(short id, byte[] name) {
		GroupInfo g = group(id);
		if (g == null) return;
		g.setGroupName(new String(name, StandardCharsets.UTF_8));
		send(reply(3).putExtra("gInfo", new GroupInfo(id, g.getGroupName())));
	}

	public synchronized void addDeviceToGroup(DeviceInfo d, GroupInfo gi) {
		GroupInfo g = group(gi.getGroupId());
		if (g != null) g.addMember((short) d.getUId());
	}

	public synchronized void deleteDeviceFromGroup(DeviceInfo d, GroupInfo gi) {
		GroupInfo g = group(gi.getGroupId());
		if (g == null) return;
		List<Integer> l = new ArrayList<Integer>();
		for (int m : g.getMemberArray(true)) if (m != d.getUId()) l.add(m);
		int[] r = new int[l.size()];
		for (int i = 0; i < r.length; i++) r[i] = l.get(i);
		g.setMemberArray(r);
	}

	// ---- binding
	public synchronized void bindDevices(DeviceInfo src, DeviceInfo target) {
		if (!binds.containsKey(src.getUId())) binds.put(src.getUId(), new ArrayList<Integer>());
		if (!binds.get(src.getUId()).contains(target.getUId())) binds.get(src.getUId()).add(target.getUId());
	}

	public synchronized void unBindDevice(DeviceInfo src, DeviceInfo target) {
		if (binds.containsKey(src.getUId())) binds.get(src.getUId()).remove(Integer.valueOf(target.getUId()));
	}

	public synchronized void ModifySceneSwitchZCL(DeviceInfo d, byte cmd, byte sceneId) {
		sceneBinds.put(d.getUId(), sceneId & 0xff);
	}

	// ---- scenes
	private Scene scene(String name) {
		for (Scene s : scenes) if (s.name.equals(name)) return s;
		return null;
	}

	/** Runs the scene: each member takes its action once its delay (in seconds) has passed. */
	public synchronized void setSence(short id) {
		for (Scene s : scenes)
			if (s.id == id)
				for (final DeviceInfo m : s.members) {
					// A member with a delay is applied by a daemon java.util.Timer after that many
					// seconds; a delay byte of 5 gives 5000 ms.
					if (m.delaytime == 0) setDeviceState(m, m.data[0]);
					else new java.util.Timer(true).schedule(new java.util.TimerTask() {
						public void run() {
							setDeviceState(m, m.data[0]);
						}
					}, (m.delaytime & 0xff) * 1000L);
				}
	}

	public synchronized void deleteSence(String name) {
		Scene s = scene(name);
		if (s != null) scenes.remove(s);
	}

	public synchronized void deleteSenceMember(String name, int uid) {
		Scene s = scene(name);
		if (s == null) return;
		for (DeviceInfo m : new ArrayList<DeviceInfo>(s.members)) if (m.getUId() == uid) s.members.remove(m);
	}

	/** The member that a scene holds for the device, as it was saved; null when it holds none. */
	public synchronized DeviceInfo sceneMember(String name, int uid) {
		for (DeviceInfo m : scene(name) == null ? new ArrayList<DeviceInfo>() : scene(name).members)
			if (m.getUId() == uid) return m;
		return null;
	}

	synchronized void saveSceneMember(String name, DeviceInfo d) {
		Scene s = scene(name);
		if (s == null) {
			s = new Scene();
			s.name = name;
			for (Scene x : scenes) s.id = (short) Math.max(s.id, x.id);
			s.id++;
			scenes.add(s);
		}
		DeviceInfo m = copy(d);
		for (DeviceInfo x : new ArrayList<DeviceInfo>(s.members)) if (x.getUId() == d.getUId()) s.members.remove(x);
		s.members.add(m);
		send(reply(2).putExtra("id", s.id).putExtra("name", s.name));
	}

	// ---- zones
	public synchronized void createZONE(byte[] name, byte isDefense, ArrayList<TaskInfo> tasks) {
		Zone z = new Zone();
		z.name = new String(name, StandardCharsets.UTF_8);
		z.isdefense = isDefense;
		for (Zone x : zones) z.zone = (byte) Math.max(z.zone, x.zone);
		z.zone++;
		// The zone is kept only with a non-empty task list and name; the tasks themselves are not
		// stored, and the reply still carries the new zone number with ret 0.
		boolean ok = tasks != null && !tasks.isEmpty() && !z.name.isEmpty();
		if (ok) zones.add(z);
		send(zone(z).putExtra("ret", (byte) (ok ? 1 : 0)));
	}

	private Zone zone(byte id) {
		for (Zone z : zones) if (z.zone == id) return z;
		return null;
	}

	public synchronized void destoryZONE(byte zone, Object ref) {
		Zone z = zone(zone);
		if (z != null) zones.remove(z);
	}

	public synchronized void changeZONEName(byte zone, byte[] name) {
		Zone z = zone(zone);
		if (z != null) z.name = new String(name, StandardCharsets.UTF_8);
	}

	/** Turns a zone on; of a zone and its twin, the one turned on last is in force. */
	public synchronized void setZONEToAble(byte zone, byte able) {
		Zone z = zone(zone);
		if (z == null) return;
		for (Zone x : zones) x.able = false;
		z.able = able == 1;
	}

	// ---- firmware
	public synchronized void upd(byte[] buf, int len, long addr) {
		// Adds each byte from buf[5] to buf[4 + len], read as unsigned, into the running sum; addr
		// is ignored and nothing is written anywhere.
		for (int i = 0; i < len; i++) updSum += buf[5 + i] & 0xff;
	}

	/** True when the blocks sent add up to the sum the app announces. */
	public synchronized boolean updStart(long crc) {
		// Compares the announced value with that plain byte sum and clears the sum for the next
		// upload; blocks with bytes 0x10 and 0xF0 need a crc of 256.
		firmwareOk = crc == updSum;
		updSum = 0;
		return firmwareOk;
	}
}
