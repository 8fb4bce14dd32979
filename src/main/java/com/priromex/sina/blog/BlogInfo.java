/*
 * Holds one status parsed from a JSON object. Parsing recurses into its user and into a retweeted
 * status, which is itself a BlogInfo. The string form of parse only builds a JSONObject and
 * delegates. Parsing never sets the error flag or the three Drawable fields; callers fill those
 * through setters.
 */
package com.priromex.sina.blog;

import android.graphics.drawable.Drawable;

import com.priromex.common.network.ErrorInfo;

import org.json.JSONObject;

public class BlogInfo implements WeiboResponse{
	private String created_at;
	private String id;
	private String text;
	private String source;
	private boolean favorited=false;
	private boolean truncated=false;
	private String in_reply_to_status_id;
	private String in_reply_to_user_id;
	private String in_reply_to_screen_name;
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	private UserInfo user;
	/**
	 * Nested original status; null when the JSON has no such object.
	 */
	private BlogInfo retweeted_status;
	private boolean isError;
	private ErrorInfo errorInfo;
	/**
	 * Image slots kept apart from the URL strings; nothing in this class loads them.
	 */
	private Drawable dw_thumbnail_pic;
	private Drawable dw_bmiddle_pic;
	private Drawable dw_original_pic;
	
	public void parse(String jsonstr) throws Exception {
		JSONObject jsobj = new JSONObject(jsonstr);
		parse(jsobj);
	}
	
	 public void parse(JSONObject jsobj) throws Exception {
		// optString yields "" for a missing key, so absent text fields become empty strings rather
		// than null. Numeric ids come out as their decimal text, so 123 becomes "123".
		this.created_at=jsobj.optString("created_at");
		this.id=jsobj.optString("id");
		this.text=jsobj.optString("text");
		this.source=jsobj.optString("source");
		String favoriteds=jsobj.optString("favorited");
		// Only the text "true" sets the flag, and a JSON true also reads as "true". The flags
		// start false and parse never sets them back to false.
		if("true".equals(favoriteds))  this.favorited=true;
		String truncateds=jsobj.optString("truncated");
		if("true".equals(truncateds))  this.truncated=true;
		this.in_reply_to_status_id=jsobj.optString("in_reply_to_status_id");
		this.in_reply_to_user_id=jsobj.optString("in_reply_to_user_id");
		this.in_reply_to_screen_name=jsobj.optString("in_reply_to_screen_name");
		this.thumbnail_pic=jsobj.optString("thumbnail_pic");
		this.bmiddle_pic=jsobj.optString("bmiddle_pic");
		this.original_pic=jsobj.optString("original_pic");
		// optJSONObject returns null when the key is missing or not an object, leaving user null.
		// getAllUsersPhoto in the list classes checks for that.
		JSONObject objuser=jsobj.optJSONObject("user");
		if(objuser!=null)
		{
			this.user=new UserInfo();
			this.user.parse(objuser);
		}
		JSONObject objretweed=jsobj.optJSONObject("retweeted_status");
		if(objretweed!=null)
		{
			// Recursion goes one level deeper per nested retweet, and the inner user is parsed the
			// same way.
			this.retweeted_status=new BlogInfo();
			this.retweeted_status.parse(objretweed);
		}
	}

	 public String getCreated_at() {
		 return created_at;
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

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public String getIn_reply_to_status_id() {
		return in_reply_to_status_id;
	}

	public String getIn_reply_to_user_id() {
		return in_reply_to_user_id;
	}

	public String getIn_reply_to_screen_name() {
		return in_reply_to_screen_name;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setDw_thumbnail_pic(Drawable dw_thumbnail_pic) {
		this.dw_thumbnail_pic = dw_thumbnail_pic;
	}

	public Drawable getDw_thumbnail_pic() {
		return dw_thumbnail_pic;
	}

	public void setDw_bmiddle_pic(Drawable dw_bmiddle_pic) {
		this.dw_bmiddle_pic = dw_bmiddle_pic;
	}

	public Drawable getDw_bmiddle_pic() {
		return dw_bmiddle_pic;
	}

	public void setDw_original_pic(Drawable dw_original_pic) {
		this.dw_original_pic = dw_original_pic;
	}

	public Drawable getDw_original_pic() {
		return dw_original_pic;
	}

	public UserInfo getUser() {
		return user;
	}

	public BlogInfo getRetweeted_status() {
		return retweeted_status;
	}
}
