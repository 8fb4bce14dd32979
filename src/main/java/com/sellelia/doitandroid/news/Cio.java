/*
 * A news channel screen that always pages through the NEWS_CIO list and sets its channel name each
 * time it resumes.
 */
package com.sellelia.doitandroid.news;

import com.sellelia.doitandroid.utils.WelUrlManager;

/*软件频道*/
public class Cio extends NewsListView {

	public String path = WelUrlManager.NEWS_CIO;
	public String channelName = "软件";

	@Override
	protected void onResume() {
		super.onResume();
		super.setChannelName(channelName);
	}

	/**
	 * The path argument is ignored; pages always come from NEWS_CIO.
	 */
	@Override
	public void loadMore(int pageNo, String path) {
		super.loadMore(pageNo, this.path);
	}
}
