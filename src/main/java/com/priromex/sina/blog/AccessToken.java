/*
 * Models an OAuth access token reply. parse fills the inherited token and secret, plus a user id,
 * from a form-encoded body. The error flag and its details are set only through setters, and parse
 * never touches them. The bind flow passes a fresh instance to a request, then checks isError
 * before reading the token.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;

public class AccessToken extends OAuthToken implements WeiboResponse{

	private static final long serialVersionUID = -8344528374458826291L;
	/**
	 * Set only by parse from the user_id key; there is no setter for it.
	 */
	private String userId;
	private boolean isError;
	private ErrorInfo errorInfo;
	
	public AccessToken(String token) {
		super(token);
	}

	public AccessToken() {
		super();
	}

	public AccessToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}
	
	/**
	 * Returns the authorized user id
	 * @return userId
	 */
	public String getUserId() {
		return userId;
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
	
	// parses a form-encoded response: oauth_token=...&oauth_token_secret=...&user_id=...
	public void parse(String jsonstr) throws Exception {
		String[] token_pairs=jsonstr.split("&");
		if(token_pairs!=null)
		{
			for(int i=0;i<token_pairs.length;i++)
			{
				String[] token_value_pair=token_pairs[i].split("=");
				// A piece is skipped unless it has exactly one "=" and a non-empty value.
				// "user_id=" splits to one part and "a=b=c" to three, so neither one changes a
				// field.
				if(token_value_pair!=null && token_value_pair.length==2)
				{
					if(token_value_pair[0].trim().equals("oauth_token"))
						token=token_value_pair[1].trim();
					else if(token_value_pair[0].trim().equals("oauth_token_secret"))
						tokenSecret=token_value_pair[1].trim();
					else if(token_value_pair[0].trim().equals("user_id"))
						userId=token_value_pair[1].trim();
				}
			}
		}
	}
}
