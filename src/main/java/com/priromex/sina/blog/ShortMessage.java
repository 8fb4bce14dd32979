/*
 * Holds one direct message decoded from a JSON object. Scalar fields are copied as strings, and
 * nested sender and recipient objects are decoded into UserInfo. The string overload parses the
 * text and delegates to the JSONObject overload, which ShortMessageList calls directly for each
 * array element. The error flag and ErrorInfo are only stored here, and whoever performs the
 * request sets them.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;

import org.json.JSONObject;

public class ShortMessage implements WeiboResponse {
	private String id;
	private String text;
	private String sender_id;
	private String recipient_id;
	private String created_at;
	private String sender_screen_name;
	private String recipient_screen_name;
	private UserInfo sender;
	private UserInfo recipient;
	private ErrorInfo errorInfo;
	private boolean isError;
	
	@Override
	public void parse(String jsonstr) throws Exception {
		JSONObject jsobj = new JSONObject(jsonstr);
		this.parse(jsobj);
		
	}
	
	public void parse(JSONObject jsobj) throws Exception {
		// optString yields an empty string for a missing key, so these fields are non-null after
		// parse even when the JSON omits them.
		id=jsobj.optString("id");
		text=jsobj.optString("text");
		sender_id=jsobj.optString("sender_id");
		recipient_id=jsobj.optString("recipient_id");
		created_at=jsobj.optString("created_at");
		sender_screen_name=jsobj.optString("sender_screen_name");
		recipient_screen_name=jsobj.optString("recipient_screen_name");
		JSONObject objsender = jsobj.optJSONObject("sender");
		// sender and recipient stay null when the key is absent or not an object, so callers must
		// check before use.
		if (objsender != null) {
			sender=new UserInfo();
			sender.parse(objsender);
		}
		JSONObject objrecipient = jsobj.optJSONObject("recipient");
		if (objrecipient != null) {
			recipient=new UserInfo();
			recipient.parse(objrecipient);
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

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getRecipient_id() {
		return recipient_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getSender_screen_name() {
		return sender_screen_name;
	}

	public String getRecipient_screen_name() {
		return recipient_screen_name;
	}

	public UserInfo getSender() {
		return sender;
	}

	public UserInfo getRecipient() {
		return recipient;
	}
	

}
