// Stand-in for the gateway SDK's scene record: a Serializable bean with its members' actions.
package com.fbee.zllctl;

import java.io.Serializable;

public class SenceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private short senceId;
	private String senceName = "";
	private int[] memberArray;
	private byte[] d1, d2, d3, d4, irId, delay;

	public SenceInfo() {
	}

	public SenceInfo(String id, String name, String extra) {
		senceId = Short.parseShort(id);
		senceName = name;
	}

	public short getSenceId() { return senceId; }
	public void setSenceId(short id) { senceId = id; }
	public String getSenceName() { return senceName; }
	public void setSenceName(String name) { senceName = name; }

	public void setMemberArray(int[] uid, byte[] d1, byte[] d2, byte[] d3, byte[] d4, byte[] irId, byte[] delay) {
		memberArray = uid;
		this.d1 = d1; this.d2 = d2; this.d3 = d3; this.d4 = d4;
		this.irId = irId;
		this.delay = delay;
	}

	public int[] getMemberArray() { return memberArray; }

	public byte[] getMemData(int i) {
		if (d1 == null || i >= d1.length) return new byte[4];
		return new byte[] { d1[i], d2[i], d3[i], d4[i] };
	}

	public byte getMemDataDelaytime(int i) {
		return delay == null || i >= delay.length ? 0 : delay[i];
	}
}
