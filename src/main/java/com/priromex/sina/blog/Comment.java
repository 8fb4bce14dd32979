/*
 * Holds one comment parsed from a JSON object. Parsing recurses into its author, the status it
 * belongs to (a BlogInfo) and an optional replied-to comment, which is itself a Comment. The
 * string form of parse only builds a JSONObject and delegates. Error state is set through setters.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;

import org.json.JSONObject;

public class Comment implements WeiboResponse{
	private String id;
	private String text;
	private String source;
	/**
	 * parse never reads favorited or truncated, so both getters always return false for parsed
	 * comments.
	 */
	private boolean favorited=false;
	private boolean truncated=false;
	private String created_at;
	private UserInfo user;
	private BlogInfo status;
	private Comment reply_comment;
	private boolean isError;
	private ErrorInfo errorInfo;
	
	
	 public void parse(String jsonstr) throws Exception {
		JSONObject jsobj = new JSONObject(jsonstr);
		parse(jsobj);
	}
	 
	public void parse(JSONObject jsobj) throws Exception {
		// optString gives "" for missing keys, so these fields are empty rather than null after
		// parse.
		this.id=jsobj.optString("id");
		this.text=jsobj.optString("text");
		this.source=jsobj.optString("source");
		this.created_at=jsobj.optString("created_at");
		JSONObject objuser=jsobj.optJSONObject("user");
		if(objuser!=null)
		{
			this.user=new UserInfo();
			this.user.parse(objuser);
		}
		JSONObject objblog=jsobj.optJSONObject("status");
		if(objblog!=null)
		{
			this.status=new BlogInfo();
			this.status.parse(objblog);
		}
		JSONObject objrcm=jsobj.optJSONObject("reply_comment");
		if(objrcm!=null)
		{
			// Each nested reply adds one level of recursion. A missing or non-object value leaves
			// reply_comment null.
			this.reply_comment=new Comment();
			this.reply_comment.parse(objrcm);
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

	public String getCreated_at() {
		return created_at;
	}

	public UserInfo getUser() {
		return user;
	}

	public BlogInfo getStatus() {
		return status;
	}

	public Comment getReply_comment() {
		return reply_comment;
	}
	
}
