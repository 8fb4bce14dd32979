package com.ellatro.tencent;

/**
 * request for weibo.qq.com 请求授权
 */

public interface TencentAuth {
	/**
	 * @param oauth OAuthV2
	 */
	public void getOauth(OAuthV2 oauth);
}
