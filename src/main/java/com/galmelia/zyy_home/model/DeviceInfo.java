package com.galmelia.zyy_home.model;

/** A camera as the saved probe data lists it. */
public class DeviceInfo {
	private String deviceName;
	private String id;
	private boolean defence;
	private int isLogin;

	public String getDeviceName() { return deviceName; }
	public String getId() { return id; }
	public boolean getDefence() { return defence; }
	public int getIsLogin() { return isLogin; }
	public void setIsLogin(int isLogin) { this.isLogin = isLogin; }
}
