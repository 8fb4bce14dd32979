/*
 * Sets the inherited comment fields directly after the parent's no-argument constructor has run.
 * Other parent fields keep whatever that constructor gives them.
 */
package com.sellelia.doitandroid.pojo;

import com.sellelia.bean.CommendItemBean;

/**
 * The older comment ("跟帖"): com.sellelia.bean.CommendItemBean read through getters.
 */
public class Tiezi extends CommendItemBean {

	public Tiezi(String id, String guestname, String pubtime, String content) {
		this.id = id;
		this.guestname = guestname;
		this.pubtime = pubtime;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getGuestname() {
		return guestname;
	}

	public String getPubtime() {
		return pubtime;
	}

	public String getContent() {
		return content;
	}
}
