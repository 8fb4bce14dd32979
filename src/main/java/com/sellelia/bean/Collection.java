/*
 * Values are set only by the constructor and there are no setters, so a Collection stays as built;
 * FavoriteListAdapter reads type to choose how the summary is shown.
 */
package com.sellelia.bean;

/**
 * A favourite: type 1 a news item, type 2 a forum post.
 */
public class Collection {

	private String cid;

	private String title;

	private String summary;

	private int type;

	private String time;

	public Collection(String cid, String title, String summary, int type, String time) {
		this.cid = cid;
		this.title = title;
		this.summary = summary;
		this.type = type;
		this.time = time;
	}

	public String getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getType() {
		return type;
	}

	public String getTime() {
		return time;
	}
}
