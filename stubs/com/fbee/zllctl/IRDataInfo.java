// Stand-in for the gateway SDK's learnt IR code record.
package com.fbee.zllctl;

import java.io.Serializable;

public class IRDataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int uid;
	private short irDataId;
	private String irDataName;

	public IRDataInfo(int uid, short id, String name) {
		this.uid = uid;
		this.irDataId = id;
		this.irDataName = name;
	}

	public int getUId() { return uid; }
	public short getIRDataId() { return irDataId; }
	public String getIRDataName() { return irDataName; }
}
