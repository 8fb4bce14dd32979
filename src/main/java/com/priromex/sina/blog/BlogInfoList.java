/*
 * Parses a JSON array of statuses into BlogInfo objects, then can download each status author's
 * avatar. parse must run before getAllUsersPhoto, which walks the list that parse built. Error
 * state comes only from the setters.
 */
package com.priromex.sina.blog;

import android.graphics.drawable.Drawable;

import com.priromex.common.Util;
import com.priromex.common.network.ErrorInfo;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogInfoList implements WeiboResponse {
	/**
	 * Created lazily by the first add, so an empty array leaves it null and getBlogInfolist
	 * returns null.
	 */
	private LinkedList<BlogInfo> bloglist;
	private boolean isError;
	private ErrorInfo errorInfo;
	
	public void parse(String jsonstr) throws Exception {
		JSONArray blogarray = new JSONArray(jsonstr);
		int blogcnt=blogarray.length();
		for(int i=0;i<blogcnt;i++)
		{
			// getJSONObject throws if an element is not an object, which ends the parse; statuses
			// added before that point stay in the list.
			JSONObject objblog = blogarray.getJSONObject(i);
			if(objblog!=null)
			{
				BlogInfo blog=new BlogInfo();
				blog.parse(objblog);
				addBlogInfo(blog);
			}
		}
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public boolean isError() {
		return isError;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	private void addBlogInfo(BlogInfo blogInfo)
	{
		if(bloglist==null)
		{
			bloglist=new LinkedList<BlogInfo>();
		}
		bloglist.add(blogInfo);
	}
	
	public LinkedList<BlogInfo> getBlogInfolist()
	{
		return bloglist;
	}
	
	/**
	 * Downloads avatars one after another, only for top-level authors with a non-blank URL.
	 * Authors of retweeted statuses are not visited.
	 */
	public void getAllUsersPhoto() {
		if(bloglist!=null)
		{
			Iterator<BlogInfo> iter=bloglist.iterator();
			while(iter.hasNext())
			{
				BlogInfo blogInfo=iter.next();
				UserInfo user=blogInfo.getUser();
				if(user!=null)
				{
					String photourl=user.getProfile_image_url();
					if(photourl!=null && photourl.trim().length()>0)
					{
						Drawable headimg=Util.getDrawableFromUrl(photourl);
						user.setDw_profile_image(headimg);
					}
				}
			}
		}
	}

}
