// Stand-in for the older, repackaged Sina Weibo SDK (com.ellatro.sina), written from the app's calls.
package com.ellatro.sina;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
