// Stand-in for the gateway SDK's task record.
package com.fbee.zllctl;

import java.io.Serializable;

public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte taskType;
	private String taskName;
	private short taskId;
	private byte alarm, isDefense;

	public TaskInfo(byte taskType, String name, short taskId) {
		this.taskType = taskType;
		this.taskName = name;
		this.taskId = taskId;
	}

	public TaskInfo(byte timeId, String name, byte taskType, byte alarm, byte isDefense) {
		this.taskId = timeId;
		this.taskName = name;
		this.taskType = taskType;
		this.alarm = alarm;
		this.isDefense = isDefense;
	}

	public short getTaskId() { return taskId; }
	public byte getTaskType() { return taskType; }
	public String getTaskName() { return taskName; }
	public void setTaskName(String name) { taskName = name; }
}
