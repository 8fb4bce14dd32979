/*
 * A news channel with the NEWS_CLOUD path and a fixed channel name. loadMore ignores the path it
 * receives and always passes this.path to NewsListView.
 */
package com.sellelia.doitandroid.news;

import com.sellelia.doitandroid.utils.WelUrlManager;

public class Cloud extends NewsListView {
	public String path = WelUrlManager.NEWS_CLOUD;
	public String channelName = "云计算";

	@Override
	protected void onResume() {
		super.onResume();
		super.setChannelName(channelName);
	}

	@Override
	public void loadMore(int pageNo,String path) { 
		super.loadMore(pageNo, this.path);
	}

}
