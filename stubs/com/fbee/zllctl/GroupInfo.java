// Stand-in for the gateway SDK's group (room) record: a Serializable bean, plus the rename and
// delete helpers that report to the caller's Handler (2003 renamed, 2012 deleted).
package com.fbee.zllctl;

import android.os.Handler;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private short groupId;
	private String groupName = "";
	private int[] memberArray = new int[0];
	private boolean membersLoaded;
	private transient int mode; // 1 rename, 2 delete

	public GroupInfo() {
	}

	public GroupInfo(short id, String name) {
		groupId = id;
		groupName = name;
	}

	public short getGroupId() { return groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String name) { groupName = name; }

	public int[] getMemberArray(boolean copy) {
		return copy ? memberArray.clone() : memberArray;
	}

	public void setMemberArray(int[] members) {
		memberArray = members == null ? new int[0] : members.clone();
		membersLoaded = true;
	}

	public boolean hasMember(int uid) {
		for (int m : memberArray) if (m == uid) return true;
		return false;
	}

	public void addMember(short uid) {
		if (hasMember(uid)) return;
		int[] n = new int[memberArray.length + 1];
		System.arraycopy(memberArray, 0, n, 0, memberArray.length);
		n[memberArray.length] = uid;
		memberArray = n;
	}

	/** True while the members have not been read from the gateway. */
	public boolean checkUpdata() { return !membersLoaded; }

	public void setReNameMode() { mode = 1; }
	public void setDeleteMode() { mode = 2; }
	public void cancelLoadMember() { mode = 0; }

	public void deleteGroup(Handler h) {
		Serial.gateway().deleteGroup(groupName);
		h.sendMessage(h.obtainMessage(2012, groupId, 0));
	}

	public void reName(Handler h, String name) {
		Serial.gateway().changeGroupName(groupId, name.getBytes());
		groupName = name;
		h.sendMessage(h.obtainMessage(2003, groupId, 0));
	}
}
