/*
 * Click callback with one method that receives a View.
 */
package com.priromex.common.arch;

import android.view.View;

public interface OnBottomBarItemClickListener {
	void onClick(View v);
}
