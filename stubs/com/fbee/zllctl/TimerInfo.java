// Stand-in for the gateway SDK's timer / task-timer record.
package com.fbee.zllctl;

import java.io.Serializable;

public class TimerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int uid;
	private byte workMode, h, m, s, taskType, data1, data2;
	private byte timeId, timerType, addressMode, alarm;
	private String taskName = "";
	private TaskDeviceAction taskAction;
	private int conditionUid, conditionSid;

	public void setInfo(int uid, byte workMode, byte h, byte m, byte s, byte taskType, byte data1, byte data2) {
		this.uid = uid;
		this.workMode = workMode;
		this.h = h;
		this.m = m;
		this.s = s;
		this.taskType = taskType;
		this.data1 = data1;
		this.data2 = data2;
	}

	public int getUid() { return uid; }
	public byte getWorkMode() { return workMode; }
	public byte getH() { return h; }
	public byte getM() { return m; }
	public byte getS() { return s; }
	public byte getData1() { return data1; }
	public byte getTaskType() { return taskType; }
	public byte getTimeId() { return timeId; }
	public void setTimeId(byte id) { timeId = id; }
	public byte getTimerType() { return timerType; }
	public void setTimerType(byte t) { timerType = t; }
	public String getTaskName() { return taskName; }
	public void setTaskName(String n) { taskName = n; }
	public void setAddressMode(byte mode) { addressMode = mode; }
	public byte getAlarm() { return alarm; }
	public void setAlarm(byte a) { alarm = a; }
	public void setTaskAction(TaskDeviceAction a) { taskAction = a; }
	public void setConditionSid(int uid, int sid) { conditionUid = uid; conditionSid = sid; }
}
