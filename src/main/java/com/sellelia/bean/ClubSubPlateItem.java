/*
 * A plain holder of three strings; nothing here checks or converts them, and each stays null until
 * its setter runs.
 */
package com.sellelia.bean;

/**
 * A forum sub-board: its name, id and board id.
 */
public class ClubSubPlateItem {

	private String bkName;

	private String id;

	private String bkid;

	public String getBkName() {
		return bkName;
	}

	public void setBkName(String bkName) {
		this.bkName = bkName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBkid() {
		return bkid;
	}

	public void setBkid(String bkid) {
		this.bkid = bkid;
	}
}
