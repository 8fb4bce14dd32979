package com.sellelia.bean;

/**
 * pageSize here is an int, while NewsDetailBean.pageSize is a String.
 */
public class TipContentBean {

	private String threadMessage;
	
	private int pageSize;

	public String getThreadMessage() {
		return threadMessage;
	}

	public void setThreadMessage(String threadMessage) {
		this.threadMessage = threadMessage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
