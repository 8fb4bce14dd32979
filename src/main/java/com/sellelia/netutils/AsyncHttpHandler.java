/*
 * Callback contract through which an asynchronous HTTP request reports success, failure or an
 * error.
 */
package com.sellelia.netutils;

/**
 * 异步请求成功处理接口
 */
public interface AsyncHttpHandler {
	public void onComplete(String resp);
	public void onFail(String resp);
	public void onError();
}
