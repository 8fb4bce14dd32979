/*
 * Common contract for decoded API results: parse from JSON text, plus an error flag and details.
 */
package com.priromex.sina.blog;

import com.priromex.common.network.ErrorInfo;

public interface WeiboResponse {
	public void parse(String jsonstr) throws Exception ;
	public void setError(boolean error);
	public boolean isError();
	public void setErrorInfo(ErrorInfo errorInfo);
	public ErrorInfo getErrorInfo();

}
