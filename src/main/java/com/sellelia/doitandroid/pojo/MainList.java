/*
 * Serializable holder with the same three string fields as ChildList (bname, bkid, id), each
 * behind a getter and setter and null until set.
 */
package com.sellelia.doitandroid.pojo;

import java.io.Serializable;

public class MainList implements Serializable {

	public MainList() {
	}

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2923669890077260470L;
	
	private String bname;
	private String bkid;
	private String id;

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getBkid() {
		return bkid;
	}

	public void setBkid(String bkid) {
		this.bkid = bkid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
