/*
 * Carries one article's detail fields between Android components as a Parcelable.
 */
package com.sellelia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsDetailBean implements Parcelable{

	public static final Creator<NewsDetailBean> CREATOR = new Creator<NewsDetailBean>() {

		@Override
		public NewsDetailBean createFromParcel(Parcel source) {
			// Reads must follow writeToParcel's order exactly: url, summary, content, siteid,
			// commentNum, pageSize. Reordering either side shifts every later field.
			NewsDetailBean newsItemBean = new NewsDetailBean();
			newsItemBean.url = source.readString();
			newsItemBean.summary = source.readString();
			newsItemBean.content = source.readString();
			newsItemBean.siteid = source.readString();
			newsItemBean.commentNum = source.readInt();
			newsItemBean.pageSize = source.readString();
			return newsItemBean;
		}

		@Override
		public NewsDetailBean[] newArray(int size) {
			return new NewsDetailBean[size];
		}
	};
	
	public String url;
	public String summary ;//简介
	public String content;//内容
	public String siteid;
	public int commentNum;
	public String pageSize; 
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(summary);
		dest.writeString(content);
		dest.writeString(siteid);
		dest.writeInt(commentNum);
		dest.writeString(pageSize);
	}
}
