/*
 * Contract for starting a picture pick or a camera capture that reports back through a listener.
 */
package com.sellelia.doitandroid.activitys;

import com.priromex.common.arch.OnPictureIntentResultListener;

public interface GetPicture {
	public boolean startPicture(final OnPictureIntentResultListener listener);
	public boolean startCamera(final OnPictureIntentResultListener listener);
}
