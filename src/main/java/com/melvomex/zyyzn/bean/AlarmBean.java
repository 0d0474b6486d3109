/*
 * Holds an alarm's date text, message and numeric type, set once in the constructor and read
 * through getters.
 */
package com.melvomex.zyyzn.bean;

/** One record of the alarm log. */
public class AlarmBean {
	private String date;
	private String msg;
	private int type;

	public AlarmBean(String date, String msg, int type) {
		this.date = date;
		this.msg = msg;
		this.type = type;
	}

	public String getDate() { return date; }
	public String getMsg() { return msg; }
	public int getType() { return type; }
}
