// Stand-in for the gateway SDK's task condition: the device and the two conditions a task waits for.
package com.fbee.zllctl;

import java.io.Serializable;

public class TaskDeviceAction implements Serializable {
	private static final long serialVersionUID = 1L;
	public int uid, data1, data2;
	public short deviceId;
	public byte cond1, cond2;

	public TaskDeviceAction(int uid, short deviceId, byte cond1, int data1, byte cond2, int data2) {
		this.uid = uid;
		this.deviceId = deviceId;
		this.cond1 = cond1;
		this.data1 = data1;
		this.cond2 = cond2;
		this.data2 = data2;
	}
}
