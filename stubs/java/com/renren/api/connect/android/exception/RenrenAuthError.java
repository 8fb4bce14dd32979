// Stand-in for the Renren Connect Android SDK (com.renren.api.connect.android), written from the app's calls.
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends Exception {

	private static final long serialVersionUID = 1L;

	public RenrenAuthError(String message) {
		super(message);
	}
}
