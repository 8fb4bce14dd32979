/*
 * Callback receiving a Bitmap produced from a picture intent, or the exception raised instead.
 */
package com.sellelia.bean;

import android.graphics.Bitmap;

public interface OnPictureIntentResultListener {
	public void onPictureIntentResult (Bitmap bitmap);
	
	public void OnException(Exception ex);
}
