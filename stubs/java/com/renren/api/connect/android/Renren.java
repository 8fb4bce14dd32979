// Stand-in for the Renren Connect Android SDK (com.renren.api.connect.android), written from the app's calls.
package com.renren.api.connect.android;

import android.os.Bundle;

import java.util.UUID;

import org.json.JSONObject;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;

/**
 * Sign-in and sharing answer at once, on the calling thread. The token lives for the process. No host
 * is contacted.
 */
public class Renren {

	private static String accessToken;

	/** Calls listener.onComplete with "access_token" and "expires_in" (seconds) before it returns. */
	public static void authorize(RenrenAuthListener listener) {
		// The real SDK signs in through a web dialog and can call onCancelLogin or
		// onRenrenAuthError; this stub only ever calls onComplete.
		accessToken = "renren." + UUID.randomUUID().toString().replace("-", "");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "2592000");
		listener.onComplete(values);
	}

	/**
	 * Publishes text with a link (either may be null). Returns the new post as JSON (its id, text and
	 * url); throws RenrenAuthError before any authorize.
	 */
	public static String publish(String text, String url) throws RenrenAuthError {
		if (accessToken == null) {
			throw new RenrenAuthError("not authorized");
		}
		return "{\"post_id\":" + System.currentTimeMillis() + ",\"text\":" + JSONObject.quote(text)
				+ ",\"url\":" + JSONObject.quote(url) + "}";
	}
}
