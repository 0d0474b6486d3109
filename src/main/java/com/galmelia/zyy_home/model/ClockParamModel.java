package com.galmelia.zyy_home.model;

/** One row of the timer list: what it acts on, when, and whether it is on ("0") or off ("1"). */
public class ClockParamModel {
	private final String name;
	private final String execTime;
	private final String enabled;

	public ClockParamModel(String name, String execTime, String enabled) {
		this.name = name;
		this.execTime = execTime;
		this.enabled = enabled;
	}

	public String getName() { return name; }
	public String getExecTime() { return execTime; }
	public String getEnabled() { return enabled; }
}
