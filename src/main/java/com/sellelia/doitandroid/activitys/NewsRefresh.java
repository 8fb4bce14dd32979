/*
 * Single-method contract for anything that can reload its content on request.
 */
package com.sellelia.doitandroid.activitys;

public interface NewsRefresh {
	public void refresh();
}
