/*
 * Describes one news list entry and lets it travel inside an Intent as a Parcelable, as the
 * headline adapter does when it opens the detail screen.
 */
package com.sellelia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsItemBean implements Parcelable{

	public static final Creator<NewsItemBean> CREATOR = new Creator<NewsItemBean>() {

		@Override
		public NewsItemBean createFromParcel(Parcel source) {
			// Field order must match writeToParcel: id, title, picURL, summary, siteid, type,
			// time, adType, with the two ints read by readInt at their own positions.
			NewsItemBean newsItemBean = new NewsItemBean();
			newsItemBean.id = source.readString();
			newsItemBean.title = source.readString();
			newsItemBean.picURL = source.readString();
			newsItemBean.summary = source.readString();
			newsItemBean.siteid = source.readString();
			newsItemBean.type = source.readInt();
			newsItemBean.time = source.readString();
			newsItemBean.adType = source.readInt();
			return newsItemBean;
		}

		@Override
		public NewsItemBean[] newArray(int size) {
			return new NewsItemBean[size];
		}
	};
	
	public String id;//新闻ID
	public String title;//标题
	public String picURL;//图片地址
	public String summary ;//简介
	public String siteid; //资源ID，广告项时为链接地址
	public int type;    //新闻类型
	public String time;//时间
	public int adType; // 1 代表顶上的广告栏，否则不是广告栏
	
	public NewsItemBean(){}
	
	/**
	 * type and adType are left at 0, so an item built here is never treated as an ad entry, which
	 * needs adType 1.
	 */
	public NewsItemBean(String id ,String title,String picurl,String summary,String siteid,String time){
		this.id = id;
		this.title = title;
		this.picURL = picurl;
		this.summary = summary;
		this.siteid = siteid;
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(picURL);
		dest.writeString(summary);
		dest.writeString(siteid);
		dest.writeInt(type);
		dest.writeString(time);
		dest.writeInt(adType);
	}
}
