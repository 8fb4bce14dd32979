/*
 * Lazily created singleton that restores a saved binding. Its constructor reads the stored access
 * token and secret, hands them to WeiboRequest and records whether the account is bound. It also
 * keeps static request-token and URL slots that do not depend on the instance.
 */
package com.priromex.sina.blog;

import com.priromex.common.ConfigData;

public class GlobalBlogData {
	private static GlobalBlogData mInstance = null;
	/**
	 * Static, so one value is shared. setHasBindBlog updates it after a fresh bind.
	 */
	private static boolean hasBindBlog=false;
	private GlobalBlogData(){
		try
		{
			String access_token=ConfigData.getInstance().getConfig("accesstoken_token");
			String access_tokensecret=ConfigData.getInstance().getConfig("accesstoken_tokensecret");
			// Both values must be non-null and non-empty; a token with an empty secret counts as
			// unbound.
			if(access_token!=null && access_tokensecret!=null &&access_token.length()>0 && access_tokensecret.length()>0)
			{
    			WeiboRequest.setAccessToken(access_token,access_tokensecret);
    			hasBindBlog=true;
			}
			else
			{
				hasBindBlog=false;
			}
		}
		catch(Exception ex)
		{
			// Any failure while reading the config counts as unbound, so construction itself does
			// not fail.
			hasBindBlog=false;
		}
	}
	 
	public static GlobalBlogData getInstance() {
		// The first call creates the instance, and that is when the stored tokens are read and
		// applied.
		if (mInstance == null)
			mInstance = new GlobalBlogData();
        return mInstance;
	}
	 
	public void setHasBindBlog(boolean isbind)
	{
		hasBindBlog=isbind;
	}
	 
	public boolean hasBindBlog()
	{
		return hasBindBlog;
	}
	 
	private static RequestToken requestToken=null;
	public static void setRequestToken(RequestToken requestToken)
	{
		GlobalBlogData.requestToken=requestToken;
	}
	 
	public static RequestToken getRequestToken()
	{
		return GlobalBlogData.requestToken;
	}

	private static String requestTokenUrl = null;
	public static void setRequestTokenUrl(String requestTokenUrl)
	{
		GlobalBlogData.requestTokenUrl = requestTokenUrl;
	}
	 
	public static String getRequestTokenUrl()
	{
		return GlobalBlogData.requestTokenUrl;
	}
	
}
