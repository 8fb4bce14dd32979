/*
 * Contract for a view that is given a previous view and a return-click callback.
 */
package com.priromex.common.arch;

import android.view.View;

public interface Returnable {
	
	public void setPreviousView(View prevView);
	public void OnReturnClicked();
}
