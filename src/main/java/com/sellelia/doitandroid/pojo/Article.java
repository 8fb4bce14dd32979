/*
 * Wraps the shared news bean. The constructor fills five fields and leaves the sixth parent
 * argument null, and the getters read the inherited fields.
 */
package com.sellelia.doitandroid.pojo;

import com.sellelia.bean.NewsItemBean;

/**
 * The older news item: com.sellelia.bean.NewsItemBean read through getters, adType as a string.
 */
public class Article extends NewsItemBean {

	public Article(String id, String title, String picture, String summary, String siteid) {
		super(id, title, picture, summary, siteid, null);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picURL;
	}

	public String getSummary() {
		return summary;
	}

	public String getSiteid() {
		return siteid;
	}

	public String getAdType() {
		return String.valueOf(adType);
	}

	public void setAdType(String adType) {
		// Throws NumberFormatException for text that is not a whole number; getAdType turns the
		// stored int back into text.
		this.adType = Integer.parseInt(adType);
	}
}
