/*
 * Callback pair reporting whether binding a Weibo account succeeded or failed.
 */
package com.sellelia.bean;

public interface BindWeibo {
	public void bindSuccess();
	
	public void bindFail();
}
