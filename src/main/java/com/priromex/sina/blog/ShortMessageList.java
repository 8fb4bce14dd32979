/*
 * Decodes a JSON array of message objects into an ordered list of ShortMessage, parsing each one
 * through ShortMessage.parse(JSONObject). The error flag and ErrorInfo are plain holders that the
 * caller fills.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortMessageList implements WeiboResponse {
	private boolean isError;
	private ErrorInfo errorInfo;
	private LinkedList<ShortMessage> shortmessagelist;
	
	
	
	@Override
	public void parse(String jsonstr) throws Exception {
		JSONArray shortmessagearray = new JSONArray(jsonstr);
		
		int shortmessagecnt = shortmessagearray.length();
		
		for (int i=0; i<shortmessagecnt; i++) {
			// getJSONObject throws if an element is not an object, which aborts parse with the
			// earlier messages already added.
			JSONObject objmsg = shortmessagearray.getJSONObject(i);
			if (objmsg != null) {
				ShortMessage shortmessage=new ShortMessage();
				shortmessage.parse(objmsg);
				this.addShortMessage(shortmessage);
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

	private void addShortMessage(ShortMessage shortMessage) {
		if (shortmessagelist == null) {
			shortmessagelist=new LinkedList<ShortMessage>();
		}
		shortmessagelist.add(shortMessage);
	}

	/**
	 * Returns null, not an empty list, when the array was empty or parse was never called.
	 */
	public LinkedList<ShortMessage> getShortMessagelist() {
		return shortmessagelist;
	}

}
