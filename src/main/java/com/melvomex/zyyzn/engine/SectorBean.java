/*
 * Holds one zone's name, byte number and byte defence state; only the defence state can change
 * after construction, through its setter.
 */
package com.melvomex.zyyzn.engine;

/** One alarm zone of the gateway. */
public class SectorBean {
	private String zoneName;
	private byte zone;
	private byte isdefense;

	public SectorBean(String zoneName, byte zone, byte isdefense) {
		this.zoneName = zoneName;
		this.zone = zone;
		this.isdefense = isdefense;
	}

	public String getZoneName() { return zoneName; }
	public byte getZone() { return zone; }
	public byte getIsdefense() { return isdefense; }
	public void setIsdefense(byte isdefense) { this.isdefense = isdefense; }
}
