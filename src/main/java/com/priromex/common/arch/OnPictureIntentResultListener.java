/*
 * Callback with one method for a Bitmap result and one for an Exception.
 */
package com.priromex.common.arch;

import android.graphics.Bitmap;

public interface OnPictureIntentResultListener {
	public void onPictureIntentResult(Bitmap pictureBitmap);
	public void onException(Exception e);
}
