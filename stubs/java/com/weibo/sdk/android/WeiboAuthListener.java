// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written from the app's calls.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * The real listener also has onCancel, onError and onWeiboException; this stub keeps only
 * onComplete.
 */
public interface WeiboAuthListener {
	public void onComplete(Bundle values);
}
