/*
 * Channel list on top of NewsListView that sets its label on each resume and always loads from
 * NEWS_SECU.
 */
package com.sellelia.doitandroid.news;

import com.sellelia.doitandroid.utils.WelUrlManager;

/*安全频道*/
public class Secu extends NewsListView {

	public int pageNo = 1;
	public String path = WelUrlManager.NEWS_SECU; // 该频道的新闻地址;
	public String channelName = "渠道";

	@Override
	protected void onResume() {
		super.onResume();
		super.setChannelName(channelName);
	}

	@Override
	public void loadMore(int pageNo, String path) {
		// The path argument is ignored; this.path pins the channel URL.
		super.loadMore(pageNo, this.path);
	}
}
