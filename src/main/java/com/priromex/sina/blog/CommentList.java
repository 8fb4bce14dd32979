/*
 * Parses a JSON array of comments into Comment objects, then can download each comment author's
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

public class CommentList implements WeiboResponse {
	/**
	 * Created lazily by the first add, so an empty array leaves it null and getCommentlist returns
	 * null.
	 */
	private LinkedList<Comment> commentlist;
	private boolean isError;
	private ErrorInfo errorInfo;
	
	public void parse(String jsonstr) throws Exception {
		JSONArray commentarray = new JSONArray(jsonstr);
		int commentcnt=commentarray.length();
		for(int i=0;i<commentcnt;i++)
		{
			// getJSONObject throws if an element is not an object, which ends the parse with
			// earlier comments kept.
			JSONObject objcmt = commentarray.getJSONObject(i);
			if(objcmt!=null)
			{
				Comment comment=new Comment();
				comment.parse(objcmt);
				addComment(comment);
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

	private void addComment(Comment comment)
	{
		if(commentlist==null)
		{
			commentlist=new LinkedList<Comment>();
		}
		commentlist.add(comment);
	}
	
	public LinkedList<Comment> getCommentlist()
	{
		return commentlist;
	}
	
	/**
	 * Fetches avatars sequentially for comment authors with a non-blank URL. Users inside the
	 * nested status or reply comment are not visited.
	 */
	public void getAllUsersPhoto() {
		if(commentlist!=null)
		{
			Iterator<Comment> iter=commentlist.iterator();
			while(iter.hasNext())
			{
				Comment comment=iter.next();
				UserInfo user=comment.getUser();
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
