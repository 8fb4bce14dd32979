/*
 * A news list for one channel: onResume sets its channel name, and loadMore uses this class's path
 * field instead of its argument.
 */
package com.sellelia.doitandroid.news;

import com.sellelia.doitandroid.utils.WelUrlManager;

public class Storage extends NewsListView {

	public String path = WelUrlManager.NEWS_STORAGE;
	public String channelName = "硬件";

	@Override protected void onResume() {
		super.onResume();
        super.setChannelName(channelName);
    }
	
	public void loadMore(int pageNo, String path) {
		super.loadMore(pageNo, this.path);
	}
}
