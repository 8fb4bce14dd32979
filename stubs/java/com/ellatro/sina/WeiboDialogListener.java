// Stand-in for the older, repackaged Sina Weibo SDK (com.ellatro.sina), written from the app's calls.
package com.ellatro.sina;

import android.os.Bundle;

public interface WeiboDialogListener {
	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onError(DialogError e);

	public void onCancel();
}
