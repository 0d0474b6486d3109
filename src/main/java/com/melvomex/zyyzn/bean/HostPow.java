package com.melvomex.zyyzn.bean;

/** One phone's right on a host, as SetHostPNew.aspx lists it; Pow "1" is the main user. */
public class HostPow {
	private String Name;
	private String Phone;
	private String Pow;
	private String Alias;

	public String getName() { return Name; }
	public String getPhone() { return Phone; }
	public String getPow() { return Pow; }
	public String getAlias() { return Alias; }
}
