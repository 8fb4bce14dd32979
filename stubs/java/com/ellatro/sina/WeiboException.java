// Stand-in for the older, repackaged Sina Weibo SDK (com.ellatro.sina), written from the app's calls.
package com.ellatro.sina;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
