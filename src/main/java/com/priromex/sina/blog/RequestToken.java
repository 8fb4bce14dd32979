/*
 * Models an OAuth request token reply. parse fills the inherited token and secret from a
 * form-encoded body, and error state is set only through setters. BindSinaView's first task fills
 * one and checks isError. It then reuses the token for the authorize URL and the access-token
 * exchange.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;

public class RequestToken extends OAuthToken implements WeiboResponse{
	private static final long serialVersionUID = -8214365845469757952L;
	private boolean isError=false;
	private ErrorInfo errorInfo;
	
	public RequestToken() {
		super();
	}

	public RequestToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires exactly the same class, so this never equals another OAuthToken subclass
		// holding the same values. The rest of the comparison is left to the parent.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		return true;
	}

	public int hashCode() {
		int result = super.hashCode();
		// Multiplies the parent hash by 31 with nothing added, so a parent hash of 7 gives 217.
		result = 31 * result;
		return result;
	}
	
	// parses a form-encoded response: oauth_token=...&oauth_token_secret=...
	public void parse(String jsonstr) throws Exception {
		String[] token_pairs=jsonstr.split("&");
		if(token_pairs!=null)
		{
			for(int i=0;i<token_pairs.length;i++)
			{
				String[] token_value_pair=token_pairs[i].split("=");
				// A piece needs exactly one "=" and a non-empty value, and user_id and other keys
				// are ignored. "oauth_token=abc&oauth_token_secret=xyz" sets token "abc" and
				// secret "xyz".
				if(token_value_pair!=null && token_value_pair.length==2)
				{
					if(token_value_pair[0].trim().equals("oauth_token"))
						token=token_value_pair[1].trim();
					else if(token_value_pair[0].trim().equals("oauth_token_secret"))
						tokenSecret=token_value_pair[1].trim();
				}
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
	
}
