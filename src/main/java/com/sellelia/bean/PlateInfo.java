/*
 * A mutable holder for one board's header, filled by setters; names and counts are kept as strings
 * and only the paging numbers are ints.
 */
package com.sellelia.bean;

/**
 * A forum board's header: its name, description, moderators and counts, and the paging of its
 * topic list.
 */
public class PlateInfo {

	private String name;

	private String description;

	private String moderators;

	private String threads;

	private String posts;

	/**
	 * Stored as text, like threads and posts, so any arithmetic has to parse it first.
	 */
	private String rowCount;

	/**
	 * Both paging fields stay 0 until their setters run.
	 */
	private int pageSize;

	private int pageNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModerators() {
		return moderators;
	}

	public void setModerators(String moderators) {
		this.moderators = moderators;
	}

	public String getThreads() {
		return threads;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getPosts() {
		return posts;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
