// Stand-in for the Zigbee gateway SDK's device record (com.fbee.zllctl): a plain Serializable bean
// with the members the app calls. saveData hands the scene member to the stand-in gateway (Serial).
package com.fbee.zllctl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int uId;
	private int profileId;
	private short deviceId;
	private short zoneType;
	private String deviceName = "";
	private byte deviceState;
	private byte deviceStatus = 1;
	private byte level, hue, sat;
	private int clusterId, attribID;
	private int sensordata;
	private HashMap<Integer, Integer> sensorMap = new HashMap<Integer, Integer>();
	public byte hasSensor;
	public boolean isMember, isMemberBase, isMemberChange, isSelect;
	public int yuState;
	public byte[] data = new byte[4];
	public byte delaytime;
	public List<Integer> iridlist = new ArrayList<Integer>();
	public List<Byte> irdelaylist = new ArrayList<Byte>();

	public DeviceInfo() {
	}

	public DeviceInfo(int uId, int profileId, short deviceId, short zoneType, String deviceName) {
		this.uId = uId;
		this.profileId = profileId;
		this.deviceId = deviceId;
		this.zoneType = zoneType;
		this.deviceName = deviceName;
	}

	public int getUId() { return uId; }
	public short getDeviceId() { return deviceId; }
	public short getZoneType() { return zoneType; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String name) { deviceName = name; }
	public byte getDeviceState() { return deviceState; }
	public void setDeviceState(byte state) { deviceState = state; }
	public byte getDeviceStatus() { return deviceStatus; }
	public byte getDeviceLevel() { return level; }
	public void setDeviceLeveL(byte l) { level = l; }
	public byte getDeviceHue() { return hue; }
	public void setDeviceHue(byte h) { hue = h; }
	public byte getDeviceSat() { return sat; }
	public void setDeviceSat(byte s) { sat = s; }
	public int getClusterId() { return clusterId; }
	/** The app sets the cluster after each report's value: the reported cluster's value becomes the current one. */
	public void setClusterId(int id) {
		clusterId = id;
		if (sensorMap.containsKey(id)) sensordata = sensorMap.get(id);
	}
	public int getAttribID() { return attribID; }
	public void setAttribID(int id) { attribID = id; }

	/** The last reported value, whatever its cluster. */
	public int getSensordata() { return sensordata; }
	public int getSensordata(int key) {
		Integer v = sensorMap.get(key);
		return v == null ? 0 : v;
	}
	public void setSensordata(int key, int value) {
		sensorMap.put(key, value);
		if (sensordata == 0) sensordata = value;
	}
	public boolean hasSensorkey(int key) { return sensorMap.containsKey(key); }
	public int getSensordataDef() { return sensorMap.isEmpty() ? 0 : sensorMap.values().iterator().next(); }
	public void showSensor() { }

	public boolean isIR() { return deviceId == 0x0161; }
	public boolean isType(short id) { return deviceId == id; }

	public void initData(byte[] d, byte delay) {
		data = d == null ? new byte[4] : d.clone();
		delaytime = delay;
		iridlist = new ArrayList<Integer>();
		irdelaylist = new ArrayList<Byte>();
	}

	/** Positions 0-3 are the action bytes, 4 the delay. */
	public void setData(int pos, byte v) {
		if (pos == 4) delaytime = v;
		else data[pos] = v;
	}

	public void setIrData(int pos, int irId) {
		while (iridlist.size() <= pos) iridlist.add(-1);
		iridlist.set(pos, irId);
	}

	public void setIrDelay(int pos, byte delay) {
		while (irdelaylist.size() <= pos) irdelaylist.add((byte) 0);
		irdelaylist.set(pos, delay);
	}

	/** Stores this device, with its action and delay, as a member of the named scene. */
	public void saveData(String sceneName) {
		Serial.gateway().saveSceneMember(sceneName, this);
	}
}
