/*
 * Decodes a list of user profiles into UserInfo objects and can then fetch each user's profile
 * image. parse must run first, because getAllUsersPhoto walks the list that parse builds.
 */
package com.priromex.sina.blog;

import android.graphics.drawable.Drawable;

import com.priromex.common.Util;
import com.priromex.common.network.ErrorInfo;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoList implements WeiboResponse {
	private boolean isError;
	private ErrorInfo errorInfo;
	private LinkedList<UserInfo> userInfolist;
	


	@Override
	public void parse(String jsonstr) throws Exception {
		JSONArray userarray;
		// Accepts either a bare JSON array or an object wrapping the array under users. If the
		// text is neither, the JSONObject constructor throws.
		try {
			userarray = new JSONArray(jsonstr);
		} catch (JSONException e) {
			JSONObject subuser=new JSONObject(jsonstr);
			userarray=subuser.optJSONArray("users");
		}

		int usercnt = userarray.length();
		
		for (int i=0; i<usercnt; i++) {
			JSONObject objuser = userarray.getJSONObject(i);
			if (objuser != null) {
				UserInfo user=new UserInfo();
				user.parse(objuser);
				this.addUserInfo(user);
			}
		}
		
	}
	
	@Override
	public void setError(boolean isError) {
		this.isError=isError;
		
	}
	@Override
	public boolean isError() {
		return this.isError;
	}
	@Override
	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo=errorInfo;
		
	}
	@Override
	public ErrorInfo getErrorInfo() {
		return this.errorInfo;
	}

	private void addUserInfo(UserInfo user) {
		if (userInfolist == null) {
			userInfolist=new LinkedList<UserInfo>();
		}
		userInfolist.add(user);
	}

	/**
	 * Null until at least one user has been added.
	 */
	public LinkedList<UserInfo> getUserInfolist() {
		return userInfolist;
	}
	
	public void getAllUsersPhoto() {
		if (userInfolist != null) {
			Iterator<UserInfo> iteruser=userInfolist.iterator();
			while(iteruser.hasNext()) {
				 UserInfo user=iteruser.next();
				 if (user != null) {
					 String photourl=user.getProfile_image_url();
					 // Users with a blank image URL are skipped and keep any Drawable they already
					 // had. Each fetch runs in turn on the calling thread.
					 if (photourl != null && photourl.trim().length() > 0) {
						 Drawable headimg=Util.getDrawableFromUrl(photourl);
						 user.setDw_profile_image(headimg);
					 }
				 }
			 }
		}
	}

}
