/*
 * Serializable holder pairing a threadMessage string with an int pageSize; without setter calls
 * they stay null and 0.
 */
package com.sellelia.doitandroid.pojo;

import java.io.Serializable;

public class TipContent implements Serializable {
	
	private static final long serialVersionUID = -7403501621544313531L;
	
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
